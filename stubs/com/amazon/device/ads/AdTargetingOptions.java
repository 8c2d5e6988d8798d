// Stand-in for Amazon Mobile Ads' targeting options.
package com.amazon.device.ads;

public class AdTargetingOptions {
    public void enableGeoLocation(boolean enable) {
    }
}
