/*
 * Shows tag rows from a database cursor in a list. newView inflates the row once and caches its
 * child views in a TagViewHolder stored as the view's tag. bindView runs for each position,
 * recycled rows included: it fetches that holder, reads the id, name and colour columns of the
 * cursor's current row and fills the views. The colour value and id are also stored as tags on the
 * swatch and id views, so code holding the row can read them without the cursor.
 */
package com.client.clockpunch;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TagsCursorAdapter extends CursorAdapter {
    public TagsCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_list_item, parent, false);
        TagViewHolder tagViewHolder = new TagViewHolder();
        tagViewHolder.tagListItemLL = (LinearLayout) view.findViewById(R.id.tagListItemLL);
        tagViewHolder.tagIdTV = (TextView) view.findViewById(R.id.tagIdLsTV);
        tagViewHolder.tagColorIV = (ImageView) view.findViewById(R.id.tagColorLsIV);
        tagViewHolder.tagNameTV = (TextView) view.findViewById(R.id.tagNameLsTV);
        view.setTag(tagViewHolder);
        return view;
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Relies on newView having stored the holder; a view not made by newView would give null
        // here.
        TagViewHolder tagViewHolder = (TagViewHolder) view.getTag();
        clearEditTexts(view, tagViewHolder);
        // getColumnIndexOrThrow throws when a column is missing, so the cursor must include the
        // id, name and colour columns.
        Long tagId = cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.TAG_COLUMN_ID));
        String tagName = cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDBHelper.TAG_COLUMN_NAME));
        int tagColor = cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteDBHelper.TAG_COLUMN_COLOR));
        PTUtils.TagColor tagTagColor = PTUtils.TagColor.getTagColorByColor(tagColor);
        // Mutated so that painting this row does not recolour other rows sharing the same drawable
        // state.
        GradientDrawable drawable = (GradientDrawable) tagViewHolder.tagColorIV.getDrawable().mutate();
        drawable.setColor(tagTagColor.getValue());
        tagViewHolder.tagColorIV.setTag(tagTagColor.getValue());
        tagViewHolder.tagNameTV.setText(tagName);
        // The id goes into the view's tag, not its text, so the text cleared above stays empty.
        tagViewHolder.tagIdTV.setTag(tagId);
    }

    private void clearEditTexts(View view, TagViewHolder tagViewHolder) {
        tagViewHolder.tagNameTV.setText(null);
        tagViewHolder.tagIdTV.setText(null);
    }

    /**
     * tagListItemLL is filled in newView but not read anywhere in this class.
     */
    static class TagViewHolder {
        public LinearLayout tagListItemLL;
        public TextView tagIdTV;
        public ImageView tagColorIV;
        public TextView tagNameTV;
    }
}
