// Stand-in for the game's net.minecraft.client.multiplayer.WorldClient (1.7.10): the client's world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;

public class WorldClient extends World {
}
