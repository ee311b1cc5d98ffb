package com.lemon.faceu.fupi;

/**
 * Stand-in for FuPi, the native effect and sticker engine (its native library is not here).
 * Without it there is no engine: the capitalised calls, its JNI entry points, do nothing, the
 * listeners are kept but never called (no sticker runs to show a tip or send a touch command),
 * and the Java side of the camera and its Pi effects runs as written.
 */
public class FuPi {

    /**
     * Told when a running sticker shows a tip (seconds on screen) or updates one.
     */
    public interface ShowTipsListener {
        void onFilterTipShow(String tips, float time);

        void onTipUpdate(String str, String str2);
    }

    /**
     * Told of the touch commands a running sticker sends.
     */
    public interface TouchCommondListener {
    }

    private static ShowTipsListener showTipsListener;
    private static TouchCommondListener touchCommondListener;

    public static void setOnShowTipsListener(ShowTipsListener listener) {
        showTipsListener = listener;
    }

    public static void setOnTouchCommondListener(TouchCommondListener listener) {
        touchCommondListener = listener;
    }

    public static void BeginUpdate() {
    }

    public static void EndUpdate() {
    }

    public static void OnUnload() {
    }

    public static void RestartSticker() {
    }

    public static void SetDuringRecording(boolean recording) {
    }

    public static void SetStickerEnabled(boolean enabled) {
    }

    public static void SetAudioEnabled(boolean enabled) {
    }

    public static void SetFilterEnabled(boolean enabled) {
    }

    public static void SetFrontCamera(boolean front) {
    }

    public static void SetScreenSize(int width, int height) {
    }

    public static void SetStickerRect(float left, float top, float width, float height) {
    }
}
