package com.draletro.beauty.decorate;

import com.lemon.faceu.openglfilter.gpuimage.base.FaceModeFilter;

/**
 * The decorate page's editor (doodle, emoji and text stickers over the photo); its host listens to
 * it through Listener.
 */
public class DecorateEditor {

    /**
     * What the editor tells the page: the filter picked, the return tap, the panel and filter bar
     * shown or hidden, editing started and ended, and when the page's own controls show or hide.
     */
    public interface Listener {
        void onFilterSelected(int cameraType, String filterTag, int showMode, int bizInfo, String dir,
                FaceModeFilter filterInfo);

        void onReturnClick();

        void onPanelVisibilityChanged(boolean show);

        void onFilterBarChanged();

        void showDecorateControls();

        void hideDecorateControls();

        void resetSaveButton();

        void onEditStart();

        void onEditEnd();

        void updateTouchableStickerRect();
    }
}
