package org.brarimex.foundation3.solr.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.CoreDescriptor;
import org.apache.solr.core.CorePropertiesLocator;

/**
 * Reads and writes the files of an embedded collection folder: its core.properties (or the
 * core.properties.unloaded an older Solr left), its lock file and its data folders. The header of
 * a collection is the user properties of its core.properties.
 */
class SolrConfigurationHelper {

    private static final String LOCK_FILE = "collection.lock"; //$NON-NLS-1$

    private static final String UNLOADED_SUFFIX = ".unloaded"; //$NON-NLS-1$

    static void addPropertiesToCoreDescriptor(CoreDescriptor des, Properties header) {
        if (header != null) {
            des.getPersistableUserProperties().putAll(header);
        }
    }

    /**
     * Deletes the data folders of earlier or failed reindexes, the siblings named like the
     * current data folder with other digits at the end, and an unloaded core.properties that a
     * core.properties replaces.
     */
    static void clearInvalidFilesAndDirectories(CoreDescriptor des) throws IOException {
        Path dir = des.getInstanceDir();
        if (Files.exists(dir.resolve(CorePropertiesLocator.PROPERTIES_FILENAME))) {
            Files.deleteIfExists(getUnloadedCorePropertyPath(dir.toString()));
        }
        String current = dataDirName(des);
        String base = current.replaceAll("\\d+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        File[] files = dir.toFile().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isDirectory() && !name.equals(current) && name.matches(Pattern.quote(base) + "\\d*")) { //$NON-NLS-1$
                    FileUtils.deleteDirectory(file);
                }
            }
        }
    }

    /**
     * Describes a new core with a new unique name; nothing is written.
     */
    static CoreDescriptor createCoreDescriptor(CoreContainer cores, String path, String config, String schema,
            String dataDir, Properties header) {
        Map<String, String> map = createMapFromProperties(null, header);
        map.put(CoreDescriptor.CORE_CONFIG, config);
        map.put(CoreDescriptor.CORE_SCHEMA, schema);
        map.put(CoreDescriptor.CORE_DATADIR, dataDir);
        return new CoreDescriptor(newName(), Paths.get(path).toAbsolutePath(), map, cores.getContainerProperties(),
                cores.getZkController());
    }

    static Map<String, String> createMapFromProperties(Map<String, String> map, Properties properties) {
        Map<String, String> result = map != null ? map : new LinkedHashMap<String, String>();
        if (properties != null) {
            for (String name : properties.stringPropertyNames()) {
                result.put(name, properties.getProperty(name));
            }
        }
        return result;
    }

    static void fillHeaderFromCoreDescriptor(CoreDescriptor des, Properties header) {
        if (header != null) {
            header.putAll(des.getPersistableUserProperties());
        }
    }

    /**
     * Reads the core.properties of the folder, or its unloaded copy. Gives null when there is
     * neither.
     */
    static CoreDescriptor getCoreDescriptor(String path, CoreContainer cores) throws IOException {
        Path file = getCorePropertyPath(path);
        if (!Files.exists(file)) {
            file = getUnloadedCorePropertyPath(path);
            if (!Files.exists(file)) {
                return null;
            }
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Path dir = Paths.get(path).toAbsolutePath();
        String name = properties.getProperty(CoreDescriptor.CORE_NAME, dir.getFileName().toString());
        return new CoreDescriptor(name, dir, createMapFromProperties(null, properties), cores.getContainerProperties(),
                cores.getZkController());
    }

    static Path getCorePropertyPath(String path) {
        return Paths.get(path, CorePropertiesLocator.PROPERTIES_FILENAME);
    }

    /**
     * The lock file is a direct child of the collection folder.
     */
    static Path getLockFilePath(String path) {
        return Paths.get(path, LOCK_FILE);
    }

    /**
     * Counts up the digits at the end of the data folder's name, skipping folders that exist, so
     * "data" gives "data1" and "data1" gives "data2".
     */
    static String getNextDataDir(CoreDescriptor des) {
        String current = dataDirName(des);
        String base = current.replaceAll("\\d+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String digits = current.substring(base.length());
        int next = digits.isEmpty() ? 1 : Integer.parseInt(digits) + 1;
        while (Files.exists(des.getInstanceDir().resolve(base + next))) {
            next++;
        }
        return base + next;
    }

    static Path getUnloadedCorePropertyPath(String path) {
        return Paths.get(path, CorePropertiesLocator.PROPERTIES_FILENAME + UNLOADED_SUFFIX);
    }

    /**
     * Keeps the name unless a core of the container already has it.
     */
    static String makeCollectionName(CoreContainer cores, String name) {
        if (name == null || cores.getAllCoreNames().contains(name)) {
            return newName();
        }
        return name;
    }

    static InputStream makeSolrConfigStream(String path, ClassLoader loader) {
        return path != null ? loader.getResourceAsStream(path) : null;
    }

    /**
     * Reads the data folder that is persisted, which a reindex changes before the descriptor's
     * own value.
     */
    private static String dataDirName(CoreDescriptor des) {
        String dataDir = des.getPersistableStandardProperties().getProperty(CoreDescriptor.CORE_DATADIR,
                des.getDataDir());
        return Paths.get(dataDir).getFileName().toString();
    }

    private static String newName() {
        return UUID.randomUUID().toString();
    }

    private SolrConfigurationHelper() {
    }
}
