package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.moru.cdfe.R;

/**
 * A settings row that opens something: title, summary, and on the right an optional info text
 * (enableInfo, setInfo) or a spinner while its work runs (showLoading, hideLoading).
 */
public class TextPreference extends Preference {
    private boolean infoEnabled;
    private String info;
    private boolean loading;

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_text);
    }

    public void enableInfo() {
        infoEnabled = true;
        // Every setter calls notifyChanged, so the row rebinds and onBindView reapplies all three
        // fields.
        notifyChanged();
    }

    public void setInfo(String info) {
        this.info = info;
        notifyChanged();
    }

    public void showLoading() {
        loading = true;
        notifyChanged();
    }

    public void hideLoading() {
        loading = false;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView infoView = (TextView) view.findViewById(R.id.pref_info);
        // Loading hides the info even when it is enabled; the info and the spinner never show
        // together.
        infoView.setVisibility(infoEnabled && !loading ? View.VISIBLE : View.GONE);
        // The text is set even while hidden, so it appears as soon as loading ends.
        infoView.setText(info);
        view.findViewById(R.id.pref_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
