/*
 * Robolectric tests of the link flow: the link screen checks input and offers two browser
 * channels; each channel loads its save page, scrapes anchors and a thumbnail from the page's
 * HTML, stores the links and opens the download screen, which enqueues a system download for a
 * tapped link. The web view is driven by hand: the test fires onPageFinished, runs the main looper
 * past the scrape delay, then feeds the JavaScript callback a canned page.
 */
package drarelia.video.saxdownload;

import static drarelia.video.saxdownload.HomeTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.down.DownViewActivity;
import drarelia.video.saxdownload.downmanager.AddDownloadLinkMainActivity;
import drarelia.video.saxdownload.savenet.PasteSSBrowswer;
import drarelia.video.saxdownload.savenet.SSBrowswer;
import drarelia.video.saxdownload.utils.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class LinkFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void badLinksGetTheirToastAndOpenNothing() {
        AddDownloadLinkMainActivity screen = Robolectric.setupActivity(AddDownloadLinkMainActivity.class);
        // Each pair is an input and the toast it must produce: blank text, a link with no scheme,
        // and a short video link host that the screen turns away.
        String[][] cases = {{"   ", "Add Valid Link"}, {"example.com/v.mp4", "Add Valid Link!!!!"}, {"https://youtu.be/abc", "YouTube Not Support"}};
        for (String[] link : cases) {
            screen.urlInput.setText(link[0]);
            click(screen, "Download");
            assertEquals(link[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the three inputs may open the channel menu or start a screen.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void validLinkOffersBothChannelsAndBackLeaves() {
        AddDownloadLinkMainActivity screen = Robolectric.setupActivity(AddDownloadLinkMainActivity.class);
        screen.urlInput.setText("https://v.example/watch/1");
        click(screen, "Download");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is invoked directly with each item, so both channels are
        // checked from one popup; each start carries the typed link as the "url" extra.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.ss));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SSBrowswer.class.getName(), started.getComponent().getClassName());
        assertEquals("https://v.example/watch/1", started.getStringExtra("url"));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.paste));
        started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PasteSSBrowswer.class.getName(), started.getComponent().getClassName());
        assertEquals("https://v.example/watch/1", started.getStringExtra("url"));
        click(screen, "Back");
        assertTrue(screen.isFinishing());
    }

    // The page's HTML as evaluateJavascript hands it back: a JSON string literal with '<' as \u003C.
    private static String pageHtml(String anchorClass, String imageClass) {
        return ("\"<html><body><a class=\\\"" + anchorClass + "\\\" href=\\\"https://cdn.example/v1.mp4\\\">HD</a>"
                + "<a class=\\\"other\\\" href=\\\"https://cdn.example/ad\\\">ad</a>"
                + "<a class=\\\"" + anchorClass + "\\\" href=\\\"https://cdn.example/v2.mp4\\\">SD</a>"
                + "<img class=\\\"" + imageClass + "\\\" src=\\\"https://cdn.example/t.jpg\\\"></body></html>\"").replace("<", "\\u003C");
    }

    // Finishes the page on the screen's web client and hands the scrape the HTML.
    private static void finishPage(WebView webView, long scrapeDelaySeconds, String html) {
        // The page counts as loaded at the last URL the web view was given.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // The callback fetched next is the one from the last evaluateJavascript, so the looper is
        // idled first to let the delayed scrape run; the tests pass 10 seconds for SSBrowswer and
        // 6 for PasteSSBrowswer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(scrapeDelaySeconds));
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(html);
    }

    private static void assertLinksStoredAndDownloadScreenOpened(Activity browser) {
        // Only the two anchors of the matching class are stored, in page order; the "other" anchor
        // between them is left out.
        assertEquals(Arrays.asList("https://cdn.example/v1.mp4", "https://cdn.example/v2.mp4"), PreferenceManager.getStoredList());
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(DownViewActivity.class.getName(), started.getComponent().getClassName());
        // The thumbnail's src, not a video link, goes on as the "path" extra.
        assertEquals("https://cdn.example/t.jpg", started.getStringExtra("path"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void saveFromBrowserScrapesLinkAnchorsAndThumb() {
        SSBrowswer browser = Robolectric.buildActivity(SSBrowswer.class,
                new Intent(context, SSBrowswer.class).putExtra("url", "https://v.example/watch/1")).setup().get();
        // A passed link is appended after "#url=" to the save page, unencoded.
        assertEquals("https://en.savefrom.net/10/#url=https://v.example/watch/1", shadowOf(browser.webView).getLastLoadedUrl());
        finishPage(browser.webView, 10, pageHtml("link", "thumb"));
        assertLinksStoredAndDownloadScreenOpened(browser);
        // A second page's scrape, due after the screen has finished, opens nothing more.
        finishPage(browser.webView, 10, pageHtml("link", "thumb"));
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void saveFromBrowserWithoutLinksOffersRetryAndErrorsAndOfflineNavigationWarn() {
        SSBrowswer browser = Robolectric.setupActivity(SSBrowswer.class);
        assertEquals("https://en.savefrom.net/", shadowOf(browser.webView).getLastLoadedUrl());
        finishPage(browser.webView, 10, pageHtml("btn", "img-thumbnail"));
        // Classes this browser does not scrape leave it with no links: it shows retry and the
        // channel toast and stays open.
        assertEquals(View.VISIBLE, browser.retryButton.getVisibility());
        assertEquals("No Found Link! Change Channel", ShadowToast.getTextOfLatestToast());
        assertFalse(browser.isFinishing());
        // Error code -2 with its description; the alert shows the description as its message.
        shadowOf(browser.webView).getWebViewClient().onReceivedError(browser.webView, -2, "host lookup failed", "https://en.savefrom.net/");
        assertEquals("host lookup failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        shadowOf(context.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(browser, "Forward");
        assertEquals("no net", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void keepVidBrowserScrapesButtonAnchorsAndNeedsDoubleBack() {
        PasteSSBrowswer browser = Robolectric.buildActivity(PasteSSBrowswer.class,
                new Intent(context, PasteSSBrowswer.class).putExtra("url", "https://v.example/watch/1")).setup().get();
        // Here the link goes in a query parameter, fully URL-encoded: ':' as %3A and '/' as %2F.
        assertEquals("https://keepvid.works/?url=https%3A%2F%2Fv.example%2Fwatch%2F1", shadowOf(browser.webView).getLastLoadedUrl());
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
        finishPage(browser.webView, 6, pageHtml("link", "thumb"));
        // This browser ignores the "link" and "thumb" classes, so getStoredList is still null and
        // the retry button shows.
        assertNull(PreferenceManager.getStoredList());
        assertEquals(View.VISIBLE, browser.retryButton.getVisibility());
        browser.onBackPressed();
        browser.onBackPressed();
        assertTrue(browser.isFinishing());

        browser = Robolectric.setupActivity(PasteSSBrowswer.class);
        // A fresh instance fed the "btn" and "img-thumbnail" classes, the pair SSBrowswer ignored,
        // takes the same path to the download screen.
        finishPage(browser.webView, 6, pageHtml("btn", "img-thumbnail"));
        assertLinksStoredAndDownloadScreenOpened(browser);
    }

    @Test
    public void downloadScreenListsStoredLinksAndTapEnqueuesADownload() {
        PreferenceManager.saveList(new java.util.ArrayList<>(Arrays.asList("https://cdn.example/a/v1.mp4?s=1", "https://cdn.example/v2.mp4")));
        DownViewActivity screen = Robolectric.buildActivity(DownViewActivity.class,
                new Intent(context, DownViewActivity.class).putExtra("path", "")).setup().visible().get();
        RecyclerView list = screen.fileRecyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        ShadowDownloadManager downloads = shadowOf(context.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("https://cdn.example/a/v1.mp4?s=1", shadowOf(request).getUri().toString());
        // The request's title is the link's file name with the query cut off.
        assertEquals("v1.mp4", shadowOf(request).getTitle());
    }

    @Test
    public void fileNameCutsQueryAndFragmentAndIsEmptyForHostsAndNonUrls() {
        // Query and fragment are cut whether both are present or only one, and slashes inside the
        // query do not move the split; a link with no path, or text that is not a URL, gives an
        // empty name.
        assertEquals("v.mp4", DownViewActivity.getFileName("https://cdn.example/a/v.mp4?s=1#t"));
        assertEquals("v.mp4", DownViewActivity.getFileName("https://cdn.example/a/v.mp4#t"));
        assertEquals("v.mp4", DownViewActivity.getFileName("https://cdn.example/a/v.mp4?from=/b/c"));
        assertEquals("", DownViewActivity.getFileName("https://cdn.example"));
        assertEquals("", DownViewActivity.getFileName("not a url"));
    }
}
