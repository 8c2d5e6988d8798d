// Stand-in for Amazon Mobile Ads' loaded-ad properties.
package com.amazon.device.ads;

public class AdProperties {
}
