// Stand-in for Google Mobile Ads, which no reachable registry serves: the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
