// Stand-in for StartApp's 3D banner: there is no ad network here, so it fails once attached.
package com.startapp.android.publish.ads.banner.banner3d;

import android.content.Context;
import android.widget.FrameLayout;

import com.startapp.android.publish.ads.banner.BannerListener;

public class Banner3D extends FrameLayout {
    private BannerListener bannerListener;

    public Banner3D(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bannerListener.onFailedToReceiveAd(this);
    }
}
