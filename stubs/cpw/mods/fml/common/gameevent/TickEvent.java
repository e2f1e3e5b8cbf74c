// Stand-in for Forge's cpw.mods.fml.common.gameevent.TickEvent (1.7.10): the game posts a client
// tick event at the start and at the end of each tick.
package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.Event;

public class TickEvent extends Event {
    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }

    public enum Phase {
        START, END
    }
}
