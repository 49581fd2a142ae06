/*
 * Holds the reflected table layout of one entity class, built once per class by Database's cache.
 * collectFields walks the class and its superclasses, putting a PrimaryKey field at index 0 and
 * Column fields after it. The constructor removes that first field as the key and keeps the rest
 * as ordinary columns. Table names come from the Table annotation or the simple class name, and
 * column names come from the annotation's name or the field name, memoised per field name.
 * Construction throws when no key field exists or when an auto-increment key is primitive or is
 * neither Integer nor Long.
 */
package db;

import android.text.TextUtils;

import app.ui.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityInfo {
    private Field idField;
    private String idColumn;
    private String tableName;
    private boolean autoIncrement = false;
    /**
     * Non-key columns in the order found: a subclass's fields come before its superclasses'
     * fields.
     */
    private List<Field> fields;

    /**
     * Map of field name to column string.
     */
    private Map<String, String> columnNames = new HashMap<>();

    public EntityInfo(Class clazz) {
        List<Field> fields = collectFields(clazz);
        // shift first field off of list
        idField = fields.remove(0);
        idColumn = getColumnName(idField);
        checkIdField(clazz, idField);
        PrimaryKey primaryKey = idField.getAnnotation(PrimaryKey.class);
        autoIncrement = primaryKey.autoIncrement();
        this.fields = fields;
        if (idField == null) {
            Logger.debug("Id field wasn't found for object " + clazz);
            throw new IllegalArgumentException("Unable to find id for clazz " + clazz);
        }
        tableName = resolveTableName(clazz);
    }

    /**
     * A field carrying both Column and PrimaryKey counts as a Column, so it can't be the key. A
     * null superclass, as for an interface, ends the walk by switching to Object.
     */
    private static List<Field> collectFields(Class clazz) {
        if (clazz == null) {
            return new ArrayList<>();
        }
        List<Field> result = new ArrayList<>();
        while (!clazz.equals(Object.class)) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    result.add(field);
                }
                else if (field.isAnnotationPresent(PrimaryKey.class)) {
                    result.add(0, field);
                }
            }
            clazz = clazz.getSuperclass();
            if (clazz == null) {
                clazz = Object.class;
            }
        }
        if (result.size() == 0 || !result.get(0).isAnnotationPresent(PrimaryKey.class)) {
            throw new IllegalArgumentException("We must be given a field for the database id.");
        }
        return result;
    }

    /**
     * Example: class Note with no tableName value gives the table "Note".
     */
    private static String resolveTableName(Class clazz) {
        Table table = (Table) clazz.getAnnotation(Table.class);
        String n = table == null ? "" : table.tableName();
        return n.isEmpty() ? clazz.getSimpleName() : n;
    }

    /**
     * Keys without auto-increment pass with any type, and sqlTypeOf later decides whether it is
     * supported. A primitive fails before the type check, so int gives PrimitiveIdException while
     * String gives IllegalArgumentException. saveEntity uses a null key to mean "not yet
     * inserted", which a primitive can never be.
     */
    private static void checkIdField(Class clazz, Field field) throws PrimitiveIdException {
        PrimaryKey pk = field.getAnnotation(PrimaryKey.class);
        if (!pk.autoIncrement()) {
            return;
        } else {
            Class type = field.getType();
            if (type.isPrimitive()) {
                String message = "The idField can't be a primitive in ";
                throw new PrimitiveIdException(message + clazz.getSimpleName());
            }
            if (!type.equals(Integer.class) && !type.equals(Long.class)) {
                String message = "Auto-incrementing IDs must be " +
                        "Integer or Long in: " + clazz.getSimpleName();
                throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * Key first, then columns, which is the order cursorToList fills fields in.
     */
    public List<Field> getAllFields() {
        List<Field> allFields = new ArrayList<>();
        allFields.add(getIdField());
        allFields.addAll(getFields());
        return allFields;
    }

    /**
     * Returns a copy, so callers can't change the stored list. Fields are made accessible first so
     * Database can read and write private fields.
     */
    public List<Field> getFields() {
        if (fields == null) {
            return new ArrayList<>();
        }
        for (Field field : fields) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
        }
        return new ArrayList<>(fields);
    }

    public String getColumnName(Field field) {
        String key = field.getName();
        String value = columnNames.get(key);
        if (TextUtils.isEmpty(value)) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                value = column.name();
            }
            PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
            if (primaryKey != null) {
                value = primaryKey.name();
            }
            if (TextUtils.isEmpty(value)) {
                value = field.getName();
            }
        }
        columnNames.put(key, value);
        return value;
    }

    public Field getIdField() {
        if (!idField.isAccessible()) {
            idField.setAccessible(true);
        }
        return idField;
    }

    public String getIdColumn() {
        return idColumn;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }
}
