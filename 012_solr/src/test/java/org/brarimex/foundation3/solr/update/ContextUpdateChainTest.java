/*
 * Drives one EmbeddedCore, built once in a temporary folder, through update requests and reads
 * each document back with real-time get plus the [contexthistory] transformer. Documents go
 * through send, which stamps the class-wide session and fails on the first reported error. The
 * tests then assert on fields and history entries. The core is shared by all tests, so each test
 * uses its own document id.
 */
package org.brarimex.foundation3.solr.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.util.NamedList;
import org.brarimex.foundation3.solr.model.update.CommandEnum;
import org.brarimex.foundation3.solr.model.update.UpdateProcessorInfo;
import org.brarimex.foundation3.solr.plugin.EmbeddedCore;
import org.brarimex.foundation3.solr.util.SolrDocumentBuilder;
import org.brarimex.foundation3.solr.util.UniqueIdentifier;
import org.brarimex.foundation3.solr.util.UpdateResponseHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The default "context" update chain of the shipped config set: merging into the stored document,
 * revision history of the content fields (at most 3 entries), rollback and remove.
 */
public class ContextUpdateChainTest {

	@ClassRule
	public static final TemporaryFolder FOLDER = new TemporaryFolder();

	/**
	 * One random session for the whole run; the merged document lists it in _session_.
	 */
	private static final String SESSION = UniqueIdentifier.newInstance().random().string();

	private static EmbeddedCore _core;

	@BeforeClass
	public static void setUp() throws Exception {
		_core = new EmbeddedCore(FOLDER.getRoot().toPath());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		_core.close();
	}

	/**
	 * Reads through the /get handler with the history transformer added, and yields null when no
	 * document has the id.
	 */
	private static SolrDocument get(String id) throws Exception {
		SolrQuery query = new SolrQuery();
		query.setRequestHandler("/get");
		query.set("id", id);
		query.setFields("*", "[contexthistory]");
		return (SolrDocument) _core.server().query(query).getResponse().get("doc");
	}

	@SuppressWarnings("unchecked")
	private static List<NamedList<Object>> history(SolrDocument doc) {
		return (List<NamedList<Object>>) doc.getFieldValue("[contexthistory]");
	}

	private static String previousContent(NamedList<Object> entry) {
		return (String) ((SolrDocument) entry.get("_payload_")).getFieldValue("L.en-US_content");
	}

	/**
	 * Only the first sub info and its first command info are checked, since each call sends a
	 * single document.
	 */
	private static void send(SolrDocumentBuilder doc) throws Exception {
		UpdateProcessorInfo info = UpdateResponseHelper.getUpdateProcessorInfo(_core.add(doc.setSession(SESSION)));
		assertNull(info.getSubInfos().get(0).getError());
		assertNull(info.getSubInfos().get(0).getCommandInfos().get(0).getError());
	}

	@Test
	public void updatesMergeIntoTheStoredDocumentWithHistory() throws Exception {
		send(EmbeddedCore.doc("1", "en-US", "content", "first text", "note_s", "n1", "count_i", 1));
		// INC adds 2 to the stored count_i of 1, giving 3, while note_s, absent here, survives
		// from the first add.
		send(EmbeddedCore.doc("1", "en-US", "content", "second text").set(CommandEnum.INC, "count_i", 2));
		SolrDocument doc = get("1");
		assertEquals("second text", doc.getFieldValue("L.en-US_content"));
		assertEquals("n1", doc.getFieldValue("note_s"));
		assertEquals(3, doc.getFieldValue("count_i"));
		assertEquals("2", doc.getFieldValue("_revision_").toString());
		assertEquals(List.of(SESSION), doc.getFieldValue("_session_"));
		// The entry at index 1 of the history holds a payload that still has the first text.
		assertEquals("first text", previousContent(history(doc).get(1)));

		send(EmbeddedCore.doc("1", "en-US", "content", "third text", "note_s", "n2"));
		send(EmbeddedCore.doc("1", "en-US", "content", "fourth text"));
		List<Object> revisions = new ArrayList<>();
		for (NamedList<Object> entry : history(get("1"))) {
			revisions.add(entry.get("_revision_"));
		}
		// After four updates only revisions 2, 3 and 4 remain, so the oldest entry is dropped once
		// three are kept.
		assertEquals(List.of(2, 3, 4), revisions);

		// Rollback restores the previous content and, as the next asserts show, marks the entry at
		// index 1 as no longer visible.
		send(EmbeddedCore.doc("1", "en-US").commandRollback());
		doc = get("1");
		assertEquals("third text", doc.getFieldValue("L.en-US_content"));
		assertEquals(false, history(doc).get(1).get("visible"));

		// Remove clears only the en-US content field; note_s from the third update stays, and the
		// new last entry records rmv with the removed text as payload.
		send(EmbeddedCore.doc("1", "en-US").commandRemove());
		doc = get("1");
		assertNull(doc.getFieldValue("L.en-US_content"));
		assertEquals("n2", doc.getFieldValue("note_s"));
		NamedList<Object> last = history(doc).get(2);
		assertEquals("rmv", last.get("_command_"));
		assertEquals("third text", previousContent(last));
	}

	@Test
	public void aBufferedDeleteKeepsItsRevisionUntilReplayed() throws Exception {
		// The delete of revision 1 carries revision 3 and arrives before revision 2, so it is held
		// back and replayed once revision 2 arrives. It then keeps revision 3 as the last entry,
		// hides revision 1, and leaves revision 2 visible.
		send(EmbeddedCore.doc("5", "en-US", "content", "a").setRevision(1));
		send(EmbeddedCore.doc("5", "en-US").commandDeleteRevision(1).setRevision(3));
		send(EmbeddedCore.doc("5", "en-US", "content", "b").setRevision(2));
		List<NamedList<Object>> history = history(get("5"));
		assertEquals(3, history.get(2).get("_revision_"));
		assertEquals(false, history.get(0).get("visible"));
		assertEquals(true, history.get(1).get("visible"));
	}

	@Test
	public void anAddWithoutCommandIsReportedAndNotIndexed() throws Exception {
		// No session or command is set here, so the error is reported on the command info, the
		// response is not marked partial, and nothing is stored.
		UpdateProcessorInfo info = UpdateResponseHelper
				.getUpdateProcessorInfo(_core.add(SolrDocumentBuilder.newInstance().setId("2").add("note_s", "x")));
		String error = info.getSubInfos().get(0).getCommandInfos().get(0).getError();
		assertNotNull(error);
		assertTrue(error, error.contains(Messages.getString("DocumentMerger.0")));
		assertFalse(info.isPartial());
		assertNull(get("2"));
	}

	@Test
	public void requestParametersFillTheContextAndDeletesAreReported() throws Exception {
		UpdateRequest request = new UpdateRequest();
		request.add(SolrDocumentBuilder.newInstance().setId("3").add("note_s", "x").build());
		// The _command_ request parameter supplies the command that the document itself lacks.
		request.setParam("_command_", "add");
		UpdateProcessorInfo info = UpdateResponseHelper.getUpdateProcessorInfo(request.process(_core.server()));
		assertNull(info.getSubInfos().get(0).getCommandInfos().get(0).getError());
		assertEquals("x", get("3").getFieldValue("note_s"));
		// A delete by id is reported too, with the id as the command payload.
		info = UpdateResponseHelper.getUpdateProcessorInfo(new UpdateRequest().deleteById("3").process(_core.server()));
		assertEquals("3", info.getSubInfos().get(0).getCommandInfos().get(0).getPayload());
		assertNull(get("3"));
	}
}
