package de.syreren.enums

// .closeKeyboard, .default, .done, .emergencyCall, .go, .google, .join, .next, .route, .search, .send, .yahoo
enum class ReturnKeyType() {
    CloseKeyboard,
    Default,
    Done,
    EmergencyCall,
    Go,
    Google,
    Join,
    Next,
    Route,
    Search,
    Send,
    Yahoo
}
