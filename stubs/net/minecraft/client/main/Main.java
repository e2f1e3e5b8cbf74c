// The stand-in game's main: makes the game in a folder (run/ unless an argument names another),
// loads the mod as Forge does, then plays the player's hands from standard input, a command a line:
//   spawn NAME X Y Z   a living NPC of that name with 20 health
//   key F6|F7|F8       the key held for one tick, then let go
//   click X Y          a left click at that screen position, handed on at the next tick
//   wheel N            the mouse wheel moves N
//   tick N             N game ticks, then the HUD line, the player and the open screen
//   png FILE           the screen image as a PNG
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class Main {
    private static final String MOD_CLASS = "com.ellario.entityscanner.EntityRangeScanner";
    private static final String[] KEY_NAMES = { "F6", "F7", "F8" };

    public static void main(String[] args) throws Exception {
        Minecraft mc = new Minecraft(new File(args.length > 0 ? args[0] : "run"), 480, 480);
        loadMod(Class.forName(MOD_CLASS));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].length() == 0 || words[0].startsWith("#")) continue;
            try {
                play(mc, words);
            } catch (RuntimeException e) {
                System.out.println("[game] could not do '" + line.trim() + "': " + e);
            }
        }
    }

    /** As Forge does: a new instance of the @Mod class, whose init handlers get the init event. */
    public static Object loadMod(Class<?> modClass) throws Exception {
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClass + " is not a @Mod");
        Object mod = modClass.newInstance();
        for (Method method : modClass.getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class)
                    && Arrays.equals(method.getParameterTypes(), new Class<?>[] { FMLInitializationEvent.class })) {
                method.invoke(mod, new FMLInitializationEvent());
            }
        }
        return mod;
    }

    private static void play(Minecraft mc, String[] words) throws Exception {
        String command = words[0];
        if (command.equals("spawn")) {
            EntityLivingBase npc = new EntityLivingBase(words[1], 20.0F);
            npc.func_70107_b(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            npc.field_70122_E = true;
            mc.field_71441_e.func_72838_d(npc);
        } else if (command.equals("key")) {
            int index = Arrays.asList(KEY_NAMES).indexOf(words[1].toUpperCase(Locale.ROOT));
            if (index < 0) throw new IllegalArgumentException("unknown key " + words[1]);
            Keyboard.setKeyDown(Keyboard.KEY_F6 + index, true);
            mc.func_71407_l();
            Keyboard.setKeyDown(Keyboard.KEY_F6 + index, false);
        } else if (command.equals("click")) {
            Mouse.click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
        } else if (command.equals("wheel")) {
            Mouse.scroll(Integer.parseInt(words[1]));
        } else if (command.equals("tick")) {
            int ticks = Integer.parseInt(words[1]);
            for (int i = 0; i < ticks; i++) mc.func_71407_l();
            System.out.println(String.format(Locale.US, "[game] HUD: %s | player %.2f %.2f %.2f yaw %.1f | screen: %s",
                    mc.field_71456_v.hudLine.replaceAll("\u00a7.", ""), mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70163_u,
                    mc.field_71439_g.field_70161_v, mc.field_71439_g.field_70177_z,
                    mc.field_71462_r == null ? "none" : mc.field_71462_r.getClass().getSimpleName()));
        } else if (command.equals("png")) {
            ImageIO.write(mc.screenImage, "png", new File(words[1]));
        } else {
            throw new IllegalArgumentException("unknown command");
        }
    }
}
