package org.brarimex.foundation3.solr.processor;

/**
 * A producer or consumer of the ParallelExecutor. A producer sets the payload it made, a consumer
 * reads the payload it was given, and either may set a status that ends the run. After the run
 * each processor is called once more with a holder that carries only the final status.
 *
 * @param <T>
 *            the payload type
 */
public interface ICommandProcessor<T> {

    void process(CommandHolder<T> holder) throws Exception;
}
