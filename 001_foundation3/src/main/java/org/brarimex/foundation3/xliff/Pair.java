package org.brarimex.foundation3.xliff;

/**
 * Two values of the same type, such as the first and second segment of a split.
 */
public class Pair<T> {

	private T _firstMember;

	private T _secondMember;

	public Pair(T firstMember, T secondMember) {
		_firstMember = firstMember;
		_secondMember = secondMember;
	}

	public T getFirstMember() {
		return _firstMember;
	}

	public T getSecondMember() {
		return _secondMember;
	}
}
