/*
 * Turns field-name patterns into matchers: an exact name, a prefix with a trailing '*', a suffix
 * with a leading '*', text on both sides of one '*', a lone '*' for every name, or NONE when
 * nothing usable is given. Comma-separated values from request parameters or init arguments are
 * split by addToList and joined by newInstanceFromList, whose check passes if any part matches.
 * check tests a name, while setField builds a target name from the pattern parts and hands it to
 * UpdateProcessorHelper.field; wrapForbidden puts a reserved-name filter in front of check.
 */
package org.brarimex.foundation3.solr.update;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.update.AddUpdateCommand;

abstract class FieldNameTool {
    /**
     * Matcher for a lone '*': accepts every name, null included, and passes the given name on
     * unchanged.
     */
    static final FieldNameTool ALL = new FieldNameTool() {
        @Override
        public boolean check(final String fieldName) {
            return true;
        }

        @Override
        boolean isAll() {
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        void setField(final SolrInputDocument doc, final StringBuilder tmpBuf, final String fieldName, final Object val) {
            // Clearing first keeps any earlier contents of tmpBuf out of the built name.
            tmpBuf.setLength(0);
            tmpBuf.append(fieldName);
            UpdateProcessorHelper.field(doc, tmpBuf.toString(), val);
        }
    };

    /**
     * Reserved names that a wrapForbidden matcher rejects; filled once in the static block below.
     */
    static final Set<String> FORBIDDEN = new HashSet<String>();

    /**
     * Result when no pattern is given or none survives parsing: check is always false and setField
     * does nothing.
     */
    static final FieldNameTool NONE = new FieldNameTool() {
        @Override
        public boolean check(final String fieldName) {
            return false;
        }

        @Override
        boolean isNone() {
            return true;
        }

        @Override
        void setField(final SolrInputDocument doc, final StringBuilder tmpBuf, final String fieldName,
                final Object val) {
        }
    };

    static {

        FORBIDDEN.add("_id_");
        FORBIDDEN.add("_history_");
        FORBIDDEN.add("_session_");
        FORBIDDEN.add("_context_");
        FORBIDDEN.add("_revision_");
        FORBIDDEN.add("_version_");

    }

    /**
     * Letters, '_' and '-' are allowed at any index, digits and '.' only when i is not 0; for
     * example "a1.b" passes, while "1a" fails at index 0.
     */
    @Deprecated
    public static boolean isValidChar(final CharSequence input, final int i) {
        final char c = input.charAt(i);
        return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
                || i != 0 && (c >= '0' && c <= '9' || c == '.');
    }

    /**
     * The first get only tests that the parameter exists; the loop then visits every entry with
     * that key, whose String[] value takes the array branch. Returns NONE when the parameter is
     * absent or no value yields a pattern.
     */
    public static FieldNameTool newInstance(final AddUpdateCommand cmd, final String key) {
        String val = cmd.getReq().getParams().get(key);
        if (val != null) {
            List<FieldNameTool> list = new ArrayList<FieldNameTool>(3);
            for (Map.Entry<String, String[]> p : cmd.getReq().getParams()) {
                if (p.getKey().equals(key)) {
                    Object val0 = p.getValue();
                    if (val0 instanceof Collection) {
                        for (Object v : (Collection<?>) val0) {
                            addToList(list, v.toString());
                        }
                    } else if (val0 instanceof Object[]) {
                        for (Object v : (Object[]) val0) {
                            addToList(list, v.toString());
                        }
                    } else if (val0 != null) {
                        addToList(list, val0.toString());
                    }
                }
            }
            if (list.size() > 0) {
                return newInstanceFromList(list);
            }
        }

        return NONE;
    }

    /**
     * Splits one value on commas and adds one matcher per token. Leading whitespace is skipped by
     * moving start, trailing whitespace is counted in ws and trimmed, and empty tokens or tokens
     * with a second '*' or a disallowed character are dropped silently. Example: " a* , *_s,9x"
     * adds a prefix matcher for "a" and a suffix matcher for "_s", and drops "9x".
     */
    private static void addToList(final List<FieldNameTool> list, final Object o) {
        if (o == null) {
            return;
        }
        String str = o.toString();
        int star = -1;
        int start = 0;
        boolean valid = true;
        int ws = 0;
        char c;
        // Runs one step past the end, where a virtual ',' closes the last token.
        for (int i = 0; i <= str.length(); ++i) {
            if (str.length() == i) {
                c = ',';
            } else {
                c = str.charAt(i);
            }

            if (Character.isWhitespace(c)) {
                // i - start stays 0 until a token character is seen, which separates leading
                // whitespace from trailing whitespace.
                if (i - start > 0) {
                    ++ws;
                } else {
                    ++start;
                }
            } else if (c == ',') {
                if (valid) {
                    // end excludes trailing whitespace, so j is the trimmed token length; star,
                    // start and end are all absolute indexes into str.
                    int end = i - ws;
                    int j = end - start;
                    if (j > 0) {
                        if (star < 0) {
                            list.add(newExactInstance(str.substring(start, end)));
                        } else if (star == start) {
                            if (j > 1) {
                                list.add(newSuffixInstance(str.substring(start + 1, end)));
                            } else {
                                list.add(FieldNameTool.ALL);
                            }
                        } else if (star == end - 1) {
                            list.add(newPrefixInstance(str.substring(start, star)));
                        } else {
                            list.add(newCircumfixInstance(str.substring(start, star), str.substring(star + 1, end)));
                        }
                    }

                }

                start = i + 1;
                star = -1;
                ws = 0;
                valid = true;
            } else {
                // A token character after interior whitespace, as in "a b", throws
                // IllegalArgumentException instead of being dropped.
                if (ws > 0) {
                    throw new IllegalArgumentException();
                }
                if (c == '*') {
                    if (star < 0) {
                        star = i;
                    } else {
                        valid = false;
                    }
                } else if (!isValidChar(str.subSequence(start, i + 1), i - start)) {
                    valid = false;
                }
            }
        }
    }

    private static boolean findAll(final List<FieldNameTool> list) {
        for (FieldNameTool t : list) {
            if (t.isAll()) {
                return true;
            }
        }

        return false;
    }

    /**
     * check requires a length of at least pref plus suf so the two parts cannot overlap: for
     * "ab*ba", "aba" starts with "ab" and ends with "ba" but fails because 3 < 4. setField sends
     * pref + fieldName + suf.
     */
    private static FieldNameTool newCircumfixInstance(String pref, final String suf) {
        return new FieldNameTool() {
            @Override
            public boolean check(final String fieldName) {
                return fieldName != null && fieldName.length() >= pref.length() + suf.length()
                        && fieldName.endsWith(suf) && fieldName.startsWith(pref);
            }

            @SuppressWarnings("deprecation")
            @Override
            void setField(final SolrInputDocument doc, final StringBuilder tmpBuf, final String fieldName,
                    final Object val) {
                tmpBuf.setLength(0);
                tmpBuf.append(pref);
                tmpBuf.append(fieldName);
                tmpBuf.append(suf);
                UpdateProcessorHelper.field(doc, tmpBuf.toString(), val);
            }
        };
    }

    /**
     * check compares names with the pattern; setField ignores fieldName and always uses the
     * pattern text.
     */
    private static FieldNameTool newExactInstance(final String str) {
        return new FieldNameTool() {
            @Override
            public boolean check(final String fieldName) {
                return str.equals(fieldName);
            }

            @Override
            void setField(final SolrInputDocument doc, final StringBuilder tmpBuf, final String fieldName,
                    final Object val) {
                UpdateProcessorHelper.field(doc, str, val);
            }
        };
    }

    /**
     * When any part is ALL, the result accepts every name and reports isAll; otherwise check
     * passes if any part accepts. setField always calls every part in list order, so patterns
     * "a*,*_s" with fieldName "x" produce "ax" and then "x_s".
     */
    private static FieldNameTool newInstanceFromList(final List<FieldNameTool> list) {
        boolean all = findAll(list);

        if (all) {
            return new FieldNameTool() {
                @Override
                public boolean check(final String fieldName) {
                    return true;
                }

                @Override
                boolean isAll() {
                    return true;
                }

                @Override
                void setField(final SolrInputDocument doc, final StringBuilder tmpBuf, final String fieldName,
                        final Object val) {
                    for (FieldNameTool s : list) {
                        s.setField(doc, tmpBuf, fieldName, val);
                    }
                }
            };
        } else {
            return new FieldNameTool() {
                @Override
                public boolean check(final String fieldName) {
                    for (FieldNameTool s : list) {
                        if (s.check(fieldName)) {
                            return true;
                        }
                    }

                    return false;
                }

                @Override
                void setField(final SolrInputDocument doc, final StringBuilder tmpBuf, final String fieldName,
                        final Object val) {
                    for (FieldNameTool s : list) {
                        s.setField(doc, tmpBuf, fieldName, val);
                    }
                }
            };

        }
    }

    /**
     * setField prepends the prefix, e.g. prefix "a_" with "x" gives "a_x".
     */
    private static FieldNameTool newPrefixInstance(final String pref) {
        return new FieldNameTool() {
            @Override
            public boolean check(final String fieldName) {
                return fieldName != null && fieldName.length() >= pref.length() && fieldName.startsWith(pref);
            }

            @SuppressWarnings("deprecation")
            @Override
            void setField(final SolrInputDocument doc, final StringBuilder tmpBuf, final String fieldName,
                    final Object val) {
                tmpBuf.setLength(0);
                tmpBuf.append(pref);
                tmpBuf.append(fieldName);
                UpdateProcessorHelper.field(doc, tmpBuf.toString(), val);
            }
        };
    }

    /**
     * setField appends the suffix, e.g. "x" with suffix "_s" gives "x_s".
     */
    private static FieldNameTool newSuffixInstance(final String suf) {
        return new FieldNameTool() {
            @Override
            public boolean check(final String fieldName) {
                return fieldName != null && fieldName.length() >= suf.length() && fieldName.endsWith(suf);
            }

            @SuppressWarnings("deprecation")
            @Override
            void setField(final SolrInputDocument doc, final StringBuilder tmpBuf, final String fieldName,
                    final Object val) {
                tmpBuf.setLength(0);
                tmpBuf.append(fieldName);
                tmpBuf.append(suf);
                UpdateProcessorHelper.field(doc, tmpBuf.toString(), val);
            }
        };
    }

    /**
     * ALL, and a combined matcher that holds it, accept null; the single-pattern matchers and NONE
     * return false for it.
     */
    abstract boolean check(String fieldName);

    /**
     * Overridden to true only by ALL and by the combined matcher built around it.
     */
    boolean isAll() {
        return false;
    }

    boolean isNone() {
        return false;
    }

    /**
     * Same scan over init arguments, where a key may repeat and each value may be a collection, an
     * array or a single object; every element's string form goes to addToList.
     */
    static FieldNameTool newInstance(NamedList<Object> initArgs, String key) {
        Object val = initArgs.get(key);
        if (val != null) {
            List<FieldNameTool> list = new ArrayList<FieldNameTool>(3);
            for (Iterator<Map.Entry<String, Object>> i = initArgs.iterator(); i.hasNext();) {
                Map.Entry<String, Object> p = i.next();
                if (p.getKey().equals(key)) {
                    Object val0 = p.getValue();
                    if (val0 instanceof Collection) {
                        for (Object v : (Collection<?>) val0) {
                            addToList(list, v.toString());
                        }
                    } else if (val0 instanceof Object[]) {
                        for (Object v : (Object[]) val0) {
                            addToList(list, v.toString());
                        }
                    } else if (val0 != null) {
                        addToList(list, val0.toString());
                    }
                }
            }
            if (list.size() > 0) {
                return newInstanceFromList(list);
            }
        }

        return NONE;
    }

    /**
     * getParams returns every value for key at once. The result is NONE when there are none or all
     * are dropped.
     */
    static FieldNameTool newInstance(SolrParams params, String key) {
        String[] pp = params.getParams(key);
        if (pp != null && pp.length > 0) {
            List<FieldNameTool> list = new ArrayList<FieldNameTool>(pp.length);
            for (Object v : pp) {
                addToList(list, v);
            }
            if (list.size() > 0) {
                return newInstanceFromList(list);
            }
        }

        return NONE;
    }

    /**
     * Parses one pattern with no splitting or trimming: unlike addToList, a second '*' or any
     * disallowed character, whitespace included, turns the whole result into NONE, as do null and
     * "". Example: "*_t" gives a suffix matcher for "_t".
     */
    static FieldNameTool newInstance(String str) {
        if (str != null) {
            int len = str.length();
            if (len > 0) {
                int star = -1;
                for (int i = 0; i < len; ++i) {
                    char c = str.charAt(i);
                    if (c == '*') {
                        if (star < 0) {
                            star = i;
                        } else {
                            return NONE;
                        }
                    } else if (!isValidChar(str, i)) {
                        return NONE;
                    }
                }

                if (star < 0) {
                    return newExactInstance(str);
                } else if (star == 0) {
                    if (len > 1) {
                        return newSuffixInstance(str.substring(1, len));
                    } else {
                        return ALL;
                    }
                } else if (star == len - 1) {
                    return newPrefixInstance(str.substring(0, star));
                } else {
                    return newCircumfixInstance(str.substring(0, star), str.substring(star + 1, len));
                }
            }
        }

        return NONE;
    }

    /**
     * Derives a target name from fieldName and this pattern's parts and passes it with val to
     * UpdateProcessorHelper.field; tmpBuf is scratch space for building that name.
     */
    @Deprecated
    abstract void setField(SolrInputDocument doc, StringBuilder tmpBuf, String fieldName, Object val);

    /**
     * Only check consults FORBIDDEN; setField delegates unchanged.
     */
    static FieldNameTool wrapForbidden(final FieldNameTool internal) {
        return new FieldNameTool() {
            @Override
            boolean check(String fieldName) {
                if (FORBIDDEN.contains(fieldName)) {
                    return false;
                }

                return internal.check(fieldName);
            }

            @Override
            void setField(SolrInputDocument doc, StringBuilder tmpBuf, String fieldName, Object val) {
                internal.setField(doc, tmpBuf, fieldName, val);
            }
        };
    }
}
