/*
 * Exercises the embedded client that the factory builds from solr.xml on the class path: creating,
 * loading, unloading and deleting collections kept in folders; adding, updating, deleting and
 * paging documents; reindexing into a new data folder; and revision history. One client is built
 * before all tests and closed after them, and each test works in its own subfolder of a shared
 * temporary folder, so tests do not see each other's collections. A collection is addressed by its
 * folder path, load returns the core name that requests then use, and the header properties stored
 * at creation are read back by exists and load.
 */
package org.brarimex.foundation3.solr.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.solr.client.solrj.beans.Field;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.brarimex.foundation3.solr.IEmbeddedSolrClient;
import org.brarimex.foundation3.solr.IReindexHandler;
import org.brarimex.foundation3.solr.ISolrClient;
import org.brarimex.foundation3.solr.ISolrResultIterator;
import org.brarimex.foundation3.solr.binder.BaseHistoryDocument;
import org.brarimex.foundation3.solr.binder.BaseRevertableUpdateSolrDocument;
import org.brarimex.foundation3.solr.binder.SolrBinder;
import org.brarimex.foundation3.solr.model.AdminAction;
import org.brarimex.foundation3.solr.model.EmbeddedCollectionCreationInfo;
import org.brarimex.foundation3.solr.model.EmbeddedCollectionDeletionInfo;
import org.brarimex.foundation3.solr.model.EmbeddedConfiguration;
import org.brarimex.foundation3.solr.model.SolrAdminException;
import org.brarimex.foundation3.solr.model.client.AddRequest;
import org.brarimex.foundation3.solr.model.client.AddResponse;
import org.brarimex.foundation3.solr.model.client.DeleteRequest;
import org.brarimex.foundation3.solr.model.update.CommandEnum;
import org.brarimex.foundation3.solr.model.update.RevisionCommand;
import org.brarimex.foundation3.solr.model.update.UpdateProcessorCommandInfo;
import org.brarimex.foundation3.solr.model.client.SearchRequest;
import org.brarimex.foundation3.solr.model.client.SearchResponse;
import org.brarimex.foundation3.solr.util.SolrDocumentBuilder;
import org.brarimex.foundation3.solr.util.UniqueIdentifier;
import org.brarimex.foundation3.solr.util.UniqueIdentifierRange;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the embedded client of the factory on the shipped solr.xml and config set.
 */
public class EmbeddedSolrClientTest {

    /**
     * Class-path locations of the shipped config and schema, also handed to the reindex target by
     * CopyHandler.
     */
    static final String CONFIG = "org/brarimex/foundation3/solr/conf/solrconfig.xml";

    static final String SCHEMA = "org/brarimex/foundation3/solr/conf/schema.xml";

    @ClassRule
    public static TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Shared by every test; created in start and closed in stop.
     */
    private static IEmbeddedSolrClient _client;

    @BeforeClass
    public static void start() {
        EmbeddedConfiguration config = new EmbeddedConfiguration();
        // The class loader lets the client resolve solr.xml and the config files as class-path
        // resources.
        config.setClassLoader(EmbeddedSolrClientTest.class.getClassLoader());
        config.setSolrConfPath("org/brarimex/foundation3/solr/solr.xml");
        _client = new SolrClientFactory().createEmbedded(config);
    }

    @AfterClass
    public static void stop() throws Exception {
        _client.close();
    }

    @Test
    public void createLoadUnloadDelete() throws Exception {
        // A folder that already holds a file, where creating a collection must fail with a CREATE
        // admin error.
        File busy = _folder.newFolder();
        new File(busy, "file").createNewFile();
        try {
            create(busy);
            fail();
        } catch (SolrAdminException e) {
            assertEquals(AdminAction.CREATE, e.getAction());
        }

        File dir = new File(_folder.getRoot(), "job1");
        create(dir);
        String path = dir.getPath();
        // Loading a path that is already loaded gives back the same name.
        String name = _client.load(path);
        assertEquals(name, _client.load(path));
        // exists fills the header with the properties stored at creation, here version 1.
        Properties header = new Properties();
        assertTrue(_client.exists(path, header));
        assertEquals("1", header.getProperty("version"));

        // The path was loaded twice, so after one unload the collection is still loaded and
        // deleting it fails with a DELETE error.
        _client.unload(path);
        assertTrue(_client.exists(path));
        EmbeddedCollectionDeletionInfo delete = new EmbeddedCollectionDeletionInfo();
        delete.setPath(path);
        try {
            _client.deleteCollection(delete);
            fail();
        } catch (SolrAdminException e) {
            assertEquals(AdminAction.DELETE, e.getAction());
        }
        // The second unload closes it: exists now reports false while core.properties stays on
        // disk.
        _client.unload(path);
        assertFalse(_client.exists(path));
        assertTrue(new File(dir, "core.properties").exists());

        // Once unloaded, deletion succeeds and removes the whole folder.
        _client.deleteCollection(delete);
        assertFalse(dir.exists());
    }

    @Test
    public void addUpdateDelete() throws Exception {
        String name = createAndLoad("job2");
        AddRequest add = new AddRequest(name);
        AddResponse response = _client.add(add.setDoc(SolrDocumentBuilder.newInstance().setId("a1")
                .add("text_s", "one").add("code_s", "x").commandAdd().build()));
        // The response holds one report per sub-request and per command; the first command of the
        // first sub-request is the add of a1, which must carry a positive version and no error.
        UpdateProcessorCommandInfo info = response.getInfo().getSubInfos().get(0).getCommandInfos().get(0);
        assertTrue(info.getVersion() > 0);
        assertEquals(null, info.getError());

        // The second add for a1 carries only text_s, yet code_s "x" survives below, so an add
        // command merges its fields into the stored document.
        _client.add(add.setDoc(SolrDocumentBuilder.newInstance().setId("a1").add("text_s", "two").commandAdd()
                .build()));
        // No commit is requested, so each add through the client is already visible to the next
        // search.
        SearchRequest search = new SearchRequest(name);
        search.set("q", "_id_:a1");
        SolrDocument doc = _client.search(search).getResults().get(0);
        assertEquals("two", doc.getFieldValue("text_s"));
        assertEquals("x", doc.getFieldValue("code_s"));

        _client.delete(new DeleteRequest(name).setId("a1"));
        assertEquals(0, _client.search(search).getResults().getNumFound());
    }

    @Test
    public void iterateAllPages() throws Exception {
        String name = createAndLoad("job3");
        AddRequest add = new AddRequest(name);
        for (int i = 0; i < 5; i++) {
            add.addDoc(SolrDocumentBuilder.newInstance().setId("d" + i).add("text_s", "t" + i).commandAdd().build());
        }
        _client.add(add);

        SearchRequest search = new SearchRequest(name);
        search.set("q", "*:*");
        // Two rows per page over five documents gives pages of 2, 2 and 1, hence three pages.
        search.set("rows", 2);
        ISolrResultIterator ite = _client.iterator(search);
        List<String> ids = new ArrayList<String>();
        int pages = 0;
        for (QueryResponse page : ite) {
            pages++;
            for (SolrDocument doc : page.getResults()) {
                // Ids arrive in insertion order, d0 to d4, across page boundaries.
                ids.add((String) doc.getFieldValue("_id_"));
            }
        }
        assertEquals(3, pages);
        assertEquals("[d0, d1, d2, d3, d4]", ids.toString());
        // getTotalResult of a fresh iterator is the hit count of the whole query, 5, not the page
        // size.
        assertEquals(5, _client.iterator(search).getTotalResult());
    }

    @Test
    public void reindexIntoNewDataDir() throws Exception {
        File dir = new File(_folder.getRoot(), "job4");
        String path = createWithDocs(dir, 6);

        // The factory gets the header stored in the collection and builds a handler whose new
        // header is that version plus one, here 2.
        _client.updateCollection(path, props -> new CopyHandler(props.getProperty("version")));

        // After the reindex the index lives in data1 and the old data folder is gone.
        assertTrue(new File(dir, "data1").isDirectory());
        assertFalse(new File(dir, "data").exists());
        assertReloads(path, "2", 6);
    }

    @Test
    public void failedReindexKeepsData() throws Exception {
        String path = createWithDocs(new File(_folder.getRoot(), "job6"), 4);

        // process fails for every range, so the reindex must leave version 1 and all four
        // documents in place.
        _client.updateCollection(path, props -> new CopyHandler("1") {
            @Override
            public boolean process(ISolrClient client, String collection, String updater, UniqueIdentifierRange range) {
                return false;
            }
        });

        assertReloads(path, "1", 4);
    }

    /**
     * Creates the collection, adds the documents with text_s "t" and unloads it; gives its path.
     */
    private static String createWithDocs(File dir, int count) throws Exception {
        create(dir);
        String path = dir.getPath();
        AddRequest add = new AddRequest(_client.load(path));
        for (int i = 0; i < count; i++) {
            // Ids come from UniqueIdentifier, the same kind of value whose ranges CopyHandler
            // queries by.
            add.addDoc(SolrDocumentBuilder.newInstance().setId(UniqueIdentifier.newInstance().random().string())
                    .add("text_s", "t").commandAdd().build());
        }
        _client.add(add);
        // Unloaded before returning, so callers start from a collection that is not loaded.
        _client.unload(path);
        return path;
    }

    /**
     * Loads the path while reading its header, checks the header version and the number of
     * text_s:t documents, then unloads the collection again.
     */
    private static void assertReloads(String path, String version, int count) throws Exception {
        Properties header = new Properties();
        SearchRequest search = new SearchRequest(_client.load(path, header));
        assertEquals(version, header.getProperty("version"));
        search.set("q", "text_s:t");
        assertEquals(count, _client.search(search).getResults().getNumFound());
        _client.unload(path);
    }

    @Test
    public void deprecatedHistoryBinding() throws Exception {
        String name = createAndLoad("job5");
        // The item now has the revisions "first" then "second".
        AddRequest add = addTwoRevisions(name, "h1");
        // Reverting the last history entry makes "first" the current text again.
        _client.add(add.setDoc(SolrBinder.makeRevertLastHistory("h1")));
        // an atomic update that leaves _revision_ alone is no history command
        _client.add(add.setDoc(SolrDocumentBuilder.newInstance().setId("h1").set(CommandEnum.SET, "code_s", "c")
                .build()));

        // After the revert and the atomic set, one history entry is left: revision 0 with "first",
        // while code_s holds "c".
        SearchResponse response = searchWithHistory(name, "h1");
        assertEquals("first", SolrBinder.makeQueryResults(Item.class, response).get(0)._text);
        assertEquals("c", response.getResults().get(0).getFieldValue("code_s"));
        List<ItemHistory> history = SolrBinder.makeHistoryResults(ItemHistory.class, response);
        assertEquals(1, history.size());
        assertEquals("first", history.get(0)._text);
        assertEquals("0", history.get(0).getRevision());
    }

    @Test
    public void historyKeptOnUnknownRevision() throws Exception {
        String name = createAndLoad("job7");
        AddRequest add = addTwoRevisions(name, "h2");
        // An atomic set of _revision_ to "latest" must leave the text at "second" and both history
        // entries in place.
        SolrInputDocument revert = new SolrInputDocument();
        revert.addField("_id_", "h2");
        revert.addField("_revision_", CommandEnum.SET.getAtomicField("latest"));
        _client.add(add.setDoc(revert));

        SearchResponse response = searchWithHistory(name, "h2");
        assertEquals("second", SolrBinder.makeQueryResults(Item.class, response).get(0)._text);
        assertEquals(2, SolrBinder.makeHistoryResults(ItemHistory.class, response).size());
    }

    /**
     * Adds the texts "first" and "second" as two revisions of one item through the history path.
     */
    private static AddRequest addTwoRevisions(String name, String id) throws Exception {
        AddRequest add = new AddRequest(name);
        // The returned request keeps this path, so the caller's later adds through it go to
        // /update/history too.
        add.setPath("/update/history");
        Item item = new Item();
        item.setId(id);
        for (String text : new String[] { "first", "second" }) {
            // The same item is reused; only its text changes between the two adds.
            item._text = text;
            _client.add(add.setDoc(SolrBinder.makeSolrInputDocument(item)));
        }
        return add;
    }

    private static SearchResponse searchWithHistory(String name, String id) throws Exception {
        SearchRequest search = new SearchRequest(name);
        search.set("q", "_id_:" + id);
        // The [history] transformer attaches the revision history to each result, which
        // makeHistoryResults then binds.
        search.set("fl", "*,[history]");
        return _client.search(search);
    }

    @Test
    public void overwriteHeaderOfCollectionLockedForever() {
        String path = new File(_folder.getRoot(), "job8").getPath();
        EmbeddedCollectionCreationInfo info = new EmbeddedCollectionCreationInfo();
        info.setPath(path);
        info.setConfigPath(CONFIG);
        info.setSchemaPath(SCHEMA);
        // Created without a header; overwriteHeader must still store version 2, which load then
        // reads back.
        info.setLockForever(true);
        _client.createCollection(info);

        Properties header = new Properties();
        header.setProperty("version", "2");
        _client.overwriteHeader(path, header);
        // Cleared so the assertion sees only what load fills in.
        header.clear();
        _client.load(path, header);
        assertEquals("2", header.getProperty("version"));
    }

    /**
     * Creates, without loading, a collection at dir from the shipped config and schema, with
     * header version 1.
     */
    static void create(File dir) {
        EmbeddedCollectionCreationInfo info = new EmbeddedCollectionCreationInfo();
        info.setPath(dir.getPath());
        info.setConfigPath(CONFIG);
        info.setSchemaPath(SCHEMA);
        Properties header = new Properties();
        header.setProperty("version", "1");
        info.setHeader(header);
        _client.createCollection(info);
    }

    /**
     * Creates the collection in a subfolder of the temporary folder and returns the name that load
     * gives.
     */
    private static String createAndLoad(String folder) {
        File dir = new File(_folder.getRoot(), folder);
        create(dir);
        return _client.load(dir.getPath());
    }

    /**
     * Bound type for the current document, with text_s mapped to _text.
     */
    public static class Item extends BaseRevertableUpdateSolrDocument {
        @Field("text_s")
        String _text;
    }

    /**
     * Bound type for the history entries that [history] returns.
     */
    public static class ItemHistory extends BaseHistoryDocument {
        @Field("text_s")
        String _text;
    }

    /**
     * Copies the documents of each range of ids from the source to the target collection.
     */
    private static class CopyHandler implements IReindexHandler {

        /**
         * Header given to the new collection.
         */
        private final Properties _header = new Properties();

        /**
         * The stored version plus one, so "1" becomes "2"; a version that is not a number makes
         * parseInt throw NumberFormatException.
         */
        CopyHandler(String version) {
            _header.setProperty("version", Integer.toString(Integer.parseInt(version) + 1));
        }

        @Override
        public int batchSize() {
            return 2;
        }

        @Override
        public String config() {
            return CONFIG;
        }

        @Override
        public Properties header() {
            return _header;
        }

        @Override
        public int poolSize() {
            return 2;
        }

        @Override
        public boolean process(ISolrClient client, String collection, String updater, UniqueIdentifierRange range) {
            SearchRequest search = new SearchRequest(collection);
            // Inclusive range query on _id_ built from the range's string bounds, so every
            // document whose id falls in the range is copied.
            search.set("q", "_id_:[" + range.minAsString() + " TO " + range.maxAsString() + "]");
            search.set("rows", 100);
            AddRequest add = new AddRequest(updater).setCommand(RevisionCommand.ADD);
            for (SolrDocument doc : client.search(search).getResults()) {
                // _version_ is dropped so the copy is indexed as a new document in the target, not
                // checked against the source's version.
                doc.removeFields("_version_");
                add.addDoc(SolrDocumentBuilder.toSolrInputDocument(doc));
            }
            // A range that matched nothing sends no request.
            if (add.getDocSize() > 0) {
                client.add(add);
            }
            return true;
        }

        @Override
        public boolean reindex() {
            return true;
        }

        @Override
        public String schema() {
            return SCHEMA;
        }

        /**
         * Counts every document of the source; rows 0 fetches only numFound.
         */
        @Override
        public long total(ISolrClient client, String collection) {
            SearchRequest search = new SearchRequest(collection);
            search.set("q", "*:*");
            search.set("rows", 0);
            return client.search(search).getResults().getNumFound();
        }
    }
}
