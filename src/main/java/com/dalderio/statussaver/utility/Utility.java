/*
 * Static helpers for the app's saved-status folder and for a few screen actions. getSavedPath
 * builds the folder path that createDirectoryIfNeccessary creates and that callers join file names
 * to. getFileNameFromPath and removeFileFromStorage work on plain path strings. The store link is
 * built from the running package name and is used both by the share action and by the rate
 * dialog's positive button. Every outside activity is started inside a try block that catches and
 * ignores any exception.
 */
package com.dalderio.statussaver.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.dalderio.statussaver.R;

import java.io.File;
import java.util.Locale;

public class Utility {

    private static final String SAVED_FOLDER = "StatusSaver";

    /**
     * The app's own folder for saved statuses, ending in a separator so a file name can be
     * appended.
     */
    public static String getSavedPath() {
        // The storage root is resolved on every call, so nothing is cached; a root of /sdcard
        // gives /sdcard/StatusSaver/.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + SAVED_FOLDER + File.separator;
    }

    /**
     * Creates the saved folder when it is missing. Returns true when the folder exists afterwards.
     */
    public static boolean createDirectoryIfNeccessary() {
        File directory = new File(getSavedPath());
        // isDirectory is checked first, so an existing folder returns true without calling mkdirs.
        // When a plain file already occupies the path, both checks fail and the result is false.
        return directory.isDirectory() || directory.mkdirs();
    }

    public static String getFileNameFromPath(String path) {
        // With no separator, lastIndexOf gives -1 and the whole string is returned; /a/b.jpg gives
        // b.jpg.
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    public static boolean removeFileFromStorage(String path) {
        // Returns false when nothing was deleted, for example when the file is already gone.
        return new File(path).delete();
    }

    /**
     * Milliseconds as minutes and seconds, e.g. 75000 gives "1:15".
     */
    public static String getDurationFromLong(long duration) {
        // Integer division truncates, so 999 ms shows as 0:00 and 5000 ms as 0:05; %02d pads the
        // seconds to two digits.
        long seconds = duration / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private static String getStoreLink(Activity context) {
        // The link is built from the running package name, so a build with a different application
        // id links to its own page.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static void shareApp(Activity context) {
        try {
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setType("text/plain");
            share_intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, getStoreLink(context)));
            // createChooser wraps the send intent, so the activity actually started is a chooser
            // titled Share to, with the text intent carried inside it.
            context.startActivity(Intent.createChooser(share_intent, "Share to"));
        } catch (Exception e) {
        }
    }

    public static void viewPrivacyPolicy(Activity context) {
        openUrl(context, context.getString(R.string.privacy_policy_url));
    }

    private static void openUrl(Activity context, String url) {
        // An exception from parsing or starting is caught and ignored, so a URL that no app can
        // open leaves the screen as it was.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
        }
    }

    /**
     * Offers to rate the app on its store page or to exit, which finishes the activity. The
     * dialog takes 90 percent of the screen width.
     */
    public static void showRateUsDialog(final Activity context, int width, int height) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.btn_rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUrl(context, getStoreLink(context));
                    }
                })
                .setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit finishes the calling activity itself, not just the dialog.
                        context.finish();
                    }
                })
                .create();
        dialog.show();
        // The size is set after show(), since the window takes its layout when it is shown. For
        // example, a width of 1080 pixels gives 972.
        dialog.getWindow().setLayout(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
