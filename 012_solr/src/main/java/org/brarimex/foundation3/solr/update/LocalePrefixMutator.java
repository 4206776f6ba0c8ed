/*
 * Renames one configured field to a name built from a locale and the field name, with the locale
 * read from the document's context entry named by the "context" argument.
 */
package org.brarimex.foundation3.solr.update;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.util.NamedList;
import org.brarimex.foundation3.solr.util.ReusableComponents;

public class LocalePrefixMutator {
  private static final String CONTEXT = "context";

  private static final String FIELD = "field";

  /**
   * Both the "context" and "field" arguments are required; a missing or empty one throws
   * IllegalArgumentException.
   */
  public static LocalePrefixMutator newInstance(NamedList<Object> args) {
    String context = UpdateProcessorHelper.getStringValue(args, CONTEXT);
    String field = UpdateProcessorHelper.getStringValue(args, FIELD);
    if (StringUtils.isEmpty(context) || StringUtils.isEmpty(field)) {
      throw new IllegalArgumentException();
    }
    return new LocalePrefixMutator(context, field);
  }

  private final String _context;
  private final String _field;

  LocalePrefixMutator(String context, String field) {
    _context = context;
    _field = field;
  }

  void mutate(SolrInputDocument doc) {
    // The field is taken out first and put back under the new name; documents without it are left
    // unchanged.
    SolrInputField sif = doc.remove(_field);
    if (sif != null) {
      try (ReusableComponents r = ReusableComponents.instance()) {
        String locale = _context != null
            ? UpdateProcessorHelper.getStringValue(UpdateProcessorHelper.getContext(doc), _context) : null;
        String name = r.builder().addLocale(locale).addUnchecked(_field).toText();
        sif.setName(name);
        doc.put(name, sif);
      }
    }
  }
}
