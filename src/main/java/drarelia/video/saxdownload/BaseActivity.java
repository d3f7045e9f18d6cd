package drarelia.video.saxdownload;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screens with an action bar extend this AppCompat activity; the manifest's AppCompat theme
 * gives them getSupportActionBar.
 */
public class BaseActivity extends AppCompatActivity {
}
