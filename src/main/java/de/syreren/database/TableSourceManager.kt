/*
 * Keeps a registry of named table sources and decides when each one is downloaded. Registering a
 * source stores it and cancels any pending job for that name. It then either downloads the source
 * at once, when it is required and already due, or hands it to restartTimer. The shared maps are
 * changed inside the single-threaded lock context, while downloads and delayed jobs run on a
 * second single-thread scope. Each TableSourceUpdateJob built by getUpdateRunnable reports back
 * through two lambdas: one updates the failure count for its name and reschedules the source, and
 * the other fires and discards the one-shot callback stored for that name.
 */
package de.syreren.database

import android.content.Context
import de.syreren.BackendService
import de.syreren.ReplaceHelperLite
import de.syreren.net.NetworkManager
import java.io.IOException
import java.util.Date
import java.util.concurrent.Executors
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TableSourceManager(private val networkManager: NetworkManager, internal val database: Database, internal val context: Context, private val backendService: BackendService) {
    /**
     * One-shot completion callbacks keyed by source name; the finish handler in getUpdateRunnable
     * removes each one before invoking it.
     */
    internal val callbacks = HashMap<String, suspend (Boolean) -> Unit>()
    internal val sources = HashMap<String, TableSource>()
    /**
     * Pending or running jobs per name; registerTableSource, restartTimer and updateTable cancel
     * any existing entry before replacing it.
     */
    internal val tasks = HashMap<String, TableSourceUpdateJob>()
    /**
     * Consecutive failure counts per name, kept as an immutable map that is replaced on every
     * result; a success drops the name entirely.
     */
    internal var errorCounts: Map<String, Int> = emptyMap()
    /**
     * Downloads and delayed job starts run on this one thread, so at most one runs at a time.
     */
    internal val scope = CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher())
    // Separate single-threaded context that serialises access to the maps above
    private val lock = CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher()).coroutineContext

    /**
     * Overload without a completion callback; ignoreSince stays false, so the stored update times
     * are kept.
     */
    internal suspend fun registerTableSource(name: String, source: TableSource, required: Boolean, progressCallback: ((Float) -> Unit)? = null, override: Boolean = true) = registerTableSource(name, source, null, required, progressCallback = progressCallback, override = override)

    /**
     * Always registers the source as required and with ignoreSince set, so the stored last update
     * and timestamp are cleared before the delay is computed.
     */
    suspend fun registerTableSource(name: String, source: TableSource, callback: (suspend (Boolean) -> Unit)) = registerTableSource(name, source, callback, true, true, override = true)

    private suspend fun registerTableSource(name: String, source: TableSource, callback: (suspend (Boolean) -> Unit)?, required: Boolean, ignoreSince: Boolean = false, progressCallback: ((Float) -> Unit)? = null, override: Boolean) {
        withContext(lock) {
            // With override false, an already registered name is left untouched, including its
            // callback and timer.
            if (!override && sources.containsKey(name)) return@withContext
            if (callback != null) callbacks[name] = callback
            if (tasks.containsKey(name)) tasks[name]?.cancel()
            tasks.remove(name)

            sources[name] = source

            if (ignoreSince) {
                database.clearLastUpdate(name)
                database.updateTimeStamp(name, null)
            }

            if (required) {
                // Only a result of exactly 0 triggers an immediate download; -1 (not pollable) and
                // positive delays go to restartTimer. For example, with a duration of 3600 and the
                // last update 4000 s ago, 3600 - 4000 = -400, which is clamped to 0.
                val delay = getDelay(source, name)
                if (delay == 0L) {
                    withContext(scope.coroutineContext) {
                        val runnable = getUpdateRunnable(name, firstSync = false) ?: return@withContext
                        val result = runnable.run(progressCallback = progressCallback, required = true)
                        // A failed required download reaches the caller of registerTableSource as
                        // an IOException.
                        if (!result) throw IOException("Error while downloading required table")
                    }
                } else {
                    restartTimer(name)
                }
            } else {
                restartTimer(name)
            }
        }
    }

    suspend fun removeTableSource(name: String) {
        withContext(lock) {
            // Only the source entry is dropped; a pending job or callback for the name stays in
            // its map.
            sources.remove(name)
        }
    }

    internal suspend fun setTask(name: String, job: TableSourceUpdateJob) {
        withContext(lock) {
            tasks[name] = job
        }
    }

    internal suspend fun restartTimer(name: String) {
        withContext(lock) {
            if (tasks.containsKey(name)) {
                tasks[name]?.cancel()
                tasks.remove(name)
            }

            if (sources.containsKey(name)) {
                withContext(scope.coroutineContext) {
                    val source = sources[name]
                    val update = source?.update
                    val staticUrl = source?.request
                    // Sources without a request are never scheduled, while sources with a request
                    // but no update settings run once straight away, inline.
                    if (staticUrl == null) return@withContext
                    if (update == null) {
                        getUpdateRunnable(name)?.run()
                        return@withContext
                    }

                    val types = update.durations
                    val current = update.currentDuration

                    val url = staticUrl.url
                    var urlString: String? = null
                    if (url != null) {
                        // The resolved URL is used only for the non-empty check below.
                        urlString = ReplaceHelperLite.replaceInString(context, url, true, false)
                    }

                    // Only polling sources whose current duration key exists in durations get a
                    // timer.
                    if (update.type != TableSource.SourceUpdate.TYPE_POLLING || current == null || types == null || !types.containsKey(current)) return@withContext

                    val maxDuration = types[current]
                    if (maxDuration == null || maxDuration <= 0) return@withContext

                    val failCount = errorCounts[name]

                    if (urlString != null && urlString.isNotEmpty()) {
                        var difference: Long
                        val last = database.getSourceLastUpdate(name) / 1000
                        val now = Date().time / 1000
                        // Seconds until the next update is due; a duration of 600 with the last
                        // update 100 s ago gives 500.
                        difference = maxDuration + last - now
                        // After failures, back off exponentially, capped at the configured duration
                        if (failCount != null && failCount > 0) {
                            // This replaces the remaining time rather than adding to it: 3
                            // failures give 2^3 = 8 s, while 12 failures give 4096, which is
                            // capped to a duration of 600.
                            difference = Math.min(2.0.pow(failCount.toDouble()).toInt(), maxDuration).toLong()
                        } else if (difference <= 0) {
                            difference = 0
                        }

                        val job = getUpdateRunnable(name) ?: return@withContext
                        setTask(name, job)
                        scope.launch {
                            // The difference is in seconds, so it is converted to milliseconds for
                            // delay.
                            delay(difference * 1000)
                            job.run()
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same calculation as restartTimer but needs no request URL; it returns -1 when the
     * source is not a timed polling source.
     */
    internal suspend fun getDelay(source: TableSource, name: String): Long {
        val update = source.update ?: return -1
        val types = update.durations
        val current = update.currentDuration
        if (update.type != TableSource.SourceUpdate.TYPE_POLLING || current == null || types == null || !types.containsKey(current)) return -1

        val maxDuration = types[current]
        if (maxDuration == null || maxDuration <= 0) return -1

        val failCount = errorCounts[name]

        var difference: Long
        val last = database.getSourceLastUpdate(name) / 1000
        val now = Date().time / 1000
        difference = maxDuration + last - now
        // After failures, back off exponentially, capped at the configured duration
        if (failCount != null && failCount > 0) {
            difference = Math.min(2.0.pow(failCount.toDouble()).toInt(), maxDuration).toLong()
        } else if (difference <= 0) {
            difference = 0
        }

        return difference
    }

    /**
     * Forces an immediate download and replaces any scheduled job for the name.
     */
    internal suspend fun updateTable(name: String, callback: (suspend (Boolean) -> Unit)?) {
        withContext(lock) {
            if (tasks.containsKey(name)) {
                tasks[name]?.cancel()
                tasks.remove(name)
            }
            val job = getUpdateRunnable(name)
            if (job != null) {
                if (callback != null) callbacks[name] = callback

                tasks[name] = job
                scope.launch {
                    job.run()
                }
            } else {
                // An unregistered name fails at once, and the callback is invoked while the lock
                // is still held.
                callback?.invoke(false)
            }
        }
    }

    private suspend fun getUpdateRunnable(name: String, firstSync: Boolean = false): TableSourceUpdateJob? {
        return withContext(lock) {
            if (sources[name] != null) TableSourceUpdateJob(context, backendService, database, name, sources[name]!!, networkManager, { success ->
                errorCounts = if (success) {
                    errorCounts - name
                } else {
                    val count = 1 + (errorCounts[name] ?: 0)
                    errorCounts + (name to count)
                }
                // Launched rather than awaited, so the handler returns without waiting for the new
                // timer.
                if (sources[name]?.update != null) scope.launch { restartTimer(name) }
            }, { success ->
                if (callbacks.containsKey(name)) {
                    val call = callbacks[name]
                    callbacks.remove(name)
                    call?.invoke(success)
                }
            }, first = firstSync) else null
        }
    }

    /**
     * Changes only which durations key is used; the new interval takes effect the next time
     * getDelay or restartTimer runs.
     */
    suspend fun setDuration(name: String, duration: String) {
        withContext(lock) {
            if (sources.containsKey(name)) {
                val source = sources[name]
                val update = source?.update
                update?.currentDuration = duration
            }
        }
    }
}
