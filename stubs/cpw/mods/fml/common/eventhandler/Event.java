// Stand-in for Forge's cpw.mods.fml.common.eventhandler.Event (1.7.10): base class of the events
// posted on the bus.
package cpw.mods.fml.common.eventhandler;

public class Event {
}
