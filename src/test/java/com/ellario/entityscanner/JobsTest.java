/*
 * Drives the mod the way the game does, one test for each job: each test spawns NPCs, runs ticks,
 * presses keys or clicks the panel, then checks the mod's getters, the saved ANTARES.cfg, the
 * captured console output, the HUD line and the player's position and key state. GameHarness gives
 * each test a fresh folder, a fresh game and captured output, so no test sees another's settings
 * or log. Positions follow from the test game, which moves the player 0.2 blocks a tick along its
 * yaw while key 17 is held.
 */
package com.ellario.entityscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** One test a job of ../shared/jobs.md, in its order, each started where the game starts it. */
public class JobsTest extends GameHarness {

    @Test
    public void loadRegistersOnTheBusAndPrintsItsLine() {
        // The load line is printed while startGame loads the mod, so it is already in the output
        // before any tick.
        assertTrue(output().contains("[A.N.T.A.R.E.S] v5.2.0 loaded."));
        tick(1);
        // Each tick posts client tick events on the bus the mod registered on, so a config file
        // that exists after one tick shows the mod's tick handler ran.
        assertTrue("a tick reached the mod", configFile("ANTARES.cfg").isFile());
    }

    @Test
    public void settingsAreMigratedClampedWrittenBackAndSavedOnEveryChange() throws Exception {
        // Only the legacy file exists here. The expected values show the clamp ranges: 500 comes
        // back as the upper bound 100 and 3 as the lower bound 10.
        writeConfig("EntityTargetRunner.cfg", "waitAfterKillTicks=500\nautoEatIntervalSeconds=3\nautoFlyEnabled=false\n");
        tick(1);
        Properties saved = config();
        assertEquals("100", saved.getProperty("waitAfterKillTicks"));
        assertEquals("10", saved.getProperty("autoEatIntervalSeconds"));
        assertEquals("false", saved.getProperty("autoFlyEnabled"));
        // Eight keys after write-back means settings that were absent from the legacy file are
        // written with their defaults too.
        assertEquals(8, saved.size());

        // From 100, one click gives 95, so the wait steps by 5 ticks, and each click is saved to
        // the file at once.
        click(WAIT_MINUS);
        assertEquals("95", config().getProperty("waitAfterKillTicks"));
        click(AUTOEAT);
        assertEquals("true", config().getProperty("autoEatEnabled"));
    }

    @Test
    public void catalogCountsLivingNonPlayerEntitiesByTrimmedNameEveryTenTicks() {
        spawn("Zombie", 3, 3);
        spawn(" Zombie ", 4, 3);
        spawn("Ghoul", 5, 3);
        mc.field_71441_e.func_72838_d(new EntityPlayer("Steve"));
        // The catalog refreshes on the tenth tick, so nine ticks still show zero.
        tick(9);
        assertEquals(0, mod.getDetectedNpcTotal());
        tick(1);
        // The padded " Zombie " is counted with "Zombie", and the player added above is left out:
        // 2 + 1 = 3 NPCs. Names come back sorted, and with nothing chosen yet the first one,
        // Ghoul, becomes the selection.
        assertEquals(Arrays.asList("Ghoul", "Zombie"), mod.getDiscoveredNpcNamesSnapshot());
        assertEquals(2, mod.getNpcCountByName("Zombie"));
        assertEquals(3, mod.getDetectedNpcTotal());
        assertEquals("Ghoul", mod.getSelectedNpcName());
    }

    @Test
    public void f6OpensDrawsAndClosesThePanel() {
        press(Keyboard.KEY_F6);
        assertTrue(mc.field_71462_r instanceof EntityRangeScanner.RunnerControlScreen);
        // The test game draws the open screen at the end of the tick, so these pixels come from
        // the frame of the same tick as the F6 press.
        assertEquals("the gold bar on top of the panel", 0xFFD8B65A, mc.screenImage.getRGB(60, 19));
        assertEquals("the green INICIAR button", 0xFF236B42, mc.screenImage.getRGB(70, 85));
        // A tick with F6 up between the presses, so the second press is a fresh press edge and not
        // a held key.
        tick(1);
        press(Keyboard.KEY_F6);
        assertNull(mc.field_71462_r);
    }

    @Test
    public void clickOrWheelPicksTheTargetAndCycleWraps() throws Exception {
        for (String name : new String[] { "Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot" }) spawn(name, 3, 3);
        // listRow(2) gives y = 123 + 2 * 13 + 6 = 155, the middle of the third 13-pixel row, so
        // the third name, Charlie, is picked.
        click(listRow(2));
        assertEquals("Charlie", mod.getSelectedNpcName());
        assertEquals("Charlie", config().getProperty("selectedNpcName"));

        // One wheel step down moves the list by one row, so the fourth row now shows the fifth
        // name, Echo, instead of Delta.
        Mouse.scroll(-120);
        tick(1);
        click(listRow(3));
        assertEquals("the list moved one row", "Echo", mod.getSelectedNpcName());

        // From Echo, one step forward gives Foxtrot and the next wraps to Alpha; one step back
        // from Alpha wraps to Foxtrot.
        mod.cycleNpcType(1);
        mod.cycleNpcType(1);
        assertEquals("Alpha", mod.getSelectedNpcName());
        mod.cycleNpcType(-1);
        assertEquals("Foxtrot", mod.getSelectedNpcName());
    }

    @Test
    public void preScanReportsTheTargetsOfTheScope() {
        EntityLivingBase[] row = new EntityLivingBase[5];
        // Five Zombies 3 blocks apart at x = -6..6 on z = 6 make one row ahead of the player.
        for (int i = 0; i < 5; i++) row[i] = spawn("Zombie", -6 + 3 * i, 6);
        click(SCAN);
        assertEquals("Pre-scan: fileira pronta com 5 alvo(s)", mod.getPreviewStatusText());
        // The test game removes dead entities on the next tick, so the second scan has no row left
        // to find.
        for (EntityLivingBase npc : row) npc.field_70128_L = true;
        tick(1);
        click(SCAN);
        assertEquals("Pre-scan: nenhuma fileira valida encontrada", mod.getPreviewStatusText());
    }

    @Test
    public void routeClearsTheRowThenWalksBackToPointAAndWaitsForTargetOne() {
        EntityLivingBase[] row = new EntityLivingBase[5];
        for (int i = 0; i < 5; i++) row[i] = spawn("Zombie", -6 + 3 * i, 6);
        assertEquals(Arrays.asList("-6,6", "-3,6", "0,6", "3,6", "6,6"), startAndRoute());
        // Closes the panel that click(START) opened, then lets the run go on for 400 ticks.
        press(Keyboard.KEY_F6);
        tick(400);
        for (EntityLivingBase npc : row) assertTrue(npc.field_70128_L);
        assertTrue(output().contains("Ponto A alcan\u00e7ado"));
        // Point A is where the player started, the origin, and the run is expected to end within
        // 0.65 blocks of it, facing yaw 0 again.
        assertEquals(0.0D, Math.hypot(mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70161_v), 0.65D);
        assertEquals("view restored", 0.0F, mc.field_71439_g.field_70177_z, 0.0F);
        assertTrue(mc.field_71456_v.hudLine.contains("Aguardando respawn do alvo 1"));
    }

    @Test
    public void scopeButtonSwitchesToAllLoadedAndRestartsAcquisition() throws Exception {
        // The first Zombie gets 1000 health so it lives through the whole test, while the one at x
        // = 30 is past the 10-block limit of the row scope and is not routed.
        spawn("Zombie", 3, 3).func_70606_j(1000.0F);
        spawn("Zombie", 30, 3);
        assertEquals(Arrays.asList("3,3"), startAndRoute());
        // Switching scope is saved and starts a new acquisition, which after 10 ticks counts both
        // Zombies.
        click(SCOPE);
        assertEquals("true", config().getProperty("targetScopeAll"));
        assertTrue(mod.isAcquiring());
        tick(10);
        assertEquals(2, mod.getTargetCount());
    }

    @Test
    public void waitBetweenTargetsStepsAQuarterSecondAndDelaysTheNextTarget() {
        // The default of 10 plus one 5-tick step gives 15. Another 25 steps would reach 140 but
        // stop at 100, and 17 steps down give 100 - 85 = 15.
        click(WAIT_PLUS);
        assertEquals(15, mod.getWaitAfterKillTicks());
        for (int i = 0; i < 25; i++) click(WAIT_PLUS);
        assertEquals(100, mod.getWaitAfterKillTicks());
        for (int i = 0; i < 17; i++) click(WAIT_MINUS);
        assertEquals(15, mod.getWaitAfterKillTicks());

        EntityLivingBase first = spawn("Zombie", 0, 3);
        spawn("Zombie", 0, 8);
        startAndRoute();
        tickUntilDead(first);
        // With a 15-tick wait, the index still points at the first target 14 ticks after the kill
        // and moves on at the fifteenth.
        tick(14);
        assertEquals(0, mod.getCurrentIndex());
        tick(1);
        assertEquals(1, mod.getCurrentIndex());
    }

    @Test
    public void continuousCycleGoesStraightBackToTargetOne() throws Exception {
        // Return to point A starts on, so one click turns it off.
        click(RETURN);
        assertEquals("false", config().getProperty("returnToPointA"));
        EntityLivingBase target = spawn("Zombie", 0, 6);
        startAndRoute();
        tickUntilDead(target);
        tick(10);
        assertTrue(output().contains("Reiniciando imediatamente no alvo 1"));
        assertFalse(mod.isReturning());
        // A z above 3 means the player stayed near the row at z = 6 instead of walking back to the
        // origin.
        assertTrue("stays at the row", mc.field_71439_g.field_70161_v > 3.0D);
    }

    @Test
    public void autoeatEatsFromHotbarSlotNineEveryIntervalAndSelectsTheOldSlotAgain() {
        click(AUTOEAT);
        // From the 60-second default, each click takes 10 seconds off: six clicks would reach 0,
        // which is held at the lower bound of 10.
        for (int i = 0; i < 6; i++) click(EAT_MINUS);
        assertEquals(10, mod.getAutoEatIntervalSeconds());
        // Huge health keeps the target alive, so the run goes on long enough for the eat interval
        // to come round.
        spawn("Zombie", 0, 6).func_70606_j(1.0E6F);
        // Selects hotbar index 2 so the test can check that the mod selects it again after eating.
        mc.field_71439_g.field_71071_by.field_70461_c = 2;
        startAndRoute();
        assertFalse(output().contains("used hotbar slot"));
        tick(170);
        assertTrue(output().contains("[game] used hotbar slot 9"));
        tick(45);
        // In the test game, eating takes 32 ticks with use held and the slot kept. It prints index
        // 8 as slot 9.
        assertTrue("use held with slot 9 kept until eaten", output().contains("[game] ate from hotbar slot 9"));
        assertEquals(2, mc.field_71439_g.field_71071_by.field_70461_c);
    }

    @Test
    public void autoflyPressesFOnGroundContactAndLetsGoNextTick() {
        spawn("Zombie", 0, 6).func_70606_j(1.0E6F);
        click(START);
        // The player starts on the ground, so the start tick already presses the flight key once
        // and holds it.
        assertEquals(1, KeyBinding.getPresses(FLIGHT));
        assertTrue(KeyBinding.isHeld(FLIGHT));
        tick(1);
        assertFalse(KeyBinding.isHeld(FLIGHT));
    }

    @Test
    public void f7PausesAndResumesWalking() {
        spawn("Zombie", 0, 9);
        startAndRoute();
        tick(2);
        press(Keyboard.KEY_F7);
        assertFalse(KeyBinding.isHeld(FORWARD));
        double z = mc.field_71439_g.field_70161_v;
        tick(8);
        // Paused walking moves the player by exactly nothing, so the delta is 0.
        assertEquals(z, mc.field_71439_g.field_70161_v, 0.0D);
        assertTrue(mc.field_71456_v.hudLine.contains("PAUSADO"));
        press(Keyboard.KEY_F7);
        tick(2);
        assertTrue(mc.field_71439_g.field_70161_v > z);
    }

    @Test
    public void f8OrPararStopsAndLetsTheKeysAndTheSettingGo() {
        spawn("Zombie", 0, 9);
        // Runs the same checks twice on the same Zombie: with null the run is stopped by F8, and
        // with STOP by the panel button.
        for (int[] stop : new int[][] { null, STOP }) {
            startAndRoute();
            tick(2);
            assertTrue(KeyBinding.isHeld(FORWARD));
            if (stop == null) press(Keyboard.KEY_F8);
            else click(stop);
            assertFalse(mod.isActive());
            assertFalse(KeyBinding.isHeld(FORWARD));
            assertFalse(KeyBinding.isHeld(FLIGHT));
            // Stopping puts pause-on-lost-focus back to true.
            assertTrue(mc.field_71474_y.field_82881_y);
        }
    }

    @Test
    public void runningHoldsPauseOnLostFocusFalse() {
        spawn("Zombie", 0, 9);
        click(START);
        assertFalse(mc.field_71474_y.field_82881_y);
        // If the setting is turned back on while a run is active, the next tick sets it false
        // again.
        mc.field_71474_y.field_82881_y = true;
        tick(1);
        assertFalse(mc.field_71474_y.field_82881_y);
    }

    @Test
    public void leavingTheWorldLetsGoAndResetsEverything() {
        spawn("Zombie", 0, 9);
        startAndRoute();
        tick(2);
        // A null world stands for leaving the world: the mod stops, lets go of the keys, restores
        // the setting and clears the target text.
        mc.field_71441_e = null;
        tick(1);
        assertFalse(mod.isActive());
        assertFalse(KeyBinding.isHeld(FORWARD));
        assertTrue(mc.field_71474_y.field_82881_y);
        assertEquals("Nenhum", mod.getCurrentTargetText());
    }
}
