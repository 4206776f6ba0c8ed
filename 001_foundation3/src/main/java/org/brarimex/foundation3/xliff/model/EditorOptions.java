/*
 * Holds per-document editing permissions and converts them to and from one attribute string of
 * key=value options separated by semicolons. readFromAttribute starts from the defaults (every
 * flag true, grading ALLOWED, provider ALL) and overrides only the keys it recognises.
 * persistToAttribute writes only the flags that are false, plus both enum settings, so reading a
 * persisted string back restores the same options.
 */
package org.brarimex.foundation3.xliff.model;

import org.apache.commons.lang.StringUtils;

public class EditorOptions {
	/**
	 * option() and toString() both return the lowercase text stored in the attribute, which
	 * readFromAttribute must match exactly.
	 */
	public enum GradingEnum {
		FORBIDDEN("forbidden"),
		ALLOWED("allowed"),
		REQUIRED("required");

		String _option;

		GradingEnum(String option) {
			_option = option;
		}

		public String option() {
			return _option;
		}

		@Override
		public String toString() {
			return _option;
		}
	}

	/**
	 * Each provider is stored in the attribute by its code string, not its enum name, and
	 * readFromAttribute compares codes exactly.
	 */
	public enum MTProviderEnum {
		ALL("0x0236"),
		GOOGLE("0x4064"),
		MICROSOFT("0x63AB"),
		WORLDLINGO("0xB990"),
		NONE("0x183D");

		String _option;

		MTProviderEnum(String option) {
			_option = option;
		}

		public String option() {
			return _option;
		}

		@Override
		public String toString() {
			return _option;
		}
	}

	/**
	 * Attribute key under which the provider code is stored.
	 */
	public static final String ALLOWEDMTPROVIDER = "swt_thread_model";
	public static final String CANADDFORMATTING = "canaddformatting";
	public static final String CANEDITSOURCE = "caneditsource";
	public static final String CANMERGE = "canmerge";
	public static final String CANUNLOCKEXACTS = "canunlockexacts";
	public static final String GRADING = "grading";
	public static final String CANSPLITMERGE = "canSplitMerge";
	public static final char OPTION_SEPARATOR = ';';
	public static final char OPTION_VALUE_SEPARATOR = '=';

	public static EditorOptions readFromAttribute(String attributeValue) {
		EditorOptions result = new EditorOptions();
		// A null, empty or whitespace-only value yields the defaults.
		if (StringUtils.isBlank(attributeValue)) {
			return result;
		}
		// String.split drops trailing empty strings, so the trailing separator that
		// persistToAttribute writes is harmless: "canmerge=false;grading=required;" gives two
		// options.
		String[] pairs = attributeValue.split(String.valueOf(OPTION_SEPARATOR));

		for (String option : pairs) {
			// Each option needs a '=' and a value, or pair[1] throws
			// ArrayIndexOutOfBoundsException; keys are compared case-sensitively, and unknown keys
			// are ignored.
			String[] pair = option.split(String.valueOf(OPTION_VALUE_SEPARATOR));

			if (CANMERGE.equals(pair[0])) {
				// Boolean.parseBoolean is true only for "true" in any letter case; any other
				// value, e.g. "yes", turns the option off.
				result.canMerge = Boolean.parseBoolean(pair[1]);
			}
			else if (CANSPLITMERGE.equals(pair[0])) {
				result.setCanSplitMerge(Boolean.parseBoolean(pair[1]));
			}
			else if (CANEDITSOURCE.equals(pair[0])) {
				result.canEditSource = Boolean.parseBoolean(pair[1]);
			}
			else if (CANUNLOCKEXACTS.equals(pair[0])) {
				result.canUnlockExacts = Boolean.parseBoolean(pair[1]);
			}
			else if (CANADDFORMATTING.equals(pair[0])) {
				result.canAddFormatting = Boolean.parseBoolean(pair[1]);
			}
			else if (ALLOWEDMTPROVIDER.equals(pair[0])) {
				String value = pair[1];
				if (MTProviderEnum.ALL.option().equals(value)) {
					result.allowedMTProvider = MTProviderEnum.ALL;
				}
				else if (MTProviderEnum.GOOGLE.option().equals(value)) {
					result.allowedMTProvider = MTProviderEnum.GOOGLE;
				}
				else if (MTProviderEnum.MICROSOFT.option().equals(value)) {
					result.allowedMTProvider = MTProviderEnum.MICROSOFT;
				}
				else if (MTProviderEnum.WORLDLINGO.option().equals(value)) {
					result.allowedMTProvider = MTProviderEnum.WORLDLINGO;
				}
				else {
					// An unrecognised provider code selects NONE rather than keeping the default
					// ALL.
					result.allowedMTProvider = MTProviderEnum.NONE;
				}
			}
			else if (GRADING.equals(pair[0])) {
				String value = pair[1];
				// An unrecognised grading value leaves the grading unchanged: ALLOWED, unless an
				// earlier option in the same string set it.
				if (GradingEnum.FORBIDDEN.option().equals(value)) {
					result.grading = GradingEnum.FORBIDDEN;
				}
				else if (GradingEnum.ALLOWED.option().equals(value)) {
					result.grading = GradingEnum.ALLOWED;
				}
				else if (GradingEnum.REQUIRED.option().equals(value)) {
					result.grading = GradingEnum.REQUIRED;
				}
			}
		}

		return result;
	}

	/**
	 * Defaults used when a key is absent from the attribute; persistToAttribute relies on them to
	 * leave true flags out.
	 */
	private boolean canMerge = true;
	private boolean _canSplitMerge = true;
	private boolean canEditSource = true;
	private boolean canUnlockExacts = true;
	private boolean canAddFormatting = true;
	private GradingEnum grading = GradingEnum.ALLOWED;
	private MTProviderEnum allowedMTProvider = MTProviderEnum.ALL;

	/**
	 * @return the allowedMTProvider
	 */
	public MTProviderEnum getAllowedMTProvider() {
		return allowedMTProvider;
	}

	/**
	 * @return the grading
	 */
	public GradingEnum getGrading() {
		return grading;
	}

	/**
	 * @return the canAddFormatting
	 */
	public boolean isCanAddFormatting() {
		return canAddFormatting;
	}

	/**
	 * @return the canEditSource
	 */
	public boolean isCanEditSource() {
		return canEditSource;
	}

	/**
	 * @return the canMerge
	 */
	public boolean isCanMerge() {
		return canMerge;
	}

	public boolean isCanSplitMerge() {
		return _canSplitMerge;
	}

	/**
	 * @return the canUnlockExacts
	 */
	public boolean isCanUnlockExacts() {
		return canUnlockExacts;
	}

	public String persistToAttribute() {
		StringBuilder result = new StringBuilder();

		// Only false flags are written, because absent keys read back as true.
		if (!canMerge) {
			result.append(CANMERGE).append(OPTION_VALUE_SEPARATOR);
			result.append(Boolean.toString(false)).append(OPTION_SEPARATOR);
		}

		if (!isCanSplitMerge()) {
			result.append(CANSPLITMERGE).append(OPTION_VALUE_SEPARATOR);
			result.append(Boolean.toString(false)).append(OPTION_SEPARATOR);
		}

		if (!canEditSource) {
			result.append(CANEDITSOURCE).append(OPTION_VALUE_SEPARATOR);
			result.append(Boolean.toString(false)).append(OPTION_SEPARATOR);
		}

		if (!canUnlockExacts) {
			result.append(CANUNLOCKEXACTS).append(OPTION_VALUE_SEPARATOR);
			result.append(Boolean.toString(false)).append(OPTION_SEPARATOR);
		}

		if (!canAddFormatting) {
			result.append(CANADDFORMATTING).append(OPTION_VALUE_SEPARATOR);
			result.append(Boolean.toString(false)).append(OPTION_SEPARATOR);
		}

		// The enums are written whenever they are non-null, so even default options give a
		// non-empty string; a null provider is left out and reads back as ALL.
		if (allowedMTProvider != null) {
			result.append(ALLOWEDMTPROVIDER).append(OPTION_VALUE_SEPARATOR);
			result.append(allowedMTProvider.option()).append(OPTION_SEPARATOR);
		}

		if (grading != null) {
			result.append(GRADING).append(OPTION_VALUE_SEPARATOR);
			result.append(grading.option()).append(OPTION_SEPARATOR);
		}

		// Null only when both enums are null and every flag is true.
		if (result.length() > 0) {
			return result.toString();
		}

		return null;
	}

	/**
	 * @param allowedMTProvider
	 *            the allowedMTProvider to set
	 */
	public void setAllowedMTProvider(MTProviderEnum allowedMTProvider) {
		this.allowedMTProvider = allowedMTProvider;
	}

	/**
	 * @param canAddFormatting
	 *            the canAddFormatting to set
	 */
	public void setCanAddFormatting(boolean canAddFormatting) {
		this.canAddFormatting = canAddFormatting;
	}

	/**
	 * @param canEditSource
	 *            the canEditSource to set
	 */
	public void setCanEditSource(boolean canEditSource) {
		this.canEditSource = canEditSource;
	}

	/**
	 * @param canMerge
	 *            the canMerge to set
	 */
	public void setCanMerge(boolean canMerge) {
		this.canMerge = canMerge;
	}

	public void setCanSplitMerge(boolean canSplitMerge) {
		_canSplitMerge = canSplitMerge;
	}

	/**
	 * @param canUnlockExacts
	 *            the canUnlockExacts to set
	 */
	public void setCanUnlockExacts(boolean canUnlockExacts) {
		this.canUnlockExacts = canUnlockExacts;
	}

	/**
	 * @param grading
	 *            the grading to set
	 */
	public void setGrading(GradingEnum grading) {
		this.grading = grading;
	}
}
