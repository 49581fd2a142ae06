/*
 * Thrown by Database.sqlTypeOf for a field type without an SQL mapping.
 */
package db;

public class UnsupportedFieldException extends IllegalArgumentException {

    public UnsupportedFieldException(String message) {
        super(message);
    }

}
