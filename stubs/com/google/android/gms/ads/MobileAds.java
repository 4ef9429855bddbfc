// Stand-in for Google Play services ads (MobileAds), which cannot be had here: nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
