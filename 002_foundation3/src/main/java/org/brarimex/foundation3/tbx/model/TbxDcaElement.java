/*
 * Handles SAX start-element events for TBX-DCA concept entries, counting term entries, terms and
 * attributes per language in the shared validation callback and recording which description and
 * note types appear. startElement dispatches on the qualified name, and description and termNote
 * elements go on to private helpers. Those helpers consult the callback's combo-value maps and URL
 * sets, then set flags on the inherited validator state. The inherited term-entry-level flag and
 * last language tie the events together: conceptEntry sets the flag, a later langSec clears it and
 * fixes the language, and terms and notes are counted under that language.
 */
package org.brarimex.foundation3.tbx.model;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.callback.AbstractValidationCallback;
import org.brarimex.foundation3.tbx.TbxAttribute;
import org.brarimex.foundation3.tbx.TbxDcaTag;
import org.brarimex.foundation3.tbx.TbxStringUtils;
import org.brarimex.foundation3.tbx.io.DefaultTbxTermEntryReader;
import org.brarimex.foundation3.tbx.io.TbxElement;
import org.xml.sax.Attributes;

/**
 * Element class used for parsing TBX-DCA files.
 * 
 */
public class TbxDcaElement extends DefaultTbxTermEntryReader.DefaultTbxValidator implements TbxElement {

    /**
     * Same callback handed to the superclass, kept here so its counters and collections can be
     * reached directly.
     */
    private AbstractValidationCallback _info;

    public TbxDcaElement(AbstractValidationCallback info) {
        super(info);
        _info = info;
    }

    @Override
    public void startElement(final String uri, final String localeName, final String qName,
                             final Attributes attributes) {

        if (qName.equals(TbxDcaTag.CONCEPT_ENTRY.tag())) {
            // Descriptions that follow are treated as entry-level until a langSec start clears
            // this flag.
            setTermEntryLevel(Boolean.TRUE);
        } else if (qName.equals(TbxDcaTag.LANGUAGE_SEC.tag())) {
            // SAX returns null when the attribute is absent, and that value is passed on unchanged
            // to the counter and to setLastLanguage.
            String language = attributes.getValue(TbxAttribute.LANGUAGE_NS.attribute());
            _info.incrementCountPerLanguage(_info.getTermEntriesPerLanguageMap(), language);
            setLastLanguage(language);
            setTermEntryLevel(Boolean.FALSE);
        } else if (qName.equals(TbxDcaTag.TERM.tag())) {
            // The term is counted under the language of the most recent langSec, so a term seen
            // before any langSec uses whatever language was stored last.
            _info.incrementCountPerLanguage(_info.getLanguageMap(), super.getLastLanguage());
            setIsTermName(true);
        } else if (qName.equals(TbxDcaTag.DESCRIPTION.tag())) {
            String descriptionType = attributes.getValue(TbxAttribute.TYPE.attribute());
            // Surrounding whitespace and newlines are removed first, so a type made only of
            // whitespace counts as blank and is ignored.
            descriptionType = TbxStringUtils.trimTextIncludingNewLine(descriptionType);
            if (StringUtils.isNotBlank(descriptionType)) {
                addDescriptions(descriptionType);
            }
        } else if (qName.equals(TbxDcaTag.TERM_NOTE.tag()) && StringUtils.isNotEmpty(getLastLanguage())) {
            String noteType = attributes.getValue(TbxAttribute.TYPE.attribute());
            noteType = TbxStringUtils.trimTextIncludingNewLine(noteType);
            if (StringUtils.isBlank(noteType)) {
                return;
            }
            // termStatus goes to setTermStatus and is not counted as a term attribute; any other
            // note type is recorded and counted for the current language.
            if (!noteType.equals("termStatus")) {
                setComboValuesPerNotes(noteType);
                setUrlNotePerTerm(noteType);
                setLevel(Attribute.TERM_NOTE);
                _info.getTermNotes().add(noteType);
                _info.incrementCountPerLanguage(_info.getLanguageAttributeMap(), getLastLanguage());
                setIsTermAttribute(true);
            } else {
                setTermStatus(noteType);
            }

        }
    }

    /**
     * UUID descriptions are skipped. Otherwise the level flag picks the target: in conceptEntry >
     * descrip type="subject" the type goes to the term-entry descriptions, while a descrip
     * type="definition" after a langSec goes to the term descriptions and adds one to that
     * language's attribute count.
     */
    private void addDescriptions(String descriptionType) {
        if (!descriptionType.equals("UUID")) {
            if (getTermEntryLevel()) {
                _info.getTermEntryDescriptions().add(descriptionType);
                setComboValuesPerTermEntry(descriptionType);
                setUrlAttributePerTerm(descriptionType);
                setLevel(Attribute.TERM_ENTRY);
                setIsTermEntryAttribute(true);
            } else {
                _info.getTermDescriptions().add(descriptionType);
                _info.incrementCountPerLanguage(_info.getLanguageAttributeMap(), getLastLanguage());
                setComboValuesPerAttributeType(descriptionType);
                setUrlAttributePerTerm(descriptionType);
                setLevel(Attribute.ATTRIBUTE);
                setIsTermAttribute(true);
            }
        }
    }

    /**
     * descType is set only when the callback holds a non-empty set of combo values for this type;
     * a null map, a missing key or an empty set leaves it unchanged.
     */
    private void setComboValuesPerAttributeType(String descriptionType) {
        Map<String, Set<String>> comboValuesPerAttribute = _info.getComboValuesPerAttribute();
        if (Objects.nonNull(comboValuesPerAttribute)) {
            Set<String> values = comboValuesPerAttribute.get(descriptionType);
            if (CollectionUtils.isNotEmpty(values)) {
                setDescType(descriptionType);
            }
        }
    }

    /**
     * Same rule as for attribute types, applied to the callback's map of combo values per note
     * type.
     */
    private void setComboValuesPerNotes(String descriptionType) {
        Map<String, Set<String>> comboValuesPerNote = _info.getComboValuesPerNote();
        if (Objects.nonNull(comboValuesPerNote)) {
            Set<String> values = comboValuesPerNote.get(descriptionType);
            if (CollectionUtils.isNotEmpty(values)) {
                setDescType(descriptionType);
            }
        }
    }

    /**
     * Same rule again, using the map of combo values for term-entry descriptions.
     */
    private void setComboValuesPerTermEntry(String descriptionType) {
        Map<String, Set<String>> comboValuesPerTermEntry = _info.getComboValuesPerTermEntry();
        if (Objects.nonNull(comboValuesPerTermEntry)) {
            Set<String> values = comboValuesPerTermEntry.get(descriptionType);
            if (CollectionUtils.isNotEmpty(values)) {
                setDescType(descriptionType);
            }
        }
    }

    /**
     * The type is flagged as a URL attribute only when the callback's URL attribute set exists and
     * contains it.
     */
    private void setUrlAttributePerTerm(String attributeType) {
        Set<String> urlAttributes = _info.getUrlAttributes();
        if (Objects.nonNull(urlAttributes) && urlAttributes.contains(attributeType)) {
            setUrlAttribute(attributeType);
        }
    }

    /**
     * The note type is flagged as a URL note only when the callback's URL note set exists and
     * contains it.
     */
    private void setUrlNotePerTerm(String noteType) {
        Set<String> urlNotes = _info.getUrlNotes();
        if (Objects.nonNull(urlNotes) && urlNotes.contains(noteType)) {
            setUrlNote(noteType);
        }
    }
}
