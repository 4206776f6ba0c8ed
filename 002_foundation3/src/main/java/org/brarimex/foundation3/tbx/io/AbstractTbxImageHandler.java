/*
 * Builds dom4j copies of TBX image objects during a SAX parse and passes each one that a term
 * entry refers to on to a subclass. Inside a term entry, whose id comes from its id attribute, any
 * other element with a multimedia type attribute and a target attribute records the target
 * together with the entry id and type in a map. A REF_OBJECT or ITEM start tag turns on image
 * mode. In image mode each element is copied with its attributes, nested under the top of a parent
 * stack and given its trimmed text. At the REF_OBJECT end tag the copy goes to sendImage only if
 * the map holds its id, so an object is matched only when the entry referring to it was parsed
 * before it.
 */
package org.brarimex.foundation3.tbx.io;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.brarimex.foundation3.tbx.TbxAttribute;
import org.brarimex.foundation3.tbx.TbxTag;
import org.brarimex.foundation3.tbx.model.image.ImageInfoHolder;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractTbxImageHandler extends DefaultHandler
{
    private static final Log                  _logger = LogFactory.getLog( AbstractTbxImageHandler.class );
    /**
     * Character data of the element open in image mode; it is replaced with a fresh buffer at each
     * end tag so text does not carry into the next element.
     */
    private StringBuffer                      _elementText;
    /**
     * Keyed by the target value of a reference; filled while term entries are parsed and read when
     * image elements are copied and finished. It is never cleared, so references from every
     * earlier entry stay matchable.
     */
    private Map<String, ImageInfoHolder>      _imageInfoHolderByImageId;
    /**
     * Set by a REF_OBJECT or ITEM start tag; characters and endElement only collect text and pop
     * the stack while it is true.
     */
    private boolean                           _isInImage;
    private Set<String>                       _multimediaAttributes;
    /**
     * Open copied elements; the top becomes the parent of the next copy, and the REF_OBJECT copy
     * popped at its end tag is the tree handed to sendImage.
     */
    private Stack<Element>                    _parentStack;
    /**
     * Id of the term entry being parsed, or null outside one; references are only recorded while
     * it is not blank.
     */
    private String                            _termEntryId;

    /**
     * The multimedia set is kept as given; its values are compared with type attribute values.
     */
    public AbstractTbxImageHandler( Set<String> multimediaAttributes )
    {
        setInImage( false );
        _elementText = new StringBuffer();
        _parentStack = new Stack<Element>();
        _multimediaAttributes = multimediaAttributes;
        _imageInfoHolderByImageId = new HashMap<String, ImageInfoHolder>();
    }

    @Override
    public void characters( char[] characters, int start, int length ) throws SAXException
    {
        // Text outside image mode is dropped; SAX may split one text node over several calls, so
        // the chunks are appended.
        if( isInImage() )
        {
            String value = new String( characters, start, length );
            if( _logger.isDebugEnabled() )
            {
                _logger.debug( Messages.getString( "TbxTermEntryImporter.0" ) + value ); //$NON-NLS-1$
            }
            StringBuffer elementText = getElementText();
            elementText.append( value );
        }
    }

    @Override
    public void endElement( String uri, String localName, String elementName ) throws SAXException
    {
        Element element = null;

        // Clearing the entry id stops elements after the entry from being recorded as references.
        if( elementName.equals( TbxTag.TERM_ENTRY.tag() ) )
        {
            setTermEntryId( null );
        }
        if( isInImage() )
        {
            // Every element started in image mode was pushed by formatElement, so this pop returns
            // the element this end tag closes.
            element = getParentStack().pop();
            StringBuffer elementTextBuffer = getElementText();
            String elementText = elementTextBuffer.toString().trim();

            // setText replaces the content, and whitespace-only text such as indentation between
            // children is left out.
            if( StringUtils.isNotBlank( elementText ) )
            {
                element.setText( elementText );
            }

            setElementText( new StringBuffer() );
        }
        // At this point element holds the REF_OBJECT copy popped above, which is the root of the
        // image tree.
        if( elementName.equals( TbxTag.REF_OBJECT.tag() ) )
        {
            setInImage( false );
            String imageId = element.attributeValue( TbxAttribute.ID.attribute() );
            // Objects whose id was never the target of a multimedia reference in an earlier term
            // entry are dropped.
            if( imageIsUsedInEntry( imageId ) )
            {
                sendImage( element );
            }
            // A fresh stack leaves nothing of this object behind for the next one.
            setParentStack( new Stack<Element>() );
        }
    }

    public StringBuffer getElementText()
    {
        return _elementText;
    }

    public Set<String> getMultimediaAttributes()
    {
        return _multimediaAttributes;
    }

    public Stack<Element> getParentStack()
    {
        return _parentStack;
    }

    public String getTermEntryId()
    {
        return _termEntryId;
    }

    public boolean isInImage()
    {
        return _isInImage;
    }

    public void setElementText( StringBuffer value )
    {
        _elementText = value;
    }

    public void setInImage( boolean value )
    {
        _isInImage = value;
    }

    public void setMultimediaAttributes( Set<String> multimediaAttributes )
    {
        _multimediaAttributes = multimediaAttributes;
    }

    public void setParentStack( Stack<Element> parentStack )
    {
        _parentStack = parentStack;
    }

    public void setTermEntryId( String value )
    {
        _termEntryId = value;
    }

    @Override
    public void startElement( String uri, String elementName, String elementQName, Attributes attributes ) throws SAXException
    {
        // An element is built for every tag, but it is only kept when image mode is on below.
        Element element = DocumentHelper.createElement( elementQName );
        if( elementQName.equals( TbxTag.TERM_ENTRY.tag() ) )
        {
            // Example: a term entry with id te7 makes te7 the entry id for each reference found
            // until the entry's end tag.
            String termEntryId = getTermEntryIdFromTbxFile( attributes );
            setTermEntryId( termEntryId );
        }
        if( elementQName.equals( TbxTag.REF_OBJECT.tag() ) )
        {
            element.addNamespace( "gs4tr", "http://www.brarimex.org/schema/xliff-ext" );
            // The REF_OBJECT copy becomes the root of its own document and declares the gs4tr
            // prefix used by the marker attribute that appendAttributes adds.
            DocumentHelper.createDocument( element );
            setInImage( true );
        }
        else if( elementQName.equals( TbxTag.ITEM.tag() ) )
        {
            setInImage( true );
        }
        // This test comes after the switch above so that the REF_OBJECT or ITEM element itself is
        // the first element copied.
        if( isInImage() )
        {
            formatElement( element, uri, attributes );
        }
        // The entry element itself is skipped because its own attributes are not references.
        if( StringUtils.isNotBlank( getTermEntryId() ) && !elementQName.equals( TbxTag.TERM_ENTRY.tag() ) )
        {
            fillImageInfoHolderMap( attributes );
        }
    }

    /**
     * Copies each attribute by qualified name. When the id attribute names an image in the map,
     * the referring entry's id and type are added first. Example: if the map holds img1 with (te7,
     * image), an element with id img1 gains the term entry id te7 and the type image. Each copy
     * then gets a gs4tr marker holding a random UUID, so markers differ between elements and
     * between runs.
     */
    private void appendAttributes( Element element, Attributes attributes )
    {
        for( int index = 0; index < attributes.getLength(); index++ )
        {
            String attributeName = attributes.getQName( index );
            String attributeValue = attributes.getValue( index );

            if( TbxAttribute.ID.attribute().equals( attributeName ) )
            {
                ImageInfoHolder imageInfoHolder = _imageInfoHolderByImageId.get( attributeValue );
                if( Objects.nonNull( imageInfoHolder ) )
                {
                    String termEntryId = imageInfoHolder.getTermEntryId();
                    String type = imageInfoHolder.getAttributeType();
                    element.addAttribute( new QName( TbxAttribute.TERMENTRY_ID.attribute() ), termEntryId );
                    element.addAttribute( new QName( TbxAttribute.TYPE.attribute() ), type );
                }
            }
            element.addAttribute( new QName( attributeName ), attributeValue );
        }
        // Add unique identifier
        element.addAttribute( new QName( TbxAttribute.MARKER.attribute(),
                        new Namespace( "gs4tr", "http://www.brarimex.org/schema/xliff-ext" ) ),
                        UUID.randomUUID().toString() );
    }

    /**
     * Records which term entry refers to a target and under which multimedia type; a type value
     * outside the configured set leaves nothing recorded.
     */
    private void fillImageInfoHolderMap( Attributes attributes )
    {
        String attributeType = "";
        String target = null;
        ImageInfoHolder imageInfoHolder = new ImageInfoHolder();

        // The multimedia type and target may come in any order on the same element; both are
        // needed for anything to be recorded. A later target with the same value replaces the earlier
        // mapping.
        for( int index = 0; index < attributes.getLength(); index++ )
        {
            String attributeName = attributes.getQName( index );
            String attributeValue = attributes.getValue( index );
            if( attributeName.equals( TbxAttribute.TYPE.attribute() ) && getMultimediaAttributes().contains( attributeValue ) )
            {
                attributeType = attributeValue;
            }
            else if( attributeName.equals( TbxAttribute.TARGET.attribute() ) )
            {
                target = attributeValue;
            }
        }
        if( target != null && StringUtils.isNotBlank( attributeType ) )
        {
            imageInfoHolder.setTermEntryId( getTermEntryId() );
            imageInfoHolder.setAttributeType( attributeType );
            _imageInfoHolderByImageId.put( target, imageInfoHolder );
        }
    }

    /**
     * Attaches the new copy under the top of the stack, or leaves it as a root when the stack is
     * empty, then pushes it so nested elements attach to it. The parser's namespace URI, when
     * present, is declared on the copy.
     */
    private void formatElement( Element element, String uri, Attributes attributes )
    {
        Stack<Element> parentStack = getParentStack();
        Element parent = null;

        if( !parentStack.isEmpty() )
        {
            parent = parentStack.peek();
        }

        // We add child element to parent element and push it to stack so that it would become
        // a parent for the subsequent parsed DOM node
        if( StringUtils.isNotEmpty( uri ) )
        {
            element.add( Namespace.get( uri ) );
        }

        appendAttributes( element, attributes );

        if( parent != null )
        {
            parent.add( element );
        }

        parentStack.push( element );
    }

    /**
     * Returns the value of the first id attribute, or null when the entry has none; with a null id
     * the entry's references are not recorded.
     */
    private String getTermEntryIdFromTbxFile( Attributes attributes )
    {
        for( int i = 0; i < attributes.getLength(); i++ )
        {
            String attributeName = attributes.getQName( i );
            String attributeValue = attributes.getValue( i );
            if( attributeName.equals( TbxAttribute.ID.attribute() ) )
            {
                return attributeValue;
            }
        }
        return null;
    }

    /**
     * True when a term entry earlier in the stream referenced this id; a null id gives false,
     * since only non-null targets are stored.
     */
    private boolean imageIsUsedInEntry( String imageId )
    {
        ImageInfoHolder imageInfoHolder = _imageInfoHolderByImageId.get( imageId );
        return Objects.nonNull( imageInfoHolder );
    }

    /**
     * Receives each finished, referenced REF_OBJECT tree; it is called from endElement, so it runs
     * on the parsing thread.
     */
    protected abstract void sendImage( Element image );
}
