/*
 * Counters and messages filled in by a preview parse and read back through the reader's
 * getImportStatistics.
 */
package org.brarimex.foundation3.importer;

public class ImportStatistics {

	private static final int MAX_ERROR_CAUSE_SIZE = 100;

	private int _currentItem;

	/**
	 * Fixed at 100 slots. getErrorCauses returns this array itself, so slots after the last
	 * recorded cause are null.
	 */
	private String[] _errorCauses = new String[MAX_ERROR_CAUSE_SIZE];

	private int _itemsToImportCount = 0;

	private String _parseException;

	private int _position;

	private int _totalCount;

	private int _ignoredCount = 0;

	public ImportStatistics() {
		_totalCount = 0;
		_position = 0;
	}

	/**
	 * Causes beyond the hundredth are dropped silently. After 150 errors the array holds the first
	 * 100 and the position stays at 100.
	 */
	public void addErrorCause(String cause) {

		if (getPosition() < MAX_ERROR_CAUSE_SIZE) {

			getErrorCauses()[getPosition()] = cause;

			incrementPosition();
		}
	}

	public int getCurrentItem() {
		return _currentItem;
	}

	public String[] getErrorCauses() {
		return _errorCauses;
	}

	public int getItemsToImportCount() {
		return _itemsToImportCount;
	}

	public String getParseException() {
		return _parseException;
	}

	public int getTotalCount() {
		return _totalCount;
	}

	public int getIgnoredCount() {
		return _ignoredCount;
	}

	public void incrementCurrentItem() {
		_currentItem++;
	}

	public void incrementItemsToImportCount() {
		_itemsToImportCount++;
	}

	public void incrementItemsToImportCount(int count) {
		_itemsToImportCount += count;
	}

	public void incrementTotalCount() {
		_totalCount++;
	}

	public void incrementTotalCount(int count) {
		_totalCount += count;
	}

	public void incrementIgnoredCount() {
		_ignoredCount++;
	}

	public void incrementIgnoredCount(int count) {
		_ignoredCount += count;
	}

	public void resetCurrentItem() {

		_currentItem = 0;
	}

	/**
	 * Clears only the import and total counts; the current item, ignored count, error causes and
	 * parse exception keep their values.
	 */
	public void resetStatistics() {

		_itemsToImportCount = 0;
		_totalCount = 0;
	}

	public void setParseException(String parseException) {
		this._parseException = parseException;
	}

	private int getPosition() {
		return _position;
	}

	private void incrementPosition() {
		_position++;
	}

}
