package org.brarimex.foundation3.solr.processor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;

/**
 * Runs an ISplitCombineProcessor on a ForkJoinPool. Each task is split until split gives null;
 * the tasks split off run in parallel and are combined into their parent in the order they were
 * split off.
 */
public class ForkingExecutor {

    private final ForkJoinPool _pool;

    public ForkingExecutor(ForkJoinPool pool) {
        _pool = pool;
    }

    /**
     * Waits until every task is done. A run without a pool, or whose tasks are cancelled, for
     * example by shutting the pool down, throws CancellationException.
     */
    public <T extends ISplitCombineProcessor<T>> void execute(T processor) {
        if (_pool == null || _pool.isShutdown()) {
            throw new CancellationException();
        }
        _pool.invoke(new Task<T>(processor));
    }

    private static class Task<T extends ISplitCombineProcessor<T>> extends RecursiveAction {

        private static final long serialVersionUID = 7305829015866460218L;

        private final T _processor;

        Task(T processor) {
            _processor = processor;
        }

        @Override
        protected void compute() {
            List<Task<T>> tasks = new ArrayList<Task<T>>();
            for (T sub = _processor.split(); sub != null; sub = _processor.split()) {
                Task<T> task = new Task<T>(sub);
                task.fork();
                tasks.add(task);
            }
            for (Task<T> task : tasks) {
                task.join();
                _processor.combine(task._processor);
            }
        }
    }
}
