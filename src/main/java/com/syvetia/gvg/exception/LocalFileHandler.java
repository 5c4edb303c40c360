/*
 * For any non-null throwable, shows a long toast saying the app will exit and appends the stack
 * trace to a local crash log, then reports the error as handled so the base class waits, forwards
 * it and ends the process.
 */
package com.syvetia.gvg.exception;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.syvetia.gvg.base.GVGApplication;
import com.syvetia.gvg.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * 
 * 捕获应用程序中的异常，并保存日志到本地
 */
public class LocalFileHandler extends BaseExceptionHandler {

	private Context context;// 上下文

	/**
	 * 构造函数.
	 */
	public LocalFileHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// 使用Toast来提示即将退出
		new Thread() {
			@Override
			public void run() {
				// A Toast needs a Looper on the thread that shows it, so a new thread prepares one
				// and loops; the base class's three-second sleep gives the toast time to appear.
				Looper.prepare();
				Toast.makeText(context, "很抱歉，程序出现异常，即将退出...", Toast.LENGTH_LONG)
						.show();
				Looper.loop();
			}
		}.start();
		saveLog(ex);
		return true;
	}

	/**
	 * 导出异常信息到本地文件.
	 * 
	 * @param ex
	 *            异常信息
	 */
	private void saveLog(Throwable ex) {
		try {
			File dir = new File(FileUtils.getFileDir()
					+ "/gvgCrashLog");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File log = new File(dir + "/gvg_crash.txt");
			if (!log.exists()) {
				log.createNewFile();
			}

			ex.getStackTrace();
			// Append mode: each crash adds a separator with the full date and app version name,
			// then the trace, to gvgCrashLog/gvg_crash.txt.
			OutputStream fos = new FileOutputStream(log, true);
			fos.write(("\n\n-----错误分割线" + dateFormat.format(new Date()) + "  当前版本："
					+ GVGApplication.getAppContext().getPackageManager()
							.getPackageInfo(GVGApplication.getAppContext().getPackageName(), 0).versionName
					+ "-----\n\n").getBytes());
			PrintStream ps = new PrintStream(fos);
			ex.printStackTrace(ps);
			ps.flush();
			fos.flush();
			ps.close();
			fos.close();
		} catch (Exception e) {
			// A failure while writing is only printed, and handleException still returns true.
			e.printStackTrace();
		}
	}
}
