/* Stand-in for the Play billing service interface (IInAppBillingService); nothing calls it. */
package com.android.vending.billing;

public interface IInAppBillingService {
}
