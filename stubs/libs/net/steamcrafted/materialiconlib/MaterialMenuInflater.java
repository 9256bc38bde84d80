/*
 * Stand-in for the MaterialMenuInflater of the material icon library, which no registry serves.
 * Only what the app calls: it inflates a menu resource and gives each item a placeholder icon in
 * the default colour.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;

public class MaterialMenuInflater {

    private final Context context;
    private int defaultColor = Color.BLACK;

    private MaterialMenuInflater(Context context) {
        this.context = context;
    }

    public static MaterialMenuInflater with(Context context) {
        return new MaterialMenuInflater(context);
    }

    public MaterialMenuInflater setDefaultColor(int color) {
        this.defaultColor = color;
        return this;
    }

    public void inflate(int menuRes, Menu menu) {
        new MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setIcon(MaterialDrawableBuilder.with(context).setColor(defaultColor).build());
        }
    }
}
