package org.brarimex.foundation3.solr;

/**
 * Declarations of method related to reinitializing a bean's fields.
 *
 * @param <T> the type of returned object provided by these 
 * methods.
 * 
 */
public interface IReusable<T extends IReusable<T>> {
	/**
	 * Prepares an object for reuse. The semantics of this method are not 
	 * identical to those of {@link java.io.Closeable#close()}. It's perfectly valid to
	 * execute this method a second time after invoking it the first, and the
	 * object should still perform as expected.
	 */
	T close();
	
	/**
	 * Returns an object to its original state.
	 */
	T reset();
}
