/*
 * Mutable wrapper around one ICU ULocale, so a locale can be passed and later replaced by
 * reference; the no-argument constructor leaves it null.
 */
package org.brarimex.foundation3.solr.model.analyzer;

import com.ibm.icu.util.ULocale;

public class LocaleHolder {
    private ULocale _locale;

    public LocaleHolder() {
    }

    public LocaleHolder(ULocale locale) {
        _locale = locale;
    }

    public ULocale getLocale() {
        return _locale;
    }

    public void setLocale(ULocale locale) {
        _locale = locale;
    }

}
