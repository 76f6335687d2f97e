/*
 * Tints menu item icons with a color resource that is resolved once per call. tintMenu covers a
 * menu's direct items only. tintSubMenus applies tintMenu to the submenu of each item that has
 * one, leaving top-level icons and deeper levels untouched.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import app.tint.DrawableTinter;

public class MenuTinter {

    public static void tintMenu(Context context, Menu menu, @ColorRes int colorRes) {
        final int iconColor = ContextCompat.getColor(context, colorRes);
        for (int i = 0; i < menu.size(); i = i + 1) {
            MenuItem item = menu.getItem(i);
            tintItem(item, iconColor);
        }
    }

    private static void tintItem(MenuItem item, int iconColor) {
        Drawable icon = item.getIcon();
        // Items without an icon are skipped.
        if (icon == null) {
            return;
        }

        Drawable tinted = DrawableTinter.tint(icon, iconColor);
        // The tinted drawable is set back, so the item shows the tinted result.
        item.setIcon(tinted);
    }

    public static void tintSubMenus(Context context, Menu menu, int iconColorRes) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).hasSubMenu()) {
                tintMenu(context, menu.getItem(i).getSubMenu(), iconColorRes);
            }
        }
    }
}
