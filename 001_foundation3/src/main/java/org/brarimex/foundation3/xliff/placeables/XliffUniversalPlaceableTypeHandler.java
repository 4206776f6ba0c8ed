/*
 * Turns a dom4j XLIFF inline element into a typed placeable, using one universal placeable type
 * built from the string given at construction. fromElement first reads the element's metadata
 * through XliffPlaceableUtils. It then walks the child nodes into an XliffPlaceableContentBuilder
 * and picks the closing type from the tag name and from whether the element has children. Last, it
 * copies the metadata onto the result. Each call makes its own content builder and type instance,
 * so the only state kept between calls is the type string.
 */
package org.brarimex.foundation3.xliff.placeables;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.ProcessingInstruction;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PlaceableType;
import org.brarimex.foundation3.placeables.PlaceableTypeHandler;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.placeables.UniversalPlaceableType;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffProcessingInstructions;
import org.brarimex.foundation3.xliff.XliffProcessingInstructionsKeys;

public class XliffUniversalPlaceableTypeHandler implements PlaceableTypeHandler {
    
    /**
     * Passed to UniversalPlaceableType.createInstance on every fromElement call, so each placeable
     * gets a fresh type instance built from this string.
     */
    private String _type;
    
    /**
     * Constructor
     * 
     * @param type the "universal" type
     */
    public XliffUniversalPlaceableTypeHandler( String type ) {
        _type = type;
    }
    
    /**
     * Returns true for any name, null included, because the argument is never read, so this
     * handler claims every type.
     */
    @Override
    public boolean canHandleType( String name ) {
        // The universal placeable handler accepts any type
        return true;
    }
    
    /**
     * The element's tag must match one of the branches for its case (atomic or container), since
     * the metadata calls at the end need a placeable to have been created.
     */
    @Override
    public TypedPlaceable fromElement( Element element, String placeableRef, String index ) {
        String tagName = element.getName();
        List<Node> subNodes = element.content();
        // An element counts as atomic only when it has no child nodes at all; any text child,
        // whitespace included, makes it a container.
        boolean atomicElement = subNodes.isEmpty();
        PlaceableContentBuilder contentBuilder = new XliffPlaceableContentBuilder();
        // Determine placeable metadata
        boolean required = XliffPlaceableUtils.isPlaceableRequired( element );
        boolean fake = XliffPlaceableUtils.isPlaceableFake( element );
        String displayText = XliffPlaceableUtils.getDisplayText( element );
        String equivText = XliffPlaceableUtils.getEquivalentText( element );
        String referenceId = XliffPlaceableUtils.getReferenceId( element );
        
        TypedPlaceable placeable = null;
        
        PlaceableType type = UniversalPlaceableType.createInstance( getType() );
        // Process an atomic element
        if ( atomicElement ) {
            // For an atomic element the child loop below does nothing. BPT, PH, IT and EPT
            // placeables made here are replaced by the text-based versions further down, so only
            // BX, X and EX keep the placeable built in this block.
            if ( tagName.equals( PlaceableTagName.BPT.tagName() ) ||
                tagName.equals( PlaceableTagName.BX.tagName() )) {
                
                placeable = type.createPlaceable( PlaceableClosingType.OPEN, index );
            }
            else if ( tagName.equals( PlaceableTagName.PH.tagName() ) ||
                tagName.equals( PlaceableTagName.X.tagName() ) ){
                
                    placeable = type.createPlaceable( PlaceableClosingType.STANDALONE, index );
            }
            else if ( tagName.equals( PlaceableTagName.IT.tagName() ) ){
                
                placeable = XliffPlaceableUtils.createIsolatedTypedPlaceable(
                    element, index, null, null, type );
            }
            else if ( tagName.equals( PlaceableTagName.EPT.tagName() ) ||
            tagName.equals( PlaceableTagName.EX.tagName() )){
                
                placeable = type.createPlaceable( PlaceableClosingType.CLOSE, index );
            }
        }
        
        // Process sub nodes
        Node prevNode = null;
        // prevNode trails the loop by one node so that a sub element can inspect the node directly
        // before it.
        for ( Node subNode : subNodes ) {
            // Text children are appended in document order. Node types other than text and
            // element, such as processing instructions or comments, add nothing but still become
            // prevNode.
            if ( subNode.getNodeType() == Node.TEXT_NODE ) {
                contentBuilder.addText( subNode.getText() );
            }
            else if ( subNode.getNodeType() == Node.ELEMENT_NODE ) {
                String subNodeName = subNode.getName();
                if ( "sub".equals( subNodeName ) ) {
                    Element subNodeElement = (Element) subNode;
                    String subId = subNodeElement.attributeValue( XliffAttribute.SUBID.attribute() );
                    String dataRef = subNodeElement.attributeValue( XliffAttribute.DATATYPE.attribute() );
                    String subType = subNodeElement.attributeValue( XliffAttribute.CTYPE.attribute() );
                    String paragraphId = subId;
                    // A preceding processing instruction supplies the paragraph ID;
                    // otherwise the subid attribute is used
                    if ( prevNode != null && prevNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE ) {
                        ProcessingInstruction pi = (ProcessingInstruction) prevNode;
                        // A processing instruction with any other target leaves paragraphId at the
                        // subid value. For example, children [PI with SUB target, sub] use the
                        // PI's paragraph ID, while [PI, text, sub] use the subid, because the text
                        // node sits in between.
                        if ( (XliffProcessingInstructions.SUB.target().equals( pi.getName() )) ) {
                            paragraphId = pi.getValue( XliffProcessingInstructionsKeys.PARAGRAPH_ID.key() );
                        }
                    }
                    else {
                        paragraphId = subId;
                    }
                    contentBuilder.addSubElement( paragraphId, dataRef, subType );
                }
                else {
                    // Any child element other than sub aborts the whole conversion with an
                    // unchecked exception.
                    throw new RuntimeException( Messages
                            .getString( "XliffUniversalPlaceableTypeHandler.0" ) ); //$NON-NLS-1$
                }
            }
            prevNode = subNode;
        }
        // Built once after the loop. Only the container branches use it; atomic elements take the
        // element text instead.
        PlaceableContentBuilder.PlaceableContent placeableContent = contentBuilder.getPlaceableContent();
        
        // Process a container element
        if ( !atomicElement ) {
            // Container BX, EX and X elements match none of these branches.
            if (tagName.equals( PlaceableTagName.BPT.tagName() ) )  {
                placeable =  type.createPlaceable( PlaceableClosingType.OPEN, placeableContent, index );
            }
            else if ( tagName.equals( PlaceableTagName.PH.tagName() ) ) {
                placeable = type.createPlaceable( PlaceableClosingType.STANDALONE, placeableContent, index );
            }
            else if (tagName.equals( PlaceableTagName.IT.tagName() ) ) {
                placeable = XliffPlaceableUtils.createIsolatedTypedPlaceable(
                    element, index, null, placeableContent, type );
            }
            else if ( tagName.equals( PlaceableTagName.EPT.tagName() ) ) {
                placeable =  type.createPlaceable( PlaceableClosingType.CLOSE, placeableContent, index );
            }
        }
        else {
            // Process an atomic element
            String ctext = element.getText();
            // The atomic element's text becomes the content, and these branches overwrite the
            // placeable made in the first atomic block.
            if ( tagName.equals( PlaceableTagName.BPT.tagName() ) ) {  
                placeable = type.createPlaceable( PlaceableClosingType.OPEN, ctext, index );
            }
            else if ( tagName.equals( PlaceableTagName.PH.tagName() ) ) {
                placeable = type.createPlaceable( PlaceableClosingType.STANDALONE, ctext, index );
            }
            else if (tagName.equals( PlaceableTagName.IT.tagName() )  ) {
                placeable = XliffPlaceableUtils.createIsolatedTypedPlaceable( element, index, ctext, null, type );
            }
            else if ( tagName.equals( PlaceableTagName.EPT.tagName() ) ) {
                placeable = type.createPlaceable( PlaceableClosingType.CLOSE, ctext, index );
            }
        }
        
        // Set metadata
        placeable.setRequired( required );
        // required and fake are always written. The three text values below are set only when
        // found, so otherwise whatever createPlaceable gave is kept.
        placeable.setFake( fake );
        if ( equivText != null ) {
            placeable.setEquivText( equivText );
        }
        if ( displayText != null ) {
            placeable.setDisplayText( displayText );
        }
        if ( referenceId != null ) {
            placeable.setReferenceId( referenceId );
        }
        // Keeps the raw tag name and the source element on the placeable, so tags that share a
        // closing type, such as BX and BPT, stay distinguishable.
        placeable.setTagName( tagName );
        placeable.setPlaceableElement( element );
        
     return placeable;
    }

    /**
     * Returns the constructor's string; fromElement reads the type through this getter.
     */
    public String getType() {
        return _type;
    }
}
