/*
 * Produces overlapping character n-grams from a filled text using a small state machine. From each
 * non-whitespace start position, it grows a gram one code point at a time, but only within the
 * word that contains the start, as found by a locale-specific ICU word BreakIterator. It emits
 * grams of three and four code points, whole words shorter than that, and the short Han, Hangul or
 * Kana runs accepted by isSpecial. fill must precede consume, and after each true result the
 * getters, getIncrement and payload describe the current gram.
 */
package org.brarimex.foundation3.solr.analyzer;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.text.UTF16;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.brarimex.foundation3.solr.model.analyzer.CharacterType;
import org.brarimex.foundation3.solr.model.analyzer.LocaleHolder;
import org.brarimex.foundation3.solr.util.ComponentCache;
import org.brarimex.foundation3.solr.util.ICUHelper;
import org.brarimex.foundation3.solr.util.SimpleCharacterIterator;

/**
 *
 * Walks the filled text and yields character n-grams bounded by word breaks.
 */
class NgramConsumer {

    /**
     * States of consumption.
     */
    private enum ConsumerState {
        /**
         * RESET picks the next start, FORWARD adds a code point, CHECK decides whether to emit,
         * SUCCESS hands out a gram and DONE ends the text.
         */
        RESET, CHECK, FORWARD, SUCCESS, DONE
    }

    /**
     * Counts code points, not UTF-16 chars, in the current gram.
     */
    private int _charCount;

    /**
     * Holds the size of the last code point read by setCurrent: 1, or 2 for a surrogate pair.
     */
    private int _currentCharSize;

    private int _currentCharVal;

    /**
     * _start and _end are UTF-16 offsets into the iterator, with _end exclusive.
     */
    private int _end;

    private boolean _first = false;

    private final LocaleHolder _holder;

    private final SimpleCharacterIterator _iterator = SimpleCharacterIterator.newInstance();

    private ULocale _locale;

    /**
     * The state the next consume resumes from. On SUCCESS, check stores the follow-on state here.
     */
    private ConsumerState _newState = ConsumerState.DONE;

    private int _start;

    private CharacterType _startType;

    private ConsumerState _state;

    /**
     * The start offset of the word containing _start. The break iterator's current() holds that
     * word's end.
     */
    private int _word;

    private BreakIterator _wordBreaker;

    NgramConsumer(LocaleHolder holder) {

        _holder = holder;
    }

    public void setCurrent(int pos) {
        // UTF16.charAt joins a surrogate pair into one code point, so the size becomes 2 and
        // offsets step over both halves.
        _currentCharVal = UTF16.charAt(_iterator, pos);
        _currentCharSize = UTF16.getCharCount(_currentCharVal);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(64);
        // Example: the gram "sea" at the start of "search" prints as sea[first, start-skip].
        builder.append(getCurrentToken());
        ArrayList<String> list = new ArrayList<>();
        if (isFirst()) {
            list.add("first");
        }
        if (isWordStart()) {
            String s = "start";
            if (isStartSkipped()) {
                s = "start-skip";
            }
            list.add(s);
        }
        if (isWordEnd()) {
            String s = "end";
            if (isEndSkipped()) {
                s = "end-skip";
            }
            list.add(s);
        }
        builder.append(list.toString());

        return builder.toString();
    }

    /**
     * Example with the text "search": grams "sea" and "sear" come from start 0, "ear" and "earc"
     * from start 1, and "arc"/"arch" and "rch" follow. The grams "ch" and "h" reach the word end
     * too short and are dropped.
     */
    private ConsumerState check() {

        ConsumerState temp = ConsumerState.FORWARD;
        // A length of 4 is the cap, and reaching the word end stops growth. In either case the
        // next step moves to a new start instead of extending the gram.
        if (_charCount >= 4 || isWordEnd()) {
            temp = ConsumerState.RESET;
        }

        // Emits a gram of three or more code points, a shorter gram that is exactly one whole
        // word, or a special short run.
        if (_charCount >= 3 || isWordStart() && isWordEnd() || isSpecial()) {
            _newState = temp;
            return ConsumerState.SUCCESS;
        }

        return temp;
    }

    private ConsumerState forward() {

        // At the end of the text nothing can be added, so the start moves on.
        if (_end >= _iterator.length()) {
            return ConsumerState.RESET;
        }

        setCurrent(_end);
        _end += _currentCharSize;
        _charCount++;
        return ConsumerState.CHECK;
    }

    private void init() {
        ULocale newLocale = _holder.getLocale();

        // The consumer is marked DONE before throwing, so a later consume returns false instead of
        // running on the old state.
        if (newLocale == null) {
            _newState = ConsumerState.DONE;
            throw new IllegalArgumentException();
        }
        if (_iterator.length() == 0) {
            _newState = ConsumerState.DONE;
            return;
        }

        // A new break iterator is fetched only when the locale changes. setText below resets it
        // for the new text either way.
        if (!newLocale.equals(_locale)) {
            _wordBreaker = ComponentCache.getWordBreakIterator(newLocale);
            _locale = newLocale;
        }

        _wordBreaker.setText((java.text.CharacterIterator) _iterator);
        _newState = ConsumerState.RESET;
        _start = -1;
        // the first reset moves _start from -1 to 0
        _currentCharSize = 1;
        // first() puts _word at 0, and next() leaves current() at the end of the first word, which
        // reset relies on.
        _word = _wordBreaker.first();
        _wordBreaker.next();
    }

    private boolean isSpecial() {

        // At length 1, only a Han or Hangul start counts. At length 2, the second code point must
        // share the start's Han, Hangul or Kana type, so a Han-Kana pair is not special.
        if (_charCount == 1) {
            return _startType == CharacterType.HAN || _startType == CharacterType.HANGUL;
        }
        if (_charCount == 2) {
            return (_startType == CharacterType.HAN || _startType == CharacterType.HANGUL || _startType == CharacterType.KANA)
                    && ICUHelper.getCharacterType(_currentCharVal) == _startType;
        }
        return false;
    }

    private ConsumerState reset() {
        if (_start >= _iterator.length()) {
            return ConsumerState.DONE;
        }

        // Re-reads the code point at the old start so the loop steps past a surrogate pair as one
        // unit. On the first call _start is -1, and the size 1 set in init moves it to 0.
        if (_start >= 0) {
            setCurrent(_start);
        }

        do {
            _start += _currentCharSize;

            if (_start >= _iterator.length()) {
                return ConsumerState.DONE;
            }
            setCurrent(_start);
        } while (UCharacter.isWhitespace(_currentCharVal));

        _startType = ICUHelper.getCharacterType(_currentCharVal);
        _end = _start + _currentCharSize;
        _charCount = 1;
        // Moves the break iterator forward until _start lies in [_word, next), which leaves
        // current() at that word's end. The iterator only moves forward, which works because
        // starts only increase.
        for (int next = _wordBreaker.current(); next != BreakIterator.DONE; next = _wordBreaker
                .next()) {
            if (_start >= _word && _start < next) {
                return ConsumerState.CHECK;
            }
            _word = next;
        }

        return ConsumerState.DONE;
    }

    boolean consume() {
        _state = _newState;
        // _first is true for any call that does not resume by growing the previous gram, so it
        // marks the first gram at its start.
        _first = _newState != ConsumerState.FORWARD;
        while (true) {
            switch (_state) {
                case RESET:
                    _first = true;
                    _state = reset();
                    break;
                case FORWARD:
                    _state = forward();
                    break;
                case CHECK:
                    _state = check();
                    break;
                case SUCCESS:
                    return true;
                case DONE:
                default:
                    return false;
            }
        }
    }

    /**
     * This method sets up the consumer for iteration over a reader.
     *
     * @param in the reader to consume
     * @return this object
     * @throws IOException if reading failed
     */
    NgramConsumer fill(Reader in) throws IOException {

        // Must run before consume. init re-reads the holder's locale on every fill.
        _iterator.fill(in);
        init();
        return this;
    }

    /**
     * This method sets up the consumer for iteration over a String.
     *
     * @param in
     * @return this object
     * @throws IOException
     */
    NgramConsumer fill(String in) throws IOException {

        _iterator.fill(in);
        init();
        return this;
    }

    String getCurrentToken() {
        return _iterator.subSequence(_start, _end).toString();
    }

    int getEnd() {
        return _end;
    }

    int getIncrement() {
        boolean start = isWordStart();
        // Example with "search": "sea" gets 127 as the first gram at the word's first position,
        // "sear" gets 0 as a longer gram at the same start, and "ear" gets 1 as the first gram at
        // a later start.
        int inc = _first ? start ? 127 : 1 : 0;

        return inc;
    }

    SimpleCharacterIterator getIterator() {
        return _iterator;
    }

    ULocale getLocale() {
        return _locale;
    }

    int getStart() {
        return _start;
    }

    boolean isEndSkipped() {
        if (!isWordEnd()) {
            return false;
        }

        // Counts as skipped when the word ends at the end of the text or right before whitespace.
        return _end >= _iterator.length() || UCharacter.isWhitespace(UTF16.charAt(_iterator, _end));
    }

    boolean isFirst() {
        return _first;
    }

    boolean isStartSkipped() {
        if (!isWordStart()) {
            return false;
        }

        if (_start <= 0) {
            return true;
        }

        int c;
        // When the preceding char is a trail surrogate, the code point is read from its lead
        // surrogate two chars back.
        if (UTF16.isTrailSurrogate(_iterator.charAt(_start - 1))) {
            c = UTF16.charAt(_iterator, _start - 2);
        } else {
            c = UTF16.charAt(_iterator, _start - 1);
        }

        return UCharacter.isWhitespace(c);
    }

    boolean isWordEnd() {
        // current() is the end of the word that reset found for _start.
        return _end == _wordBreaker.current();
    }

    boolean isWordStart() {
        return _start == _word;
    }

    /**
     * Example: the lone word "ab" between spaces sets all four flags, ORing 15 into the case-fold
     * mask. For any array length other than 1, the mask is computed but not stored.
     */
    void payload(Appendable app, byte[] bytes) throws IOException {

        int start = getStart();
        int end = getEnd();

        int mask = ICUHelper.getCaseFoldMask(app, _iterator, start, end, _locale);

        // flags: 8 start skipped, 4 end skipped, 2 word start, 1 word end
        if (isStartSkipped()) {
            mask |= 8;
        }
        if (isEndSkipped()) {
            mask |= 4;
        }
        if (isWordStart()) {
            mask |= 2;
        }
        if (isWordEnd()) {
            mask |= 1;
        }

        if (bytes.length == 1) {
            bytes[0] = (byte) mask;
        }
    }
}
