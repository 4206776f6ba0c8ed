/*
 * Event kinds passed to listeners as preview-parse statistics change.
 */
package org.brarimex.foundation3.importer;

public enum BackgroundReaderListenerEnum {

	ERROR_CAUSE, INCREMENT_CURRENT

}
