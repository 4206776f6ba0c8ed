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
 * Class for retrieving predefined set of note type information.
 */
public class TbxNoteTypes
{
    private static final String PICKLIST = "picklist";
    private static final String DATA_CAT_ID = "datcatId";
    private static final String DATATYPE = "datatype";
    private static final String TARGET_TYPE = "targetType";
    private static final String FILE_PATH = "/properties/tbx/noteTypes.properties";
    private static final String NOTES = "notes";
    private static final String MULTIPLE_VALUES = "multipleValues";
    private static final String VALUES = "values";
    private static final String DOT = ".";

    /**
     * Runs once when the class loads. If the properties cannot be loaded, the exception escapes
     * class initialisation and every later use of the class fails.
     */
    static
    {
        // create a Map of TBX note types, along with possible values for those types,
        // if pre-determined
        // this data will come from a properties file
        Set<String> predefinedNoteTypes = new TreeSet<String>();
        Map<String, List<String>> noteValuesMap = new HashMap<String, List<String>>();
        Map<String, Boolean> isMultipleValuesMap = new HashMap<String, Boolean>();
        Map<String, String> dataTypeMap = new HashMap<String, String>();
        Map<String, String> targetTypeMap = new HashMap<String, String>();
        Map<String, String> dataCatIdMap = new HashMap<String, String>();

        PropertiesConfiguration configuration = null;
        try (InputStream stream = TbxNoteTypes.class.getResourceAsStream(FILE_PATH))
        {
            configuration = new PropertiesConfiguration();
            configuration.load(stream);
        }
        catch (ConfigurationException | IOException e)
        {
            throw new RuntimeException(Messages.getString("TbxNoteTypes.0"), e);
        }

        // The "notes" key lists the note type names. Each name then prefixes its own keys, for
        // example note "status" reads "status.values", "status.multipleValues", "status.datatype",
        // "status.targetType" and "status.datcatId".
        List<String> notes = Arrays.stream(configuration.getStringArray(NOTES)).collect(Collectors.toList());
        for (String note : notes)
        {
            // The TreeSet keeps the names sorted and drops duplicates. A name listed twice just
            // writes the same map entries again.
            predefinedNoteTypes.add(note);

            // With no values key, getStringArray gives an empty array, so a predefined note maps
            // to an empty list, not null.
            List<String> allValues = getValuesForNote(configuration, note);
            noteValuesMap.put(note, allValues);

            Boolean multipleNoteValues = hasMultipleValues(configuration, note);
            isMultipleValuesMap.put(note, multipleNoteValues);

            // Missing datatype, targetType or datcatId keys are stored as null values.
            dataTypeMap.put(note, getDataTypeForNote(configuration, note));

            targetTypeMap.put(note, getTargetTypeForNote(configuration, note));

            dataCatIdMap.put(note, getDataCatId(configuration, note));
        }

        // Assigning static fields declared further down is legal in a static initializer; reading
        // them here before their declaration would not compile.
        _predefinedNoteTypes = predefinedNoteTypes;
        _noteValuesMap = noteValuesMap;
        _isMultipleValuesMap = isMultipleValuesMap;
        _dataTypeMap = dataTypeMap;
        _targetTypeMap = targetTypeMap;
        _dataCatIdMap = dataCatIdMap;
    }

    /**
     * Returns the DataCaTId for the provided type
     * 
     * @param noteType
     *            the TBX note type
     * @return the DataCaTId associated with the TBX note type
     */
    public static String getDataCatId(String noteType)
    {
        // Null for a note type not listed in the properties.
        return _dataCatIdMap.get(noteType);
    }

    /**
     * Returns the data type for the provided note type
     * 
     * @param noteType
     *            the TBX note type
     * @return the data type associated with the TBX note type
     */
    public static String getDataType(String noteType)
    {
        return _dataTypeMap.get(noteType);
    }

    /**
     * Returns predefined set of note types
     * 
     * @return set of pre-defined note types
     */
    public static Set<String> getNoteTypes()
    {
        return _predefinedNoteTypes;
    }

    /**
     * Returns a a list of possible, or default, values for the provided note type
     * 
     * @param noteType
     *            TBX note type
     * @return List of possible, or default, values for the provided note. If a predefined note has no values, the
     *         list is empty; for an unknown note type null is returned.
     */
    public static List<String> getPredefinedValuesForNote(String noteType)
    {
        return _noteValuesMap.get(noteType);
    }

    /**
     * Returns the target type for the provided type
     * 
     * @param noteType
     *            the TBX note type
     * @return the target type associated with the TBX note type
     */
    public static String getTargetType(String noteType)
    {
        return _targetTypeMap.get(noteType);
    }

    /**
     * Checks if a note can have multiple values.
     * 
     * @param noteType
     *            The note to check.
     * @return True if the provided note type is allowed to have multiple values.
     */
    public static Boolean hasMultipleValues(String noteType)
    {
        // Returns null, not false, for an unknown note type, so unboxing the result into a boolean
        // throws NullPointerException.
        return _isMultipleValuesMap.get(noteType);
    }

    /**
     * Checks if the note is a pick list type
     * 
     * @param noteType
     *            TBX note type
     * @return True if the note type is a picklist type
     */
    public static Boolean isPickList(String noteType)
    {
        String type = getDataType(noteType);
        // The comparison is exact and case-sensitive. A note with no datatype, or an unknown note,
        // is not a picklist.
        return type != null ? type.equals(PICKLIST) : false;
    }

    /**
     * Checks whether the provided note type matches one of the predefined note types.
     * 
     * @param noteType
     *            String for the note type to check.
     * @return true if the note type is predefined, false otherwise.
     */
    public static Boolean isPreDefinedNote(String noteType)
    {
        // The match is exact and case-sensitive. A null argument throws NullPointerException,
        // because a naturally ordered TreeSet cannot compare null.
        return _predefinedNoteTypes.contains(noteType);
    }

    private static String getDataCatId(PropertiesConfiguration configuration, String noteType)
    {
        return configuration.getString(getPropertyName(noteType, DATA_CAT_ID));
    }

    private static String getDataTypeForNote(PropertiesConfiguration configuration, String noteType)
    {
        return configuration.getString(getPropertyName(noteType, DATATYPE));
    }

    private static String getPropertyName(String noteType, String propertyType)
    {
        // For example ("status", "values") gives "status.values".
        return noteType.concat(DOT).concat(propertyType);
    }

    private static String getTargetTypeForNote(PropertiesConfiguration configuration, String noteType)
    {
        return configuration.getString(getPropertyName(noteType, TARGET_TYPE));
    }

    private static List<String> getValuesForNote(PropertiesConfiguration configuration, String noteType)
    {
        return Arrays.stream(configuration.getStringArray(getPropertyName(noteType, VALUES))).collect(Collectors.toList());
    }

    private static Boolean hasMultipleValues(PropertiesConfiguration configuration, String noteType)
    {
        // Defaults to false when the key is missing.
        return configuration.getBoolean(getPropertyName(noteType, MULTIPLE_VALUES), false);
    }

    // map of tbx note type string -> array of possible values for that note
    private static Map<String, List<String>> _noteValuesMap;

    // sorted set of predefined note types
    private static Set<String> _predefinedNoteTypes;

    // map of tbx note type string -> whether the note may have multiple values
    private static Map<String, Boolean> _isMultipleValuesMap;

    /** This map is key/value <note-name>/<datatype> */
    private static Map<String, String> _dataTypeMap;

    /** This map is key/value <note-name>/<targetType> */
    private static Map<String, String> _targetTypeMap;

    /** This map is key/value <note-name>/<datacatId> */
    private static Map<String, String> _dataCatIdMap;

}
