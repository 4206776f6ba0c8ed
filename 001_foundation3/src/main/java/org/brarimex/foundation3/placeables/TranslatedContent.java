/*
 * Pairs source and target translatable content with an integer TM score and an emptiness check for
 * each side.
 */
package org.brarimex.foundation3.placeables;

public interface TranslatedContent {
    TranslatableContentBuilder.TranslatableContent getSourceContent();

    TranslatableContentBuilder.TranslatableContent getTargetContent();

    int getTmScore();

    boolean isEmptySourceContent();

    boolean isEmptyTargetContent();
}
