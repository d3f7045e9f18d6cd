/*
 * Opens a web page with the given link passed as an encoded query parameter. Six seconds after
 * each page finishes, it reads the page's HTML through JavaScript and scrapes it with Jsoup.
 * Anchors of class "btn" become download links and images of class "img-thumbnail" become
 * thumbnails. When any link is found, the list is saved through PreferenceManager, the download
 * screen opens with the first thumbnail or an empty path, and this screen finishes. With no links,
 * the retry button appears; retry reloads the page, which schedules another scrape. Back must be
 * pressed twice within two seconds before it acts.
 */
package drarelia.video.saxdownload.savenet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import im.delight.android.webview.AdvancedWebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.BaseActivity;
import drarelia.video.saxdownload.down.DownViewActivity;
import drarelia.video.saxdownload.utils.PreferenceManager;

public class PasteSSBrowswer extends BaseActivity {
    /**
     * Used only when the screen is started without extras; otherwise onCreate replaces it.
     */
    public String url = "https://keepvid.works/?url=https://www.youtube.com/watch?v=i5l6a5RiR1E";
    public AdvancedWebView webView;
    public ProgressBar progressBar;
    public Button retryButton;
    /**
     * Set by the first back press and cleared by a timer 2000 ms later.
     */
    public boolean backPressed = false;

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast, and a press at 1.5 s goes back in history or
        // leaves. A press at 2.5 s only shows the toast again.
        if (backPressed) {
            if (webView.canGoBack()) webView.goBack();
            else super.onBackPressed();
        } else {
            backPressed = true;
            Toast.makeText(PasteSSBrowswer.this, "Double BACK to exit", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Asks for dark status bar icons over a light bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.new_browswer_keepvid);
        webView = findViewById(R.id.webkit);
        progressBar = findViewById(R.id.pb);
        retryButton = findViewById(R.id.retry);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            Log.d("TAG", "onCreate: " + url);
            // The link is encoded, so an '&' in it stays part of the one url parameter.
            url = "https://keepvid.works/?url=" + Uri.encode(url);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // AdvancedWebView's desktop mode asks pages for their desktop layout.
        webView.setDesktopMode(true);

        webView.getSettings().setBuiltInZoomControls(true);
        // PasteWebClient drives the progress bar and the scrape.
        webView.setWebViewClient(new PasteWebClient());

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
            }

            public void onReceivedIcon(WebView view, Bitmap icon) {
                view.getUrl();
            }

            public void onReceivedTitle(WebView view, String title) {
                // Uses the WebView's current title, not the title argument.
                setTitle(getString(R.string.app_name) + " - " + webView.getTitle());
            }
        });
        // Returning false lets the WebView still handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Focusing on touch lets page inputs receive the keyboard.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
        // Reloading fires onPageFinished again, which schedules a fresh six-second scrape of the
        // same page.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                webView.reload();
                webView.requestFocus();
            }
        });
        // The first load; everything after this flows through PasteWebClient callbacks.
        webView.loadUrl(url);
        webView.requestFocus();
    }

    /**
     * Blocks navigation away from the loaded page, shows progress on page start, and schedules the
     * scrape on page finish.
     */
    public class PasteWebClient extends WebViewClient {
        /**
         * True means the WebView loads no address the page navigates to, so only the loaded page
         * is ever scraped.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return true;
        }

        public void onPageFinished(WebView webView, String finishedUrl) {
            super.onPageFinished(webView, finishedUrl);
            // New lists for each finished page, so each scrape starts empty.
            final ArrayList<String> links = new ArrayList<>();
            final ArrayList<String> thumbs = new ArrayList<>();
            // Wait for the page to render its download links, then scrape the HTML
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PasteSSBrowswer.this.webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            // A scrape still pending once the screen has finished does nothing.
                            if (isFinishing()) {
                                return;
                            }
                            Log.d("myhtml1234", "onReceiveValue: " + finishedUrl);
                            // Removes the markers the script added around the markup.
                            html = html.replaceAll("<html>", "");
                            html = html.replaceAll("</html>", "");
                            // The regex matches a literal backslash followed by u003C, turning the
                            // escaped form back into "<".
                            html = html.replaceAll("\\\\u003C", "<");
                            Log.d("myhtml1234", "onReceiveValue: " + html);
                            Document root = Jsoup.parse(html);
                            for (Element tag : root.select("a")) {
                                // Drops quotes and backslashes left by the JSON escaping; for
                                // example, an attribute read as \"btn\" becomes btn.
                                String link = tag.attr("href").replaceAll("\\\"", "").replaceAll("\\\\", "");
                                String className = tag.attr("class").replaceAll("\\\"", "").replaceAll("\\\\", "");
                                // The whole class attribute is compared, ignoring case, so an
                                // anchor with class "btn btn-success" is not collected.
                                if (className.equalsIgnoreCase("btn")) {
                                    Log.d("btn-success", "onReceiveValue: " + link);
                                    links.add(link);
                                }

                                Log.d("TAG", "onReceiveValue: " + link + "---- " + className);

                            }
                            for (Element tag : root.select("img")) {
                                String link = tag.attr("src").replaceAll("\\\"", "").replaceAll("\\\\", "");
                                String className = tag.attr("class").replaceAll("\\\"", "").replaceAll("\\\\", "");
                                if (className.equalsIgnoreCase("img-thumbnail")) {
                                    Log.d("img-thumbnail", "onReceiveValue: " + className + "   " + link);
                                    thumbs.add(link);
                                }
                            }

                            // One link is enough to save the list and move on; the thumbnail is
                            // optional.
                            if (links.size() > 0) {
                                retryButton.setVisibility(View.GONE);
                                Toast.makeText(PasteSSBrowswer.this, "Done", Toast.LENGTH_SHORT).show();
                                PreferenceManager.saveList(links);
                                if (thumbs.size() > 0) {
                                    startActivity(new Intent(PasteSSBrowswer.this, DownViewActivity.class).putExtra("path", thumbs.get(0)));
                                } else {
                                    startActivity(new Intent(PasteSSBrowswer.this, DownViewActivity.class).putExtra("path", ""));
                                }
                                // After finishing, back from the download screen does not return
                                // here, and a scrape still pending hits the isFinishing check.
                                finish();

                            } else {
                                // The user can retry; the page stays as loaded.
                                retryButton.setVisibility(View.VISIBLE);
                                Toast.makeText(PasteSSBrowswer.this, "No Found Link! Change Channel", Toast.LENGTH_SHORT).show();
                            }

                            // Runs in both branches, hiding the bar once the scrape has finished.
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }, 6000);

        }

        /**
         * Load errors show nothing; the scrape after the page finishes still decides between
         * success and retry.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        /**
         * Shown on each page start and hidden only after the delayed scrape.
         */
        public void onPageStarted(WebView webView, String url, Bitmap icon) {
            progressBar.setVisibility(View.VISIBLE);

        }
    }
}
