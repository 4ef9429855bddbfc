/*
 * Checks what each button on a list row does against real files. Save copies a status into the
 * saved folder, delete removes a saved file and its row, and the two share buttons send a
 * FileProvider Uri. Tapping a row opens a photo dialog or the video player. tap lays the list out,
 * clicks a view inside a row and drains the looper, and toast reads the message the action left.
 * ImageDetailActivity is built directly from the intent the row started, since Robolectric never
 * starts it on its own.
 */
package com.dalderio.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.dalderio.statussaver.activity.HomeActivity;
import com.dalderio.statussaver.activity.ImageDetailActivity;
import com.dalderio.statussaver.adapter.StatusListAdapter;
import com.dalderio.statussaver.model.ImageStatus;
import com.dalderio.statussaver.utility.Utility;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

    /**
     * This always uses the all-media list. row is a child index, which matches the item position
     * only because the laid-out list starts at the top.
     */
    private static void tap(HomeActivity home, int page, int row, int id) {
        RecyclerView list = Launch.list(home, page, R.id.list_media_all);
        list.getChildAt(row).findViewById(id).performClick();
        // The looper is drained so the toasts and list updates posted by the click have happened.
        Launch.idle();
    }

    private static String toast() {
        // Only the latest toast is kept in view, so each check must directly follow the action
        // whose message it expects.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveCopiesPhotosAndVideosIntoTheSavedFolder() throws Exception {
        File folder = Launch.statusFolder();
        File photo = Launch.photo(folder, "a.jpg", 2000);
        // The photo at 2000 is newer than the video at 1000, so the rows are photo, then video.
        File video = Launch.video(folder, "b.mp4", 1000, 3000);
        HomeActivity home = Launch.home(true);

        // Page 0 is Recent, and row 0 is the photo.
        tap(home, 0, 0, R.id.img_save);
        assertEquals(home.getString(R.string.msg_image_save), toast());
        // The copy keeps the status file's name and matches it byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(Utility.getSavedPath() + "a.jpg").toPath()));

        tap(home, 0, 1, R.id.img_save);
        assertEquals(home.getString(R.string.msg_video_save), toast());
        assertTrue(new File(Utility.getSavedPath() + "b.mp4").isFile());
    }

    @Test
    public void saveOfAFileGoneSinceTheScanSaysNotFound() throws Exception {
        File photo = Launch.photo(Launch.statusFolder(), "a.jpg", 1000);
        HomeActivity home = Launch.home(true);
        // The photo is removed after the scan, so the row still points at the vanished path.
        photo.delete();

        tap(home, 0, 0, R.id.img_save);

        assertEquals(home.getString(R.string.msg_file_not_found), toast());
        // A save that finds no file leaves nothing behind in the saved folder.
        assertFalse(new File(Utility.getSavedPath() + "a.jpg").exists());
    }

    @Test
    public void deleteRemovesTheSavedFileAndItsRow() throws Exception {
        Utility.createDirectoryIfNeccessary();
        // The video is placed straight in the saved folder, so only page 1 lists it.
        File saved = Launch.video(new File(Utility.getSavedPath()), "b.mp4", 1000, 3000);
        HomeActivity home = Launch.home(true);

        tap(home, 1, 0, R.id.img_delete);

        assertEquals(home.getString(R.string.msg_video_delete), toast());
        assertFalse(saved.exists());
        // The row leaves both the all list and the video list, and with nothing left the page
        // shows its alert.
        assertEquals(0, Launch.list(home, 1, R.id.list_media_all).getAdapter().getItemCount());
        assertEquals(0, Launch.list(home, 1, R.id.list_media_videos).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, Launch.page(home, 1).getView().findViewById(R.id.layout_alert).getVisibility());
    }

    @Test
    public void deleteOfAFileAlreadyGoneSaysNotFoundAndKeepsTheRow() throws Exception {
        Utility.createDirectoryIfNeccessary();
        File saved = Launch.photo(new File(Utility.getSavedPath()), "a.jpg", 1000);
        HomeActivity home = Launch.home(true);
        // The file is deleted outside the app, so the delete action finds no file.
        saved.delete();

        tap(home, 1, 0, R.id.img_delete);

        assertEquals(home.getString(R.string.msg_file_not_found), toast());
        // A delete that finds no file keeps the row in place.
        assertEquals(1, Launch.list(home, 1, R.id.list_media_all).getAdapter().getItemCount());
    }

    @Test
    public void aListGivenToSetListShowsItsEmptySlotAndStillDeletesTheItemsAfterIt() throws Exception {
        Utility.createDirectoryIfNeccessary();
        ArrayList<ImageStatus> items = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Times fall by 1000 per file, from 10000 for 0.jpg to 4000 for 6.jpg, so newest-first
            // order matches i.
            File saved = Launch.photo(new File(Utility.getSavedPath()), i + ".jpg", 10000 - i * 1000);
            // Each item is built as the scan would build it: duration 0, not a video, and index_no
            // equal to i.
            items.add(new ImageStatus(saved.getName(), saved.getAbsolutePath(), saved.lastModified(), 0, i, false));
        }
        HomeActivity home = Launch.home(true);

        ((StatusListAdapter) Launch.list(home, 1, R.id.list_media_all).getAdapter()).setList(items);
        // setList replaces the scanned list on the Saved page's all-media adapter. Child 7 exists
        // because the adapter adds one row: child 6 is a zero-height slot, so child 7 holds the
        // seventh item, 6.jpg.
        tap(home, 1, 7, R.id.img_delete);

        assertEquals(0, Launch.list(home, 1, R.id.list_media_all).getChildAt(6).getHeight());
        assertEquals(home.getString(R.string.msg_image_delete), toast());
        assertFalse(new File(Utility.getSavedPath() + "6.jpg").exists());
        // Six items remain, and the count of 7 includes the slot.
        assertEquals(7, Launch.list(home, 1, R.id.list_media_all).getAdapter().getItemCount());
    }

    private static Intent sharedIntent(HomeActivity home, int id) {
        // Row 0 of Recent is the only photo, a.jpg.
        tap(home, 0, 0, id);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without the read grant, the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dalderio.statussaver.com.akapps.easystatussaver.provider", uri.getAuthority());
        // The Uri path keeps the file's folders below the provider's root, so only its end is
        // compared.
        assertTrue(uri.getPath().endsWith("/WhatsApp/Media/.Statuses/a.jpg"));
        return send;
    }

    /**
     * Both share buttons in one test: FileProvider keeps the storage root of its first use for
     * the whole process, while Robolectric gives each test a storage folder of its own.
     */
    @Test
    public void shareAndShareToWhatsappSendTheFileThroughTheFileProvider() throws Exception {
        Launch.photo(Launch.statusFolder(), "a.jpg", 1000);
        HomeActivity home = Launch.home(true);

        // Plain share names no package, leaving the choice to the chooser; the other button
        // targets com.whatsapp.
        assertNull(sharedIntent(home, R.id.img_share).getPackage());
        assertEquals("com.whatsapp", sharedIntent(home, R.id.img_whatsapp).getPackage());
    }

    @Test
    public void tappingAPhotoShowsItFullScreenThroughGlide() throws Exception {
        Launch.photo(Launch.statusFolder(), "a.jpg", 1000);
        HomeActivity home = Launch.home(true);

        tap(home, 0, 0, R.id.layout_image);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        PhotoView photo = dialog.findViewById(R.id.full_image_view);
        // Glide decodes off the main thread, so this waits up to 100 rounds of 50 ms, about five
        // seconds, idling between checks. It stops once the drawable is the 8-pixel bitmap
        // Launch.photo wrote rather than any placeholder.
        for (int i = 0; i < 100 && !(photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 8); i++) {
            SystemClock.sleep(50);
            Launch.idle();
        }
        // This fails if the loop ran out before the image arrived.
        assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tappingAVideoPlaysItAndBackOrTheBackButtonCloses() throws Exception {
        File video = Launch.video(Launch.statusFolder(), "b.mp4", 1000, 3000);
        HomeActivity home = Launch.home(true);

        tap(home, 0, 0, R.id.layout_image);

        // b.mp4 is a video, so the row started the player instead of showing a dialog.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the activity, so it is built from the same intent.
        ImageDetailActivity player = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.player_view));
        // The video source is the file's absolute path, unchanged.
        assertEquals(video.getAbsolutePath(), view.getVideoURIString());
        // START means playback was begun during setup.
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        player.findViewById(R.id.img_back).performClick();
        assertTrue(player.isFinishing());

        // A second player checks the back button on its own instance, since the first one is
        // already finishing.
        player = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerClosesWithAMessageWhenTheVideoIsMissingOrUnnamed() {
        // A path with no file behind it gives the not-found message and closes the player.
        Intent intent = new Intent().putExtra(ImageDetailActivity.VIDEO_PATH, "/no/such/video.mp4");
        ImageDetailActivity player = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        assertEquals(player.getString(R.string.msg_file_not_found), toast());
        assertTrue(player.isFinishing());

        // With no VIDEO_PATH extra at all, the message differs.
        player = Robolectric.buildActivity(ImageDetailActivity.class, new Intent()).setup().get();
        assertEquals(player.getString(R.string.msg_something_wrong), toast());
        assertTrue(player.isFinishing());
    }
}
