/*
 * Collects the outcome of validating term entries. It keeps counters for terms, skipped entries
 * and sourceless entries, per-language counts, and sets or maps of names found empty, overlong,
 * unknown or holding invalid combo values. The one-argument constructor creates every collection
 * empty, and every getter hands out the live object, so callers fill and read the same instances.
 * The count helpers and addInvalidComboValue act on whatever map is passed in rather than on a
 * fixed field. Subclasses supply the four notify methods that report errors, fatal errors,
 * warnings and the final term count.
 */
package org.brarimex.foundation3.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.brarimex.foundation3.tbx.model.image.ImageInfoHolder;

/**
 * This holds information after validation for all term entries. It has
 * information on how many terms validated and also the count of the sourceless
 * entries.
 */
public abstract class AbstractValidationCallback
{
    /**
     * Boxed Integer, so it unboxes when compared against an int length.
     */
    public static final Integer MAX_ATTRIBUTE_NAME_LENGTH = 40;

    private Set<String> _allowedStatuses;

    /**
     * Maps a name to the set of values collected for it; the two maps below follow the same shape
     * for notes and term entries.
     */
    private Map<String, Set<String>> _comboValuesPerAttribute;

    private Map<String, Set<String>> _comboValuesPerNote;

    private Map<String, Set<String>> _comboValuesPerTermEntry;

    /**
     * Starts empty and has no setter, so callers fill it through the getter.
     */
    private Map<String, Integer> _termComboAlertCounterMap;

    private Map<String, Integer> _termEntryComboAlertCounterMap;

    /**
     * Private counter behind incrementTotalTerms and getTotalTerms; it starts at zero and only
     * ever increases.
     */
    private int _currentTerm = 0;

    private boolean _idColumnExist = false;

    private Map<String, ImageInfoHolder> _imageInfoHolderByImageId;

    private List<String> _importImagesAlerts;

    /**
     * This map key is the language code and value is its number of
     * occurrences
     */
    private Map<String, Integer> _languageMap;

    /**
     * LinkedHashMap like _languageMap, so iteration follows the order in which languages were
     * first counted.
     */
    private Map<String, Integer> _languageAttributeMap;

    /**
     * These set will contains the attributes whose length has exceeded the
     * max_length.
     */
    private Set<String> _longNameTermDescriptions;

    /**
     * Companion set for term entry level names whose length exceeded the maximum.
     */
    private Set<String> _longNameTermEntryDescriptions;

    /**
     * These set will contains the notes whose length has exceeded the
     * max_length.
     */
    private Set<String> _longNameTermNotes;

    private Set<String> _multimediaAttributes;

    private boolean _notAllowedStatusPresent;

    /**
     * Assigned only in the constructor and has no setter, so it is fixed for the life of the
     * callback.
     */
    private int _notificatonPerTerms;

    /**
     * Stays null unless the two-argument constructor or setSourceLanguage supplies it.
     */
    private String _sourceLanguage;

    private Set<String> _termAttributesWithMissingValues;

    private Set<String> _termDescriptions;

    private Set<String> _termEntryAttributesWithMissingValues;

    private Map<String, Integer> _termEntryAttributesCount;

    private Set<String> _termEntryDescriptions;

    private Set<String> _termNotes;

    /**
     * Both counters start at zero and change only through their increment methods, never downward.
     */
    private int _totalSourcelessEntries;

    private int _totalTermEntrySkipped;

    private Map<String, Integer> _termEntriesPerLanguageMap;

    private Set<String> _unknownStatuses;

    private Set<String> _urlAttributes;

    private Set<String> _undefinedUrlValues;

    private Set<String> _urlNotes;

    private Map<String, Set<String>> _invalidComboValuesPerAttribute;

    /**
     * Creates every collection empty, so collection getters never return null unless a setter
     * later stores null.
     */
    public AbstractValidationCallback(final int notificationPerTerms) {
        this._notificatonPerTerms = notificationPerTerms;
        // Insertion-ordered maps keep languages in the order they were first seen.
        this._languageMap = new LinkedHashMap<String, Integer>();
        this._languageAttributeMap = new LinkedHashMap<String, Integer>();
        this._termAttributesWithMissingValues = new HashSet<String>();
        this._termEntryAttributesWithMissingValues = new HashSet<String>();
        this._invalidComboValuesPerAttribute = new HashMap<String, Set<String>>();
        this._termEntryAttributesCount = new LinkedHashMap<String, Integer>();
        // Case-insensitive TreeSets treat names differing only in case, such as "Note" and "note",
        // as one entry and iterate alphabetically ignoring case; the sets for term entry
        // descriptions and notes below work the same way.
        this._termDescriptions = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        this._unknownStatuses = new HashSet<String>();
        this._termEntryDescriptions = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        this._termNotes = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        this._totalTermEntrySkipped = 0;
        this._totalSourcelessEntries = 0;
        this._imageInfoHolderByImageId = new HashMap<String, ImageInfoHolder>();
        this._comboValuesPerAttribute = new HashMap<String, Set<String>>();
        this._termComboAlertCounterMap = new HashMap<String, Integer>();
        this._termEntriesPerLanguageMap = new HashMap<String, Integer>();
        this._termEntryComboAlertCounterMap = new HashMap<String, Integer>();
        this._undefinedUrlValues = new HashSet<String>();
        this._comboValuesPerNote = new HashMap<String, Set<String>>();
        this._comboValuesPerTermEntry = new HashMap<String, Set<String>>();
        this._urlAttributes = new HashSet<String>();
        this._urlNotes = new HashSet<String>();
        this._multimediaAttributes = new HashSet<String>();
        this._longNameTermDescriptions = new HashSet<String>();
        this._longNameTermEntryDescriptions = new HashSet<String>();
        this._longNameTermNotes = new HashSet<String>();
        this._allowedStatuses = new HashSet<String>();
        this._importImagesAlerts = new ArrayList<String>();
    }

    public Set<String> getTermAttributesWithMissingValues() {
        return _termAttributesWithMissingValues;
    }

    public Set<String> getTermEntryAttributesWithMissingValues() {
        return _termEntryAttributesWithMissingValues;
    }

    /**
     * Replaces the reference outright, so later getter calls return the caller's set and both
     * sides share it; every setter in this class works this way.
     */
    public void setTermEntryAttributesWithMissingValues(final Set<String> termEntryAttributesWithMissingValues) {
        this._termEntryAttributesWithMissingValues = termEntryAttributesWithMissingValues;
    }

    public void setTermAttributesWithMissingValues(final Set<String> termAttributesWithMissingValues) {
        this._termAttributesWithMissingValues = termAttributesWithMissingValues;
    }

    public Map<String, Integer> getTermEntriesPerLanguageMap() {
        return _termEntriesPerLanguageMap;
    }

    public void setTermEntriesPerLanguageMap(final Map<String, Integer> termEntriesPerLanguageMap) {
        this._termEntriesPerLanguageMap = termEntriesPerLanguageMap;
    }

    /**
     * Delegates first so all collections exist before the source language is stored.
     */
    public AbstractValidationCallback(final int notificationPerTerms, final String sourceLanguage) {
        this(notificationPerTerms);
        this._sourceLanguage = sourceLanguage;
    }

    public void addUndefinedUrlValues(final String value) {
        this._undefinedUrlValues.add(value);
    }

    public void addUnknownStatuses(final String value) {
        this._unknownStatuses.add(value);
    }

    /**
     * Trims the key, then lowers its count by one, but only when the key is present; an absent key
     * is left absent. A null key throws on trim, and a null count in the map throws when unboxed.
     */
    public void decrementCountPerLanguage(final Map<String, Integer> map, final String key) {
        final String trimmedKey = key.trim();
        if (map.containsKey(trimmedKey)) {
            Integer count = map.get(trimmedKey);
            count--;
            // Keeps counts from going negative. For example, with {"en"=1}, a first call stores 0;
            // a second call computes -1, skips the put and leaves 0.
            if (count >= 0) {
                map.put(trimmedKey, count);
            }
        }
    }

    /**
     * Works on any map passed in, such as getInvalidComboValuesPerAttribute(). Being final,
     * subclasses cannot change how values are grouped.
     */
    public final void addInvalidComboValue(final Map<String, Set<String>> map, final String key,
                                           final String comboValue) {
        // On the first value for a key, a new HashSet is created and stored; the set drops
        // repeated values for the same key.
        final Set<String> invalidComboValues = map.computeIfAbsent(key, k -> new HashSet<>());
        invalidComboValues.add(comboValue);
    }

    public Set<String> getAllowedStatuses() {
        return _allowedStatuses;
    }

    public Map<String, Set<String>> getComboValuesPerAttribute() {
        return _comboValuesPerAttribute;
    }

    public Map<String, Set<String>> getComboValuesPerNote() {
        return _comboValuesPerNote;
    }

    public Map<String, Set<String>> getComboValuesPerTermEntry() {
        return _comboValuesPerTermEntry;
    }

    public Map<String, ImageInfoHolder> getImageInfoHolderByImageId() {
        return _imageInfoHolderByImageId;
    }

    public List<String> getImportImagesAlerts() {
        return _importImagesAlerts;
    }

    public Map<String, Integer> getLanguageAttributeMap() {
        return _languageAttributeMap;
    }

    public Map<String, Integer> getLanguageMap() {
        return _languageMap;
    }

    public Set<String> getLongNameTermDescriptions() {
        return _longNameTermDescriptions;
    }

    public Set<String> getLongNameTermEntryDescriptions() {
        return _longNameTermEntryDescriptions;
    }

    public Set<String> getLongNameTermNotes() {
        return _longNameTermNotes;
    }

    public Set<String> getMultimediaAttributes() {
        return _multimediaAttributes;
    }

    /**
     * Returns the value given to the constructor.
     */
    public int getNotificationPerTerms() {
        return _notificatonPerTerms;
    }

    public String getSourceLanguage() {
        return _sourceLanguage;
    }

    public Map<String, Integer> getTermComboAlertCounterMap() {
        return _termComboAlertCounterMap;
    }

    public Set<String> getTermDescriptions() {
        return _termDescriptions;
    }

    public Map<String, Integer> getTermEntryAttributesCount() {
        return _termEntryAttributesCount;
    }

    public Map<String, Integer> getTermEntryComboAlertCounterMap() {
        return _termEntryComboAlertCounterMap;
    }

    public Set<String> getTermEntryDescriptions() {
        return _termEntryDescriptions;
    }

    public Set<String> getTermNotes() {
        return _termNotes;
    }

    public int getTotalSourcelessEntries() {
        return _totalSourcelessEntries;
    }

    public Map<String, Set<String>> getInvalidComboValuesPerAttribute() {
        return _invalidComboValuesPerAttribute;
    }

    public void setInvalidComboValuesPerAttribute(final Map<String, Set<String>> invalidComboValuesPerAttribute) {
        this._invalidComboValuesPerAttribute = invalidComboValuesPerAttribute;
    }

    public int getTotalTermEntrySkipped() {
        return _totalTermEntrySkipped;
    }

    /**
     * Reads the same private counter that incrementTotalTerms raises.
     */
    public int getTotalTerms() {
        return getCurrentTerm();
    }

    public Set<String> getUndefinedUrlValues() {
        return _undefinedUrlValues;
    }

    public Set<String> getUnknownStatuses() {
        return _unknownStatuses;
    }

    public Set<String> getUrlAttributes() {
        return _urlAttributes;
    }

    public Set<String> getUrlNotes() {
        return _urlNotes;
    }

    /**
     * Trims the key so " en" and "en" share one count. For example, starting from an empty map,
     * "en " stores {"en"=1} and a later "en" makes it 2. A null key throws on trim.
     */
    public void incrementCountPerLanguage(final Map<String, Integer> map, final String key) {
        final String trimedKey = key.trim();
        if (map.containsKey(trimedKey)) {
            Integer count = map.get(trimedKey);
            count++;
            map.put(trimedKey, count);
        } else {
            // The first occurrence of a key starts its count at one.
            map.put(trimedKey, 1);
        }

    }

    public void incrementSkippedTermEntries() {
        _totalTermEntrySkipped++;
    }

    public void incrementTotalSourcelessEntries() {
        _totalSourcelessEntries++;
    }

    public void incrementTotalTerms() {
        // Goes through the private incCurrentTerm, which is the only place the term counter
        // changes.
        incCurrentTerm();
    }

    public boolean isIdColumnExist() {
        return _idColumnExist;
    }

    public boolean isNotAllowedStatusPresent() {
        return _notAllowedStatusPresent;
    }

    /**
     * Reporting hooks for subclasses. Nothing in this class calls them, so the code driving
     * validation decides when each one fires.
     */
    public abstract void notifyError(Exception ex);

    public abstract void notifyFatalError(Exception ex);

    /**
     * Receives a term total, for example the value of getTotalTerms once validation ends.
     */
    public abstract void notifyTermsValidated(int totalTerms);

    public abstract void notifyWarning(Exception ex);

    public void setAllowedStatuses(final Set<String> allowedStatuses) {
        this._allowedStatuses = allowedStatuses;
    }

    public void setComboValuesPerAttribute(final Map<String, Set<String>> comboValuesPerAttribute) {
        this._comboValuesPerAttribute = comboValuesPerAttribute;
    }

    public void setComboValuesPerNote(final Map<String, Set<String>> comboValuesPerNote) {
        this._comboValuesPerNote = comboValuesPerNote;
    }

    public void setComboValuesPerTermEntry(final Map<String, Set<String>> comboValuesPerTermEntry) {
        this._comboValuesPerTermEntry = comboValuesPerTermEntry;
    }

    public void setIdColumnExist(final boolean idColumnExist) {
        this._idColumnExist = idColumnExist;
    }

    public void setImageInfoHolderByImageId(final Map<String, ImageInfoHolder> imageInfoHolderByImageId) {
        this._imageInfoHolderByImageId = imageInfoHolderByImageId;
    }

    public void setImportImagesAlerts(final List<String> importImagesAlerts) {
        this._importImagesAlerts = importImagesAlerts;
    }

    public void setLanguageAttributeMap(final Map<String, Integer> languageAttributeMap) {
        this._languageAttributeMap = languageAttributeMap;
    }

    public void setMultimediaAttributes(final Set<String> multimediaAttributes) {
        this._multimediaAttributes = multimediaAttributes;
    }

    /**
     * Stores the flag as given; it starts false, and nothing in this class derives it from the
     * status sets.
     */
    public void setNotAllowedStatusPresent(final boolean notAllowedStatusPresent) {
        this._notAllowedStatusPresent = notAllowedStatusPresent;
    }

    public void setSourceLanguage(final String sourceLanguage) {
        this._sourceLanguage = sourceLanguage;
    }

    public void setUrlAttributes(final Set<String> urlAttributes) {
        this._urlAttributes = urlAttributes;
    }

    public void setUrlNotes(final Set<String> urlNotes) {
        this._urlNotes = urlNotes;
    }

    /**
     * Private pair guarding the term counter, reachable from outside only through getTotalTerms
     * and incrementTotalTerms.
     */
    private int getCurrentTerm() {
        return _currentTerm;
    }

    private void incCurrentTerm() {
        _currentTerm++;
    }
}
