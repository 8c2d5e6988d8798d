/*
 * Plays back the recording held by the shared VoiceManager with settings picked by the
 * "name_image" extra, while ivWave cycles two wave frames. onCreate sizes the effect icon, adds
 * the AdMob and Amazon banners, builds the animation and wires the play button. Each click
 * restarts a countdown of the recording's duration plus 800 ms; when it finishes, the wave
 * animation stops. The status field records whether playback may be running, so back and destroy
 * know to stop it. Banner listeners move the play button above whichever bottom banner loaded, and
 * an Amazon failure falls back to a StartApp banner in the same slot.
 */
package com.rennenix.supervoicechanger;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.rennenix.supervoicechanger.utils.AnimationsContainer;
import com.rennenix.supervoicechanger.utils.VoiceManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.banner3d.Banner3D;
import com.startapp.android.publish.adsCommon.StartAppAd;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Started by RecordActivity's next button, which passes the same "name_image" extra and then
 * finishes itself.
 */
public class PlayActivity extends Activity {

    /**
     * Frame interval handed to AnimationsContainer.addAllFrames for both wave drawables.
     */
    private static final int ANIMATION_INTERVAL = 50;
    private static final int ANIMATION_TIME_CHECK = 1;

    //recursos de la animación
    public static final int RequestPermissionCode = 1;
    /**
     * Frames shown on ivWave in this order while the animation runs.
     */
    public static final int[] DEFAULT_IMAGE_RESOURCES = {
            R.drawable.wave1,
            R.drawable.wave2
    };

    private ImageView playButton;
    private ImageView ivEffect;
    private ImageView ivWave;

    /**
     * 1 when a recording exists or the play button was pressed, 0 otherwise; onBackPressed and
     * onDestroy only call detenerReproduccion when it is 1.
     */
    private int status;
    public VoiceManager vm;
    /**
     * Holds the single live countdown; a new click cancels the old one before replacing it.
     */
    private MyCountDownTimer timer;
    private RelativeLayout playLayout;

    /**
     * Kept as a field because onDestroy destroys it, so loadAmazonBannerAd must have run in
     * onCreate first.
     */
    private AdLayout amazonBanner;
    /**
     * Built at field initialisation with this activity; onResume and onPause forward the lifecycle
     * to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    private AnimationsContainer defaultAnimationsContainer;
    private boolean animationEnabled;
    private InterstitialAd mInterstitialAd;

    /**
     * Only called from AmazonBannerListener.onAdFailedToLoad, so this banner takes the bottom slot
     * the Amazon banner failed to fill. The startapp_banner id is what
     * StartAppBannerListener.onReceiveAd anchors the play button to.
     */
    public void loadStartAppBannerAd() {

        Banner3D banner = new Banner3D(this);
        banner.setId(R.id.startapp_banner);
        banner.setBannerListener(new StartAppBannerListener());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        playLayout.addView(banner, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_play);
        this.playButton = this.findViewById(R.id.play);
        this.ivEffect = this.findViewById(R.id.ivEffectPlay);
        this.ivWave = this.findViewById(R.id.ivWave);
        this.playLayout = this.findViewById(R.id.play_layout);

        this.status = 0;
        // The effect icon is a square whose side is 15% of the screen height: on a 1920-pixel-high
        // display, 1920 * 0.15 = 288, so the icon is 288 by 288 pixels.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double heightPixels = dm.heightPixels * 0.15;
        int height = (int) Math.round(heightPixels);
        int width = (int) Math.round(heightPixels);
        // The launching intent must carry extras with "name_image"; imageName drives both the icon
        // lookup and the playback choice in the click handler.
        Bundle extras = getIntent().getExtras();
        final String imageName = extras.getString("name_image");
        // Same singleton RecordActivity used, so it holds the clip recorded there.
        vm = VoiceManager.getInstance(getApplicationContext());

        // Banners
        loadAdMobBannerAd();
        loadAmazonBannerAd();

        // Wave animation frames
        this.defaultAnimationsContainer = new AnimationsContainer(ivWave, true);
        defaultAnimationsContainer.addAllFrames(DEFAULT_IMAGE_RESOURCES, ANIMATION_INTERVAL);

        final Context context = getApplicationContext();
        // Resolves the drawable by name at run time, so the image names passed in must match
        // drawable resource names.
        int imageResId = context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());

        ivEffect.setImageResource(imageResId);
        // Sizes are written straight into the existing layout params before the first layout pass,
        // so the square size takes effect without a separate layout request.
        ivEffect.getLayoutParams().height = height;
        ivEffect.getLayoutParams().width = width;

        // A non-zero duration means a clip is loaded, so status starts at 1 and back or destroy
        // will stop playback even before any click.
        if (vm.getDuration() != 0) {
            status = 1;
        } else {
            status = 0;
        }

        //PlayButton
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                // The countdown outlasts the clip by 800 ms: a 3000 ms clip gives a 3800 ms timer,
                // after which onFinish stops the wave animation. CountDownTimer treats both values
                // as milliseconds.
                long time = vm.getDuration() + 800L;
                // Cancelling first keeps an earlier timer's onFinish from stopping the animation
                // this click has just restarted.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new MyCountDownTimer(time, 1000);
                timer.start();

                // Runs until MyCountDownTimer.onFinish or onDestroy stops it.
                defaultAnimationsContainer.start();

                // Each image name maps to fixed arguments for reproducir or reproducir2. A name
                // outside ima1 to ima15 still starts the timer and animation but calls neither
                // method.
                if (imageName.equals("ima1")) {
                    vm.reproducir(0.75f);
                } else if (imageName.equals("ima2")) {
                    vm.reproducir(1.25f);
                } else if (imageName.equals("ima3")) {
                    vm.reproducir(1.43f);
                } else if (imageName.equals("ima4")) {
                    vm.reproducir2(0.9f, 0.88f, 1.0f);
                } else if (imageName.equals("ima5")) {
                    vm.reproducir2(1.25f, 1.3f, 1.0f);
                } else if (imageName.equals("ima6")) {
                    vm.reproducir(0.7f);
                } else if (imageName.equals("ima7")) {
                    vm.reproducir2(1.7f, 1.72f, 1.0f);
                } else if (imageName.equals("ima8")) {
                    vm.reproducir(1.4f);
                } else if (imageName.equals("ima9")) {
                    vm.reproducir2(1.55f, 1.58f, 1.0f);
                } else if (imageName.equals("ima10")) {
                    vm.reproducir2(0.99f, 0.97f, 1.0f);
                } else if (imageName.equals("ima11")) {
                    vm.reproducir(1.45f);
                } else if (imageName.equals("ima12")) {
                    vm.reproducir(0.55f);
                } else if (imageName.equals("ima13")) {
                    // ima13 makes two reproducir2 calls in a row, the second with its first two
                    // arguments swapped; how they combine is up to VoiceManager.
                    vm.reproducir2(1.1f, 1.2f, 1.0f);
                    vm.reproducir2(1.2f, 1.1f, 1.0f);
                } else if (imageName.equals("ima14")) {
                    vm.reproducir2(1.25f, 1.28f, 1.0f);
                } else if (imageName.equals("ima15")) {
                    vm.reproducir2(0.95f, 1.0f, 1.0f);
                }
            }
        });
    }

    /**
     * True only when both write storage and record audio are granted; either one missing gives
     * false.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for both permissions in a single request; the answer comes back to
     * onRequestPermissionsResult under RequestPermissionCode.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // grantResults follows the order of the requested array, so index 0 is write
                // storage and index 1 is record audio; an empty array makes the handler show
                // nothing.
                if (grantResults.length > 0) {
                    boolean WriteStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (WriteStoragePermission && RecordPermission) {
                        Toast.makeText(PlayActivity.this, "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PlayActivity.this, "Permission", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * StartAppAd needs the activity lifecycle forwarded to it, here and in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onBackPressed() {
        // Stops playback before the activity leaves so the clip does not keep playing behind the
        // previous screen.
        if (status == 1) {
            vm.detenerReproduccion();
            status = 0;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The timer and the animation are only stopped once a click has created a timer; before
        // that, no animation has been started.
        super.onDestroy();
        amazonBanner.destroy();
        if (timer != null) {
            timer.cancel();
            defaultAnimationsContainer.stop();
        }
        if (status == 1) {
            vm.detenerReproduccion();
            status = 0;
        }
    }

    /**
     * Builds the top banner in code and gives it the admob_banner id, so other views can be
     * anchored below it.
     */
    public void loadAdMobBannerAd() {
        AdView adMobBanner = new AdView(this);
        adMobBanner.setAdSize(AdSize.BANNER);
        adMobBanner.setAdUnitId(getResources().getString(R.string.admob_play_banner));
        adMobBanner.setId(R.id.admob_banner);
        adMobBanner.setAdListener(new AdMobBannerListener());
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBanner.loadAd(adRequest);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        playLayout.addView(adMobBanner, params);
    }

    /**
     * Full-width bottom banner that waits up to 20000 for an ad; on failure its listener loads the
     * StartApp banner instead.
     */
    public void loadAmazonBannerAd() {
        // Logging and test ads off
        AdRegistration.enableLogging(false);
        AdRegistration.enableTesting(false);
        AdRegistration.setAppKey(getResources().getString(R.string.app_key));

        amazonBanner = new AdLayout(this);
        amazonBanner.setId(R.id.amazon_banner);
        amazonBanner.setTimeout(20000);
        amazonBanner.setListener(new AmazonBannerListener());
        RelativeLayout.LayoutParams lmAmazon = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lmAmazon.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lmAmazon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        playLayout.addView(amazonBanner, lmAmazon);
        AdTargetingOptions options = new AdTargetingOptions();
        options.enableGeoLocation(true);
        amazonBanner.loadAd(options);
    }

    /**
     * Turns an AdMob error code into log text; any code not listed stays "unknown error".
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "unknown error";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "no fill";
                break;
        }
        return errorReason;
    }


    // MyCountDownTimer
    public class MyCountDownTimer extends CountDownTimer {

        /**
         * startTime is the whole countdown and interval the tick period, both in milliseconds;
         * only onFinish does any work.
         */
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Runs once when the countdown ends, unless cancel was called first.
            defaultAnimationsContainer.stop();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    // StartAppBannerListener
    class StartAppBannerListener implements BannerListener {

        @Override
        public void onFailedToReceiveAd(View arg0) {
            // Logs the view's toString under the StartApp error tag; the slot is left as it is,
            // with no further fallback.
            Log.e(getResources().getString(R.string.startapp_error), arg0.toString());
        }

        @Override
        public void onReceiveAd(View arg0) {
            // New params replace all of the play button's previous ones, so it ends up centred
            // above the StartApp banner with the bottom-margin dimension.
            Log.i(getResources().getString(R.string.startapp_success), getResources().getString(R.string.startapp_success_message));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, R.id.startapp_banner);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.button_margin_bottom);
            playButton.setLayoutParams(params);
        }

        @Override
        public void onClick(View arg0) {
        }
    }

    // AmazonBannerListener
    class AmazonBannerListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            // Once the Amazon banner has an ad, the play button is placed centred above it with
            // the same bottom margin.
            Log.i(getResources().getString(R.string.amazon_success),
                    getResources().getString(R.string.amazon_success_message));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, R.id.amazon_banner);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.button_margin_bottom);
            playButton.setLayoutParams(params);
        }

        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError error) {
            // Amazon failure is the only path that loads the StartApp banner.
            Log.e(getResources().getString(R.string.amazon_error), error.getMessage());
            loadStartAppBannerAd();
        }

        @Override
        public void onAdExpanded(final Ad ad) {

        }

        @Override
        public void onAdCollapsed(final Ad ad) {

        }
    }

    // AdMobBannerListener
    class AdMobBannerListener extends AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // An AdMob failure is only logged; no other banner is loaded in its place.
            Log.e(getResources().getString(R.string.admob_error), getErrorReason(errorCode));
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i(getResources().getString(R.string.admob_success), getResources().getString(R.string.admob_success_message));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.admob_banner);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = (int) getResources().getDimension(R.dimen.other_apps_margin_top);
        }
    }
}
