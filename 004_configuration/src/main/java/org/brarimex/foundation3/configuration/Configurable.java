package org.brarimex.foundation3.configuration;

import org.apache.commons.configuration.Configuration;

/**
 * TODO Should Configurable class be global in terms of global configuration in
 * project?
 */
public interface Configurable {

    /**
     * Receives the configuration that the implementation reads its settings from.
     */
    public void setConfiguration(Configuration configuration);
}
