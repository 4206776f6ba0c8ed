/*
 * Base for match post-processors; a factory picks the concrete subclass from the configured type.
 * match() takes the text to search in, query() the text to search for, and process() fills a
 * context with the results. Each public step delegates to a package-private hook, records its
 * input, returns this for chaining and rewraps any exception as MatchPostProcessorException.
 * process() does nothing until query() has stored non-null text.
 */
package org.brarimex.foundation3.solr.highlight;

import java.util.Map;

import org.apache.commons.lang.mutable.MutableInt;
import org.brarimex.foundation3.solr.IMatchPostProcessor;
import org.brarimex.foundation3.solr.model.MatchPostProcessorException;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorConfiguration;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorContext;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorType;
import org.brarimex.foundation3.solr.model.highlight.MatchRange;
import org.brarimex.foundation3.solr.model.highlight.TagType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MatchPostProcessor implements IMatchPostProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(MatchPostProcessor.class);

    /**
     * Only CONCORDANCE and SUBDOCUMENT are supported; any other type, including null, raises
     * IllegalArgumentException.
     */
    public static IMatchPostProcessor newInstance(MatchPostProcessorConfiguration conf) {
        if (conf.getType() == MatchPostProcessorType.CONCORDANCE) {
            return ConcordanceMatchPostProcessor.newInstanceConcordance(conf);
        }
        else if (conf.getType() == MatchPostProcessorType.SUBDOCUMENT) {
            return SubdocumentMatchPostProcessor.newSubdocumentInstance(conf);
        }
        throw new IllegalArgumentException();
    }

    private final MatchPostProcessorConfiguration _conf;
    private String _match;
    private String _query;

    MatchPostProcessor(MatchPostProcessorConfiguration conf) {
        _conf = conf;
    }

    @Override
    public IMatchPostProcessor match(String text) {
        try {
            // Null text skips the hook but still overwrites the stored match with null.
            if (text != null) {
                matchInternal(text);
            }
            _match = text;
            return this;
        }
        catch (Exception e) {
            throw new MatchPostProcessorException(Messages.getString("MatchPostProcessor.0"), e); //$NON-NLS-1$
        }
    }

    @Override
    public IMatchPostProcessor process(MatchPostProcessorContext context) {
        try {
            Map.Entry<MatchRange, MutableInt> entry;
            StringBuilder builder;
            // Start time for the elapsed-time figure in the debug message.
            long time = System.currentTimeMillis();
            // A null query means queryInternal never ran, so the subclass state it builds would be
            // missing.
            if (_query != null) {
                processInternal(context);
                // The debug message lists elapsed millis, score, match and query texts, the
                // configuration as [type,locale code,score|noscore,enabled tags], then each
                // collected range.
                if (LOG.isDebugEnabled()) {
                    builder = new StringBuilder();
                    builder.append("Match post process."); //$NON-NLS-1$
                    builder.append('\n').append("    ") //$NON-NLS-1$
                            .append("Finished in ") //$NON-NLS-1$
                            .append(System.currentTimeMillis() - time).append(" millis") //$NON-NLS-1$
                            .append(" with score ") //$NON-NLS-1$
                            .append(context.getScore()).append('.');
                    if (_match != null) {
                        builder.append('\n').append("    ").append("Match '").append(_match).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    if (_query != null) {
                        builder.append('\n').append("    ").append("Query '").append(_query).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    builder.append('\n').append("    ").append("Config '"); //$NON-NLS-1$ //$NON-NLS-2$
                    builder.append('[');
                    builder.append(_conf.getType().name()).append(',');
                    builder.append(_conf.getLocale().getCode()).append(',')
                            .append(_conf.isScore() ? "score" : "noscore"); //$NON-NLS-1$ //$NON-NLS-2$
                    for (TagType type : TagType.values()) {
                        if (_conf.is(type)) {
                            builder.append(',').append(type.name());
                        }
                    }
                    builder.append(']').append("'"); //$NON-NLS-1$
                    for (Map.Entry<MatchRange, MutableInt> element : context.getInfos().entrySet()) {
                        entry = element;
                        builder.append('\n').append("      ").append(entry.getKey()); //$NON-NLS-1$
                        // Appends the names of the range's tag bits after the range.
                        TagType.append(builder, entry.getValue().intValue());
                    }
                    LOG.debug(builder.toString());
                }
            }
            return this;
        }
        catch (Exception e) {
            throw new MatchPostProcessorException(Messages.getString("MatchPostProcessor.17"), e); //$NON-NLS-1$
        }
    }

    @Override
    public IMatchPostProcessor query(String text) {
        try {
            // Same null handling as match(): the hook is skipped and the stored query becomes
            // null, which turns later process() calls into no-ops.
            if (text != null) {
                queryInternal(text);
            }
            _query = text;
            return this;
        }
        catch (Exception e) {
            throw new MatchPostProcessorException(Messages.getString("MatchPostProcessor.18"), e); //$NON-NLS-1$
        }
    }

    /**
     * These accessors let subclasses read the configuration and the last match and query texts,
     * for example in their own debug output.
     */
    MatchPostProcessorConfiguration getConf() {
        return _conf;
    }

    String getMatch() {
        return _match;
    }

    String getQuery() {
        return _query;
    }

    /**
     * Called only with non-null text.
     */
    abstract void matchInternal(String text) throws Exception;

    /**
     * Called only after query() has stored non-null text.
     */
    abstract void processInternal(MatchPostProcessorContext context) throws Exception;

    /**
     * Called only with non-null text; builds what processInternal searches for.
     */
    abstract void queryInternal(String text) throws Exception;
}
