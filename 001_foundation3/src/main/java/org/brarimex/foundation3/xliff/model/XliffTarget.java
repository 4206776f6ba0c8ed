/*
 * Wraps one XLIFF target element and keeps typed copies of its attributes in fields, which the
 * constructor parses once: state and state qualifier become enums, while score, repetition score,
 * replacement and engine become numbers. Per-segment metadata such as the timestamp, tool and user
 * goes through an XliffSegInfoAttributeHelper bound to the same element. Each update method sets
 * the field and then writes the matching attribute on the element from provideXliffContent, so the
 * field and the XML stay in step. Replacing content through update also adjusts the owning
 * paragraph's translated-segment count when the target goes from empty to filled or back.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.brarimex.foundation3.core.utils.UTC;
import org.brarimex.foundation3.placeables.MergedParagraphPlaceable;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffTarget extends AbstractXliffContent {

    private static final Logger _logger = LoggerFactory.getLogger(XliffTarget.class);

    /**
     * Engine number from the engine attribute. It stays 0 when the attribute is absent.
     */
    private int _engine;

    private String _phaseName;

    /**
     * Null when the element had no replacement attribute; otherwise the sum of
     * XliffTargetReplacement codes.
     */
    private Integer _replacementValue;

    /**
     * Starts empty. getReplacementTypes overwrites it from _replacementValue whenever that value
     * is above zero.
     */
    private List<XliffTargetReplacement> _replacementTypes;

    private XliffScore _repscore;

    private XliffScore _score;

    private boolean _secondary;

    private XliffSegInfoAttributeHelper _segInfo;

    /**
     * Null when the state attribute held a value that matches no XliffTargetStateEnum constant.
     * This differs from a missing attribute, which gives NEEDS_TRANSLATION.
     */
    private XliffTargetStateEnum _state;

    private XliffTargetStateQualifierEnum _stateQualifier;

    /**
     * The dom4j element that all reads and writes go through. It is only assigned here, so later
     * changes affect its attributes and children, not which element is held.
     */
    private Element _targetContentElement;

    public XliffTarget(Element targetContentElement, XliffParagraph paragraph) {
        super(paragraph);
        // Remove unsupported tags from targetContentElement
        removeUnsupportedTags(targetContentElement);
        _targetContentElement = targetContentElement;
        _segInfo = new XliffSegInfoAttributeHelper(_targetContentElement);

        // A missing state attribute means NEEDS_TRANSLATION.
        _state = XliffTargetStateEnum.NEEDS_TRANSLATION;
        Attribute stateAttribute = targetContentElement.attribute(XliffAttribute.STATE.attribute());
        if (stateAttribute != null) {
            String state = stateAttribute.getValue();
            // Maps the XLIFF spelling to the enum constant name by dropping x-, uppercasing and
            // turning hyphens into underscores; e.g. needs-review-translation becomes
            // NEEDS_REVIEW_TRANSLATION and x-TSRreviewed becomes TSRREVIEWED.
            state = state.replace("x-", "").toUpperCase(Locale.ROOT).replaceAll("-", "_");
            try {
                _state = XliffTargetStateEnum.valueOf(state);
            } catch (IllegalArgumentException e) {
                if(_logger.isDebugEnabled()){
                    _logger.debug(String.format(Messages.getString("XliffTarget.4"), state)); //$NON-NLS-1$
                }
                // An unknown value leaves the state null rather than the default, so callers of
                // getState must allow for null.
                _state = null;
            }
        }

        Attribute replacementAttribute = targetContentElement.attribute(XliffAttribute.REPLACEMENT.attribute());
        if (replacementAttribute != null) {
            // A non-numeric value makes parseInt throw NumberFormatException out of the
            // constructor. The same holds for score, repscore and engine below.
            _replacementValue = Integer.parseInt(replacementAttribute.getValue());
        }
        _replacementTypes = new ArrayList<>();

        // A score of -1 is used when the attribute is absent, and updateScore also accepts -1.
        _score = new XliffScore(-1);
        Attribute scoreAttribute = targetContentElement.attribute(XliffAttribute.SCORE.attribute());
        if (scoreAttribute != null) {
            int score = Integer.parseInt(scoreAttribute.getValue());
            _score = new XliffScore(score);
        }

        _repscore = new XliffScore(-1);
        Attribute repscoreAttribute = targetContentElement.attribute(XliffAttribute.REPSCORE.attribute());
        if (repscoreAttribute != null) {
            int repscore = Integer.parseInt(repscoreAttribute.getValue());
            _repscore = new XliffScore(repscore);

        }
        Attribute stateQualifierAttribute = targetContentElement.attribute(XliffAttribute.STATE_QUALIFIER.attribute());
        if (stateQualifierAttribute != null) {
            String stateQualifierValue = stateQualifierAttribute.getValue();
            // Same normalization as for state. An unknown qualifier is only logged and leaves
            // _stateQualifier null.
            stateQualifierValue = stateQualifierValue.replace("x-", "")
                    .toUpperCase(Locale.ROOT)
                    .replaceAll("-", "_");
            try {
                _stateQualifier = XliffTargetStateQualifierEnum.valueOf(stateQualifierValue);
            } catch (IllegalArgumentException e) {
                if(_logger.isDebugEnabled()){
                    _logger.debug(String.format(Messages.getString("XliffTarget.5"), stateQualifierValue)); //$NON-NLS-1$
                }
            }
        }

        _phaseName = targetContentElement.attributeValue(XliffAttribute.PHASE_NAME.attribute());

        // parseBoolean gives true only for "true" in any letter case, and false for a missing
        // attribute.
        _secondary = Boolean.parseBoolean(targetContentElement.attributeValue(XliffAttribute.SECONDARY.attribute()));

        Attribute engineAttribute = targetContentElement.attribute(XliffAttribute.ENGINE.attribute());
        if (engineAttribute != null) {
            _engine = Integer.parseInt(engineAttribute.getValue());
        }
    }

    public int getEngine() {
        return _engine;
    }

    public String getPhaseName() {
        return _phaseName;
    }

    /**
     * Checks if target translation is human replacement of machine translation
     *
     * @return true if replacement
     */
    public boolean isReplacement() {
        // A missing attribute (null) and a value of zero both count as no replacement.
        if (_replacementValue != null && _replacementValue > 0) {
            return true;
        }
        return false;
    }

    public List<XliffTargetReplacement> getReplacementTypes() {
        // Re-parses the stored value on each call, so the list follows the value; e.g. 9 yields
        // [NUMBER, TAG], largest code first. A value with bits outside the known codes, such as
        // 64, makes the parse throw IllegalArgumentException. When the value is not positive, the
        // method returns the list last set by updateReplacement, or the initial empty list.
        if (isReplacement()) {
            _replacementTypes = XliffTargetReplacement.parseReplacementValue(_replacementValue);
        }
        return _replacementTypes;
    }

    /**
     * Gets repetition score value (score for project repetition segments)
     *
     * @return repetition score value
     */
    public XliffScore getRepScore() {
        return _repscore;
    }

    public int getSET() {
        return _segInfo.getSET();
    }

    public short getSETBreaks() {
        return _segInfo.getSetBreaks();
    }

    public XliffScore getScore() {
        return _score;
    }

    public XliffSegInfoAttributeHelper getSegInfo() {
        return _segInfo;
    }

    public SegmentSplitMergeType getSplitMergeType() {
        return getSegInfo().getSplitMergeType();
    }

    public XliffTargetStateEnum getState() {
        return _state;
    }

    public XliffTargetStateQualifierEnum getStateQualifier() {
        return _stateQualifier;
    }

    public Date getTimestamp() {
        Date date = null;
        // Tries the no-separator format that updateTimestamp writes first, then the no-timezone
        // format. The result is null if neither parser yields a date.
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

    public boolean isEmpty() {
        // Empty means the content yields no text holders at all.
        TextHolderIterator textHolderIterator = getTextHolderIterator();
        if (textHolderIterator.hasNext()) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isSecondaryTmMatch() {
        return _secondary;
    }

    /**
     * @return state (other case)
     */
    public String normalizeTargetStateName() {
        // Applies the constructor's normalization to the enum's XLIFF value; e.g. x-excluded gives
        // EXCLUDED. For every XliffTargetStateEnum constant the result equals the constant name,
        // and a null state gives the empty string.
        return _state == null ? "" : _state.getState().replaceAll("x-", "")
                                                         .toUpperCase(Locale.ROOT)
                                                         .replaceAll("-", "_");
    }

    public void removeState() {
        Element targetElement = provideXliffContent();
        // Removing the xliff target attribute "state"
        targetElement.addAttribute(XliffAttribute.STATE.attribute(), null);
        // Matches the constructor's default for a missing state attribute, so re-reading the
        // element gives the same state.
        _state = XliffTargetStateEnum.NEEDS_TRANSLATION;
    }

    public void removeStateQualifier() {
        Element targetElement = provideXliffContent();
        Attribute stateQualifierAttribute = targetElement.attribute(XliffAttribute.STATE_QUALIFIER.attribute());
        if (stateQualifierAttribute != null) {
            stateQualifierAttribute.detach();
        }
        _stateQualifier = null;
    }

    @Override
    public void update(TranslatableContentBuilder.TranslatableContent content) {
        // Builds a fresh target element from the content's string; its child nodes then replace
        // the existing element's children, so the element's attributes and its place in the
        // document stay.
        Element newTarget = XliffUtils.createTargetElement(content.getContent());

        List<Node> targetContent = provideXliffContent().content();
        // Must run before the clear below, because the recount compares the old content's
        // emptiness (through isEmpty) with the new content's.
        recountNumberOfTranslatedSegment(content);
        targetContent.clear();
        targetContent.addAll(newTarget.content());
    }

    @Override
    XliffContent createContent(String content) {
        // The copy has no paragraph, so updates to it never touch a translated-segment count.
        return new XliffTarget(XliffUtils.createTargetElement(content), null);
    }

    /**
     * @param engine - engine ID
     */
    public void updateEngine(int engine) {
        // Stored as given, with no check against the numbers in XliffTargetEngine.
        _engine = engine;
        provideXliffContent().addAttribute(XliffAttribute.ENGINE.attribute(), Integer.toString(engine));
    }

    public void updatePhaseName(String phaseName) {
        _phaseName = phaseName;
        Element targetElement = provideXliffContent();
        targetElement.addAttribute(XliffAttribute.PHASE_NAME.attribute(), phaseName);
    }

    /**
     * Update repetition score value (score for project repetitions)
     *
     * @param score int value of repscore
     */
    public void updateRepetitionScore(int score) {
        // Accepts 0 to 100 or -1; e.g. 101 or -2 throws RuntimeException. A value of -1 is written
        // out as the attribute value -1 rather than removing the attribute.
        if ((score >= 0 && score <= 100) || score == -1) {
            _repscore = new XliffScore(score);
            Element targetElement = provideXliffContent();
            targetElement.addAttribute(XliffAttribute.REPSCORE.attribute(), String.valueOf(score));
        } else {
            // score is invalid
            throw new RuntimeException(String.format(Messages.getString("XliffTarget.0"), score)); //$NON-NLS-1$
        }
    }

    public void updateReplacement(List<XliffTargetReplacement> replacementTypes) {
        // Sums the type codes; e.g. [TAG, URL] gives 1 + 4 = 5.
        int replacementValue = XliffTargetReplacement.generateReplacementValue(replacementTypes);
        if (replacementValue < 0) {
            throw new IllegalArgumentException(Messages.getString("XliffTarget.6")); //$NON-NLS-1$
        }
        // Copied, so later changes to the caller's list do not alter the stored types.
        _replacementTypes = new ArrayList<>(replacementTypes);
        _replacementValue = replacementValue;
        Element targetElement = provideXliffContent();
        // Zero, as from an empty list, removes the attribute, which the constructor reads back as
        // no replacement.
        targetElement.addAttribute(XliffAttribute.REPLACEMENT.attribute(),
                                   replacementValue > 0 ? String.valueOf(replacementValue) : null);
    }

    public void updateSET(int set) {
        // Negative values are rejected before they reach the seg-info helper; zero is allowed.
        if (set < 0) {
            throw new IllegalArgumentException(Messages.getString("XliffTarget.3")); //$NON-NLS-1$
        }
        _segInfo.updateSET(set);
    }

    public void updateSETBreaks(short setBreaks) {
        // Same non-negative rule and message as updateSET.
        if (setBreaks < 0) {
            throw new IllegalArgumentException(Messages.getString("XliffTarget.3")); //$NON-NLS-1$
        }
        _segInfo.updateSETBreaks(setBreaks);
    }

    /**
     * Update score value
     *
     * @param score int value of score
     */
    public void updateScore(int score) {
        // Same range rule as updateRepetitionScore: 0 to 100, or -1.
        if ((score >= 0 && score <= 100) || score == -1) {
            _score = new XliffScore(score);
            Element targetElement = provideXliffContent();
            targetElement.addAttribute(XliffAttribute.SCORE.attribute(), String.valueOf(score));
        } else {
            // score is invalid
            throw new RuntimeException(
                    String.format(Messages.getString("XliffTarget.0"), score)); //$NON-NLS-1$
        }
    }

    public void updateSecondaryTmMatch(boolean secondary) {
        _secondary = secondary;
        Element targetElement = provideXliffContent();
        // False removes the attribute instead of writing false. The constructor reads a missing
        // attribute as false, so both values survive a re-read.
        targetElement.addAttribute(XliffAttribute.SECONDARY.attribute(),
                                   secondary ? Boolean.TRUE.toString() : null);
    }

    public void updateSplitMergeType(SegmentSplitMergeType type) {
        getSegInfo().updateSplitMergeType(type);
    }

    public void updateState(XliffTargetStateEnum stateType) {
        // Null is refused here; removeState is the way to clear the attribute.
        if (stateType == null) {
            throw new RuntimeException(Messages.getString("XliffTarget.1")); //$NON-NLS-1$
        }
        _state = stateType;
        Element targetElement = provideXliffContent();
        // Writes the XLIFF spelling, e.g. x-excluded for EXCLUDED, which the constructor's
        // normalization maps back to the same constant.
        targetElement.addAttribute(XliffAttribute.STATE.attribute(), stateType.getState());
    }

    public void updateStateQualifier(XliffTargetStateQualifierEnum stateQualifier) {
        if (stateQualifier == null) {
            throw new RuntimeException(Messages.getString("XliffTarget.2")); //$NON-NLS-1$
        }
        _stateQualifier = stateQualifier;
        Element targetElement = provideXliffContent();
        // Writes the qualifier's XLIFF spelling, e.g. x-no-match for NO_MATCH.
        targetElement.addAttribute(XliffAttribute.STATE_QUALIFIER.attribute(), getStateQualifier().getQualifier());
    }

    public void updateTimestamp(Date date) {
        // Written in the no-separator form that getTimestamp tries first.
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
     * Acts only when the target belongs to a paragraph and its emptiness changes. Empty to filled
     * increments the count, filled to empty decrements it, and filled to filled or empty to empty
     * leaves it alone.
     */
    private void recountNumberOfTranslatedSegment(TranslatableContentBuilder.TranslatableContent content) {
        XliffParagraph paragraph = getParagraph();
        if (paragraph != null) {
            boolean isEmptyOldTarget = isEmpty();
            boolean isEmptyNewTarget = content.isEmpty();

            if (isEmptyNewTarget ^ isEmptyOldTarget) {
                // If old target is not empty and new target is empty, decrease
                // If old target is empty and new target is not empty, increase
                if (!isEmptyOldTarget)
                    paragraph.decrementTranslatedSegment();
                if (!isEmptyNewTarget)
                    paragraph.incrementTranslatedSegment();
            }
        }
    }

    @Override
    protected Element provideXliffContent() {
        // Always the element given to the constructor; every update method in this class writes to
        // it.
        return _targetContentElement;
    }

    /**
     * @return true if, and only if, this translatable segment contains a merged paragraph placeable.
     */
    boolean hasMergedParagraphPlaceable() {
        // Scans in order and returns on the first match. An empty target gives false.
        for (TextHolder textHolder : getTextHolderIterator()) {
            if (textHolder instanceof MergedParagraphPlaceable) {
                return true;
            }
        }
        return false;
    }

}
