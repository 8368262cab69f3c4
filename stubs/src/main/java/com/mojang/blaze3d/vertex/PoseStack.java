package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the game's PoseStack: a 2D translate and scale, pushed and popped.
 */
public class PoseStack {
    /** {x, y, scaleX, scaleY} */
    private float[] pose = {0, 0, 1, 1};
    private final Deque<float[]> stack = new ArrayDeque<>();

    public void pushPose() {
        stack.push(pose.clone());
    }

    public void popPose() {
        pose = stack.pop();
    }

    public void translate(float x, float y, float z) {
        pose[0] += x * pose[2];
        pose[1] += y * pose[3];
    }

    public void scale(float x, float y, float z) {
        pose[2] *= x;
        pose[3] *= y;
    }

    public int transformX(float x) {
        return Math.round(pose[0] + x * pose[2]);
    }

    public int transformY(float y) {
        return Math.round(pose[1] + y * pose[3]);
    }
}
