/*
 * Robolectric tests of the home screen: its Browser, Download Link and Back buttons, and the
 * interstitial pacing with its loading dialog. Buttons are pressed by finding a view that shows
 * their text, and each screen a click starts is read back from the activity's shadow.
 */
package drarelia.video.saxdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import drarelia.video.saxdownload.browser.BrowswerHomeActivity;
import drarelia.video.saxdownload.downmanager.AddDownloadLinkMainActivity;
import drarelia.video.saxdownload.savenet.SSBrowswer;
import drarelia.video.saxdownload.utils.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    // Clicks the view that shows the text, as a user would.
    public static void click(Activity activity, String text) {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, and
        // the first match in the whole window is clicked, so the text must single out one view.
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    @Test
    public void buttonsOpenTheBrowserAndTheLinkScreenAndBackCloses() {
        BrowswerHomeActivity home = Robolectric.setupActivity(BrowswerHomeActivity.class);
        click(home, "Browser");
        // Each start is checked right after its click, before the next click adds another.
        assertEquals(SSBrowswer.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, "Download Link");
        assertEquals(AddDownloadLinkMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, "Back");
        assertTrue(home.isFinishing());
    }

    @Test
    public void everyFourthAdRequestShowsOneAndItsLoadingDialogIsDismissed() {
        boolean[] shown = new boolean[8];
        for (int i = 0; i < shown.length; i++) {
            // Eight calls in a row must show one interstitial in every four: only the fourth and
            // eighth answer true.
            shown[i] = PreferenceManager.shouldShowInterstitial(RuntimeEnvironment.getApplication());
        }
        assertArrayEquals(new boolean[]{false, false, false, true, false, false, false, true}, shown);

        BrowswerHomeActivity home = Robolectric.setupActivity(BrowswerHomeActivity.class);
        home.showInterstitialAd();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        // The dialog that showInterstitialAd opened is the latest one, and it is already dismissed
        // when the call returns.
        assertFalse(loading.isShowing());
    }
}
