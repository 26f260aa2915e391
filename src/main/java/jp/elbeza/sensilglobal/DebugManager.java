/*
 * Logging and debug helpers for Logcat, turned on or off by the _DEBUG constant. printLog finds
 * its caller's class, method, file and line in the current thread's stack trace and adds them to
 * the message. recursiveLogD splits long messages into 3000-character chunks. The warning and
 * toast helpers also read the caller's frame, while the stack-trace helpers log a given trace at
 * error level.
 */
package jp.elbeza.sensilglobal;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class DebugManager {

  public  static final boolean _DEBUG = true;
	public static final boolean _DEBUG_CONNECTION_DETAIL = false;

	private static final int MESSAGE_MAX_LENGTH = 3000;
	/**
	 * Arguments in order: message, class, method, file, line.
	 */
	private static final String LOG_PATTERN = "%s \n\tat %s.%s(%s:%d)";

	// filter to use (go to LogCat --> enter VITAMIN)
	private static final String filter = "VITAMIN";

	public static void init () {}
	public static void printLogConnectionDetail(String string) {}
	public static void printLogConnectionDetail(String tag, String string) {}

	public static String printStackTrace(StackTraceElement[] st) {
		return printStackTrace(filter, st);
	}

	public static String printStackTrace(String tag, StackTraceElement[] st) {
		return printStackTrace(tag, st, false);
	}

	public static String printStackTrace(Exception e) {
		return printStackTrace(filter, e);
	}

	public static String printStackTrace(String tag, Exception e) {
		return printStackTrace(tag, e.getStackTrace());
	}

	/**
	 * Writes one frame per line under a header, logs the text at error level and returns it.
	 */
	public static String printStackTrace(String tag, StackTraceElement[] st, boolean doPrint) {

		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < st.length; i++) {
			sb.append(st[i].toString() + "\n");
		}
		String ret = "**STACK TRACE **\n"+sb.toString();
		Log.e(tag, ret);
		return ret;
	}

	public static void printErrorWithTopOfStackTrace(String error, Exception e) {
		printErrorWithTopOfStackTrace(filter, error, e);
	}

	/**
	 * Uses frame 0 of the exception, the point where it was thrown; an exception with an empty
	 * trace makes this index throw.
	 */
	public static void printErrorWithTopOfStackTrace(String tag, String error, Exception e) {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(e.getStackTrace()[0].getClassName()).append("$").append(e.getStackTrace()[0].getMethodName()).append("():").append(e.getStackTrace()[0].getLineNumber()).append("]");

		Log.e(tag, "**ERROR** : " + error + " @ " + sb.toString());
	}

	/**
	 * For example, a 7000-character message logs 3000 characters under logTag, then 3000 and 1000
	 * under the tag "--- more ---", each with the same caller suffix.
	 */
	private static void recursiveLogD(String tag, String message, String className, String methodName, String fileName, int lineNumber) {
		// For empty string , return
		if (TextUtils.isEmpty(message))
			return;

		// Set log tag
		String logTag = TextUtils.isEmpty(tag) ? filter : tag;

		// Get length of message
		int length = message.length();

		if (length > MESSAGE_MAX_LENGTH) {
			String logMessage = TextUtils.substring(message, 0, MESSAGE_MAX_LENGTH);
			Log.d(logTag, String.format(Locale.getDefault(), LOG_PATTERN, logMessage, className, methodName, fileName, lineNumber));
			recursiveLogD(
					"--- more ---",
					TextUtils.substring(message, MESSAGE_MAX_LENGTH, length),
					className, methodName, fileName, lineNumber);
		} else {
			Log.d(logTag, String.format(Locale.getDefault(), LOG_PATTERN, message, className, methodName, fileName, lineNumber));
		}
	}

	private static void recursiveLogD(String message, String className,
			String methodName, String fileName, int lineNumber) {
		recursiveLogD(null, message, className, methodName, fileName,
				lineNumber);
	}

	/**
	 * Each label follows its value: the memory class, then maxMemory, totalMemory, freeMemory and
	 * their difference, with the byte counts shown in KB (268435456 bytes prints as 262144K).
	 */
	public static void printMemoryStatus (Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int 		memclass 	= am.getMemoryClass();
		long 		limit		= Runtime.getRuntime().maxMemory();
		long		total		= Runtime.getRuntime().totalMemory();
		long 		free 		= Runtime.getRuntime().freeMemory();
		long 		alloc 		= total - free;

		printLog("GC_STATUS:" + memclass + "(LIMIT):" + limit/1024 + "K(MAX):" + total/1024 + "K(HEAP):" + free/1024 + "K(FREE) : " + alloc/1024 + "K(ALLOC)");
	}


	public static void printLog(String tag, String string) {
		if (!_DEBUG) return;
		// Index 3 is read as the frame of the code that called this method, so these helpers must
		// be called directly; a wrapper in between would shift the reported caller.
		String className  = Thread.currentThread().getStackTrace()[3].getClassName();
		String fileName   = Thread.currentThread().getStackTrace()[3].getFileName();
		recursiveLogD(tag, string, className, Thread.currentThread().getStackTrace()[3].getMethodName(), fileName, Thread.currentThread().getStackTrace()[3].getLineNumber());
	}

	public static void printLog(String string) {
		if (!_DEBUG) return;
		String className  = Thread.currentThread().getStackTrace()[3].getClassName();
		String fileName   = Thread.currentThread().getStackTrace()[3].getFileName();
		recursiveLogD(string, className, Thread.currentThread().getStackTrace()[3].getMethodName(), fileName, Thread.currentThread().getStackTrace()[3].getLineNumber());
	}

	public static void printWarning(String warning) {
		if (!_DEBUG) return;
		Log.w(filter, warning + " @ [" + Thread.currentThread().getStackTrace()[3].getClassName() + "$" + Thread.currentThread().getStackTrace()[3].getMethodName() + "():" + Thread.currentThread().getStackTrace()[3].getLineNumber() + "]");
	}

	public static void printWarning(String tag, String warning) {
		if (!_DEBUG) return;
		 Log.w(tag, warning + " @ [" + Thread.currentThread().getStackTrace()[3].getClassName() + "$" + Thread.currentThread().getStackTrace()[3].getMethodName() + "():" + Thread.currentThread().getStackTrace()[3].getLineNumber() + "]");
	}

	public static void printError(String error) {
		if (!_DEBUG) return;
		printError(filter, error);
	}

	public static void printError(String tag, String error) {
		// Checks _DEBUG again because this overload can be called directly.
		if (!_DEBUG) return;
		Log.e(tag, "**ERROR** : " + error);
	}

	public static void printError(String error, Exception e) {
		if (!_DEBUG) return;
		printError(filter, error, e);
	}

	public static void printError(String tag, String error, Exception e) {
		if (!_DEBUG) return;
		Log.e(tag, "**ERROR** : " + error, e);
	}

	public static void toast(Context c, String message) {
		if (!_DEBUG) return;
		Toast.makeText(c, message, Toast.LENGTH_LONG).show();
	}

	public static void toastDeveloperMsg(Context c) {
		if (!_DEBUG) return;
		// Shows the calling location in a long toast and also logs it as an error.
		String message = "NEED DEV --> [" + Thread.currentThread().getStackTrace()[3].getClassName() + "$" + Thread.currentThread().getStackTrace()[3].getMethodName() + "():" + Thread.currentThread().getStackTrace()[3].getLineNumber() + "]";
		Toast.makeText(c, message, Toast.LENGTH_LONG).show();
		printError(message);
	}
}
