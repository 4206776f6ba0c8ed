/*
 * Writes paragraph records to a RandomAccessFile and reads them back in the same field order,
 * starting at the current file pointer. Each record holds an identifier (long start, int length,
 * then the id bytes), an int byte count, the paragraph bytes, an int segment count and a boolean
 * related flag. A second identifier follows only when that flag is true. writeParagraphData and
 * writeSegmentData produce records, readParagraphData turns one into a TempParagraphData, and
 * getNoPreviousVersionInstance supplies the empty result for a paragraph with no stored record.
 * IOExceptions surface as TemporaryDataException with the IO cause.
 */
package org.brarimex.foundation3.xliff.model;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.brarimex.foundation3.xliff.TemporaryDataException;
import org.brarimex.foundation3.xliff.XliffUtils;

public class XliffTempParagraphHandler {

	/**
	 * Appends one record at the file pointer; the caller positions the file and must read records
	 * back in the order they were written. A null relatedParagraphIdentifier writes false and no
	 * second identifier, so that record is shorter.
	 */
	public void writeParagraphData(RandomAccessFile oldParagraphsFile,
			ParagraphIdentifier paragraphIdentifier, byte[] paragraphAsArray,
			int countSegments, ParagraphIdentifier relatedParagraphIdentifier) throws TemporaryDataException {
		try {
			writeParagraphIdentifier(oldParagraphsFile, paragraphIdentifier);
			int arrayLength = paragraphAsArray.length;
			oldParagraphsFile.writeInt(arrayLength);
			oldParagraphsFile.write(paragraphAsArray);
			oldParagraphsFile.writeInt(countSegments);
			boolean isRelated = relatedParagraphIdentifier == null ? false : true;
			oldParagraphsFile.writeBoolean(isRelated);
			if (isRelated) {
				writeParagraphIdentifier(oldParagraphsFile, relatedParagraphIdentifier);
			}
		} catch (IOException e) {
			throw new TemporaryDataException(e, TemporaryDataException.CauseTypeEnum.IO);
		}
	}

	/**
	 * Mirrors writeParagraphIdentifier field for field. The id is read as exactly 19 bytes, so an
	 * id array of any other length from XliffUtils.createIdArray would shift every later field of
	 * the file.
	 */
	private ParagraphIdentifier readParagraphIdentifier(RandomAccessFile oldParagraphsFile) throws IOException {
		long oldParagraphStart = oldParagraphsFile.readLong();
		int oldParagraphLenght = oldParagraphsFile.readInt();
		ParagraphPosition paragraphPosition = new ParagraphPosition(
				oldParagraphStart, oldParagraphLenght);
		byte[] paragraphId = new byte[19];
		oldParagraphsFile.read(paragraphId);
		return new ParagraphIdentifier(paragraphPosition, XliffUtils.createIdString(paragraphId));
	}

	private void writeParagraphIdentifier(RandomAccessFile oldParagraphsFile,
			ParagraphIdentifier paragraphIdentifier) throws IOException {
		oldParagraphsFile.writeLong(paragraphIdentifier.getParagraphStart());
		oldParagraphsFile.writeInt(paragraphIdentifier.getParagraphLength());
		byte[] paragraphId = XliffUtils.createIdArray(paragraphIdentifier.getParagraphId());
		oldParagraphsFile.write(paragraphId);
	}
	
	/**
	 * Marks the result as having no stored previous version; the paragraph bytes and both
	 * identifiers stay null.
	 */
	protected TempParagraphData getNoPreviousVersionInstance() {
		TempParagraphData paragraphData = new TempParagraphData();
		paragraphData.setPreviousVersion(false);
		return paragraphData;
	}

	/**
	 * Reads one record written by writeParagraphData and flags the result as a previous version.
	 * The stored byte count sizes the paragraph buffer, and the related identifier is read only
	 * when the flag after the segment count is true.
	 */
	protected TempParagraphData readParagraphData(RandomAccessFile oldParagraphsFile) throws TemporaryDataException {
		TempParagraphData paragraphData = new TempParagraphData();
		paragraphData.setPreviousVersion(true);
		try {
			paragraphData.setParagraphIdentifier(readParagraphIdentifier(oldParagraphsFile));
			int newLength = oldParagraphsFile.readInt();
			paragraphData.setParagraph(new byte[newLength]);
			oldParagraphsFile.read(paragraphData.getParagraph());
			// segment count is stored but not needed here
			oldParagraphsFile.readInt();
			paragraphData.setRelatedParagraph(oldParagraphsFile.readBoolean());
			if (paragraphData.isRelatedParagraph()) {
				paragraphData.setRelatedParagraphIdentifier(readParagraphIdentifier(oldParagraphsFile));
			}
		} catch (IOException e) {
			throw new TemporaryDataException(e, TemporaryDataException.CauseTypeEnum.IO);
		}
		return paragraphData;
	}
	
	/**
	 * Stores a segment in the paragraph record layout. Its start, length and id form the
	 * identifier, the segment count is 0 and the related flag is false.
	 */
	protected void writeSegmentData(RandomAccessFile oldParagraphsFile,
			SegmentPosition segmentPosition, byte[] segmentAsArray) {
		ParagraphIdentifier paragraphIdentifier = new ParagraphIdentifier(new ParagraphPosition(segmentPosition.getSegmentStart(), segmentPosition.getSegmentLength(), null), segmentPosition.getSegmentId());
		int countSegment = 0;
		ParagraphIdentifier relatedParagraphIdentifier = null;
		writeParagraphData(oldParagraphsFile, paragraphIdentifier, segmentAsArray, countSegment, relatedParagraphIdentifier);
	}

	
	/**
	 * Holds one record as read; the setters are private, so only the enclosing handler fills it
	 * and callers use the getters.
	 */
	class TempParagraphData {
		ParagraphPosition _paragraphPosition;
		private boolean _previousVersion;
		private byte[] _paragraph;
		private boolean _relatedParagraph;
		private ParagraphIdentifier _paragraphIdentifier;
		private ParagraphIdentifier _relatedParagraphIdentifier;

		private void setParagraph(byte[] paragraph) {
			_paragraph = paragraph;
		}
		
		private void setParagraphIdentifier(
				ParagraphIdentifier paragraphIdentifier) {
			_paragraphIdentifier = paragraphIdentifier;
		}

		private void setPreviousVersion(boolean previousVersion) {
			_previousVersion = previousVersion;
		}
		
		private void setRelatedParagraph(boolean relatedParagraph) {
			_relatedParagraph = relatedParagraph;
		}

		private void setRelatedParagraphIdentifier(
				ParagraphIdentifier relatedParagraphIdentifier) {
			_relatedParagraphIdentifier = relatedParagraphIdentifier;
		}

		protected byte[] getParagraph() {
			return _paragraph;
		}

		protected ParagraphIdentifier getParagraphIdentifier() {
			return _paragraphIdentifier;
		}
		
		protected ParagraphIdentifier getRelatedParagraphIdentifier() {
			return _relatedParagraphIdentifier;
		}
		
		protected boolean isPreviousVersion() {
			return _previousVersion;
		}
		
		protected boolean isRelatedParagraph() {
			return _relatedParagraph;
		}
	}
}
