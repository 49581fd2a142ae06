/*
 * Catches uncaught exceptions, posts a JSON crash report on a background thread, then hands the
 * exception to the handler that was the default before install. The report holds the full stack
 * trace plus the device fields from CrashReportDeviceInfo. It is posted to the address in the
 * crashreport.url system property, or to a built-in default.
 */
package crashreport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Reports the unhandled crashes to get crash notifications
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private static CrashReporter instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashReporter() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	private void reportCrash(Thread thread, Throwable throwable) throws Exception {
		// The stack trace is printed into a memory buffer and decoded with the same UTF-8 charset
		// it was encoded with.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(200);
		PrintStream printStream = new PrintStream(buf, true, "utf-8");
		throwable.printStackTrace(printStream);

		String longTrace = new String(buf.toByteArray(), "utf-8");
		buf.close();
		printStream.close();

		JSONObject json = new JSONObject();
		json.put("Stacktrace", longTrace);

		CrashReportDeviceInfo.addToJson(json);

		sendReport(json);
	}

	static void install() {
		if (instance == null) {
			instance = new CrashReporter();
		}
	}

	private void sendReport(JSONObject json) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();

		// The property is read on each report, so setting crashreport.url takes effect on the next
		// crash; the response is ignored.
		String url = System.getProperty("crashreport.url", "https://crash-reports.example/error");
		HttpPost httpPost = new HttpPost(url);

		httpPost.setHeader("Content-Type", "text/json");
		StringEntity jsonEntity = new StringEntity(json.toString());
		httpPost.setEntity(jsonEntity);

		httpClient.execute(httpPost);
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
		CrashLog.log("ErrorDispatcher invoked.");
		new Thread() {

			@Override
			public void run() {
				try {

					reportCrash(thread, throwable);
					CrashLog.log("Error operation completed.");
				} catch (Exception ex) {
					CrashLog.logException("Exception in writing the error.", ex);
				}

			}
		}.start();

		// This thread waits only 500 ms and does not join the upload thread, so a slower upload
		// may still be running when the previous handler takes over.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		defaultHandler.uncaughtException(thread, throwable);
	}

	static CrashReporter getInstance() {
		return instance;
	}

}
