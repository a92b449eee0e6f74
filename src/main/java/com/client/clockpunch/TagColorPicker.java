/*
 * Fills a GridView with one round button per TagColor and tracks the color the user picks,
 * starting from the preselected one. getView draws each button with a 1dp black ring on the
 * selected color. A click moves the ring through setStrokeColorBtn, which also updates
 * mSelectedTagColor. getSelectedTagColor reads the result at any time.
 */
package com.client.clockpunch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.client.clockpunch.PTUtils.TagColor;

import java.util.ArrayList;

public class TagColorPicker {
    private Context mContext = null;
    private GridView mColorsGV = null;
    /**
     * Must be non-null when the grid first draws, since getView calls getValue on it for every
     * cell.
     */
    private TagColor mSelectedTagColor = null;
    /**
     * The ringed button, recorded in getView so a click can clear its ring.
     */
    private Button mSelectedColorBtn;
    private final ArrayList<Button> mColorBtnsList = new ArrayList<>();

    public TagColorPicker(GridView colorsGV, Context context,
                          TagColor preselectedTagColor) {
        mColorsGV = colorsGV;
        mContext = context;
        mSelectedTagColor = preselectedTagColor;
        populateTagColorsGridView();
    }

    private void populateTagColorsGridView() {
        mColorsGV.setAdapter(new ColorsGridViewAdapter(TagColor.values()));
    }

    private void setStrokeColorBtn(Button colorBtn, boolean isSelected) {
        // The cast holds because getView gives every button a TagColorGradientDrawable background;
        // a new drawable is built rather than changing the old one.
        TagColorGradientDrawable backgroundDrawable = (TagColorGradientDrawable) colorBtn.getBackground();
        TagColorGradientDrawable gradientDrawable = new TagColorGradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setTagColor(backgroundDrawable.getTagColor());
        // A width of 0 draws no ring, which shows the unselected state.
        int strokeWidth = 0;//in pixels
        if (isSelected) {
            strokeWidth = PTUtils.dpToPx(1, mContext);
            mSelectedTagColor = backgroundDrawable.getTagColor();
        }
        gradientDrawable.setStroke(strokeWidth, Color.BLACK);
        colorBtn.setBackground(gradientDrawable);
    }

    public TagColor getSelectedTagColor(){
        return mSelectedTagColor;
    }

    public class ColorsGridViewAdapter extends BaseAdapter {
        private final TagColor[] mTagColors;

        public ColorsGridViewAdapter(TagColor[] tagColors) {
            mTagColors = tagColors;
        }

        @Override
        public int getCount() {
            return mTagColors.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused, so each cell
            // gets its own button and listener.
            View vi = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_tag_color_item, parent, false);
            final Button colorBtn = (Button) vi.findViewById(R.id.tagColorB);
            TagColorGradientDrawable gradientDrawable = new TagColorGradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setTagColor(mTagColors[position]);
            if (mTagColors[position].getValue() == mSelectedTagColor.getValue()) {
                gradientDrawable.setStroke(PTUtils.dpToPx(1, mContext), Color.BLACK);
                mSelectedColorBtn = colorBtn;
            } else {
                gradientDrawable.setStroke(0, Color.BLACK);
            }
            colorBtn.setBackground(gradientDrawable);
            colorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button selectedColorBtn = (Button) v;
                    // The clicked button is ringed first, which also stores its color, and the
                    // previous one is then cleared without touching that color. Clicking the
                    // ringed button again clears it in the second call, but invalidateViews then
                    // redraws every cell from mSelectedTagColor and restores the ring.
                    setStrokeColorBtn(selectedColorBtn, true);
                    setStrokeColorBtn(mSelectedColorBtn, false);
                    mSelectedColorBtn = selectedColorBtn;
                    mColorsGV.invalidateViews();
                }
            });
            return vi;
        }
    }
}
