/*
 * Runs six TranslationService instances against a local HTTP server started once for the class
 * with a known key. They cover five service classes and both Microsoft constructors. The shared
 * client and server are the only state that outlives a test. The asserts expect the source text
 * upper-cased, with markup and entities left as they were.
 */
package org.brarimex.foundation3.translationservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.apache.hc.client5.http.HttpRoute;
import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpHost;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.translationservice.model.AutentificacionException;
import org.brarimex.foundation3.translationservice.model.CategoryException;
import org.brarimex.foundation3.translationservice.model.LocaleException;
import org.brarimex.foundation3.translationservice.model.SearchException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import translationservice.TranslationStandIn;

/**
 * The five services against the stand-in in stubs/, reached through a client whose route planner
 * sends every request as plain HTTP to it.
 */
public class TranslationServicesTest {
    /**
     * The key the local server is started with; services given any other key are refused.
     */
    private static final String KEY = "good-key";

    private static final Locale EN = Locale.US;

    private static final Locale DE = Locale.GERMAN;

    private static final Locale JA = Locale.makeLocale("ja");

    private static final String SOURCE = "Press <ph>&lt;b&gt;</ph> and <bpt id=\"1\">&lt;i&gt;</bpt>go<ept id=\"1\">&lt;/i&gt;</ept> now<x id=\"2\"/> &amp; more";

    private static final String TARGET = "PRESS <ph>&lt;b&gt;</ph> AND <bpt id=\"1\">&lt;i&gt;</bpt>GO<ept id=\"1\">&lt;/i&gt;</ept> NOW<x id=\"2\"/> &amp; MORE";

    private static HttpServer _server;

    private static HttpClient _client;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 lets the server pick a free port, read back from its address.
        _server = TranslationStandIn.start(0, KEY);
        HttpHost standIn = new HttpHost("http", "127.0.0.1", _server.getAddress().getPort());
        // The route planner ignores the target each service asks for and sends every request over
        // plain HTTP to the local server.
        _client = HttpClients.custom().setRoutePlanner((target, context) -> new HttpRoute(standIn)).build();
    }

    @AfterClass
    public static void stopStandIn() {
        // stop(0) closes the server at once, without waiting for exchanges in progress.
        _server.stop(0);
    }

    /**
     * Builds a new list on each call, so every test gets services made with the current client.
     */
    private static List<TranslationService> services() {
        return List.of(new GoogleTranslationService(_client),
                new GooglePremiumTranslationService(_client, KEY, "nmt"),
                new MicrosoftTranslationService(_client, KEY, "general"),
                new MicrosoftTranslationService(_client, "client", KEY, null),
                new BabelFishTranslationService(_client),
                new WorldLingoTranslationService(_client, "S000.1", KEY));
    }

    @Test
    public void languageDirections() {
        for (TranslationService service : services()) {
            // English to German must be supported and English to Japanese refused by every
            // service; the service name labels any failure.
            assertTrue(service.getServiceName(), service.isLanguageDirectionSupported(EN, DE));
            assertFalse(service.getServiceName(), service.isLanguageDirectionSupported(EN, JA));
        }
    }

    @Test
    public void translateWithInlineTags() {
        for (TranslationService service : services()) {
            assertEquals(service.getServiceName(), TARGET, service.translate(SOURCE, EN, DE));
            // The array call must keep the order of the texts and leave the whitespace-only text
            // as it is.
            String[] texts = { SOURCE, "one <x id=\"9\"/> two", "  " };
            assertArrayEquals(service.getServiceName(), new String[] { TARGET, "ONE <x id=\"9\"/> TWO", "  " },
                    service.translate(texts, EN, DE));
        }
    }

    @Test
    public void worldLingoKeepsEveryLineOfTheTranslation() {
        WorldLingoTranslationService worldLingo = new WorldLingoTranslationService(_client, "S000.1", KEY);
        // Blank and single line breaks both survive, so no line of a multi-line answer is lost.
        assertEquals("ONE\n\nTWO\nTHREE", worldLingo.translate("one\n\ntwo\nthree", EN, DE));
    }

    @Test
    public void authentication() {
        // Each credential form translates once when the key is right.
        assertEquals("HI", new GooglePremiumTranslationService(_client, KEY, "nmt").translate("hi", EN, DE));
        assertEquals("HI", new MicrosoftTranslationService(_client, KEY, null).translate("hi", EN, DE));
        assertEquals("HI", new MicrosoftTranslationService(_client, "client", KEY, null).translate("hi", EN, DE));
        assertEquals("HI", new WorldLingoTranslationService(_client, "S000.1", KEY).translate("hi", EN, DE));
        // Bad credentials are refused by the constructors themselves, so each lambda only
        // constructs.
        assertRefused(() -> new GooglePremiumTranslationService(_client, "bad", "nmt"), AutentificacionException.class);
        assertRefused(() -> new MicrosoftTranslationService(_client, "bad", null), AutentificacionException.class);
        assertRefused(() -> new MicrosoftTranslationService(_client, "client", "bad", null), AutentificacionException.class);
        assertRefused(() -> new WorldLingoTranslationService(_client, "S000.1", "bad"), AutentificacionException.class);
        // An unknown category is refused at construction and again when set later.
        assertRefused(() -> new MicrosoftTranslationService(_client, KEY, "nonsense"), CategoryException.class);
        MicrosoftTranslationService microsoft = new MicrosoftTranslationService(_client, "client", KEY, "general");
        assertRefused(() -> microsoft.setCategory("nonsense"), CategoryException.class);
    }

    @Test
    public void refusedRequests() {
        // A WorldLingo status other than 0 or 26 is a SearchException, not an authentication error.
        WorldLingoTranslationService worldLingo = new WorldLingoTranslationService(_client, "S000.1", KEY);
        assertRefused(() -> worldLingo.translate("hi", EN, JA), SearchException.class);
        // The other services refuse an unknown language before sending anything.
        assertRefused(() -> new MicrosoftTranslationService(_client, KEY, null).translate(new String[] { "hi" }, JA, DE),
                LocaleException.class);
        assertRefused(() -> new GooglePremiumTranslationService(_client, KEY, "nmt").translate("hi", EN, JA),
                LocaleException.class);
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so it passes through the catch.
     * The class must match exactly, so a subclass of the expected type fails too.
     */
    private static void assertRefused(Runnable call, Class<? extends Exception> expected) {
        try {
            call.run();
            fail("expected " + expected.getSimpleName());
        } catch (Exception e) {
            assertEquals(e.toString(), expected, e.getClass());
        }
    }
}
