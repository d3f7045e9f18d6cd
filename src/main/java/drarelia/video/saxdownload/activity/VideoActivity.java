/*
 * Lists the videos of one folder, read by FolderScanner from the "folder_path" extra, and lets the
 * user play, share, search and reload them. Each load replaces the videos list, and
 * setupRecyclerView then builds a new VideoAdapter over it, so every reload path has to do both,
 * in that order. Playing hands the player the whole list plus the tapped index, and from Android
 * 6.0 on it first needs the write-settings permission. Opening the screen and playing also call
 * showAdWithDelay, which may show a Facebook interstitial or a StartApp ad after a short delay.
 */
package drarelia.video.saxdownload.activity;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.VideoPlayer.VideoPlayerActivity;
import drarelia.video.saxdownload.BaseActivity;
import drarelia.video.saxdownload.LoadingDialog;
import drarelia.video.saxdownload.HistoryRecorder;
import drarelia.video.saxdownload.FolderScanner;
import drarelia.video.saxdownload.model.Video;
import drarelia.video.saxdownload.VideoAdapter;
import drarelia.video.saxdownload.utils.PreferenceManager;

public class VideoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, VideoAdapter.VideoAdapterListener {

    /**
     * Replaced rather than changed by each reload; the adapter and the play and share handlers all
     * read positions against it.
     */
    public List<Video> videos = new ArrayList<>();
    public RecyclerView videoRecyclerView;
    public VideoAdapter videoAdapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * True for 2 seconds after a first back press; a second press inside that window leaves the
     * screen.
     */
    public boolean backPressedOnce = false;
    /**
     * Intent extras kept from onCreate so that refreshes can read "folder_path" again; null when
     * the activity starts without extras, and then reloads keep the current list.
     */
    public Bundle extras;


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through the double-press back check, so a single tap only
        // shows the hint.
        onBackPressed();
        return true;
    }

    /**
     * Uppercases only the first character: "movies" becomes "Movies" and an empty string is
     * returned as is. A null input makes length() throw, the catch absorbs it, and null comes
     * back.
     */
    public final String capitalizeFirst(String str) {
        try {
            if (str.length() > 0) {
                str = str.substring(0, 1).toUpperCase() + str.substring(1);
            }
        } catch (Exception e) {
        }
        return str;
    }

    public final void setupRecyclerView() {
        // A fresh adapter is built on each call so the rows shown match the list just assigned to
        // videos; this activity is passed both as context and as the play and share listener.
        videoAdapter = new VideoAdapter(this, videos, this);
        videoRecyclerView.setAdapter(videoAdapter);
        // use a linear layout manager since the videos are arranged in vertical order
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public void showInterstitialAd() {
        // The dialog stays up until the ad either loads or fails; both of those callbacks dismiss
        // it.
        LoadingDialog loadingDialog = new LoadingDialog(VideoActivity.this, false, "Ad Loading.....");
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
                // After the interstitial is closed a StartApp ad is shown too, so one request can
                // end in two ads.
                Log.d("MainActivity.TAG", "onInterstitialDismissed: ");
                // Interstitial dismissed callback
                StartAppAd.showAd(getApplicationContext());
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure StartApp is used instead, so an error still ends in an ad attempt.
                Log.d("MainActivity.TAG", "onError: " + adError.getErrorMessage() + adError.getErrorCode());
                loadingDialog.dismiss();
                StartAppAd.showAd(getApplicationContext());
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The dialog is removed before show() so it doesn't stay over the ad.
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

        // The listener is attached only through the load config built here and handed to loadAd.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    /**
     * Picks one of two networks with equal odds: index 0 gives "f" for the interstitial, index 1
     * gives "s" for StartApp. Nothing is shown unless this is the fourth ad request.
     */
    public final void showAdWithDelay() {

        // The network is drawn and logged before the gate below, so the log shows a choice even
        // when nothing is shown.
        String[] carriers = new String[]{"f", "s"};
        Random rand = new Random();
        // 0 facebook and  1 startapp adnetwork
        String adType = carriers[rand.nextInt(2)];

        Log.d("adtype", "showAdWithDelay: " + adType);
        // PreferenceManager decides whether this request may show anything; when it says no,
        // neither network is used.
        if (!PreferenceManager.shouldShowInterstitial(VideoActivity.this)) {
            return;
        }
        // A Handler built with no looper binds to the calling thread's looper, the main thread
        // here, so the ad code runs on the UI thread 200 ms later.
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
    public void onVideoShare(int position) {
        // position indexes the current videos list, so it must come from the adapter built over
        // that same list.
        Log.d("share123", "share: " + videos.get(position).getData());
        // The media store's content URI of the video, which the receiving app is allowed to read.
        Uri videoURI = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos.get(position).get_ID());
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("*/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        VideoActivity.this.startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_name)));
    }

    @Override
    public void onVideoPlay(int position) {
        // Below Android 6.0 (API 23) the player opens with no permission check, and this path
        // writes no play history.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(VideoActivity.this, VideoPlayerActivity.class);
            // Entries with null data are skipped without a message, though the ad request at the
            // end still runs.
            if (videos.get(position).getData() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", position);
                // The whole list goes with the index so the player can move between videos; the
                // cast throws ClassCastException if the list is not Serializable.
                bundle.putSerializable("video_list", (Serializable) videos);
                intent.putExtra("video_info", bundle);
                startActivity(intent);
            }
        } else if (Settings.System.canWrite(this)) {
            Intent intent = new Intent(VideoActivity.this, VideoPlayerActivity.class);
            if (videos.get(position).getData() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", position);
                bundle.putSerializable("video_list", (Serializable) videos);
                intent.putExtra("video_info", bundle);
                startActivity(intent);
                // Marks the video as played, keyed by its media store ID as a string, only after
                // the player has been started.
                HistoryRecorder.setPlayed(this, true, videos.get(position).get_ID() + "");
            }
        } else {
            // Without the permission the user is sent to this app's entry on the write-settings
            // screen and the video is not played; it has to be tapped again after granting.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            Toast.makeText(VideoActivity.this, "Please allow this permission after access video player", Toast.LENGTH_LONG).show();
        }

        // Reached on every branch, including the permission detour and entries with null data.
        showAdWithDelay();
    }


    @Override
    public void onRefresh() {
        // A refresh reads the folder again and rebuilds the adapter over the new list.
        // The spinner is cleared after 1 second regardless.
        if (extras != null) {
            videos = new FolderScanner(this).getVideos(extras.getString("folder_path"));
        }
        setupRecyclerView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Second press inside the window: normal back handling.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            this.backPressedOnce = true;
            Toast.makeText(VideoActivity.this, "Please click BACK again to exit", Toast.LENGTH_LONG).show();
            // Clears the flag after 2000 ms, so a later single press warns again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sax_video_list_activity_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        videoRecyclerView = findViewById(R.id.rv_videos);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        // Null when started without extras; then no folder is read and the list stays empty.
        extras = getIntent().getExtras();

        if (extras != null) {
            FolderScanner scanner = new FolderScanner(this);
            videos = scanner.getVideos(extras.getString("folder_path"));
            // The title is the folder name with its first letter capitalised, e.g. "camera" shows
            // as "Camera".
            setTitle(capitalizeFirst(extras.get("folder_name").toString()));
            Log.d("vpath", "onCreate: " + extras.getString("folder_path"));
            Log.d("vpath", "onCreate: " + extras.getString("folder_name"));

        }
        setupRecyclerView();
        // Asks for an ad at once; the runnable below asks again, so opening the screen makes two
        // ad requests.
        showAdWithDelay();
        swipeRefresh.setOnRefreshListener(this);
        // Posted to the view's message queue, so it runs after the current main-thread work: it
        // makes sure the spinner is off and requests the second ad.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                showAdWithDelay();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu and adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        // get the search info from the manager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // get the search view , set a listener on the view and return true for the method
            SearchView searchView =
                    (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName())
            );
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                // Returning false leaves a submitted query to the search view's default handling.
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                // Each change of the query text filters the current adapter and redraws it;
                // returning true marks the change as handled.
                public boolean onQueryTextChange(String newText) {
                    videoAdapter.filter(newText);
                    videoAdapter.notifyDataSetChanged();

                    return true;
                }

            };
            searchView.setOnQueryTextListener(queryTextListener);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both ids are tested separately, and true is returned for every item, handled or not.
        if (id == R.id.nav_setting) {
            startActivity(new Intent(this, SettingsActivity.class));
        }

        if (id == R.id.refresh) {
            // Reads the folder again and rebuilds the adapter over the new list.
            if (extras != null) {
                videos = new FolderScanner(this).getVideos(extras.getString("folder_path"));
            }
            setupRecyclerView();
        }

        return true;
    }
}
