// Stand-in for Spotlight 1.8.0 (com.takusemba:spotlight, not served here): the round hole cut in
// the overlay around a target.
package com.takusemba.spotlight.shape;

public class Circle {
    private final float radius;

    public Circle(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }
}
