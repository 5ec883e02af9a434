package de.syreren.database

import kotlin.math.max
import kotlin.math.roundToInt

internal class AssetProgressFirstStep(
    private val callBack: ((Int, Int, Int) -> Unit)?,
    private val index: Int,
    private val assets: List<ListManager.UpdateEntry>
) : (Float) -> Unit {
    /**
     * Reports overall asset progress in thousandths as media progress: index 2 of 4 at 0.5 gives
     * 625.
     */
    override fun invoke(percent: Float) {
        callBack?.invoke(
            (((index + percent) * 1000) / max(assets.size, 1)).roundToInt(),
            1000,
            ListManager.PROGRESS_TYPE_MEDIA
        )
    }
}
