package com.solsadex.android.inappbilling;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;

/**
 * Activity that talks to the store's billing service: before onCreate returns it reports whether
 * billing is supported; which items are owned comes after onCreate, on the main thread, as a
 * store's answer does.
 */
public abstract class BillingAdapter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate comes first, and the support result is reported before onCreate returns.
		super.onCreate(savedInstanceState);
		final MarketBillingService service = MarketBillingService.getService();
		// A missing service reports unsupported here and an empty owned list later.
		onBillingSupported(service != null && service.isBillingSupported());
		// Posted to the main looper so a subclass's onCreate finishes before it gets the owned
		// items.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onOwnedItemsChange(service != null ? service.getOwnedItems() : new ArrayList<String>());
			}
		});
	}

	/**
	 * Asks the store to buy the item, then reports the owned items again. Throws
	 * NullPointerException when the billing service is not available.
	 */
	protected void buyItem(String productId) {
		MarketBillingService service = MarketBillingService.getService();
		service.purchase(productId);
		// The owned list is read again right after the purchase call.
		onOwnedItemsChange(service.getOwnedItems());
	}

	protected abstract void onBillingSupported(boolean value);

	protected abstract void onOwnedItemsChange(ArrayList<String> value);
}
