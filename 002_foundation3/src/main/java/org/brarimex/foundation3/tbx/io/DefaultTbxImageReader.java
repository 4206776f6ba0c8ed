/*
 * Reads the images of a TBX stream in the background and feeds them to a callback. executeParse
 * runs a SAX parse with an inner image handler, whose sendImage offers each finished image through
 * offerItem. readImages takes items with readItem and passes them on until none are left or the
 * import is cancelled. Once the reader is stopped, the handler ends the parse at the next start
 * tag by throwing StopException. Only the first parse failure is kept, as a message.
 */
package org.brarimex.foundation3.tbx.io;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.brarimex.foundation3.callback.ImportImagesCallback;
import org.brarimex.foundation3.importer.AbstractBackgroundReader;
import org.brarimex.foundation3.importer.BackgroundReaderException;
import org.brarimex.foundation3.reader.TbxImageReader;
import org.brarimex.foundation3.tbx.TbxImage;
import org.brarimex.foundation3.xml.XmlSAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DefaultTbxImageReader extends AbstractBackgroundReader<TbxImage> implements TbxImageReader
{
    /**
     * Apache Xerces feature; setting it to false keeps the parser from loading an external DTD.
     */
    private static final String NONVALIDATING_FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
    private final static Log _logger = LogFactory.getLog( DefaultTbxImageReader.class );
    private String _fatalError;
    private Set<String> _multimediaAttributes = null;

    public DefaultTbxImageReader( InputStream in, Set<String> multimediaAttributes)
    {
        super( in );
        setMultimediaAttributes( multimediaAttributes );
    }

    public String getFatalError()
    {
        return _fatalError;
    }

    public Set<String> getMultimediaAttributes()
    {
        return _multimediaAttributes;
    }

    @Override
    public void readImages( ImportImagesCallback importImagesCallback )
    {
        // With no callback the method returns at once and, unlike the loop path below, does not
        // stop the reader.
        if( importImagesCallback == null )
        {
            return;
        }

        try
        {
            TbxImage item = readItem();

            // Cancellation is checked before each image, so an image already read when the import
            // is cancelled is not handled.
            while( item != null && !importImagesCallback.isImportCanceled() )
            {
               importImagesCallback.handleImage( item );
               item = readItem();
            }
        }
        finally
        {
            // Stopping in finally also runs on cancellation or when the callback throws, and the
            // handler then ends the parse at its next start tag.
            stop();
        }
    }

    public void setFatalError( String fatalError )
    {
        _fatalError = fatalError;
    }

    public void setMultimediaAttributes(Set<String> multimediaAttributes)
    {
        _multimediaAttributes = multimediaAttributes;
    }

    protected void executeParse( InputStream input )
    {
        try
        {
            TbxImageHandler handler = new TbxImageHandler(getMultimediaAttributes());
            XmlSAXParser.getInstance().parse( input, handler, Collections.singletonMap( NONVALIDATING_FEATURE, false ) );
        }
        catch( BackgroundReaderException e )
        {
            if( _logger.isDebugEnabled() )
            {
                _logger.debug( e.getMessage() );
            }
        }
        catch( Exception e )
        {
            String exceptionMessage = e.getMessage();

            // A blank message falls back to the exception's toString, as for a StopException,
            // which is built with an empty message.
            if( !StringUtils.isNotBlank( exceptionMessage ) )
            {
                exceptionMessage = e.toString();
            }
            // Only the first fatal error is reported
            if( StringUtils.isBlank( getFatalError() ) )
            {
                setParseException( exceptionMessage );
                setFatalError( exceptionMessage );
            }
        }
    }

    protected static class StopException extends SAXParseException
    {
        private static final long serialVersionUID = 3495902795582459827L;

        /**
         * A null locator gives no line or column; the message given at the stop point is empty.
         */
        public StopException( String message, Locator locator )
        {
            super( message, locator );
        }
    }

    protected class TbxImageHandler extends AbstractTbxImageHandler
    {
        protected TbxImageHandler(Set<String> multimediaAttributes)
        {
            super(multimediaAttributes);
        }

        @Override
        public void fatalError( SAXParseException spe ) throws SAXException
        {
            if( ( spe instanceof StopException ) && _logger.isInfoEnabled() )
            {
                _logger.info( "Parsing stopped by user." );
            }
            // The message is recorded before super is called, and DefaultHandler.fatalError
            // rethrows the exception, which ends the parse; executeParse then keeps this message
            // instead of replacing it.
            String message = String.format( Messages.getString( "DefaultTbxTermEntryReader.0" ), spe.getMessage() );
            setParseException( message );
            setFatalError( message );
            super.fatalError( spe );
        }

        @Override
        public void startElement( String uri, String localName, String qName, Attributes attributes )
                throws SAXException
        {
            // Checked at each start tag, so a stop takes effect before the next element is
            // handled.
            if( isStopped() )
            {
                throw new StopException( "", null);
            }
            super.startElement(uri, localName, qName, attributes);
        }

        @Override
        protected void sendImage( Element image )
        {
            // Wraps the dom4j tree as a TbxImage and queues it for readItem.
            offerItem( new TbxImage( image ) );
        }
    }
}
