package jpos;

/**
 * The JavaPOS Control of the Smart Card Reader Writer 1.9
 */
public  interface SmartCardRWKsNetControl19 extends SmartCardRWKsNetControl18 {

    public boolean getCapCompareFirmwareVersion() throws JposException;

    public boolean getCapUpdateFirmware() throws JposException;

    /**
     * value is a one-element array that receives the comparison result.
     */
    public void compareFirmwareVersion(String pathName, int[] value) throws JposException;

    public void updateFirmware(String pathName) throws JposException;
}
