/*
 * Sets up app-wide services once per process. onCreate gets the Firebase Analytics instance,
 * starts the Mobile Ads SDK with the app ID from resources, and keeps the Google Analytics
 * instance in a static field. It then calls Utility.createDirectoryIfNeccessary and ignores any
 * exception from it. getDefaultTracker builds the tracker lazily from that instance, so onCreate
 * must have run first.
 */
package com.dalderio.statussaver.application;

import android.app.Application;
import android.content.Context;

import com.dalderio.statussaver.R;
import com.dalderio.statussaver.utility.Utility;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class GlobalApplication extends Application {
    private Context context;
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(context, context.getResources().getString(R.string.ADMOB_APP_ID));
        sAnalytics = GoogleAnalytics.getInstance(this);
        try {
            Utility.createDirectoryIfNeccessary();
        } catch (Exception e) {
        }
    }

    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null)
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        return sTracker;
    }
}
