// Stand-in for the ad SDK's request (the ad service is not rebuilt): holds the targeting it is given.
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {
    public static final int GENDER_MALE = 1;

    final int gender;
    final Date birthday;

    private AdRequest(Builder builder) {
        this.gender = builder.gender;
        this.birthday = builder.birthday;
    }

    public static class Builder {
        private int gender;
        private Date birthday;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
