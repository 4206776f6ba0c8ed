package org.brarimex.foundation3.httpclient;

import org.brarimex.foundation3.httpclient.model.StreamingCommand;

public interface IStreamingExecutor {
    /**
     * Posts the codec's output and feeds the response back into the same codec.
     */
    void execute(StreamingCommand<?> command);
}
