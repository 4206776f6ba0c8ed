/*
 * Tests how a SystemConfigurable subclass loads its properties file through the thread's context
 * class loader and how mergeConfigs lays user settings over it. It then tests the
 * ConfigurationHelper utilities on such configurations. Locale-specific keys are looked up from
 * the most specific code down: de-AT finds list.de-AT, de-CH falls back to list.de, and French
 * falls back to list.
 */
package org.brarimex.foundation3.configuration;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest {

    /** A part configured the way AbbreviationFactory is. */
    static class Settings extends SystemConfigurable {
        Settings(String filename) {
            super(filename);
        }
    }

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** Job 2: system settings from the class path, user settings over them, per-locale keys. */
    @Test
    public void userSettingsOverrideSystemSettings() throws Exception {
        File dir = _tmp.newFolder();
        // The system file has list for all locales, list.de for German, and name. It is written in
        // ISO-8859-1, the encoding properties files use.
        Files.write(new File(dir, "sys.properties").toPath(), "list=a,b\nlist.de=c\nname=system\n".getBytes("ISO-8859-1"));
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        Settings settings;
        // A null parent keeps other copies on the class path out of the search. The loader is
        // swapped in as the context loader and restored in finally, even if a check fails.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, null)) {
            thread.setContextClassLoader(loader);
            settings = new Settings("sys.properties");
            try {
                // A file the loader cannot find must make the constructor throw a
                // RuntimeException.
                new Settings("missing.properties");
                fail();
            } catch (RuntimeException expected) {
            }
        } finally {
            thread.setContextClassLoader(old);
        }
        BaseConfiguration user = new BaseConfiguration();
        user.setProperty("name", "user");
        user.setProperty("list.de-AT", "x,y");
        Configuration merged = settings.mergeConfigs(user);
        assertEquals("user", merged.getString("name"));
        // Merging null returns the system value for name.
        assertEquals("system", settings.mergeConfigs(null).getString("name"));
        assertArrayEquals(new String[] { "x", "y" }, ConfigurationHelper.getStringArray(merged, "list", Locale.makeLocale("de-AT")));
        assertArrayEquals(new String[] { "c" }, ConfigurationHelper.getStringArray(merged, "list", Locale.makeLocale("de-CH")));
        assertArrayEquals(new String[] { "a", "b" }, ConfigurationHelper.getStringArray(merged, "list", Locale.FRENCH));
    }

    @Test
    public void helpersReadListsFlagsAndIndexedKeys() {
        BaseConfiguration cfg = new BaseConfiguration();
        cfg.setProperty("blank", " , ");
        cfg.setProperty("list", "a, ,b");
        cfg.setProperty("rx.one", "1");
        cfg.setProperty("rx.two", "2");
        cfg.setProperty("rx.two.enabled", "false");
        cfg.setProperty("item.1", "p");
        cfg.setProperty("item.3", "q");
        // getList trims items and drops blank ones, so "a, ,b" gives a and b, and a value made
        // only of blanks falls back to the default.
        assertEquals(Arrays.asList("a", "b"), ConfigurationHelper.getList(cfg, "list", null));
        assertEquals(Collections.singletonList("d"), ConfigurationHelper.getList(cfg, "blank", Collections.singletonList("d")));
        // rx.two is left out because rx.two.enabled is false, and the enabled key itself is not
        // listed either.
        assertEquals(Collections.singletonList("rx.one"), ConfigurationHelper.getEnabledKeys(cfg, "rx"));
        // With item.1 and item.3 set, the result is 2, the first gap after 1.
        assertEquals(2, ConfigurationHelper.getFreeIndexForIndexedKey(cfg, "item"));
        // Unlike getList, this keeps the blank middle item, which becomes empty between the
        // commas; a missing key yields the default.
        assertEquals("a,,b", ConfigurationHelper.getStringArrayAsString(cfg, "list", "none"));
        assertEquals("none", ConfigurationHelper.getStringArrayAsString(cfg, "nothing", "none"));
        // Removes the keys below rx.two but, as the next check shows, keeps rx.two itself.
        ConfigurationHelper.clearProperties(cfg, "rx.two");
        assertTrue(cfg.containsKey("rx.two") && !cfg.containsKey("rx.two.enabled"));
    }
}
