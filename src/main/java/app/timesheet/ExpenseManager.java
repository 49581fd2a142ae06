/*
 * Creates, checks, stores and prepares expenses for sync, and keeps the current user's expense
 * history. Each save passes through canSave, which needs a current user, a positive quantity and
 * isExpenseValid. The Deleted flag marks a submitted expense and the Dirty flag an edited one, and
 * buildExpenseList gathers both kinds for upload. After a server reply, saveExpenseList removes
 * submitted rows, clears Dirty on the rest and drops the singleton, so its entity, category and
 * currency caches are built anew on the next lookup.
 */
package app.timesheet;

import android.text.TextUtils;

import app.ui.Logger;
import com.pelreren.timesheets.models.CurrencyModel;
import com.pelreren.timesheets.models.Entity;
import com.pelreren.timesheets.models.Expense;
import com.pelreren.timesheets.models.ExpenseCategory;
import com.pelreren.timesheets.models.ExpenseHistoryRecord;
import com.pelreren.timesheets.models.ExpenseList;
import com.pelreren.timesheets.models.TimeItem;
import com.pelreren.timesheets.models.User;
import db.Database;
import db.ObjectCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Manages expenses after they're created.
 */
public class ExpenseManager {

    /**
     * getInstance builds this lazily and resetInstance sets it to null; its three caches serve
     * getEntity, getCategory and getCurrency.
     */
    private static ExpenseManager instance;
    private ObjectCache<Entity> entityCache = new ObjectCache<>(Entity.class);
    private ObjectCache<ExpenseCategory> categoryCache = new ObjectCache<>(ExpenseCategory.class);
    private ObjectCache<CurrencyModel> currencyCache = new ObjectCache<>(CurrencyModel.class);

    private ExpenseManager() {

    }

    static void saveExpenses(List<Expense> expenses) {
        // Deleted rows are included, so submitted expenses that are missing from the new list are
        // removed too.
        List<Expense> oldExpenses = loadExpenses(true);
        // A null list counts as empty, which deletes every stored expense of the user.
        if (expenses == null) {
            expenses = new ArrayList<>();
        }

        for (Expense e : oldExpenses) {
            if (!expenses.contains(e)) {
                Database.delete(e);
            }
        }

        Database.saveAll(expenses);

        // When a current user exists, the expenses are stamped and saved a second time, so the
        // stored rows carry that user's id.
        User currentUser = SessionManager.getCurrentUser();
        if (currentUser != null) {
            for (Expense e : expenses) {
                e.setUserId(currentUser.getId());
            }

            Database.saveAll(expenses);
        }
    }

    public static boolean saveDraftExpense(Expense expense) {
        // Clearing Deleted keeps a draft out of the submitted state; Dirty is left as it is and no
        // history record is added.
        expense.setDeleted(false);
        return saveExpense(expense, false, false);
    }

    private static void addHistoryRecord(Expense newItem) {
        // Only expenses that pass canSave are recorded in the history.
        if (!ExpenseManager.canSave(newItem)) return;

        ExpenseHistoryRecord entity = new ExpenseHistoryRecord(newItem);
        List<ExpenseHistoryRecord> items = Database.findWhereOrdered(ExpenseHistoryRecord.class, SessionManager.userIdColumns, SessionManager.currentUserIdArgs(), ExpenseHistoryRecord.getLastUsedColumnName());
        // indexOf relies on ExpenseHistoryRecord equality; a record already present only gets its
        // last-used time refreshed.
        int i = items.indexOf(entity);
        if (i >= 0) {
            ExpenseHistoryRecord existing = items.get(i);
            existing.setLastUsed(entity.getLastUsed());
            Database.save(existing);
        } else if (items.size() >= 20) {
            // history is full: overwrite the last record
            entity.setId(items.get(items.size() - 1).getId());
            Database.save(entity);
        } else {
            Database.save(entity);
        }

    }

    static boolean isExpenseValid(Expense exp) {
        // do not allow future-dated expenses
        if ((exp.getDate() == null) ||
                exp.getDate().after(new Date())) {
            return false;
        }

        if (TextUtils.isEmpty(exp.getGlobalID()) ||
                TextUtils.isEmpty(exp.getCategoryId()) ||
                TextUtils.isEmpty(exp.getCurrencyId())) {
            return false;
        }

        // The note rule and the workstage rule apply only when a current user exists.
        User currentUser = SessionManager.getCurrentUser();
        if (currentUser != null) {
            if (currentUser.isExpenseNoteMandatory() && TextUtils.isEmpty(exp.getNotes())) {
                return false;
            }

            Entity chargeEntity = getEntity(exp.getEntityId());
            // A workstage is required only when the user's setting demands one and the charged
            // entity's class uses workstages. An entity that is not in the cache skips this check.
            if ((chargeEntity != null) && EntityService.isEntityClassActive(chargeEntity)) {
                if (currentUser.isWorkstageMandatory() && TextUtils.isEmpty(exp.getWorkstageId())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Deletes all cached invalid expenses
     */
    static void deleteInvalidExpenses() {
        // Every stored expense, whatever its user, is checked with isExpenseValid, so a row whose
        // date is now in the future or whose ids are empty is deleted.
        List<Expense> expenses = Database.findAll(Expense.class);

        for (Expense exp : expenses) {
            if (!isExpenseValid(exp)) {
                Database.delete(exp);
            }

        }
    }

    public static Expense createExpense(String categoryId, String workstageId, String entityId) {
        String uuid;

        // Draws random UUIDs until one is not already the id of an Expense in the database.
        for (uuid = UUID.randomUUID().toString(); Database.findById(Expense.class, uuid) != null; uuid = UUID.randomUUID().toString()) {
        }

        Expense e = new Expense();
        e.setGlobalID(uuid);
        // The date is the current moment and the currency is the user's default when a user
        // exists; the new expense is not saved here.
        e.setDate(new Date());
        e.setCategoryId(categoryId);
        e.setWorkstageId(workstageId);
        e.setEntityId(entityId);
        User user = SessionManager.getCurrentUser();
        if (user != null) {
            e.setCurrencyId(user.getCurrencyId());
        }

        return e;
    }

    public static boolean submitExpense(Expense expense) {
        // Submitting sets Deleted: buildExpenseList then sends the expense with quantity 0, and
        // saveExpenseList removes it locally after the upload. canSave still runs first, so the
        // quantity must be above zero at this point.
        expense.setDeleted(true);
        return saveExpense(expense, false, false);
    }

    public static List<Entity> getRecentEntities(String name) {
        // Recent means entities charged by time items on the date that TimesheetUtils reports as
        // now.
        long date = TimesheetUtils.getCurrentTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        List<Entity> entities = new ArrayList<>();
        List<TimeItem> allItems = TimesheetUtils.getAllTimeItemsForDate(cal.getTime());
        List<String> resultIds = new ArrayList<>();

        for (TimeItem ti : allItems) {
            String entityId = ti.getEntityId();
            // resultIds keeps only the first occurrence of each matching entity, so the output has
            // no duplicates and follows the order of the time items.
            if (!resultIds.contains(entityId)) {
                Entity e = getEntity(entityId);
                if (e != null) {
                    boolean matches = true;
                    if (!TextUtils.isEmpty(name)) {
                        matches = entityMatches(e, name);
                    }

                    if (matches) {
                        entities.add(e);
                        resultIds.add(entityId);
                    }
                }
            }
        }

        return entities;
    }

    public static List<ExpenseCategory> getExpenseCategories() {
        List<ExpenseCategory> allCats = Database.findWhere(ExpenseCategory.class, SessionManager.userIdColumns, SessionManager.currentUserIdArgs());
        List<ExpenseCategory> cats = new ArrayList<>();

        for (int i = 0; i < allCats.size(); ++i) {
            ExpenseCategory ec = allCats.get(i);
            // Only selectable categories are kept, in the order the query returned them.
            if (ec.isSelectable()) {
                cats.add(ec);
            }
        }

        return cats;
    }

    private static List<ExpenseHistoryRecord> filterHistory(List<ExpenseHistoryRecord> history, String filter) {
        // Null or empty history gives a new empty list; an empty filter gives a copy of the whole
        // list.
        if (history != null && history.size() != 0) {
            if (TextUtils.isEmpty(filter)) {
                return new ArrayList<>(history);
            } else {
                List<ExpenseHistoryRecord> filtered = new ArrayList<>();
                for (ExpenseHistoryRecord rec : history) {
                    Entity entity = getEntity(rec.getEntityId());
                    Entity workstage = getEntity(rec.getWorkstageId());
                    // A record is kept if either its entity or its workstage matches. An unknown
                    // id gives null, which entityMatches treats as no match.
                    boolean matches = entityMatches(entity, filter) || entityMatches(workstage, filter);
                    if (matches) filtered.add(rec);
                }

                return filtered;
            }
        } else {
            return new ArrayList<>();
        }
    }

    static ExpenseList buildExpenseList() {
        List<Expense> expenses = loadExpenses(true);
        List<Expense> dirtyExpenses = new ArrayList<>();

        for (Expense exp : expenses) {
            // Edited (Dirty) and submitted (Deleted) expenses are both sent, and updateAction runs
            // on each one before it is added.
            if (exp.isDirty() || exp.isDeleted()) {
                exp.updateAction();

                if (exp.isDeleted()) {
                    // The zero quantity is set only on the loaded object; it is not saved here.
                    exp.setQuantity(0D);
                }
                dirtyExpenses.add(exp);
            }
        }

        ExpenseList ei = new ExpenseList();
        ei.setList(dirtyExpenses);
        return ei;
    }

    private static ExpenseManager getInstance() {
        if (instance == null) {
            instance = new ExpenseManager();
        }

        return instance;
    }

    private static List<Expense> loadExpenses(boolean isIncludeDeleted) {
        String[] colArgs;
        String[] colNames;
        // With deleted rows included, only UserID is matched; otherwise Deleted must also be 0.
        // Either way the newest dates come first.
        if (isIncludeDeleted) {
            colArgs = new String[1];
            colNames = new String[1];
            colNames[0] = "UserID";
            colArgs[0] = SessionManager.getCurrentUserId();
        } else {
            colArgs = new String[2];
            colNames = new String[2];
            colNames[0] = "UserID";
            colNames[1] = "Deleted";
            colArgs[0] = SessionManager.getCurrentUserId();
            colArgs[1] = "0";
        }
        return Database.findWhereOrdered(Expense.class, colNames, colArgs, "Date DESC");
    }

    public static List<ExpenseHistoryRecord> getHistoryRecords(String name) {
        List<ExpenseHistoryRecord> timeItemHistory = Database.findWhereOrdered(ExpenseHistoryRecord.class, SessionManager.userIdColumns, SessionManager.currentUserIdArgs(), ExpenseHistoryRecord.getLastUsedColumnName());
        return filterHistory(timeItemHistory, name);
    }

    public static List<CurrencyModel> getCurrencies() {
        String cols[] = {"IsSelectable", "UserID"};
        String vals[] = {"1", SessionManager.getCurrentUserId()};

        List<CurrencyModel> currencies = Database.findWhereOrdered(CurrencyModel.class, cols, vals, "OrderSeq");

        // drop currencies without a code
        for (int i = currencies.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(currencies.get(i).getCode())) {
                currencies.remove(i);
            }
        }

        return currencies;
    }

    /**
     * The checks run in order: current user, non-null expense, isExpenseValid, then a strictly
     * positive quantity, so a valid expense of 0.0 is still refused.
     */
    public static boolean canSave(Expense exp) {
        if (SessionManager.getCurrentUser() == null)
            return false;
        if (exp == null)
            return false;
        if (!isExpenseValid(exp))
            return false;

        // if too small of an expense
        if (exp.getQuantity() <= 0.0)
            return false;

        return true;
    }

    static void saveExpenseList(ExpenseList expenses) {
        List<Expense> expenseList = expenses.getList();

        for (int i = 0; i < expenseList.size(); ++i) {
            Expense e = expenseList.get(i);
            // Submitted expenses leave both the database and the caller's list, which is changed
            // in place; i-- revisits the index that now holds the next element.
            if (e.isDeleted()) {
                Database.delete(e);
                expenseList.remove(i);
                i--;
            } else {
                e.setDirty(false);
            }
        }

        Database.saveAll(expenseList);
        // Dropping the singleton forces fresh caches on the next lookup.
        resetInstance();
    }

    static void deleteDirtyExpenses() {
        String entityColumn[] = {"Dirty"};
        String entityColumnVal[] = {"1"};
        // Matches Dirty = 1 across all users and deletes each row found.
        List<Expense> dirtyExps = Database.findWhere(Expense.class, entityColumn, entityColumnVal);
        Iterator<Expense> iterator = dirtyExps.iterator();

        while (iterator.hasNext()) {
            Expense e = iterator.next();
            Database.delete(e);
        }

    }

    static boolean saveCurrencies(List<CurrencyModel> currs) {
        User currentUser = SessionManager.getCurrentUser();
        if (currentUser != null) {
            for (CurrencyModel c : currs) {
                c.setUserId(currentUser.getId());
            }

            // True only when each save result is true; with no current user it returns false
            // without saving.
            List<Boolean> saveResults = Database.saveAll(currs);
            for (boolean b : saveResults)
                if (!b)
                    return false;

            return true;
        } else {
            return false;
        }

    }

    /**
     * Associates the user's ID to the expense entity and persists record to database.
     */
    static boolean saveExpense(Expense expense, boolean updateHistory, boolean isSubmittable) {
        User currentUser = SessionManager.getCurrentUser();

        if (!ExpenseManager.canSave(expense) || currentUser == null) return false;

        expense.setUserId(currentUser.getId());

        // Only the history path sets Dirty, so drafts and submissions keep whatever Dirty value
        // they already had.
        if (updateHistory) expense.setDirty(true);

        boolean result = Database.save(expense);

        // History is added only after a successful save, and only when isSubmittable is true.
        if (result && isSubmittable) {
            ExpenseManager.addHistoryRecord(expense);
        }

        return result;
    }

    static boolean saveCategories(List<ExpenseCategory> categories) {
        User currentUser = SessionManager.getCurrentUser();
        if (currentUser == null)
            return false;

        for (ExpenseCategory e : categories) {
            e.setUserId(currentUser.getId());
        }

        List<Boolean> saveResults = Database.saveAll(categories);
        for (boolean b : saveResults)
            if (!b)
                return false;

        return true;
    }

    private static void resetInstance() {
        instance = null;
    }

    private static boolean entityMatches(Entity entity, String filter) {
        // A null entity never matches; the text comparison itself is handed to
        // Logger.matchesIgnoreCase.
        return entity != null && Logger.matchesIgnoreCase(entity.getName(), filter);
    }

    public static ExpenseCategory getCategory(String id) {
        ExpenseManager mgr = getInstance();
        return mgr.categoryCache.get(id);
    }

    public static CurrencyModel getCurrency(String id) {
        ExpenseManager mgr = getInstance();
        return mgr.currencyCache.get(id);
    }

    public static Entity getEntity(String id) {
        return getInstance().entityCache.get(id);
    }

    public static List<Expense> getActiveExpenses() {
        return loadExpenses(false);
    }

    static boolean hasUnsyncedExpenses() {
        // The whole upload list is built on each call, so updateAction runs and submitted expenses
        // get quantity 0 in memory as a side effect.
        return buildExpenseList().getList().size() > 0;
    }

    static void reset() {
        resetInstance();
    }

    public static boolean saveExpenseWithHistory(Expense expense) {
        return saveExpense(expense, true, true);
    }
}
