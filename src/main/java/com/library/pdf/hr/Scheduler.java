/*
 * Runs HrManager's load tasks on a PausableThreadPoolExecutor with core size 2, maximum size 4 and
 * a one-second keep-alive, fed by an unbounded LinkedBlockingQueue. Because the queue never fills,
 * the executor never starts threads beyond the core size. pause and resume are passed to the
 * executor, and clear removes waiting tasks only.
 */
package com.library.pdf.hr;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Scheduler {
    private static final int MAX_POOL_SIZE = 4;
    private static final int CORE_POOL_SIZE = 2;
    private PausableThreadPoolExecutor executor;
    /**
     * Unbounded, so execute never rejects a task for lack of space.
     */
    private LinkedBlockingQueue<Runnable> queue;

    public Scheduler() {
        queue = new LinkedBlockingQueue<Runnable>();
        executor = new PausableThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                1,
                TimeUnit.SECONDS,
                queue);
    }

    public void schedule(Runnable runnable) throws OutOfMemoryError {
        if (executor != null) {
            executor.execute(runnable);
        }
    }

    public void pause() {
        if (executor != null) {
            executor.pause();
        }
    }

    public void resume() {
        if (executor != null) {
            executor.resume();
        }
    }

    public void clear() {
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Core size is clamped to 0..2 and maximum size to 1..4. For example, 3 gives core 2 and max
     * 3, 0 gives core 0 and max 1, and 10 gives core 2 and max 4.
     */
    public void setPoolSize(int size) {
        if (executor != null) {
            try {
                // the maximum may never be below the core size, nor 0
                executor.setMaximumPoolSize(MAX_POOL_SIZE);
                executor.setCorePoolSize(Math.min(Math.max(size, 0), CORE_POOL_SIZE));
                executor.setMaximumPoolSize(Math.min(Math.max(size, 1), MAX_POOL_SIZE));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts waiting tasks only; tasks already running are not included.
     */
    public boolean isEmpty() {
        if (queue != null) {
            return queue.isEmpty();
        }
        return true;
    }
}
