/*
 * Gathers per-install and per-build details into static fields, then makes the crash reporter the
 * process-wide uncaught-exception handler. initialize must run first, because addToJson only
 * copies what those fields hold at the moment a crash is reported. Both ids come from one private
 * preferences file, and the device id is generated once and reused on later launches.
 */
package crashreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds device specific information for crash report
 */
public class CrashReportDeviceInfo {

	private static String crossDeviceUserId;
	private static String deviceId;
	private static String versionName;
	private static String versionCode;
	private static String appId;

	public static void initialize(final Context context, String appId) {
		try {
			deviceId = loadOrCreateDeviceId(context);

			String[] versions = loadVersionInfo(context);
			versionCode = versions[0];
			versionName = versions[1];

			crossDeviceUserId = loadCrossDeviceUserId(context);
			CrashReportDeviceInfo.appId = appId;

			// install must come before the handler swap: the reporter's constructor captures the
			// current default handler, which is the one it later delegates to, and getInstance
			// returns null until install has run.
			CrashReporter.install();

			Thread.setDefaultUncaughtExceptionHandler(CrashReporter.getInstance());

		} catch (Throwable t) {
			CrashLog.logException("Exception in analytics, on Start", t);
		}
	}

	private static String loadCrossDeviceUserId(Context context) {
		return context.getSharedPreferences("CrashReportCacheFile", Context.MODE_PRIVATE).getString(
				"Cross Device User Id", "");
	}

	private static String loadOrCreateDeviceId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("CrashReportCacheFile", Context.MODE_PRIVATE);

		String deviceID = preferences.getString("Device ID", "notSetYet");

		// The sentinel default marks a first launch: a random UUID is created and committed
		// synchronously, so the same id is returned from then on.
		if (deviceID.equals("notSetYet")) {
			deviceID = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("Device ID", deviceID);
			editor.commit();
		}
		return deviceID;
	}

	private static String[] loadVersionInfo(Context context) {
		// Both entries stay "-1" if the package lookup throws.
		String versionCodeName[] = new String[] { "-1", "-1" };

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCodeName[0] = Integer.toString(info.versionCode);
			versionCodeName[1] = info.versionName;
		} catch (Exception ex) {
		}
		return versionCodeName;
	}

	static void addToJson(JSONObject json) throws JSONException {
		String deviceModel = Build.MODEL;
		String osVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);

		json.put("Version Code", versionCode);
		json.put("Version Name", versionName);
		json.put("Device Model", deviceModel);
		json.put("OS Version", osVersion);
		json.put("Android", "Android");
		json.put("Device ID", deviceId);
		json.put("Cross Device User Id", crossDeviceUserId);
		json.put("App Id", appId);
	}

}
