/*
 * Visitor contract: visit inspects a document, and getTranslatableErrors returns what was
 * collected.
 */
package org.brarimex.foundation3.xliff.validator;

import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffDocument;

public interface Validator
{
    List<TranslatableError> getTranslatableErrors();

    void visit( XliffDocument xliffDocument );
}
