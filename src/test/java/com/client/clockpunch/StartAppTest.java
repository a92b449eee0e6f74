/*
 * Starts the main screen on a fresh install and checks its first state. The database file exists,
 * the action bar is set, and the button offers clocking in. The tag spinner holds only the
 * built-in tag.
 */
package com.client.clockpunch;

import android.widget.Button;
import android.widget.Spinner;

import com.client.clockpunch.Activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartAppTest extends AppTest {

    @Test
    public void mainActivityStartsWithTheInitialTagAndClockInCaption() {
        MainActivity main = startMain();

        assertTrue(PTApplication.getAppContext().getDatabasePath("clockpunch.db").exists());
        assertNotNull(main.getSupportActionBar());
        Button clockInOut = main.findViewById(R.id.clockInOutB);
        assertEquals(main.getString(R.string.clock_in), clockInOut.getText().toString());
        Spinner tags = main.findViewById(R.id.chooseTagASP);
        // Only the seeded tag exists, with id 1 and the "no tag" title; the other tests move
        // punches to this id.
        assertEquals(1, tags.getCount());
        Tag initialTag = (Tag) tags.getSelectedItem();
        assertEquals(1L, initialTag.getId());
        assertEquals(main.getString(R.string.no_tag_title), initialTag.getName());
    }
}
