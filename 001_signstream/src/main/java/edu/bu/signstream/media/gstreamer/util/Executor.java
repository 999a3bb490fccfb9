/*
 * Runs submitted tasks on an executor, by default a single-thread pool whose thread carries the
 * given name. callAsync hands back a Future, while call and run block up to ten seconds for the
 * result and rethrow any failure unchecked; shutdown stops the pool.
 */
package edu.bu.signstream.media.gstreamer.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Utility to enqueue {@link Runnable} and {@link Callable} tasks
 * to a background thread.
 *
 */
public class Executor {

    private final ExecutorService exec;
    private final String threadName;

    public Executor(ExecutorService exec, String threadName) {
        this.exec = exec;
        this.threadName = threadName;
    }

    public Executor(String threadName) {
        this(Executors.newSingleThreadExecutor(r -> new Thread(r, threadName)), threadName);
    }

    public <V> Future<V> callAsync(Callable<V> fn) {
        // A task already running on this executor's thread would wait on a queued task that the
        // same single thread can never reach, so such nested submissions are refused by matching
        // the thread name.
        if (Thread.currentThread().getName().contains(this.threadName))
            throw new IllegalCallerException("Nested executor submissions!");
        return this.exec.submit(fn);
    }
    public Future<Void> runAsync(Runnable fn) {
        return callAsync(() -> { fn.run(); return null; });
    }

    public <V> V call(Callable<V> fn) {
        try {
            // Timeout, interruption and task failure all surface as a RuntimeException wrapping
            // the cause; run below behaves the same way.
            return callAsync(fn).get(10, TimeUnit.SECONDS);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public void run(Runnable fn) {
        try {
            runAsync(fn).get(10, TimeUnit.SECONDS);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void shutdown() {
        this.exec.shutdownNow();
    }
}
