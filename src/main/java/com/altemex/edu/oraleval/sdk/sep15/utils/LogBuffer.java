/*
 * Wraps android.util.Log so that each entry also goes into an in-memory text buffer when the
 * capacity is above zero. ONE is the shared logger used elsewhere; SETONE replaces it with either
 * a buffering instance or one that only writes to logcat. Each buffered line holds the thread id,
 * timestamp, level, tag, message and any stack trace, separated by tabs. getString hands back the
 * collected text and starts an empty buffer.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogBuffer {
	public static LogBuffer ONE = new LogBuffer(0);

	static final String D = "dbg";
	static final String E = "err";
	static final String I = "inf";
	static final String V = "veb";
	static final String W = "war";

	public static synchronized void SETONE(boolean keepLogs) {
		// Whatever the old ONE had buffered is dropped. 100 KiB is only the StringWriter's
		// starting size, not a limit, so the buffer keeps growing until getString is called.
		ONE = keepLogs ? new LogBuffer(100 * 1024) : new LogBuffer(0);
	}

	/**
	 * Month, day and time to the millisecond, with no year.
	 */
	static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd HH:mm:ss.SSS");

	private final int _initCap;

	StringWriter sw;
	PrintWriter pw;

	public LogBuffer(int initCap) {
		_initCap = initCap;
		sw = new StringWriter(_initCap);
		pw = new PrintWriter(sw);
	}

	private synchronized void append(String lv, String tag, Throwable tr, String msg) {
		// A capacity of zero turns off buffering only; the Log call in each level method still
		// runs.
		if (_initCap <= 0)
			return;

		pw.print(Thread.currentThread().getId());
		pw.print('\t');
		pw.print(DATE_FORMAT.format(new Date()));
		pw.print('\t');
		pw.print(lv);
		pw.print('\t');
		pw.print(tag);
		if (msg != null) {
			pw.print('\t');
			pw.print(msg);
		}
		if (tr != null) {
			pw.print('\t');
			// The stack trace starts on the same line after the tab and ends with its own line
			// break before the println.
			tr.printStackTrace(pw);
		}
		pw.println();
	}

	public int d(String tag, String msg) {
		append(D, tag, null, msg);
		// Returns Log's own result.
		return Log.d(tag, msg);
	}

	public int d(String tag, String msg, Throwable tr) {
		append(D, tag, tr, msg);
		return Log.d(tag, msg, tr);
	}

	public int e(String tag, String msg) {
		append(E, tag, null, msg);
		return Log.e(tag, msg);
	}

	public int e(String tag, String msg, Throwable tr) {
		append(E, tag, tr, msg);
		return Log.e(tag, msg, tr);
	}

	public synchronized String getString() {
		// Closing flushes the PrintWriter so the StringWriter holds every entry before it is read.
		pw.close();
		String s = sw.getBuffer().toString();

		// Runs while pw is still closed, so this entry reaches logcat but is not kept in either
		// buffer.
		i("LogBuffer", "to reset");
		sw = new StringWriter(_initCap);
		pw = new PrintWriter(sw);
		return s;
	}

	public int i(String tag, String msg) {
		append(I, tag, null, msg);
		return Log.i(tag, msg);
	}

	public int i(String tag, String msg, Throwable tr) {
		append(I, tag, tr, msg);
		return Log.i(tag, msg, tr);
	}

	public int v(String tag, String msg) {
		append(V, tag, null, msg);
		return Log.v(tag, msg);
	}

	public int v(String tag, String msg, Throwable tr) {
		append(V, tag, tr, msg);
		return Log.v(tag, msg, tr);
	}

	public int w(String tag, String msg) {
		append(W, tag, null, msg);
		return Log.w(tag, msg);
	}

	public int w(String tag, String msg, Throwable tr) {
		append(W, tag, tr, msg);
		return Log.w(tag, msg, tr);
	}

	public int w(String tag, Throwable tr) {
		append(W, tag, tr, null);
		return Log.w(tag, tr);
	}
}
