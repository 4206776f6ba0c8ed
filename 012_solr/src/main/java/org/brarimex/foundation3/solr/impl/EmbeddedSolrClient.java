/*
 * Runs Solr in-process and manages its cores by instance directory. The administrative methods
 * take the monitor of the _lock map and return early once close has set _done. Most of them then
 * call lock, which pairs an OS file lock with a load count in a LoadInfo, and end by calling
 * unlock, which releases that file lock only when the count is below one. Load and unload move the
 * count, so a core stays in the CoreContainer while any caller still holds it. Integer.MAX_VALUE
 * pins a directory. Reindexing loads a source core and a target core over one directory and runs
 * the copy on a ForkJoinPool that close can stop.
 */
package org.brarimex.foundation3.solr.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.Validate;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.core.CloseHook;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.CoreDescriptor;
import org.apache.solr.core.SolrCore;
import org.apache.solr.update.UpdateLog;
import org.brarimex.foundation3.solr.IEmbeddedSolrClient;
import org.brarimex.foundation3.solr.IReindexHandler;
import org.brarimex.foundation3.solr.IReindexHandlerFactory;
import org.brarimex.foundation3.solr.model.AdminAction;
import org.brarimex.foundation3.solr.model.EmbeddedCollectionCreationInfo;
import org.brarimex.foundation3.solr.model.EmbeddedCollectionDeletionInfo;
import org.brarimex.foundation3.solr.model.EmbeddedConfiguration;
import org.brarimex.foundation3.solr.model.LoadInfo;
import org.brarimex.foundation3.solr.model.SolrAdminException;
import org.brarimex.foundation3.solr.processor.IUniqueIdentifierRangeProcessor;
import org.brarimex.foundation3.solr.processor.UniqueIdentifierRangeExecutor;
import org.brarimex.foundation3.solr.util.UniqueIdentifierRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddedSolrClient extends AbstractSolrClient implements IEmbeddedSolrClient {

	private static final Logger LOG = LoggerFactory.getLogger(EmbeddedSolrClient.class);

	/**
	 * Built once in the constructor. close shuts it down, and unlock is called for the remaining
	 * entries only after that.
	 */
	private final CoreContainer _cores;

	/**
	 * Set by close. Once it is true, every administrative method returns early with null, false or
	 * nothing instead of touching the container.
	 */
	private boolean _done = false;

	/**
	 * Keyed by absolute instance-directory path and holding one entry per directory locked here.
	 * The third argument selects access order, so even get changes the map's structure. For that
	 * reason every read and write happens under this map's monitor, which also serializes the
	 * administrative calls.
	 */
	private final Map<String, LoadInfo> _lock = new LinkedHashMap<String, LoadInfo>(16, 0.75F, true);

	/**
	 * Pool of the running reindex, or null when none runs. executeReindex creates and clears it
	 * and close shuts it down, always under the _poolLock monitor.
	 */
	private ForkJoinPool _pool;

	/**
	 * Serves both as the monitor for _pool and as a flag. It stays true until close runs, and
	 * after that executeReindex neither creates nor clears the pool.
	 */
	private final AtomicBoolean _poolLock = new AtomicBoolean(true);

	private final EmbeddedSolrServer _server;

	/**
	 * Absolute scratch directory from the configuration, or null. Its entries are deleted at
	 * construction and again on close.
	 */
	private final Path _tempDir;

	/**
	 * Holds the _lock monitor because clearTempDir goes through lock and unlock. The temp
	 * directory is emptied before the container is built and the server wrapped around it.
	 */
	EmbeddedSolrClient(EmbeddedConfiguration config, SolrComponetsFactory creator) {
		synchronized (_lock) {
			if (config.getTempDir() != null) {
				_tempDir = Paths.get(config.getTempDir()).toAbsolutePath();
				clearTempDir();
			} else {
				_tempDir = null;
			}
			_cores = initCoreContainer(config, creator);
			_server = creator.createEmbeddedSolrServer(_cores);
		}
		debug(Messages.getString("EmbeddedSolrClientManager.21")); //$NON-NLS-1$
	}

	/**
	 * Checks the directory, then takes its lock and releases it at once. Any failure gives false,
	 * including another process holding the file lock. For a directory already loaded here, lock
	 * returns the existing entry, whose positive count makes unlock keep it, so the answer is
	 * true.
	 */
	@Override
	public boolean canLoad(String path) {
		synchronized (_lock) {
			if (_done) {
				return false;
			}
			try {
				assertDirectoryLoadable(path, AdminAction.LOCK);
				LoadInfo lock = lock(path);
				unlock(lock);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	@Override
	public SolrClient client() {
		return _server;
	}

	/**
	 * Every loaded core.
	 */
	@Override
	protected Collection<String> collectionsToOptimize() {
		return _cores.getLoadedCoreNames();
	}

	@Override
	public void close() {
		// The pool is stopped before close waits for _lock, because updateCollection holds that
		// monitor for the whole reindex. shutdownNow tries to interrupt the workers so the reindex
		// can end.
		synchronized (_poolLock) {
			if (_poolLock.get()) {
				if (_pool != null) {
					_pool.shutdownNow();
				}
				_poolLock.set(false);
			}
		}
		synchronized (_lock) {
			if (_done) {
				return;
			}
			// Each cleanup step runs even if an earlier one failed. Only the first exception is
			// kept, and it is thrown after _done is set.
			Exception exc = null;
			try {
				if (_cores != null) {
					_cores.shutdown();
				}
			} catch (Exception e) {
				if (exc == null) {
					exc = e;
				}
			}
			try {
				clearTempDir();
			} catch (Exception e) {
				if (exc == null) {
					exc = e;
				}
			}
			try {
				// The values are copied because unlock removes entries from _lock during the loop.
				// A count of zero makes unlock release even pinned or still-loaded entries.
				List<LoadInfo> values = new ArrayList<>(_lock.values());
				for (LoadInfo info : values) {
					info.setCount(0);
					unlock(info);
				}
			} catch (Exception e) {
				if (exc == null) {
					exc = e;
				}
			}
			_done = true;
			if (exc != null) {
				throw newError(exc, AdminAction.SHUTDOWN, Messages.getString("EmbeddedSolrClientManager.58")); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void createCollection(EmbeddedCollectionCreationInfo info) {
		// Refuses a non-empty existing directory, then builds a descriptor with data dir "data"
		// and hands it to the cores locator's create, without loading a core.
		synchronized (_lock) {
			if (_done) {
				return;
			}
			String instanceDir = info.getPath();
			assertDirectoryEmpty(instanceDir, AdminAction.CREATE);
			LoadInfo lock = lock(instanceDir);
			try {
				// A positive count means this directory is loaded or pinned here, so creating over
				// it is refused.
				if (lock.getCount() > 0) {
					throw newError(AdminAction.CREATE, Messages.getString("EmbeddedSolrClientManager.22"), //$NON-NLS-1$
							lock.getPath());
				}
				_cores.getAllowPaths().add(Paths.get(info.getPath()).toAbsolutePath());
				CoreDescriptor des = SolrConfigurationHelper.createCoreDescriptor(_cores, lock.getPath(),
						info.getConfigPath(), info.getSchemaPath(), "data", info.getHeader()); //$NON-NLS-1$
				_cores.getCoresLocator().create(_cores, des);
				// Pins the directory. At MAX_VALUE unlock keeps the file lock, and load and unload
				// leave the count alone, so only unloadForced, a forced delete or close free it.
				if (info.isLockForever()) {
					lock.setCount(Integer.MAX_VALUE);
				}
				debug(Messages.getString("EmbeddedSolrClientManager.25"), des.getName(), lock.getPath()); //$NON-NLS-1$
			} catch (Exception e) {
				throw newError(e, AdminAction.CREATE, Messages.getString("EmbeddedSolrClientManager.26"), lock.getPath()); //$NON-NLS-1$
			} finally {
				unlock(lock);
			}
		}
	}

	@Override
	public void deleteCollection(EmbeddedCollectionDeletionInfo info) {
		// A missing directory counts as already deleted. A loaded one is refused unless info
		// forces it; then the count is zeroed and the core unloaded first.
		synchronized (_lock) {
			if (_done) {
				return;
			}
			String instanceDir = info.getPath();
			File dir = new File(instanceDir).getAbsoluteFile();
			if (!dir.exists()) {
				return;
			}
			LoadInfo lock = lock(instanceDir);
			try {
				if (lock.getCount() > 0) {
					if (!info.isForce()) {
						throw newError(AdminAction.DELETE, Messages.getString("EmbeddedSolrClientManager.27"), //$NON-NLS-1$
								lock.getPath(), lock.getCount());
					}
					lock.setCount(0);
					unloadInternal(lock.getCollectionName());
				}
				// Deletes everything below the directory except the file at the lock path, which
				// is still held open. The directory itself is removed only after unlock has
				// deleted that file.
				deleteCollectionDir(dir, SolrConfigurationHelper.getLockFilePath(lock.getPath()).toString());
				debug(Messages.getString("EmbeddedSolrClientManager.28"), lock.getPath()); //$NON-NLS-1$
			} catch (Exception e) {
				throw newError(e, AdminAction.DELETE, Messages.getString("EmbeddedSolrClientManager.29"), //$NON-NLS-1$
						lock.getPath());
			} finally {
				unlock(lock);
			}
			// By now the directory should be empty. A failed delete gets the same message as the
			// other delete failures.
			if (dir.exists() && !dir.delete()) {
				throw newError(AdminAction.DELETE, Messages.getString("EmbeddedSolrClientManager.29"), lock.getPath()); //$NON-NLS-1$
			}
		}
	}

	@Override
	public <T> T executeCallback(String instanceDir, Callable<T> callback) {
		// The callback runs while both the monitor and the directory lock are held, so no other
		// administrative call can act meanwhile. The load count is not changed, so a directory
		// that was not loaded is unlocked again afterwards.
		synchronized (_lock) {
			if (_done) {
				return null;
			}
			assertDirectoryLoadable(instanceDir, AdminAction.CUSTOM);
			LoadInfo lock = lock(instanceDir);
			try {
				return callback.call();
			} catch (Exception e) {
				throw newError(e, AdminAction.CUSTOM, Messages.getString("EmbeddedSolrClientManager.59"), //$NON-NLS-1$
						lock.getPath());
			} finally {
				unlock(lock);
			}
		}
	}

	@Override
	public boolean exists(String path) {
		return exists(path, null);
	}

	@Override
	public boolean exists(String path, Properties header) {
		// Answers from the in-memory map: the directory must be loaded here, with a collection
		// name and a positive count. The header is passed on to be filled from the core's
		// descriptor. A registered name for which the container returns no core is an error, not
		// false.
		try {
			synchronized (_lock) {
				if (_done) {
					return false;
				}
				Validate.notNull(path);
				LoadInfo loadInfo = _lock.get((new File(path)).getAbsolutePath());
				if (loadInfo == null || loadInfo.getCollectionName() == null || loadInfo.getCount() <= 0) {
					return false;
				}
				SolrCore core = _cores.getCore(loadInfo.getCollectionName());
				if (core != null) {
					try {
						SolrConfigurationHelper.fillHeaderFromCoreDescriptor(core.getCoreDescriptor(), header);
					} finally {
						// getCore adds a reference to the core, so each call is paired with close.
						core.close();
					}
					return true;
				} else {
					throw newError(AdminAction.EXISTS, Messages.getString("EmbeddedSolrClientManager.60")); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			// newError returns a SolrAdminException thrown above unchanged and wraps any other
			// failure.
			throw newError(e, AdminAction.EXISTS, Messages.getString("EmbeddedSolrClientManager.51"), path); //$NON-NLS-1$
		}
	}

	@Override
	public String load(String path) {
		return load(path, null);
	}

	@Override
	public String load(String instanceDir, Properties header) {
		// Only the first load of a directory creates the core; later loads just raise the count.
		// Example: two loads and one unload leave count 1 with the core open. A second unload
		// drops the count to 0, unloads the core and lets unlock release the file.
		synchronized (_lock) {
			if (_done) {
				return null;
			}
			assertDirectoryLoadable(instanceDir, AdminAction.LOAD);
			LoadInfo lock = lock(instanceDir);
			try {
				if (lock.getCollectionName() == null) {
					CoreDescriptor des = SolrConfigurationHelper.getCoreDescriptor(lock.getPath(), _cores);
					if (des == null) {
						throw newError(AdminAction.LOAD, Messages.getString("EmbeddedSolrClientManager.30"), //$NON-NLS-1$
								lock.getPath());
					}
					SolrConfigurationHelper.clearInvalidFilesAndDirectories(des);
					// loadInternal can return a name other than the descriptor's, so the returned
					// name is stored for later getCore and unload calls.
					String name = loadInternal(des);
					lock.setCollectionName(name);
				}
				// A pinned count stays at MAX_VALUE, which also keeps count + 1 from overflowing.
				if (lock.getCount() != Integer.MAX_VALUE) {
					lock.setCount(lock.getCount() + 1);
				}
				if (header != null) {
					SolrCore core = _cores.getCore(lock.getCollectionName());
					try {
						SolrConfigurationHelper.fillHeaderFromCoreDescriptor(core.getCoreDescriptor(), header);
					} finally {
						core.close();
					}
				}
				debug(Messages.getString("EmbeddedSolrClientManager.31"), //$NON-NLS-1$
						lock.getCollectionName(), lock.getPath(), lock.getCount());
				return lock.getCollectionName();
			} catch (Exception e) {
				throw newError(e, AdminAction.LOAD, Messages.getString("EmbeddedSolrClientManager.32"), //$NON-NLS-1$
						lock.getPath());
			} finally {
				unlock(lock);
			}
		}
	}

	@Override
	public void overwriteHeader(String instanceDir, Properties header) {
		// A null or empty header does nothing. For a loaded directory the live core's descriptor
		// is changed; otherwise the descriptor is read from the directory. Either way the merged
		// result is persisted through the cores locator.
		synchronized (_lock) {
			if (_done) {
				return;
			}
			if (header == null || header.isEmpty()) {
				return;
			}
			assertDirectoryLoadable(instanceDir, AdminAction.HEADER);
			LoadInfo lock = lock(instanceDir);
			try {
				CoreDescriptor des = null;
				if (lock.getCount() > 0 && lock.getCollectionName() != null) {
					SolrCore core = _cores.getCore(lock.getCollectionName());
					try {
						des = core.getCoreDescriptor();
					} finally {
						core.close();
					}
				} else {
					des = SolrConfigurationHelper.getCoreDescriptor(lock.getPath(), _cores);
				}
				if (des == null) {
					throw newError(AdminAction.HEADER, Messages.getString("EmbeddedSolrClientManager.65"), //$NON-NLS-1$
							lock.getPath());
				}
				SolrConfigurationHelper.addPropertiesToCoreDescriptor(des, header);
				_cores.getCoresLocator().persist(_cores, des);
				debug(Messages.getString("EmbeddedSolrClientManager.33"), lock.getPath()); //$NON-NLS-1$
			} catch (Exception e) {
				throw newError(e, AdminAction.HEADER, Messages.getString("EmbeddedSolrClientManager.34"), //$NON-NLS-1$
						lock.getPath());
			} finally {
				unlock(lock);
			}
		}
	}

	@Override
	public Path tempDirectory() {
		return _tempDir;
	}

	@Override
	public void unload(String instanceDir) {
		// On a directory that is not loaded, the count goes from 0 to -1 and no core is unloaded.
		// unlock still releases the file, because it keeps only entries with a count of at least
		// 1.
		synchronized (_lock) {
			if (_done) {
				return;
			}
			assertDirectoryLoadable(instanceDir, AdminAction.UNLOAD);
			LoadInfo lock = lock(instanceDir);
			try {
				if (lock.getCount() != Integer.MAX_VALUE) {
					lock.setCount(lock.getCount() - 1);
				}
				if (lock.getCount() == 0) {
					unloadInternal(lock.getCollectionName());
				}
				debug(Messages.getString("EmbeddedSolrClientManager.36"), //$NON-NLS-1$
						lock.getCollectionName(), lock.getPath(), lock.getCount());
			} catch (Exception e) {
				throw newError(e, AdminAction.UNLOAD, Messages.getString("EmbeddedSolrClientManager.37"), //$NON-NLS-1$
						lock.getPath());
			} finally {
				unlock(lock);
			}
		}
	}

	@Override
	public void unloadForced(String instanceDir) {
		// Drops every reference at once, including a pinned MAX_VALUE. The debug line reports the
		// count held before the call.
		synchronized (_lock) {
			if (_done) {
				return;
			}
			assertDirectoryLoadable(instanceDir, AdminAction.UNLOAD);
			LoadInfo lock = lock(instanceDir);
			try {
				int count = lock.getCount();
				if (count > 0) {
					lock.setCount(0);
					unloadInternal(lock.getCollectionName());
				}
				debug(Messages.getString("EmbeddedSolrClientManager.38"), lock.getCollectionName(), lock.getPath(), //$NON-NLS-1$
						count);
			} catch (Exception e) {
				throw newError(e, AdminAction.UNLOAD, Messages.getString("EmbeddedSolrClientManager.39"), //$NON-NLS-1$
						lock.getPath());
			} finally {
				unlock(lock);
			}
		}
	}

	@Override
	public void updateCollection(String instanceDir, IReindexHandlerFactory factory) {
		// A null factory makes this a no-op. The handler is built from the descriptor's persisted
		// properties, and its reindex result decides whether documents are copied into a new data
		// dir. When it returns false, only the handler's header is merged and persisted.
		synchronized (_lock) {
			if (_done || factory == null) {
				return;
			}
			assertDirectoryLoadable(instanceDir, AdminAction.REINDEX);
			LoadInfo lock = lock(instanceDir);
			try {
				// Refused while any caller has the directory loaded or pinned.
				if (lock.getCount() > 0) {
					throw newError(AdminAction.REINDEX, Messages.getString("EmbeddedSolrClientManager.61"), //$NON-NLS-1$
							lock.getPath());
				}
				CoreDescriptor sourceDescriptor = SolrConfigurationHelper.getCoreDescriptor(lock.getPath(), _cores);
				if (sourceDescriptor == null) {
					throw newError(AdminAction.REINDEX, Messages.getString("EmbeddedSolrClientManager.64"), //$NON-NLS-1$
							lock.getPath());
				}
				SolrConfigurationHelper.clearInvalidFilesAndDirectories(sourceDescriptor);

				// Standard properties go in first, so a user property with the same key overrides
				// them in what the factory sees.
				Properties factoryProps = new Properties();
				factoryProps.putAll(sourceDescriptor.getPersistableStandardProperties());
				factoryProps.putAll(sourceDescriptor.getPersistableUserProperties());

				IReindexHandler handler = factory.createHandler(factoryProps);

				boolean success = true;
				if (handler.reindex()) {
					String nextDataDir = SolrConfigurationHelper.getNextDataDir(sourceDescriptor);
					CoreDescriptor targetDescriptor = SolrConfigurationHelper.createCoreDescriptor(_cores,
							lock.getPath(), handler.config(), handler.schema(), nextDataDir, handler.header());
					// Both cores are loaded side by side over one instance directory. The nested
					// finally blocks unload the target and then the source, even if the copy
					// throws.
					String sourceName = loadInternal(sourceDescriptor);
					try {
						String targetName = loadInternal(targetDescriptor);
						// Creating the target wrote its descriptor over the collection's core.properties.
						_cores.getCoresLocator().persist(_cores, sourceDescriptor);
						try {
							success = executeReindex(handler, sourceName, targetName);
						} finally {
							unloadInternal(targetName);
						}
					} finally {
						unloadInternal(sourceName);
					}

					// ensure the original descriptor will point to the new data dir
					Properties props = sourceDescriptor.getPersistableStandardProperties();
					props.setProperty(CoreDescriptor.CORE_DATADIR, nextDataDir);
					props.setProperty(CoreDescriptor.CORE_SCHEMA, handler.schema());
					props.setProperty(CoreDescriptor.CORE_CONFIG, handler.config());
				}
				// A failed copy skips the header merge and the persist. That leaves on disk the
				// source descriptor written back after the target was created.
				if (success) {
					SolrConfigurationHelper.addPropertiesToCoreDescriptor(sourceDescriptor, handler.header());
					_cores.getCoresLocator().persist(_cores, sourceDescriptor);
					SolrConfigurationHelper.clearInvalidFilesAndDirectories(sourceDescriptor);
				}

				debug(Messages.getString("EmbeddedSolrClientManager.62"), lock.getPath()); //$NON-NLS-1$
			} catch (Exception e) {
				throw newError(e, AdminAction.REINDEX, Messages.getString("EmbeddedSolrClientManager.63"), //$NON-NLS-1$
						lock.getPath());
			} finally {
				unlock(lock);
			}
		}
	}

	/**
	 * A missing directory passes. A directory whose list returns null, or that has any entry,
	 * fails.
	 */
	private void assertDirectoryEmpty(String instanceDir, AdminAction action) {
		Validate.notNull(instanceDir);
		File dir = new File(instanceDir);
		if (!dir.exists()) {
			return;
		}
		String[] names = dir.list();
		if (names == null || names.length > 0) {
			throw newError(action, Messages.getString("EmbeddedSolrClientManager.41"), dir.getAbsolutePath()); //$NON-NLS-1$
		}
	}

	/**
	 * Requires an existing directory that holds either the core properties file or its unloaded
	 * counterpart, at the paths the helper computes.
	 */
	private void assertDirectoryLoadable(String instanceDir, AdminAction action) {
		Validate.notNull(instanceDir);
		File dir = new File(instanceDir);
		if (!dir.exists() || !dir.isDirectory()) {
			throw newError(action, Messages.getString("EmbeddedSolrClientManager.54"), dir.getAbsolutePath()); //$NON-NLS-1$
		}
		File coreFile = SolrConfigurationHelper.getCorePropertyPath(instanceDir).toFile();
		File unloadedCore = SolrConfigurationHelper.getUnloadedCorePropertyPath(instanceDir).toFile();
		if (!coreFile.exists() && !unloadedCore.exists()) {
			throw newError(action, Messages.getString("EmbeddedSolrClientManager.56"), coreFile.getAbsolutePath()); //$NON-NLS-1$
		}
	}

	/**
	 * Attempts both deletions even if the first fails. If both fail, the second exception is the
	 * one thrown, wrapped in an IOException when it is not one already.
	 */
	private void clearDir() throws IOException {
		Exception exception = null;

		try {
			Path path = Paths.get("9fc65827-ea73-44f8-be71-0522a799192b-imposible").toAbsolutePath(); //$NON-NLS-1$
			FileUtils.deleteDirectory(path.toFile());
		} catch (Exception e) {
			exception = e;
		}

		try {
			String tmpdir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			File f = new File(tmpdir, "SOLR_HOME"); //$NON-NLS-1$
			FileUtils.deleteDirectory(f);
		} catch (Exception e) {
			exception = e;
		}

		if (Objects.nonNull(exception)) {
			if (exception instanceof IOException) {
				throw (IOException) exception;
			} else {
				throw new IOException(exception.getMessage(), exception);
			}
		}
	}

	/**
	 * Each entry of the temp directory is handled like an instance directory: it is locked,
	 * emptied except for its lock file, force-released and deleted. A failure on one entry is only
	 * logged, so the rest and the temp directory itself are still processed. An entry locked by
	 * another process fails in lock and stays.
	 */
	private void clearTempDir() {
		if (_tempDir == null) {
			return;
		}
		File dir = _tempDir.toFile();
		if (!dir.exists()) {
			return;
		}
		File[] paths = dir.listFiles();
		if (paths != null) {
			for (File path : paths) {
				try {
					if (path.exists()) {
						LoadInfo lock = lock(path.toString());
						try {
							deleteCollectionDir(path,
									SolrConfigurationHelper.getLockFilePath(lock.getPath()).toString());
							debug(Messages.getString("EmbeddedSolrClientManager.28"), lock.getPath()); //$NON-NLS-1$
						} finally {
							// The count is forced to zero so unlock always releases the entry,
							// even one left loaded or pinned before close.
							lock.setCount(0);
							unlock(lock);
							if (!path.delete()) {
								debug(Messages.getString("EmbeddedSolrClientManager.67"), path.getPath()); //$NON-NLS-1$
							}
						}
					}
				} catch (Exception e) {
					debug(Messages.getString("EmbeddedSolrClientManager.68"), path.getPath()); //$NON-NLS-1$
				}
			}
		}
		if (!dir.delete()) {
			debug(Messages.getString("EmbeddedSolrClientManager.57"), dir.getPath()); //$NON-NLS-1$
		}
	}

	/**
	 * solr.install.dir is meant to point at java.io.tmpdir/SOLR_HOME only while the container is
	 * created. initCoreContainer clears the property in its finally block, and clearDir removes
	 * the folder.
	 */
	private void createSolrHome() {
		String tmpdir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		File f = new File(tmpdir, "SOLR_HOME"); //$NON-NLS-1$
		System.setProperty("solr.install.dir", f.getAbsolutePath()); //$NON-NLS-1$
	}

	/**
	 * The message is formatted only when debug logging is on.
	 */
	private void debug(String format, Object... args) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format(format, args));
		}
	}

	/**
	 * Depth-first, so children go before their parent. The file whose path string equals lock is
	 * skipped, and so is its non-empty parent. The comparison is by exact string, so lock must be
	 * written the way listFiles builds paths. Failed deletes are ignored.
	 */
	private void deleteCollectionDir(File file, String lock) {
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				deleteCollectionDir(f, lock);
			}
		}
		if (!lock.equals(file.getPath())) {
			file.delete();
		}
	}

	/**
	 * Called from the close hook after a core closes, so its update-log directory goes away with
	 * it.
	 */
	private void deleteLogs(SolrCore core) {
		String logDir = core.getUpdateHandler().getUpdateLog().getLogDir();
		if (logDir != null) {
			FileUtils.deleteQuietly(new File(logDir));
		}
	}

	/**
	 * A negative total reports failure and a zero total reports success, neither starting a pool.
	 * Otherwise a pool of handler.poolSize() threads is given to UniqueIdentifierRangeExecutor
	 * along with total and batchSize. Its processor passes each range to handler.process.
	 * Afterwards the pool is shut down and cleared, unless close has already done so.
	 */
	private boolean executeReindex(final IReindexHandler handler, final String source, final String target)
			throws InterruptedException {
		boolean success = true;
		long total = handler.total(this, source);
		int batchSize = handler.batchSize();
		if (total < 1) {
			return total >= 0;
		}
		synchronized (_poolLock) {
			if (_poolLock.get()) {
				_pool = new ForkJoinPool(handler.poolSize());
			}
		}
		try {
			UniqueIdentifierRangeExecutor exe = new UniqueIdentifierRangeExecutor(_pool);
			success = exe.execute(total, batchSize, new IUniqueIdentifierRangeProcessor() {
				@Override
				public boolean process(UniqueIdentifierRange range) {
					return handler.process(EmbeddedSolrClient.this, source, target, range);
				}
			});
		} finally {
			synchronized (_poolLock) {
				if (_poolLock.get()) {
					_pool.shutdownNow();
					_pool = null;
				}
			}
		}
		return success;
	}

	/**
	 * When the helper returns a different name, a copy of the descriptor under that name is
	 * persisted first. The core is created from the user properties plus name, data dir, schema
	 * and config. Its close hook waits for log replay before closing and deletes the update log
	 * after closing.
	 */
	private String loadInternal(CoreDescriptor des) {
		String name = SolrConfigurationHelper.makeCollectionName(_cores, des.getName());
		if (!name.equals(des.getName())) {
			des = new CoreDescriptor(name, des);
			_cores.getCoresLocator().persist(_cores, des);
		}
		Map<String, String> map = SolrConfigurationHelper.createMapFromProperties(null,
				des.getPersistableUserProperties());
		map.put(CoreDescriptor.CORE_NAME, des.getName());
		map.put(CoreDescriptor.CORE_DATADIR, des.getDataDir());
		map.put(CoreDescriptor.CORE_SCHEMA, des.getSchemaName());
		map.put(CoreDescriptor.CORE_CONFIG, des.getConfigName());
		_cores.getAllowPaths().add(Paths.get(des.getInstanceDir().toString()));
		_cores.create(name, des.getInstanceDir(), map, false);
		// try-with-resources drops the reference getCore took, and the core stays loaded. The wait
		// makes sure replay is over before the name is returned.
		try (SolrCore core = _cores.getCore(name)) {
			core.addCloseHook(new CloseHook() {
				@Override
				public void postClose(SolrCore core) {
					deleteLogs(core);
				}

				@Override
				public void preClose(SolrCore core) {
					waitForActive(core);
				}
			});
			waitForActive(core);
		}
		return name;
	}

	/**
	 * Reentrant per path within this instance: an existing entry is returned as it is, without
	 * touching the file. Otherwise the lock file is opened or created and tryLock is called, which
	 * returns null when another process holds the lock. A NoSuchFileException is retried, for 21
	 * attempts in all. Any other error, or a directory at the lock path, fails at once.
	 */
	private LoadInfo lock(String instanceDir) {
		Validate.notNull(instanceDir);
		File dir = new File(instanceDir);
		String key = dir.getAbsolutePath();
		LoadInfo loadInfo = _lock.get(key);
		if (loadInfo != null) {
			return loadInfo;
		}
		loadInfo = new LoadInfo();
		loadInfo.setCount(0);
		loadInfo.setPath(key);

		Path lockPath = SolrConfigurationHelper.getLockFilePath(key);

		FileChannel channel = null;
		FileLock lock = null;
		Exception exc = null;
		boolean obtained = false;
		for (int i = 20;; i--) {
			try {
				File file = lockPath.toFile();
				if (file.exists() && file.isDirectory()) {
					// This is not a normal case
					exc = new IOException(Messages.getString("EmbeddedSolrClientManager.66")); //$NON-NLS-1$
					break;
				}
				// Make sure the parent directory of the lock file exists
				file.getParentFile().mkdirs();

				channel = FileChannel.open(lockPath, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
				lock = channel.tryLock();
				obtained = (lock != null);
				break;
			} catch (Exception e) {
				if (!(e instanceof NoSuchFileException) || i <= 0) {
					exc = e;
					break;
				}
			}
		}
		// On failure the channel is closed and nothing enters the map. exc stays null when tryLock
		// only returned null.
		if (!obtained) {
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					if (exc == null) {
						exc = e;
					}
				}
			}
			throw newError(exc, AdminAction.LOCK, Messages.getString("EmbeddedSolrClientManager.44"), key); //$NON-NLS-1$
		}
		loadInfo.setChannel(channel);
		loadInfo.setLock(lock);
		// A new entry joins the map only here, with count 0. Callers must raise the count to keep
		// it past unlock.
		_lock.put(key, loadInfo);
		return loadInfo;
	}

	private SolrAdminException newError(AdminAction action, String format, Object... args) {
		return newError(null, action, format, args);
	}

	/**
	 * An existing SolrAdminException passes through unchanged, so nested calls keep the innermost
	 * message and action. Anything else, including null, becomes a new exception with the
	 * formatted message.
	 */
	private SolrAdminException newError(Exception exception, AdminAction action, String format, Object... args) {
		if (exception == null || !(exception instanceof SolrAdminException)) {
			return new SolrAdminException(String.format(format, args), exception, action);
		} else {
			return (SolrAdminException) exception;
		}
	}

	/**
	 * The three false flags keep the index, data and instance directories on disk. A null name, as
	 * for a directory never loaded, does nothing.
	 */
	private void unloadInternal(String collectionName) {
		if (collectionName != null) {
			_cores.unload(collectionName, false, false, false);
		}
	}

	/**
	 * Everything is kept while the count is at least 1. Otherwise the entry leaves the map and the
	 * lock file is deleted, then the lock is released and the channel closed. Both steps are
	 * tried, and a close error replaces a release error before one is thrown.
	 */
	private void unlock(LoadInfo loadInfo) {
		Exception exc = null;
		if (loadInfo == null || loadInfo.getCount() >= 1) {
			return;
		}
		_lock.remove(loadInfo.getPath());
		SolrConfigurationHelper.getLockFilePath(loadInfo.getPath()).toFile().delete();
		FileChannel channel = loadInfo.getChannel();
		FileLock lock = loadInfo.getLock();
		try {
			lock.release();
		} catch (Exception e) {
			exc = e;
		} finally {
			try {
				channel.close();
			} catch (IOException e) {
				exc = e;
			}
		}
		if (exc != null) {
			throw newError(exc, AdminAction.LOCK, Messages.getString("EmbeddedSolrClientManager.48"), //$NON-NLS-1$
					loadInfo.getPath());
		}
	}

	/**
	 * Polls every 200 ms while the update log is replaying and logs only on entering and leaving
	 * the wait. An interrupt ends the wait early with a warning.
	 */
	private void waitForActive(SolrCore core) {
		boolean flag = true;
		while (core.getUpdateHandler().getUpdateLog().getState() == UpdateLog.State.REPLAYING) {
			if (flag) {
				debug(Messages.getString("EmbeddedSolrClient.0")); //$NON-NLS-1$
				flag = false;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				warn(e, Messages.getString("EmbeddedSolrClientManager.49")); //$NON-NLS-1$
				break;
			}
		}
		if (!flag) {
			debug(Messages.getString("EmbeddedSolrClient.1")); //$NON-NLS-1$
		}
	}

	private void warn(Exception e, String format, Object... args) {
		if (LOG.isWarnEnabled()) {
			LOG.warn(String.format(format, args), e);
		}
	}

	/**
	 * Creates and loads the {@link CoreContainer} for the embedded server.
	 * 
	 * @return new {@link CoreContainer} instance.
	 */
	protected CoreContainer initCoreContainer(EmbeddedConfiguration config, SolrComponetsFactory creator) {
		// A class loader is required because it supplies the Solr config stream. solr.install.dir
		// is set only around creating and loading the container and is cleared in finally whatever
		// happens. A clearDir failure after load is reported as an INIT error.
		if (_done) {
			return null;
		}
		if (config.getClassLoader() != null) {
			InputStream stream = SolrConfigurationHelper.makeSolrConfigStream(config.getSolrConfPath(),
					config.getClassLoader());
			if (stream == null) {
				throw newError(AdminAction.INIT, Messages.getString("EmbeddedSolrClientManager.8")); //$NON-NLS-1$
			}
			try {
				createSolrHome();
				CoreContainer cores = creator.createCoreContainer(stream, config.getClassLoader());
				cores.load();
				clearDir();
				return cores;
			} catch (Exception e) {
				throw newError(e, AdminAction.INIT, Messages.getString("EmbeddedSolrClientManager.0")); //$NON-NLS-1$
			} finally {
				System.clearProperty("solr.install.dir"); //$NON-NLS-1$
			}
		} else {
			throw newError(AdminAction.INIT, Messages.getString("EmbeddedSolrClientManager.52")); //$NON-NLS-1$
		}
	}
}
