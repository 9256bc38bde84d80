/*
 * Stand-in for the MaterialDrawableBuilder of the material icon library, which no registry serves.
 * Only what the app calls: every icon is a plain placeholder, a solid circle in the given colour.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class MaterialDrawableBuilder {

    /**
     * The icon names that the backend's menu entries use.
     */
    public enum IconValue {
        HELP_CIRCLE,
        FILE_DOCUMENT
    }

    private final int size;
    private int color = Color.BLACK;

    private MaterialDrawableBuilder(Context context) {
        size = Math.round(24 * context.getResources().getDisplayMetrics().density);
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Drawable build() {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }
}
