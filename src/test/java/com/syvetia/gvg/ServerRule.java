package com.syvetia.gvg;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app-server stand-in on port 80 (the hosts file points the app's hosts here). */
public class ServerRule extends ExternalResource {
    private StubServer mServer;

    @Override
    protected void before() throws Throwable {
        mServer = StubServer.start(80);
    }

    @Override
    protected void after() {
        mServer.stop();
    }

    /** The verification code the stand-in last sent to tel, or null. */
    public String lastCode(String tel) {
        return mServer.lastCode(tel);
    }

    /** Runs the main looper until done holds or ten seconds pass; returns done's last answer. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
