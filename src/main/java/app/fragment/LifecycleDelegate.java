/*
 * Declares the callbacks that DelegatingFragment forwards. BaseLifecycleDelegate implements this
 * interface and checks the order from attach to destroy, but it leaves onCreateView,
 * onOptionsItemSelected and onCreateOptionsMenu to subclasses.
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

/**
 * Callbacks a fragment forwards to a helper object.
 */
public interface LifecycleDelegate {
    void onAttach(Context context);
    /**
     * Takes no Bundle, so the savedInstanceState that DelegatingFragment receives is not passed
     * on.
     */
    void onCreate();
    void onStop();
    void onStart();
    void onPause();
    void onResume();
    void onDestroy();
    void onDetached();
    void onConfigurationChanged(Configuration configuration);
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    void onViewDestroyed();
    boolean onOptionsItemSelected(MenuItem item);
    void onMultiWindowModeChanged(boolean inMultiWindowMode);
    boolean onCreateOptionsMenu(Menu menu, MenuInflater menuInflater);
    /**
     * DelegatingFragment hands this result back to the host unchanged, and BaseLifecycleDelegate
     * answers false.
     */
    boolean onBackPressed();
}
