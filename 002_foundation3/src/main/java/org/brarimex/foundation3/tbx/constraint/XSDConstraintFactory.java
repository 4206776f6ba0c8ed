/*
 * A ConstraintFactory in which each of the four operations, save included, throws
 * UnsupportedOperationException without reading its arguments. No constraint can be added or
 * written through this class.
 */
package org.brarimex.foundation3.tbx.constraint;

import java.io.OutputStream;

import org.brarimex.foundation.locale.Locale;

public class XSDConstraintFactory extends ConstraintFactory {

	@Override
	public void addDescriptionConstraint(String name, ConstraintLevelEnum level, String value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addLanguageConstraint(Locale locale) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addTermNoteConstraint(String type, String value) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean save(OutputStream outputStream) {
		throw new UnsupportedOperationException();
	}

}
