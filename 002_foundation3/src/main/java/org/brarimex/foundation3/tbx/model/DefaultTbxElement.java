/*
 * Collects statistics during a SAX validation pass over a TBX file, storing them in the
 * AbstractValidationCallback and in state inherited from the validator base class. Each start tag
 * updates context that later tags rely on: TERM_ENTRY sets the entry id and entry level, TIG or
 * NTIG switch to term level, and LANGUAGE_SET stores the current language. TERM, DESCRIPTION and
 * TERM_NOTE tags are then counted per that language. Their type names are collected, flagged when
 * too long and matched against the callback's combo and URL sets. Multimedia descriptions register
 * image references keyed by target id.
 */
package org.brarimex.foundation3.tbx.model;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.callback.AbstractValidationCallback;
import org.brarimex.foundation3.tbx.TbxAttribute;
import org.brarimex.foundation3.tbx.TbxStringUtils;
import org.brarimex.foundation3.tbx.TbxTag;
import org.brarimex.foundation3.tbx.io.DefaultTbxTermEntryReader;
import org.brarimex.foundation3.tbx.io.TbxElement;
import org.brarimex.foundation3.tbx.model.image.ImageInfoHolder;
import org.xml.sax.Attributes;

public class DefaultTbxElement extends DefaultTbxTermEntryReader.DefaultTbxValidator
        implements TbxElement {
    /**
     * The same callback given to the base class, held here for direct access to its collections.
     */
    private AbstractValidationCallback _info;

    public DefaultTbxElement(AbstractValidationCallback info) {
        super(info);
        _info = info;
    }

    @Override
    public void startElement(final String uri, final String localeName,
            final String qName, final Attributes attributes) {
        // A missing id attribute stores null, which later makes the image branch add an alert
        // instead of recording the image.
        if (qName.equals(TbxTag.TERM_ENTRY.tag())) {
            String termEntryId = attributes.getValue(TbxAttribute.ID.attribute());
            setTermEntryId(termEntryId);
            // Entry level stays true until a TIG or NTIG appears, so descriptions placed directly
            // under the entry are counted as entry descriptions.
            setTermEntryLevel(Boolean.TRUE);
        } else if (qName.equals(TbxTag.TIG.tag())
                || qName.equals(TbxTag.NTIG.tag())) {
            setTermEntryLevel(Boolean.FALSE);
        }

        if (qName.equals(TbxTag.LANGUAGE_SET.tag())) {
            // We found a language set so its relationships should be
            // added to the right term
            String language = attributes.getValue(TbxAttribute.LANGUAGE_NS.attribute());

            // This language is used by every later count until the next LANGUAGE_SET; a missing
            // attribute stores null.
            setLastLanguage(language);
        }

        if (qName.equals(TbxTag.TERM.tag())) {
            // Counts the term under the last LANGUAGE_SET seen, so that element must come before
            // its terms in document order.
            _info.incrementCountPerLanguage(_info.getLanguageMap(),
                    super.getLastLanguage());
            setIsTermName(true);
        }
        
        if (qName.equals(TbxTag.DESCRIPTION.tag())) {

            String descriptionType = attributes.getValue(TbxAttribute.TYPE.attribute());
            descriptionType = TbxStringUtils.trimTextIncludingNewLine(descriptionType);
            // A missing or blank type ends handling of this tag, skipping the image check as well.
            if (StringUtils.isBlank(descriptionType)) {
                return;
            }
            
            // UUID descriptions are neither counted nor classified, but they still reach the image
            // check below.
            if (!descriptionType.equals("UUID")) {
                if (getTermEntryLevel()) {

                    _info.getTermEntryDescriptions().add(descriptionType);
                    validateEntryDescriptionLength(descriptionType);
                    setComboValuesPerTermEntry(descriptionType);
                    setUrlAttributePerTerm(descriptionType);

                    setLevel(Attribute.TERM_ENTRY);
                } else {
                    _info.getTermDescriptions().add(descriptionType);
                    validateTermDescriptionLength(descriptionType);
                    // Term-level descriptions are also counted per language, in the attribute map
                    // rather than the term map.
                    _info.incrementCountPerLanguage(_info.getLanguageAttributeMap(),
                            getLastLanguage());

                    setComboValuesPerAttributeType(descriptionType);
                    setUrlAttributePerTerm(descriptionType);

                    setLevel(Attribute.ATTRIBUTE);
                   
                    setIsTermAttribute(true);   
                }
            }

            String imageId = attributes.getValue(TbxAttribute.TARGET.attribute());

            // An image reference needs the type to be one of the callback's multimedia attributes
            // and a non-empty target.
            if (_info.getMultimediaAttributes().contains(descriptionType)
                    && StringUtils.isNotEmpty(imageId)) {

                // Without an entry id the image cannot be tied to an entry, so an alert naming the
                // image id is added and nothing is recorded.
                if (StringUtils.isBlank(getTermEntryId())) {
                    String message = String.format(
                            org.brarimex.foundation3.tbx.io.Messages.getString("DefaultTbxValidator.6"),
                            imageId);
                    _info.getImportImagesAlerts().add(message);
                    return;
                }

                // The holder ties the image id to its attribute type and owning entry id.
                ImageInfoHolder imageInfoHolder = new ImageInfoHolder();
                imageInfoHolder.setAttributeType(descriptionType);
                imageInfoHolder.setTermEntryId(getTermEntryId());
                _info.getImageInfoHolderByImageId().put(imageId,
                        imageInfoHolder);
            }
        }

        if (qName.equals(TbxTag.TERM_NOTE.tag())) {
            String noteType = attributes.getValue(TbxAttribute.TYPE.attribute());
            noteType = TbxStringUtils.trimTextIncludingNewLine(noteType);
            if (StringUtils.isBlank(noteType)) {
                return;
            }

            // termStatus notes go to setTermStatus and skip note counting and the combo, URL and
            // length checks.
            if (!noteType.equals("termStatus")) {

                setComboValuesPerNotes(noteType);
                setUrlNotePerTerm(noteType);

                setLevel(Attribute.TERM_NOTE);
                validateNoteNameLength(noteType);
                _info.getTermNotes().add(noteType);
                _info.incrementCountPerLanguage(_info.getLanguageAttributeMap(),
                        getLastLanguage());

                setIsTermAttribute(true);
            } else {

                setTermStatus(noteType);
            } 
        }
        
        if (qName.equals(TbxTag.ITEM.tag())) {
            String itemType = attributes.getValue(TbxAttribute.TYPE.attribute());
            // Only a type of exactly "data" sets the flag, a missing type included; nothing in
            // this method clears it.
            if ("data".equals(itemType)) {
                setIsData(true);
            }
        }

        if (qName.equals(TbxTag.REF_OBJECT.tag())) {

            String refObjectId = attributes.getValue(TbxAttribute.ID.attribute());
            // An empty or missing id leaves the previously stored image id in place.
            if (StringUtils.isNotEmpty(refObjectId)) {
                setImageId(refObjectId);
            }
        }
    }

    /**
     * setDescType is called only when the callback lists at least one value for this type; a null
     * map or a type with no values changes nothing.
     */
    private void setComboValuesPerAttributeType(String descriptionType) {
        Map<String, Set<String>> comboValuesPerAttribute = _info
                .getComboValuesPerAttribute();
        if (Objects.nonNull(comboValuesPerAttribute)) {
            Set<String> values = comboValuesPerAttribute.get(descriptionType);
            if (CollectionUtils.isNotEmpty(values)) {
                setDescType(descriptionType);
            }
        }
    }

    /**
     * Same rule as setComboValuesPerAttributeType, using the callback's note map.
     */
    private void setComboValuesPerNotes(String descriptionType) {
        Map<String, Set<String>> comboValuesPerNote = _info
                .getComboValuesPerNote();
        if (Objects.nonNull(comboValuesPerNote)) {
            Set<String> values = comboValuesPerNote.get(descriptionType);
            if (CollectionUtils.isNotEmpty(values)) {
                setDescType(descriptionType);
            }
        }
    }

    /**
     * Same rule again, using the callback's term-entry map.
     */
    private void setComboValuesPerTermEntry(String descriptionType) {
        Map<String, Set<String>> comboValuesPerTermEntry = _info
                .getComboValuesPerTermEntry();
        if (Objects.nonNull(comboValuesPerTermEntry)) {
            Set<String> values = comboValuesPerTermEntry.get(descriptionType);
            if (CollectionUtils.isNotEmpty(values)) {
                setDescType(descriptionType);
            }
        }
    }

    /**
     * Marks the type as a URL attribute only when the callback's URL set contains it; a null set
     * is tolerated.
     */
    private void setUrlAttributePerTerm(String attributeType) {
        Set<String> urlAttributes = _info.getUrlAttributes();
        if (Objects.nonNull(urlAttributes)
                && urlAttributes.contains(attributeType)) {
            setUrlAttribute(attributeType);
        }
    }

    /**
     * Same rule for notes, using the callback's URL note set.
     */
    private void setUrlNotePerTerm(String noteType) {
        Set<String> urlNotes = _info.getUrlNotes();
        if (Objects.nonNull(urlNotes) && urlNotes.contains(noteType)) {
            setUrlNote(noteType);
        }
    }
    
    
    /**
     * Uses >=, so a name exactly MAX_ATTRIBUTE_NAME_LENGTH characters long is already reported as
     * too long.
     */
    private void validateEntryDescriptionLength(String descriptionType) {
        if (StringUtils.isNotEmpty(descriptionType) && descriptionType.length() >= AbstractValidationCallback.MAX_ATTRIBUTE_NAME_LENGTH) {
            _info.getLongNameTermEntryDescriptions().add(descriptionType);
        }
    }
    
    /**
     * Same bound as for entry descriptions, collected into the long note names.
     */
    private void validateNoteNameLength(String noteType) {
        if (StringUtils.isNotEmpty(noteType) && noteType.length() >= AbstractValidationCallback.MAX_ATTRIBUTE_NAME_LENGTH) {
            _info.getLongNameTermNotes().add(noteType);
        }
    }

    /**
     * Same bound again, collected into the long term description names.
     */
    private void validateTermDescriptionLength(String descriptionType) {
        if (StringUtils.isNotEmpty(descriptionType) && descriptionType.length() >= AbstractValidationCallback.MAX_ATTRIBUTE_NAME_LENGTH) {
            _info.getLongNameTermDescriptions().add(descriptionType);
        }
    }

}
