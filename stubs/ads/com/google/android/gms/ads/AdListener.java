// Stand-in for Google Mobile Ads, which no reachable registry serves: the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
