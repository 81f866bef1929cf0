// Stand-in for the real Google Mobile Ads library (not served by the Maven registry here): an ad request.
// The stand-in's banner is blank, so the child-directed tag changes nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
