/*
 * Wraps a dom4j tool element and reads or writes its id, name and version attributes directly on
 * that element, so changes show up in asXML at once. The id and name setters reject blank values
 * with a RuntimeException. The version setter passes any value on, and dom4j removes the attribute
 * when that value is null.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffAttribute;

public class XliffTool {
	
	private Element _tool;

	protected XliffTool(Element tool) {
		_tool = tool;
	}
	
	public String getToolId() {
		return getTool().attributeValue(XliffAttribute.TOOL_ID.attribute());
	}
	
	public String getToolName() {
		return getTool().attributeValue(XliffAttribute.TOOL_NAME.attribute());
	}
	
	public String getToolVersion() {
		return getTool().attributeValue(XliffAttribute.TOOL_VERSION.attribute());
	}
	
	public void setToolId(String toolId) {
		if (StringUtils.isBlank(toolId)) {
			throw new RuntimeException("toolId cannot be empty or null!");
		}
		getTool().addAttribute(XliffAttribute.TOOL_ID.attribute(), toolId);
	}
	
	public void setToolName(String toolName) {
		if (StringUtils.isBlank(toolName)) {
			throw new RuntimeException("toolName cannot be empty or null!");
		}
		getTool().addAttribute(XliffAttribute.TOOL_NAME.attribute(), toolName);
	}

	public void setToolVersion(String toolVersion) {
		getTool().addAttribute(XliffAttribute.TOOL_VERSION.attribute(), toolVersion);
	}

	public String asXML() {
		return getTool().asXML();
	}

	private Element getTool() {
		return _tool;
	}
	
	/**
	 * Two tools are equal when all three attribute values match, with nulls compared through
	 * StringUtils.equals. The values are read live from the element, so equality and the hash
	 * change whenever an attribute is set.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof XliffTool)) {
			return false;
		}
		XliffTool other = (XliffTool)obj;
		return StringUtils.equals(getToolId(), other.getToolId())
				&& StringUtils.equals(getToolName(), other.getToolName())
				&& StringUtils.equals(getToolVersion(), other.getToolVersion());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { getToolId(), getToolName(), getToolVersion() });
	}

}
