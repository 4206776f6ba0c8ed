package org.brarimex.foundation3.solr.plugin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.CoreContainer;
import org.brarimex.foundation3.solr.util.SolrDocumentBuilder;

/**
 * Test helper: an embedded Solr node in a folder with one core "tm" of the shipped config set,
 * which Solr reads from the class path.
 */
public class EmbeddedCore implements Closeable {

	private static final String CONF = "org/brarimex/foundation3/solr/conf/";

	/**
	 * A document for the default chain: an add command with the locale of its content fields.
	 */
	public static SolrDocumentBuilder doc(String id, String locale, Object... fields) {
		SolrDocumentBuilder builder = SolrDocumentBuilder.newInstance().setId(id).setInContext("locale", locale)
				.commandAdd();
		for (int i = 0; i < fields.length; i += 2) {
			builder.add((String) fields[i], fields[i + 1]);
		}
		return builder;
	}

	private final CoreContainer _cores;

	private final EmbeddedSolrServer _server;

	public EmbeddedCore(Path home) throws IOException {
		try (InputStream in = EmbeddedCore.class.getResourceAsStream("/org/brarimex/foundation3/solr/solr.xml")) {
			Files.copy(in, home.resolve("solr.xml"));
		}
		_cores = CoreContainer.createAndLoad(home);
		_cores.create("tm", home.resolve("tm"), Map.of("config", CONF + "solrconfig.xml", "schema", CONF + "schema.xml"),
				false);
		_server = new EmbeddedSolrServer(_cores, "tm");
	}

	/**
	 * Sends the documents to /update, commits, and gives the update processors' report.
	 */
	public UpdateResponse add(SolrDocumentBuilder... docs) throws SolrServerException, IOException {
		UpdateRequest request = new UpdateRequest();
		for (SolrDocumentBuilder doc : docs) {
			request.add(doc.build());
		}
		UpdateResponse response = request.process(_server);
		_server.commit();
		return response;
	}

	@Override
	public void close() throws IOException {
		_server.close();
		_cores.shutdown();
	}

	public CoreContainer cores() {
		return _cores;
	}

	/**
	 * The ids of the documents that q matches, in result order.
	 */
	public List<String> ids(String q, String... params) throws SolrServerException, IOException {
		SolrQuery query = new SolrQuery(q);
		for (int i = 0; i < params.length; i += 2) {
			query.set(params[i], params[i + 1]);
		}
		List<String> ids = new ArrayList<>();
		for (SolrDocument doc : _server.query(query).getResults()) {
			ids.add((String) doc.getFieldValue("_id_"));
		}
		return ids;
	}

	public EmbeddedSolrServer server() {
		return _server;
	}
}
