/* Stand-in for the Play billing service interface (IInAppBillingService) under its obfuscated name; nothing calls it. */
package com.a.a.a;

public interface a_2 {
}
