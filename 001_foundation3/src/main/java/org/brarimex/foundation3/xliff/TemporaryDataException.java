/*
 * Carries a failure that may be temporary, tagged with a cause category, around as an unchecked
 * exception. The file path and XLIFF document are set after construction and stay null until then;
 * the two ...Exists methods report whether each has been set.
 */
package org.brarimex.foundation3.xliff;

import org.brarimex.foundation3.xliff.model.XliffDocument;

/**
 * Exception for possibly temporary data conditions, such as I/O errors while
 * reading a file.
 */
public class TemporaryDataException extends RuntimeException {

	private static final long serialVersionUID = 6226437892375600474L;

	/**
	 * IO, EOF and FILE_NOT_FOUND are the only categories a caller can branch on, through
	 * getCauseType.
	 */
	public enum CauseTypeEnum {
		IO, EOF, FILE_NOT_FOUND
	}

	private CauseTypeEnum _causeType;
	private String _corruptedFilePath;
	private XliffDocument _xliffDocumentInError;
	private Throwable _cause;

	public TemporaryDataException(Throwable cause, CauseTypeEnum type) {
		super(cause);
		this._causeType = type;
		this._cause = cause;
	}

	public boolean corruptedFilePathExists() {
		return this._corruptedFilePath != null;
	}

	public CauseTypeEnum getCauseType() {
		return this._causeType;
	}

	public String getCorruptedFilePath() {
		return this._corruptedFilePath;
	}

	public Throwable getOriginalCause() {
		return this._cause;
	}

	public XliffDocument getXliffDocumentInError() {
		return this._xliffDocumentInError;
	}

	public void setCorruptedFilePath(String filePath) {
		_corruptedFilePath = filePath;
	}

	public void setXliffDocumentInError(XliffDocument xliffDocument) {
		this._xliffDocumentInError = xliffDocument;
	}

	public boolean xliffDocumentInErrorExists() {
		return this._xliffDocumentInError != null;
	}

}
