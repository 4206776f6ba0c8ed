/*
 * Keeps seg-info key/value pairs in step across three places: an ordered map, a helper element
 * whose attributes match the map, and, when built from an owning element, that element's seginfo
 * attribute holding the helper's XML. Each mutator updates the helper element and the map, then
 * calls sync. sync writes the XML back to the owner, or removes the attribute once the map is
 * empty. The set entry packs a hex set number and an optional decimal break count, which getSET,
 * getSetBreaks and the update methods split and rebuild. Built from a string, the helper has no
 * owner, and its state is read back through serialize.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;
import org.brarimex.foundation3.xml.XmlParser;

public class XliffSegInfoAttributeHelper
{
    private static final String SET_SEPARATOR = ".";

    /**
     * String.split takes a regular expression, in which a bare dot matches any character, so the
     * dot is escaped.
     */
    private static final String SET_SEPARATOR_PATTERN = "\\.";

    private Element _element;

    private Element _helper;

    private LinkedHashMap<String, String> _segInfoAttributes;

    public XliffSegInfoAttributeHelper(Element element)
    {
        _segInfoAttributes = new LinkedHashMap<String, String>();

        _element = element;
        String xml = _element.attributeValue(XliffAttribute.SEGINFO.attribute());
        if (StringUtils.isNotBlank(xml))
        {
            // The seginfo value is an XML fragment; each attribute of its root becomes a map
            // entry, kept in the order the element lists them.
            _helper = XmlParser.parseXml(xml).getRootElement();
            List<Attribute> attributes = _helper.attributes();
            for (Attribute attr : attributes)
            {
                _segInfoAttributes.put(attr.getName(), attr.getValue());
            }
        }
        else
        {
            // With no seginfo attribute, an empty placeholder element named root holds the
            // entries.
            _helper = DocumentHelper.createElement("root");

            // handle obsolete seg info attributes
            Attribute phasename = _element.attribute(XliffAttribute.GS4TR_PHASE_NAME
                    .attribute());
            if (phasename != null)
            {
                // _element is assigned before this point, so sync writes each migrated value into
                // the seginfo attribute before the old attribute is removed. The owning element is
                // therefore changed just by being wrapped.
                addSegInfoAttribute(XliffSegInfoEnum.PHASENAME.getName(),
                        phasename.getValue());
                _element.remove(phasename);
            }

            Attribute username = _element.attribute(XliffAttribute.GS4TR_USER_NAME
                    .attribute());
            if (username != null)
            {
                addSegInfoAttribute(XliffSegInfoEnum.USERNAME.getName(),
                        username.getValue());
                _element.remove(username);
            }

            Attribute timestamp = _element.attribute(XliffAttribute.GS4TR_TIMESTAMP
                    .attribute());
            if (timestamp != null)
            {
                addSegInfoAttribute(XliffSegInfoEnum.TIMESTAMP.getName(),
                        timestamp.getValue());
                _element.remove(timestamp);
            }
        }
    }

    public XliffSegInfoAttributeHelper(String xml)
    {
        _segInfoAttributes = new LinkedHashMap<String, String>();

        if (StringUtils.isNotBlank(xml))
        {
            _helper = XmlParser.parseXml(xml).getRootElement();
            List<Attribute> attributes = _helper.attributes();
            for (Attribute attr : attributes)
            {
                _segInfoAttributes.put(attr.getName(), attr.getValue());
            }
        }
        else
        {
            _helper = DocumentHelper.createElement("root");
        }
    }

    public void addSegInfoAttribute(String key, String value)
    {
        // A blank value drops the key from the map and from the helper element.
        _helper.addAttribute(key, StringUtils.isNotBlank(value) ? value : null);
        if (StringUtils.isNotBlank(value))
        {
            _segInfoAttributes.put(key, value);
        }
        else
        {
            _segInfoAttributes.remove(key);
        }
        sync();
    }

    public void addSegInfoAttributes(Map<String, String> attributes)
    {
        for (Map.Entry<String, String> entry : attributes.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            // Applies the same rule as addSegInfoAttribute to each entry, with a single sync after
            // the whole batch.
            _helper.addAttribute(key, StringUtils.isNotBlank(value) ? value : null);
            if (StringUtils.isNotBlank(value))
            {
                _segInfoAttributes.put(key, value);
            }
            else
            {
                _segInfoAttributes.remove(key);
            }
        }
        sync();
    }

    public String getSegInfoAttribute(String key)
    {
        return _segInfoAttributes.get(key);
    }

    public Map<String, String> getSegInfoAttributes()
    {
        // Returns the map held here, not a copy; the helper and owning elements follow only
        // changes made through this class's methods.
        return _segInfoAttributes;
    }

    public void removeSegInfoAttribute(String key)
    {
        // In dom4j a null value removes the attribute, so the key leaves the helper element as
        // well.
        _helper.addAttribute(key, null);
        _segInfoAttributes.remove(key);
        sync();
    }

    public String serialize()
    {
        // Returns null when no non-blank entry is left.
        if (_segInfoAttributes.isEmpty())
        {
            return null;
        }
        return _helper.asXML();
    }

    public void setSegInfoAttributes(Map<String, String> attributes)
    {
        // first, empty current attributes
        _segInfoAttributes.clear();
        // In dom4j, attributes() returns the element's live list, so clearing it strips every
        // helper attribute.
        _helper.attributes().clear();

        // then, set new attributes
        for (Map.Entry<String, String> entry : attributes.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            // Blank values are skipped rather than removed, since the map and helper were just
            // cleared.
            _helper.addAttribute(key, StringUtils.isNotBlank(value) ? value : null);
            if (StringUtils.isNotBlank(value))
            {
                _segInfoAttributes.put(key, value);
            }
        }
        sync();
    }

    private void sync()
    {
        // Helpers built from a string have no owner, so only the map and the helper change.
        if (_element == null)
        {
            return;
        }
        // An empty map removes the seginfo attribute instead of leaving an empty root element in
        // it.
        _element.addAttribute(XliffAttribute.SEGINFO.attribute(), _segInfoAttributes.isEmpty()?null:_helper.asXML());
    }

    int getSET()
    {
        int result = 0;

        String setStringValue = getSET(false);
        if (StringUtils.isNotEmpty(setStringValue))
        {
            // The set part is hex: "1A.3" gives 26, while a value like ".2" has an empty set part
            // and gives 0.
            result = Integer.parseInt(setStringValue, 16);
        }

        return result;
    }

    String getSET(boolean getSetBreaks)
    {
        String result = "";

        String setValue = _segInfoAttributes.get(XliffSegInfoEnum.SET.getName());
        if (StringUtils.isNotBlank(setValue))
        {
            // For "1A.3" the parts are "1A" and "3". true selects the break count after the dot
            // and false the set number before it; a missing part gives "".
            String[] setValues = setValue.split(SET_SEPARATOR_PATTERN);
            if (getSetBreaks)
            {
                if (setValues.length > 1)
                {
                    result = setValues[1];
                }
            }
            else
            {
                result = setValues[0];
            }
        }

        return result;
    }

    short getSetBreaks()
    {
        short result = 0;

        String setBreaksStringValue = getSET(true);
        if (StringUtils.isNotEmpty(setBreaksStringValue))
        {
            // The break count is decimal: "1A.3" gives 3, and a value without a dot gives 0.
            // Short.parseShort throws on a value outside the short range.
            result = Short.parseShort(setBreaksStringValue);
        }

        return result;
    }

    SegmentSplitMergeType getSplitMergeType()
    {
        return SegmentSplitMergeType.getType(_segInfoAttributes.get(XliffSegInfoEnum.SM
                .getName()));
    }

    void updateSET(int set)
    {
        // Written in upper-case hex with Locale.ENGLISH, so the casing does not depend on the
        // default locale. Any existing break count is kept, so updateSET(255) on "1A.3" yields
        // "FF.3".
        String newValue = Integer.toHexString(set).toUpperCase(Locale.ENGLISH);

        String setBreaks = getSET(true);
        if (StringUtils.isNotEmpty(setBreaks))
        {
            newValue = newValue.concat(SET_SEPARATOR).concat(setBreaks);
        }

        _helper.addAttribute(XliffSegInfoEnum.SET.getName(), newValue);
        _segInfoAttributes.put(XliffSegInfoEnum.SET.getName(), newValue);

        sync();
    }

    void updateSETBreaks(short setBreaks)
    {
        String newValue = "";
        // A zero break count is not written: with set "FF", updateSETBreaks(0) gives "FF" and
        // updateSETBreaks(2) gives "FF.2".
        if (setBreaks != 0)
        {
            newValue = Short.toString(setBreaks);
        }

        String set = getSET(false);
        if (StringUtils.isNotBlank(set))
        {
            if (StringUtils.isEmpty(newValue))
            {
                newValue = set;
            }
            else
            {
                newValue = set.concat(SET_SEPARATOR).concat(newValue);
            }
        }
        else
        {
            if (StringUtils.isNotBlank(newValue))
            {
                // With no set number the value starts with the dot, for example ".2", which getSET
                // reads as 0.
                newValue = SET_SEPARATOR.concat(newValue);
            }
        }

        if (StringUtils.isEmpty(newValue))
        {
            // With neither part left, the entry is dropped. removeSegInfoAttribute already syncs,
            // hence the early return.
            removeSegInfoAttribute(XliffSegInfoEnum.SET.getName());
            return;
        }

        _helper.addAttribute(XliffSegInfoEnum.SET.getName(), newValue);
        _segInfoAttributes.put(XliffSegInfoEnum.SET.getName(), newValue);

        sync();
    }

    void updateSplitMergeType(SegmentSplitMergeType type)
    {
        // A null type clears the sm entry; otherwise the type's string form is stored in both the
        // helper and the map.
        if (type == null)
        {
            _helper.addAttribute(XliffSegInfoEnum.SM.getName(), null);
            _segInfoAttributes.remove(XliffSegInfoEnum.SM.getName());
        }
        else
        {
            _helper.addAttribute(XliffSegInfoEnum.SM.getName(), type.getType());
            _segInfoAttributes.put(XliffSegInfoEnum.SM.getName(), type.getType());
        }

        sync();
    }
}
