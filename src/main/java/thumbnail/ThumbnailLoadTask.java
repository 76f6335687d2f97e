/*
 * Runs one thumbnail load through AsyncTask and puts the result into an ImageView. doInBackground
 * takes the drawable from ThumbnailLoader's Future, and onPostExecute sets it only if the task was
 * not cancelled and the view still exists. The view is held through a weak reference, so the task
 * does not keep it reachable.
 */
package thumbnail;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

public class ThumbnailLoadTask extends AsyncTask<Void, Void, Drawable> {

    private static final String TAG = ThumbnailLoadTask.class.getSimpleName();

    private File file;
    private WeakReference<ImageView> viewRef;
    private ThumbnailLoader loader;
    private Drawable defaultDrawable;

    /**
     * Set in onPostExecute; isDone also reports true once the task is cancelled.
     */
    private boolean done;

    public ThumbnailLoadTask(File file,
                             ImageView view,
                             ThumbnailLoader loader,
                             Drawable defaultDrawable) {
        this.file = file;
        this.viewRef = new WeakReference<>(view);
        this.loader = loader;
        this.defaultDrawable = defaultDrawable;
        this.done = false;
    }

    private boolean isViewAlive() {
        return !isCancelled() && viewRef.get() != null;
    }

    @Override
    protected Drawable doInBackground(Void... voids) {
        Drawable result = null;
        try {
            if (isViewAlive()) {
                // ThumbnailLoader finishes the work on this background thread before returning, so
                // get() reads a completed result or rethrows its failure, which the catch below
                // logs.
                result = loader.load(file, defaultDrawable).get();
            }
        } catch (InterruptedException ignored) {
            // interrupted: no thumbnail is delivered
        } catch (Exception e) {
            Logger.error(TAG, "Exception while extracting thumbnail: " + file, e);
        }
        return result;
    }

    public boolean isDone() {
        return done || isCancelled();
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        // A null drawable, meaning no thumbnail this time, leaves the view's current image in
        // place.
        if (drawable != null && isViewAlive()) {
            ImageView imageView = viewRef.get();
            imageView.setImageDrawable(drawable);
        }
        done = true;
    }
}
