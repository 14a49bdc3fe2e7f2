/*
 * Runs submitted tasks on one cached thread pool shared by the whole process, which makes threads
 * as needed and reuses idle ones.
 */
package com.nornezo.wasuvideoplayer.utils.assets_download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用线程池
 */
public class ExecutorPoolUtils {

    private static final ExecutorService cachedPool = Executors.newCachedThreadPool();

    /**
     * 在共用的缓存线程池中执行
     */
    public static void cashedExecute(Runnable runnable) {
        cachedPool.execute(runnable);
    }
}
