/*
 * Forwards Android fragment callbacks to a LifecycleDelegate supplied by the subclass, so the
 * delegate sees the framework's call order. Lifecycle and configuration callbacks call super first
 * and then the delegate. onCreateView, the menu callbacks and onBackPressed return the delegate's
 * answer without calling super. View destruction and detaching are not framework overrides here,
 * so callers must invoke notifyViewDestroyed and notifyDetached themselves.
 */
package app.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class DelegatingFragment extends Fragment {
    /**
     * Called on every forwarded callback, so it must return the same instance each time; with a
     * BaseLifecycleDelegate, a new instance would still be in step 0 and onCreate would throw.
     */
    protected abstract LifecycleDelegate getDelegate();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getDelegate().onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegate().onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The delegate alone supplies the view; returning null here leaves the fragment without a
        // view.
        return getDelegate().onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDelegate().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDelegate().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getDelegate().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    public void notifyViewDestroyed() {
        getDelegate().onViewDestroyed();
    }

    public void notifyDetached() {
        getDelegate().onDetached();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        getDelegate().onMultiWindowModeChanged(isInMultiWindowMode);
    }

    public boolean onBackPressed() {
        return getDelegate().onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return getDelegate().onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getDelegate().onCreateOptionsMenu(menu, inflater);
    }
}
