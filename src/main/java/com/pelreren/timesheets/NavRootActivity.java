package com.pelreren.timesheets;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.pelreren.timesheets.models.Tokens;
import com.pelreren.timesheets.models.User;
import com.pelreren.timesheets.views.SpinnerButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.api.ApiClient;
import app.expenses.list.ExpensesFragment;
import app.settings.SettingsHelper;
import app.timesheet.DataResetHelper;
import app.timesheet.SessionManager;
import app.timesheet.SyncHelper;
import app.timesheet.ui.TimeItemsFragment;
import app.ui.SettingsAdapter;
import app.ui.SupportEmailActivity;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher: sign-in until a valid token is kept, then Time Items, Expenses and Settings.
 */
public class NavRootActivity extends SupportEmailActivity {
    private static final String STORED_TOKEN = "storedToken";

    /**
     * A fragment shown here gives the action bar its title.
     */
    public interface NavTitleProvider {
        String getNavTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_root);
        if (Tokens.currentToken == null) {
            String stored = preferences().getString(STORED_TOKEN, null);
            Tokens.currentToken = stored == null ? null : new Gson().fromJson(stored, Tokens.class);
        }
        if (savedInstanceState == null) {
            if (!SessionManager.isAuthenticated() || Tokens.currentToken.isExpired()) {
                show(new SignInFragment());
            } else {
                show(TimeItemsFragment.newCurrentWeekInstance());
            }
        }
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected int getContainerId() {
        return R.id.nav_root_container;
    }

    void show(Fragment fragment) {
        replaceFragment(fragment);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(null);
            actionBar.setTitle(((NavTitleProvider) fragment).getNavTitle());
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_nav_root, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean signedIn = !(getCurrentFragment() instanceof SignInFragment);
        User user = SessionManager.getCurrentUser();
        menu.findItem(R.id.nav_time_items).setVisible(signedIn);
        menu.findItem(R.id.nav_expenses).setVisible(signedIn && user != null && user.isDisplayExpenses());
        menu.findItem(R.id.nav_settings).setVisible(signedIn);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_time_items) {
            show(TimeItemsFragment.newCurrentWeekInstance());
        } else if (id == R.id.nav_expenses) {
            show(ExpensesFragment.newInstance());
        } else if (id == R.id.nav_settings) {
            show(new SettingsFragment());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Checks the site, signs in (or refreshes an expired token), keeps the token and loads the
     * account. A failure shows a message and leaves the form as it was.
     */
    public static class SignInFragment extends Fragment implements NavTitleProvider {
        private SpinnerButton button;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.frag_sign_in, container, false);
            ((EditText) view.findViewById(R.id.sign_in_site)).setText(ApiClient.getLinkedSite());
            button = view.findViewById(R.id.sign_in_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                }
            });
            return view;
        }

        private String text(int id) {
            return ((EditText) getView().findViewById(id)).getText().toString().trim();
        }

        private void signIn() {
            if (button.getSpinning()) return;
            final String site = text(R.id.sign_in_site);
            final String username = text(R.id.sign_in_username);
            final String password = text(R.id.sign_in_password);
            button.setSpinnerState(true, true, false);
            SessionManager.validateToken(site, new Callback<Void>() {
                @Override
                public void success(Void aVoid, Response response) {
                    ApiClient.setLinkedSite(site);
                    SessionManager.login(username, password, new Callback<Tokens>() {
                        @Override
                        public void success(Tokens tokens, Response response) {
                            keepToken(tokens);
                            fetchAccount();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            fail("Unable to sign in. Check your username and password.");
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    fail("Unable to reach " + site);
                }
            });
        }

        private void keepToken(Tokens tokens) {
            tokens.setTimestamp(new Date());
            Tokens.currentToken = tokens;
            PreferenceManager.getDefaultSharedPreferences(UnionApplication.getAppContext()).edit()
                    .putString(STORED_TOKEN, new Gson().toJson(tokens)).apply();
        }

        private void fetchAccount() {
            SessionManager.fetchAccount(new Callback<Void>() {
                @Override
                public void success(Void aVoid, Response response) {
                    if (getActivity() != null) {
                        ((NavRootActivity) getActivity()).show(TimeItemsFragment.newCurrentWeekInstance());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    fail("Unable to load your account.");
                }
            });
        }

        private void fail(String message) {
            if (getView() == null) return;
            button.setSpinnerState(false, false, true);
            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }

        @Override
        public String getNavTitle() {
            return "Sign In";
        }
    }

    public static class SettingsFragment extends Fragment implements NavTitleProvider {
        private final List<SettingsAdapter.SettingsItem> items = new ArrayList<>();
        private RecyclerView list;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            list = new RecyclerView(container.getContext());
            list.setLayoutManager(new LinearLayoutManager(container.getContext()));
            list.setAdapter(new SettingsAdapter() {
                @Override
                protected List<SettingsItem> getItems() {
                    return items;
                }
            });
            buildItems();
            return list;
        }

        private void buildItems() {
            final NavRootActivity activity = (NavRootActivity) getActivity();
            items.clear();
            items.add(new SettingsAdapter.HeaderItem("Account"));
            items.add(new SettingsAdapter.DetailedItem("Linked Site", ApiClient.getLinkedSite()));
            items.add(new SettingsAdapter.DetailedItem("Last Sync", SyncHelper.formatLastSync(),
                    getResources().getColor(SyncHelper.hasPendingItems() ? R.color.sync_orange : R.color.no_sync_gray)));
            items.add(new SettingsAdapter.HeaderItem("Time Items"));
            items.add(new SettingsAdapter.CheckedItem("Group Time Items", SettingsHelper.isGroupedTimeItems())
                    .withListener((button, checked) -> {
                        SettingsHelper.setGroupedTimeItems(checked);
                        refresh();
                    }));
            items.add(new SettingsAdapter.HeaderItem("Support"));
            items.add(new SettingsAdapter.BasicItem("Email Support").withClickListener(activity::onEmailSupport));
            items.add(new SettingsAdapter.BasicItem("Log Out").withClickListener(v -> {
                SessionManager.logout();
                activity.show(new SignInFragment());
            }));
            items.add(new SettingsAdapter.HeaderItem("Reset Data"));
            addReset("Clear invalid expenses and time items", DataResetHelper::clearCachedData);
            addReset("Clear expense history", DataResetHelper::clearExpenseHistory);
            addReset("Clear time item history", DataResetHelper::clearTimeItemHistory);
            addReset("Clear all expenses", DataResetHelper::clearExpenses);
            addReset("Clear all time items", DataResetHelper::clearTimeItems);
            addReset("Clear unsynced expenses", DataResetHelper::clearDirtyExpenses);
            addReset("Clear unsynced time items", DataResetHelper::clearDirtyTimeItems);
            addReset("Stop grouping time items", DataResetHelper::ungroupTimeItems);
            addReset("Restore default settings", DataResetHelper::resetSettings);
            addReset("Clear the whole local database", DataResetHelper::reinitDatabase);
        }

        private void addReset(final String title, final Runnable action) {
            items.add(new SettingsAdapter.BasicItem(title).withClickListener(v -> {
                action.run();
                refresh();
                Snackbar.make(list, title + ": done", Snackbar.LENGTH_SHORT).show();
            }));
        }

        private void refresh() {
            buildItems();
            list.post(() -> list.getAdapter().notifyDataSetChanged());
        }

        @Override
        public String getNavTitle() {
            return "Settings";
        }
    }
}
