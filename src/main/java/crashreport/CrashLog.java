/*
 * Writes a value's toString, with an optional throwable, to the Android debug log under one tag.
 */
package crashreport;

import android.util.Log;

public class CrashLog {
	static void log(Object value) {
		Log.d("Crash Reporter", value.toString());
	}

	static void logException(Object value, Throwable throwable) {
		Log.d("Crash Reporter", value.toString(), throwable);
	}

}
