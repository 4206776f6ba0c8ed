/*
 * Applies the locale renaming to each added document before passing the command on down the update
 * chain.
 */
package org.brarimex.foundation3.solr.update;

import java.io.IOException;

import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.processor.UpdateRequestProcessor;

public class LocalePrefixUpdateProcessor extends UpdateRequestProcessor {
  private final LocalePrefixMutator _mutator;

  public LocalePrefixUpdateProcessor(LocalePrefixMutator mutator, UpdateRequestProcessor next) {
    super(next);
    _mutator = mutator;
  }

  @Override
  public void processAdd(AddUpdateCommand cmd) throws IOException {
    _mutator.mutate(cmd.solrDoc);
    super.processAdd(cmd);
  }
}
