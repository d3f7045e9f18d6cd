/*
 * Shows a preview image loaded from the "path" extra and a list of stored entries; picking one
 * starts a system download and then requests an ad. The list comes from
 * PreferenceManager.getStoredList, and the adapter reports a pick through onFileSelected, which
 * passes the string on to downloadFile. downloadFile takes the file name from the URL with
 * getFileName and hands a request to Android's DownloadManager, saving into the public Downloads
 * folder. Ads follow the same pattern as the other screens: a random network, a gate in
 * PreferenceManager and a 200 ms delay.
 */
package drarelia.video.saxdownload.down;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.bumptech.glide.Glide;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.BaseActivity;
import drarelia.video.saxdownload.LoadingDialog;
import drarelia.video.saxdownload.FileListAdapter;
import drarelia.video.saxdownload.utils.PreferenceManager;

public class DownViewActivity extends BaseActivity implements FileListAdapter.FileSelectListener {

    /**
     * Set from the "path" extra and used only to load the preview; stays null without extras.
     */
    public String filePath;
    public ImageView previewImage;
    public RecyclerView fileRecyclerView;

    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        try {
            String host = new URL(url).getHost();
            // A URL that ends right at its host has no path to take a name from; an empty host
            // still goes on to the slash search.
            if (host.length() <= 0 || !url.endsWith(host)) {
                // fragmentStart defaults to the length, so a URL with neither '?' nor '#' is cut
                // at its end.
                int fragmentStart = url.length();
                int queryStart = url.lastIndexOf('?');
                if (queryStart == -1) {
                    queryStart = fragmentStart;
                }
                int hashIndex = url.lastIndexOf('#');
                if (hashIndex != -1) {
                    fragmentStart = hashIndex;
                }
                // The name starts after the last '/' before the '?' or '#', which may hold a '/' too.
                int nameStart = url.lastIndexOf('/', Math.min(queryStart, fragmentStart) - 1) + 1;
                // Math.min makes whichever of '?' or '#' comes first the end of the name; with
                // neither, the name runs to the end.
                return url.substring(nameStart, Math.min(queryStart, fragmentStart));
            }
            return "";
        } catch (MalformedURLException e) {
            return "";
        }
    }

    public final void downloadFile(String urlpath) {
        Toast.makeText(this, "Download Start.....", Toast.LENGTH_SHORT).show();
        String fileName = getFileName(urlpath);
        File direct = new File(Environment.getExternalStorageDirectory(), getApplicationContext().getString(R.string.app_name));
        if (!direct.exists()) {
            direct.mkdirs();
        }
        Uri uri = Uri.parse(urlpath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription("Download Start......");
        // The notification title is the derived name, which is "" in the cases getFileName lists.
        request.setTitle(fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Lets the media scanner index the file once the download is done.
            request.allowScanningByMediaScanner();
            // The notification stays after the download finishes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The file lands in the public Downloads folder under the derived name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // get download service and enqueue file
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The system runs the transfer; the id enqueue returns is not kept, so this activity does
        // not track progress.
        manager.enqueue(request);
    }

    public void showInterstitialAd() {
        LoadingDialog loadingDialog = new LoadingDialog(DownViewActivity.this, false, "Ad Loading.....");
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
                // A StartApp ad follows once the interstitial is closed.
                Log.d("MainActivity.TAG", "onInterstitialDismissed: ");
                // Interstitial dismissed callback
                StartAppAd.showAd(getApplicationContext());
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("MainActivity.TAG", "onError: " + adError.getErrorMessage() + adError.getErrorCode());
                // A load error closes the dialog and falls back to StartApp.
                loadingDialog.dismiss();
                StartAppAd.showAd(getApplicationContext());
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The dialog is dismissed before show() so it doesn't cover the ad.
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

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    /**
     * Picks one of the two networks with equal odds, after 200 ms. It returns early unless this is
     * the fourth ad request.
     */
    public final void showAdWithDelay() {

        String[] carriers = new String[]{"f", "s"};
        Random rand = new Random();
        // 0 facebook and  1 startapp adnetwork
        String adType = carriers[rand.nextInt(2)];

        Log.d("adtype", "showAdWithDelay: " + adType);
        // The network is drawn and logged before this gate, even when the gate stops the request.
        if (!PreferenceManager.shouldShowInterstitial(DownViewActivity.this)) {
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

    @Override
    public void onFileSelected(String filePath) {
        // The adapter's pick is treated as a URL; the download is queued first, then an ad is
        // requested.
        downloadFile(filePath);
        showAdWithDelay();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_downview_activity);

        previewImage = findViewById(R.id.iv);
        fileRecyclerView = findViewById(R.id.rv);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            filePath = extras.getString("path");
            // Glide loads the image in the background and sets it into the preview once it is
            // ready.
            Glide.with(this).load(filePath).into(previewImage);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        fileRecyclerView.setLayoutManager(linearLayoutManager);

        // This activity fills two parameters, one of them the FileSelectListener that
        // onFileSelected implements.
        FileListAdapter adapter = new FileListAdapter(PreferenceManager.getStoredList(), this, this);
        fileRecyclerView.setAdapter(adapter);

        // Opening the screen requests an ad as well.
        showAdWithDelay();
    }
}
