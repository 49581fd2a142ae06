/*
 * Turns any Retrofit failure into a single onError(String) call. It reads the error response body
 * as a USError and passes on its description. It passes an empty string when there is no error
 * object, when the description is empty, or when reading fails.
 */
package app.api;

import android.text.TextUtils;

import com.pelreren.timesheets.models.USError;

import retrofit.Callback;
import retrofit.RetrofitError;

// Converts retrofit error to our own callback method
public abstract class ErrorCallback<T> implements Callback<T> {

	@Override public void failure(RetrofitError retrofitError) {
		if(retrofitError == null){
			onError("");
			return;
		}
		try {
      String body = ApiClient.readBody(retrofitError.getResponse());
      USError error = ApiClient.getSerializer().read(USError.class, body);
			if (TextUtils.isEmpty(error.description)) onError("");
			else onError(error.description);
    }
		catch (Exception e) {
      onError("");
    }
	}

	public abstract void onError(String message);
}
