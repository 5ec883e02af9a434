package de.syreren.layers.enums

/**
 * Media types
 */
enum class MediaType {
    /**
     * Names are lowercase, so valueOf must be given these exact spellings.
     */
    file,       // General file
    image,      // Image file
    video,      // Video file
    audio       // Audio file
}
