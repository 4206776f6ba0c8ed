/*
 * Parses the packed string that LeverageAttributeBuilder makes, read from one Solr request
 * parameter, into plain and range leverage attributes appended to the two lists the caller passes.
 * The parameter is split on unescaped '°', each piece on unescaped '¤', and each word is then
 * unescaped. The word count picks the shape: five or six words form a range, and any other count
 * of at least two forms a name/value attribute. Malformed input throws RuntimeException with a
 * localised message.
 */
package org.brarimex.foundation3.solr.util;

import java.util.List;

import org.apache.solr.common.params.SolrParams;
import org.brarimex.foundation3.solr.leverage.LeverageAttribute;
import org.brarimex.foundation3.solr.leverage.LeverageRangeAtribute;

public class LeverageAttributeParser {

    /**
     * Adds nothing when the params or the parameter are missing. "price¤[¤10¤20¤)¤2" gives a range
     * on price from 10 inclusive to 20 exclusive with priority 2.
     */
    public static void parseLeverageAttributes(SolrParams solrParams,
            String param,
            List<LeverageAttribute> leverageAttributeList,
            List<LeverageRangeAtribute> leverageRangeAtributeList) {
        String[] attrStrList = getAttributeParams(solrParams, param);
        if (attrStrList == null) {
            return;
        }

        for (int i = 0; i < attrStrList.length; i++) {
            String[] words =
                    StrUtil.split(attrStrList[i], '\u00a4', '\\');

            if (words != null) {
                for (int j = 0; j < words.length; j++) {
                    words[j] = StrUtil.unescape(words[j], '\\');
                }
            }

            if (words.length < 2) {
                throw new RuntimeException(String
                        .format(Messages
                                .getString("LeverageAttributeParser.2"), //$NON-NLS-1$
                            attrStrList[i]));
            }

            // Counts of four, or of seven and more, go to the plain branch, where words after the
            // second are ignored.
            if (words.length == 5 || words.length == 6) {
                final LeverageRangeAtribute leverageRangeAtribute =
                        createRangeAttribute(words);

                leverageRangeAtributeList.add(leverageRangeAtribute);
            } else {
                LeverageAttribute leverageAttribute =
                        new LeverageAttribute(words[0], words[1]);

                if (words.length == 3) {
                    float priority = castFloat(words[2]);

                    // A priority below 1.0 has its sign flipped, so -2 becomes 2.
                    if (priority < 1.0f) {
                        priority *= -1.0f;
                    }

                    leverageAttribute.setPriority(priority);
                }

                leverageAttributeList.add(leverageAttribute);
            }

        }
    }

    private LeverageAttributeParser() {
        super();
    }

    /**
     * Parses with Float.valueOf, which also takes forms such as "1e3" or "NaN"; any failure
     * becomes a RuntimeException naming the text.
     */
    private static float castFloat(final String val) {
        float retVal = 0L;

        try {
            retVal = Float.valueOf(val);
        } catch (final Exception e) {
            throw new RuntimeException(
                    String.format(Messages
                            .getString("LeverageAttributeParser.1"), //$NON-NLS-1$
                        val));
        }

        return retVal;
    }

    private static long castLong(final String val) {
        long retVal = 0L;

        try {
            retVal = Long.valueOf(val);
        } catch (final Exception e) {
            throw new RuntimeException(
                    String.format(Messages
                            .getString("LeverageAttributeParser.0"), //$NON-NLS-1$
                        val));
        }

        return retVal;
    }

    /**
     * Reads the five fixed words as field name, "[" for an inclusive start (any other word means
     * exclusive), from, to, and "]" for an inclusive end. An optional sixth word is the priority,
     * sign-flipped below 1.0 as for plain attributes.
     */
    private static LeverageRangeAtribute
            createRangeAttribute(final String[] words) {
        final LeverageRangeAtribute leverageRangeAtribute =
                new LeverageRangeAtribute();

        if (words.length > 6) {
            throw new RuntimeException(Messages
                    .getString("LeverageAttributeParser.3")); //$NON-NLS-1$
        }

        leverageRangeAtribute.setFieldName(words[0]);
        leverageRangeAtribute.setIncludeStart(words[1].equals("[")); //$NON-NLS-1$
        leverageRangeAtribute.setFrom(castLong(words[2]));
        leverageRangeAtribute.setTo(castLong(words[3]));
        leverageRangeAtribute.setIncludeEnd(words[4].equals("]")); //$NON-NLS-1$

        if (words.length == 6) {
            float priority = castFloat(words[5]);

            if (priority < 1.0f) {
                priority *= -1.0f;
            }

            leverageRangeAtribute.setPriority(priority);
        }

        return leverageRangeAtribute;
    }

    /**
     * Returns null when there are no params or the parameter is absent.
     */
    private static String[]
            getAttributeParams(SolrParams solrParams, String param) {
        String attrs = null;

        if (solrParams != null) {
            attrs = solrParams.get(param);
            if (attrs != null) {
                return StrUtil.split(attrs, '\u00b0', '\\');
            }
        }

        return null;
    }
}
