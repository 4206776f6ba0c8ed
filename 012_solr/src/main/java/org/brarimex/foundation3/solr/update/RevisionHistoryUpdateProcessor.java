/*
 * Runs each added document through the history merger and forwards it down the chain only when the
 * merger kept it, so stale or duplicate revisions never reach later processors.
 */
package org.brarimex.foundation3.solr.update;

import java.io.IOException;

import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.processor.UpdateRequestProcessor;

public class RevisionHistoryUpdateProcessor extends UpdateRequestProcessor {
  private final HistoryDocumentMerger _merger;

  public RevisionHistoryUpdateProcessor(SolrQueryResponse rsp, UpdateRequestProcessor next, HistoryDocumentMerger merger) {
    super(next);
    _merger = merger;
  }

  @Override
  public void processAdd(AddUpdateCommand cmd) throws IOException {
    _merger.merge(cmd);
    if (cmd.solrDoc != null) {
      super.processAdd(cmd);
    }
  }
}
