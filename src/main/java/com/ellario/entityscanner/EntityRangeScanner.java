/*
 * Automates a fight-and-return loop on the client, driven one step per tick from onClientTick.
 * Once started, it collects living non-player entities whose name matches the chosen NPC type,
 * turns them into an ordered route, then walks to and attacks each in turn. After the route it
 * either walks back to a saved point A or restarts at target 1, and repeats. Auto-fly and auto-eat
 * run alongside any unpaused phase. All state lives in instance fields shared with the nested
 * RunnerControlScreen panel, which reads it through getters and changes it through the gui, toggle
 * and adjust methods, while settings persist to a properties file loaded on the first tick with a
 * world.
 */
package com.ellario.entityscanner;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Registered as an FML mod; acceptableRemoteVersions "*" lets it accept any version on the remote
 * side.
 */
@Mod(modid = "antares", name = "A.N.T.A.R.E.S", version = "5.2.0", acceptableRemoteVersions = "*")
public class EntityRangeScanner {
    /**
     * Half-width of the square, centered on the player, in which row mode accepts candidates. An
     * entity counts when both its x and z offsets are at most 10, so the corners reach about 14.1
     * blocks away. Area mode ignores this limit.
     */
    private static final double RANGE_XZ = 10.0D;
    /**
     * Upper bound for row-mode acquisition: at tick 40 the set is finalized even if five
     * candidates never appeared.
     */
    private static final int ACQUIRE_TICKS = 40;
    /**
     * Extra ticks that row mode keeps scanning after the count first reaches five, so entities of
     * the same row that load late can still join. For example, reaching five on tick 3 finalizes
     * on tick 9.
     */
    private static final int ACQUIRE_SETTLE_TICKS = 6;

    /**
     * Ticks between attacks while in reach. The cooldown drops by one only on ticks spent within
     * ATTACK_DISTANCE, so with 5 an attack lands on every fifth tick in range.
     */
    private static final int ATTACK_INTERVAL_TICKS = 5;
    /**
     * Horizontal distance at or below which the runner stops walking and attacks; above it the
     * forward key is held.
     */
    private static final double ATTACK_DISTANCE = 2.65D;
    /**
     * Horizontal distance to point A at which the return walk counts as arrived.
     */
    private static final double RETURN_DISTANCE = 0.65D;
    private static final int FORWARD_KEY = 17; // W
    private static final int FLIGHT_KEY = 33; // F
    private static final int USE_KEY = -99; // right mouse button
    // Food takes 32 ticks to eat; the rest leaves the server time to finish it.
    private static final int AUTOEAT_HOLD_TICKS = 40;

    /**
     * Default auto-eat period; loadConfig and adjustAutoEatSeconds keep the configured value
     * within 10 to 600 seconds.
     */
    private static final int DEFAULT_AUTOEAT_INTERVAL_SECONDS = 60;
    /**
     * Area mode waits a fixed 10 ticks, half a second at 20 ticks per second, before ordering
     * whatever it has collected.
     */
    private static final int ALL_TARGETS_SETTLE_TICKS = 10;

    /**
     * The NPC catalog is rebuilt every 10 ticks, or on every tick while the control panel is open.
     */
    private static final int NPC_DISCOVERY_INTERVAL_TICKS = 10;

    /**
     * Key states from the previous tick, so each F key acts once per press rather than on every
     * tick it is held.
     */
    private boolean f6WasDown;
    private boolean f7WasDown;
    private boolean f8WasDown;

    /**
     * active means a run is in progress; paused holds it with movement released; acquiring
     * collects candidates; returning walks back to point A.
     */
    private boolean active;
    private boolean paused;
    private boolean acquiring;
    private boolean returning;

    /**
     * Ticks spent in the current acquisition phase, counted from 1 on its first tick.
     */
    private int acquireTicks;
    /**
     * Value of acquireTicks when row mode first held five candidates; -1 until then.
     */
    private int firstFiveTick = -1;
    /**
     * Counter shared by every HUD message, so showHud draws only on every fourth call.
     */
    private int hudTicks;
    /**
     * Consecutive ticks the current target has been absent or dead; compared with
     * waitAfterKillTicks.
     */
    private int missingTicks;
    private int attackCooldown;
    /**
     * Countdown to the next auto-eat, in ticks.
     */
    private int autoEatTicks;
    /**
     * Ticks left before use is released and the old selected index is restored.
     */
    private int autoEatHoldTicks;
    private int autoEatOldSlot;
    /**
     * Set once a ground contact has produced a flight pulse and cleared while airborne, so each
     * landing pulses F once.
     */
    private boolean autoFlyGroundLatch;
    /**
     * Ticks until the pulsed flight key is released. It is 1 after a pulse, so the release comes
     * at the start of the next active tick.
     */
    private int flightPulseTicks;
    /**
     * Ticks since the last catalog rebuild.
     */
    private int npcDiscoveryTicks;

    /**
     * Persisted settings, written by saveConfig and read back by loadConfig.
     */
    private boolean returnToPointA = true;
    private boolean autoEatEnabled = false;
    private boolean autoFlyEnabled = true;
    private boolean targetScopeAll = false;
    private String selectedNpcName = "";
    /**
     * Catalog rebuilt by refreshNpcCatalog: the names sorted ignoring case, a count per name, and
     * the total over all names.
     */
    private final List<String> discoveredNpcNames = new ArrayList<String>();
    private final Map<String, Integer> discoveredNpcCounts = new HashMap<String, Integer>();
    private int discoveredNpcTotal;
    /**
     * Result of the last PROCURAR pre-scan. It is reset when the NPC type or scope changes, so the
     * panel never shows a count for other settings.
     */
    private int previewTargetCount;
    private String previewStatusText = "Pre-scan: nao executado";
    /**
     * Pause after a target is gone before moving on, in ticks. It is kept within 0 to 100, so at
     * most five seconds.
     */
    private int waitAfterKillTicks = 10;
    private int autoEatIntervalSeconds = DEFAULT_AUTOEAT_INTERVAL_SECONDS;

    /**
     * Set before the first load attempt, so a failing config setup is not retried on every tick.
     */
    private boolean configLoaded;
    private File configFile;

    /**
     * Point A: the position and view saved at start or by a pre-scan. Distances from it order the
     * route and score rows, and the return phase walks back to it.
     */
    private double pointAX;
    private double pointAY;
    private double pointAZ;
    private float pointAYaw;
    private float pointAPitch;

    /**
     * Candidates collected during acquisition, keyed by entity id, so an entity seen on many ticks
     * is stored once.
     */
    private final Map<Integer, TargetInfo> acquiredById = new HashMap<Integer, TargetInfo>();
    /**
     * The ordered route; currentIndex points at the entry being worked.
     */
    private final List<TargetInfo> targets = new ArrayList<TargetInfo>();
    private int currentIndex;

    /**
     * Reflective handles, each with its own attempted flag, so each lookup runs at most once even
     * when it fails.
     */
    private Method clickMouseMethod;
    private boolean clickMouseLookupAttempted;
    private Method rightClickMouseMethod;
    private boolean rightClickLookupAttempted;
    private Field pauseOnLostFocusField;
    private boolean pauseFieldLookupAttempted;
    /**
     * backgroundModeApplied marks that previousPauseOnLostFocus holds the original setting to
     * restore.
     */
    private boolean backgroundModeApplied;
    private boolean previousPauseOnLostFocus = true;
    /**
     * Set after a cycle ends without a new acquisition. The route is reused, and target 1 is then
     * waited for with no time limit.
     */
    private boolean cycleRestartPending;

    /**
     * Registers this instance on the FML event bus so that onClientTick receives client ticks.
     */
    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        FMLCommonHandler.instance().bus().register(this);
        System.out.println("[A.N.T.A.R.E.S] v5.2.0 loaded. New A.N.T.A.R.E.S interface enabled. F6=panel, F7=pause, F8=stop.");
    }

    /**
     * Runs once per client tick. Without mc, mc.field_71441_e or mc.field_71439_g, the runner
     * stops and forgets point A. Otherwise the config, catalog and keys are serviced on every
     * tick, and the automation phases run only while active, one phase per tick.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticks arrive in two phases; acting only on END keeps each step to a single pass per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.func_71410_x();
        // Leaving a world calls resetRuntime(false), which zeroes point A, so a later start always
        // saves a fresh point.
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) {
            stopForward();
            resetRuntime(false);
            return;
        }

        // Loads the config once, on the first tick that has a world and a player.
        ensureConfigLoaded(mc);
        npcDiscoveryTicks++;
        // Opening the panel forces a rebuild on every tick, so its list and counts follow entities
        // as they load.
        if (npcDiscoveryTicks >= NPC_DISCOVERY_INTERVAL_TICKS || mc.field_71462_r instanceof RunnerControlScreen) {
            npcDiscoveryTicks = 0;
            refreshNpcCatalog(mc);
        }
        handleKeys(mc);

        if (!active) return;
        // Reapplied on every active tick, so the pause-on-focus setting stays false even if
        // something sets it back.
        ensureBackgroundExecution(mc);
        // The flight pulse and the autoeat hold are released before the pause check, so a held
        // key is still let go while paused.
        serviceFlightPulseRelease();
        // Counts the auto-eat hold down; when it reaches zero, use is released and the old
        // selected index returns.
        serviceAutoEatRelease();

        // While paused, every phase is skipped and only the pause HUD text is refreshed. F7
        // toggles pause only outside acquisition.
        if (paused) {
            stopForward();
            showHud(mc, "\u00a76[A.N.T.A.R.E.S] PAUSADO \u00a77(F7 continua / F8 para)");
            return;
        }

        // Auto-fly and auto-eat run in every unpaused phase, including acquisition and the return
        // walk.
        if (autoFlyEnabled) {
            doAutoFlyTick(mc);
        }

        if (autoEatEnabled) {
            doAutoEatTick(mc);
        }

        // The player stands still while the scan repeats each tick and ids accumulate in
        // acquiredById.
        if (acquiring) {
            stopForward();
            acquireTargets(mc);
            acquireTicks++;
            // Records the first tick with five candidates only once; later ticks leave it as it
            // is.
            if (!targetScopeAll && acquiredById.size() >= 5 && firstFiveTick < 0) {
                firstFiveTick = acquireTicks;
            }
            showHud(mc, String.format(Locale.US, targetScopeAll
                    ? "\u00a7e[A.N.T.A.R.E.S]\u00a7f Mapeando area total... %d alvos carregados"
                    : "\u00a7e[A.N.T.A.R.E.S]\u00a7f Identificando fileira... %d NPCs proximos",
                    acquiredById.size()));
            // Area mode finalizes after a fixed 10 ticks. Row mode finalizes 6 ticks after the
            // first five-candidate tick, or at tick 40, whichever comes first. For example, five
            // found on tick 35 still ends at tick 40.
            boolean enoughCandidates = targetScopeAll
                    ? acquireTicks >= ALL_TARGETS_SETTLE_TICKS
                    : (firstFiveTick >= 0 && acquireTicks - firstFiveTick >= ACQUIRE_SETTLE_TICKS) || acquireTicks >= ACQUIRE_TICKS;
            if (enoughCandidates) {
                finalizeTargets(mc);
            }
            return;
        }

        // The return phase takes the tick, and no target is worked until point A is reached.
        if (returning) {
            doReturn(mc);
            return;
        }

        // An empty or finished route ends the cycle; this also catches currentIndex left past the
        // end.
        if (targets.isEmpty() || currentIndex >= targets.size()) {
            finishCycle(mc);
            return;
        }

        // Only reached with a valid index, so runCurrentTarget can read targets.get(currentIndex)
        // directly.
        runCurrentTarget(mc);
    }

    /**
     * Polls F6, F7 and F8 through their LWJGL key codes 64, 65 and 66 and acts only on the press
     * edge. F6 works at any time, F7 needs an active run outside acquisition, and F8 needs an
     * active run and keeps point A.
     */
    private void handleKeys(Minecraft mc) {
        boolean f6 = Keyboard.isKeyDown(64);
        boolean f7 = Keyboard.isKeyDown(65);
        boolean f8 = Keyboard.isKeyDown(66);

        if (f6 && !f6WasDown) toggleControlPanel(mc);

        // Any change of pause state also releases forward, so resuming starts from a standstill.
        if (f7 && !f7WasDown && active && !acquiring) {
            paused = !paused;
            stopForward();
            chat(mc, paused ? "\u00a76[A.N.T.A.R.E.S]\u00a7f Pausado. Movimento interrompido." : "\u00a7a[A.N.T.A.R.E.S]\u00a7f Retomado.");
        }

        if (f8 && !f8WasDown && active) {
            stopForward();
            resetRuntime(true);
            chat(mc, "\u00a7c[A.N.T.A.R.E.S]\u00a7f Parado. Movimento e camera liberados.");
        }

        // Stored last, so the next tick can detect a new press against this tick's state.
        f6WasDown = f6;
        f7WasDown = f7;
        f8WasDown = f8;
    }

    /**
     * Closes the panel if it is open. Otherwise it first refreshes the catalog, so the panel's
     * first frame isn't stale. Failures are only logged.
     */
    private void toggleControlPanel(Minecraft mc) {
        try {
            if (mc.field_71462_r instanceof RunnerControlScreen) {
                mc.func_147108_a(null);
            } else {
                refreshNpcCatalog(mc);
                mc.func_147108_a(new RunnerControlScreen(this));
            }
        } catch (Throwable t) {
            System.out.println("[A.N.T.A.R.E.S] Could not toggle panel: " + t);
        }
    }

    /**
     * Starts a run: it clears pause, forces background execution, enters acquisition with an
     * announcement, then saves the current position and view as point A. Acquisition reads point A
     * only when finalizeTargets orders the route, several ticks later, so saving it after
     * startAcquirePhase is enough.
     */
    private void startAutomation(Minecraft mc) {
        stopForward();
        active = true;
        paused = false;
        ensureBackgroundExecution(mc);
        cycleRestartPending = false;
        startAcquirePhase(mc, true);

        pointAX = mc.field_71439_g.field_70165_t;
        pointAY = mc.field_71439_g.field_70163_u;
        pointAZ = mc.field_71439_g.field_70161_v;
        pointAYaw = mc.field_71439_g.field_70177_z;
        pointAPitch = mc.field_71439_g.field_70125_A;
        // The first auto-eat comes a full interval after start, not immediately.
        autoEatTicks = getAutoEatIntervalTicks();
        autoFlyGroundLatch = false;
        flightPulseTicks = 0;

        chat(mc, String.format(Locale.US, "\u00a7a[A.N.T.A.R.E.S]\u00a7f Start. Ponto A salvo: X %.2f Y %.2f Z %.2f.", pointAX, pointAY, pointAZ));
    }

    /**
     * Clears the route, candidates and counters so that acquisition starts from nothing. announce
     * is false when a panel change restarts a running scan.
     */
    private void startAcquirePhase(Minecraft mc, boolean announce) {
        acquiring = true;
        returning = false;
        acquireTicks = 0;
        firstFiveTick = -1;
        missingTicks = 0;
        attackCooldown = 0;
        currentIndex = 0;
        cycleRestartPending = false;
        acquiredById.clear();
        targets.clear();
        if (announce) {
            chat(mc, targetScopeAll
                    ? "\u00a7b[A.N.T.A.R.E.S]\u00a7f Mapeando todos os alvos " + selectedNpcName + " carregados..."
                    : "\u00a7b[A.N.T.A.R.E.S]\u00a7f Buscando fileira de 5 alvos " + selectedNpcName + "...");
        }
    }

    /**
     * Adds each living, non-dead entity matching the selected name, other than mc.field_71439_g,
     * to acquiredById and logs it the first time its id is seen. Row mode limits this to the
     * square around the player's current position; area mode takes every match in the entity list.
     */
    private void acquireTargets(Minecraft mc) {
        if (mc.field_71441_e.field_72996_f == null) return;
        for (Object o : mc.field_71441_e.field_72996_f) {
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase e = (EntityLivingBase) o;
            if (e == mc.field_71439_g || e.field_70128_L || !isTarget(e)) continue;
            double dx = e.field_70165_t - mc.field_71439_g.field_70165_t;
            double dz = e.field_70161_v - mc.field_71439_g.field_70161_v;
            // Row mode only: both axis offsets must be within RANGE_XZ; the vertical offset is
            // never checked.
            if (!targetScopeAll && (Math.abs(dx) > RANGE_XZ || Math.abs(dz) > RANGE_XZ)) continue;

            int id = e.func_145782_y();
            if (!acquiredById.containsKey(Integer.valueOf(id))) {
                TargetInfo info = new TargetInfo(id, e.field_70165_t, e.field_70163_u, e.field_70161_v);
                acquiredById.put(Integer.valueOf(id), info);
                System.out.println(String.format(Locale.US,
                        "[A.N.T.A.R.E.S] ACQUIRED id=%d name=%s class=%s pos=(%.3f, %.3f, %.3f)",
                        Integer.valueOf(id), safeName(e), e.getClass().getName(), Double.valueOf(e.field_70165_t), Double.valueOf(e.field_70163_u), Double.valueOf(e.field_70161_v)));
            }
        }
    }

    /**
     * Turns the collected set into the ordered route. An empty result stops automation as F8 does.
     */
    private void finalizeTargets(Minecraft mc) {
        acquiring = false;
        targets.clear();

        // Row mode picks five in a line and then orders them by view; area mode orders every
        // candidate as a nearest-next walk from point A.
        List<TargetInfo> candidates = new ArrayList<TargetInfo>(acquiredById.values());
        if (targetScopeAll) {
            targets.addAll(orderAllTargetsByNearestRoute(candidates));
        } else {
            targets.addAll(selectBestRow(candidates));
            orderTargetsForPlayerView(targets);
        }

        // An empty route means no entity matched, and the run stops with point A kept.
        if (targets.isEmpty()) {
            chat(mc, "\u00a7c[A.N.T.A.R.E.S]\u00a7f Nenhum alvo selecionado encontrado: " + selectedNpcName + ". Automacao parada.");
            resetRuntime(true);
            return;
        }

        chat(mc, targetScopeAll
                ? "\u00a7b[A.N.T.A.R.E.S]\u00a7f Area total detectada com " + targets.size() + " alvo(s). Iniciando rota."
                : "\u00a7b[A.N.T.A.R.E.S]\u00a7f Fileira detectada com " + targets.size() + " alvo(s). Iniciando rota.");
        System.out.println("[A.N.T.A.R.E.S] TARGET_SCOPE=" + (targetScopeAll ? "ALL_LOADED" : "ROW_5") + " count=" + targets.size());

        for (int i = 0; i < targets.size(); i++) {
            TargetInfo t = targets.get(i);
            System.out.println(String.format(Locale.US, "[A.N.T.A.R.E.S] ROUTE_TARGET %d id=%d pos=(%.3f, %.3f, %.3f)", Integer.valueOf(i + 1), Integer.valueOf(t.id), Double.valueOf(t.x), Double.valueOf(t.y), Double.valueOf(t.z)));
        }

        // Counters are reset so that the first target starts with no wait and is attacked at once
        // when in reach.
        currentIndex = 0;
        missingTicks = 0;
        attackCooldown = 0;
        cycleRestartPending = false;
        announceCurrent(mc);
    }

    /**
     * Builds a greedy nearest-next chain on x and z: it starts at point A, takes the closest
     * remaining target and continues from it. Squared distances are enough for comparing. For
     * example, from A at (0,0) with targets at (5,0), (1,0) and (6,0), the route is (1,0), (5,0),
     * (6,0). On a tie the earlier list entry wins, because only a strictly smaller distance
     * replaces the best. The cost grows with the square of the count.
     */
    private List<TargetInfo> orderAllTargetsByNearestRoute(List<TargetInfo> source) {
        List<TargetInfo> remaining = new ArrayList<TargetInfo>();
        List<TargetInfo> result = new ArrayList<TargetInfo>();
        if (source == null || source.isEmpty()) return result;

        remaining.addAll(source);
        double cx = pointAX;
        double cz = pointAZ;
        while (!remaining.isEmpty()) {
            int bestIndex = 0;
            double bestDistance = Double.MAX_VALUE;
            for (int i = 0; i < remaining.size(); i++) {
                TargetInfo t = remaining.get(i);
                double dx = t.x - cx;
                double dz = t.z - cz;
                double distance = dx * dx + dz * dz;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestIndex = i;
                }
            }
            TargetInfo next = remaining.remove(bestIndex);
            result.add(next);
            cx = next.x;
            cz = next.z;
        }
        return result;
    }

    /**
     * Finds the five candidates that best form an evenly spaced straight row. Each pair at least 2
     * blocks apart defines an axis. Candidates within 0.90 of that line are projected onto it and
     * sorted, and every run of five consecutive projections is scored. Five or fewer candidates
     * are returned as they come. If no window qualifies, the five closest to point A are used.
     */
    private List<TargetInfo> selectBestRow(List<TargetInfo> source) {
        List<TargetInfo> result = new ArrayList<TargetInfo>();
        if (source == null || source.isEmpty()) return result;
        if (source.size() <= 5) {
            result.addAll(source);
            return result;
        }

        double bestScore = Double.MAX_VALUE;

        for (int a = 0; a < source.size(); a++) {
            TargetInfo p1 = source.get(a);
            for (int b = a + 1; b < source.size(); b++) {
                TargetInfo p2 = source.get(b);
                double vx = p2.x - p1.x;
                double vz = p2.z - p1.z;
                double vLen = Math.sqrt(vx * vx + vz * vz);
                // Pairs closer than 2 blocks give an unsteady direction and are skipped.
                if (vLen < 2.0D) continue;

                // Unit axis; t is the signed position along it and perp the distance off it, from
                // the dot and cross products. For example, p1 at (0,0) and p2 at (4,0) give axis
                // (1,0), so a candidate at (3,0.5) has t 3 and perp 0.5.
                double ux = vx / vLen;
                double uz = vz / vLen;
                List<RowPoint> points = new ArrayList<RowPoint>();
                for (TargetInfo c : source) {
                    double rx = c.x - p1.x;
                    double rz = c.z - p1.z;
                    double t = rx * ux + rz * uz;
                    double perp = Math.abs(rx * uz - rz * ux);
                    if (perp <= 0.90D) {
                        points.add(new RowPoint(c, t, perp));
                    }
                }
                // Fewer than five points near this line leave no window to score.
                if (points.size() < 5) continue;

                Collections.sort(points, new Comparator<RowPoint>() {
                    public int compare(RowPoint a, RowPoint b) {
                        return Double.compare(a.projection, b.projection);
                    }
                });

                // Each window is five consecutive points along the axis, after sorting.
                for (int start = 0; start <= points.size() - 5; start++) {
                    List<RowPoint> window = points.subList(start, start + 5);
                    // The gaps telescope, so spacing is (last minus first) divided by 4, the mean
                    // gap. For example, projections 0, 3, 6, 9 and 12 give spacing 3. Mean gaps
                    // below 1 or above 8 blocks reject the window.
                    double spanSum = 0.0D;
                    for (int i = 1; i < window.size(); i++) {
                        spanSum += window.get(i).projection - window.get(i - 1).projection;
                    }
                    double spacing = spanSum / 4.0D;
                    if (spacing < 1.0D || spacing > 8.0D) continue;

                    // Sums the squared off-line distances and the squared deviation of each gap
                    // from the mean; the even example above scores zero on both.
                    double spacingError = 0.0D;
                    double perpError = 0.0D;
                    double sumX = 0.0D;
                    double sumZ = 0.0D;
                    for (int i = 0; i < window.size(); i++) {
                        RowPoint rp = window.get(i);
                        perpError += rp.perpendicular * rp.perpendicular;
                        sumX += rp.target.x;
                        sumZ += rp.target.z;
                        if (i > 0) {
                            double err = rp.projection - window.get(i - 1).projection - spacing;
                            spacingError += err * err;
                        }
                    }

                    // Lower score wins: off-line spread, uneven spacing, then distance of the row center from point A.
                    double centerX = sumX / 5.0D;
                    double centerZ = sumZ / 5.0D;
                    double aDx = centerX - pointAX;
                    double aDz = centerZ - pointAZ;
                    double playerDistance = Math.sqrt(aDx * aDx + aDz * aDz);
                    double score = perpError * 8.0D + spacingError * 1.5D + playerDistance * 0.08D;

                    // Only a strictly lower score replaces the best, so among equal scores the
                    // first window found is kept.
                    if (score < bestScore) {
                        bestScore = score;
                        result.clear();
                        for (RowPoint rp : window) result.add(rp.target);
                    }
                }
            }
        }

        if (!result.isEmpty()) return result;

        // Fallback: sorts the caller's list in place by distance from point A and takes up to
        // five.
        Collections.sort(source, new Comparator<TargetInfo>() {
            public int compare(TargetInfo a, TargetInfo b) {
                return Double.compare(distanceFromPointA(a), distanceFromPointA(b));
            }
        });
        for (int i = 0; i < source.size() && i < 5; i++) result.add(source.get(i));
        return result;
    }

    /**
     * Sorts a row in place along its own axis and chooses the direction. The axis runs between the
     * two members farthest apart. If it lies within the 0.20 cone of the view at point A, targets
     * follow the view; otherwise they start from the end nearer point A, and on a near tie they
     * run toward +x, then +z. Lists of fewer than two are left unchanged.
     */
    private void orderTargetsForPlayerView(List<TargetInfo> rowTargets) {
        if (rowTargets == null || rowTargets.size() < 2) return;

        TargetInfo first = rowTargets.get(0);
        // Seeds for the farthest-pair search; every pair has a squared distance of at least 0,
        // above the -1 start, so the loop always overwrites them.
        TargetInfo last = rowTargets.get(1);
        double best = -1.0D;
        for (int i = 0; i < rowTargets.size(); i++) {
            for (int j = i + 1; j < rowTargets.size(); j++) {
                TargetInfo a = rowTargets.get(i);
                TargetInfo b = rowTargets.get(j);
                double dx = b.x - a.x;
                double dz = b.z - a.z;
                double d = dx * dx + dz * dz;
                if (d > best) {
                    best = d;
                    first = a;
                    last = b;
                }
            }
        }

        double rx = last.x - first.x;
        double rz = last.z - first.z;
        double rLen = Math.sqrt(rx * rx + rz * rz);
        // Coincident endpoints give no direction, so the order is left unchanged.
        if (rLen < 0.001D) return;

        double ux = rx / rLen;
        double uz = rz / rLen;
        double yawRad = Math.toRadians(pointAYaw);
        // The view vector: yaw 0 looks along +z and yaw 90 along -x, as in facePoint.
        double facingX = -Math.sin(yawRad);
        double facingZ = Math.cos(yawRad);
        // An absolute dot of at least 0.20 means the axis lies within about 78 degrees of the view
        // vector, in either direction.
        double dot = ux * facingX + uz * facingZ;

        // 1. Fileira alinhada com a camera: ordena no sentido para onde a camera apontava no Ponto A.
        if (Math.abs(dot) >= 0.20D) {
            // Flips the axis to point the way the camera faced, so ascending projection runs from
            // behind to ahead. For example, yaw 0 gives facing (0,1); a row axis of (0,-1) has dot
            // -1 and is flipped to (0,1).
            if (dot < 0.0D) {
                ux = -ux;
                uz = -uz;
            }
            final double sortUx = ux;
            final double sortUz = uz;
            Collections.sort(rowTargets, new Comparator<TargetInfo>() {
                public int compare(TargetInfo a, TargetInfo b) {
                    double ap = a.x * sortUx + a.z * sortUz;
                    double bp = b.x * sortUx + b.z * sortUz;
                    return Double.compare(ap, bp);
                }
            });
            return;
        }

        // 2. Se a fileira for perpendicular/diagonal em relacao a camera, usa o Ponto A como referencia.
        double firstFromA = distanceFromPointA(first);
        double lastFromA = distanceFromPointA(last);
        if (lastFromA < firstFromA) {
            ux = -ux;
            uz = -uz;
        } else if (Math.abs(firstFromA - lastFromA) < 0.05D) {
            // 3. Empate: usa X positivo, e depois Z positivo.
            if (ux < -0.001D || (Math.abs(ux) < 0.001D && uz < 0.0D)) {
                ux = -ux;
                uz = -uz;
            }
        }

        final double sortUx = ux;
        final double sortUz = uz;
        // Same projection sort as in the aligned case, using the final direction.
        Collections.sort(rowTargets, new Comparator<TargetInfo>() {
            public int compare(TargetInfo a, TargetInfo b) {
                double ap = a.x * sortUx + a.z * sortUz;
                double bp = b.x * sortUx + b.z * sortUz;
                return Double.compare(ap, bp);
            }
        });
    }

    /**
     * Horizontal distance on x and z only; y is ignored.
     */
    private double distanceFromPointA(TargetInfo t) {
        double dx = t.x - pointAX;
        double dz = t.z - pointAZ;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * A candidate with its position along a trial axis and its distance off that axis, used only
     * while scoring rows.
     */
    private static final class RowPoint {
        final TargetInfo target;
        final double projection;
        final double perpendicular;

        RowPoint(TargetInfo target, double projection, double perpendicular) {
            this.target = target;
            this.projection = projection;
            this.perpendicular = perpendicular;
        }
    }

    /**
     * Works one tick on the current route entry. A missing or dead target starts the post-kill
     * wait and then moves on. A live one is faced and walked toward until it is within
     * ATTACK_DISTANCE horizontally, then attacked on a cooldown. The HUD shows the 3D distance,
     * while the approach test uses horizontal distance.
     */
    private void runCurrentTarget(Minecraft mc) {
        TargetInfo info = targets.get(currentIndex);
        EntityLivingBase target = findEntity(mc, info);

        // Health of exactly 0 also counts as dead; the -1 that safeHealth returns on failure does
        // not.
        if (target == null || target.field_70128_L || isDead(target)) {
            stopForward();
            missingTicks++;
            // After a restart without a new acquisition, target 1 is waited for with no time
            // limit, so the cycle resumes when it is back.
            if (cycleRestartPending && currentIndex == 0) {
                showHud(mc, String.format(Locale.US, "\u00a7e[A.N.T.A.R.E.S]\u00a7f Aguardando respawn do alvo 1 | %.2fs", missingTicks / 20.0D));
                return;
            }
            showHud(mc, String.format(Locale.US, "\u00a7e[A.N.T.A.R.E.S]\u00a7f Espera %.2fs | alvo %d/%d concluido", waitAfterKillTicks / 20.0D, currentIndex + 1, targets.size()));

            // With waitAfterKillTicks at 10, the index advances on the tenth consecutive missing
            // tick; at 0 it advances on the first.
            if (missingTicks >= waitAfterKillTicks) {
                currentIndex++;
                missingTicks = 0;
                attackCooldown = 0;
                if (currentIndex >= targets.size()) {
                    finishCycle(mc);
                } else {
                    announceCurrent(mc);
                }
            }
            return;
        }

        // The route follows whichever entity findEntity matched, including a replacement with a
        // new id near the recorded spot.
        info.id = target.func_145782_y();
        // Seeing target 1 alive ends the unlimited wait.
        cycleRestartPending = false;
        missingTicks = 0;
        faceEntity(mc, target);

        double horizontal = horizontalDistance(mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70161_v, target.field_70165_t, target.field_70161_v);
        double actual = distance3d(mc.field_71439_g, target);

        // Walking resets the cooldown, so the first tick back in range attacks at once.
        if (horizontal > ATTACK_DISTANCE) {
            setForward(true);
            attackCooldown = 0;
            showHud(mc, String.format(Locale.US, "\u00a7b[A.N.T.A.R.E.S]\u00a7f Alvo %d/%d | aproximando %.2f blocos", currentIndex + 1, targets.size(), actual));
            return;
        }

        stopForward();
        // Counts down only while in range, and the attack fires on the tick it reaches zero.
        if (attackCooldown > 0) attackCooldown--;
        if (attackCooldown <= 0) {
            clickAttack(mc, target);
            attackCooldown = ATTACK_INTERVAL_TICKS;
        }

        // A failed health read gives -1, which leaves the HP field out of the HUD.
        float hp = safeHealth(target);
        String healthText = hp >= 0.0F ? String.format(Locale.US, " | HP %.1f", hp) : "";
        showHud(mc, String.format(Locale.US, "\u00a7c[A.N.T.A.R.E.S]\u00a7f BATENDO %d/%d | %.2f blocos%s", currentIndex + 1, targets.size(), actual, healthText));
    }

    /**
     * With returnToPointA set, the return phase starts and the route is kept for after arrival.
     * Otherwise the same route restarts at target 1 with cycleRestartPending set. Neither path
     * acquires again, so the route stays as finalized until a new acquisition.
     */
    private void finishCycle(Minecraft mc) {
        stopForward();
        if (returnToPointA) {
            returning = true;
            cycleRestartPending = false;
            chat(mc, "\u00a7a[A.N.T.A.R.E.S]\u00a7f Ciclo concluido. Voltando ao Ponto A.");
        } else {
            currentIndex = 0;
            missingTicks = 0;
            attackCooldown = 0;
            returning = false;
            acquiring = false;
            cycleRestartPending = true;
            chat(mc, "\u00a7a[A.N.T.A.R.E.S]\u00a7f Ciclo concluido. Reiniciando imediatamente no alvo 1.");
        }
    }

    /**
     * Walks in a straight line toward point A. On arrival within 0.65 blocks horizontally, it
     * restores the saved view and restarts the route at target 1 with cycleRestartPending set.
     */
    private void doReturn(Minecraft mc) {
        double dx = pointAX - mc.field_71439_g.field_70165_t;
        double dz = pointAZ - mc.field_71439_g.field_70161_v;
        double d = Math.sqrt(dx * dx + dz * dz);

        if (d <= RETURN_DISTANCE) {
            stopForward();
            returning = false;
            mc.field_71439_g.field_70177_z = pointAYaw;
            mc.field_71439_g.field_70125_A = pointAPitch;
            mc.field_71439_g.field_70126_B = pointAYaw;
            mc.field_71439_g.field_70127_C = pointAPitch;
            chat(mc, "\u00a7a[A.N.T.A.R.E.S]\u00a7f Ponto A alcan\u00e7ado. Reiniciando ciclo.");
            currentIndex = 0;
            missingTicks = 0;
            attackCooldown = 0;
            acquiring = false;
            cycleRestartPending = true;
            return;
        }

        // Adding the player's func_70047_e height to point A's y makes the aim point level with
        // the eye position that facePoint uses, so the pitch stays level while the height is
        // unchanged.
        facePoint(mc, pointAX, pointAY + mc.field_71439_g.func_70047_e(), pointAZ);
        setForward(true);
        showHud(mc, String.format(Locale.US, "\u00a7a[A.N.T.A.R.E.S]\u00a7f Retornando ao Ponto A | %.2f blocos", d));
    }

    /**
     * Reads the ground flag field_70122_E; a failed read skips this tick without touching the
     * latch.
     */
    private void doAutoFlyTick(Minecraft mc) {
        if (mc == null || mc.field_71439_g == null) return;

        // Pulse F once per ground contact; the latch resets once the player is airborne again.
        boolean onGround;
        try {
            onGround = mc.field_71439_g.field_70122_E;
        } catch (Throwable ignored) {
            return;
        }

        if (!onGround) {
            autoFlyGroundLatch = false;
            return;
        }

        if (!autoFlyGroundLatch) {
            autoFlyGroundLatch = true;
            pulseFlightKey();
            System.out.println("[A.N.T.A.R.E.S] AutoFly: ground detected -> F pulse.");
        }
    }

    /**
     * Calls func_74507_a on the F binding, presses it with func_74510_a, and schedules the release
     * for the next active tick. Failures are logged and schedule no release.
     */
    private void pulseFlightKey() {
        try {
            KeyBinding.func_74507_a(FLIGHT_KEY);
            KeyBinding.func_74510_a(FLIGHT_KEY, true);
            flightPulseTicks = 1;
        } catch (Throwable t) {
            System.out.println("[A.N.T.A.R.E.S] AutoFly key pulse failed: " + t);
        }
    }

    /**
     * Counts the pulse down and releases F when it reaches zero; it does nothing when no pulse is
     * pending.
     */
    private void serviceFlightPulseRelease() {
        if (flightPulseTicks <= 0) return;
        flightPulseTicks--;
        if (flightPulseTicks <= 0) {
            try {
                KeyBinding.func_74510_a(FLIGHT_KEY, false);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Releases F at once and cancels any pending release; used when the run stops and when
     * auto-fly is toggled.
     */
    private void releaseFlightKey() {
        flightPulseTicks = 0;
        try {
            KeyBinding.func_74510_a(FLIGHT_KEY, false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Counts down on each unpaused active tick and fires when the count is at 0, reloading the
     * full interval first. For example, a 60-second interval of 1200 ticks fires on the 1201st
     * tick.
     */
    private void doAutoEatTick(Minecraft mc) {
        if (autoEatTicks > 0) {
            autoEatTicks--;
            return;
        }
        autoEatTicks = getAutoEatIntervalTicks();
        doAutoEat(mc);
    }

    /**
     * Switches the selected index to 8, uses it and holds use, because food is eaten only while
     * use is held with its slot selected. serviceAutoEatRelease puts the old index back.
     */
    private void doAutoEat(Minecraft mc) {
        try {
            InventoryPlayer inv = mc.field_71439_g.field_71071_by;
            if (inv == null) return;
            // Saved before switching, so that releaseAutoEat can select this index again.
            autoEatOldSlot = inv.field_70461_c;
            inv.field_70461_c = 8; // slot 9
            clickUse(mc);
            KeyBinding.func_74510_a(USE_KEY, true);
            // The release comes after 40 active ticks, through serviceAutoEatRelease.
            autoEatHoldTicks = AUTOEAT_HOLD_TICKS;
            chat(mc, "\u00a72[A.N.T.A.R.E.S]\u00a7f Autoeat: slot 9 usado.");
        } catch (Throwable t) {
            System.out.println("[A.N.T.A.R.E.S] Autoeat failed: " + t);
        }
    }

    /**
     * Counts the hold down and releases exactly when it reaches zero; a count already at 0 is left
     * as it is.
     */
    private void serviceAutoEatRelease() {
        if (autoEatHoldTicks > 0 && --autoEatHoldTicks == 0) releaseAutoEat();
    }

    /** Lets go of use and selects the index held before autoeat again. */
    private void releaseAutoEat() {
        autoEatHoldTicks = 0;
        try {
            KeyBinding.func_74510_a(USE_KEY, false);
            Minecraft mc = Minecraft.func_71410_x();
            // Fetches mc itself, because resetRuntime calls this without one.
            if (mc != null && mc.field_71439_g != null) mc.field_71439_g.field_71071_by.field_70461_c = autoEatOldSlot;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Logs the next target's place in the route and its entity id; it does nothing when the index
     * is past the end.
     */
    private void announceCurrent(Minecraft mc) {
        if (currentIndex < targets.size()) {
            TargetInfo t = targets.get(currentIndex);
            chat(mc, "\u00a7a[A.N.T.A.R.E.S]\u00a7f Indo para alvo " + (currentIndex + 1) + "/" + targets.size() + " (ID " + t.id + ").");
        }
    }

    /**
     * Any living entity except a player counts; null does not.
     */
    private boolean isNpcCandidate(EntityLivingBase e) {
        if (e == null) return false;
        if (e instanceof EntityPlayer) return false;
        return true;
    }

    /**
     * Compares the selected name with the entity's name, both trimmed and ignoring case. A blank
     * selection matches nothing, so acquisition finds no targets until a type is chosen.
     */
    private boolean isTarget(EntityLivingBase e) {
        if (!isNpcCandidate(e)) return false;
        if (selectedNpcName == null || selectedNpcName.trim().length() == 0) return false;
        String name = safeName(e);
        if (name == null) return false;
        return selectedNpcName.trim().equalsIgnoreCase(name.trim());
    }

    /**
     * Rebuilds the catalog from the current entity list, counting living, non-player, non-dead
     * entities per trimmed, non-empty name. Counts are keyed by exact case, while the name list is
     * sorted ignoring case. When nothing is selected yet, the first name in that order becomes the
     * selection and is saved.
     */
    private void refreshNpcCatalog(Minecraft mc) {
        if (mc == null || mc.field_71441_e == null || mc.field_71441_e.field_72996_f == null) return;

        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Object o : mc.field_71441_e.field_72996_f) {
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase e = (EntityLivingBase) o;
            if (e == mc.field_71439_g || e.field_70128_L || !isNpcCandidate(e)) continue;
            String name = safeName(e);
            if (name == null) continue;
            name = name.trim();
            if (name.length() == 0) continue;
            Integer n = counts.get(name);
            // For example, three entities named " Guard" and one named "Guard" give one key
            // "Guard" with count 4, because names are trimmed first.
            counts.put(name, Integer.valueOf((n == null ? 0 : n.intValue()) + 1));
        }

        discoveredNpcNames.clear();
        discoveredNpcCounts.clear();
        discoveredNpcCounts.putAll(counts);
        discoveredNpcNames.addAll(counts.keySet());
        Collections.sort(discoveredNpcNames, new Comparator<String>() {
            public int compare(String a, String b) {
                return a.compareToIgnoreCase(b);
            }
        });

        discoveredNpcTotal = 0;
        for (Integer value : counts.values()) {
            if (value != null) discoveredNpcTotal += value.intValue();
        }

        if ((selectedNpcName == null || selectedNpcName.trim().length() == 0) && !discoveredNpcNames.isEmpty()) {
            selectedNpcName = discoveredNpcNames.get(0);
            saveConfig();
        }
    }

    /**
     * Dead when the entity flag is set or when health reads exactly 0.
     */
    private boolean isDead(EntityLivingBase e) {
        if (e.field_70128_L) return true;
        float health = safeHealth(e);
        return health == 0.0F;
    }

    /**
     * -1 signals a failed read; callers treat that as alive with unknown health.
     */
    private float safeHealth(EntityLivingBase e) {
        try {
            return e.func_110143_aJ();
        } catch (Throwable ignored) {
            return -1.0F;
        }
    }

    /**
     * Null or a failed read becomes the empty string, which never matches a selection and which
     * the catalog skips.
     */
    private String safeName(Entity e) {
        try {
            String value = e.func_70005_c_();
            return value == null ? "" : value;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Finds the route entry in the live entity list. An entity matching the selected name with the
     * recorded id is returned at once. Otherwise the closest match, by summed absolute offsets,
     * inside a box of 2 blocks in x and z and 3 in y around the recorded position is returned. For
     * example, around (10,64,10) a match at (11,64,11.5) qualifies and one at (12.5,64,10) does
     * not. Dead entities are not filtered here, and null means nothing qualified.
     */
    private EntityLivingBase findEntity(Minecraft mc, TargetInfo info) {
        if (mc.field_71441_e.field_72996_f == null || info == null) return null;

        EntityLivingBase nearest = null;
        double best = Double.MAX_VALUE;
        for (Object o : mc.field_71441_e.field_72996_f) {
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase e = (EntityLivingBase) o;
            if (!isTarget(e)) continue;

            if (e.func_145782_y() == info.id) return e;

            double dx = e.field_70165_t - info.x;
            double dy = e.field_70163_u - info.y;
            double dz = e.field_70161_v - info.z;
            double localDistance = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
            if (Math.abs(dx) <= 2.0D && Math.abs(dy) <= 3.0D && Math.abs(dz) <= 2.0D && localDistance < best) {
                best = localDistance;
                nearest = e;
            }
        }
        return nearest;
    }

    /**
     * Aims at 72 percent of the target's func_70047_e height above its y.
     */
    private void faceEntity(Minecraft mc, EntityLivingBase target) {
        double y = target.field_70163_u + (target.func_70047_e() * 0.72D);
        facePoint(mc, target.field_70165_t, y, target.field_70161_v);
    }

    /**
     * Sets yaw and pitch toward a point from the player's eye, at y plus func_70047_e. Yaw is
     * atan2(dz, dx) in degrees minus 90, so dx 0, dz 1 gives 0, and dx -1, dz 0 gives 90. Pitch is
     * negative when the point is above. The same angles are also written to field_70126_B and
     * field_70127_C.
     */
    private void facePoint(Minecraft mc, double x, double y, double z) {
        double px = mc.field_71439_g.field_70165_t;
        double py = mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e();
        double pz = mc.field_71439_g.field_70161_v;

        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        float pitch = (float) -(Math.atan2(dy, horizontal) * 180.0D / Math.PI);

        mc.field_71439_g.field_70177_z = yaw;
        mc.field_71439_g.field_70125_A = pitch;
        mc.field_71439_g.field_70126_B = yaw;
        mc.field_71439_g.field_70127_C = pitch;
    }

    private double horizontalDistance(double ax, double az, double bx, double bz) {
        double dx = bx - ax;
        double dz = bz - az;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Straight-line distance, used only for HUD text.
     */
    private double distance3d(Entity a, Entity b) {
        double dx = b.field_70165_t - a.field_70165_t;
        double dy = b.field_70163_u - a.field_70163_u;
        double dz = b.field_70161_v - a.field_70161_v;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Holds or releases the forward binding; errors are only logged.
     */
    private void setForward(boolean value) {
        try {
            KeyBinding.func_74510_a(FORWARD_KEY, value);
        } catch (Throwable t) {
            System.out.println("[A.N.T.A.R.E.S] Could not set forward key: " + t);
        }
    }

    private void stopForward() {
        setForward(false);
    }

    /**
     * Attacks through mc.field_71442_b with func_78764_a, then calls func_71038_i on the player.
     * Only when that path throws, or when one of the three references is null, does it fall back
     * to a reflective mouse-click method, looked up once. The last resort is a single func_74507_a
     * call on key code -100.
     */
    private void clickAttack(Minecraft mc, EntityLivingBase target) {
        // Preferred path: attack the entity directly through the player controller.
        try {
            if (mc.field_71442_b != null && mc.field_71439_g != null && target != null) {
                mc.field_71442_b.func_78764_a(mc.field_71439_g, target);
                mc.field_71439_g.func_71038_i();
                return;
            }
        } catch (Throwable t) {
            System.out.println("[A.N.T.A.R.E.S] Direct attack failed, using click fallback: " + t);
        }

        // Fallback: invoke clickMouse reflectively, or pulse the attack key once.
        try {
            // The lookup tries one method name, then the other. A null result is remembered, so
            // later calls go straight to the key fallback.
            if (!clickMouseLookupAttempted) {
                clickMouseLookupAttempted = true;
                try {
                    clickMouseMethod = Minecraft.class.getDeclaredMethod("func_147116_af");
                    clickMouseMethod.setAccessible(true);
                } catch (Throwable ignored) {
                    try {
                        clickMouseMethod = Minecraft.class.getDeclaredMethod("clickMouse");
                        clickMouseMethod.setAccessible(true);
                    } catch (Throwable ignored2) {
                        clickMouseMethod = null;
                    }
                }
            }
            if (clickMouseMethod != null) {
                clickMouseMethod.invoke(mc);
            } else {
                // -100 is the left mouse button key code.
                KeyBinding.func_74507_a(-100);
            }
        } catch (Throwable t) {
            try { KeyBinding.func_74507_a(-100); } catch (Throwable ignored) {}
            System.out.println("[A.N.T.A.R.E.S] Attack invocation failed: " + t);
        }
    }

    /**
     * Same scheme as the attack fallback, for the use action: a reflective method looked up once
     * by either of two names, else a single func_74507_a call on USE_KEY.
     */
    private void clickUse(Minecraft mc) {
        try {
            if (!rightClickLookupAttempted) {
                rightClickLookupAttempted = true;
                try {
                    rightClickMouseMethod = Minecraft.class.getDeclaredMethod("func_147121_ag");
                    rightClickMouseMethod.setAccessible(true);
                } catch (Throwable ignored) {
                    try {
                        rightClickMouseMethod = Minecraft.class.getDeclaredMethod("rightClickMouse");
                        rightClickMouseMethod.setAccessible(true);
                    } catch (Throwable ignored2) {
                        rightClickMouseMethod = null;
                    }
                }
            }
            if (rightClickMouseMethod != null) {
                rightClickMouseMethod.invoke(mc);
            } else {
                KeyBinding.func_74507_a(USE_KEY);
            }
        } catch (Throwable t) {
            try { KeyBinding.func_74507_a(USE_KEY); } catch (Throwable ignored) {}
            System.out.println("[A.N.T.A.R.E.S] Right-click invocation failed: " + t);
        }
    }

    /**
     * Draws only on every fourth call, through func_110326_a on mc.field_71456_v, and drops the
     * three calls in between. Phases call it once per tick, so the text refreshes every fourth
     * tick whichever message is current.
     */
    private void showHud(Minecraft mc, String message) {
        hudTicks++;
        if (hudTicks < 4) return;
        hudTicks = 0;
        try {
            if (mc.field_71456_v != null) mc.field_71456_v.func_110326_a(message, false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Saves the original pause-on-lost-focus value the first time, then writes false on every
     * call; restoreBackgroundExecution puts the saved value back. Without the field, nothing
     * happens.
     */
    private void ensureBackgroundExecution(Minecraft mc) {
        if (mc == null || mc.field_71474_y == null) return;
        try {
            Field field = getPauseOnLostFocusField(mc.field_71474_y.getClass());
            if (field == null) return;

            if (!backgroundModeApplied) {
                previousPauseOnLostFocus = field.getBoolean(mc.field_71474_y);
                backgroundModeApplied = true;
                System.out.println("[A.N.T.A.R.E.S] Background mode ON. Previous pauseOnLostFocus=" + previousPauseOnLostFocus);
            }
            field.setBoolean(mc.field_71474_y, false);
        } catch (Throwable t) {
            System.out.println("[A.N.T.A.R.E.S] Could not force background execution: " + t);
        }
    }

    /**
     * Finds the field by either of two names and makes it accessible. The result, null included,
     * is cached after the first attempt, so a missing field is searched for and logged only once.
     */
    private Field getPauseOnLostFocusField(Class<?> settingsClass) {
        if (pauseFieldLookupAttempted) return pauseOnLostFocusField;
        pauseFieldLookupAttempted = true;

        String[] candidates = new String[] { "field_82881_y", "pauseOnLostFocus" };
        for (String name : candidates) {
            try {
                Field field = settingsClass.getDeclaredField(name);
                field.setAccessible(true);
                pauseOnLostFocusField = field;
                return field;
            } catch (Throwable ignored) {
            }
        }
        System.out.println("[A.N.T.A.R.E.S] pauseOnLostFocus field not found.");
        return null;
    }

    /**
     * Acts only after ensureBackgroundExecution saved a value. The flag is cleared in finally, so
     * a failed restore is not retried and the next start saves the value afresh.
     */
    private void restoreBackgroundExecution() {
        if (!backgroundModeApplied) return;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71474_y != null) {
                Field field = getPauseOnLostFocusField(mc.field_71474_y.getClass());
                if (field != null) field.setBoolean(mc.field_71474_y, previousPauseOnLostFocus);
            }
        } catch (Throwable t) {
            System.out.println("[A.N.T.A.R.E.S] Could not restore pauseOnLostFocus: " + t);
        } finally {
            backgroundModeApplied = false;
        }
    }

    /**
     * Returns everything to the stopped state: it releases forward, flight and any auto-eat hold,
     * restores the background setting, and clears the phases, counters, candidates and route.
     * Point A survives when keepPointA is true (F8, panel stop, empty route) and is zeroed when
     * the world goes away. Settings such as the NPC choice and scope are left as they are.
     */
    private void resetRuntime(boolean keepPointA) {
        stopForward();
        releaseFlightKey();
        // Releases only when a hold is pending, so the selected index is not set from an old
        // autoEatOldSlot.
        if (autoEatHoldTicks > 0) releaseAutoEat();
        restoreBackgroundExecution();
        active = false;
        paused = false;
        acquiring = false;
        returning = false;
        acquireTicks = 0;
        firstFiveTick = -1;
        hudTicks = 0;
        missingTicks = 0;
        attackCooldown = 0;
        // The next run's first auto-eat waits a full interval.
        autoEatTicks = getAutoEatIntervalTicks();
        autoFlyGroundLatch = false;
        currentIndex = 0;
        cycleRestartPending = false;
        acquiredById.clear();
        targets.clear();
        if (!keepPointA) {
            pointAX = 0.0D;
            pointAY = 0.0D;
            pointAZ = 0.0D;
            pointAYaw = 0.0F;
            pointAPitch = 0.0F;
        }
    }

    /**
     * Messages go only to standard output, with formatting codes removed; mc is not used.
     */
    private void chat(Minecraft mc, String msg) {
        System.out.println("[A.N.T.A.R.E.S] " + stripFormatting(msg));
    }

    /**
     * Removes a section sign followed by one code character (0-9, a-f, k-o or r) in either case;
     * for example, the section sign, "a" and then "Start" become "Start".
     */
    private String stripFormatting(String value) {
        if (value == null) return "";
        return value.replaceAll("(?i)\\u00a7[0-9A-FK-OR]", "");
    }

    /**
     * Converts seconds to ticks at 20 per second, with a floor of 20 ticks; 60 seconds gives 1200,
     * and configured values of at least 10 give at least 200.
     */
    private int getAutoEatIntervalTicks() {
        return Math.max(20, autoEatIntervalSeconds * 20);
    }

    /**
     * Runs once. It uses ANTARES.cfg in a config folder under mc.field_71412_D, first copying
     * EntityTargetRunner.cfg there when only that name exists. Any failure is logged and can leave
     * configFile null, which makes loadConfig and saveConfig return at once.
     */
    private void ensureConfigLoaded(Minecraft mc) {
        if (configLoaded || mc == null) return;
        configLoaded = true;
        try {
            File gameDir = mc.field_71412_D;
            File configDir = new File(gameDir, "config");
            if (!configDir.exists()) configDir.mkdirs();
            File newFile = new File(configDir, "ANTARES.cfg");
            File legacyFile = new File(configDir, "EntityTargetRunner.cfg");
            if (!newFile.isFile() && legacyFile.isFile()) {
                copyConfigFile(legacyFile, newFile);
                System.out.println("[A.N.T.A.R.E.S] Migrated legacy config to ANTARES.cfg");
            }
            configFile = newFile;
            loadConfig();
        } catch (Throwable t) {
            System.out.println("[A.N.T.A.R.E.S] Config init failed: " + t);
        }
    }

    /**
     * Copies bytes in 4096-byte chunks and closes both streams in finally; failures are only
     * logged.
     */
    private void copyConfigFile(File source, File target) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Throwable t) {
            System.out.println("[A.N.T.A.R.E.S] Legacy config migration failed: " + t);
        } finally {
            try { if (in != null) in.close(); } catch (Throwable ignored) {}
            try { if (out != null) out.close(); } catch (Throwable ignored) {}
        }
    }

    /**
     * Reads the properties if the file exists, then takes each setting from them, or keeps the
     * current value when a key is missing or can't be parsed. The wait is clamped to 0-100 ticks
     * and the interval to 10-600 seconds. It saves straight away, so the file is created on the
     * first run and clamped values are written back.
     */
    private void loadConfig() {
        if (configFile == null) return;
        Properties props = new Properties();

        if (configFile.isFile()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(configFile);
                props.load(in);
            } catch (Throwable t) {
                System.out.println("[A.N.T.A.R.E.S] Config load failed: " + t);
            } finally {
                try { if (in != null) in.close(); } catch (Throwable ignored) {}
            }
        }

        waitAfterKillTicks = clampInt(parseInt(props.getProperty("waitAfterKillTicks"), waitAfterKillTicks), 0, 100);
        returnToPointA = parseBoolean(props.getProperty("returnToPointA"), returnToPointA);
        autoEatEnabled = parseBoolean(props.getProperty("autoEatEnabled"), autoEatEnabled);
        autoFlyEnabled = parseBoolean(props.getProperty("autoFlyEnabled"), autoFlyEnabled);
        targetScopeAll = parseBoolean(props.getProperty("targetScopeAll"), targetScopeAll);
        // A blank saved name keeps the current selection, leaving refreshNpcCatalog free to pick
        // one.
        String savedNpc = props.getProperty("selectedNpcName");
        if (savedNpc != null && savedNpc.trim().length() > 0) {
            selectedNpcName = savedNpc.trim();
        }
        autoEatIntervalSeconds = clampInt(parseInt(props.getProperty("autoEatIntervalSeconds"), autoEatIntervalSeconds), 10, 600);
        autoEatTicks = getAutoEatIntervalTicks();
        saveConfig();
    }

    /**
     * Rewrites the whole file from the current fields on every settings change.
     * waitAfterKillSeconds is derived from the ticks, so 10 ticks is written as 0.50.
     */
    private void saveConfig() {
        if (configFile == null) return;
        Properties props = new Properties();
        props.setProperty("waitAfterKillTicks", Integer.toString(waitAfterKillTicks));
        props.setProperty("waitAfterKillSeconds", String.format(Locale.US, "%.2f", waitAfterKillTicks / 20.0D));
        props.setProperty("returnToPointA", Boolean.toString(returnToPointA));
        props.setProperty("autoEatEnabled", Boolean.toString(autoEatEnabled));
        props.setProperty("autoFlyEnabled", Boolean.toString(autoFlyEnabled));
        props.setProperty("targetScopeAll", Boolean.toString(targetScopeAll));
        props.setProperty("selectedNpcName", selectedNpcName == null ? "" : selectedNpcName);
        props.setProperty("autoEatIntervalSeconds", Integer.toString(autoEatIntervalSeconds));

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(configFile);
            props.store(out, "A.N.T.A.R.E.S v5.2.0");
        } catch (Throwable t) {
            System.out.println("[A.N.T.A.R.E.S] Config save failed: " + t);
        } finally {
            try { if (out != null) out.close(); } catch (Throwable ignored) {}
        }
    }

    /**
     * Trims the text; anything that can't be parsed keeps the default.
     */
    private int parseInt(String value, int defaultValue) {
        if (value == null) return defaultValue;
        try { return Integer.parseInt(value.trim()); } catch (Throwable t) { return defaultValue; }
    }

    /**
     * Accepts only true or false in any case; any other text keeps the default.
     */
    private boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) return defaultValue;
        if ("true".equalsIgnoreCase(value.trim())) return true;
        if ("false".equalsIgnoreCase(value.trim())) return false;
        return defaultValue;
    }

    private int clampInt(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    public boolean isActive() { return active; }
    public boolean isPaused() { return paused; }
    public boolean isReturning() { return returning; }
    public boolean isAcquiring() { return acquiring; }
    public boolean isReturnToPointA() { return returnToPointA; }
    public boolean isAutoEatEnabled() { return autoEatEnabled; }
    public boolean isAutoFlyEnabled() { return autoFlyEnabled; }
    public boolean isTargetScopeAll() { return targetScopeAll; }
    /**
     * Panel labels; a null selection reads as Nenhum.
     */
    public String getTargetScopeText() { return targetScopeAll ? "AREA TOTAL" : "FILEIRA (5)"; }
    public String getSelectedNpcName() { return selectedNpcName == null ? "Nenhum" : selectedNpcName; }
    public int getDetectedNpcTypeCount() { return discoveredNpcNames.size(); }
    public int getDetectedNpcTotal() { return discoveredNpcTotal; }
    /**
     * Looks the key up by exact case, so a selection differing only in case from the catalog entry
     * gives 0.
     */
    public int getSelectedNpcCount() {
        Integer value = discoveredNpcCounts.get(selectedNpcName);
        return value == null ? 0 : value.intValue();
    }
    /**
     * Returns a copy, so the panel can iterate it while the catalog is rebuilt between frames.
     */
    public List<String> getDiscoveredNpcNamesSnapshot() { return new ArrayList<String>(discoveredNpcNames); }
    public int getNpcCountByName(String name) {
        if (name == null) return 0;
        Integer value = discoveredNpcCounts.get(name);
        return value == null ? 0 : value.intValue();
    }

    /**
     * Ignores blank names and a repeat of the current one, ignoring case. A real change clears the
     * pre-scan result and saves. When a run is active and a world is present, it also restarts
     * acquisition without an announcement, so the route holds only the new type.
     */
    public void selectNpcType(String npcName) {
        if (npcName == null || npcName.trim().length() == 0) return;
        String clean = npcName.trim();
        if (clean.equalsIgnoreCase(selectedNpcName)) return;
        selectedNpcName = clean;
        previewTargetCount = 0;
        previewStatusText = "Pre-scan: NPC alterado, clique em PROCURAR";
        saveConfig();
        Minecraft mc = Minecraft.func_71410_x();
        if (active && mc != null && mc.field_71441_e != null && mc.field_71439_g != null) {
            stopForward();
            startAcquirePhase(mc, false);
        }
    }
    public int getPreviewTargetCount() { return previewTargetCount; }
    public String getPreviewStatusText() { return previewStatusText == null ? "" : previewStatusText; }
    /**
     * Read by the panel's status line; any failure reads as not on the ground.
     */
    public boolean isPlayerOnGround() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            return mc != null && mc.field_71439_g != null && mc.field_71439_g.field_70122_E;
        } catch (Throwable t) {
            return false;
        }
    }
    public int getWaitAfterKillTicks() { return waitAfterKillTicks; }
    public int getAutoEatIntervalSeconds() { return autoEatIntervalSeconds; }

    public int getCurrentIndex() { return currentIndex; }
    public int getTargetCount() { return targets.size(); }

    /**
     * Rounds ticks up to whole seconds, so 21 ticks shows 2 and 0 shows 0. -1 means auto-eat is
     * off or no run is active.
     */
    public int getAutoEatSecondsRemaining() {
        if (!autoEatEnabled || !active) return -1;
        return Math.max(0, (autoEatTicks + 19) / 20);
    }

    /**
     * The checks run in this order, so the acquisition and return texts take precedence over the
     * route entry.
     */
    public String getCurrentTargetText() {
        if (acquiring) return "Detectando alvos...";
        if (returning) return "Ponto A";
        if (!active) return "Nenhum";
        if (targets.isEmpty() || currentIndex >= targets.size()) return "Aguardando respawn";
        if (cycleRestartPending && currentIndex == 0) return "Aguardando alvo 1";
        TargetInfo t = targets.get(currentIndex);
        return getSelectedNpcName() + "  " + (currentIndex + 1) + "/" + targets.size() + "  ID " + t.id;
    }

    /**
     * Pause takes precedence over returning and acquiring, in the same order the tick loop checks
     * them.
     */
    public String getStatusText() {
        if (!active) return "PARADO";
        if (paused) return "PAUSADO";
        if (returning) return "RETORNANDO";
        if (acquiring) return "ESCANEANDO";
        return "ATIVO";
    }

    /**
     * Pre-scan from the panel. It saves the current spot and view as point A, then runs the same
     * selection and ordering as finalizeTargets on one tick's candidates, keeping only the count
     * and a status line. The route and phase are untouched, but point A is overwritten even during
     * a run, which moves where a later return walks.
     */
    public void guiScan(Minecraft mc) {
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return;
        refreshNpcCatalog(mc);
        pointAX = mc.field_71439_g.field_70165_t;
        pointAY = mc.field_71439_g.field_70163_u;
        pointAZ = mc.field_71439_g.field_70161_v;
        pointAYaw = mc.field_71439_g.field_70177_z;
        pointAPitch = mc.field_71439_g.field_70125_A;

        List<TargetInfo> candidates = collectPreviewCandidates(mc);
        List<TargetInfo> preview = new ArrayList<TargetInfo>();
        if (targetScopeAll) {
            preview.addAll(orderAllTargetsByNearestRoute(candidates));
        } else {
            preview.addAll(selectBestRow(candidates));
            orderTargetsForPlayerView(preview);
        }
        previewTargetCount = preview.size();
        if (previewTargetCount <= 0) {
            previewStatusText = targetScopeAll
                    ? "Pre-scan: nenhum alvo do tipo selecionado carregado"
                    : "Pre-scan: nenhuma fileira valida encontrada";
        } else {
            previewStatusText = targetScopeAll
                    ? "Pre-scan: " + previewTargetCount + " alvo(s) carregados na area total"
                    : "Pre-scan: fileira pronta com " + previewTargetCount + " alvo(s)";
        }
        System.out.println("[A.N.T.A.R.E.S] " + previewStatusText + " | npc=" + getSelectedNpcName() + " | scope=" + getTargetScopeText());
    }

    /**
     * Same filters as acquireTargets, applied to a single snapshot, without logging.
     */
    private List<TargetInfo> collectPreviewCandidates(Minecraft mc) {
        List<TargetInfo> candidates = new ArrayList<TargetInfo>();
        if (mc.field_71441_e.field_72996_f == null) return candidates;
        for (Object o : mc.field_71441_e.field_72996_f) {
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase e = (EntityLivingBase) o;
            if (e == mc.field_71439_g || e.field_70128_L || !isTarget(e)) continue;
            double dx = e.field_70165_t - mc.field_71439_g.field_70165_t;
            double dz = e.field_70161_v - mc.field_71439_g.field_70161_v;
            if (!targetScopeAll && (Math.abs(dx) > RANGE_XZ || Math.abs(dz) > RANGE_XZ)) continue;
            candidates.add(new TargetInfo(e.func_145782_y(), e.field_70165_t, e.field_70163_u, e.field_70161_v));
        }
        return candidates;
    }

    /**
     * Starting while a run is active restarts acquisition and saves a new point A.
     */
    public void guiStart(Minecraft mc) {
        startAutomation(mc);
    }

    /**
     * Same reset as F8, without the log line; point A is kept.
     */
    public void guiStop(Minecraft mc) {
        resetRuntime(true);
    }

    public void toggleReturnToPointA() {
        returnToPointA = !returnToPointA;
        saveConfig();
    }

    /**
     * Reloads the full countdown in both directions of the toggle.
     */
    public void toggleAutoEat() {
        autoEatEnabled = !autoEatEnabled;
        autoEatTicks = getAutoEatIntervalTicks();
        saveConfig();
    }

    /**
     * Releasing F and clearing the latch means that switching auto-fly back on while grounded
     * pulses on the next active tick.
     */
    public void toggleAutoFly() {
        autoFlyEnabled = !autoFlyEnabled;
        autoFlyGroundLatch = false;
        releaseFlightKey();
        saveConfig();
    }

    /**
     * Clears the pre-scan result and, during a run, restarts acquisition under the new scope.
     */
    public void toggleTargetScope() {
        targetScopeAll = !targetScopeAll;
        previewTargetCount = 0;
        previewStatusText = "Pre-scan: altere o escopo e clique em PROCURAR";
        saveConfig();
        if (active) {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71441_e != null && mc.field_71439_g != null) {
                stopForward();
                startAcquirePhase(mc, false);
            }
        }
    }

    /**
     * Moves the selection by direction through the freshly rebuilt, sorted list, wrapping at both
     * ends. An unknown selection starts before the first entry when going forward and at the first
     * entry when going back. For example, with 3 names, index 0 and direction -1 give -1, which
     * wraps to 2; an unknown selection with +1 gives 0.
     */
    public void cycleNpcType(int direction) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null) refreshNpcCatalog(mc);
        if (discoveredNpcNames.isEmpty()) return;
        int index = -1;
        for (int i = 0; i < discoveredNpcNames.size(); i++) {
            if (discoveredNpcNames.get(i).equalsIgnoreCase(selectedNpcName)) {
                index = i;
                break;
            }
        }
        if (index < 0) index = direction >= 0 ? -1 : 0;
        int size = discoveredNpcNames.size();
        int next = (index + direction) % size;
        if (next < 0) next += size;
        selectNpcType(discoveredNpcNames.get(next));
    }

    /**
     * The panel steps by 5 ticks, a quarter second, within 0 to 100.
     */
    public void adjustWaitTicks(int delta) {
        waitAfterKillTicks += delta;
        if (waitAfterKillTicks < 0) waitAfterKillTicks = 0;
        if (waitAfterKillTicks > 100) waitAfterKillTicks = 100;
        saveConfig();
    }

    /**
     * Only shortens a running countdown: it is capped at the new interval and never lengthened.
     * For example, 900 ticks left with a new 30-second interval leaves 600.
     */
    public void adjustAutoEatSeconds(int deltaSeconds) {
        autoEatIntervalSeconds += deltaSeconds;
        if (autoEatIntervalSeconds < 10) autoEatIntervalSeconds = 10;
        if (autoEatIntervalSeconds > 600) autoEatIntervalSeconds = 600;
        autoEatTicks = Math.min(autoEatTicks, getAutoEatIntervalTicks());
        saveConfig();
    }

    /**
     * Route entry. id changes when runCurrentTarget follows a replacement entity, while the
     * recorded position stays fixed as the center of findEntity's search box.
     */
    private static final class TargetInfo {
        int id;
        final double x;
        final double y;
        final double z;

        TargetInfo(int id, double x, double y, double z) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Control panel opened with F6. Button clicks call back into the parent, and the labels are
     * rebuilt afterwards. The NPC name list supports selecting by click and scrolling with the
     * wheel. The layout is fixed in pixels relative to a 380 by 444 panel centered horizontally.
     */
    public static class RunnerControlScreen extends GuiScreen {
        /**
         * Ids are matched in func_146284_a, so each must be unique; BTN_SCAN uses 13.
         */
        private static final int BTN_START = 1;
        private static final int BTN_STOP = 2;
        private static final int BTN_SCAN = 13;
        private static final int BTN_WAIT_MINUS = 3;
        private static final int BTN_WAIT_PLUS = 4;
        private static final int BTN_RETURN = 5;
        private static final int BTN_AUTOEAT = 6;
        private static final int BTN_EAT_MINUS = 7;
        private static final int BTN_EAT_PLUS = 8;
        private static final int BTN_AUTOFLY = 9;
        private static final int BTN_SCOPE = 10;

        private static final int PANEL_W = 380;
        private static final int PANEL_H = 444;
        /**
         * The name list shows 4 rows of 13 pixels, 52 pixels in all.
         */
        private static final int NPC_VISIBLE_ROWS = 4;
        private static final int NPC_ROW_H = 13;

        private static final int COL_BG = 0xF20D1014;
        private static final int COL_CARD = 0xF21A1F25;
        private static final int COL_CARD_ALT = 0xF2161A1F;
        private static final int COL_BORDER = 0xFF303740;
        private static final int COL_GOLD = 0xFFD8B65A;
        private static final int COL_TEXT = 0xFFF0F2F4;
        private static final int COL_MUTED = 0xFF98A1AB;
        private static final int COL_GREEN = 0xFF54D47B;
        private static final int COL_BLUE = 0xFF70B7FF;

        private final EntityRangeScanner parent;
        private ControlButton startButton;
        private ControlButton stopButton;
        private ControlButton scanButton;
        private ControlButton waitMinusButton;
        private ControlButton waitPlusButton;
        private ControlButton returnButton;
        private ControlButton autoEatButton;
        private ControlButton eatMinusButton;
        private ControlButton eatPlusButton;
        private ControlButton autoFlyButton;
        private ControlButton scopeButton;
        private int npcScrollOffset;
        private boolean npcScrollInitialized;

        public RunnerControlScreen(EntityRangeScanner parent) {
            this.parent = parent;
        }

        private int panelLeft() { return field_146294_l / 2 - (PANEL_W / 2); }
        /**
         * Centered vertically but never above y 2; on screens shorter than 448 pixels the panel's
         * bottom passes the edge.
         */
        private int panelTop() { return Math.max(2, (field_146295_m - PANEL_H) / 2); }

        private int npcListLeft() { return panelLeft() + 26; }
        private int npcListTop() { return panelTop() + 105; }
        private int npcListRight() { return panelLeft() + PANEL_W - 26; }
        private int npcListBottom() { return npcListTop() + NPC_VISIBLE_ROWS * NPC_ROW_H; }

        /**
         * Recreates every button at positions computed from the current size and clears the scroll
         * setup, so after a size change the layout is rebuilt and the selected name is scrolled
         * into view again.
         */
        public void func_73866_w_() {
            this.field_146292_n.clear();
            int panelLeft = panelLeft();
            int panelTop = panelTop();

            this.startButton = new ControlButton(BTN_START, panelLeft + 16, panelTop + 48, 105, 24, "INICIAR", 0xFF236B42, 0xFF2C8753);
            this.scanButton = new ControlButton(BTN_SCAN, panelLeft + 137, panelTop + 48, 105, 24, "PROCURAR", 0xFF294F72, 0xFF356A98);
            this.stopButton = new ControlButton(BTN_STOP, panelLeft + 258, panelTop + 48, 105, 24, "PARAR", 0xFF713434, 0xFF914242);
            this.scopeButton = new ControlButton(BTN_SCOPE, panelLeft + 26, panelTop + 170, 328, 19, "", 0xFF272D34, 0xFF353D47);
            this.waitMinusButton = new ControlButton(BTN_WAIT_MINUS, panelLeft + 250, panelTop + 220, 28, 22, "-", 0xFF282E35, 0xFF39414B);
            this.waitPlusButton = new ControlButton(BTN_WAIT_PLUS, panelLeft + 326, panelTop + 220, 28, 22, "+", 0xFF282E35, 0xFF39414B);
            this.returnButton = new ControlButton(BTN_RETURN, panelLeft + 26, panelTop + 243, 328, 18, "", 0xFF272D34, 0xFF353D47);
            this.autoEatButton = new ControlButton(BTN_AUTOEAT, panelLeft + 26, panelTop + 298, 190, 21, "", 0xFF272D34, 0xFF353D47);
            this.eatMinusButton = new ControlButton(BTN_EAT_MINUS, panelLeft + 250, panelTop + 298, 28, 21, "-", 0xFF282E35, 0xFF39414B);
            this.eatPlusButton = new ControlButton(BTN_EAT_PLUS, panelLeft + 326, panelTop + 298, 28, 21, "+", 0xFF282E35, 0xFF39414B);
            this.autoFlyButton = new ControlButton(BTN_AUTOFLY, panelLeft + 26, panelTop + 322, 328, 19, "", 0xFF272D34, 0xFF353D47);

            this.field_146292_n.add(this.startButton);
            this.field_146292_n.add(this.scanButton);
            this.field_146292_n.add(this.stopButton);
            this.field_146292_n.add(this.scopeButton);
            this.field_146292_n.add(this.waitMinusButton);
            this.field_146292_n.add(this.waitPlusButton);
            this.field_146292_n.add(this.returnButton);
            this.field_146292_n.add(this.autoEatButton);
            this.field_146292_n.add(this.eatMinusButton);
            this.field_146292_n.add(this.eatPlusButton);
            this.field_146292_n.add(this.autoFlyButton);
            npcScrollInitialized = false;
            refreshLabels();
        }

        /**
         * Dispatches on the button id; unknown ids do nothing. Labels are refreshed after every
         * click, so toggles show their new state at once.
         */
        protected void func_146284_a(GuiButton button) {
            Minecraft mc = Minecraft.func_71410_x();
            if (button == null || mc == null) return;

            switch (button.field_146127_k) {
                case BTN_START:
                    parent.guiStart(mc);
                    break;
                case BTN_STOP:
                    parent.guiStop(mc);
                    break;
                case BTN_SCAN:
                    parent.guiScan(mc);
                    break;
                case BTN_WAIT_MINUS:
                    parent.adjustWaitTicks(-5);
                    break;
                case BTN_WAIT_PLUS:
                    parent.adjustWaitTicks(5);
                    break;
                case BTN_RETURN:
                    parent.toggleReturnToPointA();
                    break;
                case BTN_AUTOEAT:
                    parent.toggleAutoEat();
                    break;
                case BTN_EAT_MINUS:
                    parent.adjustAutoEatSeconds(-10);
                    break;
                case BTN_EAT_PLUS:
                    parent.adjustAutoEatSeconds(10);
                    break;
                case BTN_AUTOFLY:
                    parent.toggleAutoFly();
                    break;
                case BTN_SCOPE:
                    parent.toggleTargetScope();
                    break;
            }
            refreshLabels();
        }

        @Override
        protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
            if (mouseButton == 0 && isInsideNpcList(mouseX, mouseY)) {
                List<String> names = parent.getDiscoveredNpcNamesSnapshot();
                clampNpcScroll(names.size());
                int row = (mouseY - npcListTop()) / NPC_ROW_H;
                int index = npcScrollOffset + row;
                if (row >= 0 && row < NPC_VISIBLE_ROWS && index >= 0 && index < names.size()) {
                    parent.selectNpcType(names.get(index));
                    refreshLabels();
                    return;
                }
            }
            super.func_73864_a(mouseX, mouseY, mouseButton);
        }

        /**
         * Draws the whole panel each frame: scroll state first, then the backdrop and cards,
         * labels refreshed from parent state, the text, and finally each button through its own
         * draw method.
         */
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            int left = panelLeft();
            int top = panelTop();
            int right = left + PANEL_W;
            int bottom = top + PANEL_H;
            List<String> npcNames = parent.getDiscoveredNpcNamesSnapshot();
            if (!npcScrollInitialized) {
                scrollSelectedIntoView(npcNames);
                npcScrollInitialized = true;
            }
            clampNpcScroll(npcNames.size());
            // Wheel input is read only while the pointer is over the list.
            handleNpcMouseWheel(mouseX, mouseY, npcNames.size());

            // Dim the game behind the panel.
            this.func_73734_a(0, 0, field_146294_l, field_146295_m, 0x78000000);
            this.func_73734_a(left, top, right, bottom, COL_BG);
            drawBorder(left, top, right, bottom, COL_BORDER);
            this.func_73734_a(left, top, right, top + 3, COL_GOLD);
            this.func_73734_a(left + 1, top + 4, right - 1, top + 41, 0xF214181D);

            drawCard(left + 14, top + 82, right - 14, top + 193, COL_CARD);
            drawCard(left + 14, top + 201, right - 14, top + 264, COL_CARD_ALT);
            drawCard(left + 14, top + 272, right - 14, top + 344, COL_CARD);
            drawCard(left + 14, top + 352, right - 14, top + 419, COL_CARD_ALT);

            // Also refreshed every frame, so state changed by keys or ticks shows without a click.
            refreshLabels();
            FontRenderer font = this.field_146289_q;
            if (font != null) {
                this.func_73732_a(font, "A.N.T.A.R.E.S", field_146294_l / 2, top + 9, COL_GOLD);
                this.func_73732_a(font, "AUTOMATION CONTROL", field_146294_l / 2, top + 23, COL_MUTED);
                drawStatusPill(font, left + 292, top + 11);

                drawSectionTitle(font, "ALVO", left + 24, top + 89);
                drawNpcList(font, mouseX, mouseY, npcNames);
                font.func_78276_b("Detectados: " + parent.getDetectedNpcTypeCount() + " tipos / " + parent.getDetectedNpcTotal() + " entidades", left + 26, top + 159, COL_MUTED);

                drawSectionTitle(font, "ROTA", left + 24, top + 208);
                font.func_78276_b("Espera entre alvos", left + 26, top + 226, COL_TEXT);
                this.func_73732_a(font, String.format(Locale.US, "%.2fs", parent.getWaitAfterKillTicks() / 20.0D), left + 302, top + 227, COL_GREEN);

                drawSectionTitle(font, "AUTOMACAO", left + 24, top + 279);
                font.func_78276_b("Intervalo", left + 224, top + 304, COL_MUTED);
                this.func_73732_a(font, parent.getAutoEatIntervalSeconds() + "s", left + 302, top + 304, COL_GREEN);

                drawSectionTitle(font, "STATUS", left + 24, top + 359);
                font.func_78276_b(fitText(font, parent.getPreviewStatusText(), 320), left + 26, top + 374, 0xFF9EC6E8);
                font.func_78276_b(fitText(font, "Alvo atual: " + parent.getCurrentTargetText(), 320), left + 26, top + 387, COL_TEXT);
                font.func_78276_b(fitText(font, buildAuxStatus(), 320), left + 26, top + 400, parent.isActive() ? COL_GREEN : COL_MUTED);

                this.func_73732_a(font, "F6 painel   •   F7 pausa   •   F8 emergencia", field_146294_l / 2, bottom - 13, 0xFF6F7882);
            }

            for (Object obj : this.field_146292_n) {
                if (obj instanceof GuiButton) {
                    ((GuiButton) obj).func_146112_a(this.field_146297_k, mouseX, mouseY);
                }
            }
        }

        /**
         * Draws up to four names from the scroll offset. The selected name (matched ignoring case)
         * is highlighted, otherwise the hovered one, otherwise odd rows are shaded; each name's
         * count is right-aligned.
         */
        private void drawNpcList(FontRenderer font, int mouseX, int mouseY, List<String> npcNames) {
            int left = npcListLeft();
            int top = npcListTop();
            int right = npcListRight();
            int bottom = npcListBottom();
            this.func_73734_a(left, top, right, bottom, 0xFF101419);
            drawBorder(left, top, right, bottom, 0xFF343C45);

            if (npcNames == null || npcNames.isEmpty()) {
                this.func_73732_a(font, "Nenhum alvo detectado", (left + right) / 2, top + 22, COL_MUTED);
                return;
            }

            clampNpcScroll(npcNames.size());
            for (int row = 0; row < NPC_VISIBLE_ROWS; row++) {
                int index = npcScrollOffset + row;
                if (index >= npcNames.size()) break;
                String name = npcNames.get(index);
                int y = top + row * NPC_ROW_H;
                boolean selected = name.equalsIgnoreCase(parent.getSelectedNpcName());
                boolean hovered = mouseX >= left + 1 && mouseX < right - 7 && mouseY >= y && mouseY < y + NPC_ROW_H;

                if (selected) {
                    this.func_73734_a(left + 1, y + 1, right - 7, y + NPC_ROW_H, 0xFF314858);
                    this.func_73734_a(left + 1, y + 1, left + 4, y + NPC_ROW_H, COL_GOLD);
                } else if (hovered) {
                    this.func_73734_a(left + 1, y + 1, right - 7, y + NPC_ROW_H, 0xFF232A31);
                } else if ((row & 1) == 1) {
                    this.func_73734_a(left + 1, y + 1, right - 7, y + NPC_ROW_H, 0xFF151A20);
                }

                font.func_78276_b(fitText(font, name, 245), left + 8, y + 3, selected ? 0xFFFFFFFF : 0xFFD9DEE3);
                String count = Integer.toString(parent.getNpcCountByName(name));
                font.func_78276_b(count, right - 13 - font.func_78256_a(count), y + 3, selected ? COL_BLUE : COL_MUTED);
            }
            drawNpcScrollbar(npcNames.size());
        }


        /**
         * A full-height grey bar means every name fits. Otherwise the thumb is proportional, with
         * an 8-pixel minimum. For example, a 48-pixel track with 10 names gives a 19-pixel thumb
         * and a maximum offset of 6, and offset 3 puts the thumb 14 pixels down.
         */
        private void drawNpcScrollbar(int totalRows) {
            int left = npcListRight() - 5;
            int top = npcListTop() + 2;
            int bottom = npcListBottom() - 2;
            this.func_73734_a(left, top, left + 3, bottom, 0xFF242B32);
            if (totalRows <= NPC_VISIBLE_ROWS) {
                this.func_73734_a(left, top, left + 3, bottom, 0xFF505B65);
                return;
            }
            int height = bottom - top;
            int thumbHeight = Math.max(8, height * NPC_VISIBLE_ROWS / totalRows);
            int maxOffset = Math.max(1, totalRows - NPC_VISIBLE_ROWS);
            int thumbTop = top + ((height - thumbHeight) * npcScrollOffset / maxOffset);
            this.func_73734_a(left, thumbTop, left + 3, thumbTop + thumbHeight, COL_GOLD);
        }

        /**
         * Moves one row per frame with any non-zero wheel value, whatever its size; scrolling up
         * moves toward the start.
         */
        private void handleNpcMouseWheel(int mouseX, int mouseY, int totalRows) {
            if (!isInsideNpcList(mouseX, mouseY)) return;
            int wheel = 0;
            try {
                wheel = Mouse.getDWheel();
            } catch (Throwable ignored) {
            }
            if (wheel == 0) return;
            npcScrollOffset += wheel > 0 ? -1 : 1;
            clampNpcScroll(totalRows);
        }

        private boolean isInsideNpcList(int mouseX, int mouseY) {
            return mouseX >= npcListLeft() && mouseX < npcListRight() && mouseY >= npcListTop() && mouseY < npcListBottom();
        }

        /**
         * Keeps the offset between 0 and the total minus 4; with four names or fewer it is always
         * 0.
         */
        private void clampNpcScroll(int totalRows) {
            int maxOffset = Math.max(0, totalRows - NPC_VISIBLE_ROWS);
            if (npcScrollOffset < 0) npcScrollOffset = 0;
            if (npcScrollOffset > maxOffset) npcScrollOffset = maxOffset;
        }

        /**
         * Puts the selection on the last visible row when it lies below the first four. For
         * example, a selection at index 6 gives offset 3, which shows indexes 3 to 6.
         */
        private void scrollSelectedIntoView(List<String> names) {
            if (names == null || names.isEmpty()) {
                npcScrollOffset = 0;
                return;
            }
            int selected = -1;
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equalsIgnoreCase(parent.getSelectedNpcName())) {
                    selected = i;
                    break;
                }
            }
            if (selected < 0) {
                npcScrollOffset = 0;
                return;
            }
            if (selected >= NPC_VISIBLE_ROWS) {
                npcScrollOffset = selected - NPC_VISIBLE_ROWS + 1;
            } else {
                npcScrollOffset = 0;
            }
            clampNpcScroll(names.size());
        }

        /**
         * Fills the card, outlines it, and adds a 3-pixel stripe on the left edge.
         */
        private void drawCard(int x1, int y1, int x2, int y2, int color) {
            this.func_73734_a(x1, y1, x2, y2, color);
            drawBorder(x1, y1, x2, y2, 0xFF282F37);
            this.func_73734_a(x1, y1, x1 + 3, y2, 0xFF5B4E2C);
        }

        /**
         * Four 1-pixel strips along the inside edges of the rectangle.
         */
        private void drawBorder(int x1, int y1, int x2, int y2, int color) {
            this.func_73734_a(x1, y1, x2, y1 + 1, color);
            this.func_73734_a(x1, y2 - 1, x2, y2, color);
            this.func_73734_a(x1, y1, x1 + 1, y2, color);
            this.func_73734_a(x2 - 1, y1, x2, y2, color);
        }

        private void drawSectionTitle(FontRenderer font, String text, int x, int y) {
            font.func_78276_b(text, x, y, COL_GOLD);
            int width = font.func_78256_a(text);
            this.func_73734_a(x + width + 8, y + 4, x + width + 46, y + 5, 0xFF5A4B27);
        }

        /**
         * A 72 by 18 box holding a colored square and the status word, both in the color
         * getStatusColor gives.
         */
        private void drawStatusPill(FontRenderer font, int x, int y) {
            int color = getStatusColor();
            this.func_73734_a(x, y, x + 72, y + 18, 0xFF1D2228);
            drawBorder(x, y, x + 72, y + 18, 0xFF363E47);
            this.func_73734_a(x + 6, y + 6, x + 12, y + 12, color);
            font.func_78276_b(parent.getStatusText(), x + 17, y + 5, color);
        }

        /**
         * Removes trailing characters until the text fits maxWidth. If anything was removed and
         * more than three characters remain, the last three become an ellipsis.
         */
        private String fitText(FontRenderer font, String text, int maxWidth) {
            if (text == null) return "";
            String out = text;
            while (out.length() > 0 && font.func_78256_a(out) > maxWidth) {
                out = out.substring(0, out.length() - 1);
            }
            if (!out.equals(text) && out.length() > 3) {
                out = out.substring(0, out.length() - 3) + "...";
            }
            return out;
        }

        /**
         * Joins the auto-eat countdown, auto-fly ground state, cycle mode and scope into one
         * status line.
         */
        private String buildAuxStatus() {
            String eat = parent.getAutoEatSecondsRemaining() < 0 ? "AutoEat OFF" : "AutoEat " + parent.getAutoEatSecondsRemaining() + "s";
            String fly = parent.isAutoFlyEnabled() ? (parent.isPlayerOnGround() ? "AutoFly CHAO" : "AutoFly AR") : "AutoFly OFF";
            String retorno = parent.isReturnToPointA() ? "Ponto A" : "Continuo";
            return eat + "   |   " + fly + "   |   " + retorno + "   |   " + parent.getTargetScopeText();
        }

        public boolean func_73868_f() {
            return false;
        }

        /**
         * Null checks cover calls made before func_73866_w_ has built the buttons.
         */
        private void refreshLabels() {
            if (returnButton != null) {
                returnButton.field_146126_j = parent.isReturnToPointA() ? "CICLO: VOLTAR AO PONTO A" : "CICLO: SEQUENCIA CONTINUA";
                returnButton.primaryColor = parent.isReturnToPointA() ? 0xFF283440 : 0xFF294536;
            }
            if (autoEatButton != null) {
                autoEatButton.field_146126_j = parent.isAutoEatEnabled() ? "AUTOEAT  •  ON" : "AUTOEAT  •  OFF";
                autoEatButton.primaryColor = parent.isAutoEatEnabled() ? 0xFF294536 : 0xFF292F35;
            }
            if (autoFlyButton != null) {
                autoFlyButton.field_146126_j = parent.isAutoFlyEnabled() ? "AUTOFLY AO TOCAR O CHAO  •  ON" : "AUTOFLY AO TOCAR O CHAO  •  OFF";
                autoFlyButton.primaryColor = parent.isAutoFlyEnabled() ? 0xFF294536 : 0xFF292F35;
            }
            if (scopeButton != null) {
                scopeButton.field_146126_j = parent.isTargetScopeAll() ? "ALCANCE  •  AREA TOTAL" : "ALCANCE  •  FILEIRA DE 5";
                scopeButton.primaryColor = parent.isTargetScopeAll() ? 0xFF293F55 : 0xFF292F35;
            }
            if (scanButton != null) {
                scanButton.field_146126_j = "PROCURAR";
            }
        }

        /**
         * Same priority order as getStatusText, so the color always matches the word beside it.
         */
        private int getStatusColor() {
            if (!parent.isActive()) return 0xFF8B949E;
            if (parent.isPaused()) return 0xFFE0B84F;
            if (parent.isReturning()) return 0xFF70B7FF;
            if (parent.isAcquiring()) return 0xFFB899FF;
            return 0xFF58D980;
        }
    }

    /**
     * Flat button with its own colors; the panel changes primaryColor to show a toggle's state.
     */
    public static class ControlButton extends GuiButton {
        public int primaryColor;
        public int hoverColor;

        public ControlButton(int id, int x, int y, int width, int height, String text, int primaryColor, int hoverColor) {
            super(id, x, y, width, height, text);
            this.primaryColor = primaryColor;
            this.hoverColor = hoverColor;
        }

        /**
         * Works out hover from the bounds itself, fills with the hover or primary color, and draws
         * a 1-pixel border whose bottom edge is always dark. It centers the label using 8 as the
         * text height. Without a font renderer, the label is left out.
         */
        @Override
        public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
            if (!this.field_146125_m) return;

            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i &&
                    mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;

            int color = this.field_146123_n ? this.hoverColor : this.primaryColor;
            int border = this.field_146123_n ? 0xFFB59A51 : 0xFF414952;
            this.func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, color);
            this.func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + 1, border);
            this.func_73734_a(this.field_146128_h, this.field_146129_i + this.field_146121_g - 1, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xFF111418);
            this.func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + 1, this.field_146129_i + this.field_146121_g, border);
            this.func_73734_a(this.field_146128_h + this.field_146120_f - 1, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, border);

            try {
                FontRenderer fontRenderer = null;
                if (mc != null) {
                    try { fontRenderer = mc.field_71466_p; } catch (Throwable ignored) {}
                    if (fontRenderer == null && mc.field_71462_r != null) {
                        fontRenderer = mc.field_71462_r.field_146289_q;
                    }
                }
                if (fontRenderer != null && this.field_146126_j != null) {
                    int textColor = 0xFFF2F4F6;
                    int x = this.field_146128_h + (this.field_146120_f - fontRenderer.func_78256_a(this.field_146126_j)) / 2;
                    int y = this.field_146129_i + (this.field_146121_g - 8) / 2;
                    fontRenderer.func_78276_b(this.field_146126_j, x, y, textColor);
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Hit test: true only when field_146124_l and field_146125_m are set and the point lies
         * inside the bounds, excluding the right and bottom edges.
         */
        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            return this.field_146124_l && this.field_146125_m &&
                    mouseX >= this.field_146128_h && mouseY >= this.field_146129_i &&
                    mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
        }
    }
}
