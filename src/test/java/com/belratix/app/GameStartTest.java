/*
 * Checks that after login the game screen shows the world's cash with grouping commas and shows
 * the player's level, which is Level 3 in the shipped world.
 */
package com.belratix.app;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameStartTest extends GameTestBase {

    @Test
    public void gameScreenShowsTheWorldFromTheServer() throws Exception {
        world.getJSONObject("userInfo").put("cash", 1234567);
        startGame();
        assertEquals("Cash 1,234,567", ((TextView) game.findViewById(R.id.cash_label)).getText().toString());
        assertEquals("Level 3", ((TextView) game.findViewById(R.id.level_label)).getText().toString());
    }
}
