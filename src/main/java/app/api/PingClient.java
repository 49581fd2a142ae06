/*
 * Checks whether an endpoint responds by sending a GET to /Default.aspx through a standalone
 * RestAdapter, with logging switched off.
 */
package app.api;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;

public class PingClient extends ApiClient {
	private interface PingService {
		@GET("/Default.aspx")
		void ping(Callback<Void> callback);
	}

	/**
	 * The endpoint is given on each call, so any server can be pinged.
	 */
	private static PingService createService(String endpoint) {
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(endpoint)
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.build();
		return restAdapter.create(PingService.class);
	}

	// Builds a fresh adapter for the given endpoint on every ping
	public static void pingServer(String endpoint, Callback<Void> callback) {
		createService(endpoint).ping(callback);
	}
}
