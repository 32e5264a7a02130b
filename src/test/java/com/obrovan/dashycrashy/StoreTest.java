/*
 * Drives the store singleton through setup, price query, buy, consume and restore against the
 * billing service in `store`, then checks the DDStore lines the engine receives. A step's events
 * reach the engine only after pending work is idled and a frame runs, which next() bundles and
 * filters. ready() sets two products with known prices, and validated() rebuilds from a purchase's
 * JSON the exact validation line expected, so tests compare whole strings.
 */
package com.obrovan.dashycrashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * The in-app store (issue 3) as the started game runs it: DDStoreGoogle talking to the billing
 * stand-in, its events reaching the engine at the next frame.
 */
public class StoreTest extends GameTest
{
	/**
	 * Billing bind action; declaring it unbindable keeps the relaunched game from reaching the
	 * billing service.
	 */
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

	private DDStoreGoogle s()
	{
		return DDStoreGoogle.getInstance();
	}

	/** Store lines the engine receives from now to the end of the next frame. */
	private List<String> next() throws Exception
	{
		// Marked first so lines from earlier steps are left out; idle() runs before frame() so
		// pending work is done when the frame delivers store events.
		markEngine();
		idle();
		frame();
		List<String> lines = engine();
		lines.removeIf(l -> !l.startsWith("DDStore."));
		return lines;
	}

	/** Ready store offering both products, prices known. */
	private void ready() throws Exception
	{
		s().setProductIDs(new String[] { "Coins_Small", "Coins_Big" });
		// Offered IDs are lower case while setProductIDs gets mixed case; the assertions below
		// (coins_small, coins_gone) show the store lower-cases them.
		store.offer("coins_small", "$0.99", "USD", 990000);
		store.offer("coins_big", "$4.99", "USD", 4990000);
		s().queryAllProducts();
		next();
	}

	/** The line validating this purchase data. */
	private static String validated(String data, boolean restore) throws Exception
	{
		JSONObject p = new JSONObject(data);
		// Price micros follow ready(): coins_small gives 990000, any other product 4990000, e.g.
		// coins_big ends in "USD", 4990000, false. Currency is always USD and the first argument
		// null.
		return "DDStore.nativeValidatePurchase(null, \"" + p.getString("productId") + "\", \"" + p.getString("orderId") + "\", \""
			+ p.getString("developerPayload") + "\", \"" + p.getString("purchaseToken") + "\", \"USD\", "
			+ (p.getString("productId").equals("coins_small") ? 990000 : 4990000) + ", " + restore + ")";
	}

	private static void result(int resultCode, Intent data)
	{
		// Hands a purchase-screen result to the core under a fixed request code, as the returning
		// activity would.
		DCCore.getInstance().activityResult(100001, resultCode, data);
	}

	@Test
	public void setupMakesStoreReady() throws Exception
	{
		frame();
		assertEquals(Arrays.asList("DDStore.nativeSetStateFlags(1)"), engine("DDStore.nativeSetStateFlags"));
	}

	@Test
	public void unboundStoreIsUnreachableAndBuyRetriesSetup() throws Exception
	{
		// Tears down the running game and relaunches it with the billing action unbindable.
		controller.pause().stop().destroy();
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
		launch(null, true);
		frame();
		assertEquals(Arrays.asList("DDStore.nativeSetStateFlags(8)"), engine("DDStore.nativeSetStateFlags"));

		s().setProductIDs(new String[] { "Coins_Small" });
		// Buying while unbound re-runs setup, which fails again: the flags go to 0, then back to
		// 8.
		s().buy(0);
		assertEquals(Arrays.asList("DDStore.nativeSetStateFlags(0)", "DDStore.nativeSetStateFlags(8)"), next());
	}

	@Test
	public void pricesOfOfferedProducts() throws Exception
	{
		s().setProductIDs(new String[] { "Coins_Small", "Coins_Big" });
		// Only coins_small is offered, so its details replace its price while coins_big keeps this
		// seeded value.
		s().m_products[1].m_price = "old";
		frame();
		store.offer("coins_small", "$0.99", "USD", 990000);
		s().queryAllProducts();
		assertEquals(Arrays.asList("DDStore.nativeSetStateFlags(5)"), next());
		DDStore.Product small = s().m_products[0];
		assertEquals("coins_small $0.99 USD 990000", small.m_productID + " " + small.m_price + " " + small.m_currencyCode + " " + small.m_currencyMicros);
		assertEquals("old", s().m_products[1].m_price);
	}

	@Test
	public void completedPurchaseIsValidated() throws Exception
	{
		ready();
		s().buy(0);
		Intent data = store.completePurchase("coins_small");
		result(Activity.RESULT_OK, data);
		assertEquals(Arrays.asList(validated(data.getStringExtra("INAPP_PURCHASE_DATA"), false)), next());
	}

	@Test
	public void wrongPayloadAndCancelGiveErrors() throws Exception
	{
		ready();
		s().buy(0);
		Intent data = store.completePurchase("coins_small");
		// Replaces the payload that getBuyIntent received with one the store never sent, so
		// validation is refused.
		data.putExtra("INAPP_PURCHASE_DATA", new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).put("developerPayload", "forged").toString());
		result(Activity.RESULT_OK, data);
		assertEquals(Arrays.asList("DDStore.nativePurchaseError(\"coins_small\", -1003)"), next());

		s().buy(1);
		// A cancelled screen returns no data, yet the error still names the product being bought,
		// coins_big.
		result(Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("DDStore.nativePurchaseError(\"coins_big\", 1)"), next());

		// A product the store does not offer: item unavailable, no purchase screen.
		s().setProductIDs(new String[] { "Coins_Gone" });
		// Clears screens started by earlier buys so the assertNull below sees only this buy.
		shadowOf(activity).clearNextStartedActivities();
		s().buy(0);
		assertEquals(Arrays.asList("DDStore.nativePurchaseError(\"coins_gone\", 4)"), next());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void ownedProductIsRevalidatedAfterDialog() throws Exception
	{
		// Owned before the buy, so getBuyIntent answers 7 and the store asks through a dialog
		// instead of a purchase screen.
		store.own("coins_small");
		String owned = store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0);
		ready();
		s().buy(0);
		assertEquals(Arrays.asList(), next());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList(validated(owned, false)), next());
	}

	@Test
	public void validatedPurchaseIsConsumedOnce() throws Exception
	{
		ready();
		s().buy(0);
		result(Activity.RESULT_OK, store.completePurchase("coins_small"));
		next();
		s().consume(0);
		// The second consume must not start another consumeAsync, as the log count below checks.
		s().consume(0);
		idle();
		assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
		assertEquals(1, ShadowLog.getLogsForTag("IabHelper").stream().filter(l -> l.msg.startsWith("consumeAsync")).count());
	}

	@Test
	public void restoreValidatesOwnedProducts() throws Exception
	{
		ready();
		// With nothing owned, restore sends no line and shows no dialog.
		s().restore();
		assertEquals(Arrays.asList(), next());
		assertNull(ShadowAlertDialog.getLatestDialog());

		store.own("coins_big");
		String owned = store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0);
		s().restore();
		assertEquals(Arrays.asList(validated(owned, true)), next());
		assertEquals("Purchases Restored", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void queueRunsOneRequestAtATime() throws Exception
	{
		ready();
		store.own("coins_big");
		s().buy(0);
		// Restore waits behind the pending buy, so no line arrives until the purchase completes.
		s().restore();
		assertEquals(Arrays.asList(), next());
		Intent data = store.completePurchase("coins_small");
		result(Activity.RESULT_OK, data);
		List<String> lines = next();
		assertEquals(3, lines.size());
		assertEquals(validated(data.getStringExtra("INAPP_PURCHASE_DATA"), false), lines.get(0));
		// Two restore lines: completing the purchase made coins_small owned beside coins_big
		// before restore ran.
		assertTrue(lines.get(1).endsWith(", true)") && lines.get(2).endsWith(", true)"));
	}
}
