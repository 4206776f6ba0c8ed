/*
 * Empty QueryResponse subclass that BaseRequest's internal request creates as its response type.
 */
package org.brarimex.foundation3.solr.model.client;

import org.apache.solr.client.solrj.response.QueryResponse;

public class BaseResponse extends QueryResponse {

    private static final long serialVersionUID = 7195871363754387943L;

    public BaseResponse() {
    }

}
