/*
 * Replaces each token's text with its full case folding, computed by ICUHelper with options
 * derived from the locale the shared LocaleHolder supplies. The options are recomputed on every
 * reset, so a holder whose locale changes between documents changes the folding.
 */
package org.brarimex.foundation3.solr.analyzer;

import com.ibm.icu.util.ULocale;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.brarimex.foundation3.solr.model.analyzer.LocaleHolder;
import org.brarimex.foundation3.solr.util.ICUHelper;

class FullCaseFoldFilter extends TokenFilter {
  private final CharTermAttribute _termAtt = addAttribute(CharTermAttribute.class);

  private StringBuilder _builder = new StringBuilder(256);
  private int _opts;
  private final LocaleHolder _holder;

  FullCaseFoldFilter(TokenStream in, LocaleHolder holder) {
    super(in);
    _holder = holder;
  }

  @Override
  public final boolean incrementToken() throws IOException {
    if (input.incrementToken()) {
      _builder.setLength(0);
      // The folded text is built in the reusable builder and then replaces the term as a whole.
      ICUHelper.fullFoldCase(_termAtt, _builder, _opts);
      _termAtt.setLength(0);
      _termAtt.append(_builder);
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public void reset() throws IOException {
    super.reset();

    ULocale lang = _holder.getLocale();
    // A missing locale fails the reset instead of folding with unset options.
    if (lang == null) throw new IllegalArgumentException();
    _opts = ICUHelper.foldCaseOptions(lang);
    _builder.setLength(0);
  }

  @Override
  public void close() throws IOException {
    super.close();
    // A builder grown past 1024 characters by a long token is replaced, so a closed filter keeps
    // at most that capacity.
    if (_builder.capacity() > 1024) {
      _builder = new StringBuilder(1024);
    }
    _builder.setLength(0);
  }

  LocaleHolder getHolder() {
    return _holder;
  }
}
