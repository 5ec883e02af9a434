package de.syreren.enums

// .none, .vertical, .horizontal, .both
enum class LayerScroll() {
    none,
    vertical,
    horizontal,
    both
}
