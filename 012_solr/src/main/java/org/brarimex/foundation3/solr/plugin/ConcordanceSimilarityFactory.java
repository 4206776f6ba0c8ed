/*
 * Supplies ConcordanceSimilarity as a schema similarity; each getSimilarity call returns a new
 * instance, and init only delegates to the base class.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.lucene.search.similarities.Similarity;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.schema.SimilarityFactory;
import org.brarimex.foundation3.solr.concordance.ConcordanceSimilarity;

public class ConcordanceSimilarityFactory extends SimilarityFactory {
	@Override
	public Similarity getSimilarity() {
		return new ConcordanceSimilarity();
	}

	@Override
	public void init(SolrParams params) {
		super.init(params);
	}
}
