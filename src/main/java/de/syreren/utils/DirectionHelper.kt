/*
 * Snaps a heading in degrees to one of eight 45-degree steps with hysteresis: the previous step is
 * kept until the new heading leaves a 32.5-degree band around it. lastDirection is stored signed
 * in -180..180, while turn returns values in 0..360.
 */
package de.syreren.utils

class DirectionHelper {
    private var lastDirection : Float? = null

    /**
     * Returns true when there is no previous direction. Example: last 0, new 350 fails the plain
     * range check, but 382.5 > 360 and 14.5 > 0 mark it in bounds, so there is no turn.
     */
    private fun shouldTurn(deg: Float) : Boolean {
        val direction = lastDirection // for the Smart-cast
        if (direction != null) {
            var isInBounds = true
            var lastDirection = direction
            var newDirection = deg

            if (lastDirection < 0f) {
                lastDirection += 360f
            }
            if (newDirection < 0f) {
                newDirection += 360f
            }

            // Example: last 45 gives a band of 12.5..77.5, so 70 keeps 45 even though its own
            // sector is 90.
            val min = lastDirection - 32.5
            val max = lastDirection + 32.5

            // stay on the last direction while the new one is within its bounds, also across 0/360 degrees
            if (newDirection !in min..max &&
                !(newDirection - 32.5 < 0 && newDirection + 335.5 < lastDirection)) {
                if (!(32.5 + newDirection > 360 && newDirection - 335.5 > lastDirection)) {
                    isInBounds = false
                }
            }
            return !isInBounds
        }
        return true
    }

    fun turn(deg: Float): Float {
        if (!shouldTurn(deg)) {
            // Stored negative steps are shifted into 0..360 here, so a stored -135 is returned as
            // 225.
            var direction = lastDirection
            if (direction != null && direction < 0f) {
                direction += 360f
            }
            return direction ?: 0f
        }
        when{
            deg in -22.5..22.5 -> {
                lastDirection = 0f
                return 0f
            }
            deg in 22.5..67.5 -> {
                lastDirection = 45f
                return 45f
            }
            deg in 67.5..112.5 -> {
                lastDirection = 90f
                return 90f
            }
            deg in 112.5..157.5 -> {
                lastDirection = 135f
                return 135f
            }
            deg in 157.5..180.0 || deg in -180.0..-157.5 -> {
                lastDirection = 180f
                return 180f
            }
            deg in -157.5..-112.5 -> {
                lastDirection = -135f
                return 225f
            }
            deg in -112.5..-67.5 -> {
                lastDirection = -90f
                return 270f
            }
            deg in -67.5..-22.5 -> {
                lastDirection = -45f
                return 315f
            }
            else -> {
                lastDirection = 0f
                return 0f
            }
        }
    }
}
