/*
 * Base crash handler: the constructor captures whatever default uncaught-exception handler is set
 * at that moment, and uncaughtException asks the subclass's handleException whether it dealt with
 * the error. Only then does it wait three seconds, pass the error to the captured handler, kill
 * the process and exit.
 */
package com.syvetia.gvg.exception;

import java.text.DateFormat;

/**
 * 
 * 异常基础处理程序
 */
public abstract class BaseExceptionHandler implements
		Thread.UncaughtExceptionHandler {

	// 用来存放系统默认的UncaughtException处理类的实例对象
	private Thread.UncaughtExceptionHandler mDefaultUEH;

	/**日志标签*/
	public static final String TAG = "Crash";
	/**时间格式*/
	protected static final DateFormat dateFormat = DateFormat
			.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);

	public BaseExceptionHandler() {
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

	}

	/**
	 * 异常处理，如果是用户处理的异常返回true否则返回false
	 * 
	 * @param ex
	 *            异常类型
	 * @return true true:如果是用户处理的异常返回true.<br/>
	 *         false:如果不是用户处理的异常返回false
	 */
	public abstract boolean handleException(Throwable ex);

	/**
	 * 当UncaughtException发生时会转入该函数来处理;
	 * 如果用户处理了该异常信息，等待3秒后交由系统默认的UncaughtException处理器处理并结束进程
	 * 
	 * @param thread
	 *            the thread.
	 * @param ex
	 *            the ex.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A false result ends the method here, so the captured default handler is not called.
		if (handleException(ex)) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 交由系统默认的异常处理器处理
			mDefaultUEH.uncaughtException(thread, ex);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

}
