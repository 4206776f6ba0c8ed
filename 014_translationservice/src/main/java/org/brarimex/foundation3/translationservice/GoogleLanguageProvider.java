/*
 * Fetches the service page once, collects the language codes listed in the options after the
 * target-language div, and keeps them sorted for lookups. Source and target locales are each
 * mapped to a service code, checked against that list, and joined with a vertical bar into the
 * direction. The mappings differ between the two sides, so the same locale can give different
 * codes.
 */
package org.brarimex.foundation3.translationservice;

import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.IHttpResponseParser;
import org.brarimex.foundation3.httpclient.impl.HttpExecutor;
import org.brarimex.foundation3.httpclient.model.GetRequest;
import org.brarimex.foundation3.translationservice.model.LocaleException;

class GoogleLanguageProvider extends AbstractLanguageProvider
{
    /**
     * Group 2 captures two lowercase letters with an optional hyphen and two capitals, such as en
     * or zh-CN.
     */
    private static final Pattern LANGUAGE = Pattern.compile("<option\\s+(SELECTED\\s+)?value=\"?([a-z]{2}(-[A-Z]{2})?)\"?>"); //$NON-NLS-1$

    private static final Pattern LANGUAGES_END = Pattern.compile("</select>"); //$NON-NLS-1$

    private static final Pattern LANGUAGES_START = Pattern
            .compile("<div\\s+id=\"?gt-lang-tgt\"?>"); //$NON-NLS-1$

    private String[] _languages;

    /**
     * A fetch or parse failure here is not wrapped and reaches the caller unchanged.
     */
    GoogleLanguageProvider(HttpExecutor engine, String httpAddress)
    {
        super(engine, httpAddress);
        loadLanguages();
    }

    @Override
    public String getLanguageDirection(Locale source, Locale target)
    {
        // Both sides are checked before joining; with language codes en and fr the result is
        // en|fr. An unknown code on either side raises LocaleException.
        StringBuilder builder = new StringBuilder();
        builder.append(getSourceLanguage(source)).append('|')
                .append(getTargetLanguage(target));
        return builder.toString();
    }

    @Override
    public String getSourceLanguage(Locale locale)
    {
        if (locale == null)
        {
            throw new LocaleException(
                    Messages.getString( "GoogleLanguageProvider.3" )); //$NON-NLS-1$
        }
        String code;
        // Hebrew becomes iw, and any locale for which isChinese holds becomes zh-CN on the source
        // side; the target side keeps zh-TW apart.
        if (locale.isHebrew())
        {
            code = "iw";
        }
        else if (locale.isChinese())
        {
            code = "zh-CN";
        }
        else
        {
            code = locale.getLanguage();
        }
        // Binary search relies on the array coming from a sorted set.
        if (Arrays.binarySearch(_languages, code) < 0)
        {
            throw new LocaleException(String.format(Messages
                    .getString( "GoogleLanguageProvider.6" ), //$NON-NLS-1$
                    locale.getCode(), "Google Translations"));
        }
        return code;
    }

    @Override
    public String getTargetLanguage(Locale locale)
    {
        if (locale == null)
        {
            throw new LocaleException(
                    Messages.getString( "GoogleLanguageProvider.7" )); //$NON-NLS-1$
        }
        String code = (locale.isHebrew() ? "iw" : locale.getCode());
        // Bare "zh" becomes "zh-CN". Codes starting with zh-CN or zh-TW are cut to those five
        // characters, e.g. "zh-TW-x" becomes "zh-TW". All other codes except Hebrew's "iw" fall
        // back to the bare language.
        if ("zh".equals(code))
        {
            code = "zh-CN";
        }
        else if (code.startsWith("zh-CN") || code.startsWith("zh-TW"))
        {
            code = code.substring(0, 5);
        }
        else if (!locale.isHebrew())
        {
            code = locale.getLanguage();
        }
        // The membership check runs on the narrowed code, so a zh-TW target passes only if the
        // page lists zh-TW itself.
        if (Arrays.binarySearch(_languages, code) < 0)
        {
            throw new LocaleException(String.format(Messages.getString( "GoogleLanguageProvider.13" ),
                    locale.getCode(),
                    "Google Translations"));
        }
        return code;
    }

    @Override
    protected void loadLanguages()
    {
        // The list is fetched only while it is still null, so later calls reuse the first result.
        // A page without the target div yields an empty list, and every lookup then fails.
        if (_languages == null)
        {
            _languages = getEngine().execute(new GetRequest(getHttpAddress()),
                new IHttpResponseParser<String[]>()
                {
                    @Override
                    public String[] parse(String response)
                    {
                        SortedSet<String> languages = new TreeSet<String>();
                        Matcher matcher = LANGUAGES_START.matcher(response);
                        if (matcher.find(0))
                        {
                            int start = matcher.end();
                            matcher = LANGUAGES_END.matcher(response);
                            int end = (matcher.find(start) ? matcher.start()
                                    : response.length());
                            matcher = LANGUAGE.matcher(response);
                            // Matches are taken from the div's end up to the first closing select
                            // tag after it, or to the page's end if there is none. Each search
                            // resumes after the previous match.
                            for (; matcher.find(start)
                                    && (matcher.start() < end); start = matcher
                                    .end())
                            {
                                languages.add(matcher.group(2));
                            }
                        }
                        return languages.toArray(new String[languages.size()]);
                    }
                });
        }
    }
}
