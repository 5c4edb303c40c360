/*
 * Checks that the running application installs LocalFileHandler as the default uncaught-exception
 * handler and that each handled exception is appended to one crash log under FileUtils' folder.
 * The log holds a separator and the app version line. handleException is called directly, so the
 * test process keeps running.
 */
package com.syvetia.gvg.exception;

import static org.junit.Assert.assertTrue;

import com.syvetia.gvg.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void applicationRegistersHandlerThatAppendsCrashToLog() throws Exception {
        // The handler is already in place once Robolectric has created the application.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof LocalFileHandler);

        // handleException is the part of uncaughtException that runs before the process ends
        assertTrue(((LocalFileHandler) handler).handleException(new IllegalStateException("first crash")));
        assertTrue(((LocalFileHandler) handler).handleException(new IllegalStateException("second crash")));

        File log = new File(FileUtils.getFileDir() + "/gvgCrashLog/gvg_crash.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("-----错误分割线"));
        assertTrue(text.contains("当前版本：1.4.4"));
        // The first crash comes before the second, so the log is appended to, not replaced.
        assertTrue(text.indexOf("first crash") < text.indexOf("second crash"));
    }
}
