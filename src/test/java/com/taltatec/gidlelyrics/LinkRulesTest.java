/*
 * Checks the link rules as direct static calls on UriUtils and IntentFactory, and for andromo:
 * links through IntentLauncher.tryLaunch on a started MainActivity. Each test asserts returned
 * values or, for tryLaunch, its result together with the next activity the shadow recorded.
 */
package com.taltatec.gidlelyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URISyntaxException;

/**
 * The rules beneath the lyrics screens' links: UriUtils, IntentFactory and the andromo: links.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {
    @Test
    public void uriUtilsSortsAndShowsAddresses() {
        assertTrue(UriUtils.isAndromoUri(Uri.parse("andromo://Html109583")));
        assertFalse(UriUtils.isAndromoUri(Uri.parse("https://example.com")));
        assertTrue(UriUtils.isWebUri(Uri.parse("http://example.com")));
        assertTrue(UriUtils.isWebUri(Uri.parse("HTTPS://example.com")));
        assertFalse(UriUtils.isWebUri(Uri.parse("file:///android_asset/a.html")));

        assertEquals("https://example.com/a b", UriUtils.getDisplayUrl(Uri.parse("https://example.com/a%20b")));
        // fifty is exactly 50 characters: 19 for scheme and host, one slash, 30 digits. It is
        // expected back unchanged, while 51 characters are cut to the first 47 plus "...", which
        // is 50 again.
        String fifty = "https://example.com/012345678901234567890123456789";
        assertEquals(fifty, UriUtils.shortenForDisplay(fifty));
        assertEquals(fifty.substring(0, 47) + "...", UriUtils.shortenForDisplay(fifty + "9"));
        // Spaces, brackets and dashes are expected gone, while +, * and ; stay.
        assertEquals("+15550100*1;2", UriUtils.normalizeTelUri(Uri.parse("tel:+1 (555) 010-0*1;2")).getSchemeSpecificPart());
    }

    @Test
    public void anIntentUriGivesItsDataUriAndAMalformedOneThrows() throws URISyntaxException {
        Uri intentUri = Uri.parse("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        // The scheme= part replaces intent as the scheme, and the package does not appear in the
        // result.
        assertEquals("zxing://scan/", IntentFactory.toExternalUri(intentUri).toString());
        Uri web = Uri.parse("https://example.com");
        assertEquals(web, IntentFactory.toExternalUri(web));
        try {
            // S.broken has no = and value, which the test expects to make toExternalUri throw
            // URISyntaxException.
            IntentFactory.toExternalUri(Uri.parse("intent:#Intent;S.broken;end"));
            fail();
        } catch (URISyntaxException expected) {
        }
    }

    @Test
    public void anAndromoLinkOpensOnlyAnItemOfTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(IntentLauncher.tryLaunch(main, Uri.parse("andromo://Gallery205629")));
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Gallery205629.class.getName(), gallery.getComponent().getClassName());
        // Opened from a link with no path, the item gets no NAVIGATION_PAGE extra.
        assertFalse(gallery.hasExtra("com.taltatec.gidlelyrics.NAVIGATION_PAGE"));

        // A link naming AndromoApplication and an andromo link without // both give false; the
        // assertNull below checks that neither call started anything.
        assertFalse(IntentLauncher.tryLaunch(main, Uri.parse("andromo://AndromoApplication")));
        assertFalse(IntentLauncher.tryLaunch(main, Uri.parse("andromo:Html109583")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
