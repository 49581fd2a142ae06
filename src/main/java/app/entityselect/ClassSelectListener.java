package app.entityselect;

import com.pelreren.timesheets.models.EntityClass;

/**
 * Interface to implement for a class selection listener.
 */
public interface ClassSelectListener {
    /**
     * Invoked after the user selects a class.
     * @param entityClass the selected class
     */
    void onClassSelected(EntityClass entityClass);
}
