// Stand-in for the game's net.minecraft.entity.Entity (1.7.10): id, name, position, view and the
// dead and on-ground flags.
package net.minecraft.entity;

public class Entity {
    private static int nextEntityId;

    private final int entityId = nextEntityId++;
    private final String name;
    public double field_70165_t, field_70163_u, field_70161_v; // posX, posY, posZ
    public float field_70177_z, field_70125_A;                 // rotationYaw, rotationPitch
    public float field_70126_B, field_70127_C;                 // prevRotationYaw, prevRotationPitch
    public boolean field_70128_L;                              // isDead
    public boolean field_70122_E;                              // onGround

    public Entity(String name) {
        this.name = name;
    }

    public void func_70107_b(double x, double y, double z) { // setPosition
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
    }

    public int func_145782_y() { // getEntityId
        return entityId;
    }

    public String func_70005_c_() { // getCommandSenderName
        return name;
    }

    public float func_70047_e() { // getEyeHeight
        return 1.62F;
    }
}
