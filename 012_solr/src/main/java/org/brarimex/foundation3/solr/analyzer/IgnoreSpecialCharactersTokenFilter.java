package org.brarimex.foundation3.solr.analyzer;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

public class IgnoreSpecialCharactersTokenFilter extends TokenFilter {
  private static final List<Character> FORBIDDEN_CHARACTERS = List.of(
    '\u2122'     //TM
    , '\u00AE'   //[R]
    , '\u00A9'); //(C)

  private StringBuilder _builder = new StringBuilder(256);
  private final OffsetAttribute _offsetAttribute = addAttribute(OffsetAttribute.class);
  private final PositionIncrementAttribute _positionIncrementAttribute = addAttribute(PositionIncrementAttribute.class);
  private final CharTermAttribute _termAttribute = addAttribute(CharTermAttribute.class);

  public IgnoreSpecialCharactersTokenFilter(TokenStream input) {
    super(input);
  }

  @Override
  public void close() throws IOException {
    super.close();
    _builder.setLength(0);
  }

  @Override
  public void end() throws IOException {
    super.end();
  }

  @Override
  public final boolean incrementToken() throws IOException {
    if (!input.incrementToken()) {
      return false;
    }

    // Keeps reading until a token passes checkToken or the input runs out.
    if (!checkToken()) {
      while (input.incrementToken()) {
        if (!checkToken()) continue;
        break;
      }
    }

    // A token whose start and end offsets are both zero ends the stream here.
    if (_offsetAttribute.endOffset() == 0 && _offsetAttribute.startOffset() == 0) {
      return false;
    }

    _positionIncrementAttribute.setPositionIncrement(1);

    return true;
  }

  @Override
  public void reset() throws IOException {
    super.reset();
    _builder.setLength(0);
  }

  private boolean checkToken() {
    // Only one-character terms can be rejected; a sign inside a longer term such as "Brand™" is
    // kept.
    if (_termAttribute.length() == 1) {
      _builder.setLength(0);
      _builder.append(_termAttribute.buffer(), 0, _termAttribute.length());

      return _builder.length() == 1 ? !FORBIDDEN_CHARACTERS.contains(_builder.charAt(0)) : true;
    }
    return true;
  }
}
