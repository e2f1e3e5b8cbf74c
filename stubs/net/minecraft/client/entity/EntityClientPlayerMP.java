// Stand-in for the game's net.minecraft.client.entity.EntityClientPlayerMP (1.7.10): the client's
// own player.
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;

public class EntityClientPlayerMP extends EntityPlayer {
    public EntityClientPlayerMP() {
        super("Player");
    }
}
