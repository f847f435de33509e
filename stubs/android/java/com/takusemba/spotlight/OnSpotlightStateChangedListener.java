// Stand-in for Spotlight 1.8.0 (com.takusemba:spotlight, not served here): told when the spotlight
// opens and closes.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
