/*
 * Writes an ExchangedProject to disk and edits existing project archives. write collects the
 * StorableFiles held by the project and its BL projects into a ProjectArchiver chosen by the
 * compression type, adds the project serialized as XML as the content file, then builds the
 * archive. modify reads an archive back through ExchangedProjectReader and lets a caller-supplied
 * modificator change the project and fill a map of file replacements. A ZIP modifier then rewrites
 * the archive with the new XML. Both paths use the one shared XStream from ReaderWriterCommon.
 */
package org.brarimex.foundation3.exchangeproject;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveException;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiver;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverException;
import org.brarimex.foundation3.exchangeproject.archive.ProjectModifier;
import org.brarimex.foundation3.exchangeproject.archive.impl.NoneArchiver;
import org.brarimex.foundation3.exchangeproject.archive.impl.ZipArchiver;
import org.brarimex.foundation3.exchangeproject.archive.impl.ZipProjectModifier;
import org.brarimex.foundation3.exchangeproject.items.BlacklistDescription;
import org.brarimex.foundation3.exchangeproject.items.BlacklistExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.CustomExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFileDescription;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.SourceFileDescription;
import org.brarimex.foundation3.exchangeproject.items.SourceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.brarimex.foundation3.exchangeproject.items.TerminologyDescription;
import org.brarimex.foundation3.exchangeproject.items.TerminologyExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.TmDescription;
import org.brarimex.foundation3.exchangeproject.items.TmExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.XliffFileDescription;
import org.brarimex.foundation3.exchangeproject.items.XliffFilesExchangeableItem;

public class ExchangedProjectWriter extends ReaderWriterCommon
{

	public ExchangedProjectWriter( CompressType compressType, EncryptionType encryptionType )
	{
		super( compressType, encryptionType );
	}

	/**
	 * Only ZIP archives can be modified, and the compress-type check guarantees provideModifier
	 * returns a ZipProjectModifier rather than null. The source is read with this writer's own
	 * compression and encryption settings, so they must match how glpFile was written.
	 */
	public void modify( File glpFile, File modifiedGlpFile, ExchangedProjectModificator projectModificator )
		throws IOException, ArchiveException
	{
		if ( glpFile == null )
			throw new ExchangeProjectException( Messages.getString( "ExchangedProjectWriter.0" ) ); //$NON-NLS-1$

		if ( modifiedGlpFile == null )
			throw new ExchangeProjectException( Messages.getString( "ExchangedProjectWriter.1" ) ); //$NON-NLS-1$

		if ( getCompressType() != CompressType.ZIP )
			throw new ExchangeProjectException( Messages.getString( "ExchangedProjectWriter.2" ) ); //$NON-NLS-1$

		ExchangedProject exchangedProject = provideExchangedProject( glpFile );
		// Starts empty. The modificator fills it with replacement files keyed by strings, and
		// ZipProjectModifier applies them while producing the modified archive.
		Map< String, StorableFile > replacementMap = new HashMap<>();

		projectModificator.modify( exchangedProject, replacementMap );

		ProjectModifier modifier = provideModifier();

		// Serialized after the modificator has run, so the XML reflects its changes. Unlike write,
		// no creation library version is stamped here.
		String content = convertExchangedProjectToXML( exchangedProject );

		modifier.modify( glpFile, modifiedGlpFile, content, replacementMap );
	}

	/**
	 * Files are added in a fixed order: the project's custom items, source files and reference
	 * files, then for each BL project its custom items, TMs, terminologies, blacklists and XLIFF
	 * files. The content XML is added last, and archive() runs only after everything is queued.
	 * Any ProjectArchiverException is rethrown wrapped in ExchangeProjectException.
	 */
	public void write( ExchangedProject project, File writeLocation )
		throws ExchangeProjectException
	{
		XStream xstream = createAndInitXStream();
		ProjectArchiver archiver = provideArchiver( writeLocation );

		try
		{
			writeCustomItems( project, archiver );

			writeSourceFiles( project, archiver );

			writeReferenceFiles( project, archiver );

			for ( ExchangedBlProject bl : project.getBlProjects() )
			{
				writeCustomItems( bl, archiver );

				writeTms( archiver, bl );

				writeTerminologies( archiver, bl );

				writeBlacklists( archiver, bl );

				writeXliffFiles( archiver, bl );
			}

			String xml = createXml( project, xstream );

			archiver.addContentFile( xml );

			archiver.archive();

		}
		catch ( ProjectArchiverException e )
		{
			throw new ExchangeProjectException( e );
		}
	}

	private String convertExchangedProjectToXML( ExchangedProject exchangeproject )
	{
		XStream xstream = createAndInitXStream();
		return xstream.toXML( exchangeproject );
	}

	/**
	 * Temporarily sets the current library version on the project so the XML records it, and
	 * restores the old value in finally, even if serialization throws. A null previous value is
	 * not restored. A project holding "5.0" gets "5.0" back afterwards, while one with no version
	 * keeps Version.getVersion()'s value.
	 */
	private String createXml( ExchangedProject project, XStream xstream )
	{
		String previousVersion = null;
		try
		{
			previousVersion = project.getCreationLibraryVersion();
			project.setCreationLibraryVersion( Version.getVersion() );
			String xml = xstream.toXML( project );
			return xml;
		}
		finally
		{
			if ( previousVersion != null )
				project.setCreationLibraryVersion( previousVersion );
		}

	}

	/**
	 * Maps ZIP to a ZipArchiver and NONE to a NoneArchiver, both targeting archiveLocation. Any
	 * other compress type leaves the result null.
	 */
	private ProjectArchiver provideArchiver( File archiveLocation )
	{
		ProjectArchiver archiver = null;

		switch ( getCompressType() )
		{
			case ZIP:
				archiver = new ZipArchiver( archiveLocation );
				break;
			case NONE:
				archiver = new NoneArchiver( archiveLocation );
				break;
		}

		return archiver;
	}

	/**
	 * Only ZIP yields a modifier, and any other type returns null. modify avoids the null case by
	 * rejecting non-ZIP writers before calling this.
	 */
	private ProjectModifier provideModifier()
	{
		ProjectModifier modifier = null;

		switch ( getCompressType() )
		{
			case ZIP:
				modifier = new ZipProjectModifier();
				break;
		}

		return modifier;
	}

	/**
	 * Loads the project to be modified with a fresh reader that uses this writer's compression and
	 * encryption types.
	 */
	private ExchangedProject provideExchangedProject( File glpFile )
	{
		ExchangedProjectReader reader = new ExchangedProjectReader( glpFile, getCompressType(), getEncryptionType() );
		ExchangedProject project = reader.read();
		return project;
	}

	/**
	 * Adds each blacklist's directory file to the archive. A null item, null list or null
	 * directory is skipped and adds nothing, and the TM, terminology, reference, source and XLIFF
	 * writers below follow the same pattern.
	 */
	private void writeBlacklists( ProjectArchiver archiver, ExchangedBlProject bl )
		throws ProjectArchiverException
	{
		BlacklistExchangeableItem blacklistItem = bl.getBlacklist();

		if ( blacklistItem != null && blacklistItem.getBlacklistList() != null )
			for ( BlacklistDescription blacklistDescription : blacklistItem.getBlacklistList() )
			{
				StorableFile file = blacklistDescription.getDirectory();

				if ( file != null )
				{
					archiver.addFile( file );
				}
			}
	}

	/**
	 * Called for the project and again for each BL project. Each name from getCustomItemNames is
	 * expected to resolve to an item through getCustomItem. A null name list or a null file list
	 * adds nothing.
	 */
	private void writeCustomItems( CustomExchangeableItemContainer container, ProjectArchiver archiver )
		throws ProjectArchiverException
	{
		List< String > customItemNames = container.getCustomItemNames();

		if ( customItemNames != null )
			for ( String name : customItemNames )
			{
				CustomExchangeableItem customItem = container.getCustomItem( name );

				List< StorableFile > files = customItem.getFileContent();

				if ( files != null )
					for ( StorableFile storableFile : files )
					{
						archiver.addFile( storableFile );
					}
			}
	}

	private void writeReferenceFiles( ExchangedProject project, ProjectArchiver archiver )
		throws ProjectArchiverException
	{
		ReferenceFilesExchangeableItem refItem = project.getReferenceFiles();

		if ( refItem != null && refItem.getFileList() != null )
			for ( ReferenceFileDescription refDescription : refItem.getFileList() )
			{
				StorableFile file = refDescription.getStorable();

				if ( file != null )
				{
					archiver.addFile( file );
				}
			}
	}

	private void writeSourceFiles( ExchangedProject project, ProjectArchiver archiver )
		throws ProjectArchiverException
	{
		SourceFilesExchangeableItem sourceItem = project.getSourceFiles();

		if ( sourceItem != null && sourceItem.getFileList() != null )
			for ( SourceFileDescription sourceDescription : sourceItem.getFileList() )
			{
				StorableFile file = sourceDescription.getStorable();

				if ( file != null )
				{
					archiver.addFile( file );
				}
			}
	}

	private void writeTerminologies( ProjectArchiver archiver, ExchangedBlProject bl )
		throws ProjectArchiverException
	{
		TerminologyExchangeableItem terminology = bl.getTerminology();

		if ( terminology != null && terminology.getTerminologyList() != null )
			for ( TerminologyDescription terminologyDescription : terminology.getTerminologyList() )
			{
				StorableFile file = terminologyDescription.getDirectory();

				if ( file != null )
				{
					archiver.addFile( file );
				}
			}
	}

	private void writeTms( ProjectArchiver archiver, ExchangedBlProject bl )
		throws ProjectArchiverException
	{
		TmExchangeableItem tm = bl.getTm();

		if ( tm != null && tm.getTmList() != null )
			for ( TmDescription tmDescription : tm.getTmList() )
			{
				StorableFile file = tmDescription.getTmDirectory();

				if ( file != null )
				{
					archiver.addFile( file );
				}
			}
	}

	private void writeXliffFiles( ProjectArchiver archiver, ExchangedBlProject bl )
		throws ProjectArchiverException
	{
		XliffFilesExchangeableItem xliffItem = bl.getXliffFiles();

		if ( xliffItem != null && xliffItem.getXliffFileList() != null )
			for ( XliffFileDescription xliffDescription : xliffItem.getXliffFileList() )
			{
				StorableFile file = xliffDescription.getXliffFile();

				if ( file != null )
				{
					archiver.addFile( file );
				}
			}
	}
}
