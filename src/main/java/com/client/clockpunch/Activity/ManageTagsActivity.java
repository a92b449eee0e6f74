/*
 * Lists user tags from a database cursor, opens a tag for editing on tap, and adds new tags
 * through AddTagDialog. displayList fetches a new cursor each time and either builds the adapter
 * (first load) or swaps the cursor into the existing one (refresh). Adapter creation is posted to
 * a Handler, so tagsCAdapter is still null right after onCreate, and firstCreation stops the first
 * onResume from loading the list a second time. The database is closed on pause and reopened on
 * resume, and the last cursor is closed on destroy.
 */
package com.client.clockpunch.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.clockpunch.AddTagDialog;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.R;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.TagsCursorAdapter;

public class ManageTagsActivity extends AppCompatActivity {

    /**
     * Extra key under which the tapped tag's id is passed to the edit screen.
     */
    public static final String TAG_ID = "TAG_ID";

    private ListView tagsListView;
    private TextView noTagsLabel;

    private TagsCursorAdapter tagsCAdapter;
    private Cursor tagsCursor;

    private Long selectedTagId = null;
    private String selectedTagName = null;

    /**
     * True only until the first onResume, which follows onCreate's own displayList call.
     */
    private boolean firstCreation = true;

    private FloatingActionButton addTagFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_tags);

        addTagFab = (FloatingActionButton) findViewById(R.id.addTagFab);
        noTagsLabel = (TextView) findViewById(R.id.noTagsLabel);

        tagsListView = (ListView) findViewById(R.id.tagsList);
        tagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();

                TextView tagIdTV = (TextView) view.findViewById(R.id.tagIdLsTV);
                // The tag id is read from the view tag of the row's id TextView, so the adapter
                // must store the id there as an object whose toString parses as a long.
                long tagId = Long.parseLong(tagIdTV.getTag().toString());
                bundle.putLong(TAG_ID, tagId);


                // Starts the edit screen through an implicit intent action string, not a class
                // reference, so some activity must declare this action.
                Intent intent = new Intent("com.client.clockpunch.EDITSINGLETAG");
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        addTagFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Prepare and show AddTagDialog
                AddTagDialog addTagDialog = new AddTagDialog(ManageTagsActivity.this);
                addTagDialog.setAddTagDialogListener(new AddTagDialog.IAddTagDialogListener() {
                    @Override
                    public void addTagDialogTagSet(String tagName, PTUtils.TagColor tagColor) {
                        if (!tagName.isEmpty() && tagColor != null) {
                            Tag newTag = new Tag();
                            newTag.setName(tagName);
                            newTag.setColor(tagColor);

                            TagDataSource.saveTag(newTag);

                            // Refresh the list view
                            boolean refresh = false;
                            // An adapter means the list was loaded before, even if it is empty
                            // now, so it gets the new cursor; otherwise it is built from scratch.
                            if (tagsCAdapter != null) {
                                refresh = true;
                            }
                            displayList(refresh);
                        }
                    }
                });
                addTagDialog.show();
            }
        });

        displayList(false);
    }

    /**
     * A null cursor means there are no tags to show, so the list is hidden and the empty label is
     * shown instead.
     */
    private void displayList (boolean refresh) {
        tagsCursor = TagDataSource.getAllUserTagsAsCursor();

        if (tagsCursor != null) {
            noTagsLabel.setVisibility(View.INVISIBLE);
            tagsListView.setVisibility(View.VISIBLE);
            if (refresh) {
                // CursorAdapter.changeCursor closes the cursor it replaces, so only the newest
                // cursor stays open.
                tagsCAdapter.changeCursor(tagsCursor);
                tagsCAdapter.notifyDataSetChanged();
            } else {
                populateTagsList(tagsCursor, false);
            }
        } else {
            tagsListView.setVisibility(View.INVISIBLE);
            noTagsLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter creation is posted to the main looper, so it runs after the current callback, such
     * as onCreate, has returned.
     */
    private void populateTagsList (final Cursor tagsCursor, boolean refresh) {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tagsCursor != null) {

                    tagsCAdapter = new TagsCursorAdapter(ManageTagsActivity.this, tagsCursor, false);

                    //Attach data to list view
                    tagsListView.setAdapter(tagsCAdapter);
                }
            }
        });
    }

    @Override
    protected void onPause () {
        super.onPause();
        PTApplication.closeDB();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Closes only the most recent cursor; earlier ones were closed by changeCursor. After a
        // refresh that found no tags, only the adapter still holds the last cursor.
        if (tagsCursor != null) {
            tagsCursor.close();
        } else if (tagsCAdapter != null) {
            tagsCAdapter.changeCursor(null);
        }
    }

    @Override
    protected void  onResume () {
        super.onResume();

        PTApplication.getDB();

        // After the first load has finished, each resume swaps in a new cursor so edits made in
        // the tag editor appear.
        if (tagsCAdapter != null) {
            displayList(true);
        }
        else if (!firstCreation) {
            // Covers the case where no adapter was ever built, for example when the first load
            // found no tags, so a full load is tried again on a later resume.
            displayList(false);
        }

        firstCreation = false;
    }
}
