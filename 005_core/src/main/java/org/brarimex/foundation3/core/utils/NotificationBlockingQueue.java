package org.brarimex.foundation3.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bounded blocking queue for the classic producer consumer problem where one
 * thread produces messages and another thread consumes them.
 * 
 */
public class NotificationBlockingQueue<T> {

  /**
   * Queue which holds notification messages.
   */
  private List<T> _queue;

  /**
   * Maximum number of messages the queue can hold.
   */
  private int _queueSize = 100;

  /**
   * Current size of the queue.
   */
  private int _size = 0;

  /**
   * Specifies whether the queue production is done.
   */
  private boolean _producerDone;

  /**
   * Specifies whether the consumer stopped consuming messages.
   */
  private boolean _consumerDone;

  /**
   * Constructor for this class.
   * 
   * @param queueSize
   *          Queue size.
   */
  public NotificationBlockingQueue(int queueSize) {
    // The size is both the initial list capacity and the bound used by put.
    _queue = new ArrayList<T>(queueSize);
    _queueSize = queueSize;
  }

  /**
   * Resets the internal queue.
   */
  public synchronized void clear() {
    // This replaces the list and resets both flags, so a queue that has finished can be reused.
    setQueue(new ArrayList<T>(getQueueSize()));
    setSize(0);
    setProducerDone(false);
    setConsumerDone(false);
  }

  /**
   * When consumer is no longer consuming the messages. This method shall be
   * invoked by the consumer thread to notify the producer not to send messages
   * anymore.
   */
  public synchronized void consumerDone() {
    setConsumerDone(true);

    notifyAll();
  }

  /**
   * Consumer thread invokes this method to consume messages from the queue. If
   * queue is empty consumer thread is blocked till a message appears in the
   * queue. When producer thread is done producing messages and the queue is
   * empty, then this method will return null.
   * 
   * @return Next message in the queue, null if there are no more messages
   *         available.
   */
  public synchronized T get() {

    List<T> queue = getQueue();

    // This is a loop, not an if, because notifyAll wakes every waiter and the condition must be
    // checked again after waking. It waits until an item arrives or the producer is done.
    while (getSize() == 0 && !isProducerDone()) {
      try {
        wait();
      } catch (InterruptedException e) {
        // Interruption surfaces as an unchecked exception instead of returning.
        throw new RuntimeException(e);
      }
    }

    int size = getSize();
    // Items left after producerDone are still handed out. Null is returned only once the queue is
    // empty and the producer is done.
    if (size > 0) {
      T object = queue.remove(0);
      setSize(--size);
      // This wakes a producer blocked on a full queue.
      notifyAll();
      return object;
    }
    return null;
  }

  /**
   * That a producer has completed the production of messages.
   */
  public synchronized void producerDone() {
    setProducerDone(true);

    notifyAll();
  }

  /**
   * Method is invoked to produce a message. If there is no space in the queue
   * then the method will be blocked till consumer is done with reading the
   * previous messages. The blocking queue satisfies FIFO (first in first out)
   * criteria on the queue.
   * 
   * @param object
   *          Object to be produced.
   * @return true if production is aborted.
   */
  public synchronized boolean put(T object) {

    List<T> queue = getQueue();
    int queueSize = getQueueSize();

    // Blocks while the queue is full, until a get frees a slot or consumerDone releases it. With a
    // queue size of 0, this waits until consumerDone.
    while (getSize() == queueSize && !isConsumerDone()) {
      try {
        wait();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }

    // This is checked after the wait. Once the consumer is done, the object is dropped even if
    // there is room, and true is returned.
    if (isConsumerDone()) {
      return true;
    }

    int size = getSize();
    queue.add(object);
    setSize(++size);
    notifyAll();

    return false;
  }

  private List<T> getQueue() {
    return _queue;
  }

  private int getQueueSize() {
    return _queueSize;
  }

  private int getSize() {
    return _size;
  }

  private boolean isConsumerDone() {
    return _consumerDone;
  }

  private boolean isProducerDone() {
    return _producerDone;
  }

  private void setConsumerDone(boolean consumerDone) {
    _consumerDone = consumerDone;
  }

  private void setProducerDone(boolean producerDone) {
    _producerDone = producerDone;
  }

  private void setQueue(List<T> queue) {
    _queue = queue;
  }

  private void setSize(int size) {
    _size = size;
  }
}
