package app.entityselect;

import app.entityselect.ItemAdapter.ItemRow;

import com.pelreren.timesheets.models.Entity;

/**
 * An {@link ItemRow} with an {@link Entity} as the underlying value.
 */
public class EntityRow extends ItemRow<Entity> {

    public EntityRow(Entity value) {
        super(value);
    }

    @Override
    public long getId() {
        // Uses the same stable-ID scheme as SearchResultRow, the hashCode of the global ID.
        return value.getGlobalID().hashCode();
    }

    @Override
    public String getLabel() {
        // The label is the display name, while search rows show getName.
        return value.getDisplayName();
    }
}
