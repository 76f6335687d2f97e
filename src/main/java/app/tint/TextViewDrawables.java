/*
 * Places a drawable on the leading side of a TextView's compound drawables while keeping the other
 * three, or clears all four.
 */
package app.tint;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import app.device.LayoutUtils;

public class TextViewDrawables {
	
	public static void clearDrawables(TextView view) {
		view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	private static int getDrawableIndex() {
		// The compound drawable array is ordered left, top, right, bottom, so the leading side is
		// index 0 in left-to-right layouts and 2 otherwise.
		return (LayoutUtils.isLeftToRight()) ? 0 : 2;
	}

	private static void setDrawableAt(TextView view, Drawable drawable, int index) {
		if (drawable == null)
			return;
		Drawable[] drawables = view.getCompoundDrawables();
		drawables[index] = drawable;
		// The "intrinsic bounds" variant sizes each drawable, including the kept ones, to its own
		// intrinsic size.
		view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
	}

	public static void setDrawableRes(TextView view, int drawableResId) {
		// -1 stands for no resource and leaves the view untouched.
		if (drawableResId != -1)
			setDrawable(view, androidx.appcompat.content.res.AppCompatResources.getDrawable(view.getContext(), drawableResId));
	}

	public static void setDrawable(TextView view, Drawable drawable) {
		if (drawable != null) setDrawableAt(view, drawable, getDrawableIndex());
	}
}
