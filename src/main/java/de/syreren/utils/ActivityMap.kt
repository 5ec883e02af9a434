/*
 * Tracks activities as a tree of integer ids, each with its own pop and filter state. addActivity
 * hands out ids from 0 upward and links each new entry to the nearest ancestor that is neither
 * removed nor marked to pop. The other methods read or set flags on an existing id and ignore
 * unknown ids.
 */
package de.syreren.utils

import android.util.SparseArray

class ActivityMap {
    private val idToInfo: SparseArray<ActivityInfo> = SparseArray()
    private var nextId = 0

    fun addActivity(parent: Int): Int {
        val info = ActivityInfo()
        info.id = nextId++
        var curParent = parent
        // Walks upward while the candidate parent is removed or marked to pop. Id 0 and unknown
        // ids stop the walk. For example, if parent 3 is removed and its parent is 1, the new
        // entry gets parent 1.
        while (curParent > 0 && (idToInfo.get(curParent)?.removed == true || idToInfo.get(curParent)?.shouldPop == true)) {
            curParent = idToInfo.get(curParent).parent
        }
        info.parent = curParent
        info.shouldPop = false
        idToInfo.put(info.id, info)
        return info.id
    }

    fun removeActivity(id: Int) {
        val info = idToInfo.get(id)
        if (info != null) {
            // The entry stays in the map, so its parent link still serves later walks from its
            // children.
            info.removed = true
            info.filter = null
        }
    }

    fun getParent(id: Int): Int {
        val info = idToInfo.get(id)
        // An unknown id gives -1, which is never a handed-out id.
        return info?.parent ?: -1
    }

    fun shouldPop(id: Int): Boolean {
        val info = idToInfo.get(id)
        return info?.shouldPop ?: false
    }

    fun shouldFilter(id: Int): Array<String>? {
        val info = idToInfo.get(id)
        return info?.filter
    }

    fun setPop(id: Int, shouldPop: Boolean) {
        val info = idToInfo.get(id)
        if (info != null) {
            info.shouldPop = shouldPop
        }
    }

    fun setFilter(id: Int, filter: Array<String>?) {
        val info = idToInfo.get(id)
        if (info != null) {
            info.filter = filter
        }
    }


    private inner class ActivityInfo {
        var id = 0
        var parent = 0
        var shouldPop = false
        var removed = false
        var filter: Array<String>? = null
    }
}
