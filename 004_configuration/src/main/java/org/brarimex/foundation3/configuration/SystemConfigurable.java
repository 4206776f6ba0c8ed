package org.brarimex.foundation3.configuration;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Holds a system configuration that is never null. When none is given, it falls back to one empty
 * BaseConfiguration.
 */
public class SystemConfigurable {

    /**
     * Shared by every instance as the fallback for a missing or null configuration.
     */
    private static final Configuration s_emptyConfiguration = new BaseConfiguration();

    private Configuration systemConfig = s_emptyConfiguration;

    protected SystemConfigurable() {
        // Assign to empty configuration when dependency not set explicitly
    }

    protected SystemConfigurable(Configuration systemConfig) {
        setSystemConfiguration(systemConfig);
    }

    /**
     * Looks up filename with this class's loader first, then the thread context loader. A missing
     * file or a load failure becomes a RuntimeException, and the stream is closed in every case.
     */
    protected SystemConfigurable(String filename) {
        InputStream stream = null;

        try {
            stream = getClass().getClassLoader().getResourceAsStream(filename);

            if (stream == null) {
                // this method checks the Thread.currentThread().getContextClassLoader()
                stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(filename);
                if (stream == null) {
                    throw new RuntimeException("Property file " + filename + " not found in CLASSPATH");
                }
            }

            PropertiesConfiguration config = new PropertiesConfiguration();
            config.load(stream);
            setSystemConfiguration(config);

        } catch (ConfigurationException ex) {
            throw new RuntimeException(ex);

        } finally {
            if (stream != null) {
                try {
                    stream.close();

                } catch (IOException ex) {
                    // An exception thrown here replaces any exception already leaving the try
                    // block.
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Set system configuration dependency. This dependency specify all system
     * options that used by instances of this class. None of them can be changed
     * in runtime since oppropriate methods are not exists in class API.
     *
     * @param systemConfig A Configuration containing the system property value.
     *            May be <code>null</code>, in this case empty configuration is
     *            assigned.
     * @see org.apache.commons.configuration.Configuration
     */
    protected void setSystemConfiguration(Configuration systemConfig) {
        if (systemConfig == null) {
            this.systemConfig = s_emptyConfiguration;
        } else {
            this.systemConfig = systemConfig;
        }
    }

    /**
     * @return Class dependency as a configuration object
     */
    protected Configuration getSystemConfiguration() {
        return systemConfig;
    }

    /**
     * Merge user configuration with system . {@code userConfig} values overrides
     * {@link #getSystemConfiguration()} values.
     *
     * @param userConfig user configuration to merge
     * @return system configuration only if {@code userConfig} is {@code null}
     *         or {@link CompositeConfiguration} of system and user
     *         configurations
     */
    protected Configuration mergeConfigs(Configuration userConfig) {
        // Returns the system configuration object itself, not a composite.
        if (userConfig == null) {
            return getSystemConfiguration();
        }

        // The system configuration becomes the composite's in-memory configuration. It is
        // consulted after userConfig, so user values win, and properties written to the result
        // land in it. The shared empty fallback is replaced by a fresh empty configuration here.
        Configuration systemConfig = getSystemConfiguration();
        CompositeConfiguration result = new CompositeConfiguration(
                systemConfig == s_emptyConfiguration ? new BaseConfiguration() : systemConfig);
        result.addConfiguration(userConfig);
        return result;
    }

    protected Configuration getEmptyConfiguration() {
        return s_emptyConfiguration;
    }
}
