// Stand-in for Forge's cpw.mods.fml.common.event.FMLInitializationEvent (1.7.10): the event the
// loader hands to each mod's init handler.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {
}
