/*
 * Sets an ActionBar to show the home icon as an up button, with the title hidden.
 */
package app.toolbar;

import androidx.appcompat.app.ActionBar;

public class ActionBarConfigurator {

	/**
	 * Only the show-home flag follows val; the title is always hidden and up is always enabled.
	 */
	private static void setAllFlags(ActionBar actionBar, boolean val) {
		actionBar.setDisplayShowHomeEnabled(val);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public static void configure(ActionBar toolbarActionbar) {
		setAllFlags(toolbarActionbar, true);
	}

}
