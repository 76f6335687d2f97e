/*
 * Tints an ImageView's image with a single-color state list. The blend mode changes only when one
 * is passed, so setTint keeps the view's current mode.
 */
package app.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

public class ImageViewTinter {

	public static void setTint(ImageView image, int color) {
		setTintWithMode(image, color, null);
	}

	public static void setTintWithMode(ImageView view, int color, PorterDuff.Mode mode) {
		ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
		if (mode != null) ImageViewCompat.setImageTintMode(view, mode);
	}
}
