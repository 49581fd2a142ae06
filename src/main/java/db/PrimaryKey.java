package db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as primaryKey.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
    /**
     * Mark whether this field is autoIncrement in database.
     * If autoIncrement is true, the field may only have Integer or Long type.
     */
    boolean autoIncrement() default false;

    /**
     * An option way to modify the name in the database.
     */
    String name() default "";
}
