package com.client.clockpunch;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.design.widget.NavigationView;

import com.client.clockpunch.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each runs in a new PTApplication, created from the manifest, and
 * starts screens as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void useDefaultFormats() {
        // The settings singleton outlives each test's application.
        AppSettings.getInstance().setDateFormat(false);
        AppSettings.getInstance().setTimeFormat(false);
    }

    @After
    public void closeDatabase() {
        PTApplication.closeDB();
    }

    /** Starts the launcher activity from the package manager's launch intent. */
    protected static ActivityController<MainActivity> launchMain() {
        Intent launch = PTApplication.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(PTApplication.getAppContext().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Starts MainActivity after the terms were accepted on an earlier start. */
    protected static MainActivity startMain() {
        SharedPreferencesManager.saveTermsOfUseAccepted();
        return launchMain().get();
    }

    /** Picks a drawer item as the user does and returns the Intent it started. */
    protected static Intent pickDrawerItem(MainActivity main, int itemId) {
        NavigationView navView = main.findViewById(R.id.navView);
        main.onNavigationItemSelected(navView.getMenu().findItem(itemId));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the activity an Intent names, resolved through the manifest. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
