/*
 * Declares the REST endpoints as a Retrofit interface and exposes static wrappers that obtain the
 * service from ApiClient and fill in fixed arguments. Calls that take a Callback run
 * asynchronously and report through it, while submitTimesheets returns its result directly and so
 * blocks the calling thread. The two token calls go through getAuthService and the rest through
 * getService.
 */
package app.api;

import com.pelreren.timesheets.models.AllRoot;
import com.pelreren.timesheets.models.Entity;
import com.pelreren.timesheets.models.EntityList;
import com.pelreren.timesheets.models.Tokens;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class ApiRequests extends ApiClient {
	public interface TimesheetService {
		@GET("/timesheets/all")
		void fetchAllTimesheets(Callback<AllRoot> callback);

		/**
		 * login and refreshToken post form fields to the same token endpoint and differ only in
		 * grant_type and the fields they send.
		 */
		@FormUrlEncoded
		@POST("/oauth/token")
		void login(@Field("grant_type") String type,
							 @Field("username") String username,
							 @Field("password") String password,
							 @Field("scope") String scope,
							 @Field("client_id") String client_id,
							 Callback<Tokens> results);

		@GET("/timesheets/entities")
		void fetchEntities(@Query("classID") int id,
											 @Query("searchText") String search,
											 @Query("maxResults") int max,
											 Callback<EntityList> results);

		@GET("/timesheets/entities/{EntityId}/workstages")
		void fetchWorkstages(@Path("EntityId") String id,
												 @Query("maxResults") int max,
												 Callback<EntityList> results);

		/**
		 * Having a return type instead of a Callback makes Retrofit run this synchronously and
		 * throw on failure.
		 */
		@POST("/timesheets/all")
		AllRoot submitTimesheets(@Body AllRoot body);

		@FormUrlEncoded
		@POST("/oauth/token")
		void refreshToken(@Field("grant_type") String type,
											@Field("refresh_token") String refresh_token,
											Callback<Tokens> results);
	}

	public static void fetchAllTimesheets(Callback<AllRoot> callback) {
		getService(TimesheetService.class).fetchAllTimesheets(callback);
	}

	public static void login(String username, String password, Callback<Tokens> results) {
		// Uses the password grant with the scope fixed to timesheets, and the resulting Tokens
		// arrive through results.
		getAuthService(TimesheetService.class).login("password", username, password, "timesheets", "YOUR_CLIENT_ID", results);
	}

	public static void fetchEntities(int entityId, String search, int max, Callback<EntityList> entities) {
		getService(TimesheetService.class).fetchEntities(entityId, search, max, entities);
	}

	public static void fetchWorkstages(Entity e, Callback<EntityList> entities) {
		// Workstage lookups are always capped at 100 results and keyed by the entity's global ID.
		getService(TimesheetService.class).fetchWorkstages(e.getGlobalID(), 100, entities);
	}

	public static AllRoot submitTimesheets(AllRoot root) {
		return getService(TimesheetService.class).submitTimesheets(root);
	}

	public static void refreshToken(Callback<Tokens> results){
		// Tokens.currentToken must be set beforehand, or reading its refresh token throws a
		// NullPointerException.
		getAuthService(TimesheetService.class).refreshToken("refresh_token", Tokens.currentToken.getRefreshToken(), results);
	}
}
