/*
 * Immutable bundle of the inputs an aligner needs: the original document or a skeleton string, the
 * source and target locales, a filters version string and an Apache Commons Configuration. There
 * are no setters, so each value is fixed at construction.
 */
package org.brarimex.foundation3.xliff.filters;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;

public class XliffAlignerInitializeInfo {
	private File _originalDocument;
	private Configuration _configuration;
	private String _skeleton;
	private Locale _sourceLocale;
	private Locale _targetLocale;
	private String _filtersVersion;

	/**
	 * Leaves the skeleton null, and the String constructor does the reverse by leaving the
	 * original document null, so a null check tells which input was supplied.
	 */
	public XliffAlignerInitializeInfo(File originalDocument, Locale sourceLocale, Locale targetLocale,
			String filtersVersion, Configuration config) {
		this(originalDocument, null, sourceLocale, targetLocale, filtersVersion, config);
	}

	public XliffAlignerInitializeInfo(String skeleton, Locale sourceLocale, Locale targetLocale, String filtersVersion,
			Configuration config) {
		this(null, skeleton, sourceLocale, targetLocale, filtersVersion, config);
	}

	private XliffAlignerInitializeInfo(File originalDocument, String skeleton, Locale sourceLocale, Locale targetLocale,
			String filtersVersion, Configuration configuration) {
		super();
		_originalDocument = originalDocument;
		_skeleton = skeleton;
		_sourceLocale = sourceLocale;
		_targetLocale = targetLocale;
		_filtersVersion = filtersVersion;
		_configuration = configuration;
	}

	public Configuration getConfiguration() {
		return _configuration;
	}

	public String getFiltersVersion() {
		return _filtersVersion;
	}

	public File getOriginalDocument() {
		return _originalDocument;
	}

	public String getSkeleton() {
		return _skeleton;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}
}
