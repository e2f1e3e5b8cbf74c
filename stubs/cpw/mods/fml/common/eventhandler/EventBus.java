// Stand-in for Forge's cpw.mods.fml.common.eventhandler.EventBus (1.7.10): register takes an
// object's @SubscribeEvent methods of one event parameter; post calls each one whose parameter type
// takes the event.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventBus {
    private final List<Listener> listeners = new ArrayList<Listener>();

    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1) {
                listeners.add(new Listener(target, method));
            }
        }
    }

    public void unregister(Object target) {
        for (Iterator<Listener> it = listeners.iterator(); it.hasNext();) {
            if (it.next().target == target) it.remove();
        }
    }

    /** Returns whether the event was cancelled, which none of these events can be. */
    public boolean post(Event event) {
        // A copy, so a handler may register or unregister while the event is delivered.
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            if (!listener.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.method.invoke(listener.target, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    private static final class Listener {
        final Object target;
        final Method method;

        Listener(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }
}
