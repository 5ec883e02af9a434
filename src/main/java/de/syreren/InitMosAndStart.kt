package de.syreren

import de.syreren.net.NetworkOptions
import de.syreren.views.SplashView

suspend inline fun Any.initMosAndStart(mos: Mos, activity: NodeActivity, nodeUrl: String?, parentNodeUrl: String?) {
    // Returns early when no backend service is available, skipping all later startup.
    val backendService = mos.getBackendService { activity.initMos(mos, nodeUrl, parentNodeUrl) } ?: return
    val rootNodeUrl = SplashView.getRootNodeUrl(activity).first
    // Stops without starting when the node manager is null or yields no root node.
    // The root node's settings stand in the context of its extras.
    mos.initAfterRootNode(backendService.nodeManager?.getNodeSync(NetworkOptions(rootNodeUrl))?.extras?.context ?: return)
    // Runs only after the root node initialisation has completed.
    activity.startFromSave(mos, nodeUrl, parentNodeUrl)
}
