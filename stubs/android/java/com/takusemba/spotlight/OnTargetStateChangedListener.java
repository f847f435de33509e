// Stand-in for Spotlight 1.8.0 (com.takusemba:spotlight, not served here): told when a target is
// shown and when it goes.
package com.takusemba.spotlight;

public interface OnTargetStateChangedListener<T> {
    void onStarted(T target);

    void onEnded(T target);
}
