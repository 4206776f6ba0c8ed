/*
 * Holds a field name, its value and a priority used as a boost; the two-argument constructor
 * leaves the priority at 0.
 */
package org.brarimex.foundation3.solr.leverage;

public class LeverageAttribute {

	private String _fieldName;

	private String _fieldValue;

	private float _priority;
	
	public LeverageAttribute(String fieldName, String fieldValue) {
		_fieldName = fieldName;
		_fieldValue = fieldValue;
	}

	public LeverageAttribute(String fieldName, String fieldValue, float priority) {
		_fieldName = fieldName;
		_fieldValue = fieldValue;
		_priority = priority;
	}
	
	public String getFieldName() {
		return _fieldName;
	}

	public String getFieldValue() {
		return _fieldValue;
	}

	public float getPriority() {
		// A negative priority is replaced by 1 plus it and stored, so -0.25 becomes 0.75 on this
		// and every later call; values of 0 and above are returned unchanged.
		if(_priority < 0)
			_priority = 1-(_priority*-1);
		return _priority;
	}
	
	public void setFieldName(String fieldName) {
		_fieldName = fieldName;
	}
	
	public void setFieldValue(String fieldValue) {
		_fieldValue = fieldValue;
	}
	
	public void setPriority(float priority) {
		_priority = priority;
	}
	
}
