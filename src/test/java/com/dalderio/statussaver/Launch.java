/*
 * Sets up each Robolectric test the same way. Files are written into the status folder or the
 * saved folder with chosen modification times. HomeActivity is then built from the launcher intent
 * with background tasks run inline, and the main looper is drained so scans and posted UI work
 * have finished. page and list then reach into the pager's fragments, laying a list out so its
 * rows exist as child views.
 */
package com.dalderio.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalderio.statussaver.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Starts the app as the launcher does and places status files where the app looks for them. */
final class Launch {

    /**
     * The folder is created on each call and returned whether or not it already existed; its path
     * sits under the per-test external storage root.
     */
    static File statusFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        folder.mkdirs();
        return folder;
    }

    /** Writes a real image, so that Glide can decode it, modified at the given time. */
    static File photo(File folder, String name, long modified) throws Exception {
        File file = new File(folder, name);
        // The format follows the name: .png gives PNG and every other name gives JPEG. The 8 by 8
        // size is what the full-screen photo test waits for.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), name.endsWith(".png") ? "png" : "jpg", file);
        // The time is set after writing, since writing stamps the current time; list order in the
        // tests comes from these values.
        file.setLastModified(modified);
        return file;
    }

    /** Writes a stand-in video file whose duration the host's media decoder reports. */
    static File video(File folder, String name, long modified, long duration_ms) throws Exception {
        File file = new File(folder, name);
        // The bytes do not carry the duration. It comes only from the metadata registered below,
        // so a file written without that call has none.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        file.setLastModified(modified);
        // The entry is keyed by the file's Uri as a data source, with the duration stored as a
        // decimal string of milliseconds.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration_ms));
        return file;
    }

    /** HomeActivity from the launcher intent, with storage granted unless said otherwise. */
    static HomeActivity home(boolean grant_storage) {
        HomeActivity home = start(grant_storage).get();
        idle();
        return home;
    }

    static ActivityController<HomeActivity> start(boolean grant_storage) {
        // AsyncTask work then runs at once on the calling thread, so a scan started during setup
        // has finished by the time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant the permission checks fail, and the activity asks for storage instead
        // of building its pages.
        if (grant_storage)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup();
    }

    static void idle() {
        // Runs every task queued on the main looper, which Robolectric's paused looper otherwise
        // holds back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's fragment: 0 is Recent, 1 is Saved. */
    static Fragment page(HomeActivity home, int position) {
        // Assumes the fragment manager lists the pages in pager order; asking for a page not yet
        // created throws IndexOutOfBoundsException.
        return home.getSupportFragmentManager().getFragments().get(position);
    }

    /** The list with this id on a page, laid out so that its rows are bound. */
    static RecyclerView list(HomeActivity home, int position, int id) {
        RecyclerView list = page(home, position).getView().findViewById(id);
        // RecyclerView creates and binds rows only during layout, which Robolectric does not run
        // on its own. 1080 by 4000 pixels leaves room for the eight rows the largest test taps.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}
