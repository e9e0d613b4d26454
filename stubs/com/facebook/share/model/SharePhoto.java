package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK's shared photo (a sharing service, not rebuilt here).
 */
public final class SharePhoto extends ShareMedia {
    private Bitmap bitmap;
    private String caption;
    private boolean userGenerated;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCaption() {
        return caption;
    }

    public boolean getUserGenerated() {
        return userGenerated;
    }

    public static final class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            photo.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            photo.caption = caption;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            photo.userGenerated = userGenerated;
            return this;
        }

        /**
         * The SDK's build() makes a new photo; here later setter calls still change the built one.
         */
        public SharePhoto build() {
            return photo;
        }
    }
}
