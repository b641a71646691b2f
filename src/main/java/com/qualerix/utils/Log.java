/*
 * Wraps android.util.Log under one fixed tag and prefixes each message with the calling class's
 * simple name and line number. Each method logs only while DEBUG is true.
 */
package com.qualerix.utils;

public class Log {

	/**
	 * Every method checks this before logging, and nothing shown sets it to false.
	 */
	private static boolean DEBUG = true;
	protected static final String TAG = "MyApplication";

	public static void v(String message) {
		if (DEBUG) {
			android.util.Log.v(TAG, buildMessage(message));
		}

	}
    
	 
	public static void v(String message, Throwable exception) {
		if (DEBUG) {
			android.util.Log.v(TAG, buildMessage(message), exception);
		}
	}


	public static void d(String message) {
		if (DEBUG) {
			android.util.Log.d(TAG, buildMessage(message));
		}

	}


	public static void d(String message, Throwable exception) {
		if (DEBUG) {
			android.util.Log.d(TAG, buildMessage(message), exception);
		}

	}

	public static void i(String message) {
		if (DEBUG) {
			android.util.Log.i(TAG, buildMessage(message));
		}

	}


	public static void i(String message, Throwable exception) {
		if (DEBUG) {
			android.util.Log.i(TAG, buildMessage(message), exception);
		}
	}

	public static void e(String message) {
		if (DEBUG) {
			android.util.Log.e(TAG, buildMessage(message));
		}

	}

	public static void w(String message) {
		if (DEBUG) {
			android.util.Log.w(TAG, buildMessage(message));
		}

	}
	
	public static void w(String message,Throwable exception) {
		if (DEBUG) {
			android.util.Log.w(TAG, buildMessage(message),exception);
		}

	}

    public static void w(Throwable exception) {
        if (DEBUG) {
            android.util.Log.w(TAG, buildMessage(""),exception);
        }

    }


	public static void e(String message, Throwable exception) {

		if (DEBUG) {
			android.util.Log.e(TAG, buildMessage(message), exception);
		}
	}
	
	protected static String buildMessage(String message) {

	    StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
	    String clazz = caller.getClassName();
	    // Keeps only the text after the last dot, so a nested class still shows as Outer$Inner.
	    clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
	    int line = caller.getLineNumber();
	    return  new StringBuilder().append(clazz).append(":").append(line).append("==>").append(message).toString();
	  }

}
