/*
 * Checks that the placeable encoders replace inline markup, entities and the whitespace around
 * them with numbered br markers, and restore them on decode.
 */
package org.brarimex.foundation3.translationservice.placeablencoder;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class PlaceableEncoderTest {
    private static final String SOURCE = "a <ph>$1 \\x</ph>  b\t<bpt id=\"1\">&lt;i&gt;</bpt>c<ept id=\"1\">&lt;/i&gt;</ept> <x id=\"2\"/> &#160; &amp; d";

    private static final String TARGET = "A <ph>$1 \\x</ph>  B\t<bpt id=\"1\">&lt;i&gt;</bpt>C<ept id=\"1\">&lt;/i&gt;</ept> <x id=\"2\"/> &#160; &amp; D";

    /**
     * Six markers are numbered from 0 in order of appearance. Decoding the upper-cased form still
     * restores the originals, so marker matching ignores case.
     */
    private static final String ENCODED = "a<br id='0'>b<br id='1'>c<br id='2'><br id='3'><br id='4'><br id='5'>d";

    @Test
    public void roundTrips() {
        for (AbstractPlaceableEncoder encoder : List.of(new DefaultPlaceableEncoder(), new GoogleTranslatePlaceableEncoder(false),
                new GoogleTranslatePlaceableEncoder(true), new MicrosoftTranslatePlaceableEncoder())) {
            assertEquals(ENCODED, encoder.encodePlaceables(SOURCE));
            assertEquals(TARGET, encoder.decodePlaceables(ENCODED.toUpperCase()));
        }
    }

    @Test
    public void premiumDecodingDropsTheSpacesTheServiceAdds() {
        GoogleTranslatePlaceableEncoder premium = new GoogleTranslatePlaceableEncoder(true);
        // Encoding must come first, since decoding rebuilds the markup from what this encoder
        // recorded. The premium decoder also accepts double quotes and drops the spaces added
        // around markers.
        premium.encodePlaceables(SOURCE);
        assertEquals(SOURCE, premium.decodePlaceables("a <br id='0'> b <br id='1'> c <br id=\"2\"><br id='3'><br id='4'><br id='5'> d"));
    }
}
