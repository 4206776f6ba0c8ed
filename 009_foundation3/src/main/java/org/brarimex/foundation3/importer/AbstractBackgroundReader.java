/*
 * Runs a subclass's executeParse on one background thread and hands the produced items to
 * consumers through a bounded queue of 1000. readItem and getHeader start that thread on first
 * use. offerItem, pollItem and stopInternal all wait or notify on this object's monitor, so
 * marking the reader stopped wakes both sides. When the parse thread ends it marks the reader
 * stopped, so pollItem returns null once the queue drains. validateImport instead parses on the
 * caller's thread in preview mode, gathering statistics without queueing items.
 */
package org.brarimex.foundation3.importer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBackgroundReader<T> implements BackgroundReader {

	private static final int DEFAULT_QUEUE_CAPACITY = 1000;

	private static final Logger _logger = LoggerFactory
			.getLogger(AbstractBackgroundReader.class);

	private final BackgroundReaderListenerSupport _backgroundReaderListenerSupport = new BackgroundReaderListenerSupport();

	private final BlockingQueue<T> _blockingQueue = new ArrayBlockingQueue<T>(
			DEFAULT_QUEUE_CAPACITY);

	private final ImportStatistics _importStatistics = new ImportStatistics();

	private InputStream _inputStream;

	/**
	 * True only from validateImport until activateBackgroundThread clears it; decides whether
	 * items are queued or only counted.
	 */
	private boolean _previewParse;

	private boolean _started = false;

	private boolean _stopped = false;

	/**
	 * Registered as a JVM shutdown hook while the background thread is started, so shutdown marks
	 * the reader stopped and wakes waiting threads.
	 */
	private final Thread _hook = getHookInstance();

	/**
	 * Created once at construction; activateBackgroundThread starts it at most once.
	 */
	private final Thread _backgroundThread = getBackgroundThreadInstance();

	public AbstractBackgroundReader(InputStream input) {

		if (input == null) {

			throw new RuntimeException(
					Messages.getString("AbstractBackgroundReader.3")); //$NON-NLS-1$
		}

		_inputStream = input;
	}

	public ImportStatistics getImportStatistics() {
		return _importStatistics;
	}

	public boolean isStarted() {
		return _started;
	}

	public boolean isStopped() {
		return _stopped;
	}

	public T readItem() {

		activateBackgroundThread();

		return pollItem();
	}

	public void registerListener(BackgroundReaderListener backgroundReaderListener) {

		getBackgroundReaderListenerSupport().registerListener(
				backgroundReaderListener);
	}

	/**
	 * Marks the reader stopped, waking blocked producers and consumers, then waits for the parse
	 * thread to end.
	 */
	public void stop() {

		stopInternal(true);

		try {

			_backgroundThread.join();

		} catch (InterruptedException e) {

			throw new RuntimeException(e);
		}
	}

	public void unregisterListener(
			BackgroundReaderListener backgroundReaderListener) {

		getBackgroundReaderListenerSupport().unregisterListener(
				backgroundReaderListener);
	}

	/**
	 * Parses the whole input on the calling thread without queueing items,
	 * only collecting the import statistics.
	 */
	public ImportStatistics validateImport() {

		_previewParse = true;

		resetCurrentItem();

		// Keeps the content so the background parse can read it again.
		byte[] content = readFully(getInputStream());

		// The original stream is now consumed and closed, so this buffered copy replaces it for a
		// later background parse. The preview parse reads its own second stream over the same
		// bytes.
		_inputStream = new ByteArrayInputStream(content);

		executeParse(new ByteArrayInputStream(content));

		return getImportStatistics();
	}

	/**
	 * Reads the whole stream into memory and always closes it, even when reading fails.
	 */
	private static byte[] readFully(InputStream input) {

		try {
			return IOUtils.toByteArray(input);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(input);
		}
	}

	private BackgroundReaderListenerSupport getBackgroundReaderListenerSupport() {
		return _backgroundReaderListenerSupport;
	}

	private BlockingQueue<T> getBlockingQueue() {
		return _blockingQueue;
	}

	private Thread getHookInstance() {

		return new Thread(new Runnable() {

			public void run() {

				// Passes false because a hook cannot be removed while the JVM is already shutting
				// down.
				stopInternal(false);
			}
		});
	}

	/**
	 * Double-checked, so only the first call sets the flag, wakes every waiter on this monitor
	 * and, when asked, unregisters the hook; later calls do nothing.
	 */
	private void stopInternal(boolean removeHook) {

		if (!_stopped) {

			synchronized (this) {

				if (!_stopped) {

					_stopped = true;

					notifyAll();

					if (removeHook) {

						Runtime.getRuntime().removeShutdownHook(_hook);
					}
				}
			}
		}
	}

	/**
	 * Starts the parse thread at most once. Preview mode is switched off first, so a run after
	 * validateImport queues items rather than only counting them.
	 */
	protected void activateBackgroundThread() {

		if (!_started) {

			synchronized (this) {

				if (!_started) {

					_previewParse = false;

					resetCurrentItem();

					_started = true;

					Runtime.getRuntime().addShutdownHook(_hook);

					_backgroundThread.start();
				}
			}
		}
	}

	protected void addErrorCause(String cause) {
		getImportStatistics().addErrorCause(cause);
	}

	protected abstract void executeParse(InputStream input);

	protected Thread getBackgroundThreadInstance() {

		return new Thread(new Runnable() {

			public void run() {

				try {

					if (getInputStream() != null) {

						executeParse(getInputStream());
					}

				} finally {

					// Runs whether the parse ends normally or by exception, so consumers waiting
					// in pollItem wake and get null once the queue is empty.
					stopInternal(true);

					if (_logger.isDebugEnabled()) {

						_logger.debug(Messages
								.getString("AbstractBackgroundReader.6")); //$NON-NLS-1$
					}
				}
			}
		});
	}

	protected InputStream getInputStream() {
		return _inputStream;
	}

	protected void incrementCurrentItem() {
		getImportStatistics().incrementCurrentItem();
	}

	protected void incrementItemsToImportCount() {
		getImportStatistics().incrementItemsToImportCount();
	}

	protected void incrementItemsToImportCount(int incrementNumber) {
		getImportStatistics().incrementItemsToImportCount(incrementNumber);
	}

	protected void incrementTotalCount() {
		getImportStatistics().incrementTotalCount();
	}

	protected void incrementTotalCount(int incrementNumber) {
		getImportStatistics().incrementTotalCount(incrementNumber);
	}

	/**
	 * Turns a listener's cancel answer into a BackgroundReaderException, which unwinds the parse
	 * loop.
	 */
	protected void interrupt(boolean cancelImport) throws BackgroundReaderException {

		if (cancelImport) {

			throw new BackgroundReaderException(Messages
					.getString("AbstractBackgroundReader.2")); //$NON-NLS-1$
		}
	}

	protected boolean isPreviewParse() {
		return _previewParse;
	}

	protected boolean notifyListeners(BackgroundReaderListenerEnum readerEnum) {

		return getBackgroundReaderListenerSupport().notifyListeners(
				getImportStatistics(), readerEnum);
	}

	/**
	 * Producer side; in preview mode the item is dropped. Otherwise it waits while offer fails on
	 * a full queue of 1000, unless stopped, then wakes consumers. Returns the stopped flag; when
	 * true the item may not have been queued.
	 */
	protected synchronized boolean offerItem(T item) {

		if (_previewParse) {

			return _stopped;
		}

		try {

			while (!_stopped && !getBlockingQueue().offer(item)) {

				wait();
			}

			notifyAll();

			return _stopped;

		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Consumer side; waits until an item arrives or the reader stops. Items already queued are
	 * still returned after a stop: 3 left in the queue give 3 items, then null. notifyAll wakes a
	 * producer waiting for space.
	 */
	protected synchronized T pollItem() {

		try {

			T item;

			while (true) {

				item = getBlockingQueue().poll();

				if (_stopped || item != null) {
					break;
				}

				wait();
			}

			notifyAll();

			return item;

		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected void resetCurrentItem() {
		getImportStatistics().resetCurrentItem();
	}

	protected void resetStatistics() {
		getImportStatistics().resetStatistics();
	}

	protected void setParseException(String message) {
		getImportStatistics().setParseException(message);
	}

}
