/*
 * Opens a web page with the given link appended unencoded after "#url=". Ten seconds after each
 * page finishes, it reads the page's HTML through JavaScript and scrapes it with Jsoup. Anchors of
 * class "link" become download links and images of class "thumb" become thumbnails. Any link found
 * is saved through PreferenceManager, the download screen opens with the first thumbnail or an
 * empty path, and this screen finishes; otherwise a retry button reloads the starting address.
 * isNetworkConnected gates the back and forward buttons and the progress bar, and shows an alert
 * when offline. Load errors show an alert with the WebView's description.
 */
package drarelia.video.saxdownload.savenet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.BaseActivity;
import drarelia.video.saxdownload.down.DownViewActivity;
import drarelia.video.saxdownload.utils.PreferenceManager;

public class SSBrowswer extends BaseActivity {

    /**
     * Used only when the screen is started without extras.
     */
    public String url = "https://en.savefrom.net/";
    public WebView webView;
    public ProgressBar progressBar;
    public Button retryButton;

    /**
     * Returns true only if an active network exists and is both connected and available. Otherwise
     * it shows a non-cancelable alert with one "ok" button before returning false, so every false
     * result has already shown a dialog.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected() || !ni.isAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage("no net");
            builder.setCancelable(false);
            builder.setNeutralButton("ok", null);
            builder.setTitle("Error");
            builder.create().show();
            return false;
        }
        return true;
    }

    /**
     * Moves back in page history only when online.
     */
    public void back(View v) {
        if (isNetworkConnected()) {
            webView.goBack();
        }
    }

    /**
     * Moves forward in page history only when online.
     */
    public void forward(View v) {
        if (isNetworkConnected()) {
            webView.goForward();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back button steps through page history before leaving the screen.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_browswer_saveform_net);
        webView = findViewById(R.id.webkit);
        progressBar = findViewById(R.id.pb);
        retryButton = findViewById(R.id.retry);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            Log.d("TAG", "onCreate: " + url);
            url = "https://en.savefrom.net/10/#url=" + url;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // FROYO is API 8, so this holds on any later device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // SavefromWebClient drives the progress bar, error alerts and the scrape.
        webView.setWebViewClient(new SavefromWebClient());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedIcon(WebView view, Bitmap icon) {
                view.getUrl();
            }

            public void onProgressChanged(WebView view, int newProgress) {
            }

            public void onReceivedTitle(WebView view, String title) {
                // Uses the WebView's current title rather than the title argument.
                setTitle(getString(R.string.app_name) + " - " + webView.getTitle());
            }
        });
        // Returning false leaves the touch to the WebView as well.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Focus on touch lets page fields take keyboard input.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
        // Retry loads the starting address again, not the current page, so scraping restarts from
        // the link passed in.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The clients keep no state between pages, so new instances behave the same as the
                // ones set in onCreate.
                webView.setWebViewClient(new SavefromWebClient());
                webView.setWebChromeClient(new WebChromeClient() {
                    public void onReceivedIcon(WebView view, Bitmap icon) {
                        view.getUrl();
                    }

                    public void onReceivedTitle(WebView view, String title) {
                        setTitle(getString(R.string.app_name) + " - " + webView.getTitle());
                    }
                });
                webView.loadUrl(url);
                webView.requestFocus();
            }
        });
        // The first load; results arrive through SavefromWebClient callbacks.
        webView.loadUrl(url);
        webView.requestFocus();
    }

    /**
     * Lets the page navigate freely, reports load errors, and scrapes each finished page after a
     * delay.
     */
    public class SavefromWebClient extends WebViewClient {
        /**
         * False lets the WebView follow every link and redirect itself, so each page that finishes
         * schedules its own scrape.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;
        }

        public void onPageFinished(WebView webView, final String finishedUrl) {
            super.onPageFinished(webView, finishedUrl);
            // New lists for each finished page, so scrapes of different pages never mix.
            final ArrayList<String> links = new ArrayList<>();
            final ArrayList<String> thumbs = new ArrayList<>();
            // Wait for the page to render its download links, then scrape the HTML
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SSBrowswer.this.webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            // A scrape still pending once the screen has finished (another page's
                            // scrape already opened the download screen, or the user left) does
                            // nothing.
                            if (isFinishing()) {
                                return;
                            }
                            Log.d("my html1234", "onReceiveValue: " + finishedUrl);
                            html = html.replaceAll("<html>", "");
                            html = html.replaceAll("</html>", "");
                            // Matches a literal backslash followed by u003C and restores "<".
                            html = html.replaceAll("\\\\u003C", "<");
                            Log.d("my html1234", "onReceiveValue: " + html);
                            Document root = Jsoup.parse(html);
                            for (Element tag : root.select("a")) {
                                // Strips the quotes and backslashes left by the JSON escaping from
                                // the href.
                                String link = tag.attr("href").replaceAll("\\\"", "").replaceAll("\\\\", "");
                                String className = tag.attr("class").replaceAll("\\\"", "").replaceAll("\\\\", "");
                                Log.d("html1234", "onReceiveValue: " + link);

                                // The whole class attribute must equal "link", ignoring case;
                                // anchors with several classes are skipped.
                                if (className.equalsIgnoreCase("link")) {
                                    links.add(link);
                                }

                            }
                            for (Element tag : root.select("img")) {
                                String link = tag.attr("src").replaceAll("\\\"", "").replaceAll("\\\\", "");
                                String className = tag.attr("class").replaceAll("\\\"", "").replaceAll("\\\\", "");
                                // Only images whose whole class is "thumb" count; the first one
                                // becomes the download screen's path.
                                if (className.equalsIgnoreCase("thumb")) {
                                    Log.d("html1234", "onReceiveValue: " + className + "   " + link);
                                    thumbs.add(link);
                                }
                            }
                            // Any link is enough to save the list and open the download screen.
                            if (links.size() > 0) {
                                retryButton.setVisibility(View.GONE);
                                Toast.makeText(SSBrowswer.this, "Done", Toast.LENGTH_SHORT).show();
                                PreferenceManager.saveList(links);
                                if (thumbs.size() > 0) {
                                    startActivity(new Intent(SSBrowswer.this, DownViewActivity.class).putExtra("path", thumbs.get(0)));
                                } else {
                                    startActivity(new Intent(SSBrowswer.this, DownViewActivity.class).putExtra("path", ""));
                                }
                                // Finishing makes later pending scrapes return early through the
                                // isFinishing check.
                                finish();

                            } else {
                                // Retry reloads the starting address, as set up in onCreate.
                                retryButton.setVisibility(View.VISIBLE);
                                Toast.makeText(SSBrowswer.this, "No Found Link! Change Channel", Toast.LENGTH_SHORT).show();
                            }

                            // Runs in both branches, hiding the bar once the scrape is done.
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }, 10000);

        }

        /**
         * Each reported error opens a new alert titled "onReceivedError", with the WebView's
         * description as the message.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SSBrowswer.this);
            builder.setMessage(description).setPositiveButton("ok", null).setTitle("onReceivedError");
            builder.show();
        }

        /**
         * When offline, the bar stays hidden and isNetworkConnected shows its alert once for each
         * page start.
         */
        public void onPageStarted(WebView webView, String url, Bitmap icon) {
            if (SSBrowswer.this.isNetworkConnected()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
