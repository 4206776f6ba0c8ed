/*
 * Describes one page by a start offset, a length and an id, plus a map from paragraph id to
 * ParagraphIdentifier, which the three-argument constructor creates as an empty insertion-ordered
 * map. The all-hidden flag is computed once in the constructor from the identifiers present then,
 * so paragraphs added later do not update it.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PagePosition {
	private long _pageStart;
	private int _pageLength;
	private String _pageId;
	private Map<String, ParagraphIdentifier> _paragraphIdentifiersMap;
	/**
	 * Stays false when the page has no paragraphs.
	 */
	private boolean _allParagraphsHidden;

	public PagePosition(long pageStart, int pageLength, Map<String, ParagraphIdentifier> paragraphIdentifiersMap, String pageId) {
		_pageStart = pageStart;
		_pageLength = pageLength;
		_paragraphIdentifiersMap = paragraphIdentifiersMap;
		_pageId = pageId;
		setAllParagraphsHidden();
	}

	public boolean areAllParagraphsHidden() {
		return _allParagraphsHidden;
	}

	private void setAllParagraphsHidden() {
		Collection<ParagraphIdentifier> paragraphIdentifiers = getParagraphIdentifiers();
		if (paragraphIdentifiers != null && !paragraphIdentifiers.isEmpty()) {
			// True only if every paragraph reports that all of its segments are hidden.
			_allParagraphsHidden = paragraphIdentifiers.stream().allMatch(paragraphIdentifier -> paragraphIdentifier.getParagraphPosition().areAllSegmentsHidden());
		}
	}

	public PagePosition(long groupStart, int groupLength, String pageId) {
		this(groupStart, groupLength, new LinkedHashMap<String, ParagraphIdentifier>(), pageId);
	}

	public void addParagraphIdentifier(String paragraphId, ParagraphPosition paragraphPosition) {
		// A repeated id replaces the stored identifier; in the LinkedHashMap from the
		// three-argument constructor it keeps its first position.
		getParagraphIdentifiersMap().put(paragraphId, new ParagraphIdentifier(paragraphPosition, paragraphId));
	}

	public void addParagraphPosition(String paragraphId, ParagraphPosition paragraphPosition) {
		addParagraphIdentifier(paragraphId, paragraphPosition);
	}

	public String getPageId() {
		return _pageId;
	}

	public int getPageLength() {
		return _pageLength;
	}

	public long getPageStart() {
		return _pageStart;
	}

	public Collection<ParagraphIdentifier> getParagraphIdentifiers() {
		// A view of the map's values in the map's iteration order, not a copy.
		return _paragraphIdentifiersMap.values();
	}

	public Map<String, ParagraphPosition> getParagraphPositions() {
		return null;
	}

	public void updatePagePosition(long pageStart, int pageLength) {
		_pageStart = pageStart;
		_pageLength = pageLength;
	}

	protected Map<String, ParagraphIdentifier> getParagraphIdentifiersMap() {
		return _paragraphIdentifiersMap;
	}
}
