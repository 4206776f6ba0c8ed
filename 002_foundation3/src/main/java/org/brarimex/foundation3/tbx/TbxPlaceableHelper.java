package org.brarimex.foundation3.tbx;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.brarimex.foundation3.placeables.BreakPlaceableType;
import org.brarimex.foundation3.placeables.HyperlinkPlaceableType;
import org.brarimex.foundation3.placeables.PlaceableManager;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PlaceableTypeHandler;
import org.brarimex.foundation3.placeables.StylePlaceableType;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.tbx.placeables.TbxPlaceableManager;
import org.brarimex.foundation3.tbx.placeables.TbxPlaceableTypeHandler;

/**
 * Helper class for converting TBX XML elements into TextHolders.
 */
public class TbxPlaceableHelper
{
    /**
     * Holds the type attribute of each open bpt/bx until a matching ept/ex closes it. It lives as
     * long as the helper, so unclosed openings carry over into later conversions by the same
     * instance.
     */
    private Stack<Attribute> _openedTypeStack;

    private PlaceableManager _placeableManager;

    /**
     * Constructor. This creates a PlaceableHelper using a default
     * implementation of the PlaceableManager and the supported TBX placeables.
     */
    public TbxPlaceableHelper()
    {
        _placeableManager = getDefaultPlaceableManager();
        _openedTypeStack = new Stack<Attribute>();
    }

    /**
     * Constructor. This allows specifying your own implementation of the PlaceableManager.
     * 
     * @param placeableManager
     *            a PlaceableManager implementation
     */
    public TbxPlaceableHelper(PlaceableManager placeableManager)
    {
        _placeableManager = placeableManager;
        _openedTypeStack = new Stack<Attribute>();
    }

    /**
     * Converts a list of XML-like content from a dom4j structure to a list of
     * TextHolders.
     * 
     * @param content
     *            list of nodes from a TBX element
     * @return list of TextHolders
     */
    public List<TextHolder> convertElementContentToTextHolderList(List<Node> content)
    {
        List<TextHolder> textHolderList = new ArrayList<TextHolder>();

        // Nodes are converted in document order. Elements must be supported placeables and text
        // nodes become plain TextHolders. Comments, CDATA and any other node type throw.
        for (Node node : content)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                if (!validPlaceable(node.getName()))
                {
                    throw new RuntimeException(Messages.getString("TbxPlaceableHelper.0"));
                }
                textHolderList.add(createPlaceableInstance((Element) node));
            }
            else if (node.getNodeType() == Node.TEXT_NODE)
            {
                textHolderList.add(createTextInstance(node.getText()));
            }
            else
            {
                throw new RuntimeException(Messages.getString("TbxPlaceableHelper.1"));
            }
        }

        return textHolderList;
    }

    /**
     * Create the correct placeable instance based on the XML element.
     * 
     * @param e
     *            the Element this placeable is representing
     * @return an instance of one of the TBX supported Placeable types
     */
    private TextHolder createPlaceableInstance(Element e)
    {
        // First, find the type and index based on the XML element. Then
        // create the appropriate Placeable instance based on that information.
        String placeableName = e.getName();
        String type;
        Attribute attrType = null;

        // Opening tags must carry a type, and it is pushed so the closing tag can reuse it.
        if (placeableName.equals(PlaceableTagName.BPT.tagName()) || placeableName.equals(PlaceableTagName.BX.tagName()))
        {
            // <bpt type="x-bold" id="x1"> and <bx type="x-span" id="x1">
            attrType = e.attribute(TbxAttribute.TYPE.attribute());
            // The type is saved for when the placeable is closed,
            // once the placeable has been created below
            if (attrType == null)
            {
                throw new RuntimeException(Messages.getString("TbxPlaceableHelper.2"));
            }
        }
        else if (placeableName.equals(PlaceableTagName.EPT.tagName())
                || placeableName.equals(PlaceableTagName.EX.tagName()))
        {
            // <ept id="12">, </ept>
            // <ex id="e1"/>
            if (!getOpenedTypeStack().isEmpty())
            {
                attrType = getOpenedTypeStack().pop();
            }
            else
            {
                throw new RuntimeException(Messages.getString("TbxPlaceableHelper.5"));
            }
        }
        else
        {
            // <ph type="x-img-alt" id="x1"/>
            attrType = e.attribute(TbxAttribute.TYPE.attribute());
        }
        // Reached for ph and the other non-paired tags when they have no type attribute.
        if (attrType == null)
        {
            throw new RuntimeException(Messages.getString("TbxPlaceableHelper.2"));
        }

        // Now, pull out the index for the Placeable - this is the TbxId
        Attribute attrId = e.attribute(TbxAttribute.ID.attribute());

        // Every placeable needs an id; its value becomes the placeable index.
        if (attrId == null)
        {
            throw new RuntimeException(Messages.getString("TbxPlaceableHelper.3"));
        }
        else
        {
            type = attrType.getValue();
            String index = attrId.getValue();

            // With the type and index, create the Placeable as normal
            PlaceableTypeHandler handler = getPlaceableManager().getPlaceableTypeHandler(type);
            // Merges adjacent text nodes inside the source element before the handler reads it.
            // This changes the caller's DOM.
            e.normalize();
            TypedPlaceable placeable = handler.fromElement(e, type, index);

            if (placeable != null)
            {
                if (placeableName.equals(PlaceableTagName.BPT.tagName()) || placeableName.equals(PlaceableTagName.BX.tagName()))
                {
                    getOpenedTypeStack().push(attrType);
                }
                return placeable;
            }
            else
            {
                throw new RuntimeException(Messages.getString("TbxPlaceableHelper.4"));
            }

        }
    }

    /**
     * Create the TextHolder instance from a string value.
     * 
     * @param text
     *            the value to create the instance for
     * @return a TextHolder instance with the value
     */
    private TextHolder createTextInstance(String text)
    {
        return new TextHolder(text);
    }

    /**
     * Creates the default PlaceableManager with handlers for the supported
     * TBX placeables.
     */
    private PlaceableManager getDefaultPlaceableManager()
    {
        PlaceableManager defaultPlaceableManager = new TbxPlaceableManager();
        // Only style, hyperlink and break types get handlers by default.
        defaultPlaceableManager.addPlaceableTypeHandler(new TbxPlaceableTypeHandler(StylePlaceableType.values()));
        defaultPlaceableManager.addPlaceableTypeHandler(new TbxPlaceableTypeHandler(new HyperlinkPlaceableType()));
        defaultPlaceableManager.addPlaceableTypeHandler(new TbxPlaceableTypeHandler(BreakPlaceableType.values()));

        return defaultPlaceableManager;
    }

    /** @return the openedTypeStack */
    private Stack<Attribute> getOpenedTypeStack()
    {
        return _openedTypeStack;
    }

    /** @return the placeableManager */
    private PlaceableManager getPlaceableManager()
    {
        return _placeableManager;
    }

    /**
     * Checks that the placeable tag is supported by TBX.
     * 
     * @param placeableName
     *            the name of the placeable tag
     * @return whether or not the placeable tag is supported by TBX
     */
    private boolean validPlaceable(String placeableName)
    {
        // Only bpt, ept, ph, bx and ex are accepted, and the names are compared case-sensitively.
        return (placeableName.equals(PlaceableTagName.BPT.tagName()) || placeableName.equals(PlaceableTagName.EPT
                .tagName()) || placeableName.equals(PlaceableTagName.PH.tagName())
                || placeableName.equals(PlaceableTagName.BX.tagName()) || placeableName
                    .equals(PlaceableTagName.EX.tagName()));
    }
}
