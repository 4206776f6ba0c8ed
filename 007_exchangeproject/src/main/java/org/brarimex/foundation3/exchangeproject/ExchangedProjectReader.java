package org.brarimex.foundation3.exchangeproject;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.File;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverException;
import org.brarimex.foundation3.exchangeproject.archive.ProjectDearchiver;
import org.brarimex.foundation3.exchangeproject.archive.impl.NoneDearchiver;
import org.brarimex.foundation3.exchangeproject.archive.impl.ZipDearchiver;

/**
 * This class reads an archive of {@link ExchangedProject} and transforms it to the {@link ExchangedProject} instance
 * 
 */
public class ExchangedProjectReader extends ReaderWriterCommon
{
    private static final Log LOG = LogFactory.getLog( ExchangedProjectReader.class );

    /**
     * The archive of {@link ExchangedProject}.
     */
    private File             _archive;

    private ClassLoader      _customClassLoader;

    /**
     * The constructor requires the file representing Archive of exported {@link ExchangedProject}, the
     * {@link CompressType compression type} of the archive, and finally {@link EncryptionType encryption} type of the
     * archive. Currently highlighted {@link CompressType compression types}are for zip and none type of compression.
     * 
     * @param archieve
     *            The reference to the archive of the {@link ExchangedProject}.
     * @param compressType
     *            The type of the compression of archive.
     * @param encryptionType
     *            The type of the encryption of the archive.
     * 
     */
    public ExchangedProjectReader( final File archieve, final CompressType compressType,
            final EncryptionType encryptionType )
    {
        super( compressType, encryptionType );

        if( archieve == null || !archieve.exists() )
        {
            throw new ExchangeProjectException( Messages.getString( "ExchangedProjectReader.0" ) );
        }

        this.setArchive( archieve );
    }

    /**
     * It extracts files contained in archive organized as map, where key is relative path of the file and the value
     * is the location where to extract the file. This method does not put the extracted files in to the
     * {@link ExchangedProject} instance.
     * 
     * @param filesMap
     *            The map of files named by the relative path to the archive of {@link ExchangedProject}.
     * @throws ExchangeProjectException
     *             If the extracting failed.
     */
    public void extractFiles( final Map<String, File> filesMap ) throws ExchangeProjectException
    {
        final ProjectDearchiver dearchiver = this.provideDearchiver();
        try
        {
            dearchiver.dearchive( filesMap );
        }
        catch( final ProjectArchiverException e )
        {
            throw new ExchangeProjectException( e );
        }
    }

    /**
     * It reads the content file of the archive and deserializes it from XML to the {@link ExchangedProject} instance.
     * 
     * @return The {@link ExchangedProject} instance.
     * @throws ExchangeProjectException
     *             If import failed.
     */
    public ExchangedProject read() throws ExchangeProjectException
    {
        try
        {
            final XStream xstream = this.createAndInitXStream();
            if( LOG.isDebugEnabled() )
            {
                LOG.debug( Messages.getString( "ExchangedProjectReader.1" ) );
            }

            if( this.getCustomClassLoader() != null )
            {
                xstream.setClassLoader( this.getCustomClassLoader() );
            }

            final ProjectDearchiver dearchiver = this.provideDearchiver();
            String xmlContent = null;
            if( LOG.isDebugEnabled() )
            {
                LOG.debug( Messages.getString( "ExchangedProjectReader.2" ) );
            }
            try
            {
                xmlContent = dearchiver.readContentFile();
            }
            catch( final ProjectArchiverException e )
            {
                throw new ExchangeProjectException( e );
            }
            if( LOG.isDebugEnabled() )
            {
                LOG.debug( Messages.getString( "ExchangedProjectReader.3" ) );
            }

            final Object object = xstream.fromXML( xmlContent );
            if( !( object instanceof ExchangedProject ) )
            {
                throw new ExchangeProjectException( Messages.getString( "ExchangedProjectReader.4" ) );
            }
            final ExchangedProject exchangeProject = (ExchangedProject)object;
            if( LOG.isDebugEnabled() )
            {
                LOG.debug( Messages.getString( "ExchangedProjectReader.5" ) + exchangeProject.getProjectName() );
            }
            return exchangeProject;
        }
        catch( final ProjectArchiverException e )
        {
            throw new ExchangeProjectException( e );
        }
        catch( final XStreamException e )
        {
            throw new ExchangeProjectException( e );
        }
    }

    public void setCustomClassLoader( final ClassLoader customClassLoader )
    {
        this._customClassLoader = customClassLoader;
    }

    /**
     * Returns reference to the archive of the {@link ExchangedProject}
     * 
     * @return The archive of the {@link ExchangedProject}
     */
    private File getArchive()
    {
        return this._archive;
    }

    private ClassLoader getCustomClassLoader()
    {
        return this._customClassLoader;
    }

    private ProjectDearchiver provideDearchiver()
    {
        ProjectDearchiver dearchiver = null;
        final File archive = this.getArchive();
        final CompressType compressType = this.getCompressType();
        switch( compressType )
        {
        case ZIP:
            dearchiver = new ZipDearchiver( archive );
            break;
        case NONE:
            dearchiver = new NoneDearchiver( archive );
            break;
        default:
            break;
        }
        return dearchiver;
    }

    /**
     * Sets the reference to the archive of the {@link ExchangedProject}
     * 
     * @param archive
     *            The new reference to archive.
     */
    private void setArchive( final File archive )
    {
        this._archive = archive;
    }
}
