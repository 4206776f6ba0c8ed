package org.brarimex.foundation3.solr.leverage;

public class LeverageConstants {

	protected static final float FULL_BOOST = 5.0f;
	
	protected static final float EXACT_BOOST = 10.0f;

	/**
	 * Name reported by LengthBoostFunction.name().
	 */
	protected static final String TU_LENGTH_FUNCTION_NAME = "tu-length-function";

	/**
	 * Prefix of every request parameter name below, e.g. "tuqp.ffn".
	 */
	public static final String NAME = "tuqp";

	// old behaviour identifier
	public static final String OLD_BEHAVIOUR = NAME + ".ob";

	// parameter for defining the field name for phrase queries
	public static final String FULL_FIELD_NAME_PARAM = NAME + ".ffn";

	// fuzzy treshold parameter
	public static final String FUZZY_TRESHOLD = NAME + ".ft";

	// parameter for defining the field name in context queries(e.g languages_.en, domains_optionIds)
	public static final String SINGLE_FIELD_NAME_PARAM = NAME + ".sfn";

	// parameter for defining content range start
	public final static String OPEN_RANGE_INCLUSIVE = "[";

	// parameter for defining content range finish
	public final static String CLOSE_RANGE_INCLUSIVE = "]";

	// parameter for defining context attributes
	public static final String CONTEXT_MODE_ATTRIBUTES = NAME + ".cma";

	// parameter for defining the exact field name
	public static final String EXACT_FIELD_NAME_PARAM = NAME + ".efn";
	
	// parameter for defining the exact field value
	public static final String EXACT_FIELD_VALUE = NAME + ".efv";

	// parameter for leverage attribute priority
	public static final String PRIORITY_ATTRIBUTES = NAME + ".pa";

	// parameter for defining the fields for length-based boosting
	public static final String LENGTH_FIELD_NAME_PARAM = NAME + ".lfn";

	// maximum number of boolean clauses
	protected static final int MAX_CLAUSE = 256;

	// minimum document frequency to keep the fuzzy terms
	protected static final int MIN_DOC_FREQ = 256;
	

	public final static String DEFAULT_FUZZY_TRESHOLD = "70";

	/**
	 * Used by LeverageAttributeRangeQuery.toString to enclose the attribute list.
	 */
	protected final static String OPEN_CURL = "(";

	protected final static String CLOSE_CURL = ")";

	protected final static String COMMA = ",";

	public static final char BACKSLASH = '\\';

	/**
	 * This delimiter and the separator below are non-ASCII, so sources must be compiled with a
	 * matching encoding.
	 */
	public static final char ATTRIBUTE_DELIMITER = '°';

	public static final char ATTRIBUTE_SEPARATOR = '¤';
}
