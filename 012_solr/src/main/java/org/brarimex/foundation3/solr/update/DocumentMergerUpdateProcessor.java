/*
 * Update-chain step that first lets the DocumentMerger act on each add command, then forwards that
 * command to the next processor so later steps see the merged result.
 */
package org.brarimex.foundation3.solr.update;

import java.io.IOException;

import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.processor.UpdateRequestProcessor;

public class DocumentMergerUpdateProcessor extends UpdateRequestProcessor {
    private final DocumentMerger _dvm;

    public DocumentMergerUpdateProcessor(SolrQueryRequest req, DocumentMerger dvm, UpdateRequestProcessor next) {
        super(next);
        _dvm = dvm;
    }

    @Override
    public void processAdd(final AddUpdateCommand cmd) throws IOException {
        _dvm.merge(cmd);
        super.processAdd(cmd);
    }
}
