/*
 * Classifies characters into seven kinds, keeping Hangul, kana and Han apart from letters.
 */
package org.brarimex.foundation3.solr.model.analyzer;

public enum CharacterType {
    SYMBOL, LETTER, DIGIT, WHITESPACE, HANGUL, KANA, HAN
}
