package org.brarimex.foundation3.xliff.splitmerge;

/**
 * Nothing is returned, so results must be written into the lists held by the argument.
 */
public interface SimplifierCallback {

    /**
     * Implementation for simplyfying of a segments
     * 
     * @param segments
     *            - the segement which need to be simplifyed as
     *            List<List<TextHolder>>
     */
    public void simplifySegments(SimplifiedSegments segments);

}
