/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It holds only the members
 * this app calls. There is no ad server: every request fails with ERROR_CODE_NO_FILL, so the app's
 * own fallback chain runs.
 */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    private final Location location;

    private AdRequest(Builder builder) {
        location = builder.location;
    }

    public Location getLocation() {
        return location;
    }

    public static class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
