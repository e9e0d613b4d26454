package org.cocos2dx.lib.classes;

import android.os.Bundle;

import com.facebook.FacebookSdk;

import lib.badambiz.google.pay.GooglePayHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. It sets the bridges going with what Lua can't pass: the activity itself.
 */
public class BadamBaseActivity extends Cocos2dxActivity {

    private static BadamBaseActivity instance;

    /**
     * The running activity, null before the start and after it is destroyed.
     */
    public static BadamBaseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        GooglePayHelper.initialize(this);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
