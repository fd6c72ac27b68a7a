// Stand-in for the store's in-app billing service (the store itself can't be had): it answers
// unpaid, with no purchases, and a buy attempt ends unpaid. Only a test's own grant() makes it
// hold a purchase. finishBuy() is the store's buy screen closing, whose result the host hands
// to the activity.
package standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingStore extends IInAppBillingService.Stub {
    public static final ComponentName COMPONENT =
            new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    private final Context context;
    private final List<String> owned = new ArrayList<>();
    private String buyingPackage;
    private String buyingSku;
    private String buyingPayload;

    public BillingStore(Context context) {
        this.context = context;
    }

    /** Only for tests: the store holds a paid purchase of this item. */
    public void grant(String sku) {
        owned.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : owned) {
            skus.add(sku);
            data.add(purchaseJson(packageName, sku, ""));
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buyingPackage = packageName;
        buyingSku = sku;
        buyingPayload = developerPayload;
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage(COMPONENT.getPackageName()).putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** The buy screen's answer to the last buy attempt: paid only for an item the store holds. */
    public Instrumentation.ActivityResult finishBuy() {
        Intent data = new Intent();
        if (buyingSku == null || !owned.contains(buyingSku)) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchaseJson(buyingPackage, buyingSku, buyingPayload));
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    private static String purchaseJson(String packageName, String sku, String payload) {
        try {
            return new JSONObject().put("packageName", packageName).put("productId", sku)
                    .put("purchaseState", 0).put("developerPayload", payload)
                    .put("purchaseToken", "token." + sku).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
