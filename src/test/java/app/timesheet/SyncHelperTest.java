/*
 * Runs login, account fetch and sync against the test server that AppTestBase provides through
 * site, server, waitUntil and monday. signIn logs in, and when it gets a Tokens result it makes
 * that the current token and fetches the account. The tests check the stored account data, a
 * failed login, and a sync that pushes one edited item and one submitted item.
 */
package app.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelreren.timesheets.AppTestBase;
import com.pelreren.timesheets.models.Entity;
import com.pelreren.timesheets.models.Period;
import com.pelreren.timesheets.models.TimeItem;
import com.pelreren.timesheets.models.TimeItemCategory;
import com.pelreren.timesheets.models.Tokens;

import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.api.ApiClient;
import db.Database;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SyncHelperTest extends AppTestBase {

    /** What a callback was given: "ok", or the error (which may be null). */
    private static <T> Callback<T> into(AtomicReference<Object> outcome) {
        // waitUntil polls for a non-null value, so a null result is stored as "ok" and a null
        // error as "failed"; without this a null outcome would look like no callback at all.
        return new Callback<T>() {
            @Override
            public void success(T result, Response response) {
                outcome.set(result == null ? "ok" : result);
            }

            @Override
            public void failure(RetrofitError error) {
                outcome.set(error == null ? "failed" : error);
            }
        };
    }

    private void signIn(String password) {
        ApiClient.setLinkedSite(site);
        AtomicReference<Object> login = new AtomicReference<>();
        SessionManager.login("alex", password, into(login));
        waitUntil(() -> login.get() != null);
        // The token becomes current before fetchAccount is called. In the else branch, only a
        // failure with a null error sets "failed", so the assertion requires exactly that.
        if (login.get() instanceof Tokens) {
            Tokens.currentToken = (Tokens) login.get();
            AtomicReference<Object> account = new AtomicReference<>();
            SessionManager.fetchAccount(into(account));
            waitUntil(() -> account.get() != null);
            assertEquals("ok", account.get());
        } else {
            assertEquals("failed", login.get());
        }
    }

    @Test
    public void fetchAccountStoresTheUserAndItsData() {
        signIn("secret");
        assertEquals(monday(2), SessionManager.getCurrentUser().getFirstOpenPeriod());
        assertEquals(monday(0), SessionManager.getCurrentUser().getLastOpenPeriod());
        assertEquals("GBP", SessionManager.getCurrentUser().getCurrencyId());
        // Three period start dates, the first matching monday(2) above.
        assertEquals(3, Period.getStartDates().size());
        assertEquals(5, Database.findAll(Entity.class).size());
        assertEquals(4, Database.findAll(TimeItemCategory.class).size());
        assertEquals(0.25f, TimesheetUtils.roundToMinimumUnit(0.2f), 0);
    }

    @Test
    public void aWrongPasswordFailsWithoutAToken() {
        signIn("wrong");
        // signIn has already asserted "failed", so this only checks that no token was kept.
        assertNull(Tokens.currentToken);
    }

    @Test
    public void syncSendsEditsAndDeletionsAndComesBackClean() throws Exception {
        signIn("secret");
        TimeItem edited = Database.findById(TimeItem.class, "T1");
        // T1 is edited and saved with history, and T2 is submitted; each leaves a pending item for
        // the sync.
        edited.setTimeOnBasicRate(3);
        assertTrue(TimesheetUtils.saveAndRecordHistory(edited));
        assertTrue(TimesheetUtils.submitTimeItem(Database.findById(TimeItem.class, "T2")));
        assertTrue(SyncHelper.hasPendingItems());

        AtomicReference<Object> sync = new AtomicReference<>();
        SyncHelper.sync(into(sync));
        waitUntil(() -> sync.get() != null);
        assertEquals("ok", sync.get());
        assertFalse(SyncHelper.hasPendingItems());
        // After the sync, T1 is clean and keeps the value 3, and T2 is gone both locally and from
        // the server's account text.
        assertFalse(Database.findById(TimeItem.class, "T1").isDirty());
        assertEquals(3f, Database.findById(TimeItem.class, "T1").getTimeOnBasicRate(), 0);
        assertNull(Database.findById(TimeItem.class, "T2"));
        assertFalse(server.account().contains("globalID=\"T2\""));
        // Passes the server's account text as the failure message, so it is printed if the check
        // fails.
        assertTrue(server.account(), server.account().contains("<time>3.0000</time>"));
        List<Date> weeks = Period.getStartDates();
        // After the sync, the first period start is still monday(2).
        assertEquals(monday(2), weeks.get(0));
    }
}
