/*
 * Shows a storage-location picker: an AlertDialog with up to four rows, one per path from
 * StorageManager (internal paths only, or all paths when useAlternateList is set), with the host's
 * current location preselected. Row taps retint the rows and record the index in a ChoiceState
 * that the positive-button listener shares. On OK, a changed selection is exported at once. For an
 * internal path without storage permission, it is first confirmed through ConfirmDialog and then
 * host.requestConfirm. Export saves the choice through the host, then an ExportTask moves each
 * host option's directory in the background and, if the activity is still valid, reports success
 * or the first exception to the host on the UI thread.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.core.AppStrings;
import app.core.DimenIds;
import app.DrawableIds;
import app.core.LayoutRes;
import app.core.ResIds;
import app.activity.ActivityUtils;
import app.core.AppExecutors;
import app.device.permission.StoragePermissionChecker;
import app.media.DirectoryMover;
import app.media.MediaScanner;
import app.storage.StorageManager;
import app.tint.ImageViewTinter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Each show() call builds a fresh ChoiceState and view, so one instance can open the dialog
 * repeatedly without carrying over an earlier selection.
 */
public class ChoiceDialog {
    private Activity activity;
    private MediaScanner mediaScanner;
    private ChoiceHost host;
    /**
     * Picks getAllPaths over getInternalPaths in loadOptions and also turns on the per-row help
     * button listener in bindOption.
     */
    private boolean useAlternateList;

    /**
     * One instance per shown dialog, written by ItemClickListener and read by
     * PositiveClickListener; initialIndex stays fixed so OK can tell whether the user moved the
     * selection.
     */
    private static class ChoiceState {
        private int initialIndex;
        private List<String> options;
        private int selectedIndex;

        public ChoiceState(List<String> options, int initialIndex) {
            this.options = options;
            this.initialIndex = initialIndex;
            this.selectedIndex = initialIndex;
        }

        public int getInitialIndex() {
            return this.initialIndex;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        /**
         * Indexes the list passed in show(), while the rows were bound from a second loadOptions
         * call in buildView, so both calls have to return the same paths in the same order for a
         * row to map to its option.
         */
        public String getSelectedOption() {
            return this.options.get(this.selectedIndex);
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }
    }

    private static class PositiveClickListener implements DialogInterface.OnClickListener {
        private Activity activity;
        private MediaScanner mediaScanner;
        private ChoiceHost host;
        private ChoiceState state;

        /**
         * Passed to host.requestConfirm; the export starts only when the host calls run().
         */
        private class ExportCallback implements Done {
            private ExportCallback() {
            }

            @Override
            public void run() {
                startExport();
            }
        }

        public PositiveClickListener(Activity activity, MediaScanner mediaScanner, ChoiceHost choiceHost, ChoiceState state) {
            this.activity = activity;
            this.mediaScanner = mediaScanner;
            this.host = choiceHost;
            this.state = state;
        }

        /**
         * The dialog and button arguments are ignored; a positive answer in ConfirmDialog only
         * hands the export callback to the host.
         */
        private void runAfterConfirm(DialogInterface dialog, int which) {
            this.host.requestConfirm(new ExportCallback());
        }

        private void startExport() {
            // saveChoice runs before the task is queued, so whatever it stores is in place before
            // doInBackground asks the host for options().
            this.host.saveChoice(this.state.getSelectedOption());
            new ExportTask(this.activity, this.host, this.mediaScanner).executeOnExecutor(AppExecutors.defaultExecutor, new Void[0]);
        }

        /**
         * True only for an internal path with storage permission missing; an internal path with
         * permission, or any non-internal path, goes straight to export.
         */
        private boolean needsConfirmation() {
            return StorageManager.getInstance().isInternal(this.state.getSelectedOption()) && !new StoragePermissionChecker(this.activity).hasStoragePermission();
        }

        private void showConfirmDialog() {
            new ConfirmDialog(this.activity, (dialog, which) -> runAfterConfirm(dialog, which)).show();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // OK on the preselected row does nothing beyond the AlertDialog's own dismissal.
            if (this.state.getSelectedIndex() != this.state.getInitialIndex()) {
                if (needsConfirmation()) {
                    showConfirmDialog();
                } else {
                    startExport();
                }
            }
        }
    }

    private static class RowBinder {
        /**
         * Shared by every row's help button; on API 30 (R) and later it shows the Api30 variant of
         * the message in a dialog with only a message and an OK button.
         */
        private static View.OnClickListener onHelpClick = view -> {
            int messageRes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                messageRes = AppStrings.helpMessageApi30;
            } else {
                messageRes = AppStrings.helpMessage;
            }
            Dialogs.buildOkDialog(view.getContext(), messageRes).show();
        };
        /**
         * Same pattern as onHelpClick, chosen by bindHelp for paths that StorageManager reports as
         * external.
         */
        private static View.OnClickListener onInfoClick = view -> {
            int messageRes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                messageRes = AppStrings.infoMessageApi30;
            } else {
                messageRes = AppStrings.infoMessage;
            }
            Dialogs.buildOkDialog(view.getContext(), messageRes).show();
        };

        /**
         * Icon, help button and label all get the same color, so a row reads as selected or
         * unselected as a whole.
         */
        private static void tintRow(View view, boolean selected) {
            int color = resolveTint(view.getContext(), selected);
            ImageViewTinter.setTint(view.findViewById(ResIds.optionIcon), color);
            ImageViewTinter.setTint(view.findViewById(ResIds.optionHelp), color);
            ((TextView) view.findViewById(ResIds.optionLabel)).setTextColor(color);
        }

        private static int resolveTint(Context context, boolean selected) {
            return ContextCompat.getColor(context, selected ? DimenIds.optionSelectedTint : DimenIds.optionUnselectedTint);
        }

        /**
         * Tinting comes first so a freshly inflated row already shows its selected state; without
         * showHelp the help view gets no listener here.
         */
        public static void bindRow(View view, String path, boolean selected, boolean showHelp) {
            tintRow(view, selected);
            bindIcon(view, path);
            bindLabel(view, path);
            if (showHelp) {
                bindHelp(view, path);
            }
        }

        private static void bindIcon(View view, String path) {
            ImageView imageView = view.findViewById(ResIds.optionIcon);
            int iconRes = DrawableIds.storageIcon;
            // Paths on a mounted volume get their own icon; every other path keeps the default
            // storage icon.
            if (StorageManager.getInstance().isOnMountedVolume(path)) {
                iconRes = DrawableIds.mountedStorageIcon;
            }
            imageView.setImageResource(iconRes);
        }

        private static void bindLabel(View view, String path) {
            ((TextView) view.findViewById(ResIds.optionLabel)).setText(StorageManager.getDisplayPath(path));
        }

        private static void bindHelp(View view, String path) {
            view.findViewById(ResIds.optionHelp).setOnClickListener(StorageManager.getInstance().isExternal(path) ? onInfoClick : onHelpClick);
        }
    }

    /**
     * A single instance is attached to every bound row; the tapped row is found by reference
     * comparison against optionViews.
     */
    private static class ItemClickListener implements View.OnClickListener {
        private List<View> optionViews;
        private ChoiceState state;

        public ItemClickListener(List<View> optionViews, ChoiceState state) {
            this.optionViews = optionViews;
            this.state = state;
        }

        @Override
        public void onClick(View view) {
            // Position in optionViews equals the option index because rows are added in order from
            // index 0 and only trailing rows are skipped; e.g. with three rows, tapping the second
            // untints rows 0 and 2, tints row 1 and sets selectedIndex to 1.
            for (int i = 0; i < this.optionViews.size(); i++) {
                View optionView = this.optionViews.get(i);
                boolean selected = view == optionView;
                RowBinder.tintRow(optionView, selected);
                if (selected) {
                    this.state.setSelectedIndex(i);
                }
            }
        }
    }

    /**
     * Activity, progress view and host are held weakly, so a pending move does not keep them
     * alive; onPreExecute and onPostExecute run on the UI thread around doInBackground on the
     * executor chosen in startExport.
     */
    private static class ExportTask extends AsyncTask<Void, File, Exception> {
        private WeakReference<Activity> activityRef;
        private WeakReference<View> viewRef;
        private WeakReference<ChoiceHost> hostRef;
        private MediaScanner mediaScanner;

        public ExportTask(Activity activity, ChoiceHost choiceHost, MediaScanner mediaScanner) {
            this.activityRef = new WeakReference<>(activity);
            // The progress container is looked up once, in the activity's current layout, when the
            // task is created.
            this.viewRef = new WeakReference<>(activity.findViewById(ResIds.progressContainer));
            this.hostRef = new WeakReference<>(choiceHost);
            this.mediaScanner = mediaScanner;
            // Runs in the constructor, on the thread that creates the task, before it is queued.
            tintProgress();
        }

        // Pre-Lollipop progress bars are tinted manually.
        private void tintProgress() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && hasView()) {
                ProgressBar progressBar = this.viewRef.get().findViewById(ResIds.progressBar);
                if (progressBar != null) {
                    progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(progressBar.getContext(), DimenIds.progressTint), PorterDuff.Mode.SRC_IN);
                }
            }
        }

        private boolean hasView() {
            WeakReference<View> ref = this.viewRef;
            // False when either the reference field or the view it points to is null.
            return (ref == null || ref.get() == null) ? false : true;
        }

        @Override
        protected void onPreExecute() {
            // If the activity is no longer valid, the progress view stays as it was.
            if (isActivityAlive()) {
                showProgress();
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            // When the activity is gone by the time the move finishes, neither onSuccess nor
            // onError reaches the host.
            if (isActivityAlive()) {
                hideProgress();
                // Null means every moveDirectory call returned normally; any exception caught in
                // doInBackground arrives here instead.
                if (error == null) {
                    this.hostRef.get().onSuccess();
                } else {
                    this.hostRef.get().onError(error);
                }
            }
        }

        private void hideProgress() {
            if (isActivityAlive() && hasView()) {
                this.viewRef.get().setVisibility(View.GONE);
            }
        }

        private boolean isActivityAlive() {
            return ActivityUtils.isValidRef(this.activityRef);
        }

        private void showProgress() {
            if (isActivityAlive() && hasView()) {
                this.viewRef.get().setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // Runs off the UI thread; the activity is taken from the weak reference at this
                // point.
                DirectoryMover directoryMover = new DirectoryMover(this.activityRef.get(), this.mediaScanner);
                // Choices are moved in the order the host lists them; the first exception leaves
                // the loop, so later choices are not moved.
                for (Choice choice : this.hostRef.get().options()) {
                    directoryMover.moveDirectory(choice.label, choice.value, choice.selected);
                }
                return null;
            } catch (Exception e) {
                return e;
            }
        }
    }

    /**
     * Arguments for one DirectoryMover.moveDirectory call, passed in the order label, value,
     * selected.
     */
    public static class Choice {
        public String label;
        public boolean selected;
        public String value;

        public Choice(String label, String value, boolean selected) {
            this.label = label;
            this.value = value;
            this.selected = selected;
        }
    }

    /**
     * currentKey feeds the preselection through getBestPath, options feeds ExportTask, saveChoice
     * and requestConfirm are called from the OK path, and onSuccess or onError come from
     * onPostExecute on the UI thread.
     */
    public interface ChoiceHost {
        String currentKey();

        List<Choice> options();

        void onError(Exception exception);

        void onSuccess();

        void requestConfirm(Done callback);

        void saveChoice(String choice);
    }

    public interface Done {
        void run();
    }

    public ChoiceDialog(Activity activity, MediaScanner mediaScanner, ChoiceHost choiceHost, boolean useAlternateList) {
        this.activity = activity;
        this.mediaScanner = mediaScanner;
        this.host = choiceHost;
        this.useAlternateList = useAlternateList;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // The state's initial and selected index both start at the preselected position from
        // selectedIndex().
        ChoiceState choiceState = new ChoiceState(loadOptions(), selectedIndex());
        builder.setTitle(AppStrings.choiceTitle);
        builder.setView(buildView(choiceState));
        // The listener gets the same ChoiceState that the row clicks update, which links the two.
        builder.setPositiveButton(AppStrings.choiceConfirm, new PositiveClickListener(this.activity, this.mediaScanner, this.host, choiceState));
        builder.setNegativeButton(AppStrings.choiceCancel, new Dialogs.NoOpClickListener());
        builder.show();
    }

    private View buildView(ChoiceState choiceState) {
        List<String> options = loadOptions();
        List<View> optionViews = new ArrayList<>(options.size());
        View view = LayoutInflater.from(this.activity).inflate(LayoutRes.choiceDialog, null);
        // Four fixed row views are bound to options 0 to 3; options past the fourth get no row and
        // cannot be selected.
        bindOption(view.findViewById(ResIds.optionFirst), options, 0, choiceState.getSelectedIndex(), optionViews);
        bindOption(view.findViewById(ResIds.optionSecond), options, 1, choiceState.getSelectedIndex(), optionViews);
        bindOption(view.findViewById(ResIds.optionThird), options, 2, choiceState.getSelectedIndex(), optionViews);
        bindOption(view.findViewById(ResIds.optionFourth), options, 3, choiceState.getSelectedIndex(), optionViews);
        // Hidden rows were never added to optionViews, so they get no click listener.
        ItemClickListener itemClickListener = new ItemClickListener(optionViews, choiceState);
        for (View optionView : optionViews) {
            optionView.setOnClickListener(itemClickListener);
        }
        return view;
    }

    private List<String> loadOptions() {
        StorageManager storage = StorageManager.getInstance();
        return this.useAlternateList ? storage.getAllPaths() : storage.getInternalPaths();
    }

    // Rows without a matching option are hidden.
    private void bindOption(View view, List<String> options, int index, int selectedIndex, List<View> optionViews) {
        if (index < options.size()) {
            // Help buttons are wired only when useAlternateList is set.
            RowBinder.bindRow(view, options.get(index), selectedIndex == index, this.useAlternateList);
            optionViews.add(view);
        }
        // Rows past the end of the list are GONE. The others are VISIBLE.
        view.setVisibility(index >= options.size() ? View.GONE : View.VISIBLE);
    }

    private int selectedIndex() {
        // A best path missing from the list gives indexOf -1, which falls back to 0 and preselects
        // the first row; an empty list also yields 0.
        int index = loadOptions().indexOf(StorageManager.getInstance().getBestPath(this.host.currentKey()));
        return index == -1 ? 0 : index;
    }
}
