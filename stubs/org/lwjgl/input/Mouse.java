// Stand-in for LWJGL's org.lwjgl.input.Mouse (2.9.3), the game window's mouse: its position in GUI
// pixels from the top left, one pending click and the wheel's movement, as the start or a test sets
// them.
package org.lwjgl.input;

public class Mouse {
    private static int x;
    private static int y;
    private static int pendingButton = -1;
    private static int wheel;

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    /** Wheel movement since the last call. */
    public static int getDWheel() {
        int moved = wheel;
        wheel = 0;
        return moved;
    }

    /** A left click at that position, handed to the open screen on the next tick. */
    public static void click(int clickX, int clickY) {
        x = clickX;
        y = clickY;
        pendingButton = 0;
    }

    public static void scroll(int amount) {
        wheel += amount;
    }

    /** The pending click's button, or -1 when there is none; the click is used up. */
    public static int takeClick() {
        int button = pendingButton;
        pendingButton = -1;
        return button;
    }
}
