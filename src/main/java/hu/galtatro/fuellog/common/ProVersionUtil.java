/*
 * Decides whether the pro features are unlocked and starts the in-app purchase of the pro item
 * through the Play Billing client. checkIsProInstalled tries three sources in order: a cached
 * preference flag, an installed pro package signed with the same key, and the in-app purchases the
 * billing client reports. It caches a positive result, or a confirmed negative one, in the
 * preference. startPurchaseFlow connects a billing client when needed, looks up the product
 * details for the given key and launches the purchase screen. A client it creates itself marks
 * MainActivity.isProVersion when the purchase completes.
 */
package hu.galtatro.fuellog.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import hu.galtatro.fuellog.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ProVersionUtil {

    /**
     * Reports through callback exactly once on every path; billingClient is used as given, without
     * startConnection, before querying purchases.
     */
    public static void checkIsProInstalled(Context context, BillingClient billingClient, ProInstalledCallback callback) {
        final SharedPreferences preferences = context.getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        // A stored true short-circuits every other check, so once set it is not re-verified here.
        if (preferences.getBoolean(Constants.appIsPro, false)) {
            callback.isProInstalled(true);
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(512);
        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo.packageName.equals(Constants.proPackage)) {
                // The package name alone is not enough: the pro package must carry the same
                // signing certificate as this app before it counts, and that result is cached.
                if (packageManager.checkSignatures(context.getPackageName(), packageInfo.packageName) == PackageManager.SIGNATURE_MATCH) {
                    callback.isProInstalled(true);
                    preferences.edit().putBoolean(Constants.appIsPro, true).apply();
                    return;
                }
            }
        }
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            boolean isPro = false;
            for (Purchase purchase : purchases) {
                // Any purchased in-app item counts as pro, whatever its product id; pending or
                // other states do not.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    isPro = true;
                    if (!purchase.isAcknowledged()) {
                        acknowledge(billingClient, purchase);
                    }
                }
            }
            callback.isProInstalled(isPro);
            // A successful query with no purchased item stores false as well, while a failed query
            // reports false without touching the stored flag.
            preferences.edit().putBoolean(Constants.appIsPro, isPro).apply();
        } else {
            callback.isProInstalled(false);
        }
    }

    /**
     * The acknowledgement response is ignored, so a failed attempt leaves the purchase
     * unacknowledged and the next check tries again.
     */
    private static void acknowledge(BillingClient billingClient, Purchase purchase) {
        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        });
    }

    public static void startPurchaseFlow(Activity context, String proKey, BillingClient billingClient) {

        // A caller-supplied client keeps its own purchase listener. Only a client built here uses
        // the listener below, which sets MainActivity.isProVersion when a purchase of proKey is
        // PURCHASED and the result is OK or ITEM_ALREADY_OWNED.
        final BillingClient finalBillingClient = billingClient != null ? billingClient :
                BillingClient.newBuilder(context)
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                                if (purchases == null) {
                                    return;
                                }
                                for (Purchase purchase : purchases) {
                                    if (proKey.equals(purchase.getSku())
                                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                            && (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                            || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)) {
                                        MainActivity.isProVersion = true;
                                    }
                                }
                            }
                        }).enablePendingPurchases().build();

        final List<String> skuList = new ArrayList<>();
        skuList.add(proKey);
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // A ready client goes straight to the details query. Otherwise the query waits for a
        // successful connection, and any other setup result shows a toast.
        if (finalBillingClient.isReady()) {
            finishPurchaseFlow(context, finalBillingClient, params.build());
        } else {
            finalBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        finishPurchaseFlow(context, finalBillingClient, params.build());
                    } else {
                        Toast.makeText(context, "Pro version purchase is unvailable :(", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }


    }

    /**
     * Launches the billing screen for the first returned product when the details query succeeds
     * with at least one entry; any other result ends the flow without feedback.
     */
    private static void finishPurchaseFlow(Activity context, BillingClient billingClient, SkuDetailsParams params) {
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0))
                            .build();
                    billingClient.launchBillingFlow(context, flowParams);
                }
            }
        });
    }

    /**
     * Receives the outcome of checkIsProInstalled.
     */
    public interface ProInstalledCallback {
        void isProInstalled(boolean isInstalled);
    }
}
