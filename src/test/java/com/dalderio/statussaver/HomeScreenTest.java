/*
 * Drives HomeActivity through Robolectric as a user would. It checks the storage permission
 * request and both possible answers, the header's share button and overflow menu, the back-button
 * rating dialog, the empty Recent page's buttons, the banner, and tab selection with its logged
 * tracking. Every test starts from Launch.home, which runs the launcher intent and drains the main
 * looper. Most tests read back the intent the activity launched through started(), which pops the
 * shadow's queue of started intents.
 */
package com.dalderio.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.PopupMenu;

import com.dalderio.statussaver.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Order matters here, because assertArrayEquals compares the activity's request element by
     * element.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * This must end in the package id under test, since Utility builds the link from
     * getPackageName.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.dalderio.statussaver";

    /**
     * getNextStartedActivity removes the intent it returns, so a second call gives the next one,
     * and null once none are queued.
     */
    private static Intent started(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void storageIsAskedForThenGrantingShowsThePagerAndRefusingCloses() {
        HomeActivity home = Launch.home(false);
        // With storage not granted, the activity has already asked during setup; its request code
        // is replayed below to answer it.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // There is no adapter until permission is granted, so the pages are not built yet.
        assertNull(((ViewPager) home.findViewById(R.id.viewPager)).getAdapter());

        home.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(((ViewPager) home.findViewById(R.id.viewPager)).getAdapter());

        // The fresh activity is answered with the first launch's request code, which only works
        // while that code is the same on every launch.
        home = Launch.home(false);
        // One refusal among the two permissions is enough to show the toast and finish.
        home.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void headerShareOffersTheStoreLink() {
        HomeActivity home = Launch.home(true);
        home.findViewById(R.id.img_share).performClick();

        Intent chooser = started(home);
        // shareApp wraps the send intent in a chooser, so the text is found under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_LINK));
    }

    @Test
    public void privacyPolicyMenuItemOpensThePolicy() {
        HomeActivity home = Launch.home(true);
        home.findViewById(R.id.img_more).performClick();

        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        // Runs the item's handler as a tap would; flags 0 asks for no special behaviour.
        menu.getMenu().performIdentifierAction(R.id.privacy_policy, 0);

        Intent view = started(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(home.getString(R.string.privacy_policy_url), view.getDataString());
    }

    @Test
    public void backOffersRatingOrExit() {
        HomeActivity home = Launch.home(true);
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back alone does not finish; only the dialog's negative button does.
        assertFalse(home.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button listeners run from a message on the main looper, so idle is needed
        // before their effect can be seen.
        Launch.idle();
        assertEquals(STORE_LINK, started(home).getDataString());

        // A second back shows a new dialog, which getLatestDialog then returns.
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Launch.idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void emptyStateOpensWhatsappWhenInstalled() {
        HomeActivity home = Launch.home(true);
        View button = Launch.page(home, 0).getView().findViewById(R.id.btn_whatsapp);
        button.performClick();
        // With no such package installed, the button starts nothing.
        assertNull(started(home));

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registering the activity with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for com.whatsapp, so the same button then starts it.
        PackageManager packages = home.getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packages).addIntentFilterForActivity(whatsapp, launcher);
        button.performClick();
        assertEquals("com.whatsapp", started(home).getComponent().getPackageName());
    }

    @Test
    public void emptyStateTutorialOpensTheVideo() {
        HomeActivity home = Launch.home(true);
        Launch.page(home, 0).getView().findViewById(R.id.layout_youtube).performClick();

        Intent view = started(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(home.getString(R.string.youtube_url), view.getDataString());
    }

    @Test
    public void bannerShowsOnceItsAdHasLoaded() {
        HomeActivity home = Launch.home(true);
        // Only visibility is checked, right after Launch.home has drained the main looper.
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void choosingATabMarksItSelectedAndTracksTheScreen() {
        HomeActivity home = Launch.home(true);
        TabLayout tabs = home.findViewById(R.id.tab_home);

        tabs.getTabAt(1).select();
        // Idle lets the pager move and the tab listeners run before the checks.
        Launch.idle();

        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(tabs.getTabAt(1).getCustomView().findViewById(R.id.img_tab).isSelected());
        assertFalse(tabs.getTabAt(0).getCustomView().findViewById(R.id.img_tab).isSelected());
        // get(0) is the first entry under this tag, so nothing lacking Image~Saved may be logged
        // there before the selection, including at launch on tab 0.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("Image~Saved"));
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        // The analytics event must carry both the select_content name and the same screen label.
        assertTrue(event.contains("select_content") && event.contains("Image~Saved"));
    }
}
