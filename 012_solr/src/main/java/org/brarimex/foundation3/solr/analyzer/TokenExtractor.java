/*
 * Runs the held Analyzer over a text for one fixed field and collects the results: index Terms,
 * plain token strings, or TokenInfo records with offsets, position increment and payload. Each
 * collecting method follows the Lucene stream contract: it obtains a stream, calls reset, loops
 * incrementToken, calls end, and closes the stream through try-with-resources. Any exception along
 * the way is wrapped in SolrAnalyzerException. The List-returning overloads only allocate a list
 * and delegate.
 */
package org.brarimex.foundation3.solr.analyzer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TermToBytesRefAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.util.BytesRef;
import org.brarimex.foundation3.solr.model.SolrAnalyzerException;
import org.brarimex.foundation3.solr.model.analyzer.TokenInfo;

public class TokenExtractor {

    private final Analyzer _analyzer;
    private final String _field;

    TokenExtractor(Analyzer analyzer, String field) {
        _analyzer = analyzer;
        _field = field;
    }

    public void termsFromAnalysis(Collection<Term> tokens, String text) {
        // A fresh stream per call; the analyzer decides whether its components are reused across
        // calls.
        try (TokenStream stream = _analyzer.tokenStream(_field, text)) {
            // getAttribute, unlike addAttribute, throws when the chain lacks the attribute, and
            // the catch below wraps that failure.
            final TermToBytesRefAttribute termAtt = stream.getAttribute(TermToBytesRefAttribute.class);

            stream.reset();

            while (stream.incrementToken()) {
                final BytesRef ref = termAtt.getBytesRef();
                // The attribute's BytesRef is overwritten on each token, so without the deep copy
                // all collected Terms would end up sharing the last token's bytes.
                tokens.add(new Term(_field, BytesRef.deepCopyOf(ref)));
            }

            stream.end();
        } catch (Exception exception) {
            throw new SolrAnalyzerException(Messages.getString("TokenExtractor.2"), exception);
        }
    }

    public List<Term> termsFromAnalysis(String text) {
        final List<Term> result = new ArrayList<>();

        termsFromAnalysis(result, text);

        return result;
    }

    public void tokensFromAnalysis(Collection<String> tokens, String text) {
        try (final TokenStream stream = _analyzer.tokenStream(_field, text)) {
            final CharTermAttribute termAtt = stream.addAttribute(CharTermAttribute.class);

            stream.reset();

            while (stream.incrementToken()) {
                // Copies only the first length() chars, because the term buffer can be longer than
                // the current term.
                tokens.add(new String(termAtt.buffer(), 0, termAtt.length()));
            }

            stream.end();
        } catch (Exception exception) {
            throw new SolrAnalyzerException(Messages.getString("TokenExtractor.2"), exception);
        }
    }

    @Deprecated
    public void tokensFromAnalysis(Collection<String> tokens, String fieldName, String text) {
        // A null field name adds nothing. Any other value is ignored in favor of _field.
        if (null == fieldName)
            return;

        tokensFromAnalysis(tokens, text);
    }

    public List<String> tokensFromAnalysis(String text) {
        final List<String> result = new ArrayList<>();

        tokensFromAnalysis(result, text);

        return result;
    }

    public void tokensFromAnalysisWithInfo(Collection<TokenInfo> tokens, String text) {
        try (final TokenStream stream = _analyzer.tokenStream(_field, text)) {
            final CharTermAttribute termAtt = stream.addAttribute(CharTermAttribute.class);
            final OffsetAttribute offAttribute = stream.addAttribute(OffsetAttribute.class);
            final PositionIncrementAttribute posAttribute = stream.addAttribute(PositionIncrementAttribute.class);
            final PayloadAttribute payloadAttribute = stream.addAttribute(PayloadAttribute.class);

            stream.reset();

            while (stream.incrementToken()) {
                final String tokenText = new String(termAtt.buffer(), 0, termAtt.length());
                final int start = offAttribute.startOffset();
                final int end = offAttribute.endOffset();
                // This is the increment relative to the previous token, not an absolute position.
                final int pos = posAttribute.getPositionIncrement();
                byte[] payload = null;

                final BytesRef ref = payloadAttribute.getPayload();

                // An absent or empty payload is stored as null. Otherwise only ref.length bytes
                // starting at ref.offset are copied, because the attribute's array may be shared
                // or larger.
                if ((null != ref) && (ref.length > 0)) {
                    payload = new byte[ref.length];
                    System.arraycopy(ref.bytes, ref.offset, payload, 0, ref.length);
                }

                final TokenInfo info = new TokenInfo();
                info.setPosition(pos);
                info.setText(tokenText);
                info.setStart(start);
                info.setEnd(end);
                info.setPayload(payload);

                tokens.add(info);
            }

            stream.end();
        } catch (Exception exception) {
            throw new SolrAnalyzerException(Messages.getString("TokenExtractor.3"), exception);
        }
    }

    public List<TokenInfo> tokensFromAnalysisWithInfo(String text) {
        final List<TokenInfo> result = new ArrayList<>();

        tokensFromAnalysisWithInfo(result, text);

        return result;
    }

}
