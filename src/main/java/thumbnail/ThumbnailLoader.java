/*
 * Produces circular thumbnail drawables for files and memoizes them in a shared cache. The
 * synchronized load returns an already completed Future: on a cache hit it reads the cache;
 * otherwise a FutureTask runs loadInternal on the caller's thread. loadInternal asks the
 * FileTransform for a media file, builds a bitmap through MediaThumbnails, and caches either the
 * drawable or the caller's default under the requested file.
 */
package thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.cache.ThreadSafeCache;
import app.device.permission.StoragePermissionChecker;
import app.file.FileTypes;
import app.file.FileTypes.FileType;
import app.file.FileUtils;
import app.files.FileTransform;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ThumbnailLoader {

    /**
     * Tasks keyed by requested file. The map is changed only inside load, since tasks run within
     * it and remove themselves, so every access holds load's lock.
     */
    private Map<File, Future<Drawable>> pending = new HashMap<>(4);
    /**
     * Keyed by the requested file, not by the media file that supplied the thumbnail.
     */
    private ThreadSafeCache<File, Drawable> cache;
    private Resources resources;
    private ContentResolver resolver;
    private MediaThumbnails mediaThumbs;
    private FileTransform source;
    private StoragePermissionChecker permissions;

    public ThumbnailLoader(Context context,
                           FileTransform source,
                           ThreadSafeCache<File, Drawable> cache) {
        this.resources = context.getResources();
        this.resolver = context.getContentResolver();
        this.mediaThumbs = new MediaThumbnails(context);
        this.permissions = new StoragePermissionChecker(context);
        this.source = source;
        this.cache = cache;
    }

    private Drawable buildDrawable(File file) {
        Bitmap result = loadBitmap(file);
        // No bitmap means no drawable; loadInternal then caches the default instead.
        if (result == null) {
            return null;
        }

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, result);
        drawable.setCircular(true);
        return drawable;
    }

    private Bitmap loadBitmap(File file) {
        String extension = FileUtils.getExtensionWithoutDot(file.getName());
        FileType fileType = FileTypes.getFileType(extension);
        Bitmap result = null;

        // MediaStore lookups are tried only with storage permission; other file types skip both
        // branches and end with null.
        if (permissions.hasStoragePermission()) {
            if (fileType == FileType.IMAGE) {
                result = mediaThumbs.getImageThumbnail(resolver, file);
            }
            if (fileType == FileType.VIDEO) {
                result = mediaThumbs.getVideoThumbnail(resolver, file);
            }
        }

        // If MediaStore gave nothing or permission is missing, the image or video file itself is
        // decoded instead.
        if (result == null) {
            if (fileType == FileType.IMAGE) {
                result = mediaThumbs.getImageFile(file);
            }
            if (fileType == FileType.VIDEO) {
                result = mediaThumbs.getVideoFile(file);
            }
        }

        return result;
    }

    private Drawable loadCached(File file) throws Exception {
        // Returns whatever was stored, including a default. For a file with no thumbnail, the
        // first load returns null and caches the default, so later loads return that default.
        return cache.get(file);
    }

    private Drawable loadInternal(File file, Drawable defaultDrawable) throws Exception {
        // May name a file found while walking a directory; null when nothing suitable exists.
        File thumbFile = source.findThumbnail(file);
        Drawable drawable = null;
        if (thumbFile != null) {
            drawable = buildDrawable(thumbFile);
        }
        if (drawable != null) {
            cache.put(file, drawable);
        } else {
            cache.put(file, defaultDrawable);
        }
        // Removed after caching, so the next load for this file reaches the cache check instead of
        // this task.
        removePending(file);
        return drawable;
    }

    private Future<Drawable> runSync(File file) {
        Callable<Drawable> callable = () -> loadCached(file);
        FutureTask<Drawable> futureTask = new FutureTask<>(callable);
        // The task runs on the calling thread, so the returned Future is already done; any
        // exception is kept and rethrown by get() as an ExecutionException.
        futureTask.run();
        return futureTask;
    }

    private FutureTask<Drawable> newTask(File file,
                                         Drawable defaultDrawable) {
        Callable<Drawable> callable = () -> loadInternal(file, defaultDrawable);
        return new FutureTask<>(callable);
    }

    private void removePending(File file) {
        pending.remove(file);
    }

    /* *** API *** */

    /**
     * Returns a Future of a Drawable for the given file.
     * Sometimes the result is return synchronously when the fiel is already
     * in the cache. In the other case, a new FutureTask is run in the thread
     * calling method, so Future#get may return null when the thumbnail
     * could not be obtained. Which means a default thumbnail image is to be
     * used.
     */
    public synchronized Future<Drawable> load(File file,
                                   Drawable defaultImage) {
        // Returns the task stored for this file, if any, before the cache is consulted.
        if (pending.containsKey(file)) {
            return pending.get(file);
        }

        if (cache.contains(file)) {
            return runSync(file);
        }
        FutureTask<Drawable> task = newTask(file, defaultImage);
        // Stored before it runs; loadInternal removes the entry near the end of its run.
        pending.put(file, task);
        // The bitmap work runs while the lock is held, so loads for other files wait until it
        // finishes.
        task.run();
        return task;
    }
}
