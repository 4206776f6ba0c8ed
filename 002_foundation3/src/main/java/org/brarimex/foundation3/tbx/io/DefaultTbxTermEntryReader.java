/*
 * Reads TBX terminology documents in two independent ways: as a stream of term entries for import,
 * and as a validation pass that reports problems to a callback. For import, executeParse drives a
 * SAX parse whose TbxTermEntryHandler hands each finished entry element to the background reader
 * through offerItem, and readTermEntries pulls them back with readItem until none remain or the
 * callback cancels. For validation, validateInternal wraps the input in a FilteredInputStream that
 * rewrites namespace-less root tags, then runs XMLValidator with a DefaultTbxValidator as both
 * content and error handler. The two paths share only the input stream, the encoding and the
 * recorded fatal error message.
 */
package org.brarimex.foundation3.tbx.io;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.brarimex.foundation3.callback.AbstractValidationCallback;
import org.brarimex.foundation3.callback.ImportCallback;
import org.brarimex.foundation3.importer.AbstractBackgroundReader;
import org.brarimex.foundation3.importer.BackgroundReaderException;
import org.brarimex.foundation3.tbx.TbxDcaTag;
import org.brarimex.foundation3.tbx.TbxStringUtils;
import org.brarimex.foundation3.tbx.TbxTag;
import org.brarimex.foundation3.tbx.TbxTermEntry;
import org.brarimex.foundation3.tbx.model.image.ImageInfoHolder;
import org.brarimex.foundation3.validation.FilteredInputStream;
import org.brarimex.foundation3.validation.ValidationEntityResolver;
import org.brarimex.foundation3.validation.XMLValidator;
import org.brarimex.foundation3.xml.XmlSAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultTbxTermEntryReader extends AbstractBackgroundReader<TbxTermEntry>
        implements TbxTermEntryReader {

    public static final String DATA = "data";

    public static final String ID = "UUID";

    public static final String TERM_STATUS = "termStatus";

    private static final String DEFAULT_DTD_LOCATION = "properties/tbx/TBXcoreStructV02.dtd";

    private static final String DEFAULT_NAMESPACE = "http://www.lisa.org/Term-Base-eXchange";

    private static final String DEFAULT_ROOT_REPLACMENT = "<martif type=\"TBX\" xml:lang=\"en\" xmlns=\"http://www.lisa.org/Term-Base-eXchange\">";

    private static final String DEFAULT_ROOT_REPLACMENT_TBX_DCA = "<tbx type=\"TBX-Basic\" xmlns:min=\"http://www.tbxinfo.net/ns/min\" xmlns:basic=\"http://www.tbxinfo.net/ns/basic\" style=\"dca\" xml:lang=\"en\" xmlns=\"urn:iso:std:iso:30042:ed-2\">";

    private static final String DEFAULT_SCHEMA_LOCATION = "properties/tbx/TBXcsV02.xsd";

    /**
     * Passed to FilteredInputStream as the end-of-header marker. It matches the opening
     * martifHeader or tbxHeader tag, attributes included, so the root comes before it.
     */
    private static final String END_OD_HEADER_REGEXP = "<(martifHeader|tbxHeader)[^>]*>";

    private static final String NONVALIDATING_FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    /**
     * Paired in validateInternal with DEFAULT_ROOT_REPLACMENT: the negative lookahead rejects any
     * character position where "xmlns=" begins, so this targets a martif start tag that declares
     * no default namespace.
     */
    private static final String ROOT_WITH_NO_NAMESPACE_REGEXP = "<martif.* ((?!xmlns=.*).)*>";

    /**
     * Same shape as the martif pattern but for a tbx start tag, paired with
     * DEFAULT_ROOT_REPLACMENT_TBX_DCA.
     */
    private static final String ROOT_WITH_NO_NAMESPACE_REGEXP_TBX_DCA = "<tbx.* ((?!xmlns=.*).)*>";

    private static final String UTF8 = "UTF-8";

    private static final Log _logger = LogFactory.getLog(DefaultTbxTermEntryReader.class);

    /**
     * Passed unchanged to every TbxTermEntryHandler; null is allowed and is forwarded as is.
     */
    private List<String> _allowedLanguages = null;

    private boolean _createEmptyEntry;

    private String _encoding = UTF8;

    /**
     * Holds the first fatal parse message only; executeParse writes it only while it is still
     * blank, and the handler's fatalError writes it before the parse call returns.
     */
    private String _fatalError;

    public DefaultTbxTermEntryReader(InputStream input) {
        this(input, null);
    }

    public DefaultTbxTermEntryReader(InputStream input, List<String> allowedLanguages) {
        this(input, null, allowedLanguages, false);
    }

    public DefaultTbxTermEntryReader(InputStream input, String encoding, List<String> allowedLanguages) {
        this(input, encoding, allowedLanguages, false);
    }

    /**
     * A null encoding falls back to UTF-8, so getEncoding never returns null for instances built
     * through these constructors.
     */
    public DefaultTbxTermEntryReader(InputStream input,
            String encoding,
            List<String> allowedLanguages,
            boolean createEmptyEntry) {
        super(input);
        _encoding = encoding != null ? encoding : UTF8;
        setAllowedLanguages(allowedLanguages);
        setCreateEmptyEntry(createEmptyEntry);
    }

    public String getEncoding() {
        return _encoding;
    }

    @Override
    public void readTermEntries(ImportCallback callback) {
        int currentTermCount = 1;

        // A null callback returns before the reader is ever read or stopped.
        if (callback == null) {
            return;
        }

        int totalTerms = callback.getTotalTerms();
        int percentage = 0;

        try {
            TbxTermEntry termEntry = readItem();

            while (termEntry != null && !callback.isImportCanceled()) {
                callback.handleTermEntry(termEntry);
                percentage = (int) ((float) currentTermCount / (float) totalTerms * 100);
                callback.handlePercentage(percentage);
                termEntry = readItem();
                currentTermCount += 1;
            }
        } finally {
            stop();

            if (percentage != 100) {
                callback.handlePercentage(100);
            }
        }
    }

    @Override
    public void validate(AbstractValidationCallback info) {
        validateInternal(info, null, null);
    }

    @Override
    public void validate(AbstractValidationCallback info, Map<String, InputStream> additionalCatalog, InputStream dtd) {
        validateInternal(info, additionalCatalog, dtd);
    }

    /**
     * Builds the schema catalog for validation. The default TBX namespace is entered first and
     * mapped to the bundled XSD; entries from additionalCatalog are appended in their iteration
     * order but can never replace a key already present, so a caller cannot override the default
     * namespace's schema. A caller-supplied DTD stream takes precedence; otherwise the bundled
     * core-structure DTD is loaded from the class path.
     */
    private ValidationEntityResolver getResolver(Map<String, InputStream> additionalCatalog, InputStream dtd) {
        Map<String, InputStream> catalog = new LinkedHashMap<String, InputStream>();
        catalog.put(DEFAULT_NAMESPACE,
                DefaultTbxTermEntryReader.class.getClassLoader()
                        .getResourceAsStream(DEFAULT_SCHEMA_LOCATION));

        if (additionalCatalog != null) {
            Iterator<Entry<String, InputStream>> iter = additionalCatalog.entrySet()
                    .iterator();

            while (iter.hasNext()) {
                Entry<String, InputStream> entry = iter.next();
                String newKey = entry.getKey();

                if (!catalog.containsKey(newKey)) {
                    catalog.put(newKey, entry.getValue());
                }
            }
        }

        ValidationEntityResolver entityResolver = new ValidationEntityResolver(catalog);

        if (dtd != null) {
            entityResolver.setDTD(dtd);
        } else {
            entityResolver.setDTD(DefaultTbxTermEntryReader.class.getClassLoader()
                    .getResourceAsStream(DEFAULT_DTD_LOCATION));
        }

        return entityResolver;
    }

    private void setFatalError(String fatalError) {
        _fatalError = fatalError;
    }

    private void validateInternal(AbstractValidationCallback info,
            Map<String, InputStream> additionalCatalog,
            InputStream dtd) {
        // LinkedHashMap keeps the martif filter ahead of the tbx filter in the order they are
        // handed to FilteredInputStream.
        Map<Pattern, String> filters = new LinkedHashMap<Pattern, String>();
        filters.put(Pattern.compile(ROOT_WITH_NO_NAMESPACE_REGEXP), DEFAULT_ROOT_REPLACMENT);
        filters.put(Pattern.compile(ROOT_WITH_NO_NAMESPACE_REGEXP_TBX_DCA), DEFAULT_ROOT_REPLACMENT_TBX_DCA);
        Pattern endOfHeader = Pattern.compile(END_OD_HEADER_REGEXP);
        // The stream is decoded with getEncoding(); END_OD_HEADER_REGEXP is passed as the
        // end-of-header marker described on its constant.
        FilteredInputStream fInput = new FilteredInputStream(getInputStream(), getEncoding(), filters, endOfHeader);
        DefaultHandler handler = new DefaultTbxValidator(info);
        // The same DefaultTbxValidator instance is passed twice, as the content handler and as the
        // error handler, so SAX errors and element events reach one callback.
        XMLValidator validator = new XMLValidator(handler, handler, getResolver(additionalCatalog, dtd));

        try {
            validator.validate(fInput);
        } catch (Exception e) {
            // Exceptions thrown by validate are often wrappers, so the wrapped cause is reported
            // when it is itself an Exception; otherwise the caught exception is reported. Either
            // way validation problems end up at the callback rather than propagating to the
            // caller.
            Throwable cause = e.getCause();

            if (cause != null && cause instanceof Exception) {
                info.notifyFatalError((Exception) cause);
            } else {
                info.notifyFatalError(e);
            }
        }
    }

    /**
     * Runs the import parse with a fresh entry handler, turning off loading of the external DTD so
     * a non-validating parse does not need to fetch it. A BackgroundReaderException is only logged
     * at debug level. Any other exception becomes the parse error, using its message or, when that
     * is blank, its toString; it is recorded only if no fatal error was stored yet, so a message
     * already set by TbxTermEntryHandler.fatalError is kept.
     */
    protected void executeParse(InputStream input) {
        try {
            XmlSAXParser.getInstance()
                    .parse(input,
                            new TbxTermEntryHandler(getAllowedLanguages(), isCreateEmptyEntry()),
                            Collections.singletonMap(NONVALIDATING_FEATURE, Boolean.FALSE));
        } catch (BackgroundReaderException e) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(e.getMessage());
            }
        } catch (Exception e) {
            String message = e.getMessage();

            if (!StringUtils.isNotBlank(message)) {
                message = e.toString();
            }
            if (StringUtils.isBlank(getFatalError())) {
                setParseException(message);
                setFatalError(message);
            }
        }
    }

    protected List<String> getAllowedLanguages() {
        return _allowedLanguages;
    }

    protected String getFatalError() {
        return _fatalError;
    }

    protected boolean isCreateEmptyEntry() {
        return _createEmptyEntry;
    }

    protected void setAllowedLanguages(List<String> allowedLanguages) {
        _allowedLanguages = allowedLanguages;
    }

    protected void setCreateEmptyEntry(boolean createEmptyEntry) {
        _createEmptyEntry = createEmptyEntry;
    }

    /**
     * SAX handler for the validation pass. Root recognition selects a TbxElement that receives
     * every startElement, while this class collects the element text and checks values when text
     * arrives or an element ends. Most flag and value fields are static, so they belong to the
     * class, are shared by every instance, and are not reset per document; the static and instance
     * setters below are how the per-element state gets set.
     */
    public static class DefaultTbxValidator extends DefaultHandler {
        private static boolean _data;
        private static String _descType;
        private static String _imageId;
        private AbstractValidationCallback _info;
        private static boolean _isTermAttribute;
        private static boolean _isTermEntryAttribute;
        private static boolean _isTermName;
        private static String _lastLanguage;
        private static Attribute _level;
        private String _sourceLanguage;
        private int _sourceTermsCount = 0;
        private static StringBuilder _stringBuilder;
        private TbxElement _tbxElement;
        private static String _termEntryId;
        private static Boolean _termEntryLevel;
        private static String _termStatus;
        private static String _urlAttribute;
        private static String _urlNote;

        /**
         * Stores the callback and caches its source language in normalized form for the
         * sourceless-entry check.
         */
        protected DefaultTbxValidator(AbstractValidationCallback info) {
            _info = info;
            setSourceLanguage(info);
        }

        @Override
        public void characters(char ch[], int start, int length) {
            _stringBuilder.append(new String(ch, start, length));

            if (_isTermName) {
                String termName = new String(ch, start, length);
                termName = TbxStringUtils.trimTermName(termName);

                // A term whose trimmed text is blank is subtracted from its language's count, as
                // long as a language has been recorded.
                if (StringUtils.isBlank(termName) && StringUtils.isNotBlank(getLastLanguage())) {
                    _info.decrementCountPerLanguage(_info.getLanguageMap(), getLastLanguage());
                }
                _isTermName = false;
            }

            // The Boolean _termEntryLevel is unboxed only when the attribute flag is set, thanks
            // to short-circuit evaluation; at that point it must be non-null.
            if (_isTermEntryAttribute && _termEntryLevel) {
                String termEntryAttribute = new String(ch, start, length);
                termEntryAttribute = TbxStringUtils.trimTextExcludingNewLine(termEntryAttribute);

                if (StringUtils.isBlank(termEntryAttribute)) {
                    // The description that lacks a value is taken as the last one in the
                    // callback's set.
                    String currentDescription = getCurrentDescription(_info.getTermEntryDescriptions());
                    _info.getTermEntryAttributesWithMissingValues().add(currentDescription);
                }
                _isTermEntryAttribute = false;
            }

            if (_isTermAttribute) {
                String termAttribute = new String(ch, start, length);
                termAttribute = TbxStringUtils.trimTextExcludingNewLine(termAttribute);

                // A blank term-level attribute is both listed as missing and removed from that
                // language's attribute count.
                if (StringUtils.isBlank(termAttribute) && StringUtils.isNotBlank(getLastLanguage())) {
                    String currentDescription = getCurrentDescription(_info.getTermDescriptions());
                    _info.getTermAttributesWithMissingValues().add(currentDescription);
                    _info.decrementCountPerLanguage(_info.getLanguageAttributeMap(), getLastLanguage());
                }
                _isTermAttribute = false;
            }

            // URL notes and URL attributes share one validation routine; each pending marker is
            // cleared after one check.
            if (StringUtils.isNotBlank(_urlNote)) {
                validateUrlAttrOrNote(ch, start, length);
                _urlNote = null;
            }

            if (StringUtils.isNotBlank(_urlAttribute)) {
                validateUrlAttrOrNote(ch, start, length);
                _urlAttribute = null;
            }
        }

        @Override
        public void endElement(String uri, String localName, String elementName) throws SAXException {
            if (elementName.equals(TbxTag.TERM_ENTRY.tag()) || elementName.equals(TbxDcaTag.CONCEPT_ENTRY.tag())) {
                AbstractValidationCallback info = getInfo();
                handleEntriesWithoutSourceTerms();
                info.incrementTotalTerms();

                int currentTerm = info.getTotalTerms();
                int notificationPerTerms = info.getNotificationPerTerms();

                if (notificationPerTerms > 1) {
                    if (currentTerm % notificationPerTerms == 0) {
                        info.notifyTermsValidated(currentTerm);
                    }
                } else {
                    info.notifyTermsValidated(currentTerm);
                }
            }

            // Combo (picklist) values are checked only when a descType is pending and some text
            // was collected; the text is trimmed but keeps newlines.
            if (StringUtils.isNotBlank(_descType) && _stringBuilder.length() > 0) {
                String comboValue = _stringBuilder.toString();
                comboValue = TbxStringUtils.trimTextExcludingNewLine(comboValue);
                validateComboValues(comboValue);
                _descType = null;
            }

            // Status text is checked untrimmed.
            if (StringUtils.isNotBlank(_termStatus) && _stringBuilder.length() > 0) {
                String termStatus = _stringBuilder.toString();
                validateTermStatus(termStatus);
                _termStatus = null;
            }

            // Runs only once an image data element has been flagged; the collected text is its
            // content, and the flag and image id are cleared afterwards.
            if (_data) {
                String hexCode = _stringBuilder.toString();
                validateImageId(hexCode);
                _data = false;
                _imageId = null;
            }
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
            getInfo().notifyError(e);
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            getInfo().notifyFatalError(e);
        }

        @Override
        public void startElement(String uri, String localeName, String qName, Attributes attributes)
                throws SAXException {
            AbstractValidationCallback info = getInfo();
            _stringBuilder = new StringBuilder();
            TbxTermEntryReaderFactory tbxTermEntryReaderFactory = new TbxTermEntryReaderFactory();

            if (qName.equals(TbxTag.ROOT.tag())) {
                _tbxElement = tbxTermEntryReaderFactory.getTbxElement("TBX-1.0", info);
            } else if (qName.equals(TbxDcaTag.TBX.tag())) {
                String style = attributes.getValue("style");
                if ("dca".equals(style)) {
                    _tbxElement =
                            tbxTermEntryReaderFactory.getTbxElement("dca",
                                    info);
                }
            }
            if (_tbxElement == null) {
                throw new SAXException(String.format(Messages.getString("DefaultTbxTermEntryReader.1"), qName)); //$NON-NLS-1$
            }
            _tbxElement.startElement(uri, localeName, qName, attributes);
        }

        @Override
        public void warning(SAXParseException e) throws SAXException {
            getInfo().notifyWarning(e);
        }

        /**
         * Returns the allowed value that equals newAttrValue ignoring case, such as "noun" for
         * "Noun", or null when none does.
         */
        private String containsIgnoreCase(String newAttrValue, Set<String> attrValues) {
            return attrValues.stream()
                    .filter(newAttrValue::equalsIgnoreCase)
                    .findFirst()
                    .orElse(null);
        }

        /**
         * Looks up the allowed values for the current descType in the map chosen by _level.
         * Map.get can return null when the descType has no entry. A null _level makes the switch
         * throw NullPointerException, so a level must be set before a combo value is checked.
         */
        private Set<String> getAllowedComboValues() {
            Set<String> result = new HashSet<String>();

            switch (_level) {
                case TERM_ENTRY:
                    result = _info.getComboValuesPerTermEntry()
                            .get(_descType);
                    break;
                case ATTRIBUTE:
                    result = _info.getComboValuesPerAttribute()
                            .get(_descType);
                    break;
                case TERM_NOTE:
                    result = _info.getComboValuesPerNote()
                            .get(_descType);
                    break;
                default:
                    break;
            }

            return result;
        }

        private AbstractValidationCallback getInfo() {
            return _info;
        }

        /**
         * Chooses the term-entry or term message template; both receive the same four arguments in
         * the same order.
         */
        private String getInvalidComboAlertMessage(String comboAttrName,
                String invalidComboValue,
                boolean isTermEntryAttribute,
                Set<String> comboValues) {
            return isTermEntryAttribute
                    ? String.format(Messages.getString("DefaultTbxValidator.3"), //$NON-NLS-1$
                            invalidComboValue,
                            comboValues,
                            comboAttrName,
                            invalidComboValue)
                    : String.format(Messages.getString("DefaultTbxValidator.0"), //$NON-NLS-1$
                            invalidComboValue,
                            comboValues,
                            comboAttrName,
                            invalidComboValue);
        }

        private String getSourceLanguage() {
            return _sourceLanguage;
        }

        private int getSourceTermsCount() {
            return _sourceTermsCount;
        }

        /**
         * Finds how many source-language terms the callback's language map now holds: by an exact
         * key match if present, otherwise by summing all keys whose normalized form equals the
         * normalized source language. For example, source "EN-us" normalizes to "enus" and matches
         * key "en_US". The entry counts as sourceless when that number is 0 or unchanged from the
         * value stored at the previous entry end (4 then 4 again); the new number is then stored
         * for the next entry.
         */
        private void handleEntriesWithoutSourceTerms() {
            if (StringUtils.isNotEmpty(getInfo().getSourceLanguage())) {
                int sourceTermsCount = 0;

                if (getInfo().getLanguageMap().containsKey(getInfo().getSourceLanguage())) {
                    sourceTermsCount = getInfo().getLanguageMap()
                            .get(getInfo().getSourceLanguage());
                } else {
                    String sLanguage = getSourceLanguage();

                    for (Entry<String, Integer> entrySet : getInfo().getLanguageMap()
                            .entrySet()) {
                        String key = normalizeLocale(entrySet.getKey());

                        if (sLanguage.equals(key)) {
                            sourceTermsCount += entrySet.getValue();
                        }
                    }
                }

                if (sourceTermsCount == 0 || getSourceTermsCount() == sourceTermsCount) {
                    getInfo().incrementTotalSourcelessEntries();
                }

                setSourceTermsCount(sourceTermsCount);
            }
        }

        /**
         * Walks the whole set and returns its last element in iteration order, or "" for an empty
         * set.
         */
        private String getCurrentDescription(Set<String> termDescriptions) {
            Iterator<String> iterator = termDescriptions.iterator();
            String descType = "";

            while (iterator.hasNext()) {
                descType = iterator.next();
            }
            return descType;
        }

        private boolean imageIsUsedInEntry(String imageId) {
            ImageInfoHolder imageInfoHolder = _info.getImageInfoHolderByImageId()
                    .get(imageId);
            return Objects.nonNull(imageInfoHolder);
        }

        /**
         * Counts how often each identical alert message occurs, starting at 1 for a new message.
         */
        private void incrementCountPerComboAlert(Map<String, Integer> map, String key) {
            if (map.containsKey(key)) {
                Integer count = map.get(key);
                Integer integer = count;
                count += 1;
                map.put(key, count);
            } else {
                map.put(key, 1);
            }
        }

        private boolean isUrlAttributeValid(String rowCell) {
            return !rowCell.contains(" ")
                    && (rowCell.startsWith("http://") || rowCell.startsWith("https://"));
        }

        /**
         * Two-character keys are only lowercased ("EN" gives "en"). Longer keys keep only their
         * letters, lowercased, so "pt-BR" gives "ptbr" and "zh_Hant_TW" gives "zhhanttw"; a
         * three-character key such as "deu" passes through the letter filter as "deu".
         */
        private String normalizeLocale(String key) {
            if (key.length() == 2) {
                return key.toLowerCase();
            }

            StringBuilder builder = new StringBuilder(6);
            char[] chars = key.toCharArray();

            for (int i = 0; i < chars.length; i++) {
                if (Character.isLetter(chars[i])) {
                    builder.append(Character.toLowerCase(chars[i]));
                }
            }
            return builder.toString();
        }

        private void setSourceTermsCount(int sourceTermsCount) {
            _sourceTermsCount = sourceTermsCount;
        }

        /**
         * Blank values and descTypes without a non-empty allowed set are not checked. A value that
         * matches no allowed value, ignoring case, is counted under its alert message. At
         * term-entry level it goes to the term-entry counters; otherwise it goes to the term
         * counters and is also recorded per attribute. _termEntryLevel is unboxed here and must be
         * non-null.
         */
        private void validateComboValues(String comboValue) {
            if (StringUtils.isNotBlank(comboValue)) {
                Set<String> allowedComboValues = getAllowedComboValues();

                if (CollectionUtils.isNotEmpty(allowedComboValues)
                        && StringUtils.isEmpty(containsIgnoreCase(comboValue, allowedComboValues))) {
                    String alertMessage =
                            getInvalidComboAlertMessage(_descType, comboValue, getTermEntryLevel(), allowedComboValues);

                    if (getTermEntryLevel()) {
                        Map<String, Integer> termEntryComboAlertCounterMap =
                                _info.getTermEntryComboAlertCounterMap();
                        incrementCountPerComboAlert(termEntryComboAlertCounterMap, alertMessage);
                    } else {
                        Map<String, Integer> termComboAlertCounterMap =
                                _info.getTermComboAlertCounterMap();
                        incrementCountPerComboAlert(termComboAlertCounterMap, alertMessage);
                        _info.addInvalidComboValue(_info.getInvalidComboValuesPerAttribute(),
                                _descType,
                                comboValue);
                    }
                }
            }
        }

        /**
         * Empty image data raises one alert. Non-empty data raises another when the callback holds
         * no image map at all or has no holder for this image id.
         */
        private void validateImageId(String hexCode) {
            if (StringUtils.isEmpty(hexCode)) {
                String message = String.format(Messages.getString("DefaultTbxValidator.4"), _imageId); //$NON-NLS-1$
                _info.getImportImagesAlerts()
                        .add(message);
            } else if (MapUtils.isEmpty(_info.getImageInfoHolderByImageId()) || !imageIsUsedInEntry(_imageId)) {
                String message = String.format(Messages.getString("DefaultTbxValidator.5"), _imageId);
                _info.getImportImagesAlerts()
                        .add(message);
            }
        }

        /**
         * Membership is checked exactly, case-sensitively and without trimming, so " preferred" is
         * unknown even if "preferred" is allowed.
         */
        private void validateTermStatus(String termStatus) {
            if (!_info.getAllowedStatuses()
                    .contains(termStatus)) {
                String message = String.format(Messages.getString("DefaultTbxValidator.2"), termStatus); //$NON-NLS-1$
                _info.addUnknownStatuses(message);
            }
        }

        /**
         * Only the current chunk of text is checked; blank text is ignored rather than reported.
         */
        private void validateUrlAttrOrNote(char[] ch, int start, int length) {
            String urlNote = new String(ch, start, length);
            if (StringUtils.isNotBlank(urlNote) && !isUrlAttributeValid(urlNote)) {
                String message = String.format(Messages.getString("DefaultTbxValidator.1"), urlNote);
                _info.addUndefinedUrlValues(message);
            }
        }

        protected String getDescType() {
            return _descType;
        }

        protected String getLastLanguage() {
            return _lastLanguage;
        }

        protected static String getTermEntryId() {
            return _termEntryId;
        }

        protected Boolean getTermEntryLevel() {
            return _termEntryLevel;
        }

        protected void setDescType(String descType) {
            _descType = descType;
        }

        protected static void setImageId(String imageId) {
            _imageId = imageId;
        }

        protected static void setIsData(Boolean data) {
            _data = data;
        }

        protected static void setIsTermAttribute(boolean isTermAttribute) {
            _isTermAttribute = isTermAttribute;
        }

        protected static void setIsTermEntryAttribute(boolean isTermEntryAttribute) {
            _isTermEntryAttribute = isTermEntryAttribute;
        }

        protected static void setIsTermName(boolean isTermName) {
            _isTermName = isTermName;
        }

        protected void setLastLanguage(String lastLanguage) {
            _lastLanguage = lastLanguage;
        }

        protected void setLevel(Attribute level) {
            _level = level;
        }

        /**
         * Leaves _sourceLanguage null when the callback has no source language;
         * handleEntriesWithoutSourceTerms skips its work in that case.
         */
        protected void setSourceLanguage(AbstractValidationCallback info) {
            if (StringUtils.isNotEmpty(info.getSourceLanguage())) {
                _sourceLanguage = normalizeLocale(info.getSourceLanguage());
            }
        }

        protected static void setTermEntryId(String termEntryId) {
            _termEntryId = termEntryId;
        }

        protected void setTermEntryLevel(Boolean termEntryLevel) {
            _termEntryLevel = termEntryLevel;
        }

        protected void setTermStatus(String termStatus) {
            _termStatus = termStatus;
        }

        protected void setUrlAttribute(String urlAttribute) {
            _urlAttribute = urlAttribute;
        }

        protected void setUrlNote(String urlNote) {
            _urlNote = urlNote;
        }

        protected enum Attribute {
            TERM_ENTRY, ATTRIBUTE, TERM_NOTE
        }

    }

    /**
     * Thrown from TbxTermEntryHandler.startElement once the reader is stopped, with an empty
     * message and no locator, so the parse ends at the next element.
     */
    protected static class StopException extends SAXParseException {
        private static final long serialVersionUID = 3495902795582459827L;

        public StopException(String message, Locator locator) {
            super(message, locator);
        }
    }

    /**
     * Inner (non-static) handler for the import path: it checks the enclosing reader's stop state
     * and reports errors and finished entries to that reader.
     */
    protected class TbxTermEntryHandler extends AbstractTbxTermEntryHandler {
        protected TbxTermEntryHandler() {
            this(null);
        }

        protected TbxTermEntryHandler(List<String> allowedLanguages) {
            super(allowedLanguages);
        }

        protected TbxTermEntryHandler(List<String> allowedLanguages, boolean createEmptyEntry) {
            super(allowedLanguages, createEmptyEntry);
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            if (e instanceof StopException && _logger.isInfoEnabled()) {
                _logger.info("Parsing stopped by user.");
            }

            String fatalError = String.format(Messages.getString("DefaultTbxTermEntryReader.0"), e.getMessage()); //$NON-NLS-1$

            DefaultTbxTermEntryReader.this.setParseException(fatalError);
            DefaultTbxTermEntryReader.this.setFatalError(fatalError);

            super.fatalError(e);
        }

        @Override
        public void startElement(String uri, String elementName, String elementQName, Attributes attributes)
                throws SAXException {
            // Checking before each element lets a stop request take effect at the next element
            // instead of at the end of the document.
            if (DefaultTbxTermEntryReader.this.isStopped()) {
                throw new StopException("", null);
            }

            super.startElement(uri, elementName, elementQName, attributes);
        }

        @Override
        protected void sendTermEntry(Element termEntry) {
            DefaultTbxTermEntryReader.this.offerItem(new TbxTermEntry(termEntry));
        }
    }
}
