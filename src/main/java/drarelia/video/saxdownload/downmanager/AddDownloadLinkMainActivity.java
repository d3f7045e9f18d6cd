/*
 * Takes a link typed by the user, rejects empty, scheme-less and YouTube links, and offers a popup
 * menu that opens one of two scraping browser screens with the link as the "url" extra. onCreate
 * binds the input field and then may show a full-screen ad after a short delay. A random pick
 * between the Facebook and StartApp networks chooses the ad, and a stored preference can skip it.
 * Download reads urlInput, so it relies on onCreate having run first.
 */
package drarelia.video.saxdownload.downmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.Random;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.BaseActivity;
import drarelia.video.saxdownload.LoadingDialog;
import drarelia.video.saxdownload.savenet.PasteSSBrowswer;
import drarelia.video.saxdownload.savenet.SSBrowswer;
import drarelia.video.saxdownload.utils.PreferenceManager;

public class AddDownloadLinkMainActivity extends BaseActivity {

    /**
     * Bound to R.id.et in onCreate and read only by Download.
     */
    public EditText urlInput;

    public void Download(View view) {

        // Trimming makes a link of only spaces count as empty.
        String link = urlInput.getText().toString().trim();
        if (link.isEmpty()) {
            Toast.makeText(AddDownloadLinkMainActivity.this, "Add Valid Link", Toast.LENGTH_SHORT).show();
        } else if (!link.contains("://")) {
            Toast.makeText(AddDownloadLinkMainActivity.this, "Add Valid Link!!!!", Toast.LENGTH_SHORT).show();
        } else if (link.toLowerCase().contains("youtube") || link.toLowerCase().contains("youtu.be")) {
            Toast.makeText(AddDownloadLinkMainActivity.this, "YouTube Not Support", Toast.LENGTH_SHORT).show();
        } else {

            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Both ids are tested separately. The target screen wraps the trimmed link
                    // into its own site address.
                    if (menuItem.getItemId() == R.id.ss) {
                        startActivity(new Intent(AddDownloadLinkMainActivity.this, SSBrowswer.class).putExtra("url", link));
                    }

                    if (menuItem.getItemId() == R.id.paste) {
                        startActivity(new Intent(AddDownloadLinkMainActivity.this, PasteSSBrowswer.class).putExtra("url", link));
                    }

                    // False reports the click as not consumed; the chosen screen has already been
                    // started above.
                    return false;
                }
            });
            popupMenu.inflate(R.menu.down_option);
            popupMenu.show();
        }
    }

    /**
     * A loading dialog covers the screen until the interstitial either loads, in which case it is
     * shown at once, or fails, in which case a StartApp ad is shown instead. Closing a displayed
     * interstitial also triggers a StartApp ad, so a successful load shows two ads in turn.
     */
    public void showInterstitialAd() {
        final LoadingDialog loadingDialog = new LoadingDialog(this, false, "Ad Loading.....");
        loadingDialog.show();
        // The placement id comes from a string resource.
        final InterstitialAd interstitialAd = new InterstitialAd(AddDownloadLinkMainActivity.this, getResources().getString(R.string.interstitial_placement));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d("TAG", "onInterstitialDisplayed: ");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d("MainActivity.TAG", "onInterstitialDismissed: ");
                StartAppAd.showAd(getApplicationContext());
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("MainActivity.TAG", "onError: " + adError.getErrorMessage() + adError.getErrorCode());
                loadingDialog.dismiss();
                StartAppAd.showAd(getApplicationContext());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed.
                loadingDialog.dismiss();
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("MainActivity.TAG", "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("MainActivity.TAG", "onLoggingImpression: ");
            }
        };
        // The listener is attached through the load config that loadAd is handed; loadAd is what
        // triggers the callbacks.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener).build());
    }

    /**
     * rand.nextInt(2) yields 0 or 1, so "f" and "s" are each picked about half the time. The pick
     * happens before the preference check and is only logged when ads are off.
     */
    public final void showAdWithDelay() {
        String[] ads = {"f", "s"};
        Random rand = new Random();
        final String adType = ads[rand.nextInt(2)];
        Log.d("adtype", "showAdWithDelay: " + adType);
        if (!PreferenceManager.shouldShowInterstitial(this)) {
            return;
        }
        // Created on the thread running onCreate (the main thread), so the runnable runs there 200
        // ms later. It calls exactly one of the two ad paths.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adType.equalsIgnoreCase("f")) {
                    showInterstitialAd();
                }

                if (adType.equalsIgnoreCase("s")) {
                    StartAppAd.showAd(getApplicationContext());
                }
            }
        }, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_add_download_link_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Add Download Link");
        urlInput = findViewById(R.id.et);


        // Runs after urlInput is bound; the ad does not block the input.
        showAdWithDelay();

    }

    /**
     * Acts like the system back button.
     */
    public void myBack(View view) {
        onBackPressed();
    }
}
