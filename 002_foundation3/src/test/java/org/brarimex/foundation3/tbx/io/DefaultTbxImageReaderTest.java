/*
 * Checks that DefaultTbxImageReader passes on only those binary refObjects that some term entry
 * references through a descrip whose type is in the given set, here figure. Each image reaches an
 * ImportImagesCallback, which collects it in a list. The test then checks the image id, the id of
 * the referring entry, the referring attribute type and the raw text of the first item.
 */
package org.brarimex.foundation3.tbx.io;

import static org.brarimex.foundation3.tbx.io.DefaultTbxTermEntryReaderTest.stream;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.brarimex.foundation3.callback.ImportImagesCallback;
import org.brarimex.foundation3.tbx.TbxImage;
import org.brarimex.foundation3.tbx.TbxImageItem;
import org.junit.Test;

public class DefaultTbxImageReaderTest {

    @Test
    public void readsImagesUsedByEntries() {
        String tbx = "<martif type=\"TBX\"><martifHeader><fileDesc/></martifHeader><text><body>"
                + "<termEntry id=\"c1\"><descrip type=\"figure\" target=\"img1\"/>"
                + "<langSet xml:lang=\"en\"><tig><term>logo</term></tig></langSet></termEntry></body>"
                + "<back><refObjectList type=\"binaryData\">"
                + "<refObject id=\"img1\"><item type=\"data\">89504E47</item><item type=\"name\">logo.png</item></refObject>"
                + "<refObject id=\"img2\"><item type=\"data\">FFD8</item></refObject>"
                + "</refObjectList></back></text></martif>";
        final List<TbxImage> images = new ArrayList<TbxImage>();

        // The reader takes the stream and the descrip types to follow. The callback receives each
        // image as Object, so the cast relies on the reader handing over TbxImage instances.
        new DefaultTbxImageReader(stream(tbx), Set.of("figure")).readImages(new ImportImagesCallback() {
            public void handleImage(Object image) {
                images.add((TbxImage) image);
            }
        });

        // img2 is not referenced by any entry.
        assertEquals(1, images.size());
        TbxImage image = images.get(0);
        assertEquals("img1", image.getId());
        assertEquals("c1", image.getTermEntryId());
        assertEquals("figure", image.getAttributeType());
        // Only the first item, the data item, is checked; the name item that follows it in img1 is
        // not examined.
        TbxImageItem data = image.getImageItemIterator().next();
        assertEquals("data", data.getType());
        assertEquals("89504E47", data.getContent().get(0).getText());
    }
}
