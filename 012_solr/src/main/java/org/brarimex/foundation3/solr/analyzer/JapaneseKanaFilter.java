/*
 * Merges consecutive single-character tokens in the U+3040 to U+30FF range, except U+30FB, into
 * one token when each starts exactly where the previous one ended. The token that breaks a run has
 * already been read, so it is saved as _lastState and replayed on the next call. It is returned as
 * is when _flush is set, or starts a new run when the break was an offset gap. The merged token
 * keeps the first token's start offset and position increment and the last one's end offset.
 */
package org.brarimex.foundation3.solr.analyzer;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeSource;

// Combines an input stream of Kana characters into one token.
class JapaneseKanaFilter extends TokenFilter {
  private final CharTermAttribute _termAttribute = addAttribute(CharTermAttribute.class);
  private final OffsetAttribute _offsetAttribute = addAttribute(OffsetAttribute.class);
  private final PositionIncrementAttribute _positionAttribute = addAttribute(PositionIncrementAttribute.class);

  private StringBuilder _builder = new StringBuilder(256);
  private AttributeSource.State _lastState;
  private boolean _flush = true;

  JapaneseKanaFilter(TokenStream input) {
    super(input);
  }

  @Override
  public final boolean incrementToken() throws IOException {
    // restoreState does nothing for a null state, so this only replays a saved look-ahead token.
    restoreState(_lastState);

    // Delay returning a token until we've flushed
    // the buffered one (see last if below).
    // Right now, we haven't started combining Kana.
    if (_lastState != null) {
      if (_flush) {
        _lastState = null;
        return true;
      }
    }
    else {
      if (!input.incrementToken()) return false;
    }

    boolean haveToken = true;
    int start = _offsetAttribute.startOffset();
    int pos = _positionAttribute.getPositionIncrement();
    int end = _offsetAttribute.endOffset();
    _builder.setLength(0);

    while (haveToken) {
      int termLength = _termAttribute.length();
      char[] termBuffer = _termAttribute.buffer();
      if (termLength != 1 ||
        termBuffer[0] < '\u3040' ||
        termBuffer[0] > '\u30ff' ||
        termBuffer[0] == '\u30fb')
      {
        _flush = true;
        break;
      }

      if (_builder.length() > 0) {
        // An offset gap ends the run, and _flush is cleared because the gap token may itself start
        // a new run on the next call.
        if (_offsetAttribute.startOffset() != end) {
          _flush = false;
          break;
        }
      }

      _builder.append(termBuffer[0]);
      end = _offsetAttribute.endOffset();
      haveToken = input.incrementToken();
    }

    if (_builder.length() > 0) {
      if (haveToken) {
        // The token that ended the run is still in the attributes and must be saved before they
        // are overwritten. Example: カ(0-1), ナ(1-2), abc(3-6) yields カナ with offsets 0 to 2, then
        // abc on the next call.
        _lastState = captureState();
      }
      else {
        _lastState = null;
      }

      String token = _builder.toString();
      _termAttribute.copyBuffer(token.toCharArray(), 0, token.length());
      _termAttribute.setLength(token.length());
      _offsetAttribute.setOffset(start, end);
      _positionAttribute.setPositionIncrement(pos);

      return true;
    }
    else {
      _lastState = null;
      // The first token was not kana, so it passes through unchanged.
      return haveToken;
    }
  }

  @Override
  public void reset() throws IOException {
    super.reset();
    _lastState = null;
    _builder.setLength(0);
  }

  @Override
  public void close() throws IOException {
    super.close();
    if (_builder.capacity() > 1024) {
      _builder = new StringBuilder(1024);
    }
    _builder.setLength(0);
  }
}
