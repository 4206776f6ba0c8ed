/*
 * Holds a string and two string lists, set once in the constructor, and compares triples by value
 * across all three parts.
 */
package org.brarimex.foundation3.core.utils;

import java.util.List;

/**
 * Provide a triple of a String and two Lists of Strings.
 */
public class StringListTriple {
	
	private String one;
	private List<String> two;
	private List<String> three;
	
	public StringListTriple(String one, List<String> two, List<String> three) {
		this.one = one;
		this.two = two;
		this.three = three;
	}

	public String getOne() {
		return one;
	}

	public List<String> getTwo() {
		return two;
	}

	public List<String> getThree() {
		return three;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StringListTriple)) {
			return false;
		}
		StringListTriple t = (StringListTriple) obj;
		// Each field is dereferenced, so none may be null; list equality is order-sensitive, so
		// reordered elements make triples unequal.
		return one.equals(t.one) && two.equals(t.two) && three.equals(t.three);
	}
	
	@Override
	public int hashCode() {
		// Summing the three hashes gives equal triples equal hash codes, consistent with equals.
		return one.hashCode() + two.hashCode() + three.hashCode();
	}
}
