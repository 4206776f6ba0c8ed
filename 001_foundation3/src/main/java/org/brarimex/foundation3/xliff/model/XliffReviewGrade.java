/*
 * Wraps a dom4j grade element whose id, grade and score attributes are all required. The
 * constructor reads them into fields and throws a RuntimeException if any is missing. Grade and
 * score can be changed afterwards: each setter rejects blank input and updates the field and the
 * element's attribute together. The id has no setter.
 */
package org.brarimex.foundation3.xliff.model;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffAttribute;

/**
 * XliffReviewGrade class represents data of a grade element.
 *
 *
 */
public class XliffReviewGrade extends XliffElement
{
    private Element _xliffGradeElement;
    private String _grade;
    private String _score;
    private String _id;

    public XliffReviewGrade(Element xliffGradeElement)
    {
        _xliffGradeElement = xliffGradeElement;

        initAttributes(xliffGradeElement);
    }

    public String getGrade()
    {
        return _grade;
    }

    public String getId()
    {
        return _id;
    }

    public String getScore()
    {
        return _score;
    }

    public void setGrade(String grade)
    {
        if (StringUtils.isBlank(grade))
        {
            throw new RuntimeException(Messages.getString("XliffReviewGrade.3"));
        }
        _grade = grade;
        // Sets the value on the existing attribute rather than adding one; the constructor
        // guarantees that attribute is present.
        getXmlElement().attribute(XliffAttribute.REVIEW_GRADE.attribute())
                .setValue(grade);
    }

    public void setScore(String score)
    {
        if (StringUtils.isBlank(score))
        {
            throw new RuntimeException(Messages.getString("XliffReviewGrade.4"));
        }

        _score = score;
        getXmlElement().attribute(XliffAttribute.REVIEW_SCORE.attribute())
                .setValue(score);
    }

    private void initAttributes(Element element)
    {
        // Checks run in the order id, grade, score, so the first missing attribute decides which
        // message is thrown and the later fields stay unset.
        Attribute idAttribute = element
                .attribute(XliffAttribute.REVIEW_GRADE_ID.attribute());
        if (idAttribute == null)
        {
            throw new RuntimeException(Messages.getString("XliffReviewGrade.0"));
        }
        _id = idAttribute.getValue();

        Attribute gradeAttribute = element.attribute(XliffAttribute.REVIEW_GRADE
                .attribute());
        if (gradeAttribute == null)
        {
            throw new RuntimeException(Messages.getString("XliffReviewGrade.1"));
        }
        _grade = gradeAttribute.getValue();

        Attribute scoreAttribute = element.attribute(XliffAttribute.REVIEW_SCORE
                .attribute());
        if (scoreAttribute == null)
        {
            throw new RuntimeException(Messages.getString("XliffReviewGrade.2"));
        }
        _score = scoreAttribute.getValue();
    }

    @Override
    protected Element getXmlElement()
    {
        return _xliffGradeElement;
    }
}
