package org.brarimex.foundation3.translationservice.placeablencoder;

/**
 * Encoder for the Microsoft service, which returns the markers and the text beside them as they
 * were sent, so encoding and decoding are those of the default encoder.
 */
public class MicrosoftTranslatePlaceableEncoder extends DefaultPlaceableEncoder {

    public MicrosoftTranslatePlaceableEncoder() {
        super();
    }
}
