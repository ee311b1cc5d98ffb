/*
 * Base class for the effect panel fragments. The constructor reads the app-wide effect-enabled
 * flag once and starts with the effect type "other". Listeners come from the setters or, when the
 * view state is restored, from the parent fragment. Subclasses must implement resumeEffects and
 * stopEffects.
 */
package com.draletro.beauty.effect;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.plugin.camera.misc.FilterParam;

/**
 * 美颜，滤镜面板 fragment 基类
 */
public abstract class BaseEffectFragment extends Fragment {

    public final static String TAG = BaseEffectFragment.class.getSimpleName();

    protected PanelListener panelListener;
    protected FilterListener filterListener;
    protected boolean effectEnabled;

    private String effectType;

    public BaseEffectFragment() {
        // Read once per instance, so a later change to the app-wide flag does not reach a fragment
        // that already exists.
        effectEnabled = AppContainer.getInstance().isEffectEnabled();
        effectType = "other";
    }

    public String getEffectType() {
        return effectType;
    }

    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        // Both casts run every time the view state is restored and replace any listeners given
        // through the setters. The parent fragment must implement both interfaces, or the cast
        // throws ClassCastException. With no parent fragment the cast yields null, so both
        // listeners become null.
        panelListener = (PanelListener) getParentFragment();
        filterListener = (FilterListener) getParentFragment();
        super.onViewStateRestored(savedInstanceState);
    }


    public void setFilterListener(FilterListener listener) {
        filterListener = listener;
    }

    public void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    public interface FilterListener {
        void onFrameStart(long minDuration);

        void onFrameTimeChanged(long maxDuration);

        void setRecordingEnabled(boolean enabled);

        void setCameraFilters(FilterParam[] effects, int pos);

        Filter getFilterItem(int index);

        void onFilterUpdate(long recordTimestamp, int stMatchSrcTextureId, int curCameraIndex);

        boolean isFilterEnabled();
    }

    public interface PanelListener {
        void onPageChanged(int lastPage, boolean dir);

        void pauseEffects();

        void resumeEffects();

        void stopEffects();
    }

    public abstract void resumeEffects();

    public abstract void stopEffects();
}
