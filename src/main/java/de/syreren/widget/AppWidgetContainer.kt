package de.syreren.widget

/**
 * A home-screen widget of the app; Mos.scheduleAlarmAt puts its id into the alarm's intent.
 */
interface AppWidgetContainer {
    val widgetId: Int
}
