// Stand-in for Amazon Mobile Ads' banner view: there is no ad network here, so every load fails.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private DefaultAdListener listener;

    public AdLayout(Context context) {
        super(context);
    }

    public void setTimeout(int timeout) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdTargetingOptions options) {
        listener.onAdFailedToLoad(this, new AdError("No ad network reached"));
    }

    public void destroy() {
    }
}
