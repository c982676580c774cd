package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of Google Play's in-app billing service (a host service, not rebuilt here). Nothing
 * installs it but a test's own call, and it answers unpaid: a purchase is made only when the
 * test, as the buyer on the purchase screen, calls pay(), and a purchase is owned from an earlier
 * session only when the test calls leaveUnconsumed().
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	final Context context;
	/** owned purchases not yet consumed: purchase token to purchase data */
	final Map<String, String> owned = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	String pendingSku, pendingPayload;
	int orders;

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	/** Keeps the item waiting on the purchase screen, whose intent it returns. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		pendingSku = sku;
		pendingPayload = developerPayload;
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
				new Intent(BIND_ACTION).setPackage(PACKAGE), PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		ArrayList<String> data = new ArrayList<String>(owned.values());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// 8: the item is not owned
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	/**
	 * The buyer pays for the item waiting on the purchase screen: it is owned from now on, and the
	 * returned intent is what the screen hands back to the activity with RESULT_OK.
	 */
	public Intent pay() throws JSONException {
		Intent data = new Intent();
		data.putExtra("RESPONSE_CODE", 0);
		data.putExtra("INAPP_PURCHASE_DATA", own(pendingSku, pendingPayload));
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		return data;
	}

	/** A purchase of an earlier session, owned and not consumed. */
	public void leaveUnconsumed(String sku, String developerPayload) throws JSONException {
		own(sku, developerPayload);
	}

	String own(String sku, String developerPayload) throws JSONException {
		String token = "token." + (++orders);
		String purchaseData = new JSONObject().put("productId", sku).put("developerPayload", developerPayload)
				.put("purchaseToken", token).toString();
		owned.put(token, purchaseData);
		return purchaseData;
	}
}
