/*
 * Creates, reads, updates and deletes rows in the tag table and converts them into Tag objects.
 * Every query selects mAllColumns and every row passes through cursorToTag, so schema columns and
 * Tag fields are paired in one place. The query methods use the shared database from
 * PTApplication.getDB(). createAndSaveInitialTag takes the database as an argument instead, so
 * SQLiteDBHelper can call it while creating or upgrading.
 */
package com.client.clockpunch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.client.clockpunch.PTUtils.TagColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagDataSource {
    /**
     * cursorToTag reads columns back by name, so their order here does not matter, but every query
     * must include all five.
     */
    public static String[] mAllColumns = {
            SQLiteDBHelper.TAG_COLUMN_ID,
            SQLiteDBHelper.TAG_COLUMN_NAME,
            SQLiteDBHelper.TAG_COLUMN_COLOR,
            SQLiteDBHelper.TAG_COLUMN_HIDE_FROM_MAIN,
            SQLiteDBHelper.TAG_COLUMN_HIDE_FROM_SEARCH};

    public static Tag saveTag(Tag tag) {
        SQLiteDatabase db = PTApplication.getDB();
        ContentValues values = new ContentValues();
        values.put(SQLiteDBHelper.TAG_COLUMN_NAME, tag.getName());
        values.put(SQLiteDBHelper.TAG_COLUMN_COLOR, tag.getColor().getValue());
        // Only name and color are inserted, so the hide flags take the schema default 0. The row
        // is then read back so the returned Tag carries its new id and those defaults. A failed
        // insert returns -1, the query finds no row, and cursorToTag throws on the empty cursor.
        long insertedTagId = db.insert(SQLiteDBHelper.TABLE_TAG, null, values);
        Cursor cursor = db.query(SQLiteDBHelper.TABLE_TAG, mAllColumns,
                SQLiteDBHelper.TAG_COLUMN_ID + " = " + insertedTagId, null,
                null, null, null);
        cursor.moveToFirst();
        Tag newTag = cursorToTag(cursor);
        cursor.close();
        return newTag;
    }

    public static Tag getTagById(long tagId) {
        SQLiteDatabase db = PTApplication.getDB();
        Cursor cursor = db.query(SQLiteDBHelper.TABLE_TAG, mAllColumns,
                SQLiteDBHelper.TAG_COLUMN_ID + " = " + tagId, null, null,
                null, null);
        cursor.moveToFirst();
        Tag tag = null;
        // An unknown id leaves the cursor empty, so null is returned instead of a Tag.
        if (!cursor.isAfterLast()) {
            tag = cursorToTag(cursor);
        }
        cursor.close();
        return tag;
    }

    public static boolean isTagNameExists(String tagName) {
        SQLiteDatabase db = PTApplication.getDB();
        // The name is bound as an argument, so quotes in a tag name need no escaping; = compares
        // exactly, so "Work" and "work" count as different names.
        Cursor cursor = db.query(SQLiteDBHelper.TABLE_TAG, mAllColumns,
                SQLiteDBHelper.TAG_COLUMN_NAME + " = ?", new String[]{tagName}, null,
                null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public static Tag createAndSaveInitialTag(SQLiteDatabase db) {
        Tag initialTag = new Tag();
        // The name comes from a string resource and the color is TagColor.DEFAULT; the insert and
        // read-back then follow saveTag's steps on the given database.
        initialTag.setName(PTApplication.getAppContext().getString(
                R.string.no_tag_title));
        initialTag.setColor(TagColor.DEFAULT);
        ContentValues values = new ContentValues();
        values.put(SQLiteDBHelper.TAG_COLUMN_NAME, initialTag.getName());
        values.put(SQLiteDBHelper.TAG_COLUMN_COLOR,
                initialTag.getColor().getValue());
        long insertedTagId = db
                .insert(SQLiteDBHelper.TABLE_TAG, null, values);
        Cursor cursor = db.query(SQLiteDBHelper.TABLE_TAG, mAllColumns,
                SQLiteDBHelper.TAG_COLUMN_ID + " = " + insertedTagId, null,
                null, null, null);
        cursor.moveToFirst();
        Tag newTag = cursorToTag(cursor);
        cursor.close();
        return newTag;
    }

    public static List<Tag> getAllTags(boolean mainScreen, boolean searchDialog) {
        SQLiteDatabase db = PTApplication.getDB();
        List<Tag> tags = new ArrayList<Tag>();
        String whereClause = null;
        // Filters are joined with and: mainScreen alone gives hide_from_main = 0, and both flags
        // give hide_from_main = 0 and hide_from_search = 0. With neither flag the clause stays
        // null, so every tag is returned, ordered by id.
        if(mainScreen) {
            whereClause = SQLiteDBHelper.TAG_COLUMN_HIDE_FROM_MAIN + " = 0";
        }
        if(searchDialog) {
            String whereClauseSearch = SQLiteDBHelper.TAG_COLUMN_HIDE_FROM_SEARCH + " = 0";
            if(whereClause != null) {
                whereClause += " and " + whereClauseSearch;
            } else {
                whereClause = whereClauseSearch;
            }
        }
        Cursor cursor = db.query(SQLiteDBHelper.TABLE_TAG, mAllColumns, whereClause,
                null, null, null, SQLiteDBHelper.TAG_COLUMN_ID);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tags.add(cursorToTag(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return tags;
    }

    public static Cursor getAllUserTagsAsCursor() {
        SQLiteDatabase db = PTApplication.getDB();
        ArrayList<Long> allUserTags = new ArrayList<>();
        //All tags with id different from 1 which is the initial tag since userTags !=1
        Cursor cursor = db.query(SQLiteDBHelper.TABLE_TAG, mAllColumns, SQLiteDBHelper.TAG_COLUMN_ID + " != 1",
                null, null, null, SQLiteDBHelper.TAG_COLUMN_ID);
        cursor.moveToFirst();
        // On success the cursor is returned open and on its first row, so the caller must close
        // it; null means no tag other than id 1 exists.
        if (!cursor.isAfterLast()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    public static HashMap<Long, Tag> getAllAsHashMap() {
        SQLiteDatabase db = PTApplication.getDB();
        HashMap<Long, Tag> tagsHashMap = new HashMap<>();
        Cursor cursor = db.query(SQLiteDBHelper.TABLE_TAG, mAllColumns, null,
                null, null, null, SQLiteDBHelper.TAG_COLUMN_ID);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Tag currentTag = cursorToTag(cursor);
            // Keyed by row id, so a stored tag_id maps straight to its Tag.
            tagsHashMap.put(currentTag.getId(), currentTag);
            cursor.moveToNext();
        }
        cursor.close();
        return tagsHashMap;
    }

    public static boolean deleteTagByTagId(long tagId) {
        SQLiteDatabase db = PTApplication.getDB();
        // Deletes only from tag; clock_punches rows that hold this id are not changed here.
        int numOfRowsAffected = db.delete(SQLiteDBHelper.TABLE_TAG,
                SQLiteDBHelper.TAG_COLUMN_ID + " = " + tagId, null);
        return numOfRowsAffected != 0;//deletion succeeded
    }

    public static Tag updateTag(Tag tag) {
        SQLiteDatabase db = PTApplication.getDB();
        ContentValues values = new ContentValues();
        values.put(SQLiteDBHelper.TAG_COLUMN_NAME, tag.getName());
        values.put(SQLiteDBHelper.TAG_COLUMN_COLOR, tag.getColor().getValue());
        // ContentValues stores booleans as 1 or 0, the form cursorToTag checks with == 1.
        values.put(SQLiteDBHelper.TAG_COLUMN_HIDE_FROM_MAIN, tag.getHideFromMain());
        values.put(SQLiteDBHelper.TAG_COLUMN_HIDE_FROM_SEARCH, tag.getHideFromSearch());

        int numOfRowsAffected;
        try {
            numOfRowsAffected = db.update(SQLiteDBHelper.TABLE_TAG, values,
                    SQLiteDBHelper.TAG_COLUMN_ID + " = "
                            + tag.getId(), null);
        } catch(Exception e) {
            // Any exception from update becomes a null result, the same result as matching no row.
            return null;
        }
        if (numOfRowsAffected == 1) {//tag was updated
            // Returns the caller's own object, not a re-read row, once exactly one row changed.
            return tag;
        }
        return null;
    }

    public static Tag cursorToTag(Cursor cursor) {
        Tag tag = new Tag();
        tag.setId(cursor.getLong(cursor
                .getColumnIndexOrThrow(SQLiteDBHelper.TAG_COLUMN_ID)));
        tag.setName(cursor.getString(cursor
                .getColumnIndexOrThrow(SQLiteDBHelper.TAG_COLUMN_NAME)));
        tag.setColor(TagColor.getTagColorByColor(cursor.getInt(cursor
                .getColumnIndexOrThrow(SQLiteDBHelper.TAG_COLUMN_COLOR))));
        // Only a stored 1 counts as true; any other value gives false.
        tag.setHideFromMain(cursor.getInt(cursor
                .getColumnIndexOrThrow(SQLiteDBHelper.TAG_COLUMN_HIDE_FROM_MAIN))==1);
        tag.setHideFromSearch(cursor.getInt(cursor
                .getColumnIndexOrThrow(SQLiteDBHelper.TAG_COLUMN_HIDE_FROM_SEARCH))==1);
        return tag;
    }

}
