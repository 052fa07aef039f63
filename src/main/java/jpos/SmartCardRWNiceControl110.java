package jpos;

/**
 * Adds clearInputProperties to the 1.9 contract. Versions 1.11 to 1.14 add nothing.
 */
public interface SmartCardRWNiceControl110 extends SmartCardRWNiceControl19 {

    //------------------------------------------------------------------------
    // Smart Card Reader Writer Methods
    //------------------------------------------------------------------------

    /**
     * Clears the properties relevant to data input.
     *
     * @throws JposException
     */
    public void clearInputProperties()
            throws JposException;

}
