/*
 * Maps annotated classes onto SQLite tables by reflection. Classes marked with Table get a table
 * whose columns come from EntityInfo: the PrimaryKey field first, then the Column fields. Objects
 * are saved by an update that falls back to an insert, and are read back by building instances
 * through their no-argument constructor and filling each field from the cursor column of the same
 * name. All state is static, so init must run first: it stores the date format and opens the
 * writable connection that every query, save and delete uses, then scans the app's classes and
 * creates any missing tables. Date values are written and bound as strings produced by that same
 * format, and EntityInfo metadata is cached per class name.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.ui.Logger;

import dalvik.system.DexFile;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Database {

    /**
     * Shared by init, which opens the file, and deleteDatabase, which removes it.
     */
    private final static String DATABASE_NAME = "union_square.db";
    // Entity metadata cached by class name.
    private static Map<String, EntityInfo> entities = new HashMap<>();

    /**
     * Null until init runs. The find methods catch the resulting NullPointerException and return
     * an empty list or null, but delete, save and the table methods let it propagate.
     */
    private static SQLiteDatabase database;
    /**
     * Formats Date fields on save and as query parameters, and parses them back in readField, so
     * one format governs both stored values and range comparisons.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * Throws IllegalArgumentException for a class without Table. The generated SQL uses IF NOT
     * EXISTS, so calling this for an existing table leaves it and its rows unchanged.
     */
    public static void createTable(Class clazz) {
        if (!clazz.isAnnotationPresent(Table.class)) {
            throw new IllegalArgumentException(
                    clazz + " is not annotated with " + "DbEntity");
        }
        execCreateTable(clazz);
    }

    /**
     * Finds all the DbEntity classes in the package and
     * creates tables for all of them in the database.
     */
    private static void createTablesForAllEntities(Context context) {
        // Any exception, such as one from a class that fails to load, ends the scan for all
        // remaining classes and is only logged, so init still completes.
        try {
            String packageName = context.getPackageName();
            DexFile dexFile = new DexFile(context.getPackageCodePath());
            //try to find all classes which are annotated with DbEntity.
            Enumeration<String> classes = dexFile.entries();
            boolean integrity = false;
            while (classes.hasMoreElements()) {
                String className = classes.nextElement();
                // Only class names containing the package name are loaded; Class.forName also runs
                // the static initialiser of each matching class.
                if (className.contains(packageName)) {
                    Class clazz = Class.forName(className);
                    if (clazz.isAnnotationPresent(Table.class)) {
                        execCreateTable(clazz);
                        integrity = true;
                    }
                }
            }
            // Reached when no matching class carried Table. The exception is caught just below and
            // only logged.
            if (!integrity)
                throw new IllegalStateException("No tables were created during database init. Check InstantRun disabled?");

        } catch (Exception e) {
            Logger.warn("Error create tables for all the DbEntities.", e);
        }
    }

    /**
     * Needs a declared no-argument constructor of any visibility. Each field is looked up by
     * column name, so column order in the cursor doesn't matter. Reading starts at the cursor's
     * current position, and the caller still owns and closes the cursor.
     */
    private static <E> List<E> cursorToList(Class<E> clazz, Cursor cursor)
            throws Exception {

        List<E> list = new ArrayList<>();
        EntityInfo entityInfo = getEntity(clazz);
        List<Field> fields = entityInfo.getAllFields();

        Constructor<E> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        while (cursor.moveToNext()) {
            E o = constructor.newInstance();
            for (Field field : fields) {
                readField(o, field, cursor);
            }
            list.add(o);
        }

        return list;
    }

    /**
     * Drops and recreates the table, so the net effect is an empty table with the current schema.
     * The recreate goes through createTable and so needs the Table annotation.
     */
    public static <E> void dropTable(Class<E> clazz) {
        EntityInfo entityInfo = getEntity(clazz);
        database.execSQL(
                "DROP TABLE IF EXISTS \"" + entityInfo.getTableName() + "\"");
        createTable(clazz);
    }

    /**
     * Matches rows by the id's toString() value and returns true only if at least one row was
     * removed. Returns false for a null object or a null id.
     */
    public static boolean delete(Object object) {
        if (object == null) {
            return false;
        }
        EntityInfo entityInfo = getEntity(object.getClass());
        Field idField = entityInfo.getIdField();
        idField.setAccessible(true);
        try {
            if (idField.get(object) == null) {
                Logger.debug(
                        "Tried to delete an object without " + "an ID.");
                return false;
            }
            int count = 0;
            String idColumn = entityInfo.getIdColumn();
            String tableName = entityInfo.getTableName();
            Object id = idField.get(object);
            count = (id != null) ?
                    database.delete(tableName, idColumn + " = ?",
                            new String[]{id.toString()}) : count;
            return count > 0;
        } catch (IllegalAccessException e) {
            Logger.debug("setAccessible is true; this shouldn't be possible."
                    , e);
            return false;
        }
    }

    /**
     * columnName is placed into the SQL text as given, so it must be a real column name. The bound
     * value is time formatted with dateFormat, and rows match when the stored value is >= that
     * string.
     */
    public static <E> List<E> findSince(
            Class<E> clazz, String columnName, Date time) {
        try {
            Cursor cursor = database.query(getEntity(clazz).getTableName(),
                    null, columnName + " >= ?",
                    new String[]{dateFormat.format(time)}, null, null, null);
            List<E> list = cursorToList(clazz, cursor);
            cursor.close();
            return list;
        } catch (Exception e) {
            Logger.debug("Error retrieving list from database.", e);
        }
        return new ArrayList<>();
    }

    /**
     * An empty table and a failed query both yield a new empty list, so callers can't tell the two
     * apart.
     */
    public static <E> List<E> findAll(Class<E> clazz) {
        try {
            Cursor cursor = database.query(getEntity(clazz).getTableName(),
                    null, null, null, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                return new ArrayList<>();
            }
            List<E> list = cursorToList(clazz, cursor);
            cursor.close();
            return list;
        } catch (Exception e) {
            Logger.debug("Error retrieving all " + clazz.getSimpleName() +
                    " from database", e);
        }
        return new ArrayList<>();
    }

    /**
     * SQL BETWEEN includes both ends, so rows equal to either formatted bound match.
     */
    private static <E> List<E> findBetween(
            Class<E> clazz, String columnName, Date time, Date time2) {
        try {
            Cursor cursor = database.query(getEntity(clazz).getTableName(),
                    null, columnName + " BETWEEN ? AND ?",
                    new String[]{dateFormat.format(time),
                            dateFormat.format(time2)}, null, null, null);
            List<E> list = cursorToList(clazz, cursor);
            cursor.close();
            return list;
        } catch (Exception e) {
            Logger.debug("Error retrieving list from database.", e);
        }
        return new ArrayList<>();
    }

    /**
     * Computes the last millisecond of time's day. For 14:30 on day D, the calendar is cleared to
     * 00:00:00.000 on D, moved to 00:00 on D+1, and then back 1 ms to 23:59:59.999 on D. The lower
     * bound is time itself, not midnight, so here the range runs from 14:30 to 23:59:59.999.
     */
    public static <E> List<E> findOnDay(
            Class<E> clazz, String columnName, Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        Date next = calendar.getTime();
        return findBetween(clazz, columnName, time, next);
    }

    /**
     * column and value must line up by index: {"a","b"} with {"1","2"} gives "a = ? AND b = ?"
     * bound to 1 and 2. Column names are placed into the SQL as given.
     */
    public static <E> List<E> findWhere(
            Class<E> clazz, String[] column,
            String[] value) {
        try {
            String where = "";

            for (int i = 0; i < column.length; i++) {
                where += column[i];
                where += " = ?";
                if (!(i == column.length - 1)) {
                    where += " AND ";
                }
            }

            Cursor cursor = database.query(getEntity(clazz).getTableName(),
                    null,
                    where,
                    value,
                    null, null, null);

            List<E> list = cursorToList(clazz, cursor);
            cursor.close();
            return list;
        } catch (Exception e) {
            Logger.debug("Error retrieving object from database", e);
        }
        return new ArrayList<>();
    }

    /**
     * Same WHERE building as findWhere. order is passed as the ORDER BY text, for example "name
     * DESC".
     */
    public static <E> List<E> findWhereOrdered(Class<E> clazz,
                                               String[] column,
                                               String[] value,
                                               String order) {
        try {
            String where = "";

            for (int i = 0; i < column.length; i++) {
                where += column[i];
                where += " = ?";
                if (!(i == column.length - 1)) {
                    where += " AND ";
                }
            }

            Cursor cursor = database.query(getEntity(clazz).getTableName(),
                    null,
                    where,
                    value,
                    null, null, order);

            List<E> list = cursorToList(clazz, cursor);
            cursor.close();
            return list;
        } catch (Exception e) {
            Logger.debug("Error retrieving object from database", e);
        }
        return new ArrayList<>();
    }

    /**
     * Returns null for null arguments, no match, or any error. The key is bound by its toString().
     * If several rows match, a warning is logged and the first row converted is returned.
     */
    public static <E> E findById(Class<E> clazz, Object key) {
        if (clazz == null || key == null) {
            return null;
        }
        try {
            EntityInfo entityInfo = getEntity(clazz);
            entityInfo.getIdField();
            Cursor cursor = database.query(entityInfo.getTableName(), null,
                    entityInfo.getIdColumn() + " = ?",
                    new String[]{key.toString()},
                    null, null, null);

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            if (cursor.getCount() > 1) {
                Logger.warn(
                        "More than one result for: " + clazz.getSimpleName() + ", key " + key);
            }

            List<E> list = cursorToList(clazz, cursor);
            cursor.close();
            return list.get(0);
        } catch (Exception e) {
            Logger.debug("Error creating class", e);

        }
        return null;
    }

    // Schema Generation

    private static String sqlTypeOf(Field field) {
        // Booleans share INTEGER with whole numbers, and readField turns them back into true only
        // for 1. Any other field type throws UnsupportedFieldException, which reaches createTable
        // and init's scan.
        Class type = field.getType();
        if (type.equals(Integer.class) || type.equals(int.class) || type.equals(Long.class) || type.equals(long.class)) {
            return "INTEGER";
        }
        if (type.equals(Float.class) || type.equals(float.class) || type.equals(Double.class) || type.equals(double.class)) {
            return "REAL";
        }
        if (type.equals(Boolean.class) || type.equals(boolean.class)) {
            return "INTEGER";
        }
        if (type.equals(Date.class)) {
            return "DATETIME";
        }
        if (type.equals(String.class)) {
            return "TEXT";
        }
        throw new UnsupportedFieldException("Unrecognised field type: " + type);
    }

    /**
     * Example: entity Note with an auto-increment Integer key id and a String column title gives
     * CREATE TABLE IF NOT EXISTS "Note" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "title" TEXT);
     */
    private static String buildCreateTableSql(Class clazz) throws PrimitiveIdException, UnsupportedFieldException {
        EntityInfo entityInfo = getEntity(clazz);
        List<Field> fields = entityInfo.getFields();
        Field dbId = entityInfo.getIdField();

        StringBuilder script = new StringBuilder();
        script.append("CREATE TABLE IF NOT EXISTS \"" + entityInfo.getTableName() + "\" ");
        // SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY. EntityInfo restricts
        // auto-increment keys to Integer or Long, which both map to INTEGER here.
        script.append("(\"" + entityInfo.getIdColumn() + "\" " + sqlTypeOf(dbId) + " PRIMARY KEY");
        if (entityInfo.isAutoIncrement()) {
            script.append(" AUTOINCREMENT");
        }
        script.append(", ");

        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            script.append("\"" + entityInfo.getColumnName(field) + "\" " + sqlTypeOf(field));
            if (i != fields.size() - 1) {
                script.append(", ");
            }
        }
        script.append(");");

        return script.toString();
    }

    // Helper Methods

    private static EntityInfo getEntity(Class clazz) {
        // The first call for a class builds its EntityInfo, which throws if the class has no
        // PrimaryKey field. A failed build is not stored, so each later call tries again.
        String key = clazz.getName();
        EntityInfo entityInfo = entities.get(key);
        if (entityInfo == null) {
            entityInfo = new EntityInfo(clazz);
            entities.put(key, entityInfo);
        }
        return entityInfo;
    }

    /**
     * dateFormat is set before tables are created and before any query can format a date. The
     * helper is always opened at version 1 and its hooks are empty, and existing tables are never
     * altered, so a Column field added to an entity whose table already exists gets no column.
     */
    public static void init(Context context, SimpleDateFormat format) {
        dateFormat = format;
        SQLiteOpenHelper dbHelper = new OpenHelper(context, DATABASE_NAME, null, 1);

        // Makes a read-write database connection.
        database = dbHelper.getWritableDatabase();
        createTablesForAllEntities(context);
    }

    /**
     * Chooses the ContentValues overload by the value's runtime class, and a null value becomes
     * SQL NULL. Any other class throws IllegalArgumentException, which propagates out of save and
     * saveAll.
     */
    private static void putValue(ContentValues values, String key, Object value) {
        if (value==null) {
            values.putNull(key);
            return;
        }
        Class type = value.getClass();

        if (type.equals(Integer.class)) {
            values.put(key, (Integer) value);
        }
        else if (type.equals(Long.class)) {
            values.put(key, (Long) value);
        }
        else if (type.equals(Float.class)) {
            // Float is stored as its decimal string, and the column's REAL affinity converts that
            // numeric text to a number.
            values.put(key, value.toString());
        }
        else if (type.equals(Double.class)) {
            values.put(key, (Double) value);
        }
        else if (type.equals(Boolean.class)) {
            values.put(key, (Boolean) value);
        }
        else if (type.equals(Date.class)) {
            values.put(key, dateFormat.format((Date) value));
        }
        else if (type.equals(String.class)) {
            values.put(key, (String) value);
        }
        else {
            throw new IllegalArgumentException("Unsupported datatype " + value + ", " + type.getSimpleName());
        }
    }


    /**
     * Exceptions from building the SQL, such as an unsupported field type, propagate to the
     * caller.
     */
    private static <E> void execCreateTable(Class<E> clazz) {
        getEntity(clazz);
        database.execSQL(buildCreateTableSql(clazz));
    }

    /**
     * Metadata comes from the first element, so every element is treated as that class. Each
     * result is appended in list order. A save that returns false doesn't undo the others, because
     * the transaction is still marked successful. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back the whole batch.
     */
    public static<E> List<Boolean> saveAll(List<E> list) {
        if (list==null || list.size()==0) return new ArrayList<>();
        List<Boolean> resultList = new ArrayList<>(list.size());
        EntityInfo entityInfo = getEntity(list.get(0).getClass());
        database.beginTransaction();
        try {
            for (E o: list) {
                boolean result = saveEntity(o, entityInfo);
                resultList.add(result);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return resultList;
    }

    public static boolean save(Object object) {
        if (object == null) {
            return false;
        }
        EntityInfo entityInfo = getEntity(object.getClass());
        return saveEntity(object, entityInfo);
    }

    /**
     * Updates the row with this id and inserts only when no row was updated. A non-auto-increment
     * object with a null id is refused. An auto-increment object with a null id skips the update;
     * its id goes in as NULL, SQLite assigns the key, and the new key is written back into the
     * field.
     */
    private static boolean saveEntity(Object object, EntityInfo entityInfo) {
        Field idField = entityInfo.getIdField();
        idField.setAccessible(true);
        boolean isAutoGenerated = entityInfo.isAutoIncrement();
        try {
            if (!isAutoGenerated && idField.get(object) == null) {
                Logger.debug("Tried to save a non-autoIncrementing" + " object without an ID.");
                return false;
            }
            ContentValues contentValues = new ContentValues();
            String idColumn = entityInfo.getIdColumn();
            // The id column is always included. An update therefore rewrites the id with its own
            // value, and an insert with a non-null id uses that id, so an object whose id isn't in
            // the table yet is inserted under it.
            putValue(contentValues, idColumn, idField.get(object));
            List<Field> fields = entityInfo.getFields();
            for (Field field : fields) {
                putValue(contentValues, entityInfo.getColumnName(field), field.get(object));
            }
            /*
             * Try updating first; insert only if no row was updated.
             */
            long result = 0;
            String tableName = entityInfo.getTableName();
            Object id = idField.get(object);
            result = (id != null) ?
                    database.update(tableName, contentValues,
                            idColumn + " = ?",
                            //Column Name
                            new String[]{id.toString()})
                    //Value
                    : result;

            // result holds the number of rows the update changed. It stays 0 when the id is null,
            // so the insert path runs.
            if (result == 0) {
                long resultInserted = database.insert(tableName, null, contentValues);

                if (resultInserted == -1) {
                    Logger.debug(
                            "Error occurred during insert " +
                                    "entity into table: " + object);
                    return false;
                }
                // Since we know this value is an Id, we can assume
                // a scalar number (int/long).
                if (isAutoGenerated) {
                    // Only Integer or Long keys reach here for auto-increment, so any other type
                    // gets the row id narrowed to int.
                    if (idField.getType().equals(Long.class)) {
                        idField.set(object, resultInserted);
                    } else {
                        idField.set(object, (int) resultInserted);
                    }
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            Logger.debug("setAccessible is true; this shouldn't be possible.", e);
            return false;
        }
    }

    /**
     * A Date column holding null or an empty string leaves the field as the constructor set it,
     * while an unparseable string sets it to null. Boolean fields become true only when the stored
     * integer is 1.
     */
    private static void readField(Object o, Field field, Cursor cursor) throws IllegalAccessException {
        field.setAccessible(true);
        int id = cursor.getColumnIndex(getEntity(o.getClass()).getColumnName(field));
        Class type = field.getType();

        if (type.equals(Integer.class) || type.equals(int.class)) {
            field.set(o, cursor.getInt(id));
        }
        else if (type.equals(Long.class) || type.equals(long.class)) {
            field.set(o, cursor.getLong(id));
        }
        else if (type.equals(Float.class) || type.equals(float.class)) {
            field.set(o, cursor.getFloat(id));
        }
        else if (type.equals(Double.class) || type.equals(double.class)) {
            field.set(o, cursor.getDouble(id));
        }
        else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
            field.set(o, cursor.getInt(id) == 1);
        }
        else if (type.equals(Date.class)) {
            String date = cursor.getString(id);
            try {
                if (!TextUtils.isEmpty(date)) {
                    Date value = dateFormat.parse(date);
                    field.set(o, value);
                }
            } catch (Exception e) {
                field.set(o, null);
                Logger.debug("Error parsing date: " + date, e);
            }
        }
        else if (type.equals(String.class)) {
            field.set(o, cursor.getString(id));
        }
        else {
            // Thrown for field types sqlTypeOf would also reject, such as nested objects.
            throw new IllegalStateException("We don't currently support datatype " + field);
        }
    }

    /**
     * Removes the file, but the static database field still refers to the old connection, so init
     * has to run again before further use.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }


    /**
     * Both hooks are empty: tables come from init's class scan, and onUpgrade never runs because
     * init always passes version 1.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // Tables are created by init() after the database is opened.
        @Override
        public void onCreate(SQLiteDatabase db) {}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }
}
