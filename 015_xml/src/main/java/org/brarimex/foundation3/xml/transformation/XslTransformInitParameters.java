package org.brarimex.foundation3.xml.transformation;

import java.io.File;
import java.util.Map;

/**
 * Settings for one named transformation. Only the pool sizes are checked here; name and file are
 * checked by XmlXslTransform.addTransformation.
 */
public class XslTransformInitParameters {

	/**
	 * With both defaults at 1, the pool keeps at most one idle instance per transformation.
	 */
	private static int DEFAULT_INIT_SIZE = 1;
	private static int DEFAULT_MAX_SIZE = 1;

	/**
	 * Optional parameter. If not specified default value is going to be assigned
	 * 
	 * @see DEFAULT_INIT_SIZE
	 */
	private int _initNumObjects;

	/**
	 * Optinal parameter. If not specified default value is going to be assigned
	 * 
	 * @see DEFAULT_MAX_SIZE
	 */
	private int _maxNumObjects;

	/**
	 * Mandatory parameter
	 */
	private String _transformationName;

	/**
	 * KEY: href as written in xsl:import or xsl:include; VALUE: file to read instead. A null or
	 * empty map leaves the factory's resolver unchanged.
	 */
	private Map<String, File> _uriMap;

	private File _xslFile;

	public XslTransformInitParameters(File xslFile, String transformationName) {
		this(xslFile, transformationName, DEFAULT_INIT_SIZE, DEFAULT_MAX_SIZE);
	}

	public XslTransformInitParameters(File xslFile, String transformationName, int initSize, int maxSize) {
		this(xslFile, transformationName, null, initSize, maxSize);
	}

	public XslTransformInitParameters(File xslFile, String transformationName, Map<String, File> uriMap) {
		this(xslFile, transformationName, uriMap, DEFAULT_INIT_SIZE, DEFAULT_MAX_SIZE);
	}

	public XslTransformInitParameters(File xslFile, String transformationName, Map<String, File> uriMap, int initSize,
			int maxSize) {
		setXslFile(xslFile);
		initTransformationName(transformationName);
		initSize(initSize, maxSize);
		setUriMap(uriMap);
	}

	/**
	 * 
	 * @param initSize
	 * @param maxSize
	 */
	private void initSize(int initSize, int maxSize) {
		// Requires 1 <= initSize <= maxSize. For example, (1, 1) and (1, 4) pass, while (2, 1) and
		// (0, 3) throw.
		if (initSize < 1 || maxSize < 1 || maxSize < initSize) {
			throw new RuntimeException(Messages.getString("XslTransformInitParameters.2")); //$NON-NLS-1$
		} else {
			_initNumObjects = initSize;
			_maxNumObjects = maxSize;
		}
	}

	private void initTransformationName(String transformationName) {
		_transformationName = transformationName;
	}

	private void setUriMap(Map<String, File> uriMap) {
		_uriMap = uriMap;
	}

	/**
	 * @return the initNumObjects
	 */
	protected int getInitNumObjects() {
		return _initNumObjects;
	}

	protected int getMaxNumObjects() {
		return _maxNumObjects;
	}

	/**
	 * @return the transformationName
	 */
	protected String getTransformationName() {
		return _transformationName;
	}

	protected Map<String, File> getUriMap() {
		return _uriMap;
	}

	/**
	 * @return the xslFile
	 */
	protected File getXslFile() {
		return _xslFile;
	}

	/**
	 * @param xslFile
	 *          the xslFile to set
	 */
	protected void setXslFile(File xslFile) {
		this._xslFile = xslFile;
	}
}
