/*
 * Plays one video file, whose path arrives as the VIDEO_PATH intent extra, with a back button
 * sized from the screen width. onCreate measures the screen, derives the sizes, binds the views
 * and then calls setData. setData starts playback with a MediaController, or shows a toast and
 * closes if the path is empty, the file is absent or anything throws. Every exit goes through
 * closeActivity, which finishes with a fade-in/slide-out-bottom transition.
 */
package com.dalderio.statussaver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalderio.statussaver.R;

import java.io.File;

public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {

    private Activity context;
    private int width, height;
    private Resources resources;

    private int w17, w50, h50;

    /**
     * Intent extra key under which the caller passes the file path.
     */
    public static final String VIDEO_PATH = "video_path";
    private String video_path = "";

    private VideoView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_image_detail);

        initialize();
        getScreenDimens();
        calculatePadding();
        setView();
        setData();
    }

    private void initialize() {

        context = ImageDetailActivity.this;
        resources = context.getResources();
    }

    @SuppressLint("NewApi")
    private void getScreenDimens() {

        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
    }

    private void calculatePadding() {

        // For width 720: w17 = 38 and w50 = 112, so the back button is 112 px square with 38 px
        // padding, leaving 36 px for the icon.
        w17 = (int) (width * 5.313 / 100);
        w50 = (int) (width * 15.625 / 100);

        h50 = (int) (height * 10.412 / 100);
    }

    private void setView() {

        img_back = findViewById(R.id.img_back);
        img_back.getLayoutParams().width = w50;
        img_back.getLayoutParams().height = w50;
        img_back.setPadding(w17, w17, w17, w17);
        img_back.setOnClickListener(ImageDetailActivity.this);

        layout_video = findViewById(R.id.layout_video);
        playerView = findViewById(R.id.player_view);
    }

    private void setData() {

        try {

            // With no extra this is null, the equals call throws, and the catch shows the generic
            // error and closes.
            video_path = getIntent().getStringExtra(VIDEO_PATH);

            if (!video_path.equals("")) {
                File file = new File(video_path);
                if (file.exists()) {
                    MediaController mediaController = new MediaController(this);
                    // The controller anchors to the player so its playback controls appear over
                    // the video.
                    mediaController.setAnchorView(playerView);

                    Uri uri = Uri.parse(video_path);
                    playerView.setMediaController(mediaController);
                    playerView.setVideoURI(uri);
                    playerView.requestFocus();
                    // Puts the VideoView's surface above the activity window's own drawing.
                    playerView.setZOrderOnTop(true);
                    playerView.start();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.msg_file_not_found), Toast.LENGTH_LONG).show();
                    closeActivity();
                }

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.msg_something_wrong), Toast.LENGTH_LONG).show();
                closeActivity();
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.msg_something_wrong), Toast.LENGTH_LONG).show();
            closeActivity();
        }
    }

    private ImageView img_back;
    private FrameLayout layout_video;

    @Override
    public void onClick(View v) {

        if (v == img_back) {
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed starts finishing; closeActivity then applies the custom exit
        // transition.
        super.onBackPressed();
        closeActivity();
    }

    /**
     * overridePendingTransition right after finish sets the exit animation for this close.
     */
    private void closeActivity() {

        context.finish();
        context.overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom);
    }

}
