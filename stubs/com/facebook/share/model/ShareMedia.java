package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's share model (a sharing service, not rebuilt here): a photo or a
 * video to share.
 */
public abstract class ShareMedia {
}
