package org.brarimex.foundation3.exchangeproject;

public class ExchangeProjectConstants
{
    /**
     * The name of the extension an archive of {@link ExchangedProject} will have.
     */
    public static final String EXCHANGE_PROJECT_EXTENSION = "glp";
    /**
     * The name of the extension an archive of {@link ExchangedProject} will have with "." at the begining of String.
     */
    public static final String DOT_EXCHANGE_PROJECT_EXTENSION = "." + EXCHANGE_PROJECT_EXTENSION;
    /**
     * This constant specifies the pretty name of the extension used for project archive for better readability.
     */
    public static final String EXCHANGE_PROJECT_PRETTY_NAME = "Exchanged Project";
}
