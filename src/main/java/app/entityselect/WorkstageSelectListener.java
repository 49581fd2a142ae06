/*
 * Callback the host activity implements to receive the chosen workstage entity.
 */
package app.entityselect;

import com.pelreren.timesheets.models.Entity;

public interface WorkstageSelectListener {
    void onWorkstageSelected(Entity entity);
}
