/*
 * Uploads locally pending expenses and time items to the server on a background thread, then
 * downloads the full server dataset and writes it into local storage. The outcome reaches a
 * Retrofit callback posted to the main thread. sync drives the flow: it builds an AllRoot from
 * local lists and submits it. When the upload returns data, it saves those lists, fetches all
 * timesheets and passes the result to applySyncData before notifySuccess; every failure path goes
 * through notifyFailure. formatLastSync and hasPendingItems read local state for display, and
 * showSyncError presents failures inside a fragment.
 */
package app.timesheet;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.api.ApiRequests;
import app.api.SettingStore;
import app.api.ApiClient;
import app.ui.Logger;
import com.pelreren.timesheets.models.AllRoot;
import com.pelreren.timesheets.models.ExpenseList;
import com.pelreren.timesheets.models.TimeItemList;
import com.pelreren.timesheets.models.User;
import com.google.android.material.snackbar.Snackbar;
import db.Database;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SyncHelper {

    /**
     * Returns "Not available" when no user is signed in or when anything throws, including a null
     * last sync date, because getTime then throws.
     */
    public static String formatLastSync() {
        try {
            User user = SessionManager.getCurrentUser();
            if (user == null) {
                return "Not available";
            }
            Date lastSync = user.getLastSyncDate();
            long syncTime = lastSync.getTime();
            long now = new Date().getTime();

            // For example, a sync at 09:15 today shows "09:15", while one from an earlier day
            // shows day, month name, year and time.
            String dateFormat = Logger.isSameDay(syncTime, now) ? "HH:mm" : "dd MMM yyyy, HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Logger.LOCALE);
            return simpleDateFormat.format(lastSync);
        } catch (Exception ex) {
            return "Not available";
        }
    }

    /**
     * Reports reportable errors, logs the response body, or a note when the error is null because
     * the upload returned nothing, then posts failure to the main thread so the callback may touch
     * UI. A null callback still gets the report and log.
     */
    private static void notifyFailure(final Callback<Void> callback, final RetrofitError error) {
        if (CrashReporter.isReportable(error)) {
            CrashReporter.report(error);
        }

        if (error != null) {
            Logger.debug("Posting error: " + ApiClient.readBody(error.getResponse()), error);
        } else {
            Logger.debug("Posting null error");
        }

        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.failure(error);
                }
            });
        }
    }

    /**
     * Returns without dismissing the parent dialog when the fragment is detached or has no view.
     * An empty or null message gives a short snackbar; any other message appears in a modal
     * dialog.
     */
    public static void showSyncError(Fragment fragment, Dialog parentDialog, String message) {
        Activity activity = fragment.getActivity();
        if (activity == null || fragment.getView() == null) {
            return;
        }

        parentDialog.dismiss();

        if (TextUtils.isEmpty(message)) {
            Snackbar.make(fragment.getView(), "Unable to sync", Snackbar.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("Sync Error")
                    .setMessage("There was a problem uploading your pending items:\n\n" + message + "\n\nPlease contact your system administrator.")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    /**
     * The user record is updated and saved only when a session user exists; all other sections are
     * written either way. A null section in root throws, and sync turns that into an unexpected
     * RetrofitError.
     */
    public static void applySyncData(AllRoot root) {
        User user = SessionManager.getCurrentUser();
        if (user != null) {
            user.setId(root.config.user.getId());
            user.setFirstOpenPeriod(root.getTimeItems().firstOpenTimesheetPeriod);
            user.setLastOpenPeriod(root.getTimeItems().lastTimesheetPeriod);
            // Uses the device clock at apply time, which formatLastSync later displays.
            user.setLastSyncDate(new Date());
            user.applyFlags(root.config.flags);
            user.setCurrencyId(root.config.currency.getGlobalID());
            Database.save(user);
        }

        SettingStore.saveSetting("MinimumTimeUnit", "" + root.config.minTimeUnit);

        EntityService.saveEntityClasses(root.config.getEntityClasses());
        EntityService.saveEntities(root.getEntities().getList());
        TimesheetUtils.saveCategories(root.getTimeItemCategories().getList());
        ExpenseManager.saveCategories(root.getExpenseCategories().getList());
        ExpenseManager.saveCurrencies(root.getCurrencies().getList());
        ExpenseManager.saveExpenses(root.getExpenses().getList());
        TimesheetUtils.replaceTimeItems(root.getTimeItems().getList());
        TimesheetUtils.savePeriods(root.getPeriods().getList());
    }

    /**
     * All network and database work runs on a new thread; the callback receives success with a
     * null body, or failure.
     */
    public static void sync(final Callback<Void> callback) {

        new Thread() {
            @Override
            public void run() {

                try {

                    ExpenseList expenseList = ExpenseManager.buildExpenseList();
                    TimeItemList timeItemList = TimesheetUtils.loadUserTimeItems();

                    AllRoot allRoot = new AllRoot();
                    allRoot.setExpenses(expenseList);
                    allRoot.setTimeItems(timeItemList);

                    AllRoot success = ApiRequests.submitTimesheets(allRoot);
                    // A null result means the upload failed without throwing, so both managers are
                    // reset and failure is reported with a null error.
                    if (success == null) {
                        // Failed to upload
                        ExpenseManager.reset();
                        TimesheetUtils.reset();
                        notifyFailure(callback, null);
                        return;
                    }

                    // Local lists are persisted only after the upload returned a non-null result.
                    ExpenseManager.saveExpenseList(expenseList);
                    TimesheetUtils.saveTimeItemList(timeItemList);

                } catch (RetrofitError fail) {
                    Logger.debug("Synchronise error message", fail);
                    notifyFailure(callback, fail);
                    return;
                }

                // Reached only after a successful upload, since a RetrofitError during upload
                // returns early.
                ApiRequests.fetchAllTimesheets(new Callback<AllRoot>() {
                    @Override
                    public void success(AllRoot allRoot, Response response) {

                        try {
                            applySyncData(allRoot);
                            notifySuccess(callback, allRoot, response);

                        } catch (Exception e) {
                            // Any exception while applying data becomes an unexpected
                            // RetrofitError carrying the response URL, so callers handle a single
                            // failure type.
                            CrashReporter.report(e);
                            notifyFailure(callback, RetrofitError.unexpectedError(response.getUrl(), e));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        CrashReporter.report(error);
                        notifyFailure(callback, error);
                    }
                });
            }
        }.start();
    }

    public static boolean hasPendingItems() {
        return TimesheetUtils.hasTimeItems() || ExpenseManager.hasUnsyncedExpenses();
    }

    /**
     * The fetched AllRoot is not forwarded; the caller receives only the response.
     */
    private static void notifySuccess(final Callback<Void> callback,
                                      AllRoot allRoot,
                                      final Response response) {

        if (callback == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(null, response);
            }
        });
    }
}
