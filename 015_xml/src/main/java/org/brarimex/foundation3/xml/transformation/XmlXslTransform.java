/*
 * Keeps one process-wide registry that maps transformation names to pools of compiled XslTransform
 * instances, and runs transformations by name. addTransformation checks an
 * XslTransformInitParameters, builds a pool whose factory compiles the XSL file, and stores the
 * pool under the name. Each transform overload looks up the pool, borrows one instance, applies
 * any parameters, runs it and returns the text. A name must be registered before it can be used,
 * and the synchronized map is the only state that callers share.
 */
package org.brarimex.foundation3.xml.transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.StackObjectPool;

public class XmlXslTransform {

	private static XmlXslTransform _instance = null;
	/**
	 * Wrapped with Collections.synchronizedMap in the constructor, so put, get, remove and clear
	 * can be called from several threads.
	 */
	private Map<String, ObjectPool> _map;

	/**
	 * Synchronized so that two first callers cannot each create an instance and register
	 * transformations in separate maps.
	 */
	public static synchronized XmlXslTransform getInstance() {
		if (_instance == null) {
			_instance = new XmlXslTransform();
		}

		return _instance;
	}

	/**
	 *
	 * @param parameters
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static synchronized void init(List<XslTransformInitParameters> parameters) {
		// An empty list is rejected the same way as null. Entries are registered in list order, so
		// if one fails, the entries before it stay registered.
		if ((parameters == null) || (parameters.size() < 1)) {
			throw new RuntimeException(Messages.getString("XmlXslTransform.1")); //$NON-NLS-1$
		}

		for (XslTransformInitParameters p : parameters) {
			getInstance().addTransformation(p);
		}
	}

	private XmlXslTransform() {
		setMap(Collections.synchronizedMap(new HashMap<String, ObjectPool>()));
	}

	/**
	 *
	 * @param parameter
	 */
	public void addTransformation(XslTransformInitParameters parameter) {
		if (parameter == null) {
			throw new RuntimeException("Null parameter");
		}

		if (StringUtils.isEmpty(parameter.getTransformationName())) {
			throw new RuntimeException("Bad transformation name");
		}

		final File xslFile = parameter.getXslFile();
		// Only existence is checked here. The file is read again each time the pool needs a new
		// instance, so a file removed later fails at that point instead.
		if ((xslFile == null) || !xslFile.exists()) {
			throw new RuntimeException("Bad xsl file location");
		}

		ObjectPool pool = createPool(parameter);

		// Registering a name that already exists replaces its pool.
		getMap().put(parameter.getTransformationName(), pool);
	}

	public List<String> getTransformationNames() {
		// Iterating a view of a synchronizedMap needs the map's own lock. The copy gives callers a
		// snapshot that later changes do not affect.
		synchronized (getMap()) {
			return new ArrayList<String>(getMap().keySet());
		}
	}

	public void removeAllTransformations() {
		getMap().clear();
	}

	/**
	 *
	 * @param transformationName
	 */
	public boolean removeTransformation(String transformationName) {
		if (StringUtils.isEmpty(transformationName)) {
			return false;
		}

		return getMap().remove(transformationName) != null;
	}

	/**
	 *
	 * @param transName
	 * @param source
	 */
	public String transform(String transName, InputStream source) {
		return transform(transName, source, null);
	}

	/**
	 *
	 * @param transName
	 * @param source
	 * @param parameters
	 */
	public String transform(String transName, InputStream source, Map<String, String> parameters) {
		try {
			ObjectPool objectPool = getMap().get(transName);

			if (objectPool == null) {
				throw new RuntimeException("No registered transformation found: " + transName);
			}

			// Each XslTransform holds its own Transformer, and a Transformer is not meant for
			// concurrent use, so the pool gives each instance to one caller at a time.
			XslTransform transform = (XslTransform) objectPool.borrowObject();

			String result;
			try {
				if (parameters != null) {
					setParameters(transform, parameters);
				}

				result = transform.transform(source);

				// Clearing before the instance is returned keeps these values from reaching a
				// later borrower that passes no parameters.
				if (parameters != null) {
					transform.clearParameters();
				}
			} catch (final Exception e) {
				// An instance that failed partway through is discarded rather than returned, so
				// the pool builds a fresh one when it next needs one.
				objectPool.invalidateObject(transform);
				throw e;
			}

			objectPool.returnObject(transform);

			return result;
		} catch (final NoSuchElementException e) {
			throw new RuntimeException(e.getLocalizedMessage());
		} catch (final IllegalStateException e) {
			throw new RuntimeException(e.getLocalizedMessage());
		} catch (final Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getLocalizedMessage());
		}
	}

	/**
	 *
	 * @param transName
	 * @param reader
	 */
	public String transform(String transName, Reader reader) {
		return transform(transName, reader, null);
	}

	/**
	 *
	 * @param transName
	 * @param reader
	 * @param parameters
	 */
	public String transform(String transName, Reader reader, Map<String, String> parameters) {
		// Follows the same borrow, apply, clear and return sequence as the InputStream overload,
		// but reads from a Reader and prints no stack trace on failure.
		try {
			ObjectPool objectPool = getMap().get(transName);

			if (objectPool == null) {
				throw new RuntimeException(String.format(Messages.getString("XmlXslTransform.3"), transName)); //$NON-NLS-1$
			}

			XslTransform transform = (XslTransform) objectPool.borrowObject();

			final String result;
			try {
				if (parameters != null) {
					setParameters(transform, parameters);
				}

				result = transform.transform(reader);

				if (parameters != null) {
					transform.clearParameters();
				}
			} catch (final Exception e) {
				objectPool.invalidateObject(transform);
				throw e;
			}

			objectPool.returnObject(transform);

			return result;
		} catch (final NoSuchElementException e) {
			throw new RuntimeException(e.getLocalizedMessage());
		} catch (final IllegalStateException e) {
			throw new RuntimeException(e.getLocalizedMessage());
		} catch (final Exception e) {
			throw new RuntimeException(e.getLocalizedMessage());
		}
	}

	/**
	 *
	 * @param parameter
	 */
	private ObjectPool createPool(final XslTransformInitParameters parameter) {
		// Each time the pool needs an instance, the factory compiles a fresh XslTransform from the
		// XSL file, and that constructor closes the stream it is given.
		final PoolableObjectFactory factory = new BasePoolableObjectFactory() {
			@Override
			public Object makeObject() throws Exception {
				final FileInputStream fis = new FileInputStream(parameter.getXslFile());

				return new XslTransform(fis, parameter.getUriMap());
			}

			@Override
			public boolean validateObject(Object obj) {
				return obj instanceof XslTransform;
			}
		};

		// The two counts go to StackObjectPool as its idle limit and initial capacity.
		// XslTransformInitParameters has already checked that both are at least 1 and that max is
		// not below init.
		ObjectPool pool = new StackObjectPool(factory, parameter.getMaxNumObjects(), parameter.getInitNumObjects());

		return pool;
	}

	private Map<String, ObjectPool> getMap() {
		return _map;
	}

	/**
	 * 
	 * @param map
	 */
	private void setMap(Map<String, ObjectPool> map) {
		_map = map;
	}

	/**
	 *
	 * @param transform
	 * @param parameters
	 */
	private void setParameters(final XslTransform transform, Map<String, String> parameters) {
		// Clearing first means that only the entries of the given map are set. Each value reaches
		// the Transformer as a String.
		transform.clearParameters();

		final Iterator<String> it = parameters.keySet().iterator();

		if (it == null) {
			throw new RuntimeException(Messages.getString("XmlXslTransform.2")); //$NON-NLS-1$
		}

		while (it.hasNext()) {
			String parameterName = it.next();

			transform.setParameter(parameterName, parameters.get(parameterName));
		}
	}
}
