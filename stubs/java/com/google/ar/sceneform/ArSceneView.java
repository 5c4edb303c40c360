// Stand-in for Sceneform's ArSceneView (Sceneform is not served and renders natively): a plain view
// that, while resumed, takes a frame from its ARCore session every 33 ms (the camera's 30 fps)
// and tells the scene; it draws nothing.
package com.google.ar.sceneform;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;

public class ArSceneView extends View {
    private static final long FRAME_MILLIS = 33;

    private final Scene mScene = new Scene(this);
    private Session mSession;
    private Frame mFrame;
    private long mLastNanos;
    private boolean mResumed;

    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            if (!mResumed) {
                return;
            }
            postDelayed(this, FRAME_MILLIS);
            if (mSession == null) {
                return;
            }
            try {
                mFrame = mSession.update();
            } catch (CameraNotAvailableException e) {
                Log.w("ArSceneView", "no camera frame", e);
                return;
            }
            long now = SystemClock.elapsedRealtimeNanos();
            FrameTime frameTime = new FrameTime(now, mLastNanos == 0 ? 0 : now - mLastNanos);
            mLastNanos = now;
            mScene.dispatchUpdate(frameTime);
        }
    };

    public ArSceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return mScene;
    }

    public void setupSession(Session session) {
        mSession = session;
        session.setDisplayGeometry(0, getWidth(), getHeight());
    }

    /** the frame of the last update, null before the first */
    public Frame getArFrame() {
        return mFrame;
    }

    public void resume() throws CameraNotAvailableException {
        if (mSession != null) {
            mSession.resume();
        }
        if (!mResumed) {
            mResumed = true;
            postDelayed(mFrameTask, FRAME_MILLIS);
        }
    }

    public void pause() {
        mResumed = false;
        removeCallbacks(mFrameTask);
        if (mSession != null) {
            mSession.pause();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSession != null) {
            mSession.setDisplayGeometry(0, w, h);
        }
    }
}
