/*
 * Processes an identifier range in batches on a fork-join pool and reports whether every handler
 * call succeeded.
 */
package org.brarimex.foundation3.solr.processor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ForkJoinPool;

import org.brarimex.foundation3.solr.util.UniqueIdentifierRange;

public class UniqueIdentifierRangeExecutor {
    private final ForkingExecutor _internal;

    public UniqueIdentifierRangeExecutor(ForkJoinPool pool) {
	_internal = new ForkingExecutor(pool);
    }

    public boolean execute(long max, int batch, IUniqueIdentifierRangeProcessor handler) {
	// A max of zero or below does no work and reports success.
	if (max > 0) {
	    ReindexProcessor processor = new ReindexProcessor(handler, UniqueIdentifierRange.newInstance(max, batch));
	    try {
		_internal.execute(processor);
	    } catch (CancellationException ex) {
		return false;
	    }
	    return processor.status();
	}
	return true;
    }

    private class ReindexProcessor implements ISplitCombineProcessor<ReindexProcessor> {
	private final IUniqueIdentifierRangeProcessor _handler;

	private final UniqueIdentifierRange _range;
	/**
	 * True until a handler call or a combined sub-processor reports false.
	 */
	private boolean _status = true;

	private ReindexProcessor(IUniqueIdentifierRangeProcessor handler, UniqueIdentifierRange range) {
	    _handler = handler;
	    _range = range;
	}

	@Override
	public void combine(ReindexProcessor subTask) {
	    // Stays false once any sub-processor has reported false.
	    _status = _status && subTask.status();
	}

	@Override
	public ReindexProcessor split() {
	    // While the range can split, returns a processor for the split-off part; otherwise runs
	    // the handler on this range, keeps its result and returns null.
	    if (_range.canSplit()) {
		ReindexProcessor result = new ReindexProcessor(_handler, _range.split());
		return result;
	    }
	    _status = _handler.process(_range);
	    return null;
	}

	private boolean status() {
	    return _status;
	}
    }
}
