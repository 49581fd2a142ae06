/*
 * Tracks the signed-in user and drives login, logout and the first account load. The current user
 * is cached in a static field and, on first use, read from the user row whose IsDefault column is
 * 1. setDefaultUser moves that flag and replaces the cache, and other classes filter their queries
 * with getCurrentUserId and currentUserIdArgs. login gets tokens by refresh or by credentials;
 * fetchAccount then loads the account, stores the user and runs a sync, reporting unexpected
 * failures through CrashReporter.
 */
package app.timesheet;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import app.api.ApiRequests;
import app.api.PingClient;
import app.ui.Logger;
import app.api.ApiClient;
import com.pelreren.timesheets.UnionApplication;
import com.pelreren.timesheets.models.AllRoot;
import com.pelreren.timesheets.models.Config;
import com.pelreren.timesheets.models.Tokens;
import com.pelreren.timesheets.models.User;
import db.Database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;

public class SessionManager {

    /**
     * This is the cache for getCurrentUser; setDefaultUser sets it, including to null on logout or
     * on network failures.
     */
    private static User currentUser;

    /*
     * Clears the stored credentials from shared preferences.
     */
    private static void clearCredentials() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UnionApplication.getAppContext());
        Editor editor = prefs.edit();
        editor.remove("username");
        editor.remove("password");
        editor.apply();
    }

    public static User getCurrentUser() {
        // When no default row is stored, a new empty User is cached and returned, so this method
        // does not return null.
        if (currentUser == null) {
            String isdefColname[] = {"IsDefault"};
            String isDefVal[] = {"1"};
            List<User> users = Database.findWhere(User.class, isdefColname, isDefVal);

            if (users.size() >= 1) {
                currentUser = users.get(0);
            } else {
                currentUser = new User();
            }
        }

        return currentUser;
    }

    /**
     * This column list pairs with currentUserIdArgs in per-user queries.
     */
    final static String userIdColumns[] = {"UserID"};

    static String getCurrentUserId() {
        return getCurrentUser() != null ? getCurrentUser().getId() : "-1";
    }

    static String[] currentUserIdArgs() {
        return new String[]{getCurrentUserId()};
    }

    public static void login(String username, String password, final Callback<Tokens> callback) {
        // The stored username and password are removed before every attempt, whatever its outcome.
        clearCredentials();

        // An expired stored token is refreshed instead of logging in, and in that case the given
        // username and password are not used.
        if (Tokens.currentToken != null && Tokens.currentToken.isExpired()) {
            ApiRequests.refreshToken(new Callback<Tokens>() {
                @Override
                public void success(Tokens t, Response response) {
                    callback.success(t, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Only a network failure passes the error on, after clearing the default user;
                    // any other failure reaches the callback as null.
                    if (error != null && error.getKind() == Kind.NETWORK) {
                        setDefaultUser(null);
                        callback.failure(error);
                    } else {
                        callback.failure(null);
                    }
                }
            });
        } else {
            ApiRequests.login(username, password, new Callback<Tokens>() {
                @Override
                public void success(Tokens t, Response response) {
                    callback.success(t, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (error != null && error.getKind() == Kind.NETWORK) {
                        setDefaultUser(null);
                        callback.failure(error);
                    } else {
                        callback.failure(null);
                    }
                }
            });
        }
    }

    public static void logout() {
        setDefaultUser(null);

        // Both the in-memory token and the stored token are cleared; the stored username and
        // password are not touched here.
        Tokens.currentToken = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UnionApplication.getAppContext());
        Editor editor = prefs.edit();
        editor.remove("storedToken");
        editor.apply();
    }

    public static boolean setDefaultUser(User user) {
        String isdefColname[] = {"IsDefault"};
        String isDefVal[] = {"1"};
        List<User> users = Database.findWhere(User.class, isdefColname, isDefVal);
        List<User> toSave = new ArrayList<>();
        Iterator<User> userIterator = users.iterator();

        // The outer loop body runs only once, because each path through it ends in a return.
        while(true) {
            while(userIterator.hasNext()) {
                User u = userIterator.next();
                // Every stored default other than the given user is unset and queued for saving.
                // For example, with defaults A and B and a call for A, the shortcut is skipped
                // because two rows match; B is unset, then A is flagged, and [B, A] is saved.
                if (u.isDefault()) {
                    if (user != null && u.getId().equals(user.getId())) {
                        // The given user is already the single default, so nothing is saved; the
                        // given object takes the flag and becomes currentUser.
                        if (users.size() == 1) {
                            user.setDefault(true);
                            currentUser = user;
                            return true;
                        }
                    } else {
                        u.setDefault(false);
                        toSave.add(u);
                    }
                }
            }

            // Passing null leaves no default user and a null cache, which getCurrentUser refills
            // from the database on its next call.
            currentUser = user;
            if (user != null) {
                user.setDefault(true);
                toSave.add(user);
            }

            List<Boolean> saveResults = Database.saveAll(toSave);
            // The call fails if the result count differs from the queued count or if any single
            // save returned false.
            if (saveResults.size() != toSave.size()) {
                return false;
            }

            Iterator<Boolean> resultIterator = saveResults.iterator();

            do {
                if (!resultIterator.hasNext()) {
                    return true;
                }
            } while(resultIterator.next());

            return false;
        }
    }

    public static boolean isAuthenticated() {
        return ApiClient.getAuthToken() != null;
    }

    public static void fetchAccount(final Callback<Void> callback) {
        ApiRequests.fetchAllTimesheets(new Callback<AllRoot>() {
            @Override
            public void success(AllRoot allRoot, Response response) {
                try {
                    // A null config, user, time items or currency throws here, and the Exception
                    // catch below handles it.
                    Config config = allRoot.config;
                    User e = config.user;
                    e.applyFlags(config.flags);
                    e.setFirstOpenPeriod(allRoot.getTimeItems().firstOpenTimesheetPeriod);
                    e.setCurrencyId(allRoot.config.currency.getGlobalID());
                    // The user is made the default before it is saved, so getCurrentUser returns
                    // it during the sync that follows.
                    SessionManager.setDefaultUser(e);
                    Database.save(e);
                    SyncHelper.sync(new Callback<Void>() {
                        @Override
                        public void success(Void aVoid, Response response) {
                            callback.success(null, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A network failure during the sync undoes the login by clearing the
                            // default user; any other sync failure still counts as success.
                            if (error != null && error.getKind() == Kind.NETWORK) {
                                SessionManager.setDefaultUser(null);
                                callback.failure(error);
                            } else {
                                callback.success(null, null);
                            }

                        }
                    });
                } catch (RetrofitError retrofitError) {
                    callback.failure(retrofitError);
                    if (CrashReporter.isReportable(retrofitError)) {
                        CrashReporter.report(retrofitError);
                    }
                } catch (Exception exception) {
                    // Exceptions that are not Retrofit errors are wrapped as an unexpected error
                    // carrying the response URL, and are always reported.
                    callback.failure(RetrofitError.unexpectedError(response.getUrl(), exception));
                    CrashReporter.report(exception);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // With no network, an existing auth token lets the account load count as success.
                if (error.getKind() == Kind.NETWORK && SessionManager.isAuthenticated()) {
                    callback.success(null, null);
                } else {
                    if (CrashReporter.isReportable(error)) {
                        CrashReporter.report(error);
                    }

                    callback.failure(error);
                }

            }
        });
    }

    public static void validateToken(String token, final Callback<Void> callback) {
        PingClient.pingServer(token, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                callback.success(null, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // Network failures are only logged and are not stored.
                if (CrashReporter.isReportable(error)) {
                    CrashReporter.report(error);
                }

                Logger.debug("Error validating", error);
                callback.failure(error);
            }
        });
    }
}
