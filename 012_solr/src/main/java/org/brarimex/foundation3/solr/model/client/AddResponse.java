/*
 * UpdateResponse created for AddRequest; getInfo hands the response to UpdateResponseHelper to
 * build an UpdateProcessorInfo from it.
 */
package org.brarimex.foundation3.solr.model.client;

import org.apache.solr.client.solrj.response.UpdateResponse;
import org.brarimex.foundation3.solr.model.update.UpdateProcessorInfo;
import org.brarimex.foundation3.solr.util.UpdateResponseHelper;

public class AddResponse extends UpdateResponse {

    private static final long serialVersionUID = 5033726803190086449L;

    public UpdateProcessorInfo getInfo() {
        return UpdateResponseHelper.getUpdateProcessorInfo(this);
    }

}
