package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's shared video (a sharing service, not rebuilt here).
 */
public final class ShareVideo extends ShareMedia {
    private Uri localUrl;

    public Uri getLocalUrl() {
        return localUrl;
    }

    public static final class Builder {
        private final ShareVideo video = new ShareVideo();

        public Builder setLocalUrl(Uri localUrl) {
            video.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return video;
        }
    }
}
