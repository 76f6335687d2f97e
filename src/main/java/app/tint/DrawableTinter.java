/*
 * Returns a drawable tinted with SRC_IN, so the color replaces its opaque pixels. It is wrapped
 * for tint support and mutated so the tint does not spread to copies sharing its state. Callers
 * must use the returned object.
 */
package app.tint;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableTinter {

	public static Drawable tint(Drawable drawable, int color) {
		drawable = DrawableCompat.wrap(drawable);
		drawable.mutate();
		DrawableCompat.setTint(drawable, color);
		DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
		return drawable;
	}
}
