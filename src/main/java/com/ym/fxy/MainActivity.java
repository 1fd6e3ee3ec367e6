package com.ym.fxy;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import app.plugin.FaceOcrPlugin;
import app.plugin.MainApplication;
import app.plugin.SettingsStore;
import io.flutter.embedding.android.FlutterActivity;

/**
 * The app's start: the Flutter host activity, with the plug-in on its engine.
 */
public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.setMainActivity(this);
        FaceOcrPlugin.registerWith(getFlutterEngine(), this);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it is still this instance, so a newer activity set meanwhile is kept.
        if (MainApplication.getMainActivity() == this) {
            MainApplication.setMainActivity(null);
        }
        super.onDestroy();
    }

    /** The device's IMEI, or null when the app may not read it. */
    public String getImei() {
        // Without the phone-state permission the answer is null rather than an exception.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getImei();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The user accepted the agreement in the Flutter screens. */
    public void onAgreementAccepted() {
        SettingsStore.getInstance(this).setAgreementAccepted(true);
    }
}
