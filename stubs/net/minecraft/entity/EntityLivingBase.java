// Stand-in for the game's net.minecraft.entity.EntityLivingBase (1.7.10): a living entity with
// health; the stand-in game's NPCs are plain instances of it.
package net.minecraft.entity;

public class EntityLivingBase extends Entity {
    private float health;
    public boolean isSwingInProgress;

    public EntityLivingBase(String name, float health) {
        super(name);
        this.health = health;
    }

    public float func_110143_aJ() { // getHealth
        return health;
    }

    public void func_70606_j(float health) { // setHealth
        this.health = health;
    }

    public void func_71038_i() { // swingItem
        isSwingInProgress = true;
    }
}
