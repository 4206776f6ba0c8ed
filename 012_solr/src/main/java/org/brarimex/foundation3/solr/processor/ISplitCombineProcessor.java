package org.brarimex.foundation3.solr.processor;

/**
 * A task that the ForkingExecutor runs. split hands off part of the work as a new task, or does
 * the remaining work itself and returns null. combine then takes in the result of each task that
 * was split off.
 *
 * @param <T>
 *            the type of the tasks split off
 */
public interface ISplitCombineProcessor<T extends ISplitCombineProcessor<T>> {

    void combine(T subTask);

    T split();
}
