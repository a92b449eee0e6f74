/*
 * Supplies a spinner with rows built from an in-memory list of tags, each showing a swatch painted
 * with the tag's colour value and the tag's name. The constructor keeps the given list by
 * reference, so addAsFirst and any outside change to that list alter what the spinner reads.
 */
package com.client.clockpunch;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TagsAdapter extends BaseAdapter {
    Context context;
    ArrayList<Tag> mTags;
    LayoutInflater mInflater;
    public TagsAdapter(Context applicationContext,  ArrayList<Tag> tags) {
        this.context = applicationContext;
        this.mTags = tags;
        mInflater = LayoutInflater.from(applicationContext);
    }

    /**
     * Inserts at position 0, shifting every other tag's index up by one.
     */
    public void addAsFirst(Tag tag) {
        mTags.add(0, tag);
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public Object getItem(int i) {
        return mTags.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so a tag has to be found by position or through getItem.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call and ignores the recycled view passed in.
        view = mInflater.inflate(R.layout.tag_spinner_item, null);
        ImageView tagColorIV = (ImageView) view.findViewById(R.id.tagColorSpIV);
        TextView tagNameView = (TextView) view.findViewById(R.id.tagNameSpTV);
        // The layout's image must hold a GradientDrawable, or this cast throws. It is mutated
        // first, so this row's colour does not change the other rows' shared drawable state.
        GradientDrawable drawable = (GradientDrawable) tagColorIV.getDrawable().mutate();
        Tag tag = mTags.get(i);
        drawable.setColor(tag.getColor().getValue());
        tagNameView.setText(tag.getName());

        return view;
    }
}
