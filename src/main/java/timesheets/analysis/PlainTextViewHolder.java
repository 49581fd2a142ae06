package timesheets.analysis;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.R;

/**
 * Simple view holder for a row displaying a plain text title
 */
public class PlainTextViewHolder extends RecyclerView.ViewHolder {

	private TextView titleView;

	public PlainTextViewHolder(View itemView) {
		super(itemView);
		// If the row layout lacks this id, titleView stays null and setTitle throws.
		titleView = itemView.findViewById(R.id.row_plain_text_with_chevron_title);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
