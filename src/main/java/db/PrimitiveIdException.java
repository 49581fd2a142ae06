/*
 * Thrown by EntityInfo when an auto-increment key field is primitive.
 */
package db;

public class PrimitiveIdException extends IllegalArgumentException {

    public PrimitiveIdException(String message) {
        super(message);
    }

}
