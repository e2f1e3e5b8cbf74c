// Stand-in for the game's net.minecraft.client.settings.KeyBinding (1.7.10): keeps, for each key
// code, whether its binding is held and how many presses it got.
package net.minecraft.client.settings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class KeyBinding {
    private static final Set<Integer> held = new HashSet<Integer>();
    private static final Map<Integer, Integer> presses = new HashMap<Integer, Integer>();

    public static void func_74507_a(int keyCode) { // onTick: one press
        presses.put(Integer.valueOf(keyCode), Integer.valueOf(getPresses(keyCode) + 1));
    }

    public static void func_74510_a(int keyCode, boolean pressed) { // setKeyBindState
        if (pressed) held.add(Integer.valueOf(keyCode));
        else held.remove(Integer.valueOf(keyCode));
    }

    public static void func_74506_a() { // unPressAllKeys
        held.clear();
        presses.clear();
    }

    public static boolean isHeld(int keyCode) {
        return held.contains(Integer.valueOf(keyCode));
    }

    public static int getPresses(int keyCode) {
        Integer count = presses.get(Integer.valueOf(keyCode));
        return count == null ? 0 : count.intValue();
    }
}
