/*
 * Installed as the process-wide uncaught exception handler, it turns the throwable's stack trace
 * into text and runs a CrashReportTask on the crashing thread to upload or store it. It then
 * passes the same exception on to the handler that was the default when this instance was built,
 * so the usual crash handling still follows.
 */
package com.talrabex.report;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
	String reportUrl = "http://upload.stats.example/statisGether/androidGzipGether.html";
	Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context) {
		this.context = context;
		// This is read when the instance is built, which is before
		// StatService.registerCrashHandler installs it, so it holds the previous handler and not
		// this one.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		String stackTrace = stringWriter.toString();
		printWriter.close();
		// reportUrl is a plain field set by its initializer, so this check only skips reporting if
		// the field has been set to null.
		if (reportUrl != null) {
			// The report is sent or stored before control passes to the previous handler, which
			// may end the process.
			new CrashReportTask(this, stackTrace).run();
		}
		defaultHandler.uncaughtException(thread, throwable);
	}
}
