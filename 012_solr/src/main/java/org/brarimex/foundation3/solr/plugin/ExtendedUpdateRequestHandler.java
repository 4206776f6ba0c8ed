/*
 * Wraps Solr's update handler so each update request is bracketed by a SystemInfoLoggerTool start
 * and stop, with the request's parameter string passed to start. init takes optional delay and
 * period from a "systemInfoLoggerTool" config entry, defaulting to 1000 and 200, removes that
 * entry from the args and builds the tool. inform registers a close hook that closes the tool
 * after the core closes. init must run before any request, because _tool starts null.
 */
package org.brarimex.foundation3.solr.plugin;

import java.io.IOException;
import java.util.List;

import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.CloseHook;
import org.apache.solr.core.SolrCore;
import org.apache.solr.handler.UpdateRequestHandler;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.util.plugin.SolrCoreAware;
import org.brarimex.foundation3.solr.util.SystemInfoLoggerTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtendedUpdateRequestHandler extends UpdateRequestHandler implements SolrCoreAware {

	private static final String DELAY = "delay";
	private static final Logger LOG = LoggerFactory.getLogger(ExtendedUpdateRequestHandler.class);
	private static final String PERIOD = "period";

	/**
	 * Built in init and closed after the core closes.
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
					// Example: delay "250" gives 250, while a missing delay stays 1000.
					period = getIntVal(list, PERIOD, period);
					delay = getIntVal(list, DELAY, delay);
				}
			}
		}
		_tool = SystemInfoLoggerTool.newInstance(LOG, "update", "org.apache.solr.handler.ContentStreamHandlerBase",
				"handleRequestBody", delay, period);
		super.init(args);
	}

	/**
	 * Returns the number's int value, the parsed string, or def for other types and unparsable
	 * strings.
	 */
	private int getIntVal(NamedList<?> list, String name, int def) {
		Object o = list.get(name);
		if (o instanceof Number) {
			return ((Number) o).intValue();
		} else if (o instanceof String) {
			try {
				return Integer.parseInt((String) o);
			} catch (Exception _ex) {
			}
		}
		return def;
	}
}
