/*
 * State qualifiers for a target, each paired with its XLIFF attribute spelling. XliffTarget reads
 * a spelling by dropping x-, uppercasing and turning hyphens into underscores, so
 * x-in-context-match becomes IN_CONTEXT_MATCH, and it writes getQualifier back. A spelling that
 * matches no constant leaves the qualifier null.
 */
package org.brarimex.foundation3.xliff.model;

public enum XliffTargetStateQualifierEnum {
    EXACT_MATCH("exact-match"),

    FUZZY_MATCH("fuzzy-match"),

    ID_MATCH("id-match"),

    LEVERAGED_GLOSSARY("leveraged-glossary"),

    LEVERAGED_INHERITED("leveraged-inherited"),

    LEVERAGED_MT("leveraged-mt"),

    LEVERAGED_REPOSITORY("leveraged-repository"),

    LEVERAGED_TM("leveraged-tm"),

    MT_SUGGESTION("mt-suggestion"),

    REJECTED_GRAMMAR("rejected-grammar"),

    REJECTED_INACCURATE("rejected-inaccurate"),

    REJECTED_LENGTH("rejected-length"),

    REJECTED_SPELLING("rejected-spelling"),

    TM_SUGGESTION("tm-suggestion"),

    NO_MATCH("x-no-match"),

    IN_CONTEXT_MATCH("x-in-context-match"),

    GOLDEN_MATCH("x-golden-match"),

    ALIGNED("x-aligned"),

	CLIENT_PROVIDED("x-client-provided");

    private String _qualifier;

    XliffTargetStateQualifierEnum(String qualifier) {
        _qualifier = qualifier;
    }

    public String getQualifier() {
        return _qualifier;
    }

}
