/*
 * Checks the rules behind the jobs: which Zombies make a row, the order the route visits them,
 * retaking a target that came back, how settings load, key press edges, the autoeat countdown cap
 * and the autofly pulses. Most route checks go through routeOf, which stops any run, clears the
 * NPCs and reads the route printed by a new start, so one test can try several layouts in the same
 * game.
 */
package com.ellario.entityscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.EntityLivingBase;

import org.lwjgl.input.Keyboard;

/** The rules that the jobs rest on, each group through the mod as the game runs it. */
public class RulesTest extends GameHarness {

    /** Stops any run, puts Zombies on the spots (x, z pairs) and gives the route a new start finds. */
    private List<String> routeOf(double... spots) {
        if (mod.isActive()) click(STOP);
        clearNpcs();
        // Spots are read as x, z pairs, so the array needs an even length.
        for (int i = 0; i < spots.length; i += 2) spawn("Zombie", spots[i], spots[i + 1]);
        return startAndRoute();
    }

    private static HashSet<String> set(String... spots) {
        return new HashSet<String>(Arrays.asList(spots));
    }

    @Test
    public void rowPicking() {
        // Compared as sets because this test is about which five are picked, and routeOrder checks
        // the order.
        assertEquals("five evenly spaced on a line beat a scattered group nearer the player",
                set("-6,6", "-3,6", "0,6", "3,6", "6,6"),
                new HashSet<String>(routeOf(-6, 6, -3, 6, 0, 6, 3, 6, 6, 6, 1, 1, -2, 3, 2, -2, -1, -3)));
        // No five lie on a line, so the five nearest the origin are picked: (6,4) at about 7.2 is
        // taken, while (-2,8) at 8.2 and (8,-7) at 10.6 are left out.
        assertEquals("no valid line: the five nearest point A",
                set("1,2", "-3,1", "2,-4", "-5,-3", "6,4"),
                new HashSet<String>(routeOf(1, 2, -3, 1, 2, -4, -5, -3, 6, 4, -2, 8, 8, -7)));
        // (11,0) and (0,-11) each pass 10 on one axis and drop out, and the four left are all
        // taken.
        assertEquals("five or fewer as they are, none past 10 blocks on x or z",
                set("1,2", "-3,4", "5,-6", "9,9"),
                new HashSet<String>(routeOf(1, 2, -3, 4, 5, -6, 9, 9, 11, 0, 0, -11)));
    }

    @Test
    public void routeOrder() {
        // The row lies along z at x = 1 and is walked in rising z, the way yaw 0 moves the player
        // in the test game.
        assertEquals("a row along the view is walked the way the player looked",
                Arrays.asList("1,-8", "1,-5", "1,-2", "1,1", "1,4"), routeOf(1, 4, 1, 1, 1, -2, 1, -5, 1, -8));
        // The end (3,5) is about 5.8 from the origin and (-9,5) about 10.3, so the route starts at
        // x = 3.
        assertEquals("a row across the view starts at the end nearer point A",
                Arrays.asList("3,5", "0,5", "-3,5", "-6,5", "-9,5"), routeOf(-9, 5, -6, 5, -3, 5, 0, 5, 3, 5));
        click(STOP);
        click(SCOPE);
        // Nearest to the origin first is -4. From -4, -9 is 5 away and 6 is 10 away. From -9, 6 is
        // 15 away and 30 is 39 away, which gives -4, -9, 6, 30.
        assertEquals("area scope: nearest first, from each target in turn",
                Arrays.asList("-4,0", "-9,0", "6,0", "30,0"), routeOf(6, 0, 30, 0, -4, 0, -9, 0));
    }

    @Test
    public void aTargetThatCameBackWithAnotherIdIsTakenAgainAndSlotOneWaitsForIt() {
        EntityLivingBase first = spawn("Zombie", 0, 6);
        startAndRoute();
        tickUntilDead(first);
        tick(300);
        // 300 ticks after the kill, the run still waits at slot one for the target to come back.
        assertTrue(mc.field_71456_v.hudLine.contains("Aguardando respawn do alvo 1"));
        assertEquals(0, mod.getCurrentIndex());
        assertTrue("waits at point A", mc.field_71439_g.field_70161_v < 0.65D);

        // A new Zombie at (1,7) is the target come back with another id, and the run is expected
        // to kill it.
        EntityLivingBase back = spawn("Zombie", 1, 7);
        tickUntilDead(back);
        assertTrue(back.field_70128_L);
    }

    @Test
    public void settingsLoadKeepsWhatItCannotUseAndCopiesTheLegacyFileOnlyWhenNeeded() throws Exception {
        // Each value is one the loader cannot use: a blank name, text that is not a boolean, a
        // non-integer wait and a negative interval.
        writeConfig("ANTARES.cfg", "selectedNpcName=   \nreturnToPointA=maybe\nwaitAfterKillTicks=1.5\nautoEatIntervalSeconds=-4\n");
        writeConfig("EntityTargetRunner.cfg", "returnToPointA=false\nwaitAfterKillTicks=40\n");
        mod.selectNpcType("Ghoul");
        tick(1);
        Properties saved = config();
        assertEquals("a blank name keeps the selection", "Ghoul", saved.getProperty("selectedNpcName"));
        assertEquals("unknown text keeps the old value", "true", saved.getProperty("returnToPointA"));
        // 10 is the default wait, not the legacy 40, so the legacy file is not copied while
        // ANTARES.cfg exists.
        assertEquals("10", saved.getProperty("waitAfterKillTicks"));
        assertEquals("clamped", "10", saved.getProperty("autoEatIntervalSeconds"));
    }

    @Test
    public void keysActOnThePressEdgeAndF7WaitsForTheRoute() {
        // F6 held over two ticks still toggles only once.
        Keyboard.setKeyDown(Keyboard.KEY_F6, true);
        tick(2);
        Keyboard.setKeyDown(Keyboard.KEY_F6, false);
        tick(1);
        assertTrue("holding F6 toggles once", mc.field_71462_r instanceof EntityRangeScanner.RunnerControlScreen);

        spawn("Zombie", 0, 9);
        click(START);
        // F7 comes right after the start, while the route is still being acquired.
        press(Keyboard.KEY_F7);
        assertTrue(mod.isAcquiring());
        assertFalse("F7 is ignored while acquiring", mod.isPaused());
    }

    @Test
    public void autoeatCountdownIsCappedOnlyWhenTheIntervalShortens() {
        click(AUTOEAT);
        spawn("Zombie", 0, 6).func_70606_j(1.0E6F);
        click(START);
        tick(20);
        // The 60-second default has counted down to 59. Raising the interval to 70 leaves the
        // countdown alone, and two steps down to 50 cap it from 59 to 50.
        assertEquals(59, mod.getAutoEatSecondsRemaining());
        click(EAT_PLUS);
        assertEquals(59, mod.getAutoEatSecondsRemaining());
        click(EAT_MINUS);
        click(EAT_MINUS);
        assertEquals(50, mod.getAutoEatSecondsRemaining());
    }

    @Test
    public void autoflyPulsesOncePerGroundContactWhileOn() {
        spawn("Zombie", 0, 9).func_70606_j(1.0E6F);
        click(START);
        tick(10);
        assertEquals(1, KeyBinding.getPresses(FLIGHT));
        // Leaving the ground and landing again gives a second press.
        mc.field_71439_g.field_70122_E = false;
        tick(3);
        mc.field_71439_g.field_70122_E = true;
        tick(3);
        assertEquals(2, KeyBinding.getPresses(FLIGHT));

        // With autofly turned off, a new landing adds no press.
        click(AUTOFLY);
        mc.field_71439_g.field_70122_E = false;
        tick(3);
        mc.field_71439_g.field_70122_E = true;
        tick(3);
        assertEquals("off", 2, KeyBinding.getPresses(FLIGHT));
    }
}
