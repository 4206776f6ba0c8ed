/*
 * Fixed set of translation sources, each with a number and a display name: 100 to 104 for
 * translation memories and 200 to 207 for machine translation. A static map from number to
 * constant backs getEngineByNumber, which is how an int engine value such as XliffTarget.getEngine
 * resolves back to a constant.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.HashMap;
import java.util.Map;

public enum XliffTargetEngine {

    // Translation memory engines
    TM_MATCH_GENERAL(100, "TM Match (General)"),

    WF_GL_SERVER_TM(101, "WF/GL Server TM"),

    LOCAL_TM(102, "Local TM"),

    TM_SERVER_TM(103, "TM Server TM"),

    WF_ANYWHERE_TM(104, "WFAnywhere TM"),

    // Machine translation engines
    MACHINE_TRANSLATOR_GENERAL(200, "Machine Translator (General)"),

    GOOGLE_MACHINE_TRANSLATOR(201, "Google Machine Translator"),

    MICROSOFT_MACHINE_TRANSLATOR(202, "Microsoft Machine Translator"),

    WORDLINGO_MACHINE_TRANSLATOR(203, "Wordlingo Machine Translator"),

    DEEPL_MACHINE_TRANSLATOR(204, "DeepL Machine Translator"),

    SYSTRAN_MACHINE_TRANSLATOR(205, "Systran Machine Translator"),

    AMAZON_TRANSLATE(206, "Amazon Translate"),

    GPT(207, "GPT");

    /**
     * Mapping from code to enum
     */
    private static Map<Integer, XliffTargetEngine> _engineMap = new HashMap<>(10);

    static {
        _engineMap.put(TM_MATCH_GENERAL.getNumber(), TM_MATCH_GENERAL);
        _engineMap.put(WF_GL_SERVER_TM.getNumber(), WF_GL_SERVER_TM);
        _engineMap.put(LOCAL_TM.getNumber(), LOCAL_TM);
        _engineMap.put(TM_SERVER_TM.getNumber(), TM_SERVER_TM);
        _engineMap.put(WF_ANYWHERE_TM.getNumber(), WF_ANYWHERE_TM);

        _engineMap.put(MACHINE_TRANSLATOR_GENERAL.getNumber(), MACHINE_TRANSLATOR_GENERAL);
        _engineMap.put(GOOGLE_MACHINE_TRANSLATOR.getNumber(), GOOGLE_MACHINE_TRANSLATOR);
        _engineMap.put(MICROSOFT_MACHINE_TRANSLATOR.getNumber(), MICROSOFT_MACHINE_TRANSLATOR);
        _engineMap.put(WORDLINGO_MACHINE_TRANSLATOR.getNumber(), WORDLINGO_MACHINE_TRANSLATOR);
        _engineMap.put(DEEPL_MACHINE_TRANSLATOR.getNumber(), DEEPL_MACHINE_TRANSLATOR);
        _engineMap.put(SYSTRAN_MACHINE_TRANSLATOR.getNumber(), SYSTRAN_MACHINE_TRANSLATOR);
        _engineMap.put(AMAZON_TRANSLATE.getNumber(), AMAZON_TRANSLATE);
        _engineMap.put(GPT.getNumber(), GPT);
    }

    /**
     * Get enum by number
     *
     * @param engineNumber - number for enum
     * @return enum type
     */
    public static XliffTargetEngine getEngineByNumber(int engineNumber) {
        return getEngineMap().get(engineNumber);
    }

    private String _name;

    private int _number;

    /**
     * Numbers must stay unique, since the map keeps only the last constant put under a number.
     */
    XliffTargetEngine(int number, String name) {
        _number = number;
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public int getNumber() {
        return _number;
    }

    private static Map<Integer, XliffTargetEngine> getEngineMap() {
        return _engineMap;
    }
}
