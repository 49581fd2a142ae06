/*
 * Static helpers over the local database for the session user's time items: they load, filter,
 * check, save, copy and delete time items, keep a history of used entity and category
 * combinations, and work out week starts and whether days fall in open periods. Most queries are
 * scoped to the user from SessionManager, and several methods dereference getCurrentUser()
 * directly, so a session user should exist before calling them. Period checks read Period start
 * dates first and fall back to weeks built by buildPeriodWeeks from the user's open periods.
 * Saving runs through saveTimeItem, which checks isValidTimeItem, stamps the user id, optionally
 * marks the item dirty and then records history. loadUserTimeItems gathers deleted or dirty items
 * into a TimeItemList, and saveTimeItemList writes such a list back.
 */
package app.timesheet;

import android.text.TextUtils;
import android.text.format.DateUtils;

import app.api.SettingStore;
import app.ui.Logger;
import com.pelreren.timesheets.models.Entity;
import com.pelreren.timesheets.models.EntityClass;
import com.pelreren.timesheets.models.Period;
import com.pelreren.timesheets.models.Setting;
import com.pelreren.timesheets.models.TimeItem;
import com.pelreren.timesheets.models.TimeItemCategory;
import com.pelreren.timesheets.models.TimeItemCategoryLimitedTo;
import com.pelreren.timesheets.models.TimeItemHistoryRecord;
import com.pelreren.timesheets.models.TimeItemList;
import com.pelreren.timesheets.models.User;
import db.Database;
import db.ObjectCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class TimesheetUtils {

	/**
	 * Returns a new list in every case, so callers may change the result without altering the
	 * input; an empty search keeps every category, otherwise only those whose name matches.
	 */
	private static List<TimeItemCategory> filterCategories(
			List<TimeItemCategory> categories, String search) {
		if (categories == null || categories.size() == 0) {
			return new ArrayList<TimeItemCategory>();
		} else if (TextUtils.isEmpty(search)) {
			return new ArrayList<TimeItemCategory>(categories);
		} else {
			List<TimeItemCategory> filteredList = new ArrayList<TimeItemCategory>();
			for (TimeItemCategory tic : categories) {
				if (TimesheetUtils.matchesCategory(tic, search)) {
					filteredList.add(tic);
				}
			}
			return filteredList;
		}
	}

	/**
	 * Returns a new list in every case; with a search, a record is kept when its entity, category
	 * or workstage name matches.
	 */
	private static List<TimeItemHistoryRecord> filterHistoryRecords(
			List<TimeItemHistoryRecord> entityRecords, String search) {
		if (entityRecords == null || entityRecords.size() == 0) {
			return new ArrayList<TimeItemHistoryRecord>();
		} else if (TextUtils.isEmpty(search)) {
			return new ArrayList<TimeItemHistoryRecord>(entityRecords);
		} else {
			List<TimeItemHistoryRecord> validRecords = new ArrayList<TimeItemHistoryRecord>();
			for (TimeItemHistoryRecord ehr : entityRecords) {
				if (matchesHistoryRecord(ehr, search)) {
					validRecords.add(ehr);
				}
			}
			return validRecords;
		}
	}

	/**
	 * Reads items whose Date column falls on the given day, then drops deleted items and items of
	 * other users.
	 */
	public static List<TimeItem> getTimeItemsForDate(final Date date) {

		return filterTimeItems(Database
				.findOnDay(TimeItem.class, "Date", date), true, true);
	}
	
	/**
	 * Only deleted or dirty items are collected, and updateAction() is called on each before it
	 * goes into the returned list.
	 */
	static TimeItemList loadUserTimeItems() {

		String column = "UserID";
		String id = SessionManager.getCurrentUserId();

		List<TimeItem> items = Database.findWhere(TimeItem.class, new String[] { column },
				new String[] { id });
		List<TimeItem> itemsToMerge = new ArrayList<TimeItem>();

		for (TimeItem ti : items) {
			if (ti.isDeleted() || ti.isDirty()) {
				ti.updateAction();
				itemsToMerge.add(ti);
			}
		}

		TimeItemList docToMerge = new TimeItemList();
		docToMerge.setList(itemsToMerge);
		return docToMerge;
	}
	
	/**
	 * Starts at the given instant rather than the week start and adds one calendar day per step,
	 * so a Wednesday input yields Wednesday through the following Tuesday.
	 */
	public static List<List<TimeItem>> getWeekTimeItems(final long date) {
		Calendar c = Calendar.getInstance(Locale.US);
		c.setTimeInMillis(date);
		List<List<TimeItem>> weekTimeItems = new ArrayList<List<TimeItem>>();
		for (int i = 0; i < 7; i++) {
			weekTimeItems.add(getTimeItemsForDate(c.getTime()));
			c.add(Calendar.DATE, 1);
		}
		return weekTimeItems;
	}
	
	/**
	 * Treats the start of the user's first open period as the current time; any exception on that
	 * path, such as a null user or period, falls back to the system clock.
	 */
	public static long getCurrentTime() {
		try {
			return SessionManager.getCurrentUser().getFirstOpenPeriod()
					.getTime();
		} catch (Exception ex){
			return new Date().getTime();
		}
	}
	
	/**
	 * Sorts the TimeItems handed over by the type of their TimeItemCategory.
	 * Items whose category is unknown or has no global id are left out.
	 * 
	 * @param list
	 *            The items to categorize
	 * @return a map with the keys "overhead" and "project" and the lists of
	 *         TimeItems of that category type as the values
	 */
	public static Map<String, List<TimeItem>> groupTimeItemsByType(
			List<TimeItem> list) {
		Map<String, List<TimeItem>> categories = new HashMap<String, List<TimeItem>>();

		// A helper cache, so we don't have to check the category for the same
		// id over and over again
		ObjectCache<TimeItemCategory> categoryCache = new ObjectCache<TimeItemCategory>(
				TimeItemCategory.class);

		// A null list gives an empty map.
		if (list == null) {
			return new HashMap<String, List<TimeItem>>();
		}

		for (TimeItem ti : list) {
			String key = ti.getCategoryId();
			// Categories are looked up by the item's category id through the cache, so repeated
			// ids hit the database once.
			TimeItemCategory category = categoryCache.get(key);
			if (category == null || TextUtils.isEmpty(category.getGlobalId())) {
				continue;
			}
			String newKey;
			if (category.isOverhead()) {
				newKey = "overhead";
			} else {
				newKey = "project";
			}
			// A key appears only after an item of that type is seen, so callers must cope with a
			// missing "overhead" or "project" key.
			if (categories.containsKey(newKey)) {
				categories.get(newKey).add(ti);
			} else {
				List<TimeItem> categoryList = new ArrayList<TimeItem>();
				categoryList.add(ti);
				categories.put(newKey, categoryList);
			}
		}
		return categories;
	}

	
	/**
	 * Falls back to weeks built from the user's open periods when no period start dates are
	 * stored. If date is not found, index stays 0 and the first two start dates are compared.
	 * Any step larger than a week counts as a gap.
	 */
	private static boolean isFollowedByGap(long date) {
		Date d = new Date(date);
		List<Date> dates = Period.getStartDates();

		if (dates.size() == 0) {
			dates = TimesheetUtils.buildPeriodWeeks(SessionManager
					.getCurrentUser().getFirstOpenPeriod().getTime(),
					SessionManager.getCurrentUser().getLastOpenPeriod()
							.getTime());
		}

		int index = 0;
		for (ListIterator<Date> listIdx = dates.listIterator(); listIdx
				.hasNext();) {
			Date nextDate = listIdx.next();
			if (nextDate.equals(d)) {
				// indexOf finds the first equal element, which is the one just matched.
				index = dates.indexOf(nextDate);
				break;
			}
		}
		// When the matched date is the last start date there is no next one, so no gap is
		// reported.
		int nextindex = index + 1;
		if (nextindex >= dates.size()) {
			return false;
		}
		// Example: starts fourteen days apart give a difference above WEEK_IN_MILLIS and return
		// true; consecutive weeks give exactly one week and return false.
		long difference = dates.get(nextindex).getTime()
				- dates.get(index).getTime();

		return difference > DateUtils.WEEK_IN_MILLIS;
	}
	
	/**
	 * Produces 14 weekly start dates (indexes 0 to 13), each a week after the
	 * previous one from index 3 on. When firstPeriod is the current week start, the list is
	 * firstPeriod, +7 days, +14 days and so on.
	 */
	public static List<Date> buildPeriodWeeks(final long firstPeriod,
			final long lastPeriod) {

		List<Date> periodList = new ArrayList<Date>(15);
		// firstPeriod minus this difference equals getCurrentWeekStart(), so index 0 is always the
		// current week start when the two differ.
		long periodDifference = firstPeriod - TimesheetUtils.getCurrentWeekStart();

		if (periodDifference != 0) {
			periodList.add(0, new Date(firstPeriod - periodDifference));
			// Compares the current time with the start of its own week; if over a week apart,
			// indexes 1 and 2 are that week start and the week after, otherwise firstPeriod and
			// one week after the current week start.
			if ((getCurrentTime() - TimesheetUtils.getCurrentWeekStart()) > DateUtils.WEEK_IN_MILLIS) {
				periodList.add(1, new Date(TimesheetUtils.getWeekStart(getCurrentTime())));
				periodList.add(2, new Date(periodList.get(1).getTime() + DateUtils.WEEK_IN_MILLIS));
			} else {
				periodList.add(1, new Date(firstPeriod));
				periodList.add(2, new Date(((firstPeriod - periodDifference) + DateUtils.WEEK_IN_MILLIS)));
			}
		} else {
			// When firstPeriod is the current week start, the first three entries are three
			// consecutive weekly dates.
			periodList.add(0, new Date(firstPeriod));
			periodList.add(1, new Date(firstPeriod + DateUtils.WEEK_IN_MILLIS));
			periodList.add(2, new Date((firstPeriod + DateUtils.WEEK_IN_MILLIS) + DateUtils.WEEK_IN_MILLIS));
		}
		
		// Indexes 3 to 13 each add one week to the previous entry, giving fourteen entries in
		// total.
		for (int i = 3; i < 14; i++) {
			if (i == 14) {
				periodList.add(i, new Date(firstPeriod
						+ 8467200000L));
			} else {
				long date = periodList.get(i - 1).getTime()
						+ DateUtils.WEEK_IN_MILLIS;
				periodList.add(i, new Date(date));
			}
		}
		
		return periodList;
	}

	/**
	 * True only when a start date equals the given value to the millisecond; indexOf returns -1
	 * when absent, which makes index 0.
	 */
	private static boolean isInPeriodDates(long date) {
		List<Date> dates = Period.getStartDates();

		if (dates.size() == 0) {
			dates = TimesheetUtils.buildPeriodWeeks(SessionManager
					.getCurrentUser().getFirstOpenPeriod().getTime(),
					SessionManager.getCurrentUser().getLastOpenPeriod()
							.getTime());
		}

		int index = dates.indexOf(new Date(date)) + 1;
		if (index == 0 || index > dates.size()) {
			return false;
		} else {
			return true;
		}
	}

	
	/**
	 * Deleted items are removed from the database and from the list passed in, so the caller's
	 * TimeItemList changes; the remaining items have their dirty flag cleared and are saved
	 * together.
	 */
	static void saveTimeItemList(final TimeItemList list) {
		List<TimeItem> items = list.getList();
		for (int i = 0; i < items.size(); i++) {
			TimeItem ti = items.get(i);
			if (ti.isDeleted()) {
				Database.delete(ti);
				items.remove(i);
				// Stepping back keeps i on the element that shifted into the removed slot; without
				// it every item after a deleted one would be skipped.
				--i;
			} else {
				ti.setDirty(false);
			}
		}

		Database.saveAll(items);
	}

	/**
	 * Deletes every item whose Dirty column is "1", for all users.
	 */
	static void deleteDirtyTimeItems() {
		String dirty = "Dirty";
		String trueString = "1";
		List<TimeItem> dirtyItems = Database.findWhere(TimeItem.class,
				new String[] { dirty }, new String[] { trueString });

		for (TimeItem t : dirtyItems) {
			Database.delete(t);
		}
	}

	/**
	 * Hours of 24 or more are capped at 24 before rounding; the MinimumTimeUnit setting is created
	 * with "0" if missing, and an unparsable value also becomes 0, which roundToUnit treats as no
	 * rounding.
	 */
	public static float roundToMinimumUnit(final float hours) {
		if (hours >= 24.0) {
			return 24.0F;
		}
		float unit = 0;
		Setting minimumTimeUnit = SettingStore.getOrCreateSetting(
				"MinimumTimeUnit", "0");
		try {
			unit = Float.parseFloat(minimumTimeUnit.getValue());
		} catch (NumberFormatException ex) {
			unit = 0;
		}
		return roundToUnit(hours, unit);
	}

	/**
	 * Returns false without writing when there is no session user or the item fails
	 * isValidTimeItem; a history record is written only when the save itself succeeded.
	 */
	private static boolean saveTimeItem(final TimeItem item,
			final boolean verify, final boolean recordHistory) {
		User u = SessionManager.getCurrentUser();
		if (u == null) {
			return false;
		}
		if (!isValidTimeItem(item)) {
			return false;
		}

		item.setUserId(u.getId());

		// A dirty item is later collected by loadUserTimeItems.
		if (verify) {
			item.setDirty(true);
		}

		boolean result = Database.save(item);

		if (result && recordHistory) {
			saveHistoryRecord(item);
		}

		return result;
	}

	/**
	 * With no session user nothing is saved and false is returned; otherwise each category is
	 * stamped with the user id and gets one limited-to row per entity class.
	 */
	public static boolean saveCategories(List<TimeItemCategory> categories) {
		User usr = SessionManager.getCurrentUser();

		if (usr != null) {
			List<TimeItemCategory> itemCategories = new ArrayList<TimeItemCategory>();
			List<TimeItemCategoryLimitedTo> timeItemLimitedTos = new ArrayList<TimeItemCategoryLimitedTo>();
			for (TimeItemCategory tic : categories) {
				tic.setUserId(usr.getId());
				itemCategories.add(tic);
				for (EntityClass ec : tic.getLimitedToClass()) {
					try {
						int id = ec.getID();
						timeItemLimitedTos.add(new TimeItemCategoryLimitedTo(
								usr.getId(), id + "", tic.getGlobalId()));
					} catch (NullPointerException ne) {

					}
				}
			}

			List<Boolean> booleans = Database.saveAll(itemCategories);
			Database.saveAll(timeItemLimitedTos);

			// The result reflects only the category saves; limited-to save results are not
			// checked.
			for (boolean b : booleans) {
				if (!b) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds a history record from the item and reuses the id of a similar stored record, so the
	 * save overwrites it instead of adding a duplicate; nothing is written when the category is
	 * unknown or the user id is empty.
	 */
	private static void saveHistoryRecord(final TimeItem item) {
		TimeItemHistoryRecord result = null;
		TimeItemCategory category = Database.findById(TimeItemCategory.class,
				item.getCategoryId());
		User usr = SessionManager.getCurrentUser();
		String id = null;

		if (usr != null) {
			id = usr.getId();
		}

		if (category != null && !TextUtils.isEmpty(id)) {
			result = new TimeItemHistoryRecord(item, id);

			String[] columns;
			String[] values;

			// Overhead records match on category id alone; project records match on entity,
			// category and user, plus workstage when the new record has one.
			if (category.isOverhead()) {
				String column = "TimeItemCategoryID";
				columns = new String[] { column };
				values = new String[] { category.getGlobalId() };
			} else {
				String entityColumn = "EntityID";
				String categoryColumn = "TimeItemCategoryID";
				String userColumn = "UserID";
				columns = new String[] { entityColumn, categoryColumn,
						userColumn };
				values = new String[] { result.getEntityId(),
						result.getCategoryId(), result.getUserId() };

				if (!TextUtils.isEmpty(result.getWorkstageId())) {
					String column = "WorkstageID";
					String[] oldColumns = columns;
					String[] oldValues = values;
					// Arrays are grown by one to append the workstage criterion.
					columns = new String[oldColumns.length + 1];
					values = new String[oldValues.length + 1];
					System.arraycopy(oldColumns, 0, columns, 0, oldColumns.length);
					System.arraycopy(oldValues, 0, values, 0, oldValues.length);
					columns[columns.length - 1] = column;
					values[values.length - 1] = result.getWorkstageId();
				}
			}

			List<TimeItemHistoryRecord> similarResult = Database.findWhere(
					TimeItemHistoryRecord.class, columns, values);
			// A query without workstage can also return records that have one, so only entries
			// with the same workstage presence lend their id; with several matches the last one
			// wins.
			if (similarResult.size() > 0) {
				for (TimeItemHistoryRecord entry : similarResult) {
					boolean entryHasWorkstage = !TextUtils.isEmpty(entry.getWorkstageId());
					boolean resultHasWorkstage = !TextUtils.isEmpty(result.getWorkstageId());
					if (entryHasWorkstage == resultHasWorkstage) {
						result.setId(entry.getId());
					}
				}
			}

			Database.save(result);
		}
	}
	
	/**
	 * Drops the whole Period table first, so a null list leaves it empty.
	 */
	static void savePeriods(List<Period> periods) {
		if (periods == null) {
			periods = new ArrayList<Period>();
		}

		Database.dropTable(Period.class);

		Database.saveAll(periods);
	}
	
	/**
	 * The user's stored items, deleted ones included, are deleted when not contained in the new
	 * list, which relies on TimeItem.equals; deletion happens before the user check, while saving
	 * needs a session user.
	 */
	static void replaceTimeItems(final List<TimeItem> newTimeItems) {
		List<TimeItem> timeItems = filterTimeItems(
				Database.findAll(TimeItem.class), false, true);
		List<TimeItem> newItems;
		if (newTimeItems != null) {
			newItems = newTimeItems;
		} else {
			newItems = new ArrayList<TimeItem>();
		}
		for (TimeItem oldTimeItem : timeItems) {
			if (!newItems.contains(oldTimeItem)) {
				Database.delete(oldTimeItem);
			}
		}
		User u = SessionManager.getCurrentUser();
		if (u != null) {
			for(TimeItem ti : newItems){
				ti.setUserId(u.getId());
			}
			Database.saveAll(newItems);
		}
	}
	
	/**
	 * Clears the deleted flag and saves without marking dirty or recording history.
	 */
	public static boolean saveDraftTimeItem(final TimeItem item) {
		item.setDeleted(false);
		return saveTimeItem(item, false, false);
	}
	
	/**
	 * Example: 20 basic hours plus 5 overtime hours gives 25 and fails, while exactly 24 passes;
	 * the note and workstage rules apply only when a session user exists.
	 */
	private static boolean isValidTimeItem(final TimeItem item) {

		// sum of hours > 24
		if (item.getTimeOnBasicRate() + item.getTimeOnOvertime() > 24.0F) {
			return false;
		}

		if (TextUtils.isEmpty(item.getGlobalId())) {
			return false;
		}

		User currentUser = SessionManager.getCurrentUser();
		if (currentUser != null) {
			if (currentUser.isTimeItemNoteMandatory()
					&& TextUtils.isEmpty(item.getNotesOnBasicRate())) {
				return false;
			}
			Entity entity = Database.findById(Entity.class,
					item.getEntityId());
			// Workstage is required only when the item's entity class is active and the user's
			// setting demands it.
			if (EntityService.isEntityClassActive(entity)
					&& currentUser.isWorkstageMandatory()
					&& TextUtils.isEmpty(item.getWorkstageId())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stored period dates are matched by exact Date equality; without them the day must lie
	 * between the first and last open period times, both ends included.
	 */
	public static boolean isDateInPeriod(final long day) {
		Date date = new Date(day);
		List<List<Date>> dates = Period.getAllDates();
		boolean result = false;

		if (dates.size() != 0) {
			for (int i = 0; i < dates.size(); ++i) {
				if (dates.get(i).contains(date)) {
					result = true;
					break;
				}
			}
		} else {

			if (day >= SessionManager.getCurrentUser().getFirstOpenPeriod()
					.getTime()
					&& day <= SessionManager.getCurrentUser()
							.getLastOpenPeriod().getTime()) {
				result = true;
			}
		}
		return result;
	}

	
	public static boolean isOffsetDayInPeriod(final int offset,
			long dayOfWeek) {
		final Calendar calendar = Calendar.getInstance();

		// Moves the day back to the Monday of its week, keeping the time of day; a Sunday has
		// index 6 and goes back six days, even though getWeekStart would give the next Monday.
		if (dayOfWeek != getWeekStart(dayOfWeek)) {
			dayOfWeek = getDateDaysBefore(dayOfWeek,
					getDayOfWeekIndex(dayOfWeek));
		}

		calendar.setTimeInMillis(dayOfWeek);
		// Example: a Wednesday with offset 2 becomes Monday plus two days, which is that Wednesday
		// again.
		calendar.add(Calendar.DAY_OF_YEAR, offset);

		return isDateInPeriod(calendar.getTimeInMillis());
	}
	
	/**
	 * When a gap follows, the answer is whether the day itself is a start date; otherwise whether
	 * the instant exactly one week later is one.
	 */
	public static boolean isNextPeriodWeek(final long dayOfWeek) {
		if (isFollowedByGap(dayOfWeek)) {
			return isInPeriodDates(dayOfWeek);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dayOfWeek);
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
			Date nextWeek = calendar.getTime();
			List<Date> dates = Period.getStartDates();

			if (dates.size() == 0) {
				dates = TimesheetUtils.buildPeriodWeeks(SessionManager
						.getCurrentUser().getFirstOpenPeriod().getTime(),
						SessionManager.getCurrentUser().getLastOpenPeriod()
								.getTime());
			}
			return dates.contains(nextWeek);
		}
	}

	/**
	 * A day counts as upcoming only when it is after the current time and not on the same day, so
	 * a later hour today returns false.
	 */
	public static boolean isUpcomingDate(final long day) {
		final long currentTime = getCurrentTime();

		if (currentTime > day) {
			return false;
		}

		return !Logger.isSameDay(day, currentTime);
	}

	
	/**
	 * Deletes invalid items across all users, then merges history records that are equal, keeping
	 * the later-indexed record with the latest LastUsed and deleting the earlier one.
	 */
	static void cleanupTimeItems() {

		List<TimeItem> timeItems = Database.findAll(TimeItem.class);

		for (TimeItem timeItem : timeItems) {

			if (!isValidTimeItem(timeItem)) {
				Database.delete(timeItem);
			}

		}

		// Remove duplicates
		List<TimeItemHistoryRecord> entries = Database
				.findAll(TimeItemHistoryRecord.class);

		for (int i = entries.size() - 1; i > 0; --i) {
			// Removals at lower indexes shrink the list, so i can point past its end and must be
			// checked.
			if (i < entries.size()) {
				TimeItemHistoryRecord curr = entries.get(i);

				for (int j = i - 1; j >= 0; --j) {
					TimeItemHistoryRecord compareTo = entries.get(j);

					if (curr.equals(compareTo)) {
						Date lastUsed;

						if (compareTo.getLastUsed().getTime() > curr
								.getLastUsed().getTime()) {
							lastUsed = compareTo.getLastUsed();
						} else {
							lastUsed = curr.getLastUsed();
						}

						curr.setLastUsed(lastUsed);
						Database.save(curr);
						Database.delete(compareTo);
						entries.remove(compareTo);
					}
				}
			}
		}
	}
	
	/**
	 * The copy gets a new id and today's date replaced by the target date; user id, deleted and
	 * dirty flags are not copied, saveTimeItem sets the user.
	 */
	private static TimeItem copyTimeItemToDate(final TimeItem item,
			final long date) {
		TimeItem result = createTimeItem();

		Date itemDate = new Date(date);

		result.setDate(itemDate);
		result.setCategoryId(item.getCategoryId());
		result.setWorkstageId(item.getWorkstageId());
		result.setEntityId(item.getEntityId());
		result.setTimeOnBasicRate(item.getTimeOnBasicRate());
		result.setTimeOnOvertime(item.getTimeOnOvertime());
		result.setNotesOnBasicRate(item.getNotesOnBasicRate());
		result.setNotesOnOvertime(item.getNotesOnOvertime());

		return result;
	}

	/**
	 * weekDay uses Calendar constants; the timestamp moves forward zero to six days until it
	 * reaches that weekday, and the copy is saved only when that exact instant is in a period date
	 * list.
	 */
	public static boolean applyToWeekday(final TimeItem item,
			final long timestamp, final int weekDay) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);

		while (cal.get(Calendar.DAY_OF_WEEK) != weekDay) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		long time = cal.getTimeInMillis();
		Date newDate = new Date(time);

		List<List<Date>> dates = Period.getAllDates();
		boolean result = false;

		// the first period holding the date decides the result, and the copy is saved once
		for (int i = 0; i < dates.size(); ++i) {
			if (dates.get(i).contains(newDate)) {
				result = saveAndRecordHistory(copyTimeItemToDate(item, time));
				break;
			} else {
				result = false;
			}
		}
		return result;
	}

	public static boolean copyTimeItemToWeek(final TimeItem item,
			final long date, final long destinationDate) {
		List<TimeItem> copies = new ArrayList<TimeItem>();

		// Compares the date with the Monday of its week at the same time of day: a Monday copies
		// to Monday through Friday, any other day copies from that day to Friday.
		if (date != getDateDaysBefore(date, getDayOfWeekIndex(date))) {
			copies = buildCopiesAfter(item, date, destinationDate);
		} else {
			copies = buildCopiesBefore(item, date, destinationDate);
		}

		boolean success = true;

		// stop saving after the first failure
		for (TimeItem copy : copies) {
			success = success && saveAndRecordHistory(copy);
		}
		return success;
	}
	
	/**
	 * Random UUIDs are drawn until one is not already a stored id; the date starts as now and
	 * callers overwrite it.
	 */
	public static TimeItem createTimeItem() {
		String guid = UUID.randomUUID().toString();

		while (Database.findById(TimeItem.class, guid) != null) {
			guid = UUID.randomUUID().toString();
		}

		TimeItem result = new TimeItem();
		result.setGlobalId(guid);
		result.setDate(new Date());
		return result;
	}
	
	/**
	 * Example: a Wednesday date (index 2) with a Thursday destination yields copies on Wednesday
	 * and Friday; a Saturday or Sunday date yields no copies.
	 */
	private static List<TimeItem> buildCopiesAfter(final TimeItem item,
			final long date, final long destinationDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(destinationDate);

		final int[] daysOfWeek = { Calendar.MONDAY, Calendar.TUESDAY,
				Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY };

		int copiedDayIndex = calendar.get(Calendar.DAY_OF_WEEK);
		List<TimeItem> result = new ArrayList<TimeItem>();

		int dayIndex = getDayOfWeekIndex(date);
		long weekStart = getDateDaysBefore(date, getDayOfWeekIndex(date));

		for (int i = dayIndex; i < 5; ++i) {
			calendar.setTimeInMillis(weekStart);
			if (copiedDayIndex == daysOfWeek[i]) {
				continue;
			} else {
				calendar.add(Calendar.DAY_OF_MONTH, i);
				TimeItem copy = copyTimeItemToDate(item,
						calendar.getTimeInMillis());

				result.add(copy);
			}
		}
		return result;
	}
	
	/**
	 * Expects date to be a Monday and adds 0 to 4 days; with a Tuesday destination the copies fall
	 * on Monday, Wednesday, Thursday and Friday.
	 */
	private static List<TimeItem> buildCopiesBefore(final TimeItem item,
			final long date, final long destinationDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(destinationDate);

		final int[] daysOfWeek = { Calendar.MONDAY, Calendar.TUESDAY,
				Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY };

		int copiedDayIndex = calendar.get(Calendar.DAY_OF_WEEK);
		List<TimeItem> result = new ArrayList<TimeItem>();

		for (int i = 0; i < 5; ++i) {
			calendar.setTimeInMillis(date);
			if (copiedDayIndex == daysOfWeek[i]) {
				continue;
			} else {
				calendar.add(Calendar.DAY_OF_MONTH, i);
				TimeItem copy = copyTimeItemToDate(item,
						calendar.getTimeInMillis());

				result.add(copy);
			}
		}
		return result;
	}

	/**
	 * Marks the item deleted and saves it, so loadUserTimeItems collects it and saveTimeItemList
	 * later removes it from the database.
	 */
	public static boolean submitTimeItem(final TimeItem item) {
		item.setDeleted(true);
		return saveTimeItem(item, false, false);
	}

	private static boolean matchesHistoryRecord(
			final TimeItemHistoryRecord entityHistoryRecord, final String search) {
		if (Logger.matchesIgnoreCase(entityHistoryRecord.getEntityName(),
				search)) {
			return true;
		}
		if (Logger.matchesIgnoreCase(entityHistoryRecord.getCategoryName(),
				search)) {
			return true;
		}
		if (Logger.matchesIgnoreCase(entityHistoryRecord.getWorkstageName(),
				search)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Works on a copy and returns an empty list for null input; iterating backwards keeps removals
	 * from skipping items.
	 */
	private static List<TimeItem> filterTimeItems(final List<TimeItem> items,
			boolean ignoreDeleted, boolean ignoreOtherUsers) {
		List<TimeItem> filteredItems = new ArrayList<TimeItem>();

		if (items != null) {
			filteredItems = new ArrayList<TimeItem>(items);

			for (int i = filteredItems.size() - 1; i >= 0; --i) {
				try {
					if (((ignoreDeleted && filteredItems.get(i).isDeleted()) || (ignoreOtherUsers && !SessionManager
							.getCurrentUser().getId()
							.equals(filteredItems.get(i).getUserId())))) {
						filteredItems.remove(i);
					}
				} catch (NullPointerException ex) {

				}
			}
		}

		return filteredItems;
	}
	
	/**
	 * Monday-first order matches getDayOfWeekIndex, where 0 is Monday.
	 */
	public static List<String> getDayNames() {
		List<String> retList = new ArrayList<String>();
		String[] days = new String[] { "Mo", "Tu", "We", "Th", "Fr", "Sa",
				"Su" };
		retList.addAll(Arrays.asList(days));
		return retList;
	}

	/**
	 * Returns the limited-to rows of this category for the current user.
	 */
	private static List<TimeItemCategoryLimitedTo> getCategoryLimits(
			TimeItemCategory category) {
		String[] columns = { "UserID",
				TimeItemCategoryLimitedTo.TIME_ITEM_CATEGORY_ID_COLUMN };
		String[] args = { SessionManager.getCurrentUserId(),
				category.getGlobalId() };
		return Database.findWhere(TimeItemCategoryLimitedTo.class, columns,
				args);
	}
	
	public static long getWeekStart(long currentDay) {
		final Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(currentDay);
		// Monday gives 0, so the date moves back to Monday with its time of day kept; Sunday gives
		// -1 and moves forward to the next Monday. Example: Thursday 15:00 becomes Monday 15:00.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 2;
		calendar.add(Calendar.DAY_OF_WEEK, -dayOfWeek);

		return calendar.getTimeInMillis();
	}
	
	public static long getDateDaysBefore(final long date, final int days) {
		final Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(date);
		// Adding to DAY_OF_WEEK moves the full date, crossing month and year boundaries.
		calendar.add(Calendar.DAY_OF_WEEK, -days);

		return calendar.getTimeInMillis();
	}
	
	public static int getDayOfWeekIndex(long date) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		// Example: Sunday is 1 in Calendar, giving -1, which wraps to 6, so Monday is 0 and Sunday
		// is 6.
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 2;
		if (index < 0) {
			index += 7;
		}
		return index;
	}

	public static int getCurrentDayOfWeekIndex() {
		final long time = getCurrentTime();
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 2;
		if (index < 0) {
			index += 7;
		}
		return index;
	}

	/**
	 * Keeps only the user's selectable categories that are overhead, then applies the name search.
	 */
	public static List<TimeItemCategory> getSelectableCategories(String search) {
		String[] columns = { "UserID", "IsSelectable" };
		List<TimeItemCategory> categories = Database.findWhere(
				TimeItemCategory.class, columns, new String[] {
						SessionManager.getCurrentUserId(), "1" });
		Iterator<TimeItemCategory> iterator = categories.iterator();
		while (iterator.hasNext()) {
			TimeItemCategory category = iterator.next();
			if (!category.isOverhead()) {
				iterator.remove();
			}
		}

		return TimesheetUtils.filterCategories(categories, search);
	}

	public static List<TimeItemHistoryRecord> getRecentHistoryRecords(
			String search) {

		// Takes the newest 20 records by LastUsed; a record is dropped only when its workstage
		// entity exists and is not selectable, so records without a known workstage stay.
		List<TimeItemHistoryRecord> entries = Database.findWhereOrdered(
				TimeItemHistoryRecord.class, SessionManager.userIdColumns,
				SessionManager.currentUserIdArgs(), "LastUsed DESC");

		if (entries.size() == 0) {
			return new ArrayList<TimeItemHistoryRecord>();
		}

		int endIndex = Math.min(20, entries.size());
		entries = entries.subList(0, endIndex);

		for (int i = entries.size() - 1; i >= 0; --i) {
			Entity e = Database.findById(Entity.class, entries.get(i)
					.getWorkstageId());
			if (e != null && !e.isSelectable()) {
				entries.remove(i);
			}
		}

		return TimesheetUtils.filterHistoryRecords(entries, search);
	}
	
	/**
	 * Here search is an entity class id, not text; a category is kept only when it is not
	 * overhead, is selectable, and has no limits or a limit on that class.
	 */
	public static List<TimeItemCategory> getAvailableCategories(String search) {
		List<TimeItemCategory> categories = Database.findWhere(
				TimeItemCategory.class, SessionManager.userIdColumns,
				SessionManager.currentUserIdArgs());
		Iterator<TimeItemCategory> iterator = categories.iterator();
		
		while (iterator.hasNext()) {
			TimeItemCategory tic = iterator.next();
			List<TimeItemCategoryLimitedTo> rights = TimesheetUtils
					.getCategoryLimits(tic);
			boolean hasValidRight = false;
			if (!tic.isOverhead() && tic.isSelectable()) {
				if (rights.size() == 0) {
					hasValidRight = true;
				}
				for (TimeItemCategoryLimitedTo right : rights) {
					// entity class "8" also accepts limits on class "3"
					if (right.getEntityClassId().equals(search)
							|| (search.equals("8") && right.getEntityClassId()
									.equals("3"))) {
						hasValidRight = true;
						break;
					}
				}
				if (!hasValidRight) {
					iterator.remove();
				}
			} else {
				iterator.remove();
			}
		}

		return categories;
	}
	
	public static long getCurrentWeekStart() {
		return getWeekStart(getCurrentTime());
	}

	public static List<TimeItem> getTimeItemsOn(final long date) {
		return getTimeItemsForDate(new Date(date));
	}
	
	/**
	 * True when at least one item is deleted or dirty, not merely when any item exists.
	 */
	static boolean hasTimeItems() {
		return (loadUserTimeItems().getList().size() > 0);
	}
	
	static void reset() {
		return;
	}
	
	/**
	 * Rounds to the nearest multiple of unit, half up. Example: 7.3 with unit 0.25 leaves a
	 * remainder near 0.05 and gives 7.25; 7.4 leaves near 0.15 and gives 7.5. Float remainders are
	 * approximate.
	 */
	public static float roundToUnit(final float t, final float unit) {
		float temp = t;
		if(unit == 0f){
			return t;
		}
		temp = t % unit;

		if (temp == 0) {
			return t;
		} else if (temp >= unit / 2) {
			temp = t - temp;
			temp += unit;
		} else {
			temp = t - temp;
		}

		return temp;
	}

	/**
	 * Marks the item dirty and records history once the save succeeds.
	 */
	public static boolean saveAndRecordHistory(final TimeItem item) {
		return saveTimeItem(item, true, true);
	}
	
	/**
	 * Matches on the category name only.
	 */
	private static boolean matchesCategory(TimeItemCategory entry, String search) {
		if (Logger.matchesIgnoreCase(entry.getName(), search)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike getTimeItemsForDate, queries with Database.findSince on the Date column, then drops
	 * deleted items and items of other users.
	 */
	static List<TimeItem> getAllTimeItemsForDate(final Date date) {
		return filterTimeItems(Database
				.findSince(TimeItem.class, "Date", date), true, true);
	}
	
}
