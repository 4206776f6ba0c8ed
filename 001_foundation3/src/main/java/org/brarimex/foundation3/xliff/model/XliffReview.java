/*
 * Wraps a dom4j review element and mirrors its from, timestamp, tool, phase, note and grade
 * children in fields. The element constructor fills those fields from existing XML through
 * initAttributes, initComment and initGrades. After that, each setter writes the field and the
 * element together, so the two stay in step only while changes go through this class. Grades carry
 * numeric ids from a counter that starts above the highest id found. A review holds at most one
 * note, which must be removed before another is added.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.brarimex.foundation3.core.utils.UTC;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffTag;

/**
 * XliffReview class represents data of a &lt;review&gt; element.
 *
 */
public class XliffReview extends XliffElement
{
    private Element _xliffReviewElement;

    private String _from;

    private Date _timestamp;

    private XliffReviewNote _note;

    private List<XliffReviewGrade> _grades;

    /**
     * Highest grade id issued or loaded; -1 means none, so the first new grade gets id "0".
     */
    private int _lastGradeId = -1;

    private String _toolName;

    private String _toolVersion;

    private String _phaseName;

    public XliffReview(Element xliffReviewElement)
    {
        _xliffReviewElement = xliffReviewElement;

        initAttributes(xliffReviewElement);
        initComment(xliffReviewElement);
        initGrades(xliffReviewElement);
    }

    public XliffReview(String from, Date timestamp)
    {
        // Creates a new standalone element; from and timestamp are mandatory, so the setters'
        // checks apply here too. Built this way, the grade list stays null until addGrades creates
        // it.
        _xliffReviewElement = DocumentHelper.createElement(XliffTag.REVIEW
                .tag());
        setFrom(from);
        setTimestamp(timestamp);
   }

    public XliffReview(XliffReview review)
    {
        // Works on a clone of the source element, so edits to the copy leave the source review's
        // XML untouched; all fields are re-read from the clone.
        this((Element) review.getXmlElement().clone());
    }

    public void addGrades(Map<String, String> gradesMap)
    {
        if (gradesMap == null)
        {
            throw new RuntimeException(Messages.getString("XliffReview.2"));
        }

        // Each key is a grade name and its value is the score; grades are appended in the map's
        // iteration order.
        Set<String> grades = gradesMap.keySet();

        if (_grades == null)
        {
            _grades = new ArrayList<>(grades.size());
        }

        for (String grade : grades)
        {
            // Each grade becomes a new child element with the next id. For example, after loading
            // grades with ids 0 and 2 the counter is 2, so two added grades get "3" and "4".
            Element gradeElement = getXmlElement().addElement(
                    new QName(XliffTag.GRADE.tag()));
            gradeElement.addAttribute(XliffAttribute.REVIEW_GRADE_ID
                    .attribute(), getNextGradeId());
            gradeElement.addAttribute(XliffAttribute.REVIEW_GRADE.attribute(),
                    grade);
            gradeElement.addAttribute(XliffAttribute.REVIEW_SCORE.attribute(),
                    gradesMap.get(grade));

            // The wrapper is built only after all three attributes are set, because its
            // constructor throws when any of them is missing.
            XliffReviewGrade newGrade = new XliffReviewGrade(gradeElement);

            _grades.add(newGrade);
        }
    }

    public void addNote(String from, Date timestamp,
            XliffSegmentNoteType noteType, String note)
    {
        // from and timestamp are not used; the call behaves exactly like the two-argument form.
        addNote(noteType, note);
    }

    public void addNote(XliffSegmentNoteType noteType, String note)
    {

        if ((StringUtils.isBlank(note)) || (noteType == null))
        {
            throw new RuntimeException(Messages.getString("XliffReview.4"));
        }

        // Only one note is allowed; a second call throws until removeNote clears the existing one.
        if (_note != null)
        {
            throw new RuntimeException(Messages.getString("XliffReview.6"));
        }

        Element noteElement = getXmlElement().addElement(
                new QName(XliffTag.REVIEW_NOTE.tag()));
        // The note id is always "0", since a review carries at most one note.
        noteElement.addAttribute(XliffAttribute.SEGMENT_NOTE_ID.attribute(),
                "0");
        noteElement.addAttribute(XliffAttribute.SEGMENT_NOTE_TYPE.attribute(),
                noteType.segmentNoteType());
        noteElement.setText(note);
        XliffReviewNote reviewNote = new XliffReviewNote(noteElement);

        _note = reviewNote;
    }

    public String getFrom()
    {
        return _from;
    }

    public XliffReviewGrade getGrade(String gradeId)
    {
        Element gradeElement = getReviewGradeElementById(gradeId);
        if (gradeElement == null)
        {
            return null;
        }

        // Returns a fresh wrapper for the matching element, a different instance from the one held
        // in the grades list; returns null when no grade has that id.
        return new XliffReviewGrade(gradeElement);
    }

    public List<XliffReviewGrade> getGrades()
    {
        // Returns the held list, not a copy. For a review built from from and timestamp, this is
        // null until grades are added.
        return _grades;
    }

    public XliffReviewNote getNote()
    {
        return _note;
    }

    public String getPhaseName()
    {
        return _phaseName;
    }

    public Date getTimestamp()
    {
        return _timestamp;
    }

    public String getToolName()
    {
        return _toolName;
    }

    public String getToolVersion()
    {
        return _toolVersion;
    }

    /**
     * @return <code>true</code> if operation was successful, otherwise <code>false</code>
     */
    public boolean removeAllGrades()
    {
        boolean removed = false;

        List<Element> elements = getReviewElements();

        if (elements != null && !elements.isEmpty())
        {
            // All grade elements are direct children of the review element, so the first one's
            // parent serves for all of them.
            Element parent = elements.get(0).getParent();

            for (Element e : elements)
            {
                parent.remove(e);
            }
            removed = true;

            // Reached only when grade elements exist. The counter is not reset, so later grades
            // continue after the highest id already used.
            getGrades().clear();
        }

        return removed;
    }

    public boolean removeGrade(String gradeId)
    {
        if (StringUtils.isBlank(gradeId))
        {
            throw new RuntimeException(Messages.getString("XliffReview.3"));
        }

        Element gradeElement = getReviewGradeElementById(gradeId);
        if (gradeElement != null)
        {
            // The list entry goes first, then the DOM node; both must go, or getGrades and the XML
            // would disagree.
            removeGadeFromList(gradeId);
            gradeElement.getParent().remove(gradeElement);
            return true;
        }
        return false;
    }

    public void removeNote()
    {
        // Looks the note up in the XML rather than in the field, and throws when the element has
        // none.
        Element noteElement = getXmlElement().element(
                new QName(XliffTag.REVIEW_NOTE.tag()));
        if (noteElement == null)
        {
            throw new RuntimeException(Messages.getString("XliffReview.5"));
        }

        noteElement.getParent().remove(noteElement);
        _note = null;
    }

    public void setFrom(String from)
    {
        if (StringUtils.isBlank(from))
        {
            throw new RuntimeException(Messages.getString("XliffReview.0"));
        }
        _from = from;
        getXmlElement().addAttribute(XliffAttribute.FROM.attribute(), from);
    }

    public void setNote(String from, Date timestamp, XliffSegmentNoteType noteType,
            String note)
    {
        // Same as addNote: from and timestamp are not used.
        setNote(noteType, note);
    }

    /**
     * Behaves the same as addNote(noteType, note), with the same validation and the same
     * single-note rule.
     */
    public void setNote(XliffSegmentNoteType noteType, String note)
    {
        if ((StringUtils.isBlank(note))
                || (noteType == null))
        {
            throw new RuntimeException(Messages.getString("XliffReview.4"));
        }

        if (_note != null)
        {
            throw new RuntimeException(Messages.getString("XliffReview.6"));
        }

        Element noteElement = getXmlElement().addElement(
                new QName(XliffTag.REVIEW_NOTE.tag()));
        noteElement.addAttribute(XliffAttribute.SEGMENT_NOTE_ID.attribute(),
                "0");
        noteElement.addAttribute(XliffAttribute.SEGMENT_NOTE_TYPE.attribute(),
                noteType.segmentNoteType());
        noteElement.setText(note);
        XliffReviewNote reviewNote = new XliffReviewNote(noteElement);

        _note = reviewNote;
    }

    public void setPhaseName(String phaseName)
    {
        _phaseName = phaseName;
        // A null name clears the field and, through dom4j's addAttribute, removes the attribute.
        getXmlElement().addAttribute(XliffAttribute.PHASE_NAME.attribute(),
                phaseName);
    }

    public void setTimestamp(Date creationDate)
    {
        if (creationDate == null)
        {
            throw new RuntimeException(Messages.getString("XliffReview.1"));
        }
        _timestamp = creationDate;
        // Written without separators. initAttributes tries this format first when reading, so
        // values written by this class parse back on the first attempt.
        String timestampStringValue = UTC.valueOfNoSeparators(creationDate);
        getXmlElement().addAttribute(XliffAttribute.TIMESTAMP.attribute(),
                timestampStringValue);
    }

    public void setToolName(String toolName)
    {
        _toolName = toolName;
        getXmlElement().addAttribute(XliffAttribute.TOOL_NAME.attribute(),
                toolName);
    }

    public void setToolVersion(String toolVersion)
    {
        _toolVersion = toolVersion;
        getXmlElement().addAttribute(XliffAttribute.TOOL_VERSION.attribute(),
                toolVersion);
    }

    private int getLastGradeId()
    {
        return _lastGradeId;
    }

    private String getNextGradeId()
    {
        // Pre-increments, so ids run 0, 1, 2 on a fresh review and never repeat within this
        // instance, even after removals.
        return Integer.toString(++_lastGradeId);
    }

    /**
     * @return the list of grade elements
     */
    private List<Element> getReviewElements()
    {
        return getXmlElement().elements(new QName(XliffTag.GRADE.tag()));
    }

    private Element getReviewGradeElementById(String gradeId)
    {
        List<Element> gradeElements = getXmlElement().elements(
                new QName(XliffTag.GRADE.tag()));
        // Linear search over the grade children; grades without an id attribute are skipped, and
        // the first match wins.
        for (Element gradeElement : gradeElements)
        {
            Attribute gradeIdAttribute = gradeElement
                    .attribute(XliffAttribute.REVIEW_GRADE_ID.attribute());
            if ((gradeIdAttribute != null)
                    && (gradeId.equals(gradeIdAttribute.getValue())))
            {
                return gradeElement;
            }
        }

        return null;
    }

    private void initAttributes(Element element)
    {
        _from = element.attributeValue(XliffAttribute.FROM.attribute());
        Attribute timestampAttribute = element.attribute(XliffAttribute.TIMESTAMP.attribute());
        String timestampAttributeValue;
        if (timestampAttribute != null)
        {
            timestampAttributeValue = timestampAttribute.getValue();
            // Tries the no-separator form, then the separator form, then a form without a
            // timezone; if all three return null, the timestamp stays null.
            _timestamp = UTC.parseNoSeparators(timestampAttributeValue);
            if (_timestamp == null)
            {
                _timestamp = UTC.parse(timestampAttributeValue);
            }
            if (_timestamp == null)
            {
                _timestamp = UTC.parseNoTimezone(timestampAttributeValue);
            }
        }
        _toolName = element.attributeValue(XliffAttribute.TOOL_NAME.attribute());
        _toolVersion = element.attributeValue(XliffAttribute.TOOL_VERSION
                .attribute());
        _phaseName = element.attributeValue(XliffAttribute.PHASE_NAME
                .attribute());
    }

    private void initComment(Element element)
    {
        Element noteElement = element.element(new QName(XliffTag.REVIEW_NOTE
                .tag()));
        if (noteElement != null)
        {
            _note = new XliffReviewNote(noteElement);
        }
    }

    private void initGrades(Element element)
    {
        // Reset so that reloading recomputes the counter from the XML alone.
        _lastGradeId = -1;
        List<Element> gradeElements = element.elements(new QName(XliffTag.GRADE
                .tag()));
        _grades = new ArrayList<>(gradeElements.size());
        for (Element gradeElement : gradeElements)
        {
            XliffReviewGrade grade = new XliffReviewGrade(gradeElement);
            // Ids must be decimal integers here; a non-numeric id makes parseInt throw, so the
            // review cannot be loaded. Tracking the maximum rather than the last id keeps new ids
            // unique when grades appear out of order.
            int gradeId = Integer.parseInt(grade.getId());
            if (gradeId > getLastGradeId())
            {
                _lastGradeId = gradeId;
            }
            _grades.add(grade);
        }
    }

    private void removeGadeFromList(String gradeId)
    {
        List<XliffReviewGrade> grades = getGrades();
        for (XliffReviewGrade grade : grades)
        {
            if (gradeId.equals(grade.getId()))
            {
                // Returns right after the removal, because continuing a for-each over a list that
                // was just modified would throw ConcurrentModificationException.
                grades.remove(grade);
                return;
            }
        }
    }

    @Override
    protected Element getXmlElement()
    {
        return _xliffReviewElement;
    }
}
