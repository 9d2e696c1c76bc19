/*
 * Stand-in for the store's billing service, which cannot be had here. Billing is supported,
 * nothing is owned, and every purchase is answered unpaid. Only a test's own call may make the
 * service unavailable.
 */
package com.android.vending.billing;

import java.util.ArrayList;

public class MarketBillingService {
	private static final MarketBillingService INSTANCE = new MarketBillingService();
	private static boolean available = true;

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
		return new ArrayList<>();
	}

	/**
	 * @return whether the item was paid for; never here
	 */
	public boolean purchase(String productId) {
		return false;
	}

	/** For tests only. */
	public static void setAvailable(boolean value) {
		available = value;
	}
}
