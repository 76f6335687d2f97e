/*
 * Builds fixed-size thread pools when the class loads, each with its own bounded queue, a named
 * thread factory and a rejection policy. Network, CPU and discarding file pools drop work once
 * their queue is full, while fileExecutor runs overflow work on the submitting thread. Pool sizes
 * scale with the processor count read at class load. Idle threads in every custom pool exit after
 * ten seconds, so unused pools hold no threads.
 */
package app.core;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutors {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Capacity 64: once all threads are busy and 64 tasks are waiting, the next submission goes to
     * the pool's rejection handler.
     */
    private static final BlockingQueue<Runnable> networkQueue = new LinkedBlockingQueue<>(64);

    private static final BlockingQueue<Runnable> networkLowPrioQueue = new LinkedBlockingQueue<>(64);

    private static final BlockingQueue<Runnable> networkCpuQueue = new LinkedBlockingQueue<>(32);

    private static final BlockingQueue<Runnable> fileQueue = new LinkedBlockingQueue<>(128);

    private static final BlockingQueue<Runnable> fileDiscardQueue = new LinkedBlockingQueue<>(32);


    private static final ThreadFactory networkFactory = new NamedThreadFactory("networkAccess");

    /**
     * Offset -1 makes these threads one step below normal priority.
     */
    private static final ThreadFactory networkLowPrioFactory = new NamedThreadFactory("networkAccessLowPrio", -1);

    private static final ThreadFactory networkCpuFactory = new NamedThreadFactory("networkAndCpuAccess");

    private static final ThreadFactory fileFactory = new NamedThreadFactory("fileAccess");

    private static final ThreadFactory fileDiscardFactory = new NamedThreadFactory("fileAccessDiscarding", -1);


    public static final Executor defaultExecutor;

    public static final Executor networkExecutor;

    public static final Executor networkLowPrioExecutor;

    public static final Executor networkCpuExecutor;

    public static final Executor fileExecutor;

    public static final Executor fileDiscardExecutor;


    static {
        // Four threads per processor capped at 16: 2 cores give min(8, 16) = 8 threads, and 8
        // cores give min(32, 16) = 16.
        int cpuNetworkThreads = Math.min(cpuCount * 4, 16);
        int lowNetworkThreads = cpuNetworkThreads;
        // The combined network and CPU pool gets 4 threads on 4 or more cores and 2 otherwise; the
        // file pools get 2 or 1 on the same rule.
        int combinedNetworkThreads = cpuCount >= 4 ? 4 : 2;
        int fileThreads = cpuCount >= 4 ? 2 : 1;

        defaultExecutor = AsyncTask.THREAD_POOL_EXECUTOR;

        // DiscardPolicy drops a rejected task without running it and without throwing, so callers
        // get no signal that the work was skipped.
        networkExecutor = newThreadPool(cpuNetworkThreads, networkQueue, networkFactory, new ThreadPoolExecutor.DiscardPolicy());

        networkLowPrioExecutor = newThreadPool(lowNetworkThreads, networkLowPrioQueue, networkLowPrioFactory, new ThreadPoolExecutor.DiscardPolicy());

        networkCpuExecutor = newThreadPool(combinedNetworkThreads, networkCpuQueue, networkCpuFactory, new ThreadPoolExecutor.DiscardPolicy());

        // CallerRunsPolicy runs a rejected task on the thread that submitted it, so file work is
        // never dropped but can block the caller, including the main thread.
        fileExecutor = newThreadPool(fileThreads, fileQueue, fileFactory, new ThreadPoolExecutor.CallerRunsPolicy());

        fileDiscardExecutor = newThreadPool(fileThreads, fileDiscardQueue, fileDiscardFactory, new ThreadPoolExecutor.DiscardPolicy());
    }

    private static Executor newThreadPool(int size, BlockingQueue<Runnable> queue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler) {
        // Core and maximum sizes are equal, so the pool grows to size threads before queuing and
        // never beyond; allowCoreThreadTimeOut lets even core threads exit after 10 idle seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 10, TimeUnit.SECONDS, queue, threadFactory, rejectedExecutionHandler);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private final ThreadGroup group;
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final String namePrefix;
        // Added to the normal thread priority
        private final int priorityOffset;

        public NamedThreadFactory(String prefix) {
            this(prefix, 0);
        }

        public NamedThreadFactory(String prefix, int priorityOffset) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = prefix + "-pool-thread-";
            this.priorityOffset = priorityOffset;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 per factory, e.g. fileAccess-pool-thread-1; a stack size
            // of 0 leaves the platform default.
            Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
            t.setDaemon(false);
            int priority = Thread.NORM_PRIORITY + priorityOffset;
            // Priority is clamped below at MIN_PRIORITY: an offset of -1 gives 5 - 1 = 4.
            t.setPriority(Math.max(Thread.MIN_PRIORITY, priority));
            return t;
        }
    }
}
