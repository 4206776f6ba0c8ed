/*
 * Measures how long a caller's unit of work takes and, while debug logging is on, samples the
 * stacks of threads inside such a unit. A caller brackets the work with start(text) and stop() on
 * the same thread: start stores a snapshot of wall time, process CPU time and per-thread CPU time
 * in a thread-local and registers a root node, a lazily started sampler thread merges each
 * registered thread's stack into that tree, and stop removes the tree and may log it. The root
 * map, sampler reference and done flag are guarded by one lock.
 */
package org.brarimex.foundation3.solr.util;

import java.io.Closeable;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for logging system information to debug log level.
 */
public class SystemInfoLoggerTool implements Closeable {

	/** The default context name. */
	private static final String DEFAULT_NAME = "default";

	/** Time measure factor. */
	private static final float FACTOR = 1000000000f;

	/** Thread name base. */
	private static final String THREAD_NAME = "system-info-thread-";

	/** The number formatter. */
	private static final DecimalFormat FORMATER = new DecimalFormat();

	/** The logger. */
	private static final Logger LOG = LoggerFactory.getLogger(SystemInfoLoggerTool.class);

	public static SystemInfoLoggerTool newInstance() {
		// Delay 0 logs every stopped context, and the sampler wakes every 200 ms.
		return new SystemInfoLoggerTool(LOG, DEFAULT_NAME, null, null, 0, 200);
	}

	public static SystemInfoLoggerTool newInstance(Logger logger, String name, String className, String methodName,
			int delay, int period) {
		// A null logger or name falls back to the class logger and "default"; root frame filtering
		// applies only when both className and methodName are given.
		return new SystemInfoLoggerTool(logger != null ? logger : LOG, name != null ? name : DEFAULT_NAME, className,
				methodName, delay, period);
	}

	static {
		// Durations print in seconds with at most three decimals, e.g. 1,234,567,890 ns prints as
		// 1.235.
		FORMATER.setMaximumFractionDigits(3);
	}

	/** Formats a value with the shared formatter. */
	private static String format(float value) {
		// DecimalFormat is not thread-safe and this instance is shared by all caller threads,
		// hence the lock.
		synchronized (FORMATER) {
			return FORMATER.format(value);
		}
	}

	/** The delay. */
	private final long _delay;

	/** The class name for the top level node. */
	private final String _className;

	/** The method name for the top level node. */
	private final String _methodName;

	/** The context name. */
	private final String _name;

	/** The period. */
	private final long _period;

	/** The done flag. */
	private boolean _done = false;

	/** The info. */
	private final ThreadLocal<Info> _info = new ThreadLocal<>();

	/** The lock. */
	private final Object _lock = new Object();

	/** The logger. */
	private final Logger _logger;

	/**
	 * The root nodes by thread id.
	 */
	private final Map<Long, Node> _map = new HashMap<Long, Node>(0);

	/** The thread. */
	private Thread _thread = null;

	/** Constructs the tool. */
	private SystemInfoLoggerTool(Logger logger, String name, String className, String methodName, int delay,
			int period) {
		// The delay arrives in milliseconds and is kept in nanoseconds to compare with
		// System.nanoTime differences, e.g. 200 becomes 200,000,000; the period stays in
		// milliseconds for Object.wait.
		_delay = (long) delay * 1000000L;
		_period = period;
		_logger = logger;
		_name = name;
		_className = className;
		_methodName = methodName;
	}

	/**
	 * Marks the tool done and wakes the sampler so it sees the flag and exits; afterwards ensure
	 * reports sampling as disabled, so start and stop return without work.
	 */
	@Override
	public void close() throws IOException {
		synchronized (_lock) {
			_done = true;
			_thread = null;
			_lock.notify();
		}
	}

	/** Start a context. */
	public void start(String text) {
		try {
			// Returns before taking the lock when debug is off and no sampler runs.
			if (check()) {
				return;
			}

			synchronized (_lock) {
				if (ensure()) {
					return;
				}

				// The root starts at count 0 because each merged sample increments it; a second
				// start on the same thread without stop keeps the existing tree and only logs,
				// though the snapshot below still replaces the thread-local one.
				if (_map.putIfAbsent(Thread.currentThread().getId(),
						new Node(_className != null && _methodName != null
								? new StackTraceElement(_className, _methodName, null, -1)
								: null, 0)) != null) {
					LOG.error(String.format("Ignoring start %s, with context %s.", text, _name));
				}
			}

			// Kept per thread so that stop on the same thread can compute the deltas against it.
			Info info = snapshot();
			info.text = text;
			_info.set(info);
		} catch (Exception e) {
			LOG.error(String.format("Exception on start %s.", _name), e);
		}
	}

	/** Stop a context. */
	public void stop() {
		try {
			// Cleared first so the thread-local is reset even when the checks below return early.
			Info oldInfo = _info.get();
			_info.set(null);

			if (check()) {
				return;
			}

			Info newInfo = snapshot();

			Node node = null;
			synchronized (_lock) {
				if (ensure()) {
					return;
				}

				// Removing the root stops the sampler from merging into it, so the tree can be
				// printed outside the lock.
				node = _map.remove(Thread.currentThread().getId());
			}

			// Only contexts whose wall time reaches the delay are logged.
			if (newInfo.time - oldInfo.time >= _delay) {
				_logger.debug(systemInfoToString(oldInfo, newInfo, node, _name));
			}
		} catch (Exception e) {
			LOG.error(String.format("Exception on stop %s.", _name), e);
		}
	}

	private boolean check() {
		return !_logger.isDebugEnabled() && _thread == null;
	}

	/** Starts the sampling thread if needed; returns true if sampling is disabled. */
	private boolean ensure() {
		// Sampling is off once closed or while debug is off; then a running sampler is detached,
		// all roots are dropped and the sampler is woken so it exits. Callers must hold _lock,
		// which notify requires.
		boolean result = _done || !_logger.isDebugEnabled();
		if (result) {
			if (_thread != null) {
				_thread = null;
				_map.clear();
				_lock.notify();
			}
		} else if (_thread == null) {
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			// Enables per-thread CPU time measurement where supported, since snapshot reads it for
			// every thread.
			if (bean.isThreadCpuTimeSupported() && !bean.isThreadCpuTimeEnabled())
				bean.setThreadCpuTimeEnabled(true);

			_thread = new Thread(THREAD_NAME.concat(_name)) {
				@Override
				public void run() {
					execute();
				}
			};
			_thread.start();
		}
		return result;
	}

	/** Execute. */
	private void execute() {
		try {
			long[] ids = null;
			ThreadInfo[] threadInfos = null;
			// Each cycle runs in two passes: under the lock it copies the registered ids and loops
			// at once, then outside the lock it fetches their stacks and on the next lock merges
			// them and waits one period, so start and stop never wait on stack capture.
			while (true) {
				if (ids != null) {
					ThreadMXBean bean = ManagementFactory.getThreadMXBean();
					// Integer.MAX_VALUE as depth requests complete stack traces.
					threadInfos = bean.getThreadInfo(ids, Integer.MAX_VALUE);
				}

				synchronized (_lock) {
					if (_done || !_logger.isDebugEnabled()) {
						break;
					} else if (ids == null && !_map.isEmpty()) {
						ids = new long[_map.keySet().size()];
						int i = 0;
						for (long l : _map.keySet()) {
							ids[i] = l;
							i++;
						}
						// Skips the wait so the stacks are fetched right away.
						continue;
					} else if (ids != null && threadInfos != null) {
						for (ThreadInfo ti : threadInfos) {
							// threads may have died or stopped their context since the ids were taken
							if (ti == null) {
								continue;
							}
							Node node = _map.get(ti.getThreadId());
							if (node != null) {
								updateNodes(ti, node);
							}
						}
					}

					// Reset on every path so ids gathered before a wait are never reused.
					ids = null;
					threadInfos = null;
					// Waits up to the period; close and ensure call notify to end it early.
					_lock.wait(_period);
				}
			}
		} catch (Exception e) {
			LOG.error(String.format("Exception on execute %s.", _name), e);
		}
	}

	/**
	 * Gets process time.
	 */
	private long getProcessTime() {
		try {
			OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
			// Reflection reaches getProcessCpuTime on the platform bean's implementation class; on
			// any failure 0 is returned, so the header's run time then shows 0.
			Method method = bean.getClass().getMethod("getProcessCpuTime");
			method.setAccessible(true);
			return (Long) method.invoke(bean);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Create a snapshot. */
	private Info snapshot() {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		long[] ids = bean.getAllThreadIds();

		Info info = new Info();
		info.time = System.nanoTime();
		info.process = getProcessTime();
		info.cpuTimes = new IdTime[ids.length];
		int c = 0;
		for (long l : ids) {
			IdTime p = new IdTime();
			p.id = l;
			p.time = bean.getThreadCpuTime(l);
			info.cpuTimes[c++] = p;
		}
		return info;
	}

	/** System info to string. */
	private String systemInfoToString(Info oldInfo, Info newInfo, Node node, String name) {
		StringBuilder builder = new StringBuilder(128);

		// The current thread is starred in the CPU listing.
		long current = Thread.currentThread().getId();
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		ThreadInfo[] threadInfos = bean.getThreadInfo(bean.getAllThreadIds());
		appendHeader(builder, name, oldInfo, newInfo);
		appendCpuTimes(builder, threadInfos, current, oldInfo, newInfo);

		appendNodes(builder, node, 0);

		return builder.toString();
	}

	/**
	 * Appends CPU times.
	 */
	static void appendCpuTimes(StringBuilder builder, ThreadInfo[] threadInfos, long currentId, Info oldInfo,
			Info newInfo) {
		for (ThreadInfo threadInfo : threadInfos) {
			if (threadInfo == null) {
				continue;
			}
			long id = threadInfo.getThreadId();
			// Threads absent from either snapshot give 0 and, like threads that used no CPU, are
			// left out.
			long dif = find(oldInfo.cpuTimes, newInfo.cpuTimes, id);

			if (dif > 0) {
				builder.append("   ");
				if (id == currentId) {
					builder.append('*');
				} else {
					builder.append(' ');
				}
				builder.append('\"');
				builder.append(threadInfo.getThreadName());
				builder.append('\"');
				builder.append(' ');
				// E.g. a delta of 1,500,000,000 ns prints as 1.5s.
				builder.append(format((float) dif / FACTOR));
				builder.append("s\n");
			}
		}
	}

	/**
	 * Appends header.
	 */
	static void appendHeader(StringBuilder builder, String name, Info oldInfo, Info newInfo) {
		builder.append("request: ").append(oldInfo.text);
		builder.append(", context: ").append(name);
		builder.append(", time: ").append(format((float) (newInfo.time - oldInfo.time) / FACTOR));
		builder.append("s, run: ").append(format((float) (newInfo.process - oldInfo.process) / FACTOR));
		builder.append('s');
		builder.append('\n');
	}

	/**
	 * Appends nodes.
	 */
	static void appendNodes(StringBuilder builder, Node node, int padding) {
		// Children are indented one step deeper and siblings at the same depth; the prefix puts
		// '+' at every fourth column, e.g. padding 5 gives "+---+".
		if (node != null) {
			for (int i = 0; i < padding; ++i) {
				if (i % 4 == 0) {
					builder.append('+');
				} else {
					builder.append('-');
				}
			}

			builder.append('[').append(node.count).append(']');
			// The root is printed as <root> because its element may be absent.
			if (padding == 0) {
				builder.append("<root>");
			} else {
				builder.append(node.element.toString());
				if (node.state != null) {
					builder.append(':');
					builder.append(' ');
					builder.append(node.state);
				}
			}
			builder.append('\n');
			appendNodes(builder, node.child, padding + 1);
			appendNodes(builder, node.sibling, padding);
		}
	}

	/**
	 * Finds time.
	 */
	static long find(IdTime[] start, IdTime[] end, long id) {
		// Linear search for the id in each snapshot; e.g. CPU times 200,000,000 then 500,000,000
		// give 300,000,000.
		int x = 0;
		int y = 0;
		while (x < start.length && id != start[x].id)
			x++;
		while (y < end.length && id != end[y].id)
			y++;
		return x < start.length && y < end.length ? end[y].time - start[x].time : 0;
	}

	/**
	 * Package-visible access to the sampler thread, null when none runs.
	 */
	Thread thread() {
		return _thread;
	}

	/** Update nodes. */
	static void updateNodes(ThreadInfo threadInfo, Node parent) {
		// Stack traces list the innermost frame first, so the walk runs from the last index, the
		// outermost frame, down to 0, building a tree from the thread's entry point.
		StackTraceElement[] stackTrace = threadInfo.getStackTrace();
		int i = stackTrace.length - 1;

		// With a root frame configured, outer frames are skipped up to the outermost one matching
		// its class and method; a sample without that frame is dropped uncounted.
		if (parent.element != null) {
			while (i >= 0 && (!stackTrace[i].getClassName().equals(parent.element.getClassName())
					|| !stackTrace[i].getMethodName().equals(parent.element.getMethodName()))) {
				--i;
			}
		}
		if (i < 0) {
			return;
		}

		++parent.count;

		// Each frame descends into an equal child, incrementing its count, or appends a new child
		// with count 1 at the end of the sibling chain; e.g. samples run→a→b and run→a→c yield run
		// [2], a [2], and siblings b [1] and c [1].
		for (; i >= 0; --i) {
			StackTraceElement t = stackTrace[i];

			if (parent.child != null) {
				Node child = parent.child;
				for (;;) {
					if (t.equals(child.element)) {
						parent = child;
						++parent.count;
						break;
					} else if (child.sibling == null) {
						child.sibling = new Node(t);
						parent = child.sibling;
						break;
					}
					child = child.sibling;
				}

			} else {
				parent.child = new Node(t);
				parent = parent.child;
			}
		}

		// The innermost frame's node records the thread state, with the lock owner's name appended
		// when there is one; a differing later state is only logged and the first is kept.
		String state = threadInfo.getThreadState().toString();
		if (threadInfo.getLockOwnerName() != null) {
			state = state.concat("-").concat(threadInfo.getLockOwnerName());
		}
		if (parent.state != null && !parent.state.equals(state)) {
			LOG.error(String.format("Multiple state for stack trace element %s.", parent.element.toString()));
		} else {
			parent.state = state;
		}
	}

	/**
	 * A class for storing cpu time along with Id.
	 */
	static class IdTime {

		/** The Id. */
		long id;

		/** The time. */
		long time;

	}

	/**
	 * A class for storing context system information.
	 */
	static class Info {

		/** The cpu times. */
		IdTime[] cpuTimes;

		/** The process time. */
		long process;

		/** The text. */
		String text;

		/** The time. */
		long time;

	}

	/**
	 * A data class for holding a stack trace element.
	 */
	static class Node {

		/** The stack trace element represented by this node. */
		StackTraceElement element;

		/** The first child node. */
		Node child;

		/** The count of the instances of this node in the total of time slices. */
		int count;

		/** The next sibling node. */
		Node sibling;

		/** The state. */
		String state;

		/**
		 * Count 1 because a node is created when a frame is first seen in a sample.
		 */
		Node(StackTraceElement element) {
			this.element = element;
			this.count = 1;
		}

		Node(StackTraceElement element, int count) {
			this.element = element;
			this.count = count;
		}

	}

}
