/*
 * Shows status media files in three tabs (all, videos, images). The files come from the saved
 * folder or from the hidden statuses folder on external storage, chosen by is_saved. onCreateView
 * reads the sizes and the flag, derives pixel spacings from the screen size, binds the views and
 * one adapter per tab, then starts a load. GetAllData scans and sorts the folder on a background
 * thread into temporary lists and swaps them into the adapter-backed lists on the main thread.
 * setListing then shows either the selected tab's list or an empty-state message. The public
 * removeDeletedItems uses the index_no numbering assigned during the scan to drop an item from
 * every list.
 */
package com.dalderio.statussaver.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalderio.statussaver.R;
import com.dalderio.statussaver.activity.HomeActivity;
import com.dalderio.statussaver.adapter.StatusListAdapter;
import com.dalderio.statussaver.model.ImageStatus;
import com.dalderio.statussaver.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class StatusListFragment extends Fragment implements View.OnClickListener {
    private static final int TAB_ALL = 0;
    private static final int TAB_VIDEOS = 1;
    private static final int TAB_IMAGES = 2;
    private LinearLayout layout_main, layout_header, layout_alert;
    private TextView txt_all, txt_videos, txt_images, msg_alert, msg_open;
    private ProgressBar progress_loading;
    private Activity context;
    private TextView btn_whatsapp;
    private ImageView img_smiley;
    /**
     * -1 means no tab has been chosen yet, so the first setTab(TAB_ALL) passes its same-tab check,
     * and setListing counts zero items until a tab is set.
     */
    private int last_selected = -1;
    /**
     * Filled by calculatePadding from width and height and read only by setView.
     */
    private int widthSpacing5, widthSpacing10, widthSpacing12, widthSpacing15, widthSpacing20, widthSpacing25, widthSpacing40, widthSpacing63, widthSpacing150;
    private int heightSpacing3, heightSpacing5, heightSpacing7, heightSpacing8, heightSpacing10, heightSpacing15, heightSpacing35;
    private StatusListFragment fragment;
    private RecyclerView list_media_all, list_media_videos, list_media_images;
    private FrameLayout layout_youtube;
    private ImageView img_youtube;
    private TextView msg_watch_tutorial;
    /**
     * These are the lists the three adapters display. They change only on the main thread, in
     * onPostExecute and removeDeletedItems, each time followed by notifyDataSetChanged. arr_videos
     * and arr_images hold the same ImageStatus objects as arr_all.
     */
    private ArrayList<ImageStatus> arr_all = new ArrayList<>();
    private ArrayList<ImageStatus> arr_videos = new ArrayList<>();
    private ArrayList<ImageStatus> arr_images = new ArrayList<>();
    private Resources resources;
    private SwipeRefreshLayout swipe_data_layout;
    private StatusListAdapter adapter_all, adapter_videos, adapter_images;
    private View padding_1, padding_2, padding_3;
    /**
     * Every spacing and adapter size is computed from these; they are restored from the arguments
     * when the system recreates the fragment.
     */
    private int height, width;
    private HomeActivity home_activity;
    /**
     * True when this instance lists the saved folder and false for the statuses folder; it also
     * picks the empty-state text.
     */
    private boolean is_saved;

    /**
     * The system recreates the fragment with this constructor. Width, height and is_saved then
     * come back from the arguments in initialize; home_activity stays null.
     */
    public StatusListFragment() {
    }

    /**
     * newInstance also keeps width, height and is_saved in the fragment's arguments.
     */
    @SuppressLint("ValidFragment")
    public StatusListFragment(int width, int height, HomeActivity home_activity, boolean is_saved) {
        this.height = height;
        this.width = width;
        this.home_activity = home_activity;
        this.is_saved = is_saved;
    }

    public static Fragment newInstance(int width, int height, HomeActivity home_activity, boolean is_saved) {
        StatusListFragment f = new StatusListFragment(width, height, home_activity, is_saved);
        Bundle args = new Bundle();
        args.putInt("width", width);
        args.putInt("height", height);
        args.putBoolean("is_saved", is_saved);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        // Order matters: initialize supplies width, height and resources, which calculatePadding
        // and setView both read.
        initialize();
        calculatePadding();
        setView(view);
        return view;
    }

    private void initialize() {
        fragment = this;
        // getActivity is non-null only while the fragment is attached, which holds during
        // onCreateView.
        context = getActivity();
        resources = context.getResources();
        // Argument values overwrite the constructor values. After recreation the no-argument
        // constructor leaves width and height at 0, and every spacing would then be 0.
        if (getArguments() != null) {
            width = getArguments().getInt("width");
            height = getArguments().getInt("height");
            is_saved = getArguments().getBoolean("is_saved");
        }
    }

    // Spacing values derived as percentages of the screen height and width
    private void calculatePadding() {
        // Each heightSpacingN is close to N/480 of height. For example, height 1920 gives
        // 0.625*1920/100 = 12 for heightSpacing3, which matches 3*1920/480 = 12. The int cast
        // truncates.
        heightSpacing3 = (int) (0.625 * height / 100);
        heightSpacing5 = (int) (1.042 * height / 100);
        heightSpacing7 = (int) (1.458 * height / 100);
        heightSpacing8 = (int) (1.667 * height / 100);
        heightSpacing10 = (int) (2.083 * height / 100);
        heightSpacing15 = (int) (3.125 * height / 100);
        heightSpacing35 = (int) (7.292 * height / 100);

        // Each widthSpacingN is close to N/320 of width. For example, width 1080 gives
        // 6.25*1080/100 = 67.5, truncated to 67, for widthSpacing20.
        widthSpacing5 = (int) (1.563 * width / 100);
        widthSpacing10 = (int) (3.125 * width / 100);
        widthSpacing12 = (int) (3.75 * width / 100);
        widthSpacing15 = (int) (4.688 * width / 100);
        widthSpacing20 = (int) (6.25 * width / 100);
        widthSpacing25 = (int) (7.813 * width / 100);
        widthSpacing40 = (int) (12.5 * width / 100);
        widthSpacing63 = (int) (19.688 * width / 100);
        widthSpacing150 = (int) (46.875 * width / 100);
    }

    private void setView(View view) {
        layout_main = view.findViewById(R.id.layout_main);
        layout_main.setPadding(0, heightSpacing7, 0, 0);

        layout_header = view.findViewById(R.id.layout_header);
        layout_header.setPadding(widthSpacing20, heightSpacing5, widthSpacing20, heightSpacing5);

        txt_all = view.findViewById(R.id.txt_all);
        txt_all.setPadding(widthSpacing12, heightSpacing3, widthSpacing12, heightSpacing3);
        txt_all.setOnClickListener(this);

        padding_1 = view.findViewById(R.id.padding_1);
        // Layout params are changed in place before the first layout pass, which reads them then.
        padding_1.getLayoutParams().width = widthSpacing15;

        txt_videos = view.findViewById(R.id.txt_videos);
        txt_videos.setPadding(widthSpacing12, heightSpacing3, widthSpacing12, heightSpacing3);
        txt_videos.setOnClickListener(this);

        padding_2 = view.findViewById(R.id.padding_2);
        padding_2.getLayoutParams().width = widthSpacing15;

        txt_images = view.findViewById(R.id.txt_images);
        txt_images.setPadding(widthSpacing12, heightSpacing3, widthSpacing12, heightSpacing3);
        txt_images.setOnClickListener(this);

        padding_3 = view.findViewById(R.id.padding_3);
        padding_3.getLayoutParams().height = heightSpacing7;

        progress_loading = view.findViewById(R.id.progress_loading);

        layout_alert = view.findViewById(R.id.layout_alert);
        layout_alert.setPadding(widthSpacing25, heightSpacing35, widthSpacing25, 0);

        img_smiley = view.findViewById(R.id.img_smiley);
        // Width and height both use widthSpacing63, so the image stays square.
        img_smiley.getLayoutParams().width = widthSpacing63;
        img_smiley.getLayoutParams().height = widthSpacing63;

        msg_alert = view.findViewById(R.id.msg_alert);
        msg_alert.setPadding(0, heightSpacing15, 0, 0);

        msg_open = view.findViewById(R.id.msg_open);
        msg_open.setPadding(widthSpacing5, heightSpacing8, 0, heightSpacing10);

        btn_whatsapp = view.findViewById(R.id.btn_whatsapp);
        btn_whatsapp.setPadding(widthSpacing5, heightSpacing8, widthSpacing5, heightSpacing10);
        btn_whatsapp.setOnClickListener(this);

        layout_youtube = view.findViewById(R.id.layout_youtube);
        // This height and the top padding derive from width, so the block's shape follows the
        // screen width rather than the height.
        layout_youtube.getLayoutParams().height = widthSpacing150;
        layout_youtube.setPadding(0, widthSpacing10, 0, 0);
        layout_youtube.setOnClickListener(this);

        msg_watch_tutorial = view.findViewById(R.id.msg_watch_tutorial);
        msg_watch_tutorial.setPadding(0, 0, 0, widthSpacing10);

        img_youtube = view.findViewById(R.id.img_youtube);
        img_youtube.getLayoutParams().width = widthSpacing40;
        img_youtube.getLayoutParams().height = widthSpacing40;

        swipe_data_layout = view.findViewById(R.id.swipe_data_layout);
        swipe_data_layout.setColorSchemeColors(resources.getColor(R.color.colorAccent));

        // A swipe reloads with is_refresh true, so the current list stays visible under the swipe
        // spinner instead of the progress bar. setListing stops the spinner when the load ends. An
        // ad load is also requested, and any exception from it is ignored.
        swipe_data_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setData(true);
                try {
                    HomeActivity.getInstance().loadAd();
                } catch (Exception e) {
                }
            }
        });

        list_media_all = view.findViewById(R.id.list_media_all);
        list_media_all.setLayoutManager(new LinearLayoutManager(context));
        // Each adapter wraps one of the three lists. All three get the same sizes, the is_saved
        // flag and this fragment.
        adapter_all = new StatusListAdapter(arr_all, context, resources, width, height, is_saved, fragment);
        list_media_all.setAdapter(adapter_all);

        list_media_videos = view.findViewById(R.id.list_media_videos);
        list_media_videos.setLayoutManager(new LinearLayoutManager(context));
        adapter_videos = new StatusListAdapter(arr_videos, context, resources, width, height, is_saved, fragment);
        list_media_videos.setAdapter(adapter_videos);

        list_media_images = view.findViewById(R.id.list_media_images);
        list_media_images.setLayoutManager(new LinearLayoutManager(context));
        adapter_images = new StatusListAdapter(arr_images, context, resources, width, height, is_saved, fragment);
        list_media_images.setAdapter(adapter_images);

        // Adapters must exist before this load starts because onPostExecute notifies them. setTab
        // runs after all views are bound, since setListing touches them, and before setData, so
        // that the spinner, not the empty-state message, shows while loading.
        setTab(TAB_ALL);
        setData(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (is_saved) {
                if (HomeActivity.is_save_any_status) {
                    setData(false);
                    HomeActivity.is_save_any_status = false;
                }
            }
        }
    }

    /**
     * With is_refresh false, the lists and the alert are hidden and the progress bar is shown;
     * with true, the screen is left as it is. THREAD_POOL_EXECUTOR lets the scan start at once
     * instead of queueing behind other AsyncTasks on the default serial executor.
     */
    private void setData(boolean is_refresh) {
        if (!is_refresh) {
            progress_loading.setVisibility(View.VISIBLE);
            layout_alert.setVisibility(View.GONE);
            list_media_all.setVisibility(View.GONE);
            list_media_videos.setVisibility(View.GONE);
            list_media_images.setVisibility(View.GONE);
        }
        new GetAllData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The visible state depends only on the selected tab's count. For example, 5 images and 0
     * videos with TAB_VIDEOS selected shows the empty-state message even though arr_all is not
     * empty.
     */
    private void setListing() {
        if (swipe_data_layout.isRefreshing())
            swipe_data_layout.setRefreshing(false);

        int data_count = 0;
        if (last_selected == TAB_ALL)
            data_count = arr_all.size();
        else if (last_selected == TAB_VIDEOS)
            data_count = arr_videos.size();
        else if (last_selected == TAB_IMAGES)
            data_count = arr_images.size();

        progress_loading.setVisibility(View.GONE);

        if (data_count > 0) {
            if (layout_alert.getVisibility() == View.VISIBLE)
                layout_alert.setVisibility(View.GONE);

            if (last_selected == TAB_ALL) {
                list_media_all.setVisibility(View.VISIBLE);
                list_media_videos.setVisibility(View.GONE);
                list_media_images.setVisibility(View.GONE);
            } else if (last_selected == TAB_VIDEOS) {
                list_media_videos.setVisibility(View.VISIBLE);
                list_media_all.setVisibility(View.GONE);
                list_media_images.setVisibility(View.GONE);
            } else if (last_selected == TAB_IMAGES) {
                list_media_images.setVisibility(View.VISIBLE);
                list_media_all.setVisibility(View.GONE);
                list_media_videos.setVisibility(View.GONE);
            }
        } else {
            // The message text depends only on is_saved, not on the selected tab.
            if (is_saved)
                msg_alert.setText(resources.getString(R.string.msg_no_saved_status));
            else
                msg_alert.setText(resources.getString(R.string.msg_no_recent_status));

            if (layout_alert.getVisibility() == View.GONE)
                layout_alert.setVisibility(View.VISIBLE);

            list_media_all.setVisibility(View.GONE);
            list_media_videos.setVisibility(View.GONE);
            list_media_images.setVisibility(View.GONE);
        }
    }

    /**
     * Each run scans one folder. Results go into the task's own temp lists, so the adapter-backed
     * lists change only on the main thread, all at once, after the scan finishes.
     */
    private class GetAllData extends AsyncTask<Void, Void, Void> {
        ArrayList<ImageStatus> arr_all_temp = new ArrayList<>();
        ArrayList<ImageStatus> arr_videos_temp = new ArrayList<>();
        ArrayList<ImageStatus> arr_images_temp = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            String media_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses";

            String directory_path;
            if (is_saved)
                directory_path = Utility.getSavedPath();
            else
                directory_path = media_path;

            arr_all_temp.clear();
            arr_videos_temp.clear();
            arr_images_temp.clear();
            File myDir = new File(directory_path);
            // listFiles returns null when the folder is missing or unreadable. The temp lists then
            // stay empty and the empty-state message is shown.
            File[] allfiles = myDir.listFiles();
            if (allfiles != null) {
                // Sorts newest first; see Sorting.
                Arrays.sort(allfiles, new Sorting());

                // index_no counts only added files, so it equals the item's position in arr_all.
                // For example, a newest a.jpg, then notes.txt, then b.mp4 get 0, nothing, and 1.
                // Directories are skipped by isFile and also take no number.
                int index_no = 0;
                for (File oneFile : allfiles) {
                    if (oneFile.isFile()) {
                        long duration = 0;
                        boolean is_add = false;
                        boolean is_video = false;

                        // The image test is case-sensitive and matches the extension anywhere in
                        // the name. The video test lowercases the name first, so .MP4 counts but
                        // .JPG does not.
                        if (oneFile.getName().contains(".jpg") || oneFile.getName().contains(".png")) {
                            is_video = false;
                            is_add = true;
                        } else if (oneFile.getName().toLowerCase().contains(".mp4")) {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            // METADATA_KEY_DURATION is in milliseconds. Images, and videos whose
                            // metadata can't be read (corrupt or partly downloaded), keep a
                            // duration of 0.
                            try {
                                retriever.setDataSource(context, Uri.fromFile(oneFile));
                                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            } catch (Exception e) {
                            }
                            // release sits in its own try, so the retriever is freed even after a
                            // failed read. The file is added as a video either way.
                            try { retriever.release(); } catch (Exception e) { }

                            is_video = true;
                            is_add = true;
                        }

                        if (is_add) {
                            // The same object goes into arr_all and into one type list, so both
                            // carry the same index_no.
                            ImageStatus item = new ImageStatus(oneFile.getName(), oneFile.getAbsolutePath(), oneFile.lastModified(), duration, index_no, is_video);
                            arr_all_temp.add(item);

                            if (is_video) {
                                item.setIndex_no(index_no);
                                arr_videos_temp.add(item);
                            } else {
                                item.setIndex_no(index_no);
                                arr_images_temp.add(item);
                            }
                            index_no++;
                        }
                    }
                }
            }

            return null;
        }

        /**
         * This runs on the main thread, so clearing and refilling the shared lists and notifying
         * the adapters cannot overlap with list binding.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            arr_all.clear();
            arr_videos.clear();
            arr_images.clear();

            arr_all.addAll(arr_all_temp);
            arr_videos.addAll(arr_videos_temp);
            arr_images.addAll(arr_images_temp);
            adapter_all.notifyDataSetChanged();
            adapter_videos.notifyDataSetChanged();
            adapter_images.notifyDataSetChanged();

            // Shows the list or the empty message for the current tab and stops the swipe spinner
            // if it is running.
            setListing();

            if (progress_loading.getVisibility() == View.VISIBLE)
                progress_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the item with this index_no from each list, at most one per list. The early break
     * depends on every list being ascending by index_no. Null slots that an adapter's setList
     * added are skipped. An unknown index changes nothing but still refreshes the views.
     */
    public void removeDeletedItems(int index_no) {
        // Example: with arr_all index_nos 0, 1, 2, a call with 1 removes the second item. In
        // arr_images holding 0 and 2, the loop stops at 2 without removing anything.
        for (int i = 0; i < arr_all.size(); i++) {
            if (arr_all.get(i) == null)
                continue;
            if (arr_all.get(i).getIndex_no() == index_no) {
                arr_all.remove(i);
                break;
            } else if (arr_all.get(i).getIndex_no() > index_no)
                break;
        }

        for (int i = 0; i < arr_videos.size(); i++) {
            if (arr_videos.get(i) == null)
                continue;
            if (arr_videos.get(i).getIndex_no() == index_no) {
                arr_videos.remove(i);
                break;
            } else if (arr_videos.get(i).getIndex_no() > index_no)
                break;
        }

        for (int i = 0; i < arr_images.size(); i++) {
            if (arr_images.get(i) == null)
                continue;
            if (arr_images.get(i).getIndex_no() == index_no) {
                arr_images.remove(i);
                break;
            } else if (arr_images.get(i).getIndex_no() > index_no)
                break;
        }
        adapter_all.notifyDataSetChanged();
        adapter_videos.notifyDataSetChanged();
        adapter_images.notifyDataSetChanged();
        setListing();
    }

    /**
     * A click on the current tab returns early. Otherwise all three tabs are reset to the disabled
     * look, then only the chosen one is highlighted and recorded in last_selected. setListing then
     * switches the visible list without reloading data.
     */
    private void setTab(int position) {
        if (position == last_selected)
            return;

        txt_all.setTextColor(resources.getColor(R.color.colorTextDisable));
        txt_videos.setTextColor(resources.getColor(R.color.colorTextDisable));
        txt_images.setTextColor(resources.getColor(R.color.colorTextDisable));

        txt_all.setBackgroundColor(resources.getColor(R.color.colorBackgroundWhite));
        txt_videos.setBackgroundColor(resources.getColor(R.color.colorBackgroundWhite));
        txt_images.setBackgroundColor(resources.getColor(R.color.colorBackgroundWhite));

        if (position == TAB_ALL) {
            last_selected = TAB_ALL;
            txt_all.setTextColor(resources.getColor(R.color.colorTextWhite));
            txt_all.setBackgroundResource(R.drawable.tab_selected_black);
        } else if (position == TAB_VIDEOS) {
            last_selected = TAB_VIDEOS;
            txt_videos.setTextColor(resources.getColor(R.color.colorTextWhite));
            txt_videos.setBackgroundResource(R.drawable.tab_selected_black);
        } else if (position == TAB_IMAGES) {
            last_selected = TAB_IMAGES;
            txt_images.setTextColor(resources.getColor(R.color.colorTextWhite));
            txt_images.setBackgroundResource(R.drawable.tab_selected_black);
        }

        setListing();
    }

    @Override
    public void onClick(View v) {
        // Each tab click also asks HomeActivity to load an ad, ignoring any exception from it. The
        // checks are separate ifs, but a view matches at most one of them.
        if (v == txt_all) {
            setTab(TAB_ALL);
            try {
                HomeActivity.getInstance().loadAd();
            } catch (Exception e) {
            }
        }
        if (v == txt_videos) {
            setTab(TAB_VIDEOS);
            try {
                HomeActivity.getInstance().loadAd();
            } catch (Exception e) {
            }
        }
        if (v == txt_images) {
            setTab(TAB_IMAGES);
            try {
                HomeActivity.getInstance().loadAd();
            } catch (Exception e) {
            }
        }
        if (v == btn_whatsapp)
            openWhatsapp();

        if (v == layout_youtube)
            openYoutubeVideo();
    }

    /**
     * If no app can handle the view intent, startActivity throws ActivityNotFoundException, which
     * the catch ignores.
     */
    private void openYoutubeVideo() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(resources.getString(R.string.youtube_url)));

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void openWhatsapp() {
        // Without WhatsApp there is no launch intent; starting null throws and is swallowed.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Orders files by lastModified, newest first. Comparing 2000 with 1000 returns -1, so the file
     * modified at 2000 sorts ahead. Equal times return 0 and keep their listFiles order, since
     * Arrays.sort on objects is stable.
     */
    class Sorting implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            long obj1_lastmodified = o1.lastModified();
            long obj2_lastmodified = o2.lastModified();

            if (obj1_lastmodified > obj2_lastmodified)
                return -1;
            else if (obj1_lastmodified < obj2_lastmodified)
                return 1;
            else
                return 0;
        }
    }
}
