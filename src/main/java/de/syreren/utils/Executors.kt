/*
 * Holds the shared thread pools: a coroutine scope on a database pool, a cached IO pool and a
 * scheduled pool. All three are created with default sizes when the object loads. init runs once
 * and may swap the database or scheduled pool for one sized to the device's total RAM and core
 * count. Code should therefore read these properties after init rather than keep an earlier
 * reference.
 */
package de.syreren.utils

import android.app.ActivityManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory

object Executors {

    private var initialized = false

    var databaseExecutors: CoroutineScope = CoroutineScope(java.util.concurrent.Executors.newCachedThreadPool(Factory("Database")).asCoroutineDispatcher())
        private set
    var ioExecutors: ExecutorService = java.util.concurrent.Executors.newCachedThreadPool(Factory("IO"))
        private set
    var scheduledExecutor = ScheduledThreadPoolExecutor(2, Factory("Schedule"))
        private set

    fun init(context: Context) {
        // Later calls return at once, so the pool sizes are fixed by the first context passed.
        if (initialized) {
            return
        }

        initialized = true
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memoryInfo)
        val ram = memoryInfo.totalMem
        val cores = SystemHelper.getNumCores()

        // less than 2 GB of RAM
        if (ram < 2147483648L) {
            // Below 2 GB the database pool becomes two fixed threads and the scheduled pool stays
            // at two. Otherwise the scheduled pool gets half the cores, at least two: 8 cores give
            // 4, and 3 cores give 2, because 3 / 2 is 1 and is raised to 2.
            databaseExecutors = CoroutineScope(java.util.concurrent.Executors.newFixedThreadPool(2, Factory("Database")).asCoroutineDispatcher())
        } else {
            scheduledExecutor = ScheduledThreadPoolExecutor(
                (cores / 2).coerceAtLeast(2),
                Factory("Schedule")
            )
        }
    }

    class Factory(private val prefix: String) : ThreadFactory {

        private var id = 0

        /**
         * Names threads prefix_0, prefix_1 and so on. Each Factory keeps its own counter, so a
         * pool created in init restarts its numbering at 0.
         */
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "${prefix}_${id++}")
        }
    }
}
