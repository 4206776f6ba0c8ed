package org.brarimex.foundation3.xliff;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TranslatedContent;
import org.brarimex.foundation3.qamodel.QAModel;
import org.brarimex.foundation3.xliff.model.EditorOptions;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

/**
 * Builds one XLIFF document step by step: content is added and options are set, then save writes
 * it to a file. Two addParagraph overloads return the created paragraph; the one taking an
 * XliffParagraph returns nothing. Only the InputStream addSkeleton declares IOException, so the
 * File and String variants must report failures unchecked.
 */
public interface XliffBuilder {
	/**
	 * Adds the filters configuration to the XLIFF document, converted to text
	 * with the supplied converter.
	 * 
	 * @param configuration
	 * @param converter
	 */
	public void addFiltersConfiguration(Configuration configuration, XliffConfigurationConverter converter);

	/**
	 * Adds the filters version to the XLIFF document.
	 */
	public void addFiltersVersion(String filtersVersion);

	/**
	 * Adds a page to the XLIFF document.
	 */
	public void addPage();

	/**
	 * Adds a paragraph group to the TXLF.
	 * 
	 * @param sourceTranslatedContents
	 *            specifies the contents to be written.
	 * @return the created XliffParagraph
	 */
	public XliffParagraph addParagraph(List<TranslatedContent> sourceTranslatedContents);

	/**
	 * Adds a paragraph group to the TXLF.
	 * 
	 * @param tcb
	 * @return the created XliffParagraph
	 */
	public XliffParagraph addParagraph(TranslatableContentBuilder.TranslatableContent tcb);

	/**
	 * Writes the specified paragraph group to the TXLF file
	 * 
	 * @param paragraph
	 */
	public void addParagraph(XliffParagraph paragraph);

	/**
	 * Adds the specified skeleton file to this TXLF.
	 * 
	 * @param skeleton
	 *            the skeleton file to be added.
	 */
	public void addSkeleton(File skeleton);

	/**
	 * Adds the specified skeleton data to this TXLF.
	 * 
	 * @param skeleton
	 *            the skeleton data to be added.
	 */
	public void addSkeleton(InputStream skeleton) throws IOException;

	/**
	 * Adds the skeleton file with the specified name to this TXLF.
	 * 
	 * @param skeleton
	 *            the name of the skeleton file.
	 */
	public void addSkeleton(String skeleton);

	/**
	 * Adds one user attribute by name and value. addUserAttributes below takes several at once as
	 * a map.
	 */
	public void addUserAttribute(String name, String value);

	public void addUserAttributes(Map<String, String> fileFeatures);

	/**
	 * Returns the datatype for the document this TXLF is for
	 * 
	 * @return
	 */
	public String getDatatype();

	/**
	 * Returns the original file name of the document of this file.
	 * 
	 * @return
	 */
	public String getOriginalFileName();

	/**
	 * Number of pages. setParagraphsPerPage sets how many paragraph groups each page holds.
	 */
	public int getPageCount();

	/**
	 * Returns the total number of paragraphs
	 * 
	 * @return
	 */
	public int getParagraphCount();

	/**
	 * The target locale has its own getter and setter below.
	 */
	public Locale getSourceLocale();

	/**
	 * Returns the target locale to which this TXLF was configured.
	 */
	public Locale getTargetLocale();

	public XliffDocument getXliffDocument();

	public File getXliffFile();

	public boolean removeTemporaryData();

	/**
	 * Saves the changes to the TXLF file.
	 * 
	 * @param txlfFileName
	 *            the file to save to.
	 */
	public void save(File txlfFileName);

	/**
	 * Tells the XLIFF builder whether to consider the source content editable.
	 * 
	 * @param editable
	 */
	public void setCanEditSource(boolean editable);

	/**
	 * Tells the XLIFF builder whether to allow the editor to merge segments.
	 * 
	 * @param mergeable
	 */
	public void setCanMerge(boolean mergeable);

	/**
	 * Tells the XLIFF builder whether to allow the editor to merge and split
	 * segments.
	 * 
	 * @param split
	 */
	public void setCanSplitMerge(boolean split);

	/**
	 * Tells the XLIFF builder whether to allow the editor to unlock 100%
	 * matches.
	 * 
	 * @param unlock
	 */
	public void setCanUnlockExacts(boolean unlock);

	/**
	 * Configures grading in this XLIFF document.
	 */
	public void setGrading(EditorOptions.GradingEnum grading);

	/**
	 * Tells the XLIFF that this file is out for review.
	 * 
	 * @param outForReview
	 */
	public void setOutForReview(boolean outForReview);

	/**
	 * Sets the number of paragraph groups per page in the generated TXLF.
	 * 
	 * @param paragraphsPerPage
	 */
	public void setParagraphsPerPage(int paragraphsPerPage);

	/**
	 * Sets the QA model to be used.
	 * @param qaModel
	 */
	public void setQaModel(QAModel qaModel);

	/**
	 * When the job is split into a number of files, this is the string added to
	 * file-prefix in the file name
	 * 
	 * @param splitFile
	 */
	public void setSplitFile(String splitFile);

	/**
	 * Specifies the file sequence of the file.
	 * 
	 * @param sequence
	 */
	public void setSplitFileSequence(String sequence);

	/**
	 * Sets the encoding to use when converting the XLIFF and other translated
	 * files to bytes.
	 * 
	 * @param targetEncoding
	 */
	public void setTargetEncoding(String targetEncoding);

	/**
	 * Sets the end-of-line to write to the XLIFF or any generated translations.
	 * 
	 * @param targetEol
	 */
	public void setTargetEol(String targetEol);

	/**
	 * Sets the target locale for which this XLIFF contains translations.
	 * 
	 * @param targetLocale
	 */
	public void setTargetLocale(Locale targetLocale);

}
