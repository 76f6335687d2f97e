/*
 * Supplies resource-backed labels, read through the application that AppContextHolder holds.
 */
package app.ui.labels;

import app.core.AppContextHolder;

/**
 * The resource texts, read through the application context.
 */
public class DefaultFileMessages extends ResourceLabels {

	public DefaultFileMessages() {
		super(AppContextHolder.getApplication());
	}
}
