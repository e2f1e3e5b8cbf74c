// Stand-in for the game's net.minecraft.entity.player.EntityPlayer (1.7.10): a player with an
// inventory.
package net.minecraft.entity.player;

import net.minecraft.entity.EntityLivingBase;

public class EntityPlayer extends EntityLivingBase {
    public InventoryPlayer field_71071_by = new InventoryPlayer(); // inventory

    public EntityPlayer(String name) {
        super(name, 20.0F);
    }
}
