package com.pelreren.timesheets.timeitems.create;

/**
 * Host contract: receives list selections plus tab mode changes, so the host can enable or disable
 * its "More" toolbar item.
 */
public interface ModeListener extends TimeItemsAdapter.ItemSelectionListener {
    /* used to update the time item type menu item in the Toolbar */
    void onModeChanged(TimeItemsAdapter.ItemMode mode);
}
