// Stand-in for the game's net.minecraft.client.Minecraft (1.7.10): one world with the player in it,
// the HUD, the settings, the open screen and a screen image; a tick does the game's part in the
// mod's jobs: ticks on the bus, the mouse's click, eating, walking on W, dead entities gone, the
// screen drawn.
package net.minecraft.client;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;

import org.lwjgl.input.Mouse;

public class Minecraft {
    private static final double WALK_PER_TICK = 0.2D;
    private static final int EAT_TICKS = 32, USE_KEY = -99;
    private static Minecraft instance;
    private int eatingSlot, eatingTicks;

    public WorldClient field_71441_e = new WorldClient();                  // theWorld
    public EntityClientPlayerMP field_71439_g = new EntityClientPlayerMP(); // thePlayer
    public GuiScreen field_71462_r;                                        // currentScreen
    public PlayerControllerMP field_71442_b = new PlayerControllerMP();    // playerController
    public GuiIngame field_71456_v = new GuiIngame();                      // ingameGUI
    public GameSettings field_71474_y = new GameSettings();                // gameSettings
    public final File field_71412_D;                                       // mcDataDir
    public FontRenderer field_71466_p = new FontRenderer();                // fontRenderer
    public final int screenWidth, screenHeight;                           // in GUI pixels
    public final BufferedImage screenImage;
    public final Graphics2D screenGraphics;

    public Minecraft(File gameDir, int screenWidth, int screenHeight) {
        field_71412_D = gameDir;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        screenImage = new BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_INT_ARGB);
        screenGraphics = screenImage.createGraphics();
        field_71439_g.func_70107_b(0.0D, 64.0D, 0.0D);
        field_71439_g.field_70122_E = true;
        field_71441_e.func_72838_d(field_71439_g);
        KeyBinding.func_74506_a();
        instance = this;
    }

    public static Minecraft func_71410_x() { // getMinecraft
        return instance;
    }

    public void func_147108_a(GuiScreen screen) { // displayGuiScreen
        field_71462_r = screen;
        if (screen != null) screen.func_146280_a(this, screenWidth, screenHeight);
    }

    /** rightClickMouse: starts eating the food in the selected hotbar slot. */
    @SuppressWarnings("unused")
    private void func_147121_ag() {
        eatingSlot = field_71439_g.field_71071_by.field_70461_c;
        eatingTicks = EAT_TICKS;
        System.out.println("[game] used hotbar slot " + (eatingSlot + 1));
    }

    public void func_71407_l() { // runTick
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (field_71462_r != null) field_71462_r.func_146274_d();
        else Mouse.takeClick(); // with no screen open the click goes to the world, which ignores it
        // As in the game, eating goes on only while use is held and the food's slot stays selected.
        if (eatingTicks > 0) {
            if (!KeyBinding.isHeld(USE_KEY) || field_71439_g.field_71071_by.field_70461_c != eatingSlot) {
                eatingTicks = 0;
                System.out.println("[game] stopped eating");
            } else if (--eatingTicks == 0) {
                System.out.println("[game] ate from hotbar slot " + (eatingSlot + 1));
            }
        }
        if (field_71439_g != null && KeyBinding.isHeld(17)) {
            double yaw = Math.toRadians(field_71439_g.field_70177_z);
            field_71439_g.field_70165_t -= Math.sin(yaw) * WALK_PER_TICK;
            field_71439_g.field_70161_v += Math.cos(yaw) * WALK_PER_TICK;
        }
        if (field_71441_e != null) {
            for (Iterator<?> it = field_71441_e.field_72996_f.iterator(); it.hasNext();) {
                if (((Entity) it.next()).field_70128_L) it.remove();
            }
        }
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));

        // The world itself is not drawn: a plain backdrop, then the open screen over it.
        screenGraphics.setColor(new Color(0xFF3A5F7A, true));
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        if (field_71462_r != null) field_71462_r.func_73863_a(Mouse.getX(), Mouse.getY(), 0.0F);
    }
}
