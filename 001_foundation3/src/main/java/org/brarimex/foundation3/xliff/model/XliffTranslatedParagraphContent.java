/*
 * Builds a fixed paragraph-content element from every segment of an XliffParagraph, once, in the
 * constructor. Each segment contributes its target's text holders in target mode when the target
 * exists and is not EXCLUDED, otherwise its source's, fed in order into an
 * XliffTranslatableContentBuilder. Placeables get their inner content rebuilt, and a sub that
 * names another paragraph is replaced by that paragraph's text, looked up in the owning document.
 * Building changes the paragraph: whitespace update in target mode, unbreakIsolated and unsimplify
 * on each segment. update and createContent always throw.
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

/**
 * Xliff Paragraph. Used as new value for paragraph content in editing mode.
 */

public class XliffTranslatedParagraphContent extends AbstractTranslatedParagraphContent {

	private final static Logger _logger = LoggerFactory.getLogger(XliffTranslatedParagraphContent.class);
	private final static String PARAGRAPH_CONTENT = "paragraph-content";
	private Element _paragraphContentElement;
	/**
	 * Owning document of the paragraph, used to resolve paragraph ids found in sub elements.
	 */
	private XliffDocument _document;
	/**
	 * True selects target text where it is usable; false always uses source text.
	 */
	private boolean _isTarget;

	public XliffTranslatedParagraphContent(XliffParagraph paragraph) {
		this(paragraph, true);
	}

	/**
	 * Both fields must be set before createParagraphContent runs, because it reads them. The
	 * whitespace update and unbreakIsolated run first, so the built element reflects their changes
	 * to the paragraph.
	 */
	public XliffTranslatedParagraphContent(XliffParagraph paragraph, boolean isTarget) {
		super(paragraph);
		_document = paragraph.getDocument();
		_isTarget = isTarget;
		if (_isTarget) {
			paragraph.updateFEWhitespace();
		}
		new PhantomTagConverter().unbreakIsolated(paragraph);
		_paragraphContentElement = createParagraphContent(paragraph);
	}

	/**
	 * The content is fixed at construction, so replacing it is not supported.
	 */
	@Override
	public void update(TranslatableContentBuilder.TranslatableContent content) {
		throw new UnsupportedOperationException(Messages.getString("XliffTranslatedParagraphContent.7")); //$NON-NLS-1$
	}

	@Override
	XliffContent createContent(String elementContent) {
		throw new UnsupportedOperationException(Messages.getString("XliffTranslatedParagraphContent.9")); //$NON-NLS-1$
	}

	/**
	 * Adds one segment's holders to the builder in order. Each placeable gets its content rebuilt
	 * from its inner holders, and opening tags get their rid made unique against the full holder
	 * list of the segment. Isolated placeables go through addIsolatedPlaceable. Text holders whose
	 * text is null or empty are skipped.
	 */
	private void copyFromTextHolderIterator(List<TextHolder> segmentTextHolders, TranslatableContentBuilder contentBuilder) {
		List<TextHolder> allSegmentTextHolders = new ArrayList<TextHolder>(segmentTextHolders);
		for (TextHolder textHolder: segmentTextHolders) {
			if (textHolder instanceof TypedPlaceable) {
				TypedPlaceable typedPlaceable = (TypedPlaceable)textHolder;
				PlaceableContentBuilder.PlaceableContent placeableContent = createPlaceableConent(typedPlaceable.getTextHolderIterator());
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
	 * XliffUtils turns the builder output into an element, and its child nodes are added to a new
	 * paragraph-content element, so the result carries that name whatever the temporary root is
	 * called.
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
			// Example: in target mode, a segment whose target is null or in state EXCLUDED falls
			// to the else branch and contributes its source text instead.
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
	 * Rebuilds a placeable's inner content. A sub with a non-blank paragraph id is resolved in the
	 * document and replaced by that paragraph's holders as plain text; if no paragraph has that
	 * id, the sub adds nothing. A sub without an id becomes an empty sub element with only its
	 * datatype and type. Any other holder is copied as text.
	 */
	private PlaceableContentBuilder.PlaceableContent createPlaceableConent(TypedPlaceable.TextHolderIterator textHolderIterator) {
		// text content for placeable is taken from reference paragraph
		PlaceableContentBuilder builder = new XliffPlaceableContentBuilder();
		for (TextHolder textHolder: textHolderIterator) {
			if (textHolder instanceof XliffSub) {
				XliffSub sub = (XliffSub)textHolder;
				String paragraphId = sub.getParagraphId();
				if (StringUtils.isNotBlank(paragraphId)) {
					if (_logger.isDebugEnabled()) {
						_logger.debug(Messages.getString("XliffTranslatedParagraphContent.3")); //$NON-NLS-1$
					}
					XliffParagraph paragraph = getDocument().getParagraphById(paragraphId);
					if (paragraph != null) {
						if (_logger.isDebugEnabled()) {
							_logger.debug(String.format(Messages.getString("XliffTranslatedParagraphContent.4"), paragraphId)); //$NON-NLS-1$
						}
						//						add text holders at once
						for (TextHolder holder: getTextHolderAsList(paragraph)) {
							builder.addText(holder.getText());
						}
					} else {
						if (_logger.isDebugEnabled()) {
							_logger.debug(Messages.getString("XliffTranslatedParagraphContent.5")); //$NON-NLS-1$
						}
					}
				} else {
					if (_logger.isDebugEnabled()) {
						_logger.debug(Messages.getString("XliffTranslatedParagraphContent.8")); //$NON-NLS-1$
					}
					builder.addSubElement(null, sub.getDatatype(), sub.getType());
				}
			} else {
				builder.addText(textHolder.getText());
			}
		}
		return builder.getPlaceableContent();
	}

	private XliffDocument getDocument() {
		return _document;
	}

	/**
	 * Gathers the text holders of every segment of a referenced paragraph. It reads the target in
	 * target mode when one exists, whatever its state, and the source otherwise. The paragraph
	 * must hold plain text only: any placeable throws a RuntimeException, which propagates out of
	 * the constructor.
	 */
	private List<TextHolder> getTextHolderAsList(XliffParagraph paragraph) {
		List<TextHolder> textHolders = new ArrayList<TextHolder>();
		Iterator iterator = paragraph.getSegmentsIterator().iterator();
		while (iterator.hasNext()) {
			XliffSegment segment = (XliffSegment) iterator.next();
			// This also unsimplifies the segments of the referenced paragraph, not only those of
			// the paragraph being built.
			segment.unsimplify();
			XliffSource source = segment.getSource();
			XliffTarget target = segment.getTarget();
			AbstractXliffContent.TextHolderIterator textHolderIterator = null;
			if (_isTarget && (target != null)) {
				textHolderIterator = target.getTextHolderIterator();
			} else {
				textHolderIterator = source.getTextHolderIterator();
			}
			for (TextHolder textHolder: textHolderIterator) {
				if (textHolder instanceof TypedPlaceable) {
					throw new RuntimeException(Messages.getString("XliffTranslatedParagraphContent.6")); //$NON-NLS-1$
				}
				textHolders.add(textHolder);
			}
		}
		return textHolders;
	}

	/**
	 * Returns the same element on every call; it is built once in the constructor.
	 */
	@Override
	protected Element provideXliffContent() {
		return _paragraphContentElement;
	}

}
