/*
 * Pins down how StringUtils handles links, phone numbers and emoji-only text. It runs under
 * Robolectric with a plain Application, so the app's own Application class is not started.
 */
package com.syvitia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

    @Test
    public void linksAreFoundInTextAndWholeLinksAreRecognised() {
        assertTrue(StringUtils.isUrl("https://example.com/a?b=1"));
        // Surrounding spaces are ignored, and a bare www host counts as a link. Text around the
        // link does not count.
        assertTrue(StringUtils.isUrl(" www.example.org "));
        assertFalse(StringUtils.isUrl("see https://example.com"));
        assertFalse(StringUtils.isUrl(null));
        assertTrue(StringUtils.containsUrl("https://example.com/a?b=1"));
        // containsUrl matches the whole text as isUrl does, so a link inside other words gives
        // false.
        assertFalse(StringUtils.containsUrl("see https://example.com now"));
        assertFalse(StringUtils.containsUrl("no link here."));
        // The trailing comma is not part of the extracted link.
        assertEquals("https://example.com/x", StringUtils.extractUrl("see https://example.com/x, then"));
        assertNull(StringUtils.extractUrl("no link"));
        assertTrue(StringUtils.isValidUrl("http://example.org/v.mp4"));
        // Unlike isUrl, isValidUrl needs a scheme.
        assertFalse(StringUtils.isValidUrl("www.example.org"));
    }

    @Test
    public void phoneNumbersAreNormalisedAndChecked() {
        assertEquals("+861012345678", StringUtils.normalizePhoneNumber(" +86 (10) 1234-5678 "));
        // Only a leading plus is kept; a plus inside the number is dropped like the hyphens.
        assertEquals("13800138000", StringUtils.normalizePhoneNumber("138-0013+8000"));
        assertTrue(StringUtils.isValidPhoneNumber("+86", "138 0013 8000"));
        assertFalse(StringUtils.isValidPhoneNumber("+86", "1380a138000"));
        assertFalse(StringUtils.isValidPhoneNumber("+86", "1234"));
        // country code and number together may not pass 15 digits
        assertFalse(StringUtils.isValidPhoneNumber("+86", "12345678901234"));
        assertTrue(StringUtils.isValidPhoneNumber("+1", "2025550123"));
    }

    @Test
    public void onlyTextMadeOfEmojiCountsAsEmojiText() {
        assertTrue(StringUtils.isEmojiText("\uD83D\uDE00\uD83D\uDE00"));
        // Outer spaces and a trailing variation selector still count as emoji text.
        assertTrue(StringUtils.isEmojiText(" \u2764\uFE0F "));
        assertFalse(StringUtils.isEmojiText("hi \uD83D\uDE00"));
        assertFalse(StringUtils.isEmojiText(""));
    }
}
