/*
 * Shows one checkbox bound to the player's "Use by default" flag: it starts from the stored value
 * and writes each change straight back through HistoryRecorder.
 */
package drarelia.video.saxdownload.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.BaseActivity;
import drarelia.video.saxdownload.HistoryRecorder;

/**
 * The app's one setting: the player's "Use by default" choice, which skips the resume prompt.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setTitle("Settings");
        CheckBox useByDefault = findViewById(R.id.use_by_default);
        // The stored state is applied before the listener is attached, so this initial setChecked
        // writes nothing back.
        useByDefault.setChecked(HistoryRecorder.isUseByDefault(this));
        useByDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                HistoryRecorder.setUseByDefault(SettingsActivity.this, checked);
            }
        });
    }
}
