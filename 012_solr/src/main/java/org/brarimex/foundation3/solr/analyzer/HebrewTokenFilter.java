/*
 * Rewrites tokens whose last character is U+05EA so that they end with U+05D4 instead; all other
 * tokens pass through unchanged. Each token is copied into a reusable builder for the test and the
 * replacement.
 */
package org.brarimex.foundation3.solr.analyzer;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class HebrewTokenFilter extends TokenFilter {
  private StringBuilder _builder = new StringBuilder(256);
  private final CharTermAttribute _termAttribute = addAttribute(CharTermAttribute.class);

  protected HebrewTokenFilter(TokenStream input) {
    super(input);
  }

  @Override
  public final boolean incrementToken() throws IOException {
    if (input.incrementToken()) {
      _builder.setLength(0);
      _builder.append(_termAttribute, 0, _termAttribute.length());

      if (_builder.toString().endsWith("\u05EA")) {
        // Only the final character changes; the same character elsewhere in the term stays.
        _builder.replace(_builder.length() - 1, _builder.length(), "\u05D4");
        _termAttribute.setEmpty().append(_builder.toString());
      }

      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public void reset() throws IOException {
    super.reset();
    _builder.setLength(0);
  }
}
