/*
 * Fixes ItemAdapter's item type to EntityPickerFragment.SearchResultRow and passes the click
 * listener and items straight to the parent constructor, adding no behaviour.
 */
package app.expenses.ui;

import java.util.List;

import app.entityselect.EntityPickerFragment;
import app.entityselect.ItemAdapter;

public class SearchResultAdapter extends ItemAdapter<EntityPickerFragment.SearchResultRow> {

    public SearchResultAdapter(ItemAdapter.ItemClickListener<EntityPickerFragment.SearchResultRow> clickListener, List<EntityPickerFragment.SearchResultRow> items) {
        super(clickListener, items);
    }
}
