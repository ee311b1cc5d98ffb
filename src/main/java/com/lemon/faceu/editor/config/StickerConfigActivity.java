package com.lemon.faceu.editor.config;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lemon.faceu.common.cache.PrefUtils;
import com.lemon.faceu.common.core.AppContainer;

/**
 * Debug page: turns the sticker config setting ("pref_show_sticker_config") on or off, which lets
 * the camera use the editor's filter for effect 0.
 */
public class StickerConfigActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText("sticker config");
        // Anything but the exact text "true", including a missing value, shows the box unchecked.
        checkBox.setChecked("true".equals(PrefUtils.getString("pref_show_sticker_config")));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved as the text "true" or "false" on every toggle, matching the text the check
                // above compares with.
                AppContainer.getInstance().getKeyValueStore().setString("pref_show_sticker_config",
                        isChecked ? "true" : "false");
            }
        });
        setContentView(checkBox);
    }
}
