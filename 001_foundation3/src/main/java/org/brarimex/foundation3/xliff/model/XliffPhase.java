/*
 * Wraps a dom4j phase element and reads and writes its attributes directly, so the element is the
 * only state and every change shows at once in its XML. Getters return raw attribute values.
 * Setters call addAttribute, which in dom4j replaces an existing value and removes the attribute
 * when given null. Only the phase name and process name are validated, and equality and hashing
 * both rest on the phase name alone.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.brarimex.foundation3.core.utils.UTC;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xml.XmlUtils;

public class XliffPhase
{
    private Element _phase;

    /**
     * Protected, so instances come from this package or from subclasses; the element is kept as
     * given, not copied.
     */
    protected XliffPhase(Element phase)
    {
        _phase = phase;
    }

    public String asXML()
    {
        return getPhase().asXML();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof XliffPhase))
        {
            return false;
        }

        XliffPhase other = (XliffPhase) obj;

        // Two phases with the same phase name are equal even if their other attributes differ. Two
        // phases with no phase name are also equal, since StringUtils.equals treats two nulls as
        // equal.
        return StringUtils.equals(getPhaseName(), other.getPhaseName());
    }

    @Override
    public int hashCode()
    {
        String phaseName = getPhaseName();
        // Hashes the same value that equals compares, so equal phases share a hash; a missing name
        // hashes to 0.
        return phaseName == null ? 0 : phaseName.hashCode();
    }

    public String getCompanyName()
    {
        return getPhase().attributeValue(
                XliffAttribute.COMPANY_NAME.attribute());
    }

    public String getContactName()
    {
        return getPhase().attributeValue(
                XliffAttribute.CONTACT_NAME.attribute());
    }

    public String getContactEmail()
    {
        return getPhase().attributeValue(
                XliffAttribute.CONTACT_EMAIL.attribute());
    }

    public String getContactPhone()
    {
        return getPhase().attributeValue(
                XliffAttribute.CONTACT_PHONE.attribute());
    }

    public Date getDate()
    {
        Date date = null;
        String dateValue = getPhase().attributeValue(
                XliffAttribute.DATE.attribute());
        // An empty or absent attribute yields null without attempting a parse.
        if (StringUtils.isNotEmpty(dateValue))
        {
            // Tries the timezone-aware UTC format first and, when that yields null, retries
            // without a timezone; if both fail the result stays null.
            date = UTC.parse(dateValue);
            if (date == null)
            {
                date = UTC.parseNoTimezone(dateValue);
            }
        }
        return date;
    }

    public String getPhaseName()
    {
        return getPhase().attributeValue(
                XliffAttribute.PHASE_NAME.attribute());
    }

    public String getProcessName()
    {
        return getPhase().attributeValue(
                XliffAttribute.PROCCES_NAME.attribute());
    }

    public String getToolId()
    {
        return getPhase().attributeValue(XliffAttribute.TOOL_ID.attribute());
    }

    public String getJobId()
    {
        return getPhase().attributeValue(XliffAttribute.JOB_ID.attribute());
    }

    public void setCompanyName(String companyName)
    {
        getPhase().addAttribute(
                XliffAttribute.COMPANY_NAME.attribute(),
                companyName);
    }

    public void setContactName(String contactName)
    {
        getPhase().addAttribute(
                XliffAttribute.CONTACT_NAME.attribute(),
                contactName);
    }

    public void setContactEmail(String contactEmail)
    {
        getPhase().addAttribute(
                XliffAttribute.CONTACT_EMAIL.attribute(),
                contactEmail);
    }

    public void setContactPhone(String contactPhone)
    {
        getPhase().addAttribute(
                XliffAttribute.CONTACT_PHONE.attribute(),
                contactPhone);
    }

    public void setDate(Date date)
    {
        // A null date is ignored rather than removing the attribute, so an existing date stays in
        // place.
        if (date != null)
        {
            getPhase().addAttribute(
                    XliffAttribute.DATE.attribute(),
                    UTC.valueOf(date));
        }
    }

    public void setPhaseName(String phaseName)
    {
        // The name must be non-blank and a valid XML NMTOKEN: "translation" passes, but "two
        // words" fails because of the space. Otherwise a RuntimeException with a localized message
        // is thrown and the element is left unchanged.
        if (StringUtils.isBlank(phaseName)
                || !XmlUtils.isNMTOKEN(phaseName))
        {
            throw new RuntimeException(Messages.getString("XliffPhase.0"));
        }

        getPhase().addAttribute(
                XliffAttribute.PHASE_NAME.attribute(),
                phaseName);
    }

    public void setProcessName(String processName)
    {
        // Only blankness is checked here; unlike the phase name, no NMTOKEN rule applies.
        if (StringUtils.isBlank(processName))
        {
            throw new RuntimeException(Messages.getString("XliffPhase.1"));
        }

        getPhase().addAttribute(
                XliffAttribute.PROCCES_NAME.attribute(),
                processName);
    }

    public void setToolId(String toolId)
    {
        // No validation here; a null id removes the attribute.
        getPhase().addAttribute(XliffAttribute.TOOL_ID.attribute(), toolId);
    }

    public void setJobId(String jobId)
    {
        getPhase().addAttribute(XliffAttribute.JOB_ID.attribute(), jobId);
    }

    private Element getPhase()
    {
        return _phase;
    }
}
