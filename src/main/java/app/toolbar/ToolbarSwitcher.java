package app.toolbar;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import app.core.ResIds;

import java.util.ArrayList;

/**
 * Switches between the toolbar and a container holding one custom view. After either show method,
 * exactly one of them is visible.
 */
public class ToolbarSwitcher {
	private View rootView;
	private Toolbar toolbar;
	private FrameLayout container;
	private View currentView;

	public ToolbarSwitcher(View v) {
		new ArrayList<>();
		this.rootView = v;
		this.toolbar = (Toolbar) v.findViewById(ResIds.toolbar);
		this.container = (FrameLayout) v.findViewById(ResIds.toolbarContainer);
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public void showToolbar() {
		container.setVisibility(View.GONE);
		toolbar.setVisibility(View.VISIBLE);
	}

	public boolean isShowing(View f) {
		// True only while the container is visible and holds this view.
		return container.getVisibility() == View.VISIBLE && container.indexOfChild(f) != -1;
	}

	public void clearContainer() {
		container.removeAllViews();
		currentView = null;
	}

	public void setContainerView(View f) {
		// one checking this also must call showContainer()
		if (currentView == f)
			return;
		clearContainer();
		container.addView(f);
		currentView = f;
	}

	public void showContainer() {
		container.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.GONE);
	}
}
