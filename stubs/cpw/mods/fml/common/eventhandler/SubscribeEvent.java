// Stand-in for Forge's cpw.mods.fml.common.eventhandler.SubscribeEvent (1.7.10): marks a method that
// the bus calls with the events its one parameter takes.
package cpw.mods.fml.common.eventhandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
}
