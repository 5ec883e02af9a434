/*
 * Fetches the root node and passes it to gotRootNode; a null result stops quietly.
 */
package de.syreren

suspend fun StartActivity.loadRootNode(backendService: BackendService) {
    val rootNode = StartActivity.getRootNode(backendService, application, this, progressType, showText) ?: return

    gotRootNode(rootNode)
}
