/*
 * Groups TempSegmentPosition entries by paragraph id and numbers them as one sequence, with
 * paragraphs in first-insertion order and entries in list order. putValue and clearValues keep a
 * cached total count, which both lookups use to reject out-of-range ordinals. getByOrdinalNumber
 * counts every entry, while countHiddenUpTo counts only entries that are not hidden.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SegmentOrderPositionMap
{
    /**
     * The insertion order of the keys fixes the global ordinal of every entry.
     */
    private Map<String, List<TempSegmentPosition>> _map = new LinkedHashMap<String, List<TempSegmentPosition>>();
    // Cached counter of values - total number of values in all lists
    private int _valueCounter = 0;

    /**
     * The emptied list stays under its key, so later entries for this paragraph keep the
     * paragraph's original place in the order; an unknown id changes nothing.
     */
    public void clearValues(String paragraphId)
    {
        Map<String, List<TempSegmentPosition>> map = getMap();
        if (map.containsKey(paragraphId))
        {
            List<TempSegmentPosition> valueList = map.get(paragraphId);
            decreaseValueCounter(valueList.size());
            valueList.clear();
        }
    }

    /**
     * Takes a 0-based index among entries that are not hidden and returns how many hidden entries
     * come before it. For [visible, hidden, visible] and 1, the loop stops at the third entry
     * because 1 + 1 < 3, and it returns 1. An argument past the last visible entry walks every
     * entry and returns the total hidden count.
     */
    public int countHiddenUpTo(int segmentOrdinalNumber)
    {
        // check for valid segment number
        int precedingHiddenSegmentsCount = 0;
        if (segmentOrdinalNumber >= 0 && segmentOrdinalNumber < getValueCounter())
        {
            // start counting
            Map<String, List<TempSegmentPosition>> map = getMap();
            int totalSize = 0;// total number of counted segments
            for (String key : map.keySet())
            {
                List<TempSegmentPosition> valueList = map.get(key);
                for (TempSegmentPosition tempSegmentPosition : valueList)
                {
                    // The hidden flag comes from the SegmentInfo, or from the SegmentPosition when
                    // no info is attached.
                    if (tempSegmentPosition.getSegmentInfo() == null)
                    {
                        // dummy reference - read hidden info from
                        // SegmentPosition
                        if (tempSegmentPosition.getSegmentPosition().isSegmentHidden())
                        {
                            precedingHiddenSegmentsCount++;
                        }
                    }
                    else
                    {
                        if (tempSegmentPosition.getSegmentInfo().isSegmentHidden())
                        {
                            precedingHiddenSegmentsCount++;
                        }
                    }
                    totalSize++;
                    if (segmentOrdinalNumber + precedingHiddenSegmentsCount < totalSize)
                    {
                        break;
                    }
                }
                // Repeats the stop test so that the paragraph loop is left as well.
                if (segmentOrdinalNumber + precedingHiddenSegmentsCount < totalSize)
                {
                    break;
                }
            }
        }
        return precedingHiddenSegmentsCount;
    }

    /**
     * Sums list sizes until the running total passes the ordinal. With lists of 2 and 3 entries
     * and ordinal 3, the total reaches 5 in the second list, giving index 3 - (5 - 3) = 1 there.
     * Out-of-range ordinals return null.
     */
    public TempSegmentPosition getByOrdinalNumber(int ordinalNumber)
    {
        // check for valid segment number
        if (ordinalNumber >= 0 && ordinalNumber < getValueCounter())
        {
            // start counting
            Map<String, List<TempSegmentPosition>> map = getMap();
            int totalSize = 0;// total number of counted segments
            for (String key : map.keySet())
            {
                List<TempSegmentPosition> valueList = map.get(key);
                int listSize = valueList.size();
                totalSize += listSize;
                if (ordinalNumber < totalSize)
                {
                    return valueList.get(listSize - (totalSize - ordinalNumber));
                }
            }
        }
        return null;
    }

    public void putValue(String paragraphId, TempSegmentPosition tempSegmentPosition)
    {
        Map<String, List<TempSegmentPosition>> map = getMap();
        if (map.containsKey(paragraphId))
        {
            map.get(paragraphId).add(tempSegmentPosition);
        }
        else
        {
            map.put(paragraphId, new ArrayList<TempSegmentPosition>(Arrays.asList(tempSegmentPosition)));
        }
        incrementValueCounter();
    }

    /**
     * Clamped at zero so the cached count never goes negative.
     */
    private void decreaseValueCounter(int value)
    {
        int newValue = getValueCounter() - value;
        setValueCounter(newValue < 0 ? 0 : newValue);
    }

    private Map<String, List<TempSegmentPosition>> getMap()
    {
        return _map;
    }

    private int getValueCounter()
    {
        return _valueCounter;
    }

    private void incrementValueCounter()
    {
        setValueCounter(getValueCounter() + 1);
    }

    private void setValueCounter(int newValue)
    {
        this._valueCounter = newValue;
    }
}
