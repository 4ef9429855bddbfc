// Stand-in for Google Play services ads (AdListener): the one callback the app uses.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
