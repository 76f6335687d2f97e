/*
 * Manages a search bar shown in place of the toolbar through a ToolbarSwitcher. The constructor
 * inflates the bar once and wires its text watcher to the SearchListener, plus its back and clear
 * buttons. show puts the bar into the switcher's container, focuses it and opens the keyboard.
 * submit, also run by back, empties the field, restores the toolbar, hides the keyboard and
 * detaches the bar.
 */
package app.toolbar;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.core.LayoutRes;
import app.core.ResIds;
import app.core.AppContextHolder;
import app.keyboard.KeyboardHelper;

public class SearchBarController {
	private ToolbarSwitcher holder;
	private View inputView;
	private SearchListener listener;

	public interface SearchListener {
		void onQueryChanged(String q, int start, int before, int count);
	}

	private void clearInput() {
		// Setting empty text fires onTextChanged, so the listener also receives the cleared query.
		getInputField().setText("");
	}

	public SearchBarController(ToolbarSwitcher holder, LayoutInflater inflater, SearchListener listener) {
		this.holder = holder;
		this.listener = listener;
		// Must run here, because every other method reads inputView.
		inflate(inflater);
	}

	private KeyboardHelper createKeyboardHelper() {
		return new KeyboardHelper(AppContextHolder.getApplication());
	}

	public void submit() {
		clearInput();
		holder.showToolbar();
		// Hidden while the field is still attached, as a detached view has no window token.
		createKeyboardHelper().hideKeyboard(getInputField());
		holder.clearContainer();
	}

	private EditText getInputField() {
		return inputView.findViewById(ResIds.searchInput);
	}

	private void onBackClick(View view) {
		submit();
	}

	private void onClearClick(View view) {
		clearInput();
	}

	private void inflate(final LayoutInflater inflater) {
		// Inflated without a parent so that the switcher's container can adopt it later.
		inputView = inflater.inflate(LayoutRes.searchBar, null);
		EditText inputField = inputView.findViewById(ResIds.searchInput);
		inputField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Forwards each edit with the watcher's positions; for example, typing "a" into an
				// empty field gives start 0, before 0, count 1.
				listener.onQueryChanged(s.toString(), start, before, count);
			}

		});

		inputView.findViewById(ResIds.searchBack).setOnClickListener(v -> onBackClick(v));
		inputView.findViewById(ResIds.searchClear).setOnClickListener(v -> onClearClick(v));
	}

	public boolean isShown() {
		// True only while the bar is a child of the container and the container is visible.
		return inputView != null && holder.isShowing(inputView);
	}

	public void show() {
		holder.setContainerView(inputView);
		holder.showContainer();
		EditText field = getInputField();
		// Focus comes first so that the keyboard opened next targets this field.
		field.requestFocus();
		createKeyboardHelper().showKeyboardDelayed(field);
	}

}
