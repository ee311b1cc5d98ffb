package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lemon.faceu.common.cache.ScreenUtils;

/**
 * An icon with two faces: the second shows while the view is selected. It can draw an outline
 * around itself, and a dimmed cover while selected in edit mode.
 */
public class TwoFaceImageView extends ImageView {

    private Drawable normalFace;
    private Drawable selectedFace;
    private boolean editing;
    private boolean outline;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TwoFaceImageView(Context context) {
        this(context, null);
    }

    public TwoFaceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoFaceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // The outline is 1dp wide.
        outlinePaint.setStrokeWidth(ScreenUtils.dpToPx(1));
    }

    /**
     * Drops both faces and the image.
     */
    public void clear() {
        normalFace = null;
        selectedFace = null;
        // Unlike showFace with no faces, this also removes the current image.
        setImageDrawable(null);
    }

    public void setIsEditing(boolean editing) {
        this.editing = editing;
        invalidate();
    }

    public void setImageResources(int normalRes, int selectedRes) {
        normalFace = ContextCompat.getDrawable(getContext(), normalRes);
        selectedFace = ContextCompat.getDrawable(getContext(), selectedRes);
        showFace();
    }

    /**
     * Faces from image files; a file that can't be decoded leaves that face empty.
     */
    public void setImagePaths(String normalPath, String selectedPath) {
        normalFace = decode(normalPath);
        selectedFace = decode(selectedPath);
        showFace();
    }

    public void setIcon(int iconRes, int selectedIconRes) {
        setImageResources(iconRes, selectedIconRes);
    }

    public void setOutline(boolean show, String color) {
        outline = show;
        // Color.parseColor throws IllegalArgumentException on an unknown colour string, even when
        // show is false.
        outlinePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first, so showFace reads the new isSelected value.
        super.setSelected(selected);
        showFace();
    }

    private Drawable decode(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Shows the face for the selection; with no face set, the image stays as it is.
     */
    private void showFace() {
        if (normalFace == null && selectedFace == null) {
            return;
        }
        // With no selected face, the normal face shows in both states. With only a selected face,
        // the unselected state shows no image.
        Drawable face = isSelected() && selectedFace != null ? selectedFace : normalFace;
        setImageDrawable(face);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editing && isSelected()) {
            // Black at alpha 0x66 (40%) is laid over the image and under the outline.
            canvas.drawColor(0x66000000);
        }
        if (outline) {
            // The stroke is centred on the rectangle's edges, so a half-width inset keeps the
            // whole line inside the view; a 3 px stroke gives an inset of 1.5.
            float inset = outlinePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, outlinePaint);
        }
    }
}
