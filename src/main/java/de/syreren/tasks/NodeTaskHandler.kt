/*
 * Describes the callbacks a view implements to receive node load results and to supply data,
 * preloaded nodes, loading indicators and a container. NodeTask calls the non-suspending
 * onBeforeUpdateComplete directly before the suspending onUpdateComplete for each loaded node. It
 * calls onUpdateFailed when a non-empty URL yields no node.
 */
package de.syreren.tasks

import de.syreren.AFNode
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.utils.MergeContainer
import de.syreren.views.AFView

interface NodeTaskHandler {

    suspend fun onUpdateBegin(reset: Boolean)
    suspend fun onUpdateComplete(node: AFNode?, actionType: ActionType?)
    fun onBeforeUpdateComplete(node: AFNode, actionType: ActionType?)
    suspend fun onUpdateFailed()
    suspend fun submitForm(params: String)

    fun getData(): JSON?
    suspend fun setData(data: JSON?)

    fun hasPreloadedNode(url: String): Boolean
    fun getPreloadedNode(url: String): AFNode?
    fun getActivity(): BaseActivity?

    suspend fun dataUpdated()
    /**
     * caller defaults to null, so callers can omit it.
     */
    suspend fun showLoading(caller: AFView? = null)
    suspend fun hideLoading(caller: AFView? = null)
    fun resetFirstShown()
    fun getContainer(): MergeContainer?
}
