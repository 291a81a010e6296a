/*
 * Command-line entry point that starts GameServerStub through startWithCopy and prints its URL and
 * world file. It then runs the nested Game class through JUnit, so that Robolectric supplies the
 * Android environment. Game prints the header labels and the active avatars every 30 s of game
 * time up to 180 s. The process exits with 0 only when that run succeeds.
 */
package com.belratix.app;

import android.widget.TextView;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.stubs.GameServerStub;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game on this machine: the game server stand-in from stubs/, then the game screen under
 * Robolectric, and prints what the screen shows while game time passes.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        GameServerStub server = GameServerStub.startWithCopy();
        System.out.println("Game server stand-in at " + server.url() + ", world in " + server.worldFile);
        // JUnitCore runs Game under its RobolectricTestRunner, and each failure's trace is
        // printed.
        Result result = JUnitCore.runClasses(Game.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // System.exit ends the JVM with the run's result even if other threads are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        @Test
        public void play() {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            show(game, 0);
            // Seven snapshots in all: 0 s, then every 30 s up to 180 s.
            for (int seconds = 30; seconds <= 180; seconds += 30) {
                ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
                show(game, seconds);
            }
        }

        private static void show(GameActivity game, int seconds) {
            System.out.println("--- after " + seconds + " s: " + label(game, R.id.cash_label) + " | " + label(game, R.id.fp_label)
                    + " | " + label(game, R.id.rating_label) + " | " + label(game, R.id.level_label));
            // Only active avatars are printed, each with its first texture, state and x,z
            // location.
            for (Avatar avatar : GameController.instance().knownAvatars) {
                if (avatar.isActive()) {
                    List<String> textures = avatar.getTextures();
                    // A null or empty texture list prints "-".
                    System.out.println("    avatar " + (textures == null || textures.isEmpty() ? "-" : textures.get(0))
                            + ": " + avatar.state + " at " + avatar.currentLocation().x + "," + avatar.currentLocation().z);
                }
            }
        }

        private static String label(GameActivity game, int id) {
            return ((TextView) game.findViewById(id)).getText().toString();
        }
    }
}
