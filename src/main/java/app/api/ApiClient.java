package app.api;

import android.preference.PreferenceManager;

import com.pelreren.timesheets.UnionApplication;
import com.pelreren.timesheets.models.Tokens;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

import app.transform.DateTransform;
import app.transform.DoubleTransform;
import app.transform.FloatTransform;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

/**
 * Builds the Retrofit services for the linked site and holds the XML serializer.
 */
public class ApiClient {
    private static final String LINKED_SITE = "linkedSite";
    private static Serializer serializer;

    /**
     * Dates, doubles and floats are read and written with the app.transform formats.
     */
    public static Serializer getSerializer() {
        if (serializer == null) {
            RegistryMatcher matcher = new RegistryMatcher();
            matcher.bind(Date.class, new DateTransform());
            matcher.bind(Double.class, new DoubleTransform());
            matcher.bind(Float.class, new FloatTransform());
            serializer = new Persister(matcher);
        }
        return serializer;
    }

    /**
     * XML service on the linked site; each request carries the current access token.
     */
    public static <T> T getService(Class<T> service) {
        return new RestAdapter.Builder()
                .setEndpoint(getLinkedSite())
                .setConverter(new SimpleXMLConverter(getSerializer()))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = getAuthToken();
                        if (token != null) {
                            request.addHeader("Authorization", "Bearer " + token);
                        }
                    }
                })
                .build()
                .create(service);
    }

    /**
     * JSON (Gson, Retrofit's default) service on the linked site, without a bearer token.
     */
    public static <T> T getAuthService(Class<T> service) {
        return new RestAdapter.Builder().setEndpoint(getLinkedSite()).build().create(service);
    }

    public static String getAuthToken() {
        return Tokens.currentToken == null ? null : Tokens.currentToken.getAccessToken();
    }

    public static String getLinkedSite() {
        return PreferenceManager.getDefaultSharedPreferences(UnionApplication.getAppContext())
                .getString(LINKED_SITE, null);
    }

    public static void setLinkedSite(String site) {
        PreferenceManager.getDefaultSharedPreferences(UnionApplication.getAppContext())
                .edit().putString(LINKED_SITE, site).apply();
    }

    /**
     * The body of a response as text; null for a null response or body, or when it can't be read.
     */
    public static String readBody(Response response) {
        if (response == null || response.getBody() == null) {
            return null;
        }
        try (InputStream in = response.getBody().in()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
