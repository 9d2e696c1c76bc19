/*
 * Stand-in for the store's billing service, which cannot be had here. Billing is supported,
 * nothing is owned, and every purchase is answered unpaid. Only a test's own call may make the
 * service unavailable, or make purchases paid; a paid item is owned from then on.
 */
package com.android.vending.billing;

import java.util.ArrayList;

public class MarketBillingService {
	private static final MarketBillingService INSTANCE = new MarketBillingService();
	private static boolean available = true;
	private static boolean paid;
	private static final ArrayList<String> owned = new ArrayList<>();

	/**
	 * @return null while the service is not available
	 */
	public static MarketBillingService getService() {
		return available ? INSTANCE : null;
	}

	public boolean isBillingSupported() {
		return true;
	}

	public ArrayList<String> getOwnedItems() {
		return new ArrayList<>(owned);
	}

	/**
	 * @return whether the item was paid for; only while a test has made purchases paid
	 */
	public boolean purchase(String productId) {
		if (paid && !owned.contains(productId)) {
			owned.add(productId);
		}
		return paid;
	}

	/** For tests only. */
	public static void setAvailable(boolean value) {
		available = value;
	}

	/** For tests only. Unpaid, the default, also forgets the owned items. */
	public static void setPaid(boolean value) {
		paid = value;
		if (!value) {
			owned.clear();
		}
	}
}
