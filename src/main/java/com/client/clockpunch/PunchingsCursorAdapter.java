/*
 * Binds punch rows from a database cursor to list items that show in and out times, tag, remark
 * and shift total. newView inflates a row and stores a holder of its views as the view's tag;
 * bindView takes that holder, clears it and fills it from the cursor's current row. The tag map
 * read at construction supplies each row's background color and tag name. A punch whose out date
 * differs from its in date is shown over two lines by growing the second-line views from zero
 * height.
 */
package com.client.clockpunch;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A custom cursor adapter to handle the PunchTimes list
 * 
 *
 */
public class PunchingsCursorAdapter extends CursorAdapter {
	
	/**
	 * Keeps the row's views after newView finds them once, so bindView reaches them through the
	 * view's tag; the fields ending in 2 form the second line used when the out date differs from
	 * the in date.
	 */
	static class PunchingViewHolder {
		public LinearLayout punchingListItemLL;
		public TextView punchingIdTV;
		public TextView punchingDateTV;
		public TextView punchingInTimeTV;
		public TextView punchingOutTimeTV;
		public TextView tagNameTV;
		public TextView totalShiftMinutesTV;
		public TextView punchingOutTime2TV;
		public TextView punchingDate2TV;
		public TextView totalShiftMinutes2TV;
		public TextView tagName2TV;
		public TextView tagIdTV;
		public TextView remarkTV;
	}
	
	/**
	 * Loaded once when the adapter is built, so tags created or edited afterwards are not seen
	 * until a new adapter is made.
	 */
	HashMap<Long, Tag> mTagsHM = TagDataSource.getAllAsHashMap();

	public PunchingsCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	/**
	 * Empties every holder view and collapses the second-line views to zero height. Rows are
	 * recycled, so without this a row would keep the text and the open second line of the punch it
	 * showed before.
	 */
	private void clearEditTexts(View view, PunchingViewHolder viewHolder) {
		viewHolder.punchingIdTV.setText(null);
		viewHolder.punchingDateTV.setText(null);
		viewHolder.punchingInTimeTV.setText(null);
		viewHolder.punchingOutTimeTV.setText(null);
		viewHolder.tagNameTV.setText(null);
		viewHolder.totalShiftMinutesTV.setText(null);
		viewHolder.punchingDate2TV.setText(null);
		viewHolder.punchingOutTime2TV.setText(null);
		viewHolder.tagName2TV.setText(null);
		viewHolder.remarkTV.setText(null);
		viewHolder.tagIdTV.setText(null);
		viewHolder.totalShiftMinutes2TV.setText(null);
		
		// switching off the visibility of the second layout views
		viewHolder.punchingDate2TV.getLayoutParams().height = 0;
		viewHolder.punchingOutTime2TV.getLayoutParams().height = 0;
		viewHolder.tagName2TV.getLayoutParams().height = 0;
		viewHolder.totalShiftMinutes2TV.getLayoutParams().height = 0;
	}

	/**
	 * Clears the recycled row, applies the tag background, then writes the in date and time and,
	 * for a completed punch, the out time, tag, remark and total on the first or second line.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		PunchingViewHolder viewHolder = (PunchingViewHolder) view.getTag();
		
		clearEditTexts(view, viewHolder);
		
		Long id = cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_ID));
		Long punchingInTime = cursor.getLong(cursor.getColumnIndexOrThrow(
				SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME));
		Long punchingOutTime = cursor.getLong(cursor.getColumnIndexOrThrow(
				SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_OUT_TIME));
		Long tagId = cursor.getLong(cursor.getColumnIndexOrThrow(
				SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID));
		String remark = cursor.getString(cursor.getColumnIndexOrThrow(
				SQLiteDBHelper.PUNCHES_COLUMN_REMARK));

		String punchingInDate = ClockTimeUtils.convertMillisToDateString(punchingInTime);
		
		String tagNameStr = "";
		if (tagId != null) {
			viewHolder.tagIdTV.setTag(tagId);
			// sets the background and color of the Tag
			StateListDrawable selector = new StateListDrawable();
			// The pressed state goes in before the empty state set, which matches any state; the
			// drawable uses the first matching entry, so reversing them would hide the pressed
			// color.
			selector.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(PTUtils.PUNCHING_ITEM_PRESSED_COLOR));
			selector.addState(new int[] {},
					new ColorDrawable(mTagsHM.get(tagId).getColor().getValue()));
			tagNameStr = mTagsHM.get(tagId).getName();
			// The untagged entry still supplies the background color, but its name is blanked.
			if (tagId == PTUtils.NO_TAG_ID) {
				tagNameStr = "";
			}
			viewHolder.punchingListItemLL.setBackground(selector);
		}
		
		// The punch id is kept as a view tag rather than as text, so it can be read back from the
		// row without being shown.
		viewHolder.punchingIdTV.setTag(id);
		viewHolder.punchingDateTV.setText(punchingInDate);
		viewHolder.punchingInTimeTV.setText(ClockTimeUtils.convertMillisToTimeString(punchingInTime));
				
		// A zero out time marks a punch not yet punched out; such a row shows only its in date, in
		// time and tag name, with no remark or total.
		if (punchingOutTime != 0) {		
			
			String punchingOutDate = ClockTimeUtils.convertMillisToDateString(punchingOutTime);
			long totalDayMinutes = cursor.getLong(cursor.getColumnIndexOrThrow(
					SQLiteDBHelper.PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES));
			
			// Example: in at 22:00 on 01/03 and out at 06:00 on 02/03 give different date strings,
			// so the out date, out time, tag and total go on the second line while the first keeps
			// the in date and time.
			if (!punchingInDate.equals(punchingOutDate)) { // for different in and out dates
				// makes visible the hidden component layout
				viewHolder.punchingDate2TV.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				viewHolder.punchingOutTime2TV.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				viewHolder.tagName2TV.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				viewHolder.totalShiftMinutes2TV.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				// rows with different in and out date
				viewHolder.punchingDate2TV.setText(punchingOutDate);
				viewHolder.punchingOutTime2TV.setText(ClockTimeUtils.convertMillisToTimeString(punchingOutTime));
				viewHolder.tagName2TV.setText(tagNameStr);
				viewHolder.remarkTV.setText(remark);
				viewHolder.totalShiftMinutes2TV.setText(
						ClockTimeUtils.convertMinutesToHoursDisplayText(totalDayMinutes));				
			} else { // rows with the same date
				// the hidden component is kept hidden
				viewHolder.remarkTV.setText(remark);
				viewHolder.punchingOutTimeTV.setText(ClockTimeUtils.convertMillisToTimeString(punchingOutTime));
				viewHolder.tagNameTV.setText(tagNameStr);
				viewHolder.totalShiftMinutesTV.setText(
						ClockTimeUtils.convertMinutesToHoursDisplayText(totalDayMinutes));
			}
			
		} else {
			viewHolder.tagNameTV.setText(tagNameStr);
		}
	}

	/**
	 * Inflates the row without attaching it to the parent, which the list does itself, and stores
	 * the holder as the row's tag for bindView.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.single_punching_list_item, parent, false);
		
		PunchingViewHolder viewHolder = new PunchingViewHolder();
		
		viewHolder.punchingListItemLL = (LinearLayout) view.findViewById(R.id.punchingListItemLL);
		viewHolder.punchingIdTV = (TextView) view.findViewById(R.id.punchingIdTV);
		viewHolder.punchingDateTV = (TextView) view.findViewById(R.id.punchingDateTV);
		viewHolder.punchingInTimeTV = (TextView) view.findViewById(R.id.punchingInTimeTV);
		viewHolder.punchingOutTimeTV = (TextView) view.findViewById(R.id.punchingOutTimeTV);
		viewHolder.tagNameTV = (TextView) view.findViewById(R.id.tagNameTV);
		viewHolder.totalShiftMinutesTV = (TextView) view.findViewById(R.id.totatlShiftTimeTV);
		viewHolder.punchingDate2TV = (TextView) view.findViewById(R.id.punchingDate2TV);
		viewHolder.punchingOutTime2TV = (TextView) view.findViewById(R.id.punchingOutTime2TV);
		viewHolder.tagName2TV = (TextView) view.findViewById(R.id.tagName2TV);
		viewHolder.totalShiftMinutes2TV = (TextView) view.findViewById(R.id.totatlShiftTime2TV);
		viewHolder.tagIdTV = (TextView) view.findViewById(R.id.tagIdTV);
		viewHolder.remarkTV = (TextView) view.findViewById(R.id.remarkTV);
		
		view.setTag(viewHolder);
		
		return view;
	}

}
