// Stand-in for the game's net.minecraft.client.settings.GameSettings (1.7.10): only the setting
// that the mod reads and writes by reflection.
package net.minecraft.client.settings;

public class GameSettings {
    public boolean field_82881_y = true; // pauseOnLostFocus
}
