/*
 * Builds a Solr index schema from a schema XML document read either from a class-path resource or
 * from a file on disk, passing Version.LATEST and empty properties to the superclass. Each
 * constructor opens the stream and wraps it as an XML config rooted at the schema element. It then
 * hands the DOM root to readSchema and closes the stream in a finally block, turning read failures
 * into SolrAnalyzerException.
 */
package org.brarimex.foundation3.solr.analyzer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.lucene.util.Version;
import org.apache.solr.core.SolrResourceLoader;
import org.apache.solr.core.XmlConfigFile;
import org.apache.solr.schema.IndexSchema;
import org.apache.solr.util.DOMConfigNode;
import org.brarimex.foundation3.solr.model.SolrAnalyzerException;
import org.xml.sax.InputSource;

class ExtendedIndexSchema extends IndexSchema {
  public static ExtendedIndexSchema newInstance(ClassLoader loader, String resourceName) {
    return new ExtendedIndexSchema(loader, resourceName);
  }

  public static ExtendedIndexSchema newInstance(File file) {
    return new ExtendedIndexSchema(file);
  }

  /**
   * Only IOException is translated here; other runtime failures from parsing propagate unchanged.
   */
  ExtendedIndexSchema(ClassLoader loader, String resourceName) {
    // The resource loader is rooted at the resource name itself and looks things up through the
    // given class loader.
    super(Version.LATEST, new SolrResourceLoader(Paths.get(resourceName), loader), new Properties());
    this.resourceName = resourceName;

    InputStream in = loader.getResourceAsStream(resourceName);
    InputSource is = new InputSource(in);
    try {
      final XmlConfigFile schemaConf =
        new XmlConfigFile(getResourceLoader(), "schema", is, "/schema/", null);
      readSchema(() -> new DOMConfigNode(schemaConf.getDocument().getDocumentElement()));
    }
    catch (IOException ex) {
      throw new SolrAnalyzerException(Messages.getString("ExtendedIndexSchema.0"), ex);
    }
    finally {
      // Close errors are swallowed so they cannot replace the result or an exception already
      // thrown.
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException ex) {}
      }
    }
  }

  ExtendedIndexSchema(File file) {
    // Rooting the loader at the file's parent directory lets resource names used by the schema
    // resolve relative to that file.
    super(Version.LATEST, new SolrResourceLoader(Paths.get(file.getParent())), new Properties());
    FileInputStream fs = null;
    try {
      // Resolving the canonical path can throw IOException, and the outer catch wraps it and any
      // other exception raised inside, including the inner SolrAnalyzerException, under the same
      // message key.
      resourceName = file.getCanonicalPath();
      fs = new FileInputStream(file);
      InputSource is = new InputSource(fs);

      try {
        final XmlConfigFile schemaConf =
          new XmlConfigFile(getResourceLoader(), "schema", is, "/schema/", null);
        readSchema(() -> new DOMConfigNode(schemaConf.getDocument().getDocumentElement()));
      }
      catch (IOException ex) {
        throw new SolrAnalyzerException(Messages.getString("ExtendedIndexSchema.0"), ex);
      }
    }
    catch (Exception ex) {
      throw new SolrAnalyzerException(Messages.getString("ExtendedIndexSchema.0"), ex);
    }
    finally {
      if (fs != null) {
        try {
          fs.close();
        }
        catch (IOException ex) {}
      }
    }
  }

  /**
   * Always reports the latest version, the same one given to the superclass, whatever the parsed
   * schema contains.
   */
  @Override
  public Version getDefaultLuceneMatchVersion() {
    return Version.LATEST;
  }
}
