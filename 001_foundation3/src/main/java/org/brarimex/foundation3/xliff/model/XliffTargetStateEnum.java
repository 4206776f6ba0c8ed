/*
 * Target states, each paired with its XLIFF attribute spelling; the x-prefixed ones are
 * extensions. XliffTarget turns a spelling into the constant name by dropping x-, uppercasing and
 * replacing hyphens with underscores.
 */
package org.brarimex.foundation3.xliff.model;

public enum XliffTargetStateEnum {
    FINAL("final"),

    NEEDS_ADAPTATION("needs-adaptation"),

    NEEDS_L10N("needs-l10n"),

    NEEDS_REVIEW_ADAPTATION("needs-review-adaptation"),

    NEEDS_REVIEW_L10N("needs-review-l10n"),

    NEEDS_REVIEW_TRANSLATION("needs-review-translation"),

    NEEDS_TRANSLATION("needs-translation"),

    NEW("new"),

    SIGNED_OFF("signed-off"),

    TRANSLATED("translated"),

    EXCLUDED("x-excluded"),

    TSRREVIEWED("x-TSRreviewed");

    private String _value;

    XliffTargetStateEnum(String value) {
        _value = value;
    }

    public String getState() {
        return _value;
    }

}
