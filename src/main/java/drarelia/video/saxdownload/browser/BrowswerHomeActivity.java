/*
 * A home screen offering three actions: leaving, opening the in-app browser, and opening the
 * screen for adding a download link. Creating it requests an ad through showAdWithDelay, which
 * draws a Facebook interstitial or a StartApp ad at random and, if PreferenceManager allows, runs
 * it 200 ms later on the main thread. showInterstitialAd keeps a loading dialog up until the
 * interstitial loads or fails. After the interstitial is dismissed, or after a load error, it
 * shows a StartApp ad.
 */
package drarelia.video.saxdownload.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.Random;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.LoadingDialog;
import drarelia.video.saxdownload.downmanager.AddDownloadLinkMainActivity;
import drarelia.video.saxdownload.savenet.SSBrowswer;
import drarelia.video.saxdownload.utils.PreferenceManager;

public class BrowswerHomeActivity extends Activity {

    public void showInterstitialAd() {
        LoadingDialog loadingDialog = new LoadingDialog(BrowswerHomeActivity.this, false, "Ad Loading.....");
        loadingDialog.show();
        InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_placement));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d("TAG", "onInterstitialDisplayed: ");
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After the interstitial closes a StartApp ad follows, so one request can show two
                // ads.
                Log.d("MainActivity.TAG", "onInterstitialDismissed: ");
                // Interstitial dismissed callback
                StartAppAd.showAd(getApplicationContext());
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A load error falls back to StartApp after closing the dialog.
                Log.d("MainActivity.TAG", "onError: " + adError.getErrorMessage() + adError.getErrorCode());
                loadingDialog.dismiss();
                StartAppAd.showAd(getApplicationContext());
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The dialog is dismissed before show() so it doesn't stay behind the ad.
                loadingDialog.dismiss();
                // Interstitial ad is loaded and ready to be displayed
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("MainActivity.TAG", "onAdClicked: ");
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("MainActivity.TAG", "onLoggingImpression: ");
                // Ad impression logged callback
            }
        };

        // The listener goes in the load config that loadAd is handed.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    /**
     * Picks "f" for the interstitial or "s" for StartApp with equal odds, after a 200 ms delay.
     * Nothing is shown unless this is the fourth ad request.
     */
    public final void showAdWithDelay() {

        String[] carriers = new String[]{"f", "s"};
        Random rand = new Random();
        // 0 facebook and  1 startapp adnetwork
        String adType = carriers[rand.nextInt(2)];

        Log.d("adtype", "showAdWithDelay: " + adType);
        // The draw above is made and logged even when this gate stops the request.
        if (!PreferenceManager.shouldShowInterstitial(BrowswerHomeActivity.this)) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // "f" and "s" exclude each other, so at most one branch runs.
                if (adType.equalsIgnoreCase("f")) {
                    showInterstitialAd();
                }
                if (adType.equalsIgnoreCase("s")) {
                    StartAppAd.showAd(getApplicationContext());
                }
            }
        }, 200);
    }


    /**
     * The three handlers take a View, the form a layout click handler needs; the view itself is
     * not used.
     */
    public void backProcess(View v) {
        // finish() marks the activity to close, then onBackPressed runs the default back handling
        // as well.
        this.finish();
        this.onBackPressed();
    }

    public void goBrowser(View v) {
        Intent mainIntent = new Intent(this, SSBrowswer.class);
        startActivity(mainIntent);
    }

    public void socialDownload(View v) {
        startActivity(new Intent(this, AddDownloadLinkMainActivity.class));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_browser_main_activity);
        // Each creation, including one after a configuration change, requests an ad.
        showAdWithDelay();
    }

}
