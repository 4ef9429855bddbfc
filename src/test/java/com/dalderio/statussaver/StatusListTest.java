/*
 * Covers how the two pages scan and show their folders. It checks which files count as photos or
 * videos, their newest-first order and duration labels, state kept across recreation and
 * empty-folder messages. It also covers the all, image and video filters, reloading the Saved
 * page, pull to refresh, and removing an item from every list. Each test writes files first,
 * launches through Launch, and reads rows back from lists that Launch.list lays out.
 */
package com.dalderio.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalderio.statussaver.activity.HomeActivity;
import com.dalderio.statussaver.fragment.StatusListFragment;
import com.dalderio.statussaver.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StatusListTest {

    private static String duration(RecyclerView list, int row) {
        View duration = list.getChildAt(row).findViewById(R.id.layout_duration);
        // A row whose duration block is hidden returns the marker photo instead of a time.
        return duration.getVisibility() == View.VISIBLE ? ((TextView) duration.findViewById(R.id.txt_duration)).getText().toString() : "photo";
    }

    private static View pageView(HomeActivity home, int position, int id) {
        return Launch.page(home, position).getView().findViewById(id);
    }

    @Test
    public void recentListHasPhotosAndVideosNewestFirstAndNothingElse() throws Exception {
        File folder = Launch.statusFolder();
        Launch.video(folder, "old.mp4", 1000, 5000);
        Launch.photo(folder, "a.jpg", 2000);
        Launch.photo(folder, "b.png", 3000);
        Launch.video(folder, "new.MP4", 4000, 75000);
        new File(folder, "notes.txt").createNewFile();
        // Newest first gives new.MP4, b.png, a.jpg, old.mp4. The upper-case extension still
        // counts, while the text file and the directory named like a photo are left out, leaving
        // 4.
        new File(folder, "folder.jpg").mkdir();

        HomeActivity home = Launch.home(true);

        RecyclerView all = Launch.list(home, 0, R.id.list_media_all);
        assertEquals(4, all.getAdapter().getItemCount());
        // 75000 ms shows as 1:15, and 5000 ms as 0:05.
        assertEquals("1:15", duration(all, 0));
        assertEquals("photo", duration(all, 1));
        assertEquals("photo", duration(all, 2));
        assertEquals("0:05", duration(all, 3));
    }

    @Test
    public void aVideoWithoutReadableMetadataIsListedWithoutADuration() throws Exception {
        File folder = Launch.statusFolder();
        // Two bytes and no registered metadata, so no duration can be read.
        Files.write(new File(folder, "partial.mp4").toPath(), new byte[]{0, 0});
        // Modified at time 0, so the video written just now sorts first.
        Launch.photo(folder, "a.jpg", 0);

        HomeActivity home = Launch.home(true);

        RecyclerView all = Launch.list(home, 0, R.id.list_media_all);
        assertEquals(2, all.getAdapter().getItemCount());
        // The row is still listed, and its duration block still shows, reading 0:00.
        assertEquals("0:00", duration(all, 0));
    }

    @Test
    public void pagesKeepTheirFolderAndSizesWhenTheScreenIsRecreated() throws Exception {
        Launch.photo(Launch.statusFolder(), "a.jpg", 1000);
        Launch.photo(Launch.statusFolder(), "b.jpg", 2000);
        Utility.createDirectoryIfNeccessary();
        Launch.photo(new File(Utility.getSavedPath()), "saved.jpg", 1000);
        // start is used instead of home so the controller stays at hand for recreate.
        ActivityController<HomeActivity> controller = Launch.start(true);
        Launch.idle();
        // Page 1's header padding is measured before recreation so it can be compared afterwards.
        int header_padding = pageView(controller.get(), 1, R.id.layout_header).getPaddingLeft();

        controller.recreate();
        Launch.idle();

        HomeActivity home = controller.get();
        // A positive value shows the padding was actually set, so the equality check means
        // something.
        assertTrue(header_padding > 0);
        assertEquals(header_padding, pageView(home, 1, R.id.layout_header).getPaddingLeft());
        // The Saved page still lists its one file after recreation.
        assertEquals(1, Launch.list(home, 1, R.id.list_media_all).getAdapter().getItemCount());
    }

    @Test
    public void emptyOrMissingFoldersShowTheirMessages() {
        // No files are written, so the status folder is missing and the saved folder is empty.
        HomeActivity home = Launch.home(true);

        assertEquals(View.VISIBLE, pageView(home, 0, R.id.layout_alert).getVisibility());
        assertEquals(View.GONE, pageView(home, 0, R.id.list_media_all).getVisibility());
        assertEquals(home.getString(R.string.msg_no_recent_status), ((TextView) pageView(home, 0, R.id.msg_alert)).getText().toString());
        assertEquals(home.getString(R.string.msg_no_saved_status), ((TextView) pageView(home, 1, R.id.msg_alert)).getText().toString());
    }

    @Test
    public void filtersShowOnlyTheirKindAndHighlightTheChoice() throws Exception {
        Launch.photo(Launch.statusFolder(), "a.jpg", 1000);
        HomeActivity home = Launch.home(true);
        TextView txt_all = (TextView) pageView(home, 0, R.id.txt_all);
        TextView txt_images = (TextView) pageView(home, 0, R.id.txt_images);

        // Choosing images swaps the all list for the images list and recolours both labels.
        txt_images.performClick();
        assertEquals(View.VISIBLE, pageView(home, 0, R.id.list_media_images).getVisibility());
        assertEquals(View.GONE, pageView(home, 0, R.id.list_media_all).getVisibility());
        assertEquals(1, Launch.list(home, 0, R.id.list_media_images).getAdapter().getItemCount());
        assertEquals(home.getResources().getColor(R.color.colorTextWhite), txt_images.getCurrentTextColor());
        assertEquals(home.getResources().getColor(R.color.colorTextDisable), txt_all.getCurrentTextColor());

        // There is one photo and no videos, so the videos filter hides both lists and shows the
        // alert.
        pageView(home, 0, R.id.txt_videos).performClick();
        assertEquals(View.GONE, pageView(home, 0, R.id.list_media_images).getVisibility());
        assertEquals(View.GONE, pageView(home, 0, R.id.list_media_videos).getVisibility());
        assertEquals(View.VISIBLE, pageView(home, 0, R.id.layout_alert).getVisibility());
    }

    @Test
    public void savedTabReloadsWhenShownAfterASave() throws Exception {
        Launch.photo(Launch.statusFolder(), "a.jpg", 1000);
        HomeActivity home = Launch.home(true);
        // Nothing has been saved yet.
        assertEquals(0, Launch.list(home, 1, R.id.list_media_all).getAdapter().getItemCount());

        Launch.list(home, 0, R.id.list_media_all).getChildAt(0).findViewById(R.id.img_save).performClick();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The Saved count is read only after page 1 is shown and the looper drained.
        Launch.idle();

        assertEquals(1, Launch.list(home, 1, R.id.list_media_all).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pageView(home, 1, R.id.list_media_all).getVisibility());
    }

    @Test
    public void pullToRefreshListsANewFileAndStopsTheSpinner() throws Exception {
        File folder = Launch.statusFolder();
        Launch.photo(folder, "a.jpg", 1000);
        HomeActivity home = Launch.home(true);
        Launch.photo(folder, "b.jpg", 2000);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) pageView(home, 0, R.id.swipe_data_layout);
        long now = SystemClock.uptimeMillis();
        // A drag down from y 10 to y 1000 in steps of 70, with every event sharing one timestamp.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1000; y += 70)
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The drag alone starts the spinner.
        assertTrue(swipe.isRefreshing());
        // The layout reports the pull at the end of its spinner animation, which only a drawn
        // frame runs; Robolectric draws none, so the listener that the pull reaches is called here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The looper is drained so the work queued by the refresh has run before the checks.
        Launch.idle();

        // b.jpg was written after launch, so it appears only through the refresh.
        assertEquals(2, Launch.list(home, 0, R.id.list_media_all).getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void removeDeletedItemsTakesTheItemOutOfEveryListHoldingIt() throws Exception {
        File folder = Launch.statusFolder();
        Launch.photo(folder, "a.jpg", 3000);
        Launch.video(folder, "b.mp4", 2000, 1000);
        // Newest first, the order is a.jpg, b.mp4, c.jpg.
        Launch.photo(folder, "c.jpg", 1000);
        HomeActivity home = Launch.home(true);

        ((StatusListFragment) Launch.page(home, 0)).removeDeletedItems(2);

        // Index 2 names an image here: the all list drops from 3 to 2 and the image list to 1,
        // while the video list keeps its one item.
        assertEquals(2, Launch.list(home, 0, R.id.list_media_all).getAdapter().getItemCount());
        assertEquals(1, Launch.list(home, 0, R.id.list_media_videos).getAdapter().getItemCount());
        assertEquals(1, Launch.list(home, 0, R.id.list_media_images).getAdapter().getItemCount());
    }
}
