/*
 * Tests StringUtil's Base64 and time formatting, and checks that the loaded GameContext holds the
 * app's catalog type, content version and guide constants. Only the last test starts the game.
 */
package com.belratix.app;

import com.belratix.app.model.Catalog;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.StringUtil;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelpersTest extends GameTestBase {

    @Test
    public void base64RoundTripsWithALineBreakEvery64Characters() {
        String text = "The shop opens at nine; customers try on dresses, pay, and rate the shop.";
        String encoded = StringUtil.base64Encode(text);
        // The encoding must match a MIME encoder with 64-character lines and CRLF breaks, applied
        // to the text's ISO-8859-1 bytes.
        assertEquals(Base64.getMimeEncoder(64, "\r\n".getBytes()).encodeToString(text.getBytes(StandardCharsets.ISO_8859_1)), encoded);
        assertEquals(text, StringUtil.base64Decode(encoded));
        assertEquals("Man", StringUtil.base64Decode("TWFu"));
        // Decoding ignores a trailing newline.
        assertEquals("a trailing line break", "Hello!", StringUtil.base64Decode("SGVsbG8h\n"));
    }

    @Test
    public void timeStringsChangeUnitAtTheBoundaries() {
        // The unit changes at 60, 3600 and 86400 s, and 3601 s shows "2 Hours", so a partial unit
        // rounds up.
        assertEquals(Arrays.asList("59", "Secs"), StringUtil.maturityStrings(59));
        assertEquals(Arrays.asList("1", "Min"), StringUtil.maturityStrings(60));
        assertEquals(Arrays.asList("2", "Hours"), StringUtil.maturityStrings(3601));
        assertEquals(Arrays.asList("1", "Day"), StringUtil.maturityStrings(86400));
        // Remaining times round up as well: 0.5 s gives 1 sec, and 1.5 days gives 2 days.
        assertEquals("1 sec left", StringUtil.shortTimeRemainingString(0.5));
        assertEquals("1 min left", StringUtil.shortTimeRemainingString(60));
        assertEquals("2 mins 1 sec left", StringUtil.shortTimeRemainingString(121));
        assertEquals("1 hr left", StringUtil.shortTimeRemainingString(3600));
        assertEquals("2 days left", StringUtil.shortTimeRemainingString(86400 * 1.5));
    }

    @Test
    public void configRegistrationsReachTheLoadedGame() throws Exception {
        // The avatar string stored in userInfo is what gameGuide returns, and with gender 1 the
        // guide image is avatar_profile_1.
        world.getJSONObject("userInfo").put("avatar", "{\"gender\":1}");
        startGame();
        GameContext gc = GameContext.instance();
        assertTrue(gc.catalogs.values().iterator().next() instanceof Catalog);
        assertEquals(AppConfig.CLIENT_CONTENT_CDN_VERSION, gc.contentCdnVersion);
        assertEquals("{\"gender\":1}", gc.appConstants.gameGuide());
        assertEquals(R.drawable.avatar_profile_1, gc.appConstants.guideImagePath());
    }
}
