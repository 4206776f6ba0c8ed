/*
 * Builds a dom4j XML document of TBX constraint specifications and writes it out as UTF-8. The
 * constructor lays down a fixed skeleton. The three add*Constraint methods then grow the languages
 * and datCatSet sections, and save serializes the result. Next to the XML, lists and maps keyed by
 * language code or spec name record what has been written. Every duplicate check reads these
 * records rather than the XML, so each write must update both. Spec elements are found again by
 * name through element maps when later calls extend their picklists or levels.
 */
package org.brarimex.foundation3.tbx.constraint;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.DocumentType;
import org.dom4j.Element;
import org.dom4j.dom.DOMDocumentFactory;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.tbx.TbxDescriptionTypes;
import org.brarimex.foundation3.tbx.TbxNoteTypes;

public class XCSConstraintFactory extends ConstraintFactory {

	/**
	 * Text of the XML comment that addDatCatMap places before every datCatMap entry it creates.
	 */
	private static final String CUSTOM_ATTRIBUTE_VALUE = "Custom attribute value";

	private Document _document;

	private Element _rootElement;

	private Element _languagesElement;

	private Element _datCatSetElement;

	private Element _headerElement;

	private Element _datCatDocElement;

	/**
	 * Codes of the locales already written. A second locale with the same code is skipped.
	 */
	private List<String> _languagesAdded;

	/**
	 * Maps a note type to the values written into its contents. A type that is present as a key
	 * already has a termNoteSpec. For a non-picklist type the list only ever holds the first
	 * value.
	 */
	private Map<String, List<String>> _termNotesAdded;

	/**
	 * Same role as the note map, for descripSpec entries. Its keys decide whether
	 * addDescriptionConstraint creates a new spec or extends an existing one.
	 */
	private Map<String, List<String>> _descriptionsAdded;

	/**
	 * Maps a description name to the level values in its levels element, in the order they were
	 * added.
	 */
	private Map<String, List<String>> _descrptionLevels;

	private Map<String, Element> _descriptionElementMap;
	
	private Map<String, Element> _noteElementMap;

	/**
	 * The root must exist before addAttrbutesToRoot and addHeader run, because both reach it
	 * through getRoot. The addElement calls fix the child order under the root: header, then
	 * languages, then datCatSet.
	 */
	public XCSConstraintFactory() {
		_languagesAdded = new ArrayList<String>();
		_termNotesAdded = new HashMap<String, List<String>>();
		_descriptionsAdded = new HashMap<String, List<String>>();
		_descrptionLevels = new HashMap<String, List<String>>();
		_descriptionElementMap = new HashMap<String, Element>();
		_noteElementMap = new HashMap<String, Element>();
		_document = DocumentHelper.createDocument();
		_rootElement = getDocument().addElement(XCSTag.TBXXCS.tag());
		DocumentType documentType = createDocumentType();
		getDocument().setDocType(documentType);
		addAttrbutesToRoot();

		_headerElement = addHeader();

		_languagesElement = getRoot().addElement(XCSTag.LANGUAGES.tag());

		_datCatSetElement = getRoot().addElement(XCSTag.DAT_CAT_SET.tag());
	}

	@Override
	public void addDescriptionConstraint(String name, ConstraintLevelEnum level, String value) {
		// Null, empty or whitespace-only names and values, and a null level, are rejected before
		// any XML or tracking state changes.
		validateNotBlank(name);
		validateNotBlank(value);
		if (level == null) {
			throw new RuntimeException(Messages.getString("XCSConstraintFactory.0")); //$NON-NLS-1$
		}

		// For an existing spec, a new value is added only for picklists; otherwise the first value
		// stands. A new level is appended either way. Example: (n, L1, "a") then (n, L2, "b") on a
		// picklist n gives contents "a b" and levels "L1 L2".
		boolean descriptionExists = checkDescriptionExistence(name);
		if (descriptionExists) {
			Boolean isPickList = TbxDescriptionTypes.isPickList(name);

			if (isPickList) {
				boolean valueExists = this.checkValueExistenceForDescription(name, value);

				if (!valueExists) {
					appendValueToDescriptionPicklist(name, value);
				}
			}

			boolean levelExists = checkLevelExistenceForDescription(name, level);
			if (!levelExists) {

				appendValueToDescriptionLevels(name, level);
			}
		} else {
			addDescriptionSpec(name, value, level);
		}
	}

	@Override
	public void addLanguageConstraint(Locale locale) {
		if (locale == null) {
			throw new RuntimeException(Messages.getString("XCSConstraintFactory.1")); //$NON-NLS-1$
		}
		// Duplicates are matched by locale code only, so two locales sharing a code produce a
		// single langInfo.
		if (checkLanguageExistance(locale)) {
			return;
		}
		addLanguage(locale);
	}

	@Override
	public void addTermNoteConstraint(String type, String value) {
		// Type and value are not blank-checked here; addNoteSpec checks them only for a new type.
		// For a known type, a new value is appended only when the type is a picklist; otherwise it
		// is silently dropped.
		Boolean isPicklist = TbxNoteTypes.isPickList(type);

		boolean noteExists = checkTermNoteExistence(type);
		if (noteExists) {

			boolean valueExists = checkAllowedValuesForNote(type, value);
			if (valueExists) {
				return;
			} else {
				if (isPicklist) {

					appendValueToNotePicklist(type, value);
				}
			}
		} else {
			addNoteSpec(type, value);
		}
	}

	public Element getDatCatSetElement() {
		return _datCatSetElement;
	}
	

	/**
	 * These getters return the live fields, so changes a caller makes to them alter the factory's
	 * later duplicate checks.
	 */
	public Map<String, Element> getDescriptionElementMap() {
		return _descriptionElementMap;
	}

	public Map<String, List<String>> getDescriptionsAdded() {
		return _descriptionsAdded;
	}

	public Map<String, List<String>> getDescrptionLevels() {
		return _descrptionLevels;
	}
	
	public Document getDocument() {
		return _document;
	}

	public Element getLanguages() {
		return _languagesElement;
	}

	public List<String> getLanguagesAdded() {
		return _languagesAdded;
	}
	
	public Map<String, Element> getNoteElementMap() {
		return _noteElementMap;
	}

	public Element getRoot() {
		return _rootElement;
	}

	public Map<String, List<String>> getTermNotesAdded() {
		return _termNotesAdded;
	}
	
	@Override
	public boolean save(OutputStream outputStream) {
		// The caller's stream is closed here after the flush, so nothing more can be written to
		// it. An IOException is rethrown unchecked, so the method either returns true or throws.
		OutputStreamWriter writer = new OutputStreamWriter(outputStream, Charset.forName("UTF-8")); //$NON-NLS-1$
		try {
			getDocument().write(writer);
			writer.flush();
			outputStream.close();
			return true;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void addAttrbutesToRoot() {
		// Fixed values written on every document, whatever constraints are added later.
		getRoot().addAttribute(XCSAttribute.NAME.attribute(), "master"); //$NON-NLS-1$
		getRoot().addAttribute(XCSAttribute.VERSION.attribute(), "0.4"); //$NON-NLS-1$
		getRoot().addAttribute(XCSAttribute.LANG.attribute(), "en-US"); //$NON-NLS-1$
	}

	private Element addDatCatDocElement() {
		Element datCatDoc = _headerElement.addElement(XCSTag.DAT_CAT_DOC.tag());
		return datCatDoc;
	}

	private Element addDatCatMap(String token, String display, String langCode) {
		// The datCatDoc element is created under the header only when the first custom name
		// arrives. A document built only from predefined types therefore has none.
		if (_datCatDocElement == null) {
			_datCatDocElement = addDatCatDocElement();
		}

		_datCatDocElement.addComment(CUSTOM_ATTRIBUTE_VALUE);

		Element datCatMap = _datCatDocElement.addElement(XCSTag.DAT_CAT_MAP.tag());

		Element datCatToken = datCatMap.addElement(XCSTag.DAT_CAT_TOKEN.tag());
		datCatToken.addText(token);
		Element datCatDisplay = datCatMap.addElement(XCSTag.DAT_CAT_DISPLAY.tag());
		datCatDisplay.addText(display);
		Element langCodeElement = datCatMap.addElement(XCSTag.LANG_CODE.tag());
		langCodeElement.addText(langCode);
		return datCatMap;
	}

	private void addDescriptionSpec(String name, String value, ConstraintLevelEnum level) {
		Element descriptionSpecElement = getDatCatSetElement().addElement(XCSTag.DESCRIPT_SPEC.tag());
		
		// The element is registered first because the picklist loop at the end calls
		// appendValueToDescriptionPicklist, which looks it up in this map.
		getDescriptionElementMap().put(name, descriptionSpecElement);

		String datatype = TbxDescriptionTypes.getDataType(name);
		
		String targetType = TbxDescriptionTypes.getTargetType(name);
		
		String dataCatId = null;

		boolean isPredefined = TbxDescriptionTypes.getAttributeTypes().contains(name);

		if (isPredefined) {
			dataCatId = TbxDescriptionTypes.getDataCatId(name);
		} else {
			// A name outside the predefined set gets a datCatMap entry that maps the name to
			// itself, plus an empty datCatId.
			addDatCatMap(name, name, "en-US"); //$NON-NLS-1$
			dataCatId = ""; //$NON-NLS-1$
		}

		descriptionSpecElement.addAttribute(XCSAttribute.NAME.attribute(), name);
		descriptionSpecElement.addAttribute(XCSAttribute.DAT_CAT_ID.attribute(), dataCatId);

		Element contents = descriptionSpecElement.addElement(XCSTag.CONTENTS.tag());

		// A null data type or target type leaves the attribute off entirely.
		if (datatype != null) {
			contents.addAttribute(XCSAttribute.DATA_TYPE.attribute(), datatype);
		}
		
		if (targetType != null) {
			contents.addAttribute(XCSAttribute.TARGET_TYPE.attribute(), targetType);
		}

		Element levelElement = descriptionSpecElement.addElement(XCSTag.LEVELS.tag());

		levelElement.addText(level.value());

		List<String> values = new ArrayList<String>();
		values.add(value);
		List<String> levelValues = new ArrayList<String>();
		levelValues.add(level.value());
		// Both tracking maps must be filled before the picklist loop, since
		// checkValueExistenceForDescription and the append method read them.
		getDescrptionLevels().put(name, levelValues);
		getDescriptionsAdded().put(name, values);

		// The predefined values are merged in after the caller's value, skipping duplicates.
		// Example: value "x" with predefined ["x","y"] gives contents "x y" and a tracked list
		// ["x","y"]. A non-picklist keeps empty contents in the XML, though its value is still
		// tracked.
		if (TbxDescriptionTypes.isPickList(name)) {
			contents.addText(value);
			List<String> predefinedValues = TbxDescriptionTypes.getPredefinedValuesForAttribute(name);
			for (String predefinedValue : predefinedValues) {
				if (!checkValueExistenceForDescription(name, predefinedValue)) {
					appendValueToDescriptionPicklist(name, predefinedValue);
				}
			}
		}
	}

	private Element addHeader() {
		Element header = getRoot().addElement(XCSTag.HEADER.tag());
		Element title = header.addElement(XCSTag.TITLE.tag());
		title.addText("XCS TBX (extensible constraint specification)"); //$NON-NLS-1$
		return header;
	}

	private void addLanguage(Locale locale) {
		Element langInfo = getLanguages().addElement(XCSTag.LANG_INFO.tag());
		Element langCode = langInfo.addElement(XCSTag.LANG_CODE.tag());
		Element langName = langInfo.addElement(XCSTag.LANG_NAME.tag());

		langCode.addText(locale.getCode());
		langName.addText(locale.getDisplayName());

		getLanguagesAdded().add(locale.getCode());
	}

	/**
	 * Follows the same steps as addDescriptionSpec, but a termNoteSpec gets no levels element and
	 * no level tracking.
	 */
	private void addNoteSpec(String name, String value) {
		validateNotBlank(name);
		validateNotBlank(value);
		Boolean isPicklist = TbxNoteTypes.isPickList(name);
		String dataType = TbxNoteTypes.getDataType(name);
		String targetType = TbxNoteTypes.getTargetType(name);

		String dataCatId = null;

		boolean isPredefined = TbxNoteTypes.getNoteTypes().contains(name);

		if (isPredefined) {
			dataCatId = TbxNoteTypes.getDataCatId(name);
		} else {
			dataCatId = ""; //$NON-NLS-1$
			addDatCatMap(name, name, "en-US"); //$NON-NLS-1$
		}

		Element termNoteSpecElement = getDatCatSetElement().addElement(XCSTag.TERM_NOTE_SPEC.tag());
		getNoteElementMap().put(name, termNoteSpecElement);
		
		termNoteSpecElement.addAttribute(XCSAttribute.NAME.attribute(), name);
		termNoteSpecElement.addAttribute(XCSAttribute.DAT_CAT_ID.attribute(), dataCatId);

		Element contents = termNoteSpecElement.addElement(XCSTag.CONTENTS.tag());

		if (dataType != null) {
			contents.addAttribute(XCSAttribute.DATA_TYPE.attribute(), dataType);
		}
		
		if(targetType != null) {
			contents.addAttribute(XCSAttribute.TARGET_TYPE.attribute(), targetType);
		}
		
		List<String> values = new ArrayList<String>();
		values.add(value);
		getTermNotesAdded().put(name, values);

		// As for descriptions: the caller's value comes first in the contents text, then
		// predefined values not already tracked.
		if (isPicklist) {
			contents.addText(value);
			List<String> predefinedValues = TbxNoteTypes.getPredefinedValuesForNote(name);
			for (String predefinedValue : predefinedValues) {
				if (!checkAllowedValuesForNote(name, predefinedValue)) {
					appendValueToNotePicklist(name, predefinedValue);
				}
			}
		}
	}

	/**
	 * The levels text is rebuilt space-separated, e.g. "L1" plus L2 gives "L1 L2". The spec must
	 * already be in the element map and have exactly one levels child, or getElement throws.
	 */
	private void appendValueToDescriptionLevels(String type, ConstraintLevelEnum level) {
		Element descriptionSpec = getDescriptionElementMap().get(type);
		Element levelElement = findDescriptionLevel(descriptionSpec);

		String content = levelElement.getText();
		String newContent = content.concat(" ").concat(level.value()); //$NON-NLS-1$

		levelElement.clearContent();

		levelElement.addText(newContent);

		getDescrptionLevels().get(type).add(level.value());
	}

	/**
	 * Contents text is rebuilt as a space-separated list: contents "a" plus "b" gives "a b", then
	 * adding "c" gives "a b c". The tracking list receives the same value so it stays in step with
	 * the XML text.
	 */
	private void appendValueToDescriptionPicklist(String type, String value) {

		Element descriptionSpec = getDescriptionElementMap().get(type);
		
		Element descriptionContents = findDescriptionContents(descriptionSpec);

		String content = descriptionContents.getText();
		String newContent = content.concat(" ").concat(value); //$NON-NLS-1$

		descriptionContents.clearContent();

		descriptionContents.addText(newContent);

		getDescriptionsAdded().get(type).add(value);

	}

	/**
	 * Same rebuild-and-track pattern as the description picklist, applied to the termNoteSpec
	 * contents.
	 */
	private void appendValueToNotePicklist(String type, String value) {
		Element noteSpec = getNoteElementMap().get(type);
		
		Element termNoteContents = findTermNoteContents(noteSpec);

		String content = termNoteContents.getText();
		String newContent = content.concat(" ").concat(value); //$NON-NLS-1$

		termNoteContents.clearContent();

		termNoteContents.addText(newContent);

		getTermNotesAdded().get(type).add(value);
	}

	/**
	 * Callers reach this only after confirming the type is tracked or after registering it,
	 * because an untracked type has no list to search.
	 */
	private boolean checkAllowedValuesForNote(String type, String value) {
		List<String> values = getTermNotesAdded().get(type);

		return values.contains(value);
	}

	private boolean checkDescriptionExistence(String type) {
		return getDescriptionsAdded().containsKey(type);
	}

	private boolean checkLanguageExistance(Locale locale) {
		return getLanguagesAdded().contains(locale.getCode());
	}

	/**
	 * Compares level.value() strings, matching what appendValueToDescriptionLevels and
	 * addDescriptionSpec store.
	 */
	private boolean checkLevelExistenceForDescription(String name, ConstraintLevelEnum level) {
		List<String> levels = getDescrptionLevels().get(name);

		return levels.contains(level.value());
	}

	private boolean checkTermNoteExistence(String type) {
		return getTermNotesAdded().containsKey(type);
	}

	private boolean checkValueExistenceForDescription(String type, String value) {
		List<String> values = getDescriptionsAdded().get(type);

		return values.contains(value);
	}

	/**
	 * The DOCTYPE names the root element, has no public identifier and points to the system
	 * identifier "tbxxcsdtd.dtd".
	 */
	private DocumentType createDocumentType() {
		DocumentFactory docFactory = DOMDocumentFactory.getInstance();

		DocumentType documentType = docFactory.createDocType(XCSTag.TBXXCS.tag(), null, "tbxxcsdtd.dtd"); //$NON-NLS-1$

		return documentType;
	}

	private Element findDescriptionContents(Element parentElement) {
		return getElement(XCSTag.CONTENTS.tag(),
				String.format(Messages.getString("XCSConstraintFactory.9"), XCSTag.DESCRIPT_SPEC.tag()), //$NON-NLS-1$
				parentElement);
	}

	private Element findDescriptionLevel(Element parentElement) {
		return getElement(XCSTag.LEVELS.tag(),
				String.format(Messages.getString("XCSConstraintFactory.10"), XCSTag.LEVELS.tag()), //$NON-NLS-1$
				parentElement);
	}

	private Element findTermNoteContents(Element parentElement) {
		return getElement(XCSTag.CONTENTS.tag(),
				String.format(Messages.getString("XCSConstraintFactory.15"), XCSTag.TERM_NOTE_SPEC.tag()), //$NON-NLS-1$

				parentElement);
	}
	
	/**
	 * The xpath is a bare tag name, so it selects direct children of parentElement with that name.
	 * Exactly one match is required; zero matches or several throw a RuntimeException carrying the
	 * given message.
	 */
	private Element getElement(String xpath, String errorMessage, Element parentElement) {
		List<Element> elements = parentElement.selectNodes(xpath);
		if ((elements == null) || (elements.size() != 1)) {
			throw new RuntimeException(errorMessage);
		}

		return elements.get(0);
	}

	/**
	 * StringUtils.isBlank treats null, "" and whitespace-only strings alike, so all three are
	 * rejected.
	 */
	private void validateNotBlank(String name) {
		if (StringUtils.isBlank(name)) {
			throw new RuntimeException(Messages.getString("XCSConstraintFactory.2")); //$NON-NLS-1$
		}
	}
}
