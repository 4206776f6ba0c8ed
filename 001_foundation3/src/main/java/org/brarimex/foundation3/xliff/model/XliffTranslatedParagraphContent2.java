/*
 * Builds a fixed paragraph-content element from every segment of an XliffParagraph during
 * construction and returns it from provideXliffContent, while update and createContent always
 * throw. Each segment contributes its target's text holders in target mode when the target exists
 * and is not EXCLUDED, otherwise its source's, fed in order into an
 * XliffTranslatableContentBuilder. Placeables get their inner content rebuilt, and sub elements
 * stay sub elements carrying their paragraph id, so no paragraph lookup takes place. Construction
 * also changes the paragraph: whitespace update in target mode, unbreakIsolated, and unsimplify on
 * each segment.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.PhantomTagConverter;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.placeables.XliffPlaceableContentBuilder;
import org.brarimex.foundation3.xliff.placeables.XliffSub;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffTranslatedParagraphContent2 extends AbstractTranslatedParagraphContent {

	private final static String PARAGRAPH_CONTENT = "paragraph-content";
	private final static Logger _logger = LoggerFactory.getLogger(XliffTranslatedParagraphContent2.class);
	/**
	 * True prefers target text where it is usable; false means source text only.
	 */
	private boolean _isTarget;
	private Element _paragraphContentElement;

	public XliffTranslatedParagraphContent2(XliffParagraph paragraph) {
		this(paragraph, true);
	}

	/**
	 * _isTarget must be set before createParagraphContent reads it. The whitespace and phantom-tag
	 * changes come first, so the built element includes them.
	 */
	public XliffTranslatedParagraphContent2(XliffParagraph paragraph, boolean isTarget) {
		super(paragraph);
		_isTarget = isTarget;
		if (_isTarget) {
			paragraph.updateFEWhitespace();
		}
		new PhantomTagConverter().unbreakIsolated(paragraph);
		_paragraphContentElement = createParagraphContent(paragraph);
	}

	@Override
	public void update(TranslatableContentBuilder.TranslatableContent content) {
		throw new UnsupportedOperationException(Messages.getString("XliffTranslatedParagraphContent.7")); //$NON-NLS-1$
	}

	@Override
	XliffContent createContent(String elementContent) {
		throw new UnsupportedOperationException(Messages.getString("XliffTranslatedParagraphContent.9")); //$NON-NLS-1$
	}

	/**
	 * Each placeable's content is rebuilt, and opening tags get a rid that is unique within the
	 * segment's full holder list. Isolated placeables use addIsolatedPlaceable, and null or empty
	 * text is dropped.
	 */
	private void copyFromTextHolderIterator(List<TextHolder> segmentTextHolders, TranslatableContentBuilder contentBuilder) {
		List<TextHolder> allSegmentTextHolders = new ArrayList<TextHolder>(segmentTextHolders);
		for (TextHolder textHolder: segmentTextHolders) {
			if (textHolder instanceof TypedPlaceable) {
				TypedPlaceable typedPlaceable = (TypedPlaceable)textHolder;
				PlaceableContentBuilder.PlaceableContent placeableContent = createPlaceableContent(typedPlaceable.getTextHolderIterator());
				typedPlaceable.setContent(placeableContent);
				if (typedPlaceable.isOpeningTag()) {
					makePlaceableRidUnique(typedPlaceable, allSegmentTextHolders);
				}
				if (typedPlaceable.isIsolated()) {
					contentBuilder.addIsolatedPlaceable(typedPlaceable);
				} else {
					contentBuilder.addPlaceable(typedPlaceable);
				}
			} else {
				String text = textHolder.getText();
				if (StringUtils.isNotEmpty(text)) {
					contentBuilder.addText(text);
				}
			}
		}
	}

	/**
	 * The children of the element made from the builder output are added to a new
	 * paragraph-content element, which fixes the result's name.
	 */
	private Element createParagraphContent(XliffParagraph paragraph) {
		TranslatableContentBuilder contentBuilder = new XliffTranslatableContentBuilder(TranslatableContentBuilder.TranslatableContentType.SEGMENT);
		createParagraphContentInternal(paragraph, contentBuilder);
		// move the built content under a paragraph-content element
		Element temp = XliffUtils.createElementFromContent(contentBuilder.getTranslatableContent().getContent());
		Element result = DocumentHelper.createElement(PARAGRAPH_CONTENT);
		result.content().addAll(temp.content());
		return result;
	}

	private void createParagraphContentInternal(XliffParagraph paragraph, TranslatableContentBuilder contentBuilder) {
		XliffParagraph.XliffSegmentIterator segmentIterator = paragraph.getSegmentsIterator();
		Iterator iterator = segmentIterator.iterator();
		while (iterator.hasNext()) {
			XliffSegment segment = (XliffSegment) iterator.next();
			segment.unsimplify();
			if (_logger.isDebugEnabled()) {
				_logger.debug(String.format(Messages.getString("XliffTranslatedParagraphContent.0"), segment.getId())); //$NON-NLS-1$
			}
			XliffSource source = segment.getSource();
			XliffTarget target = segment.getTarget();
			// Example: with isTarget false, every segment uses its source; with isTarget true, a
			// missing or EXCLUDED target also falls back to the source.
			if (_isTarget && (target != null) && (XliffTargetStateEnum.EXCLUDED != target.getState())) {
				if (_logger.isDebugEnabled()) {
					_logger.debug(Messages.getString("XliffTranslatedParagraphContent.1")); //$NON-NLS-1$
				}
				AbstractXliffContent.TextHolderIterator it = target.getTextHolderIterator();
				ArrayList<TextHolder> textHolders = makeList(it);
				copyFromTextHolderIterator(textHolders, contentBuilder);
			} else {
				if (_logger.isDebugEnabled()) {
					_logger.debug(Messages.getString("XliffTranslatedParagraphContent.2")); //$NON-NLS-1$
				}
				AbstractXliffContent.TextHolderIterator it = source.getTextHolderIterator();
				ArrayList<TextHolder> textHolders = makeList(it);
				copyFromTextHolderIterator(textHolders, contentBuilder);
			}
		}
	}

	/**
	 * Copies a placeable's inner holders. A sub becomes a sub element with its own paragraph id,
	 * datatype and type, passed on even when the id is null or blank, and any other holder becomes
	 * text.
	 */
	private PlaceableContentBuilder.PlaceableContent createPlaceableContent(Iterable<TextHolder> textHolderIterator) {
		PlaceableContentBuilder builder = new XliffPlaceableContentBuilder();
		for (TextHolder textHolder: textHolderIterator) {
			if (textHolder instanceof XliffSub) {
				XliffSub sub = (XliffSub)textHolder;
				builder.addSubElement(sub.getParagraphId(), sub.getDatatype(), sub.getType());
			} else {
				builder.addText(textHolder.getText());
			}
		}
		return builder.getPlaceableContent();
	}

	/**
	 * Returns the same element on every call; it is built once.
	 */
	@Override
	protected Element provideXliffContent() {
		return _paragraphContentElement;
	}

}
