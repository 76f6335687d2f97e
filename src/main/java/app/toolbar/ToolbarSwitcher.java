/*
 * Switches a layout between its Toolbar and a FrameLayout container holding one custom view,
 * keeping exactly one of the two visible. A view placed with setContainerView stays hidden until
 * showContainer runs. showToolbar hides the container but keeps its child.
 */
package app.toolbar;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import app.core.ResIds;

public class ToolbarSwitcher {
	private View rootView;
	private Toolbar toolbar;
	private FrameLayout container;
	private View currentView;

	public ToolbarSwitcher(View v) {
		this.rootView = v;
		this.toolbar = v.findViewById(ResIds.toolbar);
		this.container = v.findViewById(ResIds.toolbarContainer);
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public void showToolbar() {
		container.setVisibility(View.GONE);
		toolbar.setVisibility(View.VISIBLE);
	}

	public boolean isShowing(View view) {
		// Both checks are required, so a view left in a hidden container counts as not showing.
		return container.getVisibility() == View.VISIBLE && container.indexOfChild(view) != -1;
	}

	public void clearContainer() {
		container.removeAllViews();
		currentView = null;
	}

	public void setContainerView(View view) {
		// one checking this also must call showContainer()
		if (currentView == view)
			return;
		// Clearing first keeps at most one child in the container, tracked by currentView.
		clearContainer();
		container.addView(view);
		currentView = view;
	}

	public void showContainer() {
		container.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.GONE);
	}
}
