package org.brarimex.foundation3.tbx;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;

/**
 * Builds a TBX document step by step. The description and term methods attach new elements under
 * the wrapper that is passed in.
 */
public interface TbxBuilder {

    /**
     * Adds a new description to a given language set.
     * 
     * @param tbxLanguage
     * @param tbxDescriptionType
     * @param value
     * @return
     */
    public TbxDescription addDescription(TbxLanguage tbxLanguage,
                                         String tbxDescriptionType,
                                         String value);

    /**
     * Same as the string form, but the content is given as TranslatableContent.
     */
    public TbxDescription addDescription(TbxLanguage tbxLanguage,
                                         String tbxDescriptionType,
                                         TranslatableContentBuilder.TranslatableContent content);

    /**
     * Adds a new description to a given term.
     * 
     * @param tbxTerm
     * @param tbxDescriptionType
     * @param value
     * @return
     */
    public TbxDescription addDescription(TbxTerm tbxTerm,
                                         String tbxDescriptionType,
                                         String value);

    /**
     * Same as the string form, but the content is given as TranslatableContent.
     */
    public TbxDescription addDescription(TbxTerm tbxTerm,
                                         String tbxDescriptionType,
                                         TranslatableContentBuilder.TranslatableContent content);

    /**
     * Adds a new description to a given term entry.
     * 
     * @param tbxTermEntry
     * @param tbxDescriptionType
     * @param value
     * @return
     */
    public TbxDescription addDescription(TbxTermEntry tbxTermEntry,
                                         String tbxDescriptionType,
                                         String value);

    /**
     * Same as the string form, but the content is given as TranslatableContent.
     */
    public TbxDescription addDescription(TbxTermEntry tbxTermEntry,
                                         String tbxDescriptionType,
                                         TranslatableContentBuilder.TranslatableContent content);

    /**
     * Adds a language set element.
     * 
     * @param language
     * @return
     */
    public TbxLanguage addLanguage(Locale language);

    /**
     * Adds a term with the given text to the language set and returns its wrapper.
     */
    public TbxTerm addTerm(TbxLanguage tbxLanguage,
                           String value);

    /**
     * Same as above, with the term text given as TranslatableContent.
     */
    public TbxTerm addTerm(TbxLanguage tbxLanguage,
                           TranslatableContentBuilder.TranslatableContent content);

    /**
     * Returns the document being built; elements added through the builder are part of it.
     */
    public TbxDocument getTbxDocument();
}
