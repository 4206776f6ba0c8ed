/*
 * Represents the source content of a segment. It takes the segment element's child source element,
 * strips unsupported tags from it and keeps it as its content root. Phase, tool, user, timestamp
 * and split-merge metadata are read and written through a seg-info helper bound to that source
 * element. A string of the content with numeric tag ids replaced by a generic id is built on first
 * request and rebuilt whenever update replaces the content. Text-holder and revision-markup checks
 * delegate to the superclass.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.Node;
import org.brarimex.foundation3.core.utils.UTC;
import org.brarimex.foundation3.placeables.MergedParagraphPlaceable;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;
import org.brarimex.foundation3.xml.XmlUtils;

public class XliffSource extends AbstractXliffContent {

    private XliffSegInfoAttributeHelper _segInfo;

    private Element _segmentContentElement;

    private String _contentWithGenericIDS;

    /**
     * The argument is the enclosing segment element, not the source element; without a source
     * child the constructor throws, naming the segment's id, or an empty string when the id is
     * blank.
     */
    public XliffSource(Element segmentContentElement, XliffParagraph paragraph) {
        super(paragraph);

        _segmentContentElement = segmentContentElement.element(XliffTag.SOURCE.tag());

        if (_segmentContentElement == null) {
            throw new XliffMissingElementException(String.format(Messages.getString("XliffSource.0"), //$NON-NLS-1$
                    StringUtils
                            .defaultIfBlank(
                                    segmentContentElement.attributeValue(XliffAttribute.ID_ATTRIBUTE.attribute()), ""))); //$NON-NLS-1$
        }

        // strip tags not supported in source content
        super.removeUnsupportedTags(_segmentContentElement);
        
        // Created after tag stripping, so the helper is bound to the cleaned source element.
        _segInfo = new XliffSegInfoAttributeHelper(_segmentContentElement);
    }

    /**
     * Computed on first call and then cached; only update refreshes the cache, so other edits to
     * the element are not reflected.
     */
    public String getContentWithGenericIDS() {
        if (_contentWithGenericIDS == null) {
            setContentWithGenericIDS(provideXliffContent());
        }
        return _contentWithGenericIDS;
    }

    public String getPhaseName() {
        return _segInfo.getSegInfoAttribute(XliffSegInfoEnum.PHASENAME.getName());
    }
    
    public XliffSegInfoAttributeHelper getSegInfo() {
        return _segInfo;
    }

    public SegmentSplitMergeType getSplitMergeType() {
        return getSegInfo().getSplitMergeType();
    }

    /**
     * Tries only the no-separator and no-timezone forms and returns null when neither parses;
     * updateTimestamp writes the no-separator form.
     */
    public Date getTimestamp() {
        Date date = null;
        String dateValue = _segInfo.getSegInfoAttribute(XliffSegInfoEnum.TIMESTAMP.getName());
        date = UTC.parseNoSeparators(dateValue);
        if (date == null) {
            date = UTC.parseNoTimezone(dateValue);
        }
        return date;
    }

    public String getToolName() {
        return _segInfo.getSegInfoAttribute(XliffSegInfoEnum.TOOLNAME.getName());
    }

    public String getToolVersion() {
        return _segInfo.getSegInfoAttribute(XliffSegInfoEnum.TOOLVERSION.getName());
    }

    public String getUserName() {
        return _segInfo.getSegInfoAttribute(XliffSegInfoEnum.USERNAME.getName());
    }

    @Override
    public void update(TranslatableContentBuilder.TranslatableContent content) {
        // Replaces the children of the existing source element rather than swapping the element,
        // so the element the seg-info helper is bound to stays the content root.
        Element newSource = XliffUtils.createSourceElement(content.getContent());
        List<Node> sourceContent = provideXliffContent().content();
        sourceContent.clear();
        List<Node> newSourceContent = newSource.content();
        sourceContent.addAll(newSourceContent);
        setContentWithGenericIDS(newSource);
    }

    @Override
    XliffContent createContent(String content) {
        return new XliffSource(XliffUtils.createSegmentElement(content), null);
    }

    public void updatePhaseName(String phaseName) {
        _segInfo.addSegInfoAttribute(XliffSegInfoEnum.PHASENAME.getName(), phaseName);
    }

    public void updateSplitMergeType(SegmentSplitMergeType type) {
        getSegInfo().updateSplitMergeType(type);
    }

    public void updateTimestamp(Date date) {
        _segInfo.addSegInfoAttribute(XliffSegInfoEnum.TIMESTAMP.getName(), UTC.valueOfNoSeparators(date));
    }

    public void updateToolName(String name) {
        _segInfo.addSegInfoAttribute(XliffSegInfoEnum.TOOLNAME.getName(), name);
    }

    public void updateToolVersion(String version) {
        _segInfo.addSegInfoAttribute(XliffSegInfoEnum.TOOLVERSION.getName(), version);
    }

    public void updateUserName(String creationId) {
        _segInfo.addSegInfoAttribute(XliffSegInfoEnum.USERNAME.getName(), creationId);
    }

    /**
     * Serializes the direct children. Text and CDATA are entity-encoded, and CDATA loses its
     * wrapper. Element children are written as XML with every id="n" in that XML, nested ones
     * included, rewritten to id="0". Other node types, such as comments, are dropped. For example
     * <ph id="-12"/> becomes <ph id="0"/> while id="a1" is kept, so contents that differ only in
     * numeric tag ids give equal strings.
     */
    private String recalculateContentWithGenericIDS(Element element) {
        StringBuffer result = new StringBuffer();

        List<Node> content = element.content();

        int max = content.size();
        for (int i = 0; i < max; i++) {
            Node node = content.get(i);
            if (node.getNodeType() == Node.TEXT_NODE) {
                result.append(XmlUtils.encodeXmlEntities(node.getText()));
            } else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
                result.append(XmlUtils.encodeXmlEntities(node.getText()));
            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                // replace numeric (possibly negative) ids with a generic one
                result.append(node.asXML().replaceAll("id=\"-?\\d+\"", "id=\"0\"")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        return result.toString();
    }

    private void setContentWithGenericIDS(Element element) {
        _contentWithGenericIDS = recalculateContentWithGenericIDS(element);
    }
    
    @Override
    protected Element provideXliffContent() {
        return _segmentContentElement;
    }
    
    /**
     * Stops at the first merged-paragraph placeable among the text holders and returns false when
     * there is none.
     */
    boolean hasMergedParagraphPlaceable() {
        for (TextHolder textHolder : getTextHolderIterator()) {
            if (textHolder instanceof MergedParagraphPlaceable) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isFullyInserted() {
        return super.doesEntireContentRepresentSameRevisionType(0);
    }
    
    public boolean isFullyDeleted() {
        return super.doesEntireContentRepresentSameRevisionType(1);
    }
    
    public boolean doesContainTrackChangesTags() {
        return super.doesContentContainTrackChangesTags();
    }
}
