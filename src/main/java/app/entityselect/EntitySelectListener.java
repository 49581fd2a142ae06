package app.entityselect;

import com.pelreren.timesheets.models.Entity;

/** Interface to implement for an entity selection. */
public interface EntitySelectListener {
    /**
     * Called with the entity from the clicked search row.
     */
    void onEntitySelected(Entity entity);
}
