/*
 * Static helpers that read and edit an Apache Commons Configuration and keep no state of their
 * own. Lookups fall back through locale-specific keys, multi-valued properties are filtered or
 * joined, and keys under a prefix are cleared or filtered by their companion enabled flags.
 */
package org.brarimex.foundation3.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation.locale.Locale;

public class ConfigurationHelper {

    public static final String ENABLED_SUFFIX = ".enabled";

    /**
     * Tries the key plus the full locale, then the key plus the language, then the bare key; an
     * empty array or a single empty string counts as missing. If the locale prints as "de_AT" with
     * language "de", the lookups are "title.de_AT", "title.de", then "title".
     */
    public static String[] getStringArray(Configuration cfg, String key, Locale locale) {
        String[] result = cfg.getStringArray(key + "." + locale.toString());
        if (ArrayUtils.isEmpty(result) || result.length == 1 && StringUtils.isEmpty(result[0])) {
            result = cfg.getStringArray(key + "." + locale.getLanguage());
        }
        if (ArrayUtils.isEmpty(result) || result.length == 1 && StringUtils.isEmpty(result[0])) {
            result = cfg.getStringArray(key);
        }
        return result;
    }

    public static List<String> getList(Configuration cfg, String key, List<String> defaultIfNull) {
        List<String> result = Arrays.stream(cfg.getStringArray(key)).collect(Collectors.toList());
        if (result != null) {
            // Walks backwards so that removing a blank entry does not shift entries not yet
            // checked.
            for (int i = result.size() - 1; i >= 0; i--) {
                if (StringUtils.isBlank(result.get(i))) {
                    result.remove(i);
                }
            }
        }
        // When no non-blank value remains, the caller's default list itself is returned, and it
        // may be null.
        if (CollectionUtils.isEmpty(result)) {
            result = defaultIfNull;
        }

        return result;
    }

    public static void clearProperties(Configuration cfg, String prefix) {
        // Keys are gathered first and cleared afterwards, so the configuration is not changed
        // while its key iterator is in use; the prefix key itself is kept.
        List<String> temp = new ArrayList();
        Iterator<String> keys = cfg.getKeys(prefix);
        while (keys.hasNext()) {
            String key = keys.next();
            if (!prefix.equals(key)) {
                temp.add(key);
            }
        }
        for (int i = 0, max = temp.size(); i < max; i++) {
            cfg.clearProperty(temp.get(i));
        }
    }

    public static int getFreeIndexForIndexedKey(Configuration cfg, String baseKey) {
        // Stops at the first unset index: with .1 and .2 set and .3 unset, the result is 3 even if
        // .4 exists.
        int result = 1;
        while (cfg.getProperty(baseKey + "." + result) != null) {
            result++;
        }
        return result;
    }

    public static String getStringArrayAsString(Configuration config, String key, String def) {
        String[] values = config.getStringArray(key);
        // Values are joined with bare commas, so ["a","b"] gives "a,b".
        if (values != null && values.length > 0) {
            StringBuffer result = new StringBuffer();
            for (int i = 0, max = values.length; i < max; i++) {
                String value = values[i];
                result.append(value);
                if (i < max - 1) {
                    result.append(",");
                }
            }
            return result.toString();
        } else {
            return def;
        }
    }

    public static List<String> getEnabledKeys(Configuration cfg, String prefix) {
        List<String> result = new ArrayList<String>();
        Iterator<String> regexpKeys = cfg.getKeys(prefix);
        while (regexpKeys.hasNext()) {
            String key = regexpKeys.next();
            if (!key.endsWith(ENABLED_SUFFIX)) {
                result.add(key);
            }
        }
        // Drops keys whose key.enabled flag is false; a missing flag counts as true.
        for (int i = result.size() - 1; i >= 0; i--) {
            String key = result.get(i);
            if (!cfg.getBoolean(key + ENABLED_SUFFIX, true)) {
                result.remove(i);
            }
        }
        return result;
    }
}
