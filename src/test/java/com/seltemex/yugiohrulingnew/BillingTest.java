/*
 * Drives the remove-ads purchase with a store registered as the device's billing service, or with
 * none at all, and checks what the activity stores and shows. Each test registers the store before
 * starting the activity so that billing setup can bind to it. A purchase goes through the
 * intent-sender request the activity makes, and the store's result is fed back as an activity
 * result.
 */
package com.seltemex.yugiohrulingnew;

import static com.seltemex.yugiohrulingnew.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.seltemex.yugiohrulingnew.model.RemoveAdsEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private MainActivity activity;

    private SharedPreferences settings() {
        return activity.getSharedPreferences("settings", 0);
    }

    private View banner() {
        return activity.findViewById(R.id.adView);
    }

    private View removeAdsButton() {
        return activity.findViewById(R.id.setting_remove_ads_btn);
    }

    /**
     * Looks for a log message under the app's tag that starts with the given text; the
     * two-argument form takes another tag, such as BillingHelper's.
     */
    private boolean logged(String start) {
        return logged("YuGiOhRuling", start);
    }

    private boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    private void removeAdsAndLetTheStoreAnswer(BillingStore store) {
        click(removeAdsButton());
        // The purchase flow must have asked for a result with request code 22291, and the store's
        // answer is handed back under that same code so the helper's handler claims it.
        assertEquals(22291, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Instrumentation.ActivityResult answer = store.finishBuy();
        shadowOf(activity).callOnActivityResult(22291, answer.getResultCode(), answer.getResultData());
        settle();
    }

    private void assertStillUnpaid() {
        // The default of true makes this fail when the key is missing, so it proves the key is
        // stored as false.
        assertFalse(settings().getBoolean("ambere_p_url_dipe", true));
        assertEquals(View.VISIBLE, removeAdsButton().getVisibility());
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void unpaidStoreKeepsTheBannerAndAPurchaseEndsUnpaid() {
        BillingStore store = registerStore();
        activity = start();
        // With a store bound, the key is written, as false. In the no-store test it is never
        // written.
        assertTrue(settings().contains("ambere_p_url_dipe"));
        assertFalse(settings().getBoolean("ambere_p_url_dipe", true));
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals("Ad", ((AdView) banner()).getText().toString());

        pick(activity, 2);
        removeAdsAndLetTheStoreAnswer(store);
        assertTrue(logged("Error purchasing: "));
        assertStillUnpaid();
    }

    @Test
    public void aGrantedPurchaseFailsTheSignatureCheckSoTheAdsStay() {
        BillingStore store = registerStore();
        // The store grants the item, but its purchase data does not verify with the app's key. The
        // helper drops it, and the inventory query still succeeds.
        store.grant("remove_ads");
        activity = start();
        assertTrue(logged("Query inventory was successful."));
        assertTrue(logged("BillingHelper", "Purchase signature verification failed"));
        assertFalse(settings().getBoolean("ambere_p_url_dipe", true));
        assertEquals(View.VISIBLE, banner().getVisibility());

        pick(activity, 2);
        assertEquals(View.VISIBLE, removeAdsButton().getVisibility());
        removeAdsAndLetTheStoreAnswer(store);
        assertTrue(logged("Error purchasing: BillingResult: Signature verification failed: "));
        assertFalse(logged("Purchase successful."));
        assertStillUnpaid();
    }

    @Test
    public void settingsHidesRemoveAdsOnTheRemoveAdsEvent() {
        activity = start();
        pick(activity, 2);
        EventBus.getDefault().post(new RemoveAdsEvent("Purchased!"));
        assertEquals(View.GONE, removeAdsButton().getVisibility());
    }

    @Test
    public void withoutAStoreSetupFailsAndRemoveAdsReportsAFailure() {
        activity = start();
        assertTrue(logged("Problem setting up in-app billing: "));
        pick(activity, 2);
        click(removeAdsButton());
        // With no store, setup never finished, so the purchase fails before any buy intent is
        // sent.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(logged("Error purchasing: "));
        assertFalse(settings().contains("ambere_p_url_dipe"));
        assertEquals(View.VISIBLE, removeAdsButton().getVisibility());
    }

    @Test
    public void closingTheAdRestartsTheActivity() {
        registerStore();
        activity = start();
        // Clicking the banner makes the activity finish and start a fresh MainActivity.
        click(banner());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}
