/*
 * In-memory model of a tag row: id, name, TagColor and two visibility flags. equals compares all
 * five, matching colors by their int value. hashCode uses the name alone, which stays consistent
 * because equal tags always share a name.
 */
package com.client.clockpunch;

import com.client.clockpunch.PTUtils.TagColor;

public class Tag {
    private long mId;
    /**
     * Starts as "Default", so a tag built with the no-arg constructor has a non-null name for
     * equals and hashCode.
     */
    private String mName = "Default";
    private TagColor mColor;
    private boolean mHideFromMain;
    private boolean mHideFromSearch;

    public Tag() {
    }

    public Tag(long id, String name, TagColor color, boolean hideFromMain, boolean hideFromSearch) {
        this.mId = id;
        this.mName = name;
        this.mColor = color;
        this.mHideFromMain = hideFromMain;
        this.mHideFromSearch = hideFromSearch;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public TagColor getColor() {
        return mColor;
    }

    public void setColor(TagColor color) {
        this.mColor = color;
    }

    public boolean getHideFromMain() {return mHideFromMain;}

    public void setHideFromMain(boolean hideFromMain) { this.mHideFromMain = hideFromMain; }

    public boolean getHideFromSearch() {return mHideFromSearch;}

    public void setHideFromSearch(boolean hideFromSearch) { this.mHideFromSearch = hideFromSearch; }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Tag)) {
            return false;
        }
        Tag compTag = (Tag) o;
        // Dereferences both names and both colors, so both tags need a non-null name and color or
        // this throws NullPointerException.
        return compTag.mId == mId && compTag.mName.equals(mName) && compTag.mColor.getValue() == mColor.getValue() && compTag.mHideFromMain == mHideFromMain && compTag.mHideFromSearch == mHideFromSearch;
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }
}
