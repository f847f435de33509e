// Stand-in for Spotlight 1.8.0 (com.takusemba:spotlight, not served here): a target point, its hole,
// the view laid over the screen while it is shown, and its listener.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.view.View;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Circle;

public class CustomTarget {
    public final float x;
    public final float y;
    public final Circle shape;
    /** How long, in ms, the hole takes to open. */
    public final long duration;
    public final View overlay;
    public final OnTargetStateChangedListener<CustomTarget> listener;

    private CustomTarget(Builder b) {
        x = b.x;
        y = b.y;
        shape = b.shape;
        duration = b.duration;
        overlay = b.overlay;
        listener = b.listener;
    }

    public static class Builder {
        private float x;
        private float y;
        private Circle shape;
        private long duration;
        private View overlay;
        private OnTargetStateChangedListener<CustomTarget> listener;

        public Builder(Activity activity) {
        }

        /** The centre of the hole, in window coordinates. */
        public Builder setPoint(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setShape(Circle shape) {
            this.shape = shape;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setOnSpotlightStartedListener(OnTargetStateChangedListener<CustomTarget> listener) {
            this.listener = listener;
            return this;
        }

        public CustomTarget build() {
            return new CustomTarget(this);
        }
    }
}
