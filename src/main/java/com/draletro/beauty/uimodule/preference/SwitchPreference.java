package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.moru.cdfe.R;

/**
 * A settings row with a switch. The switch carries the key given with its listener as its tag,
 * so one listener can serve several rows; the row keeps the checked state between bindings.
 */
public class SwitchPreference extends Preference {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(View v, boolean isChecked);
    }

    private boolean checked;
    private OnSwitchChangeListener listener;
    private String tag;

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_switch);
    }

    public void setSwitchListener(OnSwitchChangeListener listener, String tag) {
        this.listener = listener;
        this.tag = tag;
        // The row is rebound so that the switch picks up the new tag and listener.
        notifyChanged();
    }

    public void setChecked(boolean checked) {
        // An unchanged value skips the rebind.
        if (this.checked != checked) {
            this.checked = checked;
            notifyChanged();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Switch switchView = (Switch) view.findViewById(R.id.pref_switch);
        // The listener is removed first, so that restoring the stored state on rebind isn't
        // reported as a user switch.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setTag(tag);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // checked is updated before the listener runs, so isChecked already returns the
                // new value inside it. There is no notifyChanged here, so no rebind follows.
                checked = isChecked;
                if (listener != null) {
                    listener.onSwitchChanged(buttonView, isChecked);
                }
            }
        });
    }
}
