/*
 * Runs cache tasks on a shared thread pool whose queue puts them in order of resource type. exec
 * hands a CacheFutureTask to the executor, and the priority queue uses RunnableComparator to rank
 * waiting tasks through sTypeMap. Because a PriorityBlockingQueue has no bound, it never fills, so
 * the pool does not grow past its five core threads.
 */
package com.baidu.android.account.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXI_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 10;

    /**
     * The queue takes the smallest element first, so lower ranks run sooner: an api task (0) runs
     * before an image task (2).
     */
    static class RunnableComparator implements Comparator<Runnable> {
        @Override
        public int compare(Runnable runnable1, Runnable runnable2) {
            if (runnable1 instanceof CacheFutureTask
                    && runnable2 instanceof CacheFutureTask) {
                CacheFutureTask cacheTask1 = (CacheFutureTask) runnable1;
                CacheFutureTask cacheTask2 = (CacheFutureTask) runnable2;
                DownloadTask dlTask1 = cacheTask1.getTask();
                DownloadTask dlTask2 = cacheTask2.getTask();
                int type1 = sTypeMap.get(dlTask1.mTaskInfo.mType);
                int type2 = sTypeMap.get(dlTask2.mTaskInfo.mType);
                return type1 - type2;
            }
            // Any pair that is not two CacheFutureTasks counts as equal and keeps no particular
            // order.
            return 0;
        }
    }

    final static HashMap<ResType, Integer> sTypeMap = new HashMap<ResType, Integer>();
    static {
        sTypeMap.put(ResType.api, 0);
        sTypeMap.put(ResType.raw, 1);
        sTypeMap.put(ResType.image, 2);
        sTypeMap.put(ResType.unknow, 3);

        // A task with no type is ranked like api, so it is picked first and also avoids a failed
        // lookup.
        sTypeMap.put(null, sTypeMap.get(ResType.api));
    };

    private final static Comparator<Runnable> sComparator = new RunnableComparator();

    private static final BlockingQueue<Runnable> sWorkQueue = new PriorityBlockingQueue<Runnable>(
            10, sComparator);

    private final static ThreadFactory sThreadFactory = new DefaultThreadFactory();

    private static final ThreadPoolExecutor sExecutor;
    static {
        sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXI_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
    }

    /**
     * The only way in; tasks go to the executor, which queues them when all core threads are busy.
     */
    static void exec(CacheFutureTask cacheTask) {
        sExecutor.execute(cacheTask);
    }

    static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Thread numbers start at 1 and are never reused, giving names such as "CacheTask #1",
         * then "CacheTask #2".
         */
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "CacheTask #"
                    + mCount.getAndIncrement());
        }
    }

}
