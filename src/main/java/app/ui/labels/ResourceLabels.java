/*
 * Provides FileMessages texts by looking up a fixed string resource for each method. Strings are
 * resolved on every call from the Resources captured at construction, so they follow the current
 * configuration of that context.
 */
package app.ui.labels;

import android.content.Context;
import android.content.res.Resources;

import app.core.AppStrings;

public class ResourceLabels implements FileMessages {
	/**
	 * Taken from the given context once; a context that is later discarded stays reachable through
	 * this field.
	 */
	private Resources resources;

	public ResourceLabels(Context context) {
		this.resources = context.getResources();
	}

	@Override
	public String targetNotWritable() {
		return resources.getString(AppStrings.title);
	}

	@Override
	public String sourceNotFound() {
		return resources.getString(AppStrings.cancelLabel);
	}

	@Override
	public String sourceNotWritable() {
		return resources.getString(AppStrings.okLabel);
	}

	@Override
	public String targetExists() {
		return resources.getString(AppStrings.warningText);
	}

	@Override
	public String copyFailed() {
		return resources.getString(AppStrings.retryLabel);
	}

	@Override
	public String getUniqueNameError() {
		// FileTransferManager uses this text as a String.format pattern with the file's base name,
		// so it should contain one placeholder.
		return resources.getString(AppStrings.uniqueNameError);
	}
}
