/*
 * Loads the supported language codes from a JSON response, reading the language field of each
 * object in data.languages, and keeps them sorted for membership checks. Locales map to service
 * codes and are joined with a vertical bar into the direction, as in the page-based provider.
 * Unlike there, Hebrew sources are not mapped to iw and Chinese targets are shortened. The list is
 * fetched once, in the constructor.
 */
package org.brarimex.foundation3.translationservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.IHttpResponseParser;
import org.brarimex.foundation3.httpclient.impl.HttpExecutor;
import org.brarimex.foundation3.httpclient.model.GetRequest;
import org.brarimex.foundation3.translationservice.model.AutentificacionException;
import org.brarimex.foundation3.translationservice.model.LocaleException;

public class GooglePremiumLanguageProvider extends AbstractLanguageProvider
{

    private static final String DATA = "data";
    
    private static final String LANGUAGES = "languages";
    
    private static final String LANGUAGE = "language";
    
    private String[] _languages;

    /**
     * The key is used only to build the error message. Any failure while loading, whatever its
     * cause, is reported as a wrong key.
     */
    protected GooglePremiumLanguageProvider(HttpExecutor engine, String httpAddress, String premiumKey)
    {
        super(engine, httpAddress);
        try {
            loadLanguages();
        }
        catch(Exception e) {
            throw new AutentificacionException(String.format("Wrong google premium key '%s' ", premiumKey));//$NON-NLS-1$
        }
    }

    @Override
    public String getLanguageDirection(Locale source, Locale target)
    {
        // Joins the checked source and target codes with a vertical bar; language codes en and fr
        // give en|fr.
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
            throw new LocaleException(Messages.getString( "GoogleLanguageProvider.3" )); //$NON-NLS-1$
        }
        String code;
        // Chinese locales become zh-CN; Hebrew keeps its plain language code on this side.
        if (locale.isChinese())
        {
            code = "zh-CN";
        }
        else
        {
            code = locale.getLanguage();
        }
        // The array comes from a sorted set, which binary search requires. A code not listed
        // raises LocaleException.
        if (Arrays.binarySearch(_languages, code) < 0)
        {
            throw new LocaleException(String.format(Messages
                    .getString( "GoogleLanguageProvider.6" ), locale.getCode(), "Google Translations"));
        }
        return code;
    }

    @Override
    public String getTargetLanguage(Locale locale)
    {
        if (locale == null)
        {
            throw new LocaleException(Messages.getString( "GoogleLanguageProvider.7" )); //$NON-NLS-1$
        }
        // zh-CN and zh-TW targets are both shortened to "zh", unlike on the source side. Other
        // codes except Hebrew's "iw" use the bare language.
        String code = (locale.isHebrew() ? "iw" : locale.getCode());
        if (code.startsWith("zh-CN") || code.startsWith("zh-TW"))
        {
            code = code.substring(0, 2);
        }
        else if (!locale.isHebrew())
        {
            code = locale.getLanguage();
        }
        // A zh-CN or zh-TW target is checked as zh, so it passes only if zh itself is listed.
        if (Arrays.binarySearch(_languages, code) < 0)
        {
            throw new LocaleException(String.format(Messages.getString( "GoogleLanguageProvider.13" ), locale.getCode(), "Google Translations"));
        }
        return code;
    }

    @Override
    protected void loadLanguages()
    {
        // Skips the fetch once a list is present, so the constructor's call is the one that fills
        // it.
        if (_languages == null)
        {
            _languages = getEngine().execute(new GetRequest(getHttpAddress()),
                new IHttpResponseParser<String[]>()
                {
                    @Override
                    public String[] parse(String response)
                    {
                        SortedSet<String> languages = new TreeSet<String>();
                        
                        ObjectMapper mapper = null;
                        JsonNode node = null;
                        try {
                            // A null response yields an empty list, as does JSON with no data
                            // field or a data object without languages. Every later lookup then
                            // fails.
                            if(response != null) {
                                mapper = new ObjectMapper();
                                node = mapper.readTree(response);
                                if(node.findValue(DATA) != null) {
                                    JsonNode objectNode = node.get(DATA);
                                    if(objectNode.has(LANGUAGES)) {
                                        // Each languages entry is read as an object with a
                                        // language field, such as {"language": "en"}, and that
                                        // field's text is added to the set.
                                        ArrayNode objectArrayNode = (ArrayNode) objectNode.get(LANGUAGES);
                                        for(int index = 0; index < objectArrayNode.size(); index++) {
                                            JsonNode innerNode = objectArrayNode.get(index);
                                            String key = innerNode.get(LANGUAGE).asText();
                                            if(key != null) {
                                                languages.add(key);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (IOException e1) {
                            // A JSON read error becomes an unchecked exception that carries a
                            // formatted message in place of the parse error.
                            throw new RuntimeException(String.format(Messages
                                            .getString( "GooglePremiumTranslationService.1" ), //$NON-NLS-1$
                                            "Google Premium Translations"));
                        }
                        return languages.toArray(new String[languages.size()]);
                    }
                });
        }
    }
}
