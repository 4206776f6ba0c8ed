/*
 * Wraps Solr's search handler so each request is bracketed by a SystemInfoLoggerTool start and
 * stop, with the request's parameter string passed to start. init reads optional delay and period
 * from a "systemInfoLoggerTool" entry in the handler config, defaulting to 1000 and 200, builds
 * the tool, and removes that entry before the base handler sees the args. inform registers a close
 * hook that closes the tool after the core shuts down. _tool is null until init runs, so init must
 * precede handleRequest.
 */
package org.brarimex.foundation3.solr.plugin;

import java.io.IOException;
import java.util.List;

import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.CloseHook;
import org.apache.solr.core.SolrCore;
import org.apache.solr.handler.component.SearchHandler;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.brarimex.foundation3.solr.util.SystemInfoLoggerTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtendedSearchHandler extends SearchHandler {

    private static final String DELAY = "delay";

    private static final Logger LOG = LoggerFactory.getLogger(ExtendedSearchHandler.class);

    private static final String PERIOD = "period";

    /**
     * Created in init and closed by the post-close hook.
     */
    public SystemInfoLoggerTool _tool = null;

    @Override
    public void handleRequest(SolrQueryRequest req, SolrQueryResponse rsp) {
        _tool.start(req.getParamString());
        try {
            super.handleRequest(req, rsp);
        } finally {
            _tool.stop();
        }
    }

    @Override
    public void inform(SolrCore core) {
        // Closing in postClose keeps the tool open until the core has finished shutting down.
        core.addCloseHook(new CloseHook() {
            @Override
            public void postClose(SolrCore core) {
                try {
                    _tool.close();
                } catch (IOException ex) {
                    LOG.error(ex.getMessage());
                }
            }

            @Override
            public void preClose(SolrCore core) {
            }
        });
        super.inform(core);
    }

    @Override
    public void init(@SuppressWarnings("rawtypes") NamedList args) {
        int delay = 1000;
        int period = 200;
        if (args != null) {
            @SuppressWarnings({ "rawtypes", "unchecked" })
            List<Object> removeAll = args.removeAll("systemInfoLoggerTool");
            if (removeAll != null && !removeAll.isEmpty()) {
                @SuppressWarnings("unchecked")
                NamedList<?> list = (NamedList) removeAll.get(0);
                if (list != null) {
                    // Example: period "500" gives 500, while a missing period keeps 200.
                    period = getIntVal(list, PERIOD, period);
                    delay = getIntVal(list, DELAY, delay);
                }
            }

        }
        _tool = SystemInfoLoggerTool.newInstance(LOG, "search", "org.apache.solr.handler.component.SearchHandler",
                "handleRequestBody", delay, period);
        super.init(args);
    }

    /**
     * Numbers are truncated by intValue, strings are parsed, and anything else or an unparsable
     * string such as "abc" returns def.
     */
    private int getIntVal(NamedList<?> list, String name, int def) {
        Object o = list.get(name);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        } else if (o instanceof String) {
            try {
                return Integer.parseInt((String) o);
            } catch (Exception _ex) {
                return def;
            }
        } else
            return def;
    }
}
