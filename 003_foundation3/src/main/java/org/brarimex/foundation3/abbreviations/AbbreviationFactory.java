package org.brarimex.foundation3.abbreviations;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.configuration.SystemConfigurable;

/**
 * The Class AbbreviationFactory.
 */
public class AbbreviationFactory extends SystemConfigurable {

	/**
	 * Constructor for AbbreviationFactory
	 */
	public AbbreviationFactory() {
		// System settings are read from this properties file; the other constructor takes an
		// already built configuration instead.
		super("properties/abbreviations/abbreviations.properties");
	}

    /**
     * Constructor for AbbreviationFactory
     * @param systemConfig system configuration
     */
    public AbbreviationFactory(Configuration systemConfig) {
        super(systemConfig);
    }

	/**
	 * Gets the common abbreviations.
	 *
	 * @param locale the locale
	 * @param userConfig the user config
	 *
	 * @return the common abbreviations
	 */
	public Abbreviations getAbbreviations(Locale locale, Configuration userConfig) {
		// Each call merges the user config and builds a new instance, so a later config change
		// needs another call.
		Configuration config = mergeConfigs(userConfig);
		return new AbbreviationsImpl(locale, config);
	}

	/**
	 * Gets the followers.
	 *
	 * @param locale the locale
	 * @param userConfig the user config
	 *
	 * @return the followers
	 */
	public Followers getFollowers(Locale locale, Configuration userConfig) {
		Configuration config = mergeConfigs(userConfig);
		return new FollowersImpl(locale, config, false);
	}

	/**
	 * Gets the breaking followers.
	 *
	 * @param locale the locale
	 * @param userConfig the user config
	 *
	 * @return the breaking followers
	 */
	public Followers getBreakingFollowers(Locale locale, Configuration userConfig) {
		Configuration config = mergeConfigs(userConfig);
		// true selects the "breakingFollowers" key; getFollowers passes false to read "followers".
		return new FollowersImpl(locale, config, true);
	}

}
