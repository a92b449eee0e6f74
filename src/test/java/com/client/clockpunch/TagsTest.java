/*
 * Tests tag management from the tags list, the single-tag editor and TagDataSource. Tags and
 * punches are written straight through AppTest helpers, or added through the add dialog. After a
 * dialog click, the main looper is idled so posted work finishes before the asserts. openEditor is
 * the shared entry to the editor: it checks that the manifest maps the editor's action to the
 * editor, then starts it with that intent. Later checks read the database back through
 * TagDataSource and ClockPunchDataSource.
 */
package com.client.clockpunch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.client.clockpunch.Activity.ChoosePeriodActivity;
import com.client.clockpunch.Activity.EditSingleTagActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.client.clockpunch.Activity.ManageTagsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TagsTest extends AppTest {

    /**
     * Defaults the colour to orange for tests where colour does not matter.
     */
    private static Tag saveTag(String name) {
        return saveTag(name, PTUtils.TagColor.ORANGE);
    }

    /**
     * Saves a one-hour punch under the given tag; the tag-deletion tests check where it ends up.
     */
    private static long savePunch(long tagId) {
        return savePunch(at(2026, 3, 10, 9, 0), at(2026, 3, 10, 10, 0), tagId, null);
    }

    /**
     * Fills in whichever dialog opened last, so the add button must be clicked just before this
     * call.
     */
    private static void addTagThroughDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tagNameET)).setText(name);
        dialog.findViewById(R.id.addTagB).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EditSingleTagActivity openEditor(long tagId) {
        // The extra key is written as a literal here, so it must match the key the editor reads.
        Intent intent = new Intent("com.client.clockpunch.EDITSINGLETAG").putExtra("TAG_ID", tagId);
        // Resolving the implicit action through the package manager fails the test if the manifest
        // no longer routes it to EditSingleTagActivity.
        ResolveInfo editor = PTApplication.getAppContext().getPackageManager().resolveActivity(intent, 0);
        assertEquals(EditSingleTagActivity.class.getName(), editor.activityInfo.name);
        return start(EditSingleTagActivity.class, intent).get();
    }

    /**
     * Checks the dialog's message before clicking, so clicking the wrong confirmation dialog
     * fails.
     */
    private static void confirm(int buttonId, int expectedMessage) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(PTApplication.getAppContext().getString(expectedMessage),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void manageTagsListsUserTagsAddsAndOpensTheEditor() {
        MainActivity main = startMain();
        ManageTagsActivity manage = start(ManageTagsActivity.class, pickDrawerItem(main, R.id.nav_manage_tags)).get();
        ListView list = manage.findViewById(R.id.tagsList);
        // The list shows only user-made tags, so with just the built-in tag it is empty and the
        // label shows.
        assertTrue(manage.findViewById(R.id.noTagsLabel).isShown());

        manage.findViewById(R.id.addTagFab).performClick();
        addTagThroughDialog("Home");
        // After the first add the count is 1, which again shows the built-in tag is not listed
        // here.
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(manage.findViewById(R.id.noTagsLabel).isShown());
        manage.findViewById(R.id.addTagFab).performClick();
        addTagThroughDialog("Office");
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the second tag added, "Office"; its id comes from the intent's extra, and
        // the default 0 would find no tag.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent edit = shadowOf(manage).getNextStartedActivity();
        assertEquals("com.client.clockpunch.EDITSINGLETAG", edit.getAction());
        long officeId = edit.getLongExtra(ManageTagsActivity.TAG_ID, 0);
        EditSingleTagActivity editor = openEditor(officeId);
        assertEquals("Office", ((EditText) editor.findViewById(R.id.editTagNameET)).getText().toString());
    }

    @Test
    public void editTagRefusesAnExistingNameThenSavesNameColourAndHiding() {
        Tag home = saveTag("Home");
        saveTag("Office");
        EditSingleTagActivity editor = openEditor(home.getId());
        EditText name = editor.findViewById(R.id.editTagNameET);
        Switch hideFromMain = editor.findViewById(R.id.hideFromMainSW);
        Switch hideFromSearch = editor.findViewById(R.id.hideFromSearchSW);
        assertFalse(hideFromMain.isChecked());

        name.setText("Office");
        // A name taken by another tag keeps the editor open and fills the error label instead of
        // saving.
        editor.findViewById(R.id.saveSingleTagB).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.add_tag_exist_error),
                ((TextView) editor.findViewById(R.id.tagNameErrorTV)).getText().toString());

        name.setText("Garden");
        GridView colors = editor.findViewById(R.id.editChooseColorsGV);
        // The colour grid's children follow TagColor's order, so an enum's ordinal picks its
        // button.
        colors.getChildAt(PTUtils.TagColor.PURPLE.ordinal()).findViewById(R.id.tagColorB).performClick();
        hideFromMain.setChecked(true);
        hideFromSearch.setChecked(true);
        editor.findViewById(R.id.saveSingleTagB).performClick();
        assertTrue(editor.isFinishing());
        Tag saved = TagDataSource.getTagById(home.getId());
        assertEquals("Garden", saved.getName());
        assertEquals(PTUtils.TagColor.PURPLE, saved.getColor());
        assertTrue(saved.getHideFromMain() && saved.getHideFromSearch());

        MainActivity main = startMain();
        Spinner mainTags = main.findViewById(R.id.chooseTagASP);
        // Garden is now hidden from main and search, so both spinners have two entries.
        assertEquals(2, mainTags.getCount());
        ChoosePeriodActivity choose = start(ChoosePeriodActivity.class, pickDrawerItem(main, R.id.nav_view_punches)).get();
        assertEquals(2, ((Spinner) choose.findViewById(R.id.chooseTagCSP)).getCount());

        // Saving a tag under its own name does not count as a duplicate, so the editor finishes.
        EditSingleTagActivity unchanged = openEditor(home.getId());
        unchanged.findViewById(R.id.saveSingleTagB).performClick();
        assertTrue(unchanged.isFinishing());
    }

    @Test
    public void deleteTagOnlyMovesItsPunchesToTagOne() {
        Tag home = saveTag("Home");
        long punchId = savePunch(home.getId());
        EditSingleTagActivity editor = openEditor(home.getId());
        editor.findViewById(R.id.deleteSingleTagOnlyB).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE, R.string.delete_tag_only_confirmation_text);

        assertTrue(editor.isFinishing());
        assertNull(TagDataSource.getTagById(home.getId()));
        // "Delete tag only" keeps the punch and moves it to the built-in tag, id 1.
        assertEquals(1L, ClockPunchDataSource.getClockPunchById(punchId).getTagId().longValue());
    }

    @Test
    public void deleteTagWithPunchesRemovesThemAndAFailedDeleteShowsTheError() {
        Tag home = saveTag("Home");
        long punchId = savePunch(home.getId());
        long otherPunchId = savePunch(1L);
        EditSingleTagActivity editor = openEditor(home.getId());
        editor.findViewById(R.id.deleteSingleTagWPunchB).performClick();
        // The negative button cancels: nothing is deleted and the editor stays open.
        confirm(DialogInterface.BUTTON_NEGATIVE, R.string.delete_tag_wpunches_confirmation_text);
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.deleteSingleTagWPunchB).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE, R.string.delete_tag_wpunches_confirmation_text);

        assertTrue(editor.isFinishing());
        assertNull(TagDataSource.getTagById(home.getId()));
        assertNull(ClockPunchDataSource.getClockPunchById(punchId));
        // Deleting with punches removes only the deleted tag's punches; a punch under another tag
        // keeps its tag.
        assertEquals(1L, ClockPunchDataSource.getClockPunchById(otherPunchId).getTagId().longValue());

        Tag office = saveTag("Office");
        EditSingleTagActivity stale = openEditor(office.getId());
        // The tag is removed while its editor is open, so the editor's delete has nothing to
        // delete.
        TagDataSource.deleteTagByTagId(office.getId());
        stale.findViewById(R.id.deleteSingleTagOnlyB).performClick();
        // The confirmation message is not checked here, since the error dialog that follows
        // replaces it as the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(stale.isFinishing());
        assertEquals(stale.getString(R.string.delete_tag_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void eachTagRowShowsItsOwnColour() {
        saveTag("Home", PTUtils.TagColor.RED);
        saveTag("Office", PTUtils.TagColor.GREEN);
        Spinner spinner = startMain().findViewById(R.id.chooseTagASP);
        // In the main spinner, index 0 is the built-in tag, so Home is at 1. Office's row is built
        // after Home's and before the check, so one row's colour must not change another's.
        View home = spinner.getAdapter().getView(1, null, spinner);
        spinner.getAdapter().getView(2, null, spinner);
        assertEquals(PTUtils.TagColor.RED.getValue(), colour(home, R.id.tagColorSpIV));

        ManageTagsActivity manage = start(ManageTagsActivity.class, new Intent()).get();
        ListView list = manage.findViewById(R.id.tagsList);
        // The manage list has no built-in tag, so Home is at index 0 there.
        home = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, null, list);
        assertEquals(PTUtils.TagColor.RED.getValue(), colour(home, R.id.tagColorLsIV));
    }

    private static int colour(View row, int id) {
        // Row icons are GradientDrawables; the fill comes back as a ColorStateList, and its
        // default colour is compared with the enum's value.
        return ((GradientDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void getAllTagsLeavesOutHiddenTagsPerScreen() {
        // saveTag stores both hide flags as false; updateTag then sets them. The boolean arguments
        // are hide-from-main, then hide-from-search.
        TagDataSource.updateTag(new Tag(saveTag("Main").getId(), "Main", PTUtils.TagColor.RED, true, false));
        TagDataSource.updateTag(new Tag(saveTag("Search").getId(), "Search", PTUtils.TagColor.RED, false, true));

        // The first argument drops tags hidden from main, and the second drops those hidden from
        // search. The built-in tag comes first and stays in every case, so both true leaves only
        // "No tag".
        assertEquals(Arrays.asList("No tag", "Main", "Search"), names(TagDataSource.getAllTags(false, false)));
        assertEquals(Arrays.asList("No tag", "Search"), names(TagDataSource.getAllTags(true, false)));
        assertEquals(Arrays.asList("No tag", "Main"), names(TagDataSource.getAllTags(false, true)));
        assertEquals(Arrays.asList("No tag"), names(TagDataSource.getAllTags(true, true)));
    }

    /**
     * Keeps the list's order, so the asserts also check the order getAllTags returns.
     */
    private static List<String> names(List<Tag> tags) {
        List<String> list = new ArrayList<>();
        for (Tag tag : tags) list.add(tag.getName());
        return list;
    }
}
