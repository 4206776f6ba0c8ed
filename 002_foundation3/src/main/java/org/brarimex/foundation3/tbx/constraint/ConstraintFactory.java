package org.brarimex.foundation3.tbx.constraint;

import java.io.OutputStream;

import org.brarimex.foundation.locale.Locale;

/**
 * Collects the languages, descriptions and term notes a termbase allows and saves them as a
 * constraint document.
 */
public abstract class ConstraintFactory {

	/**
	 * Allows a description type at the given level, with the given value.
	 */
	public abstract void addDescriptionConstraint(String name, ConstraintLevelEnum level, String value);

	public abstract void addLanguageConstraint(Locale locale);

	/**
	 * Allows a term note type with the given value.
	 */
	public abstract void addTermNoteConstraint(String type, String value);

	/**
	 * Writes the constraints to the stream and closes it.
	 */
	public abstract boolean save(OutputStream outputStream);
}
