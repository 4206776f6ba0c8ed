/*
 * Runs producer and consumer callbacks, each on its own thread, joined by one bounded queue that a
 * single lock and condition guard. Each producer is called again and again with an OK holder, and
 * its payloads are offered to the queue. Consumers take payloads and are called with each one
 * until the queue is drained and every producer is done. The first outcome among FINISH, FAIL and
 * INTERRUPT becomes the shared status. Every thread waits for that status and passes it back to
 * its callback once more before counting down the latch. execute starts the threads and waits for
 * them, unless async is set, in which case join waits.
 */
package org.brarimex.foundation3.solr.processor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.brarimex.foundation3.solr.processor.CommandHolder.HolderStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("nls")
public class ParallelExecutor<T>
{
    /**
     * Queue capacity used by the two-argument constructor.
     */
    private static final int DEFAULT_LIMIT = 5000;

    private static final Logger LOG = LoggerFactory.getLogger(ParallelExecutor.class);
    /**
     * Longest wait in milliseconds on the condition before a blocked loop rechecks its exit tests,
     * so a missed signal delays a thread by at most this long.
     */
    private static final int SAFEGUARD_TIME = 5000;

    /**
     * When true, execute returns right after starting the threads and join does the waiting; when
     * false, execute itself blocks and join does nothing.
     */
    private final boolean _async;

    private final Queue<T> _buffer;

    /**
     * Consumers not yet counted as finished; once it drops below one, producers stop offering and
     * count themselves done.
     */
    private final AtomicInteger _consumerSize = new AtomicInteger(0);

    private final AtomicBoolean _failed = new AtomicBoolean(false);
    private final AtomicBoolean _interrupted = new AtomicBoolean(false);
    /**
     * Counted down once per thread in the finally block of waitForEnd, so it reaches zero only
     * after every callback has had its final status call.
     */
    private final CountDownLatch _latch;

    private final Lock _lock = new ReentrantLock();
    /**
     * One condition serves every wait (free queue space, a queued item and a status change), which
     * is why every change wakes all waiters with signalAll.
     */
    private final Condition _blockCondition = _lock.newCondition();

    private final List<Thread> _pool;

    private final AtomicInteger _producerSize = new AtomicInteger(0);

    /**
     * First outcome reached; written only under the lock and only while still null, so later
     * signals never replace it.
     */
    private volatile CommandHolder.HolderStatus _status = null;

    public ParallelExecutor(ICommandProcessor<T> producer, ICommandProcessor<T> consumer)
    {
        // One producer, one consumer, a queue capacity of 5000 and a blocking execute.
        this(Arrays.asList(producer), Arrays.asList(consumer), DEFAULT_LIMIT, false);
    }

    public ParallelExecutor(List<ICommandProcessor<T>> producers,
            List<ICommandProcessor<T>> consumers, int limit, boolean async)
    {
        _async = async;
        // ArrayBlockingQueue rejects a capacity below one with IllegalArgumentException.
        _buffer = new ArrayBlockingQueue<>(limit);

        _pool = new ArrayList<>(consumers.size() + producers.size());

        _producerSize.set(producers.size());
        _consumerSize.set(consumers.size());

        // Producer threads are added before consumer threads, so they also start first; names
        // carry the index, for example parallel-executor-producer-0.
        for (int i = 0; i < producers.size(); i++)
        {
            final ICommandProcessor<T> p = producers.get(i);
            _pool.add(new Thread(getThreadName(i, true))
            {
                @Override
                public void run()
                {
                    produce(p);
                }
            });
        }

        for (int i = 0; i < consumers.size(); i++)
        {
            final ICommandProcessor<T> c = consumers.get(i);
            _pool.add(new Thread(getThreadName(i, false))
            {
                @Override
                public void run()
                {
                    consume(c);
                }
            });
        }

        // One count per thread; with both lists empty it starts at zero and execute returns at
        // once without any status being set.
        _latch = new CountDownLatch(_pool.size());
    }

    public boolean cosnumersFinished()
    {
        return _consumerSize.get() < 1;
    }

    public void execute()
    {
        for (Thread t : _pool)
        {
            t.start();
        }

        if (!_async)
        {
            try
            {
                // If the caller is interrupted while waiting, this becomes the executor-wide
                // interrupt signal, which wakes the workers, and execute returns without waiting
                // for them.
                _latch.await();
            }
            catch (InterruptedException ex)
            {
                warn("Execute interrupted.");
                interruptSignal();
            }
        }
    }

    public boolean failed()
    {
        return _failed.get();
    }

    public void interrupt()
    {
        interruptSignal();
    }

    public boolean interrupted()
    {
        return _interrupted.get();
    }

    public void join()
    {
        if (_async)
        {
            try
            {
                // Same handling as in execute: the workers get the interrupt signal and join
                // returns early.
                _latch.await();
            }
            catch (InterruptedException ex)
            {
                warn("Execute interrupted.");
                interruptSignal();
            }
        }
    }

    public boolean producersFinished()
    {
        return _producerSize.get() < 1;
    }

    private void consume(ICommandProcessor<T> consumer)
    {
        try
        {
            final CommandHolder<T> holder = new CommandHolder<>();
            while (true)
            {
                // Thread.interrupted clears the thread's own flag, so the interrupt is kept as the
                // executor-wide flag instead.
                if (Thread.interrupted())
                {
                    warn("Processor interrupted.");
                    interruptSignal();
                    break;
                }
                // The status the consumer left in the holder on its last call decides whether to
                // take the next payload or to report FINISH, INTERRUPT, or any other state as
                // FAIL.
                final T payload = handlePoll(holder.getStatus());

                // Null means no more work: the run was interrupted or failed, the queue is drained
                // with all producers done, or a non-OK status was handled.
                if (payload == null)
                {
                    break;
                }
                // The status is reset to OK before each call, so a consumer only has to change it
                // to stop.
                holder.setStatus(HolderStatus.OK);
                holder.setPayload(payload);

                consumer.process(holder);
            }
        }
        catch (Exception ex)
        {
            error(ex, "Processor error.");
            // Any exception from the consumer fails the whole run, so the other threads stop at
            // their next check.
            failSignal();
        }
        finally
        {
            // Runs on every exit path, so each thread makes its final callback and counts down the
            // latch.
            waitForEnd(consumer);
        }
    }

    private void consumerFinishedSignal()
    {
        // Only the last consumer to finish takes the lock. FINISH is set only if producers are
        // done too, and the wake-up lets producers blocked on a full queue see that no consumer is
        // left.
        if (_consumerSize.decrementAndGet() == 0)
        {
            _lock.lock();
            try
            {
                if (producersFinished() && _status == null)
                {
                    info("Finished signal triggered.");
                    _status = HolderStatus.FINISH;
                }
                _blockCondition.signalAll();
            }
            finally
            {
                _lock.unlock();
            }
        }
    }

    @SuppressWarnings("boxing")
    private static void error(Throwable ex, String format, Object... args)
    {
        if (LOG.isErrorEnabled())
        {
            LOG.error(String.format(format, args), ex);
        }
    }

    private void failSignal()
    {
        // Checked once without the lock and again under it, so only the first caller raises the
        // flag and, if no outcome exists yet, sets FAIL.
        if (!_failed.get())
        {
            _lock.lock();
            try
            {
                if (!_failed.get())
                {
                    if (_status == null)
                    {
                        info("Fail signal triggered.");
                        _status = HolderStatus.FAIL;
                    }
                    _failed.set(true);
                    _blockCondition.signalAll();
                }
            }
            finally
            {
                _lock.unlock();
            }
        }
    }

    private static String getThreadName(int i, boolean isProducer)
    {
        StringBuilder builder = new StringBuilder(64);

        builder.append("parallel-executor-");
        builder.append(isProducer ? "producer-" : "consumer-");
        builder.append(i);

        return builder.toString();
    }

    /**
     * Acts on the producer's status after its call. OK offers the payload, FINISH counts the
     * producer done, and INTERRUPT or any other status signals the run. Only a successful offer
     * returns true and keeps the producer looping.
     */
    private boolean handleOffer(HolderStatus status, T payload)
    {
        boolean result = true;

        switch (status)
        {
            case OK:
                result = offer(payload);
                break;
            case FINISH:
                result = false;
                producerFinishedSignal();
                break;
            case INTERRUPT:
                result = false;
                interruptSignal();
                break;
            default:
                result = false;
                failSignal();
                break;
        }
        return result;
    }

    private T handlePoll(HolderStatus status)
    {
        T result = null;

        switch (status)
        {
            case OK:
                result = poll();
                break;
            case FINISH:
                consumerFinishedSignal();
                break;
            case INTERRUPT:
                interruptSignal();
                break;
            default:
                // Any status other than OK, FINISH and INTERRUPT counts as failure.
                failSignal();
                break;
        }
        return result;
    }

    @SuppressWarnings("boxing")
    private static void info(String format, Object... args)
    {
        if (LOG.isInfoEnabled())
        {
            LOG.info(String.format(format, args));
        }
    }

    /**
     * Same double check as failSignal. INTERRUPT becomes the status only if none was set, but the
     * interrupted flag is always raised.
     */
    private void interruptSignal()
    {
        if (!_interrupted.get())
        {
            _lock.lock();
            try
            {
                if (!_interrupted.get())
                {
                    if (_status == null)
                    {
                        info("Interrupt signal triggered.");
                        _status = HolderStatus.INTERRUPT;
                    }
                    _interrupted.set(true);
                    _blockCondition.signalAll();
                }
            }
            finally
            {
                _lock.unlock();
            }
        }
    }

    /**
     * A null payload is skipped. Returns false, and counts the
     * producer as finished, once the run is interrupted or failed or no consumer is left.
     */
    private boolean offer(T payload)
    {
        if (payload == null)
        {
            if (interrupted() || failed() || cosnumersFinished())
            {
                producerFinishedSignal();
                return false;
            }
            return true;
        }
        _lock.lock();
        try
        {
            while (true)
            {
                // Rechecked on each pass because the wait below can end through a signal, a
                // timeout or an interrupt.
                if (interrupted() || failed() || cosnumersFinished())
                {
                    producerFinishedSignal();
                    return false;
                }
                // A full queue refuses the payload, so the producer waits for a consumer to free a
                // slot and then retries.
                if (_buffer.offer(payload))
                {
                    // Wakes consumers waiting on an empty queue.
                    _blockCondition.signalAll();
                    break;
                }
                try
                {
                    _blockCondition.await(SAFEGUARD_TIME, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException ex)
                {
                    warn("Processor interrupted.");
                    interruptSignal();
                }
            }
            return true;
        }
        finally
        {
            _lock.unlock();
        }
    }

    private T poll()
    {
        _lock.lock();
        try
        {
            while (true)
            {
                // Interrupt or failure ends consumption even while items remain queued.
                if (interrupted() || failed())
                {
                    return null;
                }
                final T payload = _buffer.poll();

                if (payload != null)
                {
                    // Frees a slot, so producers waiting on a full queue are woken.
                    _blockCondition.signalAll();
                    return payload;
                }
                // Reached only with an empty queue, so once every producer is done nothing more
                // can arrive and this consumer counts itself finished; items left after the last
                // producer ends are still drained first.
                if (producersFinished())
                {
                    consumerFinishedSignal();
                    return null;
                }
                try
                {
                    _blockCondition.await(SAFEGUARD_TIME, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException ex)
                {
                    warn("Processor interrupted.");
                    interruptSignal();
                }
            }
        }
        finally
        {
            _lock.unlock();
        }
    }

    private void produce(ICommandProcessor<T> producer)
    {
        try
        {
            final CommandHolder<T> holder = new CommandHolder<>();

            // Becomes false when handleOffer says the producer must stop; it is tested after the
            // interrupt check, so an interrupt still wins.
            boolean flag = true;

            while (true)
            {
                if (Thread.interrupted())
                {
                    warn("Processor interrupted.");
                    interruptSignal();
                    break;
                }
                if (!flag)
                {
                    break;
                }
                // Each call starts from OK with no payload. If the call leaves both unchanged,
                // offer skips the null payload and the producer is called again.
                holder.setStatus(HolderStatus.OK);
                holder.setPayload(null);

                producer.process(holder);

                flag = handleOffer(holder.getStatus(), holder.getPayload());
            }
        }
        catch (Exception ex)
        {
            error(ex, "Processor error.");
            failSignal();
        }
        finally
        {
            waitForEnd(producer);
        }
    }

    private void producerFinishedSignal()
    {
        // The last producer to finish sets FINISH only if all consumers are done too; otherwise
        // the wake-up lets waiting consumers drain the queue and then finish.
        if (_producerSize.decrementAndGet() == 0)
        {
            _lock.lock();
            try
            {
                if (cosnumersFinished() && _status == null)
                {
                    info("Finished signal triggered.");
                    _status = HolderStatus.FINISH;
                }
                _blockCondition.signalAll();
            }
            finally
            {
                _lock.unlock();
            }
        }
    }

    private void waitForEnd(ICommandProcessor<T> processor)
    {
        try
        {
            _lock.lock();
            try
            {
                // A thread that ended normally waits here until the other side also finishes or a
                // failure or interrupt occurs, so every callback receives the same final status.
                while (_status == null)
                {
                    try
                    {
                        _blockCondition.await(SAFEGUARD_TIME, TimeUnit.MILLISECONDS);
                    }
                    catch (InterruptedException ex)
                    {
                        warn("Processor interrupted.");
                        // An interrupt while waiting sets INTERRUPT if no status exists yet, which
                        // ends this loop.
                        interruptSignal();
                    }
                }
            }
            finally
            {
                _lock.unlock();
            }

            // A fresh holder carrying only the final status. An exception from this call fails the
            // run, but the latch is still counted down.
            final CommandHolder<T> holder = new CommandHolder<>();

            holder.setStatus(_status);

            processor.process(holder);
        }
        catch (Exception ex)
        {
            error(ex, "Processor finish call error.");
            failSignal();
        }
        finally
        {
            info("Process done.");
            _latch.countDown();
        }
    }

    private static void warn(String format, Object... args)
    {
        if (LOG.isWarnEnabled())
        {
            LOG.warn(String.format(format, args));
        }
    }
}
