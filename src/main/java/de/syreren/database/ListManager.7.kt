package de.syreren.database

import de.syreren.layers.LayoutStore
import kotlinx.coroutines.CoroutineScope

internal class ListManager(
    private val database: Database,
    private val layoutStore: LayoutStore,
    private val templateStore: TemplateStore,
    private val layerStyleStore: LayerStyleStore,
    private val translationStore: TranslationStore,
    private val beaconStore: BeaconStore,
    private val eventStore: EventStore,
    private val startConfigStore: StartConfigStore,
    private val viewStore: ViewStore,
    private val configStore: ConfigStore,
    private val styleStore: StyleStore,
    private val scope: CoroutineScope
) {
    /**
     * Writes each update file into its store inside an update transaction on both databases,
     * commits or rolls back, then loads the static and required content, starts the table update
     * jobs, clears old assets and writes the asset files.
     */
    private suspend fun applyUpdates(
        relevantFiles: List<UpdateFile>,
        isFirstStart: Boolean,
        deletedDatabaseTables: Set<String>,
        deletedAssets: Set<String>,
        updateDownloadedBeforeDecision: Boolean,
        updateFilesForRequiredData: List<UpdateFile>?,
        progress: (Float) -> Unit
    ): UpdateError {
        val (internalUpdateDb, nodeUpdateScope) = database.beginInternalUpdateTransaction()
        if (internalUpdateDb == null) {
            return UpdateError(
                0,
                "Could not open database.",
                3
            )
        }
        // If this transaction cannot start, the method returns with the internal transaction
        // already begun and neither committed nor rolled back here.
        val nodeUpdateDb = database.beginExternalUpdateTransaction(nodeUpdateScope)
            ?: return UpdateError(
                0,
                "Could not start update transaction.",
                4
            )

        try {
            for (updateFile in relevantFiles) {
                // Files without a hash are skipped entirely, including by the store dispatch
                // below.
                val hash = updateFile.hash ?: continue
                val file = updateFile.file
                // Type 3 is handled after this loop, so database updates run after all other
                // stores have written their rows. Types not listed are ignored.
                when (updateFile.type) {
                    0 -> layoutStore.addLayouts(file, hash, internalUpdateDb, nodeUpdateScope)
                    1 -> beaconStore.addBeacons(file, hash, internalUpdateDb, nodeUpdateScope)
                    2 -> templateStore.addTemplate(file, hash, internalUpdateDb, nodeUpdateScope)
                    4 -> layerStyleStore.addLayerStyles(file, hash, internalUpdateDb, nodeUpdateScope)
                    5 -> layerStyleStore.addLayerStyleConditions(file, hash, internalUpdateDb, nodeUpdateScope)
                    6 -> translationStore.addTranslations(file, hash, internalUpdateDb, nodeUpdateScope)
                    7 -> eventStore.addEvents(file, hash, internalUpdateDb, nodeUpdateScope)
                    8 -> startConfigStore.addStartConfig(file, hash, internalUpdateDb, nodeUpdateScope)
                    9 -> configStore.addConfig(file, hash, internalUpdateDb, nodeUpdateScope)
                    10 -> styleStore.addStyle(file, hash, internalUpdateDb, nodeUpdateScope)
                    12 -> viewStore.addViews(file, hash, internalUpdateDb, nodeUpdateScope)
                    else -> Unit
                }
            }

            // Type 3 marks database update files
            val databaseUpdates = relevantFiles.filter { it.type == 3 }
            applyDatabaseUpdates(databaseUpdates, nodeUpdateDb, internalUpdateDb, nodeUpdateScope)
            database.deleteTablesByName(deletedDatabaseTables, nodeUpdateDb, internalUpdateDb, nodeUpdateScope)
            // The internal database commits before the node database, so both commits stay inside
            // this try and a throw from either triggers the rollback of both.
            database.commitUpdateTransaction(internalUpdateDb, nodeUpdateScope)
            database.commitUpdateTransaction(nodeUpdateDb, nodeUpdateScope)
        } catch (e: Exception) {
            // Both transactions are rolled back so neither database keeps a partial update; the
            // exception message becomes the error text with code 5.
            database.rollbackUpdateTransaction(internalUpdateDb, nodeUpdateScope)
            database.rollbackUpdateTransaction(nodeUpdateDb, nodeUpdateScope)
            return UpdateError(0, e.message, 5)
        }

        // Only update files of type 3 are re-inserted as static data. If the update was downloaded
        // before the decision, the earlier list is kept, minus entries whose url is among the
        // deleted tables. Each kept entry is replaced by a newly downloaded type-3 file with the
        // same url, and type-3 files with urls not yet in that list are appended.
        val updatesRequiredDataFiles = if (!updateDownloadedBeforeDecision) {
            relevantFiles.filter { it.type == 3 }
        } else if (updateFilesForRequiredData != null) {
            val oldUpdateFiles = updateFilesForRequiredData
                .filter { !deletedDatabaseTables.contains(it.url) }
                .map { relevantFiles.firstOrNull { new -> new.type == 3 && new.url == it.url } ?: it }
            val newUpdateFiles = relevantFiles
                .filter { updateFile -> updateFile.type == 3 && !updateFilesForRequiredData.any { it.url == updateFile.url } }
            oldUpdateFiles + newUpdateFiles
        } else {
            emptyList()
        }

        // The three loading steps run in a fixed order after the commit. The first failure returns
        // with codes 21, 22 or 23, and none of them undoes the committed update.
        if (!database.insertStaticData(updatesRequiredDataFiles, progress)) {
            return UpdateError(1, "Error while inserting required data.", 21)
        }
        if (!database.loadContentForRequiredOnFirstStart(isFirstStart, progress)) {
            return UpdateError(1, "Error while inserting required data.", 22)
        }
        if (!database.loadContentForRequiredOnRootNode(isFirstStart, progress)) {
            return UpdateError(1, "Error while inserting required data.", 23)
        }
        try {
            database.startTableUpdateJobs(isFirstStart)
        } catch (e: Exception) {
            return UpdateError(1, "Error while stating table update.", 24)
        }
        // A cleanup failure returns the same result as full success (2, code 0), but asset updates
        // are then not written.
        if (!deleteOldAssets(deletedAssets)) {
            // A failed cleanup of old assets should not prevent the app from opening
            return UpdateError(2, "", 0)
        }
        if (!applyAssetUpdates(relevantFiles)) {
            return UpdateError(1, "Error while writing assets.", 6)
        }
        return UpdateError(2, "", 0)
    }
}
