/*
 * Calls must follow an order. startSetup binds the service and sets setupDone only when the store
 * answers OK, and queryInventoryAsync and launchPurchaseFlow fail with ERROR_NOT_SET_UP until
 * then. A purchase spans two calls: launchPurchaseFlow stores the request code, item type and
 * listener, and handleActivityResult consumes them once the activity passes its result on. dispose
 * sets a flag that silences any later callbacks and unbinds the service.
 */
package com.seltemex.yugiohrulingnew.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (version 3): binds to it, checks that in-app
 * billing is supported, lists the owned items and runs the purchase flow. Every failure reaches
 * the listener as a failed BillingResult. Each purchase's data is checked against the store's
 * signature with the app's public key; a purchase that does not verify is never handed on.
 */
public class BillingHelper {
    /**
     * Codes from 0 upward come from the store's response bundles; the negative codes are produced
     * here, for failures the store never reported itself.
     */
    public static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int ERROR_REMOTE_EXCEPTION = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION_FAILED = -1003;
    static final int ERROR_SEND_INTENT_FAILED = -1004;
    static final int ERROR_NOT_SET_UP = -1010;

    private static final int API_VERSION = 3;
    private static final String TAG = "BillingHelper";

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private Context context;
    private String publicKey;
    private boolean debugLogging;
    /**
     * True only after the store answered RESPONSE_OK to the support check; cleared on disconnect
     * and on dispose.
     */
    private boolean setupDone;
    /**
     * Once set it is never cleared: a late service connection or inventory result is then dropped
     * instead of reaching its listener.
     */
    private boolean disposed;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Pending purchase state, written by launchPurchaseFlow just before the buy screen starts and
     * read by handleActivityResult; a null purchaseListener means no purchase is pending.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        // The application context is kept instead of the caller's, so binding and unbinding are
        // not tied to one activity.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * The listener gets one outcome: right away if the bind fails, otherwise when the connection
     * arrives. If dispose ran first, it gets nothing.
     */
    public void startSetup(final SetupListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                    // Any code other than 0 leaves setupDone false, and the listener receives the
                    // store's own code unchanged.
                    setupDone = response == RESPONSE_OK;
                    listener.onSetupFinished(new BillingResult(response, setupDone ? "Setup successful." : "In-app billing v3 is not supported."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(ERROR_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, nothing here sets the helper up again, so later queries and
                // purchases fail with ERROR_NOT_SET_UP.
                service = null;
                setupDone = false;
            }
        };
        logDebug("Binding to the billing service.");
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not try to unbind a connection that was never bound.
            serviceConnection = null;
            listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Lists the owned in-app items in the background and reports them on the main thread. Item
     * details (prices, titles) are never asked for, so querySkuDetails changes nothing.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final InventoryListener listener) {
        // This failure is reported synchronously on the caller's thread, unlike the other results,
        // which arrive through onPostExecute.
        if (!setupDone) {
            listener.onInventoryQueried(new BillingResult(ERROR_NOT_SET_UP, "Billing is not set up."), null);
            return;
        }
        final String packageName = context.getPackageName();
        new AsyncTask<Void, Void, BillingResult>() {
            Inventory inventory = new Inventory();

            @Override
            protected BillingResult doInBackground(Void... params) {
                String continuationToken = null;
                try {
                    // Owned items arrive in pages. Each response may carry a continuation token,
                    // and the loop asks again with it until the token is null or empty. A failing
                    // page abandons everything gathered so far.
                    do {
                        Bundle owned = service.getPurchases(API_VERSION, packageName, "inapp", continuationToken);
                        int response = getResponseCode(owned);
                        if (response != RESPONSE_OK) {
                            return new BillingResult(response, "Error querying owned items.");
                        }
                        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The two lists match by index, with item i's signature at position i, so
                        // a length mismatch makes the whole answer unusable.
                        if (purchases == null || signatures == null || signatures.size() != purchases.size()) {
                            return new BillingResult(ERROR_BAD_RESPONSE, "Owned items are missing from the response.");
                        }
                        for (int i = 0; i < purchases.size(); i++) {
                            // A purchase that fails verification is only logged and skipped; the
                            // query still succeeds with the remaining items.
                            if (verify(purchases.get(i), signatures.get(i))) {
                                inventory.addPurchase(new Purchase("inapp", purchases.get(i)));
                            } else {
                                Log.w(TAG, "Purchase signature verification failed; item left out: " + purchases.get(i));
                            }
                        }
                        continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (!TextUtils.isEmpty(continuationToken));
                } catch (RemoteException e) {
                    return new BillingResult(ERROR_REMOTE_EXCEPTION, "Error querying owned items: " + e);
                } catch (JSONException e) {
                    return new BillingResult(ERROR_BAD_RESPONSE, "Unreadable purchase data.");
                }
                return new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
            }

            @Override
            protected void onPostExecute(BillingResult result) {
                if (!disposed) {
                    // Runs on the main thread and is skipped after dispose. The inventory is
                    // passed only on success, and any failure gives the listener null.
                    listener.onInventoryQueried(result, result.isSuccess() ? inventory : null);
                }
            }
        }.execute();
    }

    /**
     * Asks the store for its buy screen and starts it; the outcome comes back through
     * handleActivityResult with the same request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   PurchaseListener listener, String extraData) {
        if (!setupDone) {
            listener.onPurchaseFinished(new BillingResult(ERROR_NOT_SET_UP, "Billing is not set up."), null);
            return;
        }
        try {
            logDebug("Buying " + sku);
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != RESPONSE_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the buy screen starts, so the result that comes back with this request
            // code finds its listener and item type.
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // With the listener cleared, a stray result for this request code is not claimed or
            // reported a second time.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(ERROR_SEND_INTENT_FAILED, "Failed to send the buy intent."), null);
        } catch (RemoteException e) {
            // Only getBuyIntent throws this, and it runs before this call stores any pending
            // state.
            listener.onPurchaseFinished(new BillingResult(ERROR_REMOTE_EXCEPTION, "RemoteException while starting the purchase."), null);
        }
    }

    /**
     * Returns false when the result is not the purchase flow's, so the activity handles it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result belongs to the purchase only when its code matches and a purchase is still
        // pending. The listener is taken and cleared first, so each purchase is reported at most
        // once.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        // A missing intent gives ERROR_BAD_RESPONSE (-1002). An intent without a RESPONSE_CODE
        // extra counts as OK, as getResponseCode treats a missing code.
        int response = data == null ? ERROR_BAD_RESPONSE : getResponseCode(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Checks run in order: activity result, store code, presence of data, signature, then
        // parsing. A canceled activity with store code 0 is reported as RESPONSE_USER_CANCELED
        // (1), and a canceled one with any other store code keeps that code.
        if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response == RESPONSE_OK ? RESPONSE_USER_CANCELED : response, "Purchase canceled."), null);
        } else if (response != RESPONSE_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else if (purchaseData == null) {
            listener.onPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "The store sent no purchase data."), null);
        } else if (!verify(purchaseData, signature)) {
            listener.onPurchaseFinished(new BillingResult(ERROR_VERIFICATION_FAILED, "Signature verification failed: " + purchaseData), null);
        } else {
            try {
                listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Purchase successful."), new Purchase(purchaseItemType, purchaseData));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "Unreadable purchase data."), null);
            }
        }
        // True even for failures, since the result belonged to the purchase flow and has been
        // reported.
        return true;
    }

    /**
     * A second call finds serviceConnection null and skips the unbind. Setting disposed also drops
     * any inventory result or service connection that arrives afterwards.
     */
    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        disposed = true;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
        purchaseListener = null;
    }

    // A missing response code means OK; the store may send it as an int or a long.
    private static int getResponseCode(Bundle bundle) {
        // A bundle holding Long 0 gives 0. A bundle without the key, or with a non-number value,
        // gives RESPONSE_OK. A null bundle gives ERROR_BAD_RESPONSE (-1002).
        Object code = bundle == null ? ERROR_BAD_RESPONSE : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : RESPONSE_OK;
    }

    // SHA1withRSA over the purchase data, with the app's key (base64 of its X.509 form); anything
    // unreadable does not verify.
    private boolean verify(String signedData, String signature) {
        try {
            // The key is parsed anew on every call, and a key string that is not valid base64
            // X.509 data throws, so verification fails.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // The bytes checked are the UTF-8 encoding of the data string exactly as the store
            // sent it, so the string must not be altered before this call.
            check.update(signedData.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
