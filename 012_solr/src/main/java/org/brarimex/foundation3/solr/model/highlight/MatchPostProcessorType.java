package org.brarimex.foundation3.solr.model.highlight;

/**
 * The MatchPostProcessorType enumeration contains types for postprocessor.
 * 
 */
public enum MatchPostProcessorType
{
    /**
     * Held by MatchPostProcessorConfiguration and compared there by identity in equals.
     */
    CONCORDANCE,
    SUBDOCUMENT,
    SPECIFIC_RULES
}
