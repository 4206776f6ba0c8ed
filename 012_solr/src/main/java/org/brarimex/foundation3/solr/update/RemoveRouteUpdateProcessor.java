/*
 * Removes every request parameter named "_route_", ignoring case, before each add is passed down
 * the chain. Parameters are walked through their iterator and matching ones removed through it.
 */
package org.brarimex.foundation3.solr.update;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.processor.UpdateRequestProcessor;

public class RemoveRouteUpdateProcessor extends UpdateRequestProcessor {

  public RemoveRouteUpdateProcessor(UpdateRequestProcessor next) {
    super(next);
  }

  @Override
  public void processAdd(AddUpdateCommand cmd) throws IOException {
    SolrParams params = cmd.getReq().getParams();
    Iterator iterator = params.iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, String[]> map = (Map.Entry) iterator.next();
      if (map.getKey().equalsIgnoreCase("_route_")) {
        iterator.remove();
      }
    }
    super.processAdd(cmd);
  }
}
