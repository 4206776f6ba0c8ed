package org.brarimex.foundation3.solr.impl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.CoreDescriptor;
import org.apache.solr.core.CorePropertiesLocator;
import org.apache.solr.core.NodeConfig;
import org.apache.solr.core.SolrResourceLoader;
import org.apache.solr.core.SolrXmlConfig;
import org.apache.solr.core.XmlConfigFile;
import org.apache.solr.util.DOMConfigNode;
import org.apache.solr.util.DataConfigNode;
import org.xml.sax.InputSource;

/**
 * Makes the core container and the server of an embedded client.
 */
public class SolrComponetsFactory {

    /**
     * The container's home, which holds no cores; EmbeddedSolrClient deletes the folder that the
     * container makes there once it is loaded.
     */
    private static final String SOLR_HOME = "9fc65827-ea73-44f8-be71-0522a799192b-imposible"; //$NON-NLS-1$

    /**
     * The container reads solr.xml from the stream and loads classes and resources through the
     * class loader. It discovers no cores: they are created and loaded one by one, and their
     * core.properties is written only when it is absent and kept when they are unloaded.
     */
    public CoreContainer createCoreContainer(InputStream solrXml, ClassLoader loader) throws IOException {
        Path home = Paths.get(SOLR_HOME).toAbsolutePath();
        Properties properties = new Properties();
        SolrResourceLoader resourceLoader = new SolrResourceLoader(home, loader);
        XmlConfigFile config = new XmlConfigFile(resourceLoader, null, new InputSource(solrXml), null, properties);
        NodeConfig nodeConfig = SolrXmlConfig.fromConfig(home, properties, false,
                new DataConfigNode(new DOMConfigNode(config.getDocument().getDocumentElement())), resourceLoader);
        return new CoreContainer(nodeConfig, new KeepingCoresLocator(home));
    }

    /**
     * The server has no default core: each request names its collection.
     */
    public EmbeddedSolrServer createEmbeddedSolrServer(CoreContainer cores) {
        return new EmbeddedSolrServer(cores, null);
    }

    private static class KeepingCoresLocator extends CorePropertiesLocator {

        KeepingCoresLocator(Path root) {
            super(root);
        }

        @Override
        public void create(CoreContainer cc, CoreDescriptor... coreDescriptors) {
            for (CoreDescriptor cd : coreDescriptors) {
                if (!Files.exists(cd.getInstanceDir().resolve(PROPERTIES_FILENAME))) {
                    super.create(cc, cd);
                }
            }
        }

        @Override
        public void delete(CoreContainer cc, CoreDescriptor... coreDescriptors) {
            // core.properties stays, so the collection can be loaded again
        }

        @Override
        public List<CoreDescriptor> discover(CoreContainer cc) {
            return Collections.emptyList();
        }
    }
}
