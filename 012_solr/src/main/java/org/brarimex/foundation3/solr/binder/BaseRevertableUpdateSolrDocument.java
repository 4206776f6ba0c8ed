/*
 * Base bean class whose static _revision_ field is bound by @Field to an atomic set command built
 * from "add".
 */
package org.brarimex.foundation3.solr.binder;

import java.util.Map;

import org.apache.solr.client.solrj.beans.Field;
import org.brarimex.foundation3.solr.model.update.CommandEnum;

/**
 * Base class for revertable Solr documents.
 */
@Deprecated
public class BaseRevertableUpdateSolrDocument extends BaseSolrDocument {

    @Field("_revision_")
    static final Map<String, Object> _revision = CommandEnum.SET.getAtomicField("add");

}
