// Stand-in for the game's net.minecraft.client.multiplayer.PlayerControllerMP (1.7.10): an attack
// takes a fixed amount of health from a living target, which is dead at 0.
package net.minecraft.client.multiplayer;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

public class PlayerControllerMP {
    private static final float ATTACK_DAMAGE = 5.0F;

    public void func_78764_a(EntityPlayer player, Entity target) { // attackEntity
        if (!(target instanceof EntityLivingBase) || target.field_70128_L) return;
        EntityLivingBase living = (EntityLivingBase) target;
        living.func_70606_j(Math.max(0.0F, living.func_110143_aJ() - ATTACK_DAMAGE));
        if (living.func_110143_aJ() <= 0.0F) {
            living.field_70128_L = true;
            System.out.println("[game] " + living.func_70005_c_() + " (id " + living.func_145782_y() + ") died");
        }
    }
}
