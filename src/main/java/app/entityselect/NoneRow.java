package app.entityselect;

import app.entityselect.ItemAdapter.ItemRow;

/**
 * Adds a 'none' row to an {@link ItemAdapter}. This always has an ID of 1.
 */
// The underlying value is always null; the arbitrary parameterization here lets it show up in
// a variety of item adapters.
public class NoneRow<T> extends ItemRow<T> {

    public NoneRow() {
        super(null);
    }

    @Override public long getId() {
        // The fixed ID means an adapter can hold at most one None row.
        return 1;
    }

    @Override
    public String getLabel() {
        return "None";
    }

    @Override
    public T getValue() {
        // Always null, so a listener receives null when "None" is chosen.
        return null;
    }
}
