package com.pelreren.timesheets.expenses.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.R;
import com.pelreren.timesheets.expenses.edit.ExpenseDetailsActivity;
import com.pelreren.timesheets.models.Entity;
import com.pelreren.timesheets.models.EntityClass;
import com.pelreren.timesheets.models.ExpenseCategory;
import com.pelreren.timesheets.models.ExpenseHistoryRecord;
import com.pelreren.timesheets.models.User;

import java.util.ArrayList;
import java.util.List;

import app.entityselect.ClassPickerFragment;
import app.entityselect.ClassSelectListener;
import app.entityselect.EntityPickerFragment;
import app.entityselect.EntitySelectListener;
import app.entityselect.ItemAdapter;
import app.entityselect.WorkstagePickerFragment;
import app.entityselect.WorkstageSelectListener;
import app.expenses.ui.ExpenseFragment;
import app.expenses.ui.SearchResultAdapter;
import app.timesheet.EntityService;
import app.timesheet.ExpenseManager;
import app.timesheet.SessionManager;
import app.timesheet.ui.SpacingDecoration;
import app.ui.FragmentHostActivity;

/**
 * Wizard for a new expense: a recent entity, or More, then class, entity and an optional workstage;
 * then a category, which opens the details screen. A saved expense finishes the wizard.
 */
public class CreateExpenseActivity extends FragmentHostActivity implements ClassSelectListener, EntitySelectListener, WorkstageSelectListener {
    private final int requestCode = 185;
    private String entityId;
    private String workstageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_item_create);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // "More" is offered only on the first screen.
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                toolbar.getMenu().findItem(R.id.pti_more).setVisible(getSupportFragmentManager().getBackStackEntryCount() == 0));

        if (savedInstanceState == null) {
            replaceFragment(new RecentEntitiesFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_popular_time_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.pti_more) {
            addFragment(ClassPickerFragment.newInstance(true, null));
        } else {
            return false;
        }
        return true;
    }

    /**
     * The None row charges the expense to no entity.
     */
    @Override
    public void onClassSelected(EntityClass entityClass) {
        if (entityClass == null) {
            entityId = null;
            workstageId = null;
            addFragment(new CategoryFragment());
        } else {
            addFragment(EntityPickerFragment.newInstance(entityClass));
        }
    }

    @Override
    public void onEntitySelected(Entity entity) {
        entityId = entity.getGlobalID();
        workstageId = null;
        User user = SessionManager.getCurrentUser();
        if (user != null && user.isWorkstagesEnabled() && EntityService.isEntityClassActive(entity)) {
            addFragment(WorkstagePickerFragment.newInstance(entity, user.isWorkstageMandatory()));
        } else {
            addFragment(new CategoryFragment());
        }
    }

    @Override
    public void onWorkstageSelected(Entity workstage) {
        workstageId = workstage == null ? null : workstage.getGlobalID();
        addFragment(new CategoryFragment());
    }

    void onCategorySelected(ExpenseCategory category) {
        startActivityForResult(ExpenseDetailsActivity.createIntent(this,
                ExpenseManager.createExpense(category.getGlobalID(), workstageId, entityId)), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.tic_frag_container;
    }

    /**
     * The entities of the expense history, then those of today's time items, each once.
     */
    public static class RecentEntitiesFragment extends ExpenseFragment implements TitledFragment,
            ItemAdapter.ItemClickListener<EntityPickerFragment.SearchResultRow>, SearchView.OnQueryTextListener {
        private SearchResultAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.frag_expense_entities, container, false);
            ((SearchView) view.findViewById(R.id.expense_search_bar)).setOnQueryTextListener(this);
            RecyclerView list = view.findViewById(R.id.expense_recycler_view);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.addItemDecoration(new SpacingDecoration());
            list.setAdapter(adapter = new SearchResultAdapter(this, rows(null)));
            return view;
        }

        private List<EntityPickerFragment.SearchResultRow> rows(String query) {
            List<Entity> entities = new ArrayList<>();
            for (ExpenseHistoryRecord record : ExpenseManager.getHistoryRecords(query)) {
                Entity entity = ExpenseManager.getEntity(record.getEntityId());
                if (entity != null && !entities.contains(entity)) entities.add(entity);
            }
            for (Entity entity : ExpenseManager.getRecentEntities(query)) {
                if (!entities.contains(entity)) entities.add(entity);
            }
            List<EntityPickerFragment.SearchResultRow> rows = new ArrayList<>();
            for (Entity entity : entities) {
                rows.add(new EntityPickerFragment.SearchResultRow(entity));
            }
            return rows;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            adapter.setItems(rows(query));
            adapter.notifyDataSetChanged();
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return onQueryTextChange(query);
        }

        @Override
        public void onItemClick(EntityPickerFragment.SearchResultRow row) {
            getExpenseActivity().onEntitySelected(row.getValue());
        }

        @Override
        public String getTitle() {
            return "New Expense";
        }
    }

    public static class CategoryFragment extends ExpenseFragment implements TitledFragment,
            ItemAdapter.ItemClickListener<CategoryFragment.CategoryRow> {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView list = new RecyclerView(container.getContext());
            list.setLayoutManager(new LinearLayoutManager(container.getContext()));
            list.addItemDecoration(new SpacingDecoration());
            List<CategoryRow> rows = new ArrayList<>();
            for (ExpenseCategory category : ExpenseManager.getExpenseCategories()) {
                rows.add(new CategoryRow(category));
            }
            list.setAdapter(new ItemAdapter<CategoryRow>(this, rows) {});
            return list;
        }

        @Override
        public void onItemClick(CategoryRow row) {
            getExpenseActivity().onCategorySelected(row.getValue());
        }

        @Override
        public String getTitle() {
            return "Category";
        }

        static class CategoryRow extends ItemAdapter.ItemRow<ExpenseCategory> {
            CategoryRow(ExpenseCategory category) {
                super(category);
            }

            @Override
            public long getId() {
                return value.getGlobalID().hashCode();
            }

            @Override
            public String getLabel() {
                return value.getName();
            }
        }
    }
}
