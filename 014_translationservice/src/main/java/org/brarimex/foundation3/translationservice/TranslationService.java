/*
 * Contract for a named translation backend that reports whether a locale pair is supported and
 * translates either one text or an array of texts.
 */
package org.brarimex.foundation3.translationservice;

import org.brarimex.foundation.locale.Locale;

public interface TranslationService
{
    String getServiceName();

    boolean isLanguageDirectionSupported(Locale sourceLocale,
                                         Locale targetLocale);

    String translate(String sourceText,
                     Locale sourceLocale,
                     Locale targetLocale);

    String[] translate(String[] sourceTexts,
                       Locale sourceLocale,
                       Locale targetLocale);
}
