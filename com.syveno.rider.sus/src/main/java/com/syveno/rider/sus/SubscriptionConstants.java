/*
 * Holds the identifier of the subscription preference page.
 */
package com.syveno.rider.sus;

public class SubscriptionConstants {
	public static final String SUBSCRIPTION_PREFERENCES_PAGE_ID = "com.syveno.rider.preferences.subscription.page";
}
