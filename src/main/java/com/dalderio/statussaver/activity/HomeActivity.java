/*
 * Main screen that, once both storage permissions are granted, shows two status lists (recent and
 * saved) in a ViewPager linked to a TabLayout with custom icon tabs, plus a banner ad. onCreate
 * runs initialize, getScreenDimens, calculatePadding and setView in that order, because the sizes
 * come from the measured screen and setView needs them. setView either calls startApp at once or
 * leaves it to onRequestPermissionsResult after the permission prompt. The activity and the screen
 * size sit in static fields that the pager's fragments, getInstance callers and the rate-us dialog
 * read. Each page change logs a screen to both analytics libraries, updates the tab selection
 * state and reloads the ad.
 */
package com.dalderio.statussaver.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.dalderio.statussaver.R;
import com.dalderio.statussaver.application.GlobalApplication;
import com.dalderio.statussaver.fragment.StatusListFragment;
import com.dalderio.statussaver.utility.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set in initialize; used as the Context for inflation, analytics, utilities and closeApp's
     * finish.
     */
    private static Activity context;
    /**
     * Returned by getInstance and handed to every StatusListFragment; it holds the most recently
     * created instance.
     */
    private static HomeActivity home_activity;
    /**
     * Screen size in pixels from getScreenDimens; static so that PagerAdapter and the rate-us
     * dialog read the same values.
     */
    private static int width, height;
    private Resources resources;

    private Tracker mTracker;

    /**
     * Each percentage in calculatePadding is the name's number over 480 for heights or over 320
     * for widths, e.g. 10/320 = 3.125%.
     */
    private int h5, h10, h12;
    private int w8, w10, w12, w32, w40, w50;

    private ViewPager viewPager;

    private PagerAdapter adapterViewPager;

    private static final int TAB_RECENT = 0;
    private static final int TAB_SAVED = 1;

    /**
     * Public flag reset to false on every onCreate; nothing in this class sets it to true.
     */
    public static boolean is_save_any_status;

    private FrameLayout layout_header;
    private TabLayout tab_home;
    private ImageView img_share, img_more;

    private AdView adView;

    @SuppressLint("WrongCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_home);

        // Order matters: calculatePadding reads width and height from getScreenDimens, and setView
        // uses the sizes computed there.
        initialize();
        getScreenDimens();
        calculatePadding();
        setView();

    }

    private void initialize() {
        context = HomeActivity.this;
        home_activity = HomeActivity.this;

        resources = getResources();

        is_save_any_status = false;
    }

    /**
     * Returns null until some instance has run initialize.
     */
    public static HomeActivity getInstance() {
        return home_activity;
    }

    private void getScreenDimens() {
        Display display = getWindowManager().getDefaultDisplay();
        // Jelly Bean and later read the size through Display.getSize; older versions fall back to
        // getWidth and getHeight.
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

    // Paddings and sizes as percentages of the screen dimensions
    private void calculatePadding() {

        // Worked example for a 720×1280 screen: h10 = 1280 × 2.083 / 100 = 26.66, truncated to 26;
        // w8 = 18; w10 = 22; w12 = 27; w32 = 72.
        h5 = (int) (height * 1.042 / 100);
        h10 = (int) (height * 2.083 / 100);
        h12 = (int) (height * 2.5 / 100);

        w8 = (int) (width * 2.5 / 100);
        w10 = (int) (width * 3.125 / 100);
        w12 = (int) (width * 3.75 / 100);
        // Unlike its neighbours this is int arithmetic, so the division truncates; width 725 gives
        // 7250 / 100 = 72.
        w32 = (int) (width * 10 / 100);
        w40 = (int) (width * 12.5 / 100);
        w50 = (int) (width * 15.625 / 100);
    }


    @SuppressLint("NewApi")
    private void setView() {

        try {

            // If this throws, mTracker stays null, and the tracking block in onPageSelected
            // catches the resulting exception.
            mTracker = ((GlobalApplication) getApplication()).getDefaultTracker();

        } catch (Exception e) {

        }

        layout_header = findViewById(R.id.layout_header);
        layout_header.setPadding(0, 0, w12, 0);

        tab_home = findViewById(R.id.tab_home);
        // Matches setTabView: the icon box is w32 wide, and each tab adds h10 of padding above and
        // below.
        tab_home.getLayoutParams().height = w32 + h10 + h10;
        tab_home.setTabIndicatorFullWidth(false);

        img_share = findViewById(R.id.img_share);
        img_share.getLayoutParams().width = w32;
        img_share.getLayoutParams().height = w32;
        // A w8 inset on each side leaves w32 − 2·w8 for the icon, e.g. 72 − 36 = 36 px on a
        // 720-wide screen.
        img_share.setPadding(w8, w8, w8, w8);
        img_share.setOnClickListener(HomeActivity.this);

        img_more = findViewById(R.id.img_more);
        img_more.getLayoutParams().width = w32;
        img_more.getLayoutParams().height = w32;
        img_more.setPadding(w8, w8, w8, w8);
        img_more.setOnClickListener(HomeActivity.this);

        // When a permission is missing, the request is sent and startApp waits for
        // onRequestPermissionsResult.
        if (checkAndRequestPermissions()) {
            startApp();
        }
    }

    /**
     * Reached from setView or from onRequestPermissionsResult, and only when both storage
     * permissions are held.
     */
    private void startApp() {

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                try {

                    // Any page other than TAB_SAVED is reported as Recent; the same label goes to
                    // the tracker and to the Firebase SELECT_CONTENT event.
                    if (i == TAB_SAVED) {
                        mTracker.setScreenName("Image~Saved");
                    } else {
                        mTracker.setScreenName("Image~Recent");
                    }
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Image");
                    if (i == TAB_SAVED) {
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Image~Saved");
                    } else {
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Image~Recent");
                    }
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screen");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sets selected to true only for the tab whose index equals the new page, both on
                // the custom view's first child and on that child's first child; the casts need
                // that view structure and custom views already set by setTabView.
                for (int j = 0; j < tab_home.getTabCount(); j++) {

                    LinearLayout tab_layout = (LinearLayout) tab_home.getTabAt(j).getCustomView();

                    tab_layout.getChildAt(0).setSelected(i == j);

                    LinearLayout content_layout = (LinearLayout) tab_layout.getChildAt(0);

                    content_layout.getChildAt(0).setSelected(i == j);
                }
                // Each page change requests a fresh banner.
                try {
                    loadAd();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Adapter first, then setupWithViewPager, which rebuilds the tabs from the adapter;
        // setTabView must come after it or getTabAt would miss the tabs or its custom views would
        // be dropped.
        adapterViewPager = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapterViewPager);

        viewPager.setCurrentItem(0);

        tab_home.setupWithViewPager(viewPager);

        setTabView(TAB_RECENT, R.drawable.btn_recent);
        setTabView(TAB_SAVED, R.drawable.btn_save);

        adView = findViewById(R.id.adView);
        // The listener is attached before the first load so that onAdLoaded can make the banner
        // visible.
        adView.setAdListener(adListener);
        loadAd();
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Created with the activity, before onCreate; it only reveals the banner and leaves failures
     * unhandled.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            adView.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Inflated without a parent and set as the custom view of tab pos. With a 720×1280 screen the
     * outer padding is 22/26 px, the inner padding is 18 px and the icon is 72 − 18 − 18 = 36 px
     * square.
     */
    private void setTabView(int pos, int tab_icon) {
        View customView = LayoutInflater.from(context).inflate(R.layout.custom_fix_tab, null);

        LinearLayout tab_layout = customView.findViewById(R.id.layout_tab);
        tab_layout.setPadding(w10, h10, w10, h10);

        LinearLayout content_layout = customView.findViewById(R.id.layout_content);
        content_layout.setPadding(w8, w8, w8, w8);
        content_layout.setBackgroundResource(R.drawable.btn_tab_bg);

        TextView img_tab = customView.findViewById(R.id.img_tab);
        img_tab.getLayoutParams().width = w32 - w8 - w8;
        img_tab.getLayoutParams().height = w32 - w8 - w8;
        img_tab.setBackgroundResource(tab_icon);

        tab_home.getTabAt(pos).setCustomView(customView);
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the two header icons; other clicks are ignored.
        if (v == img_share) {

            Utility.shareApp(context);
        } else if (v == img_more) {

            PopupMenu popup = new PopupMenu(HomeActivity.this, img_more);
            popup.getMenuInflater().inflate(R.menu.menu_main_more, popup.getMenu());
            popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (item.getItemId() == R.id.privacy_policy) {

                        Utility.viewPrivacyPolicy(context);
                    }

                    // Returning true consumes every menu item click, including items other than
                    // privacy_policy.
                    return true;
                }
            });
            popup.show();
        }
    }

    /**
     * Two pages; the boolean passed to StatusListFragment is false for recent and true for saved.
     * FragmentStatePagerAdapter may call getItem again when it recreates a page, which then reads
     * the current static fields.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case TAB_RECENT:

                    return StatusListFragment.newInstance(width, height, home_activity, false);

                case TAB_SAVED:

                    return StatusListFragment.newInstance(width, height, home_activity, true);

                // Positions outside the two tabs fall back to the recent list.
                default:
                    return StatusListFragment.newInstance(width, height, home_activity, false);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The custom tab views from setTabView take the place of these default titles.
            return "Page " + position;
        }

        @Override
        public int getCount() {
            // Must agree with TAB_RECENT and TAB_SAVED and the two setTabView calls.
            return 2;
        }
    }

    /**
     * Returns true only when both permissions are already granted; otherwise asks for just the
     * missing ones under REQUEST_ID_MULTIPLE_PERMISSIONS and returns false.
     */
    public boolean checkAndRequestPermissions() {
        int externalStoregeRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int externalStorageWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (externalStoregeRead != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (externalStorageWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:

                // Both entries start as granted, so a permission left out of this request because
                // it was already held still counts; the returned results then overwrite them.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty result, as on a cancelled prompt, takes neither branch, so the pager is
                // never built.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        try {
                            startApp();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // In either case a long toast is shown and the activity then finishes
                        // through closeApp.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }

                        closeApp();
                    }
                }
                break;
        }
    }

    /**
     * Finishes through the static context, which holds the last initialized instance.
     */
    private void closeApp() {

        try {
            context.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ties the request in checkAndRequestPermissions to the case handled in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 21;

    /**
     * super is not called, so Back does not close this screen directly; it shows the rate-us
     * dialog with the screen size.
     */
    @Override
    public void onBackPressed() {
        Utility.showRateUsDialog(context, width, height);
    }

}
