package de.syreren

/**
 * method to start postponed enter transition on activity
 */
internal fun startPostponedEnterTransition(activity: NodeActivity) =
    activity.supportStartPostponedEnterTransition()
