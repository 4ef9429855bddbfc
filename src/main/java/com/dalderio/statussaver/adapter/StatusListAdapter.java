/*
 * Shows a grid of saved or unsaved status images and videos as rows, and handles each row's share,
 * save, delete and full-view actions. The constructor stores the caller's list and works out every
 * pixel size from the given screen width and height. setList rebuilds that list with empty slots
 * before notifying the view. onBindViewHolder hides those slots and wires each row's buttons to
 * shareImage, saveImage and deleteImage, which report the result with a toast. The is_saved flag
 * decides whether a row offers delete or save.
 */
package com.dalderio.statussaver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalderio.statussaver.R;
import com.dalderio.statussaver.activity.HomeActivity;
import com.dalderio.statussaver.activity.ImageDetailActivity;
import com.dalderio.statussaver.fragment.StatusListFragment;
import com.dalderio.statussaver.model.ImageStatus;
import com.dalderio.statussaver.utility.Utility;
import com.dalderio.statussaver.widget.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class StatusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to shareImage: the first limits the share intent to one fixed app package, the second
     * leaves the choice to the system chooser.
     */
    private static final int APP_TYPE_WHATSAPP = 0;
    private static final int APP_TYPE_SHARE = 1;

    /**
     * Holds the caller's own list object after construction, so the in-place clear and addAll in
     * addAdViewInList also change the list the caller holds.
     */
    private ArrayList<ImageStatus> arr_images = new ArrayList<>();

    private Activity mContext;
    private int height, width;
    private Resources resources;
    private boolean is_saved;
    private StatusListFragment fragment;

    private int heightPadding, heightPaddingTiny;
    private int widthPadding, widthPaddingSmall;
    private int paddingViewWidth, iconPadding, actionsEndPadding, iconSize, videoIconSize;

    /**
     * The list is used as given, with no empty slots added; only setList inserts them.
     * countPadding must run here because every ViewHolder reads the size fields it fills.
     */
    public StatusListAdapter(ArrayList<ImageStatus> arr_images, Activity mContext, Resources resources, int width, int height, boolean is_saved, StatusListFragment fragment) {
        this.arr_images = arr_images;
        this.mContext = mContext;
        this.height = height;
        this.width = width;
        this.resources = resources;
        this.is_saved = is_saved;
        this.fragment = fragment;
        countPadding();
    }

    /**
     * Rebuilds the list first so that notifyDataSetChanged sees the final size, empty slots
     * included.
     */
    public void setList(ArrayList<ImageStatus> arr_images) {
        addAdViewInList(arr_images);
        notifyDataSetChanged();
    }

    /**
     * Adds a null before every sixth item, never at the front. With 13 items, i = 6 and i = 12
     * each get a null first, giving 15 entries. The new order is built in temp_list before
     * this.arr_images is cleared, so passing the adapter's own list still works.
     */
    private void addAdViewInList(ArrayList<ImageStatus> arr_images) {
        ArrayList<ImageStatus> temp_list = new ArrayList<>();
        for (int i = 0; i < arr_images.size(); i++) {
            if (i != 0)
                if (i % 6 == 0)
                    temp_list.add(null);
            temp_list.add(arr_images.get(i));
        }
        this.arr_images.clear();
        this.arr_images.addAll(temp_list);
    }

    /**
     * Turns screen percentages into whole pixels, rounding down. For width 720, iconSize = 90,
     * iconPadding = 27 and videoIconSize = 112 (112.5 rounded down). For height 1280,
     * heightPadding = 21 and heightPaddingTiny = 8.
     */
    private void countPadding() {
        heightPaddingTiny = (int) (height * 0.625 / 100.0);
        heightPadding = (int) (height * 1.667 / 100.0);
        widthPaddingSmall = (int) (width * 2.188 / 100.0);
        widthPadding = (int) (width * 2.5 / 100.0);
        paddingViewWidth = (int) (width * 3.125 / 100.0);
        iconPadding = (int) (width * 3.75 / 100.0);
        actionsEndPadding = (int) (width * 6.25 / 100.0);
        iconSize = (int) (width * 12.5 / 100.0);
        videoIconSize = (int) (width * 15.625 / 100.0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View v = mLayoutInflater.inflate(R.layout.row_status, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder != null) {

            final ImageStatus image = arr_images.get(position);
            final ViewHolder item_holder = (ViewHolder) holder;

            // A null slot from addAdViewInList holds no status, so its row takes no space.
            holder.itemView.getLayoutParams().height = image == null ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (image == null)
                return;

            // Saved rows show delete and hide save, and unsaved rows do the reverse. Each button's
            // spacer view toggles with it, so the gaps stay even.
            if (is_saved) {
                item_holder.padding_1.setVisibility(View.VISIBLE);
                item_holder.img_delete.setVisibility(View.VISIBLE);
                item_holder.padding_3.setVisibility(View.GONE);
                item_holder.img_save.setVisibility(View.GONE);
            } else {
                item_holder.padding_1.setVisibility(View.GONE);
                item_holder.img_delete.setVisibility(View.GONE);
                item_holder.padding_3.setVisibility(View.VISIBLE);
                item_holder.img_save.setVisibility(View.VISIBLE);
            }

            if (image.isIs_video()) {
                item_holder.img_video.setVisibility(View.VISIBLE);
                item_holder.layout_duration.setVisibility(View.VISIBLE);
                item_holder.txt_duration.setText(Utility.getDurationFromLong(image.getDuration()));
            } else {
                item_holder.img_video.setVisibility(View.GONE);
                item_holder.layout_duration.setVisibility(View.GONE);
            }

            // A null path, an empty path or the literal text "null" in any case all fall back to
            // the default drawable without calling Glide.
            if (image.getImage_path() != null && !image.getImage_path().equalsIgnoreCase("null") && !image.getImage_path().equalsIgnoreCase("")) {

                if (image.isIs_video()) {

                    // For videos Glide draws a frame from the file, with a quarter-size thumbnail
                    // shown first while the full frame loads.
                    GlideApp
                            .with(mContext)
                            .load(image.getImage_path())
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .thumbnail(0.25f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(item_holder.img_status);

                } else {
                    // SIZE_ORIGINAL makes Glide decode the image at full resolution instead of
                    // scaling it to the view.
                    GlideApp
                            .with(mContext)
                            .load(image.getImage_path())
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(item_holder.img_status);
                }

            } else {
                item_holder.img_status.setImageResource(R.drawable.default_image);
            }

            // Each listener captures this row's image, so a click acts on the status that was
            // bound last to this holder.
            item_holder.img_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareImage(APP_TYPE_WHATSAPP, image.getImage_path(), image.isIs_video());
                }
            });

            item_holder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The is_saved checks repeat the visibility rule above, so a hidden button
                        // does nothing even if it gets a click.
                        if (is_saved) {
                            deleteImage(position, image.getImage_path(), image.isIs_video(), image.getIndex_no());
                        }
                    } catch (Exception e) {
                    }
                }
            });

            item_holder.img_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareImage(APP_TYPE_SHARE, image.getImage_path(), image.isIs_video());
                }
            });

            item_holder.img_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!is_saved) {
                            saveImage(image.getImage_path(), image.isIs_video());
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Videos open ImageDetailActivity with the path under the "video_path" extra. Images
            // open a full-screen dialog whose PhotoView lets the user zoom the full-size picture.
            item_holder.layout_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (image.isIs_video()) {
                        Intent video_intent = new Intent(mContext, ImageDetailActivity.class);
                        video_intent.putExtra("video_path", image.getImage_path());
                        mContext.startActivity(video_intent);
                        mContext.overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out);
                    } else {
                        AlertDialog.Builder info_dialog = new AlertDialog.Builder(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        View header = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_layout, null);
                        PhotoView photoview = header.findViewById(R.id.full_image_view);
                        GlideApp
                                .with(mContext)
                                .load(image.getImage_path())
                                .placeholder(R.drawable.default_image)
                                .error(R.drawable.default_image)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(photoview);
                        info_dialog.setView(header);
                        AlertDialog alert = info_dialog.create();
                        alert.show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the null slots added by addAdViewInList.
        return arr_images.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Every size is set once here from the adapter's precomputed fields, so recycled rows keep
         * them. Binding only changes visibility, content and listeners.
         */
        LinearLayout layout_main;
        FrameLayout layout_image;
        ImageView img_status, img_video, img_whatsapp, img_delete, img_share, img_save;
        LinearLayout layout_duration, layout_actions;
        TextView txt_duration;
        View padding_1, padding_2, padding_3;

        ViewHolder(View view) {
            super(view);
            layout_main = view.findViewById(R.id.layout_main);
            layout_main.setPadding(0, 0, 0, heightPadding);
            layout_image = view.findViewById(R.id.layout_image);
            img_video = view.findViewById(R.id.img_video);
            img_video.getLayoutParams().width = videoIconSize;
            img_video.getLayoutParams().height = videoIconSize;
            img_status = view.findViewById(R.id.img_status);
            layout_duration = view.findViewById(R.id.layout_duration);
            layout_duration.setPadding(widthPadding, heightPadding, widthPadding, heightPadding);
            txt_duration = view.findViewById(R.id.txt_duration);
            txt_duration.setPadding(widthPaddingSmall, heightPaddingTiny, widthPaddingSmall, heightPaddingTiny);
            layout_actions = view.findViewById(R.id.layout_actions);
            layout_actions.setPadding(0, 0, actionsEndPadding, 0);
            img_whatsapp = view.findViewById(R.id.img_whatsapp);
            img_whatsapp.getLayoutParams().width = iconSize;
            img_whatsapp.getLayoutParams().height = iconSize;
            img_whatsapp.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            padding_1 = view.findViewById(R.id.padding_1);
            padding_1.getLayoutParams().width = paddingViewWidth;
            img_delete = view.findViewById(R.id.img_delete);
            img_delete.getLayoutParams().width = iconSize;
            img_delete.getLayoutParams().height = iconSize;
            img_delete.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            padding_2 = view.findViewById(R.id.padding_2);
            padding_2.getLayoutParams().width = paddingViewWidth;
            img_share = view.findViewById(R.id.img_share);
            img_share.getLayoutParams().width = iconSize;
            img_share.getLayoutParams().height = iconSize;
            img_share.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            padding_3 = view.findViewById(R.id.padding_3);
            padding_3.getLayoutParams().width = paddingViewWidth;
            img_save = view.findViewById(R.id.img_save);
            img_save.getLayoutParams().width = iconSize;
            img_save.getLayoutParams().height = iconSize;
            img_save.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
    }

    /**
     * Builds an ACTION_SEND intent whose MIME type follows the video flag. Any failure, such as no
     * app able to handle the intent, is swallowed without a message.
     */
    private void shareImage(int type, String image_path, boolean isVideo) {
        try {
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            if (isVideo) {
                share_intent.setType("video/*");
            } else {
                share_intent.setType("image/*");
            }
            if (type == APP_TYPE_WHATSAPP) {
                share_intent.setPackage("com.whatsapp");
            }
            try {
                File img_file = new File(image_path);
                // The authority is the app's package name plus a fixed suffix. FileProvider throws
                // if it does not match a declared provider or the file lies outside its configured
                // paths, and the catch then falls back to the raw path parsed as a URI.
                Uri image_uri = FileProvider.getUriForFile(mContext,
                        mContext.getApplicationContext().getPackageName() + ".com.akapps.easystatussaver.provider", img_file);
                share_intent.putExtra(Intent.EXTRA_STREAM, image_uri);
            } catch (Exception e) {
                e.printStackTrace();
                share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image_path));
            }
            // Lets the receiving app read the content URI for this one share.
            share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(Intent.createChooser(share_intent, "Share to"));
        } catch (Exception e) {
        }
    }

    /**
     * Gives exactly one toast for every outcome. The fragment is told to drop the item, by the
     * image's index number, only after the file really was removed.
     */
    private void deleteImage(int position, String image_path, boolean isVideo, int index_no) {
        String msg;
        try {
            File file = new File(image_path);
            // A file that is already gone gets the not-found message and leaves the list
            // unchanged.
            if (file.exists()) {
                if (Utility.removeFileFromStorage(image_path)) {
                    if (isVideo) {
                        msg = mContext.getResources().getString(R.string.msg_video_delete);
                    } else {
                        msg = mContext.getResources().getString(R.string.msg_image_delete);
                    }
                    fragment.removeDeletedItems(index_no);
                } else {
                    if (isVideo) {
                        msg = mContext.getResources().getString(R.string.msg_video_not_delete);
                    } else {
                        msg = mContext.getResources().getString(R.string.msg_image_not_delete);
                    }
                }
            } else {
                msg = mContext.getResources().getString(R.string.msg_file_not_found);
            }
        } catch (Exception e) {
            if (isVideo) {
                msg = mContext.getResources().getString(R.string.msg_video_not_delete);
            } else {
                msg = mContext.getResources().getString(R.string.msg_image_not_delete);
            }
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the status into the saved folder under its original file name. An existing file with
     * that name is overwritten, because FileOutputStream truncates it.
     */
    private void saveImage(String path, boolean isVideo) {
        String msg;
        try {

            File file = new File(path);
            String destination_path = Utility.getSavedPath() + Utility.getFileNameFromPath(path);

            // The target folder must exist, or be created, before any copy. If that fails, a
            // general error message is shown.
            if (!Utility.createDirectoryIfNeccessary()) {
                msg = mContext.getResources().getString(R.string.msg_something_wrong);
            } else {
                if (file.exists()) {
                    // Both streams are closed even when a read or write fails.
                    try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(destination_path)) {
                        // Copies 1 KB at a time until read returns -1 at end of file; a 2,500-byte
                        // file takes writes of 1024, 1024 and 452 bytes.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // The success message is chosen only after the whole copy finishes, since any
                    // exception skips straight to the not-saved message.
                    if (isVideo) {
                        msg = mContext.getResources().getString(R.string.msg_video_save);
                    } else {
                        msg = mContext.getResources().getString(R.string.msg_image_save);
                    }
                    try {
                        // Sets a static flag on HomeActivity recording that at least one status
                        // was saved.
                        HomeActivity.is_save_any_status = true;
                    } catch (Exception e) {
                    }
                } else {
                    msg = mContext.getResources().getString(R.string.msg_file_not_found);
                }
            }
        } catch (Exception e) {
            if (isVideo) {
                msg = mContext.getResources().getString(R.string.msg_video_not_save);
            } else {
                msg = mContext.getResources().getString(R.string.msg_image_not_save);
            }
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
