/*
 * Maps locale codes to a service's language codes: two-letter codes, with Chinese variants mapped
 * to underscore forms. It loads no language list, and its language direction joins the raw locale
 * codes rather than converted ones.
 */
package org.brarimex.foundation3.translationservice;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.impl.HttpExecutor;

public class WorldLingoLanguageProvider extends AbstractLanguageProvider
{
    protected WorldLingoLanguageProvider(final HttpExecutor engine,
                                         final String httpAddress) {
        super(engine, httpAddress);
    }

    /**
     * Chinese variants match case-insensitively: "zh-CN" gives "zh_CN" and "zh-HK" gives "zh_TW";
     * null or empty gives null.
     */
    public String convert(final String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }

        if ("zh-cn".equalsIgnoreCase(code)) {
            return "zh_CN";
        }

        if ("zh-tw".equalsIgnoreCase(code) || "zh-sg".equalsIgnoreCase(code) || "zh-hk".equalsIgnoreCase(code)) {
            return "zh_TW";
        }

        String languageCode = code;

        // Other codes keep their first two characters, so "en-US" becomes "en" and any other zh
        // variant, such as "zh-MO", falls back to "zh_CN".
        if (languageCode.length() > 2) {
            languageCode = languageCode.substring(0, 2);
        }

        if (languageCode.equals("zh")) {
            return "zh_CN";
        }

        return languageCode;
    }

    @Override
    public String getLanguageDirection(final Locale source,
                                       final Locale target) {
        // Uses the unconverted codes, so en-US to de-DE gives "en-US_de-DE".
        String languageDirection = String.format("%s_%s", source.getCode(), target.getCode());

        return languageDirection;
    }

    @Override
    public String getSourceLanguage(final Locale locale) {
        return convert(locale.getCode());
    }

    @Override
    public String getTargetLanguage(final Locale locale) {
        return convert(locale.getCode());
    }

    @Override
    protected void loadLanguages() {}
}
