/*
 * Gives Solr a per-field similarity chosen from the current schema each time a field is looked up.
 * Content fields are matched by the token-stream type code read from their name: the concordance
 * code maps to ConcordanceSimilarity, and standard plus lowercase, with or without stem and fold,
 * maps to SubdocumentSimilarity. Other field types use their own similarity, and anything
 * unmatched falls back to ClassicSimilarity. The wrapper is only created in inform, so
 * getSimilarity returns null before Solr informs this factory of its core.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.lucene.search.similarities.ClassicSimilarity;
import org.apache.lucene.search.similarities.PerFieldSimilarityWrapper;
import org.apache.lucene.search.similarities.Similarity;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.core.SolrCore;
import org.apache.solr.schema.FieldType;
import org.apache.solr.schema.SimilarityFactory;
import org.apache.solr.util.plugin.SolrCoreAware;
import org.brarimex.foundation3.solr.concordance.ConcordanceSimilarity;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;
import org.brarimex.foundation3.solr.subdocument.SubdocumentSimilarity;
import org.brarimex.foundation3.solr.util.FieldNameIterator;
import org.brarimex.foundation3.solr.util.FieldUtils;
import org.brarimex.foundation3.solr.util.ReusableComponents;

public class ExtendedSchemaSimilarityFactory extends SimilarityFactory implements SolrCoreAware {

    /**
     * Type codes built once in the static block and compared with the code parsed from a content
     * field's name.
     */
    private static final Long CONCORDANCE_CODE;

    /**
     * Fallback for unknown fields, unmatched codes and types without their own similarity.
     */
    private static final Similarity DEFAULT_SIMILARITY = new ClassicSimilarity();

    private static final Long SUBDOCUMENT_EXACT_CODE;

    private static final Long SUBDOCUMENT_FUZZY_CODE;
    
    static {
        CONCORDANCE_CODE = FieldUtils.tokenStreamsToTypes(TokenStreamType.CONCORDANCE);
        SUBDOCUMENT_EXACT_CODE = FieldUtils.tokenStreamsToTypes(TokenStreamType.STANDARD, TokenStreamType.LOWERCASE);
        SUBDOCUMENT_FUZZY_CODE = FieldUtils.tokenStreamsToTypes(TokenStreamType.STANDARD, TokenStreamType.LOWERCASE,
                TokenStreamType.STEM, TokenStreamType.FOLD);
    }

    private Similarity _similarity;

    @Override
    public Similarity getSimilarity() {
        return _similarity;
    }

    @Override
    public void inform(final SolrCore core) {
        _similarity = new PerFieldSimilarityWrapper() {

            @Override
            public Similarity get(String fieldName) {
                // The latest schema is read on every lookup, so a schema reload is picked up;
                // unknown fields give null here instead of an exception.
                FieldType fieldType = core.getLatestSchema().getFieldTypeNoEx(fieldName);
                Similarity result = null;
                if (fieldType != null) {
                    if (fieldType instanceof ContentFieldType) {
                        // Components are borrowed for the name parsing and released when the block
                        // ends.
                        try (ReusableComponents rc = ReusableComponents.instance()) {
                            FieldNameIterator ite = rc.iterator().text(fieldName);
                            // Names without a type code leave result null and get the default.
                            if (ite.isTypes()) {
                                Long key = ite.nextTypes();
                                // Long.equals compares values, so boxed codes match by number, not
                                // identity.
                                if (CONCORDANCE_CODE.equals(key)) {
                                    result = ConcordanceSimilarity.INSTANCE;
                                } else if (SUBDOCUMENT_EXACT_CODE.equals(key) || SUBDOCUMENT_FUZZY_CODE.equals(key)) {
                                    result = SubdocumentSimilarity.INSTANCE;
                                }
                            }
                        }
                    } else {
                        // May be null, which also leads to the default.
                        result = fieldType.getSimilarity();
                    }
                }
                return result != null ? result : DEFAULT_SIMILARITY;
            }
        };
    }

    @Override
    public void init(SolrParams args) {
        super.init(args);
    }
}
