/*
 * A GradientDrawable that remembers which TagColor it was filled with, so code holding only a
 * view's background can recover the chosen color.
 */
package com.client.clockpunch;

import android.graphics.drawable.GradientDrawable;

import com.client.clockpunch.PTUtils.TagColor;

public class TagColorGradientDrawable extends GradientDrawable {

    private TagColor mTagColor;

    public void setTagColor(TagColor tagColor){
        mTagColor = tagColor;
        setColor(tagColor.getValue());
    }

    public TagColor getTagColor(){
        return mTagColor;
    }
}
