/*
 * Base class for the Robolectric tests. Before each test it resets static state by reflection and
 * loads the shipped world JSON. A test then edits world and calls startGame, which writes the
 * world to a temp file, serves it through GameServerStub and builds the game activity; the server
 * is stopped afterwards. savedWorld reads back the file as the server has kept it, and passTime,
 * stopGameScreen and startGameScreen drive game time and the activity lifecycle.
 */
package com.belratix.app;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.controllers.ServerClient;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.Scene;
import com.belratix.stubs.GameServerStub;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs each test on a fresh copy of the shipped world, served by the server stand-in, with the
 * program's singletons cleared as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Classes whose static reference fields are nulled before each test; final and primitive
     * fields are skipped, so those that need a start value are reset one by one below.
     */
    private static final String[] SINGLETONS = {
        "com.belratix.app.model.GameContext", "com.belratix.app.model.BoardManager", "com.belratix.app.model.Waiter",
        "com.belratix.app.controllers.GameController", "com.belratix.dolphin.controllers.GameControllerBase",
        "com.belratix.app.controllers.helpers.TutorialParser", "com.belratix.app.controllers.helpers.FashionOrderSelectionHandler",
        "com.belratix.app.controllers.InputHandling.Cursor", "com.belratix.dolphin.controllers.InputHandling.ConfirmModel",
        "com.belratix.app.view.ItemDetailsView", "com.belratix.base.activity.CallCenter",
    };

    /** The world the server will answer with; tests change it before startGame(). */
    protected JSONObject world;
    protected GameServerStub server;
    protected GameActivity game;
    private File worldFile;

    @Before
    public void loadWorld() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Final fields cannot be set this way, and primitives cannot take null, so only
                // static, non-final reference fields are nulled.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // CallCenter's store survives the nulling loop, so it must be final; its entries are
        // cleared in place instead.
        clearStatic("com.belratix.base.activity.CallCenter", "store");
        Field entrance = Class.forName("com.belratix.app.controllers.GameController").getDeclaredField("lastAvatarEntrance");
        entrance.setAccessible(true);
        // lastAvatarEntrance is a primitive that the loop skips, so its start value of -1 is set
        // here.
        entrance.setInt(null, -1);
        Field warned = Class.forName("com.belratix.app.model.Avatar").getDeclaredField("timeShownNoClothesWarning");
        warned.setAccessible(true);
        // Resets the time of the last no-clothes warning, so the once-a-minute warning counted in
        // CustomersTest starts fresh in each test.
        warned.setInt(null, 0);
        // A new Scene replaces the one a previous test left in DriveEngine.
        DriveEngine.currentScene = new Scene();
        // The temp file holds the world the server serves and is deleted when the JVM exits.
        worldFile = File.createTempFile("world", ".json");
        worldFile.deleteOnExit();
        world = new JSONObject(new String(Files.readAllBytes(new File(GameServerStub.WORLD_FILE).toPath()), StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        // server is still null when a test never called startGame.
        if (server != null)
            server.stop();
    }

    /**
     * Clears a static Map field in place; the field must hold a map, or the cast and clear throw.
     */
    private static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /** Serves the (changed) world and opens the game screen, which logs in. */
    protected GameActivity startGame() throws Exception {
        // The edited world is written before the server is created, so the server serves the
        // changes.
        Files.write(worldFile.toPath(), world.toString().getBytes(StandardCharsets.UTF_8));
        server = new GameServerStub(worldFile, 0);
        // The client must point at this server's URL before the activity is built, because
        // building it logs in.
        ServerClient.baseUrl = server.url();
        // setup takes the activity through create, start and resume, so the screen is ready once
        // this returns.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        return game;
    }

    /** The world as the server keeps it now. */
    protected JSONObject savedWorld() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(worldFile.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Returns the cell with this id on the current board, or null.
     */
    protected static Cell boardCell(int id) {
        for (Cell c : Board.currentBoard().getCells())
            if (c.id == id)
                return c;
        return null;
    }

    /** The game screen is paused and stopped, as when a page covers it or the app goes to the background. */
    protected void stopGameScreen() {
        // Pause and then stop, in the order Android uses.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(game);
    }

    protected void startGameScreen() {
        // Restart, start and then resume, in the order Android uses when a stopped activity
        // returns.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
    }

    protected static void passTime(int seconds) {
        // Runs every main-looper task due within this many seconds and moves the Robolectric clock
        // forward by that amount.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }
}
