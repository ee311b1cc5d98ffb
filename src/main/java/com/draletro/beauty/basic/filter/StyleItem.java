package com.draletro.beauty.basic.filter;

import com.moru.cdfe.R;

/**
 * One fixed style of the style strip: its id and its icons (normal, selected, and full-screen,
 * 0 when the style has none).
 */
public class StyleItem {
    private final int selectedIconRes;
    private final int iconRes;
    private final int fullscreenIconRes;
    private final long id;

    public StyleItem(int selectedIconRes, int iconRes, int fullscreenIconRes, long id) {
        this.selectedIconRes = selectedIconRes;
        this.iconRes = iconRes;
        this.fullscreenIconRes = fullscreenIconRes;
        this.id = id;
    }

    /**
     * For a style with no full-screen icon; 0 stands for the missing resource.
     */
    public StyleItem(int selectedIconRes, int iconRes, long id) {
        this(selectedIconRes, iconRes, 0, id);
    }

    public long getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The icon shown while the style is selected.
     */
    public int getIconTint() {
        return selectedIconRes;
    }

    /**
     * 0 when the style was built with the three-argument constructor.
     */
    public int getAltIconRes() {
        return fullscreenIconRes;
    }

    /**
     * Name of the style at a strip position: origin, charisma, then vitality for every later one.
     */
    public static int getNameAt(int position) {
        // Every position past 1 gets the vitality name, and so does every negative one.
        if (position == 0) {
            return R.string.str_style_origin;
        } else if (position == 1) {
            return R.string.str_style_charisma;
        }
        return R.string.str_style_vtality;
    }
}
