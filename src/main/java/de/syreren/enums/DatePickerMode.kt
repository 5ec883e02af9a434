package de.syreren.enums

// .date, .dateAndTime, .dateRange, .dateAndTimeRange, .time, .timeRange
enum class DatePickerMode {
    date,
    dateAndTime,
    time,
    dateRange,
    dateAndTimeRange,
    timeRange
}
