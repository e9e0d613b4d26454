/*
 * Resource lookups for the app: the launcher icon's resource id from the application info, and a
 * Bitmap decoded from any drawable id.
 */
package org.cocos2dx.lib.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResProxy {

    public static int getAppIconId(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static Bitmap getBitmapForId(Context context, int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }
}
