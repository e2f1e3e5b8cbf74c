// Stand-in for LWJGL's org.lwjgl.input.Keyboard (2.9.3), the game window's keyboard: answers from
// the keys that the start or a test holds down.
package org.lwjgl.input;

import java.util.HashSet;
import java.util.Set;

public class Keyboard {
    public static final int KEY_F6 = 64;
    public static final int KEY_F7 = 65;
    public static final int KEY_F8 = 66;

    private static final Set<Integer> down = new HashSet<Integer>();

    public static boolean isKeyDown(int key) {
        return down.contains(Integer.valueOf(key));
    }

    public static void setKeyDown(int key, boolean isDown) {
        if (isDown) down.add(Integer.valueOf(key));
        else down.remove(Integer.valueOf(key));
    }
}
