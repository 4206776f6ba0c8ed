/*
 * Computes per-word scores for word n-gram queries. newInstance returns either the base class,
 * whose methods do nothing or return 0, when scores are not needed, or the scoring subclass
 * otherwise. The scoring subclass works in three steps. addWeight sets a weight once from the
 * query text. Each match then adds to a multiplier according to its mask bits. calculate divides
 * the product of multiplier and weight by a count. reset clears the multiplier but keeps the
 * weight.
 */
package org.brarimex.foundation3.solr.concordance;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UScript;
import com.ibm.icu.text.UTF16;

import org.brarimex.foundation3.solr.model.concordance.ConcordanceMatchInfo;

public class WordNgramCalculator {
    static class ScoringWordNgramCalculator extends WordNgramCalculator {
        private float _weight = 0f;

        private float _scoreMultiplier = 0f;

        @Override
        public void addScoreMultiplier(ConcordanceMatchInfo info) {
            // Every match adds 1.0, and bonuses follow when particular mask bits are clear. For
            // example, mask 0 adds 1.0 + 0.9 + 0.0005 + 0.1 = 2.0005, while mask 0xff adds only
            // 1.0.
            _scoreMultiplier += 1.0f;

            int mask = info.getMask();
            if ((3 & mask) == 0) {
                _scoreMultiplier += 0.9f;
            }
            if ((0xf0 & mask) == 0) {
                _scoreMultiplier += 0.0005f;
            }
            if ((0xc & mask) == 0) {
                _scoreMultiplier += 0.1f;
            }
        }

        @Override
        void addWeight(String text) {
            // The weight is the square root of the text's character-class weight. For example,
            // "ab" gives 1.0 + 0.7 + 0.7 = 2.4, so the weight is about 1.549.
            _weight = (float) Math.sqrt(wordWeight(text));
        }

        @Override
        public float calculate(int countRecip) {
            // This is float division, so a count of 0 yields infinity or NaN rather than an
            // exception.
            return _scoreMultiplier * _weight / countRecip;
        }

        @Override
        public float getScoreMultiplier() {
            return _scoreMultiplier;
        }

        @Override
        float getWeight() {
            return _weight;
        }

        @Override
        public void reset() {
            // The weight survives a reset, so one calculator can be reused across documents after
            // a single addWeight call.
            _scoreMultiplier = 0f;
        }
    }

    static WordNgramCalculator newInstance(boolean needsScores) {
        if (needsScores) {
            return new ScoringWordNgramCalculator();
        }
        return new WordNgramCalculator();
    }

    static float wordWeight(CharSequence text) {
        float result = 1.0F;
        // Steps by code point, so a surrogate pair counts once. Each code point adds 0.8 if it is
        // a letter in Han, Hangul, Katakana or Hiragana script (or is U+30FC), 0.7 for any other
        // letter, 0.6 for a digit and 0.4 for anything else. Empty text gives 1.0.
        for (int i = 0; i < text.length();) {
            int codePoint = UTF16.charAt(text, i);
            i += UTF16.getCharCount(codePoint);

            int script = UScript.getScript(codePoint);

            if (UCharacter.isLetter(codePoint)) {
                if (script == UScript.HAN || script == UScript.HANGUL || script == UScript.KATAKANA
                        || script == UScript.HIRAGANA || codePoint == '\u30FC') {
                    result += 0.8f;
                } else {
                    result += 0.7f;
                }
            } else if (UCharacter.isDigit(codePoint)) {
                result += 0.6f;
            } else {
                result += 0.4f;
            }
        }
        return result;
    }

    public void addScoreMultiplier(ConcordanceMatchInfo info) {
    }

    void addWeight(String text) {
    }

    public float calculate(int sumfreqRecip) {
        return 0;
    }

    public float getScoreMultiplier() {
        return 0;
    }

    float getWeight() {
        return 0;
    }

    public void reset() {
    }
}
