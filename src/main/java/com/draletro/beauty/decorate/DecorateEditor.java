package com.draletro.beauty.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.draletro.beauty.view.CanvasView;
import com.draletro.beauty.view.ColorPicker;
import com.draletro.beauty.view.EmojiStickerView;
import com.draletro.beauty.view.KeyDownEditText;
import com.draletro.beauty.view.TextTouchView;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModeFilter;
import com.lemon.faceu.plugin.camera.bitmap.BitmapCache;
import com.moru.cdfe.R;

/**
 * The decorate page's editor (doodle, emoji and text stickers over the photo); its host listens to
 * it through Listener. A tool (doodle, emoji, text) opens an edit: the page's own controls hide
 * while the tool's panel shows, and "done" ends it. The doodle draws in the picked colour and
 * undoes its last stroke; the emoji tool adds a sticker that a finger moves; the text typed is
 * placed as a sticker that a finger moves. What the edit layer shows over the picture is what the
 * page's save lays over it.
 */
public class DecorateEditor implements View.OnClickListener, ColorPicker.OnColorPickListener,
        CanvasView.OnDrawStartListener, CanvasView.OnUndoColorListener, KeyDownEditText.OnKeyBackListener {

    private final View root;
    private final Listener listener;
    private final ViewGroup editLayer;
    private final CanvasView canvasView;
    private final ColorPicker colorPicker;
    private final TextTouchView textView;
    private final KeyDownEditText textInput;
    private final View tools;
    private final View panel;
    private final View undoButton;
    /**
     * The colour the text sticker is drawn in. onColorPicked keeps it in step with the doodle pen,
     * also after an undo.
     */
    private int color = Color.WHITE;
    /**
     * The id of the tool button whose edit is open, or 0 when none is. endEdit reads it to decide
     * whether typed text is placed.
     */
    private int tool;

    /**
     * Looks up its views in the page's root view and starts with no tool open.
     */
    public DecorateEditor(View root, Listener listener) {
        this.root = root;
        this.listener = listener;
        editLayer = (ViewGroup) root.findViewById(R.id.fl_decorate_edit_layer);
        canvasView = (CanvasView) root.findViewById(R.id.cv_decorate_doodle);
        colorPicker = (ColorPicker) root.findViewById(R.id.cp_decorate_color);
        textView = (TextTouchView) root.findViewById(R.id.tt_decorate_text);
        textInput = (KeyDownEditText) root.findViewById(R.id.et_decorate_text);
        tools = root.findViewById(R.id.ll_decorate_tools);
        panel = root.findViewById(R.id.ll_decorate_panel);
        undoButton = root.findViewById(R.id.btn_decorate_undo);
        canvasView.setListeners(this, null, this);
        colorPicker.setColorPickerCallBack(this);
        textInput.setKeyDownLsn(this);
        root.findViewById(R.id.btn_decorate_doodle).setOnClickListener(this);
        root.findViewById(R.id.btn_decorate_emoji).setOnClickListener(this);
        root.findViewById(R.id.btn_decorate_text).setOnClickListener(this);
        root.findViewById(R.id.btn_decorate_done).setOnClickListener(this);
        undoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click that is neither undo nor done is taken as a tool button, and its view id
        // becomes the open tool.
        if (v.getId() == R.id.btn_decorate_undo) {
            canvasView.undo();
        } else if (v.getId() == R.id.btn_decorate_done) {
            endEdit();
        } else {
            startEdit(v.getId());
        }
    }

    private void startEdit(int toolId) {
        tool = toolId;
        // Only the doodle tool lets the canvas take touches and shows the colour picker and undo
        // button. The other tools hide them.
        boolean doodle = toolId == R.id.btn_decorate_doodle;
        canvasView.setTouchAble(doodle);
        colorPicker.setVisibility(doodle ? View.VISIBLE : View.GONE);
        undoButton.setVisibility(doodle ? View.VISIBLE : View.GONE);
        if (toolId == R.id.btn_decorate_emoji) {
            // Each emoji tap adds a new sticker to the edit layer. This class never removes one,
            // so every sticker ends up in saveEdit's image.
            Bitmap art = BitmapFactory.decodeResource(root.getResources(), R.drawable.decorate_emoji_placeholder);
            EmojiStickerView sticker = new EmojiStickerView(root.getContext(), 0, ScreenUtils.getScreenHeight());
            sticker.setBitmap(art);
            sticker.setFirstLocation(art);
            editLayer.addView(sticker);
        } else if (toolId == R.id.btn_decorate_text) {
            // The field starts empty, so done does not place the previous text a second time.
            textInput.setText("");
            textInput.setVisibility(View.VISIBLE);
            textInput.requestFocus();
            inputMethods().showSoftInput(textInput, 0);
        }
        tools.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
        // The page hears "edit start" first, then that its controls hide, then that the panel
        // shows. endEdit reports these in reverse.
        listener.onEditStart();
        listener.hideDecorateControls();
        listener.onPanelVisibilityChanged(true);
    }

    private void endEdit() {
        // Only the text tool places something on done. Its input and keyboard close along with it.
        if (tool == R.id.btn_decorate_text) {
            placeText(textInput.getText().toString());
            inputMethods().hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            textInput.setVisibility(View.GONE);
        }
        // Back to no tool, so a second end does not place the text again.
        tool = 0;
        canvasView.setTouchAble(false);
        colorPicker.setVisibility(View.GONE);
        panel.setVisibility(View.GONE);
        tools.setVisibility(View.VISIBLE);
        listener.onPanelVisibilityChanged(false);
        listener.showDecorateControls();
        listener.onEditEnd();
        listener.resetSaveButton();
    }

    /**
     * The text, drawn in the picked colour, becomes the text sticker, placed where TextTouchView
     * centres it in the picture's height. An empty text keeps the sticker as it was.
     */
    private void placeText(String text) {
        if (text.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(ScreenUtils.dpToPx(28));
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The width is the measured text width rounded up, and the height is the font's full
        // top-to-bottom extent. For example, a measured 101.3 px gives a bitmap 102 px wide.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                metrics.bottom - metrics.top, Bitmap.Config.ARGB_8888);
        // The baseline sits at -top so the tallest glyph starts at the bitmap's first row. For
        // example, top = -30 puts the baseline at y = 30.
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        textView.setBitmap(bitmap);
        // placed within the picture (by default at 3/4 of the screen: the picture's lower edge)
        textView.setUpLayoutHeight(root.findViewById(R.id.gl_decorate_picture).getHeight());
        textView.centerImage();
    }

    private InputMethodManager inputMethods() {
        return (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Puts the part of the edit layer that lies over the picture into BitmapCache, from which the
     * page's save lays it over the picture.
     */
    public void saveEdit() {
        View picture = root.findViewById(R.id.gl_decorate_picture);
        // The result is the size of the picture view. getLeft and getTop are relative to the
        // picture's parent, so the shift brings the layer's point over the picture's corner to (0,
        // 0) only when the edit layer shares that origin.
        Bitmap edit = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(edit);
        canvas.translate(-picture.getLeft(), -picture.getTop());
        editLayer.draw(canvas);
        // Replaces whatever BitmapCache held. This must run before the page's save reads the
        // cache.
        BitmapCache.getInstance().setBitmap(edit);
    }

    @Override
    public void onColorPicked(int color) {
        // The value is kept for the text sticker as well as the pen, so text placed later takes
        // the colour last picked or restored by an undo.
        this.color = color;
        canvasView.setPaintColor(color);
    }

    /** A long stroke has begun; nothing else changes. */
    @Override
    public void onDrawStart() {
    }

    /** After an undo the pen takes the colour of the last stroke left (0: none left). */
    @Override
    public void onUndoColor(int color) {
        // 0 is also fully transparent black, so a stroke in that colour does not pass its colour
        // back to the pen.
        if (color != 0) {
            onColorPicked(color);
        }
    }

    /** Back while typing ends the text edit as "done" does. */
    @Override
    public void onBackKey() {
        endEdit();
    }

    @Override
    public void onComposingFinished() {
    }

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
