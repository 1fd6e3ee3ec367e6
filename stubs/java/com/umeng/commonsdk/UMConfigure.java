package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the analytics SDK's device-identifier call, which cannot be had here: it answers
 * with the device's Settings.Secure.ANDROID_ID.
 */
public class UMConfigure {

    public interface OnGetOaidListener {
        void onGetOaid(String oaid);
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        listener.onGetOaid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
