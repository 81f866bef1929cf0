// Stand-in for the real Google Mobile Ads library (not served by the Maven registry here): an ad request,
// with whether it is tagged as child-directed.
package com.google.android.gms.ads;

public class AdRequest {

    final boolean childDirected;

    private AdRequest(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public static class Builder {
        private boolean childDirected;

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(childDirected);
        }
    }
}
