/*
 * Keeps the reference ids of typed placeables unique within one translated paragraph. Each
 * placeable passed to makePlaceableRidUnique gets an id not yet recorded in the shared list, and
 * its closing buddy found in the segment's text holders receives the same id. The list lives as
 * long as the object, so the order of calls decides which placeable keeps its original id.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.splitmerge.PlaceableUtils;

public abstract class AbstractTranslatedParagraphContent extends AbstractXliffContent {
	public AbstractTranslatedParagraphContent(XliffParagraph paragraph) {
		super(paragraph);
	}

	/**
	 * Ids already handed out in this paragraph; only recalculatePlaceableRid adds to it, and
	 * nothing here removes entries.
	 */
	private List<String> _paragraphRids = new ArrayList<String>();

	protected void makePlaceableRidUnique(TypedPlaceable typedPlaceable, List<TextHolder> allSegmentTextHolders) {
		// The buddy is looked up before recalculatePlaceableRid rewrites the id of the placeable.
		TypedPlaceable originalClosingPlaceable = PlaceableUtils.getExactBuddyFromSegment(allSegmentTextHolders, typedPlaceable, PlaceableClosingType.OPEN);
		TypedPlaceable modifiedOpeningPlaceable = recalculatePlaceableRid(typedPlaceable);
		if (originalClosingPlaceable != null) {
			originalClosingPlaceable.setReferenceId(modifiedOpeningPlaceable.getReferenceId());
			allSegmentTextHolders.remove(originalClosingPlaceable);
		}
	}

	private TypedPlaceable recalculatePlaceableRid(TypedPlaceable typedPlaceable) {
		String currentRid = typedPlaceable.getReferenceId();
		if (_paragraphRids.contains(currentRid)) {
			// Ids must parse as integers or Integer.parseInt throws; e.g. with 1 and 2 already
			// taken, id 1 becomes 2, then 3, which is recorded and kept.
			typedPlaceable.setReferenceId(Integer.toString(Integer.parseInt(currentRid) + 1));
			recalculatePlaceableRid(typedPlaceable);
		}
		else {
			_paragraphRids.add(currentRid);
		}
		return typedPlaceable;
	}

	protected ArrayList makeList(Iterator iterator) {
		ArrayList list = new ArrayList();
		while (iterator.hasNext()) {
			list.add(iterator.next());
		}

		return list;
	}
}
