/*
 * Robolectric tests of the game's in-app billing, driven through MainActivity and its IabHelper
 * against BillingServiceStandIn as the bound billing service. Each test that needs the service
 * calls installService before Play.launch, so the helper's bind at startup finds it;
 * withoutTheServiceBillingAlerts skips it to make setup fail. Tests then wait with await until
 * setup and any startup query finish, drive a purchase or a result, and check the saved score, the
 * latest alert and how many purchases the service still owns. ownedCount reads only unconsumed
 * purchases, so 0 means consumed.
 */
package dev.bmax.ballmaze.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import dev.bmax.ballmaze.R;
import dev.bmax.ballmaze.act.MainActivity;
import dev.bmax.ballmaze.game.Play;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class BillingTest {
	/**
	 * Activity.getPreferences names its file after the activity's class name relative to the app
	 * package, so values seeded here are what MainActivity reads and what the assertions read back
	 * through getPreferences.
	 */
	static final String PREFS = "act.MainActivity";
	BillingServiceStandIn service;

	/** The test's own call: Google Play's billing service, as the stand-in, on this device. */
	void installService() {
		Application app = RuntimeEnvironment.getApplication();
		service = new BillingServiceStandIn(app);
		Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage(BillingServiceStandIn.PACKAGE);
		ComponentName name = new ComponentName(BillingServiceStandIn.PACKAGE, "BillingService");
		// The package manager must list the service and its filter for the bind intent to resolve;
		// the last line makes bindService on that intent hand back this object's binder.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BillingServiceStandIn.BIND_ACTION));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service);
	}

	/** Lets the helper's background work and its callbacks on the UI thread run until done. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Caps the wait near 5 seconds (500 rounds of 10 ms); the sleep gives the helper's worker
		// thread time between looper drains.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test if the condition never held within the cap.
		assertTrue(done.getAsBoolean());
	}

	static String installTime() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The test passes this as the payload of a leftover purchase and expects it accepted, so
		// it must equal what the app sends as payload.
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime + "";
	}

	static String alertMessage() {
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	static int ownedCount(BillingServiceStandIn service) {
		// Counts the service's owned list; the version, package and token arguments do not change
		// what it returns.
		return service.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	/** Purchase in the out-of-lives dialog buys 10000 bills, which are consumed and saved. */
	@Test
	public void purchaseFromOutOfLivesAddsTenThousandBills() throws Exception {
		installService();
		RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt("stage", 3).putInt("lives", 2).commit();
		MainActivity main = Play.launch();
		// Waiting for both setup and the end of the startup operation matters, since the helper
		// refuses a second operation while one is running.
		await(() -> main.mHelper.mSetupDone && main.mHelper.mAsyncOperation == null);
		Play.pressStart(main);
		Play.tapSplash();
		main.interf.doOutOfLives(120);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Draining the looper lets the purchase flow reach the intent-sender launch read below.
		shadowOf(Looper.getMainLooper()).idle();

		IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
		assertEquals(MainActivity.RC_REQUEST, request.requestCode);
		// pay() makes the waiting item owned and returns the data the purchase screen would hand
		// back.
		shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_OK, service.pay());
		// The seeded score is 0, so one purchase gives 0 + 10000.
		await(() -> main.savedScore == 10000);
		assertEquals(10000, main.getPreferences(Context.MODE_PRIVATE).getInt("score", 0));
		assertEquals("Thank you for buying dollar Bills! Your new balance is: 10000", alertMessage());
		// Zero owned proves the purchase was consumed, not only credited.
		assertEquals(0, ownedCount(service));
		assertFalse(main.isChilloutNeeded);
	}

	/** A purchase left unconsumed is consumed at startup, before any game, and its bills saved. */
	@Test
	public void unconsumedPurchaseIsProvidedAtStartup() throws Exception {
		installService();
		// Owned before launch, as if left over from an earlier session.
		service.leaveUnconsumed(MainActivity.SKU_DOLLAR_BILLS, installTime());
		RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt("stage", 3).putInt("score", 200).putInt("lives", 2).commit();
		MainActivity main = Play.launch();
		await(() -> ownedCount(service) == 0 && main.mHelper.mAsyncOperation == null);
		// No renderer means the purchase was provided before any game began.
		assertNull(main.mRenderer);
		// Seeded 200 plus the 10000 bills gives 10200.
		assertEquals(10200, main.savedScore);
		assertEquals(10200, main.getPreferences(Context.MODE_PRIVATE).getInt("score", 0));
		assertEquals(3, main.getPreferences(Context.MODE_PRIVATE).getInt("stage", 0));
		assertEquals("Thank you for buying dollar Bills! Your new balance is: 10200", alertMessage());
	}

	/** A purchase whose payload is not the one sent is refused, and not consumed. */
	@Test
	public void foreignPayloadIsRefused() throws Exception {
		installService();
		MainActivity main = Play.launch();
		await(() -> main.mHelper.mSetupDone && main.mHelper.mAsyncOperation == null);
		main.buyDollarBills();
		// Replaces the waiting payload, so pay() returns purchase data whose payload differs from
		// the one buyDollarBills sent.
		service.getBuyIntent(3, "", MainActivity.SKU_DOLLAR_BILLS, "inapp", "forged");
		shadowOf(main).callOnActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_OK, service.pay());
		assertEquals("Error purchasing. Authenticity verification failed.", alertMessage());
		// Still owned: a refused purchase is never consumed.
		assertEquals(1, ownedCount(service));
		assertEquals(0, main.getPreferences(Context.MODE_PRIVATE).getInt("score", 0));
	}

	/** Without Google Play's service setup fails with its alert, and so does a purchase. */
	@Test
	public void withoutTheServiceBillingAlerts() throws Exception {
		MainActivity main = Play.launch();
		assertEquals("Problem setting up in-app billing: Billing service unavailable on device. (response: 3)",
				alertMessage());
		main.buyDollarBills();
		assertEquals("Error purchasing: IAB helper is not set up. (response: -1008)", alertMessage());
		assertNull(shadowOf(main).getLastIntentSenderRequest());
	}

	/** The helper runs one operation at a time, keeps to its request code and reports a cancel. */
	@Test
	public void helperRules() throws Exception {
		installService();
		MainActivity main = Play.launch();
		await(() -> main.mHelper.mSetupDone && main.mHelper.mAsyncOperation == null);
		IabHelper helper = main.mHelper;
		final List<IabResult> results = new java.util.ArrayList<IabResult>();
		// Request code 7 binds this operation; only a result with that code ends it.
		helper.launchPurchaseFlow(main, "sku", 7, (result, purchase) -> results.add(result), "payload");
		try {
			helper.queryInventoryAsync((result, inventory) -> { });
			assertTrue("a second operation must be refused", false);
		} catch (IabHelper.IabAsyncInProgressException expected) {
		}
		try {
			helper.dispose();
			assertTrue("dispose must wait for the operation", false);
		} catch (IabHelper.IabAsyncInProgressException expected) {
		}
		// Code 8 is not this operation's, so the helper leaves it unhandled and the operation
		// stays open.
		assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, new Intent()));
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_CANCELED, new Intent()));
		assertEquals(IabHelper.IABHELPER_USER_CANCELLED, results.get(0).mResponse);
		assertTrue(results.get(0).isFailure());
		assertNull(helper.mAsyncOperation);
	}
}
