/*
 * Records a voice clip through the shared VoiceManager, lets the user play it back, then opens
 * PlayActivity with the chosen effect image. The mic button toggles recording, but only after both
 * storage and audio permissions are granted; otherwise it asks for them. While recording, the next
 * and play buttons are hidden. btnStatus tracks whether recording or playback may be active, so
 * back and destroy stop both. Banner setup mirrors PlayActivity: listeners move buttonrecordLayout
 * above the bottom banner and ivEffect below the top AdMob banner.
 */
package com.rennenix.supervoicechanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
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
 * Expects "name_image" in its intent extras and passes it on to PlayActivity unchanged.
 */
public class RecordActivity extends Activity {
    /**
     * Request code used by requestPermission and matched in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;

    /**
     * Hidden while recording and shown again when recording stops.
     */
    private ImageView next;
    /**
     * 0 means idle, 1 is set by grabar and 2 by the play button, so after play the next mic click
     * records again. Back and destroy call detener and detenerReproduccion while it is not 0.
     */
    private int btnStatus;
    private ImageView ivPlay;
    private ImageView ivEffect;
    private ImageView recordButton;
    private TextView tvRecording;
    /**
     * Singleton shared with PlayActivity, which plays back the clip recorded here.
     */
    public VoiceManager vm;
    private RelativeLayout recordLayout;
    /**
     * Container for the control buttons; the bottom-banner listeners replace its layout params to
     * lift it above the loaded banner.
     */
    private RelativeLayout buttonrecordLayout;
    /**
     * Field so onDestroy can destroy it; set in loadAmazonBannerAd during onCreate.
     */
    private AdLayout amazonBanner;
    private InterstitialAd amazonInterstitial;
    /**
     * Shown when the user moves on to PlayActivity, then loaded again.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_record);

        this.recordButton = findViewById(R.id.ivMicro);
        this.next = findViewById(R.id.next);
        this.ivPlay = findViewById(R.id.iv_play);
        this.ivEffect = findViewById(R.id.iv_effect);
        this.tvRecording = findViewById(R.id.tvRecording);
        this.recordLayout = findViewById(R.id.record_layout);
        this.buttonrecordLayout = findViewById(R.id.buttonLayout_record);

        this.btnStatus = 0;
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with "name_image"; a missing bundle fails here.
        final String imageName = extras.getString("name_image");
        vm = VoiceManager.getInstance(getApplicationContext());

        // Banners
        loadAdMobBannerAd();
        loadAmazonBannerAd();

        final Context context = getApplicationContext();
        // Finds the drawable whose name matches the extra, in this app's package.
        int imageResId = context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());

        // getIdentifier yields 0 for an unknown name.
        ivEffect.setImageResource(imageResId);

        //Play
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the raw clip with 1.0f and sets btnStatus to 2, so the next mic tap takes
                // the record branch again.
                vm.reproducir(1.0f);
                btnStatus = 2;
            }
        });

        //Next
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same image name on so PlayActivity shows the same icon and picks the
                // matching playback settings.
                Intent intent = new Intent(RecordActivity.this, PlayActivity.class);
                intent.putExtra("name_image", imageName);
                startActivity(intent);
                // Shows the interstitial and loads the next one; finish then drops this activity,
                // so back from PlayActivity does not return here.
                startAppAd.showAd();
                startAppAd.loadAd();
                finish();
            }
        });

        //GrabarBtn
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without both permissions a tap only opens the request; the user has to tap again
                // after granting to start recording.
                if (checkPermission()) {
                    // From 0 or 2 a tap starts recording and swaps the icon to stop; from 1 it
                    // stops recording and restores the mic icon. The next and play buttons stay
                    // hidden for the whole recording.
                    if (btnStatus != 1) {
                        recordButton.setImageResource(R.drawable.stop);
                        btnStatus = 1;
                        vm.grabar();
                        tvRecording.setVisibility(View.VISIBLE);
                        next.setVisibility(View.INVISIBLE);
                        ivPlay.setVisibility(View.INVISIBLE);
                    } else if (btnStatus == 1) {
                        btnStatus = 0;
                        recordButton.setImageResource(R.drawable.micro);
                        vm.detener();
                        tvRecording.setVisibility(View.INVISIBLE);
                        next.setVisibility(View.VISIBLE);
                        ivPlay.setVisibility(View.VISIBLE);
                    }
                } else {
                    requestPermission();
                }
            }
        });
    }

    /**
     * True only when both write storage and record audio are granted.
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
     * Asks for both permissions together; the result arrives in onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // Index 0 is write storage and index 1 is record audio, matching the requested
                // array; the handler only shows a toast and starts no recording.
                if (grantResults.length > 0) {
                    boolean WriteStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (WriteStoragePermission && RecordPermission) {
                        Toast.makeText(RecordActivity.this, "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RecordActivity.this, "Permission", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Forwards the lifecycle to StartAppAd, as onPause does.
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
        // Both stop calls run whether the state came from recording (1) or playback (2), so
        // whichever one is active ends before leaving.
        if (btnStatus != 0) {
            vm.detener();
            vm.detenerReproduccion();
            btnStatus = 0;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same cleanup as back, for when the activity is destroyed without a back press.
        if (btnStatus != 0) {
            vm.detener();
            vm.detenerReproduccion();
            btnStatus = 0;
        }
        amazonBanner.destroy();
    }

    // Banners functions
    public void loadAdMobBannerAd() {
        // Top banner with the admob_banner id, which AdMobBannerListener uses to place ivEffect
        // below it.
        AdView adMobBanner = new AdView(this);
        adMobBanner.setAdSize(AdSize.BANNER);
        adMobBanner.setAdUnitId(getResources().getString(R.string.admob_record_banner));
        adMobBanner.setId(R.id.admob_banner);
        adMobBanner.setAdListener(new AdMobBannerListener());
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBanner.loadAd(adRequest);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        recordLayout.addView(adMobBanner, params);
    }

    /**
     * Same Amazon setup as PlayActivity but added to recordLayout; a load failure brings in the
     * StartApp banner.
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
        recordLayout.addView(amazonBanner, lmAmazon);
        AdTargetingOptions options = new AdTargetingOptions();
        options.enableGeoLocation(true);
        amazonBanner.loadAd(options);
    }

    /**
     * Only reached from AmazonBannerListener.onAdFailedToLoad, so it fills the bottom slot left
     * empty.
     */
    public void loadStartAppBannerAd() {
        Banner3D banner = new Banner3D(this);
        banner.setId(R.id.startapp_banner);
        banner.setBannerListener(new StartAppBannerListener());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        recordLayout.addView(banner, params);
    }

    /**
     * Maps AdMob error codes to log text; unlisted codes give "unknown error".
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

    // StartAppBannerListener
    class StartAppBannerListener implements BannerListener {

        @Override
        public void onFailedToReceiveAd(View arg0) {
            // Failure is only logged; nothing else is tried.
            Log.e(getResources().getString(R.string.startapp_error), arg0.toString());
        }

        @Override
        public void onReceiveAd(View arg0) {
            // Replaces the button container's params so it sits centred above the StartApp banner
            // with the bottom-margin dimension.
            Log.i(getResources().getString(R.string.startapp_success), getResources().getString(R.string.startapp_success_message));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, R.id.startapp_banner);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.button_margin_bottom);
            buttonrecordLayout.setLayoutParams(params);
        }

        @Override
        public void onClick(View arg0) {
        }
    }

    // AmazonBannerListener
    class AmazonBannerListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            Log.i(getResources().getString(R.string.amazon_success),
                    getResources().getString(R.string.amazon_success_message));
            // Same repositioning as the StartApp case, anchored to the Amazon banner instead.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, R.id.amazon_banner);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.button_margin_bottom);
            buttonrecordLayout.setLayoutParams(params);
        }

        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError error) {
            // Falls back to StartApp in the same bottom position.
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
            // Only logs the mapped reason; the top slot stays empty.
            Log.e(getResources().getString(R.string.admob_error), getErrorReason(errorCode));
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i(getResources().getString(R.string.admob_success), getResources().getString(R.string.admob_success_message));
            // Replaces ivEffect's params so it sits centred below the loaded AdMob banner, using
            // the other_apps_margin_top dimension as its top margin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.admob_banner);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = (int) getResources().getDimension(R.dimen.other_apps_margin_top);
            ivEffect.setLayoutParams(params);
        }
    }
}
