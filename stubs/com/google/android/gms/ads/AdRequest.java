// Stand-in for the ad SDK's request (the ad service is not rebuilt): the stand-in banner
// shows no targeted ads, so the targeting is taken and not kept.
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {
    public static final int GENDER_MALE = 1;

    public static class Builder {
        public Builder setGender(int gender) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
