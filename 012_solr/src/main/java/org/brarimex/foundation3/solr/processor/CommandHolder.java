package org.brarimex.foundation3.solr.processor;

/**
 * Carries one payload between a processor and the ParallelExecutor, with the status the processor
 * reports back. The status is OK until a processor changes it.
 *
 * @param <T>
 *            the payload type
 */
public class CommandHolder<T> {

    /**
     * OK asks for more work. FINISH, INTERRUPT and FAIL end the run.
     */
    public enum HolderStatus {
        OK, FINISH, INTERRUPT, FAIL
    }

    private T _payload;

    private HolderStatus _status = HolderStatus.OK;

    public T getPayload() {
        return _payload;
    }

    public HolderStatus getStatus() {
        return _status;
    }

    public void setPayload(T payload) {
        _payload = payload;
    }

    public void setStatus(HolderStatus status) {
        _status = status;
    }
}
