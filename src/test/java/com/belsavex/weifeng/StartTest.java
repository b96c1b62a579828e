/*
 * Launches the app from the manifest's launcher intent under Robolectric and walks the first-run
 * flow: the splash guide, the welcome dialog with the user agreement, the permission requests,
 * then home. start builds a screen and idles its looper for one second. When a screen finishes at
 * once, launch follows the intent it started, and printScreen then logs the visible texts of the
 * final activity and of any showing dialog. grantAll answers requests in the fixed PERMISSIONS
 * order, so the tests also check the order in which the screens ask. Stored flags, such as the
 * guide flag, decide which screen launch stops on.
 */
package com.belsavex.weifeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belsavex.weifeng.activity.SplashActivity;
import com.belsavex.weifeng.activity.UserProtocolAndPolicyActivity;
import com.belsavex.weifeng.activity.WelcomeActivity;
import com.belsavex.weifeng.utils.UtilsWF;
import com.belsavex.weifeng.utils.WFAppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way a phone's launcher does and prints what is on screen. README's start
 * command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order matters: grantAll expects each request to name the next entry, one permission at a
     * time.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Starts the activity the manifest names as launcher, through the package manager, follows a
     * screen that hands straight on to the next, and prints what is on screen.
     */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        // Follows the chain only while the current screen is finishing and has started another.
        // The first screen that stays up ends the loop and is returned.
        while (activity.isFinishing() && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(intent);
        }
        printScreen(activity);
        return activity;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is found by name from the intent's component; asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // After setup brings the activity to resume, one second of looper time lets work posted
        // with a delay of up to a second run.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    static void printScreen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // The dialog's texts are added only while the latest dialog is still showing, so a
        // dismissed one is not printed.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        // The pager is reported 1-based, so current item 2 of 3 prints "page 3 of 3".
        if (view instanceof ViewPager) texts.add("page " + (((ViewPager) view).getCurrentItem() + 1) + " of " + ((ViewPager) view).getAdapter().getCount());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Grants the four permissions one request at a time, as the user taps "allow". */
    static void grantAll(Activity activity) {
        for (String permission : PERMISSIONS) {
            // Each step checks that the last request names this permission at index 0, then grants
            // it and reports the grant. The assertion on the next round shows the activity then
            // asks for the following permission.
            assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            activity.onRequestPermissionsResult(UtilsWF.REQUEST_PERMISSION_CODE, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    @Test
    public void freshInstallGuideThenWelcomeAgreementThenHome() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        ViewPager pager = splash.findViewById(R.id.view_pager_splash);
        // The guide has three pages; the enter button is looked for after moving to the last,
        // index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        View enter = null;
        // Each child page has its own enter button, and only the visible one is taken.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.splash_enter_btn);
            if (button.getVisibility() == View.VISIBLE) enter = button;
        }
        // Entering asks for the four permissions before the splash starts the welcome screen.
        enter.performClick();
        grantAll(splash);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = (WelcomeActivity) start(next);
        View content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_content);
        // Tapping the agreement text opens the protocol screen but leaves the dialog showing.
        content.performClick();
        assertEquals(UserProtocolAndPolicyActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The right button accepts, and the welcome screen then asks for the same four
        // permissions.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right_btn).performClick();
        grantAll(welcome);
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Both flags end up stored: the guide is marked as seen and the agreement is recorded.
        assertTrue(UtilsWF.getConstantBoolean(welcome, "guide_new_splash"));
        assertTrue(WFAppPreference.getBoolean(welcome, "user_protocol_and_policy"));
    }

    @Test
    public void returningUserGoesStraightToWelcome() throws Exception {
        // With the guide flag set, the splash hands straight to welcome, so launch follows it and
        // lands on the agreement dialog.
        UtilsWF.saveConstantBoolean(RuntimeEnvironment.getApplication(), "guide_new_splash", true);
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusalWithDontAskAgainLeadsToTheAppSettingsAndTheRequestsGoOnOnReturn() throws Exception {
        // Both screens share the refusal flow, so each runs the same steps.
        for (Class<? extends Activity> screen : List.of(SplashActivity.class, WelcomeActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            screen.getMethod("requestAllPermission").invoke(activity);
            // A denial of CAMERA brings up a dialog whose right button opens this app's details
            // page in the system settings.
            activity.onRequestPermissionsResult(UtilsWF.REQUEST_PERMISSION_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right_btn).performClick();
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:" + activity.getPackageName(), settings.getDataString());
            Object refused = shadowOf(activity).getLastRequestedPermission();
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null); // allowed there, then back
            // On return from settings the activity asks again, so a new request replaces the
            // refused one.
            assertNotSame(refused, shadowOf(activity).getLastRequestedPermission());
            grantAll(activity);
            // With all four granted, the screen finishes.
            assertTrue(activity.isFinishing());
        }
    }
}
