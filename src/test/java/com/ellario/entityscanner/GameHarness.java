package com.ellario.entityscanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import cpw.mods.fml.common.FMLCommonHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.entity.EntityLivingBase;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Each test gets its own stand-in game and folder, with the mod loaded as the start loads it. The
 * panel's controls are clicked where the panel draws them on the 480 x 480 screen.
 */
public abstract class GameHarness {
    static final int[] START = { 110, 78 }, SCAN = { 240, 78 }, STOP = { 360, 78 }, SCOPE = { 200, 195 };
    static final int[] WAIT_MINUS = { 310, 245 }, WAIT_PLUS = { 386, 245 }, RETURN = { 200, 268 };
    static final int[] AUTOEAT = { 150, 325 }, EAT_MINUS = { 310, 325 }, EAT_PLUS = { 386, 325 }, AUTOFLY = { 200, 348 };
    static final int FORWARD = 17, FLIGHT = 33;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Minecraft mc;
    protected EntityRangeScanner mod;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream realOut;

    @Before
    public void startGame() throws Exception {
        realOut = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        mc = new Minecraft(folder.getRoot(), 480, 480);
        mod = (EntityRangeScanner) Main.loadMod(EntityRangeScanner.class);
    }

    @After
    public void stopGame() {
        FMLCommonHandler.instance().bus().unregister(mod);
        System.setOut(realOut);
        for (int key = Keyboard.KEY_F6; key <= Keyboard.KEY_F8; key++) Keyboard.setKeyDown(key, false);
        Mouse.click(0, 0); // the pointer back in the corner, with no click pending
        Mouse.takeClick();
        Mouse.getDWheel();
    }

    String output() {
        try {
            return printed.toString("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    EntityLivingBase spawn(String name, double x, double z) {
        EntityLivingBase npc = new EntityLivingBase(name, 20.0F);
        npc.func_70107_b(x, 64.0D, z);
        mc.field_71441_e.func_72838_d(npc);
        return npc;
    }

    /** Takes every NPC out of the world, leaving the player. */
    void clearNpcs() {
        for (Iterator<?> it = mc.field_71441_e.field_72996_f.iterator(); it.hasNext();) {
            if (it.next() != mc.field_71439_g) it.remove();
        }
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) mc.func_71407_l();
    }

    /** Holds the key for one tick, then lets it go. */
    void press(int key) {
        Keyboard.setKeyDown(key, true);
        tick(1);
        Keyboard.setKeyDown(key, false);
    }

    /** Clicks at a spot of the panel, opening it first when it is closed. */
    void click(int[] at) {
        if (!(mc.field_71462_r instanceof EntityRangeScanner.RunnerControlScreen)) press(Keyboard.KEY_F6);
        Mouse.click(at[0], at[1]);
        tick(1);
    }

    static int[] listRow(int row) {
        return new int[] { 150, 123 + row * 13 + 6 };
    }

    void tickUntilDead(EntityLivingBase target) {
        for (int i = 0; i < 2000 && !target.field_70128_L; i++) tick(1);
    }

    File configFile(String name) {
        return new File(folder.getRoot(), "config/" + name);
    }

    void writeConfig(String name, String text) throws Exception {
        configFile(name).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(configFile(name));
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
    }

    Properties config() throws Exception {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(configFile("ANTARES.cfg"));
        props.load(in);
        in.close();
        return props;
    }

    /** Starts from the panel and gives the route the mod prints when acquisition ends, as "x,z". */
    List<String> startAndRoute() {
        int mark = output().length();
        click(START);
        for (int i = 0; i < 100 && mod.isAcquiring(); i++) tick(1);
        List<String> route = new ArrayList<String>();
        Matcher m = Pattern.compile("ROUTE_TARGET \\d+ id=\\d+ pos=\\(([-0-9.]+), [-0-9.]+, ([-0-9.]+)\\)").matcher(output().substring(mark));
        while (m.find()) route.add(Math.round(Double.parseDouble(m.group(1))) + "," + Math.round(Double.parseDouble(m.group(2))));
        return route;
    }
}
