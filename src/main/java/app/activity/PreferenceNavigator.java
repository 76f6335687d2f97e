/*
 * Sets up a preferences screen in an AppCompat activity and swaps preference fragments into one
 * container view. setupPreferences sets the layout, installs the toolbar from that layout as the
 * action bar and configures it, then replaces the container with the root fragment without a
 * back-stack entry. showPreferenceRoot opens a nested screen by rooting a fragment at a preference
 * key and pushing it on the back stack. The home button, routed through handleHomeClick to
 * onBackPressed, then pops back to the previous screen.
 */
package app.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import app.core.ResIds;
import app.toolbar.ActionBarConfigurator;

public class PreferenceNavigator {

    private static void commitFragment(AppCompatActivity activity, PreferenceFragmentCompat fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(ResIds.fragmentContainer, fragment);
        transaction.commit();
    }

    public static void setupPreferences(AppCompatActivity activity, int layoutId, PreferenceFragmentCompat fragment) {
        // Order matters: the toolbar and the fragment container are both looked up in the layout
        // set here.
        initLayout(activity, layoutId);
        commitFragment(activity, fragment);
    }

    private static void initLayout(AppCompatActivity activity, int layoutId) {
        activity.setContentView(layoutId);
        attachToolbar(activity);
        ActionBarConfigurator.configure(activity.getSupportActionBar());
    }

    public static boolean handleHomeClick(AppCompatActivity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
            return true;
        }

        return false;
    }

    public static void showPreferenceRoot(AppCompatActivity activity, PreferenceFragmentCompat fragment, String rootKey) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        // This is the argument key PreferenceFragmentCompat reads as its root preference key; any
        // existing arguments are kept and only this entry is overwritten.
        final String PREFERENCE_ROOT = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";
        args.putString(PREFERENCE_ROOT, rootKey);
        fragment.setArguments(args);

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // rootKey serves as both the fragment tag and the back-stack entry name.
        fragmentTransaction.replace(ResIds.fragmentContainer, fragment, rootKey);
        fragmentTransaction.addToBackStack(rootKey);
        fragmentTransaction.commit();
    }

    private static void attachToolbar(AppCompatActivity activity) {
        activity.setSupportActionBar(activity.findViewById(ResIds.toolbar));
    }
}
