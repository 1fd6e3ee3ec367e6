/*
 * Sends each simple channel call through a launched MainActivity and checks its reply or side
 * effect. The effects covered are stored plug-in config, settings in shared preferences, a started
 * web view, toasts, and the device identifiers. setUp clears the SettingsStore singleton before
 * launching, so each test and each repeat of setUp reads settings from storage again.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.ym.fxy.MainActivity;
import com.ym.fxy.R;
import com.ym.fxy.webview.CreditWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PluginChannelTest {
    private Context app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The store is a process-wide singleton; each test starts a new app.
        Field instance = SettingsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        activity = AppHarness.launch();
    }

    @Test
    public void getOaidAnswersTheAndroidId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The reply to getOAID is a one-entry map holding the ANDROID_ID set just before.
        assertEquals(Collections.singletonMap("oaid", "a1b2c3d4e5f60718"), AppHarness.call(activity, "getOAID")[0]);
    }

    @Test
    public void openCreditWebViewLoadsTheAddress() {
        AppHarness.call(activity, "openCreditAndroidWebViewChannel", "_h5Url", "https://credit.example/apply");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreditWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a real CreditWebViewActivity to see which URL its
        // web view loaded.
        WebView webView = Robolectric.buildActivity(CreditWebViewActivity.class, started).setup().get()
                .findViewById(R.id.credit_web_view);
        assertEquals("https://credit.example/apply", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void getChannelStoresTheChannel() {
        AppHarness.call(activity, "getChannel", "_channel", "huawei");
        assertEquals("huawei", PluginConfig.channel);
    }

    @Test
    public void isAgreeYesRecordsTheConsentForTheNextStart() throws Exception {
        AppHarness.call(activity, "isAgree", "_isAgree", "YES");
        assertEquals("YES", PluginConfig.agreeState);
        // Running setUp again drops the store and relaunches, so the accepted flag must have been
        // saved, not just held in memory.
        setUp();
        assertTrue(SettingsStore.getInstance(app).isAgreementAccepted());
    }

    @Test
    public void isAgreeNoLeavesTheAgreementUnset() {
        AppHarness.call(activity, "isAgree", "_isAgree", "NO");
        assertEquals("NO", PluginConfig.agreeState);
        assertFalse(SettingsStore.getInstance(app).isAgreementAccepted());
    }

    @Test
    public void getImeiAnswersTheDeviceImeiWhenAllowed() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        // Before READ_PHONE_STATE is granted the reply still has the imei key, with a null value.
        assertEquals(Collections.singletonMap("imei", null), AppHarness.call(activity, "getIMEI")[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(Collections.singletonMap("imei", "861234567890123"), AppHarness.call(activity, "getIMEI")[0]);
    }

    @Test
    public void showToastShowsTheMessage() {
        AppHarness.call(activity, "showToast", "msg", "已提交");
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyedMainActivityIsDropped() {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Destroying a MainActivity clears the one MainApplication holds.
        assertNull(MainApplication.getMainActivity());
    }

    @Test
    public void productIdIsKeptInTheAppSettings() {
        SettingsStore.getInstance(app).setProductId("p-42");
        // The product id is written to the app_settings preferences under product_id.
        assertEquals("p-42", app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("product_id", null));
    }
}
