// Stand-in for simple-fb's Photo (Facebook publishing is not rebuilt here).
package com.sromku.simple.fb.entities;

import android.graphics.Bitmap;

public class Photo {
    private Photo() {
    }

    /**
     * Setters here discard their arguments, so photos stay empty.
     */
    public static class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setImage(Bitmap image) {
            return this;
        }

        public Builder setPrivacy(Privacy privacy) {
            return this;
        }

        public Photo build() {
            return new Photo();
        }
    }
}
