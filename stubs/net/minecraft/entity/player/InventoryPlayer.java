// Stand-in for the game's net.minecraft.entity.player.InventoryPlayer (1.7.10): only the selected
// hotbar slot.
package net.minecraft.entity.player;

public class InventoryPlayer {
    public int field_70461_c; // currentItem, hotbar slot 0-8
}
