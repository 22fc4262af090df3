// A stand-in for Google Mobile Ads' AdRequest: an empty request, since nothing is sent.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
