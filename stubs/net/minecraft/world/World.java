// Stand-in for the game's net.minecraft.world.World (1.7.10): only the list of loaded entities.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class World {
    public List field_72996_f = new ArrayList(); // loadedEntityList

    public void func_72838_d(Entity entity) { // spawnEntityInWorld
        field_72996_f.add(entity);
    }
}
