package de.syreren.database

/**
 * The constructor is private, so instances can only be created from inside this class.
 */
class ListManager private constructor(private val database: Database) {

    /**
     * Inserts the static data of the given update files, loads the content required on first start
     * and before the root node can be displayed, then starts the table update jobs.
     *
     * Returns an [UpdateError] describing success or the failed step.
     */
    suspend fun addTableSources(databases: List<UpdateFile>, isFirstStart: Boolean, callback: (Float) -> Unit): UpdateError {
        // insert static content
        if (!database.insertStaticData(databases) { callback.invoke(it / 8f) }) return UpdateError(1, "Error while inserting required data.", 21)

        // insert content for tables, which must be loaded on first start
        if (!database.loadContentForRequiredOnFirstStart(isFirstStart) { callback.invoke((1f + (it / 8f))) }) return UpdateError(1, "Error while inserting required data.", 22)

        // update content for tables, which must be loaded before root node can be displayed
        if (!database.loadContentForRequiredOnRootNode(isFirstStart) { callback.invoke((2f + (it / 8f))) }) return UpdateError(1, "Error while inserting required data.", 23)

        // start the update jobs for the tables
        database.startTableUpdateJobs(isFirstStart)
        // Success is code 2 with an empty message and step 0. Each failed step returns code 1 with
        // its own number, 21 to 23, so callers can tell which step stopped. The result of the
        // update jobs is not part of this value.
        return UpdateError(2, "", 0)
    }


}
