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
 * Callbacks a fragment forwards to a helper object. The methods ending in 2 correspond to the
 * fragment's onAttach, onCreate, onStart and onStop.
 */
public interface LifecycleDelegate {
    void onAttach2(Context context);
    void onCreate2();
    void onStop2();
    void onStart2();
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
    boolean onBackPressed();
}
