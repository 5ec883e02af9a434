package de.syreren.enums

// .all, .portrait, .landscape, .portraitSensor, .landscapeSensor
enum class Orientation() {
    all,
    portrait,
    landscape,
    portraitSensor,
    landscapeSensor
}
