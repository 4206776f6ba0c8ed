/*
 * Splits text so that each Japanese, kana or fullwidth character becomes a one-character token,
 * while each run of digits and ASCII letters becomes one token. Whitespace, the listed CJK
 * punctuation and any other character separate tokens and are dropped. reset loads the whole input
 * into the character iterator. incrementToken then walks it, sharing the iterator index and
 * _previousPosition with process, which sets the offsets of the buffered term and moves the start
 * of the next one.
 */
package org.brarimex.foundation3.solr.analyzer;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeFactory;
import org.brarimex.foundation3.solr.util.SimpleCharacterIterator;

public class FoundationJapaneseTokenizer extends Tokenizer {
  //@formatter:off
  private static final List<Character> CJK_PUNCTUATIONS_AND_SYMBOLS =
    List.of('\u3001', '\u3002', '\u3003', '\u3004', '\u3005', '\u3006', 
            '\u3007', '\u3008', '\u3009', '\u300A', '\u300B', '\u300C', 
            '\u300D', '\u300E', '\u300F', '\u3010', '\u3011', '\u3012', 
            '\u3013', '\u3014', '\u3015', '\u3016', '\u3017', '\u3018', 
            '\u3019', '\u301A', '\u301B', '\u301C', '\u301D', '\u301E', 
            '\u301F', '\u3020', '\u3021', '\u3022', '\u3023', '\u3024', 
            '\u3025', '\u3026', '\u3027', '\u3028', '\u3029', '\u302E', 
            '\u302F', '\u3030', '\u3031', '\u3032', '\u3033', '\u3034', 
            '\u3035', '\u3036', '\u3037', '\u3038', '\u3039', '\u303A', 
            '\u303B', '\u303C', '\u303D', '\u303E', '\u303F', '\u201C', 
            '\u201D', '\u3002');
  //@formatter:on

  private final SimpleCharacterIterator _iterator = SimpleCharacterIterator.newInstance();
  private final OffsetAttribute _offsetAtt = addAttribute(OffsetAttribute.class);
  private final PositionIncrementAttribute _posIncAtt = addAttribute(PositionIncrementAttribute.class);
  /**
   * Start offset of the token being built; moved past each skipped separator and set by process to
   * where the next token begins.
   */
  private int _previousPosition = 0;
  private final CharTermAttribute _termAtt = addAttribute(CharTermAttribute.class);

  public FoundationJapaneseTokenizer() {}

  protected FoundationJapaneseTokenizer(AttributeFactory factory) {
    super(factory);
  }

  @Override
  public void close() throws IOException {
    super.close();
  }

  @Override
  public void end() throws IOException {
    super.end();

    _offsetAtt.setOffset(_iterator.length(), _iterator.length());
  }

  @Override
  public final boolean incrementToken() throws IOException {
    // Empties the term buffer, so each call builds a fresh token.
    clearAttributes();

    // No more tokens
    if (_iterator.getIndex() == _iterator.getEndIndex()) {
      return false;
    }

    // Read and analyze
    for (;;) {
      char character = _iterator.current();
      // The index moves before the character is classified, so process sees it already pointing
      // past that character.
      _iterator.setIndex(_iterator.getIndex() + 1);

      if (isWhiteSpace(character) || CJK_PUNCTUATIONS_AND_SYMBOLS.contains(character)) {
        // If we already have a characters inside the term buffer
        if (_termAtt.length() > 0) {
          process(0);
          return true;
        }
        else {
          _previousPosition = _iterator.getIndex();
          continue;
        }
      }
      else if (isWord(character)) {
        // If we already have a characters inside the term buffer
        if (_termAtt.length() > 0) {
          // A Japanese character ends a pending run: process(1) emits the run and steps the
          // iterator back one so the character is read again. Example: for "ab日", reading 日 moves
          // the index to 3, the run gets offsets 0 to 2, and both _previousPosition and the index
          // go back to 2, so the next call emits 日 with offsets 2 to 3.
          process(1);
          return true;
        }
        else {
          _termAtt.append(character);
          process(0);
          return true;
        }
      }
      else if (isValidChar(character)) {
        _termAtt.append(character);
      }

      // Check whether we are at the end of the iterator
      if (_iterator.getIndex() >= _iterator.getEndIndex()) {
        // At the end of the input a pending run is flushed as the last token.
        if (_termAtt.length() > 0) {
          process(0);
          return true;
        }

        return false;
      }

      // Reached only by characters that are neither separators, Japanese characters, digits nor
      // ASCII letters, such as a hyphen; they end a pending run or are skipped like whitespace.
      if (!isValidChar(character)) {
        if (_termAtt.length() > 0) {
          process(0);
          return true;
        }
        else {
          _previousPosition = _iterator.getIndex();
        }
      }
    }
  }

  @Override
  public void reset() throws IOException {
    super.reset();
    _previousPosition = 0;

    _iterator.fill(input);
  }

  /**
   * Hiragana, Katakana and CJK unified ideograph blocks.
   */
  private boolean isCharacter(int character) {
    return (character >= 0x3040 && character <= 0x309f)
      || (character >= 0x30a0 && character <= 0x30ff)
      || (character >= 0x4e00 && character <= 0x9fff);
  }

  private boolean isFullWidthCharacter(int character) {
    return (character >= 0xFF21 && character <= 0xFF3A)
      || (character >= 0xFF41 && character <= 0xFF5A)
      || (character >= 0xFF10 && character <= 0xFF19);
  }

  private boolean isJapaneseWord(int character) {
    return isFullWidthCharacter(character)
      || (character >= 0x3300 && character <= 0x33FF)
      || (character >= 0x2460 && character <= 0x24FF)
      || (character >= 0x2150 && character <= 0x218F);
  }

  private boolean isKatakanaHalfWidthCharacter(int character) {
    return (character >= 0xFF65 && character <= 0xFF6F)
      || (character >= 0xFF70 && character <= 0xFF9F);
  }

  private boolean isLatinLetter(char character) {
    return (character >= 0x0041 && character <= 0x005a)
      || (character >= 0x0061 && character <= 0x007a);
  }

  private boolean isValidChar(char character) {
    // Character.isDigit accepts digits of any script, while letters are limited to ASCII A to Z
    // and a to z.
    return Character.isDigit(character) || isLatinLetter(character);
  }

  private boolean isWhiteSpace(char ch) {
    return Character.isSpaceChar(ch) || ch == '\u00A0'; //non-breaking space
  }

  private boolean isWord(char character) {
    return isJapaneseWord(character) || isCharacter(character) || isKatakanaHalfWidthCharacter(character);
  }

  private void process(int positionCorrection) {
    _posIncAtt.setPositionIncrement(1);
    // The term holds only consecutive characters, so its end offset is its start plus its length.
    _offsetAtt.setOffset(_previousPosition, _previousPosition + _termAtt.length());

    _previousPosition = _iterator.getIndex() - positionCorrection;
    if (positionCorrection > 0) {
      _iterator.setIndex(_iterator.getIndex() - positionCorrection);
    }
  }
}
