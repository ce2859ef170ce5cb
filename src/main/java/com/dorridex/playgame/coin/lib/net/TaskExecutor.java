/*
 * Runs Runnables such as HttpRequestTask on one shared, fixed pool of three threads. Extra tasks
 * wait in the pool's unbounded queue.
 */
package com.dorridex.playgame.coin.lib.net;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 执行器
 */
public class TaskExecutor {
    private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
            .newFixedThreadPool(3);

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
