/*
 * Loads the catalogue of predefined description types from a properties file on the classpath,
 * once, when the class is first used. The "attributes" key lists the type names. For each name T
 * the loader reads T.values, T.level, T.multipleValues, T.datatype, T.targetType and T.datcatId,
 * and stores each in its own static map keyed by T. The lookup getters return null for an unlisted
 * type, while isPickList and isPreDefinedAttribute return false.
 */
package org.brarimex.foundation3.tbx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Predefined types used by TBX descriptors, loaded from a properties file.
 */
public class TbxDescriptionTypes {

    /**
     * These initializers come before the static block, so the collections exist when it fills
     * them. A collection declared after the block would be replaced by a new empty one once the
     * block ended. The TreeSet keeps type names sorted and merges duplicates.
     */
    private static Set<String> _predefinedAttributeTypes = new TreeSet<String>();
    private static Map<String, List<String>> _descriptionValuesMap = new HashMap<String, List<String>>();
    private static Map<String, String> _descriptionLevelMap = new HashMap<String, String>();
    private static Map<String, Boolean> _isMultipleValuesMap = new HashMap<String, Boolean>();
    private static Map<String, String> _dataTypeMap = new HashMap<String, String>();
    private static Map<String, String> _targetTypeMap = new HashMap<String, String>();
    private static Map<String, String> _dataCatIdMap = new HashMap<String, String>();

    private static final String DATA_CAT_ID = "datcatId",
            DATATYPE = "datatype",
            TARGET_TYPE = "targetType",
            FILE_PATH = "/properties/tbx/descriptionTypes.properties",
            ATTRIBUTES = "attributes",
            MULTIPLE_VALUES = "multipleValues",
            LEVEL = "level",
            VALUES = "values",
            PICKLIST = "picklist",
            DOT = ".";

    static {

        PropertiesConfiguration configuration = null;
        // Try-with-resources closes the stream when loading ends. A load or read failure becomes
        // an unchecked exception, which makes class initialization fail, and every later use of
        // the class fails too.
        try (InputStream stream = TbxDescriptionTypes.class.getResourceAsStream(FILE_PATH)) {
            configuration = new PropertiesConfiguration();
            configuration.load(stream);
        } catch (ConfigurationException | IOException ce) {
            throw new RuntimeException(Messages.getString("TbxDescriptionTypes.5"), ce); //$NON-NLS-1$
        }

        List<String> predefinedAttributeTypes =
                Arrays.stream(configuration.getStringArray(ATTRIBUTES)).collect(Collectors.toList());

        for (String type : predefinedAttributeTypes) {
            _predefinedAttributeTypes.add(type);

            // A type without a values key gets an empty list, since getStringArray returns an
            // empty array for a missing key.
            List<String> allAttributes = getValuesForAttribute(configuration, type);
            _descriptionValuesMap.put(type, allAttributes);

            _descriptionLevelMap.put(type, getLevelForAttribute(configuration, type));

            Boolean hasMultipleValues = hasMultipleValues(configuration, type);
            _isMultipleValuesMap.put(type, hasMultipleValues);

            _dataTypeMap.put(type, getDataTypeForAttribute(configuration, type));

            _targetTypeMap.put(type, getTargetTypeForAttribute(configuration, type));

            _dataCatIdMap.put(type, getDataCatId(configuration, type));

        }
    }

    public static Set<String> getAttributeTypes() {
        return _predefinedAttributeTypes;
    }

    public static String getDataCatId(String attribute) {
        return _dataCatIdMap.get(attribute);
    }

    public static String getDataType(String attribute) {
        return _dataTypeMap.get(attribute);
    }

    public static String getLevelForAttribute(String attribute) {
        return _descriptionLevelMap.get(attribute);
    }

    public static List<String> getPredefinedValuesForAttribute(String attributeType) {
        return _descriptionValuesMap.get(attributeType);
    }

    public static String getTargetType(String attribute) {
        return _targetTypeMap.get(attribute);
    }

    /**
     * Returns null for a type that is not listed, so unboxing the result to boolean would throw
     * NullPointerException.
     */
    public static Boolean hasMultipleValues(String type) {
        return _isMultipleValuesMap.get(type);
    }

    public static Boolean isPickList(String name) {
        String dataType = getDataType(name);

        if (dataType != null) {
            // Compared case-sensitively with "picklist".
            return dataType.equals(PICKLIST);
        } else {
            return false;
        }
    }

    public static Boolean isPreDefinedAttribute(String attribute) {
        return _predefinedAttributeTypes.contains(attribute);
    }

    private static String getDataCatId(PropertiesConfiguration configuration, String type) {
        return configuration.getString(getPropertyName(type, DATA_CAT_ID));
    }

    private static String getDataTypeForAttribute(PropertiesConfiguration configuration, String type) {
        return configuration.getString(getPropertyName(type, DATATYPE));
    }

    private static String getLevelForAttribute(PropertiesConfiguration configuration, String type) {
        return configuration.getString(getPropertyName(type, LEVEL));
    }

    private static String getPropertyName(String type, String name) {
        // Example: type "subjectField" with name "level" builds the key "subjectField.level".
        return type.concat(DOT).concat(name);
    }

    private static String getTargetTypeForAttribute(PropertiesConfiguration configuration, String type) {
        return configuration.getString(getPropertyName(type, TARGET_TYPE));
    }

    private static List<String> getValuesForAttribute(PropertiesConfiguration configuration, String type) {

        return Arrays.stream(configuration.getStringArray(getPropertyName(type, VALUES)))
                .collect(Collectors.toList());
    }

    private static Boolean hasMultipleValues(PropertiesConfiguration configuration, String type) {
        // A missing key yields the default false instead of an exception.
        return configuration.getBoolean(getPropertyName(type, MULTIPLE_VALUES), false);
    }
};
