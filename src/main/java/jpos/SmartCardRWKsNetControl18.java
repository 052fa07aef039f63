package jpos;

import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateListener;

/**
 * JPOS interface for Smart Card writer reader 1.8
 *
 */
public interface SmartCardRWKsNetControl18 extends BaseControl {

    /**
     * Identifies the latest asynchronous output request so the completion report can be matched to
     * it.
     */
    public int getOutputID() throws JposException;
    

    /**
     * Get the power Notify If the power Notify is <code>JPOS_PN_ENABLED</code>
     * one receive the <code>StatusUpdateEvent</code>
     *
     * @return the power Notify
     * @throws JposException
     */
    public int getPowerNotify() throws JposException;

    public void setPowerNotify(int powerNotify) throws JposException;


    /**
     * Get the power State this state is detected by sensor
     *
     * @return the power state.
     * @throws JposException
     */
    public int getPowerState() throws JposException;

    /**
     * Indicates the card sensor capability of this device.
     *
     * @return the card sensor capability
     * @throws JposException
     */
    public int getCapSCPresentSensor() throws JposException;

    /**
     * Indicates the type of the power reporting in this device. Valid values:
     * <ul>
     * <li>JPOS_CPR_NONE - No power reporting, no USB device available</li>
     * <li>JPOS_CPR_STANDARD - Power reporting for standard jpos features</li>
     * </ul>
     * @throws JposException
     */
    public int getCapPowerReporting() throws JposException;


    /**
     * Indicates the existence of the device slots.
     *
     * @return 0 if no SC slot available 1 if one SC slot available, etc
     * @throws JposException
     */
    public int getCapSCSlots() throws JposException;

    /**
     * Indicates if the smart card reader has statistics reporting capabilities.
     *
     *
     */
    public boolean getCapStatisticsReporting() throws JposException;

    /**
     * enable the updating of the device statistics.
     *
     */
    public boolean getCapUpdateStatistics() throws JposException;

    /**
     * Indicates the ability to detect card errors.
     *
     */
    public boolean getCapCardErrorDetection() throws JposException;

    /**
     * Bit mask built from SC_CMODE_TRANS, SC_CMODE_BLOCK, SC_CMODE_APDU and SC_CMODE_XML.
     */
    public int getCapInterfaceMode() throws JposException;

    /**
     * Built from SC_CMODE_ISO and SC_CMODE_EMV.
     */
    public int getCapIsoEmvMode() throws JposException;

    /**
     * Bit mask built from SC_CTRANS_PROTOCOL_T0 and SC_CTRANS_PROTOCOL_T1.
     */
    public int getCapTransmissionProtocol() throws JposException;

    public boolean getTransactionInProgress() throws JposException;

    public int getSCPresentSensor() throws JposException;

    /**
     * The currently selected slot.
     * @return the Slot
     * @throws JposException
     */
    public int getSCSlot() throws JposException;

    /**
     * The currently selected slot.see capSCSlots to find out what the pssible range of this property is
     * @throws JposException
     */
    public void setSCSlot(int scSlot) throws JposException;

    /**
     * Holds SC_MODE_ISO or SC_MODE_EMV. Those share values with SC_MODE_TRANS and SC_MODE_BLOCK.
     */
    public int getIsoEmvMode() throws JposException;

    public void setIsoEmvMode(int isoEmvMode) throws JposException;

    /**
     * Holds SC_TRANS_PROTOCOL_T0 or SC_TRANS_PROTOCOL_T1.
     */
    public int getTransmissionProtocol() throws JposException;

    public int getInterfaceMode() throws JposException;

    /**
     * Sets the interface mode of this device which could be <code>SC_MODE_ISO</code>, <code>SC_MODE_EMV</code> or <code>SC_MODE_APDU</code>
     */
    public void setInterfaceMode(int interfaceMode) throws JposException;

    /**
     * Get the DataEventEnabled
     *
     * @return true if data event is enabled, false otherwise.
     */
    public boolean getDataEventEnabled() throws JposException;


    /**
     * Under JavaPOS this drops back to false after each DataEvent, so the caller sets it again to
     * get the next event.
     */
    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException;

    /**
     * Indicates the number of items inside of the fifo.
     *
     * @return the number of items inside of the fifo.
     */
    public int getDataCount() throws JposException;

    /**
     * Add a DataListener concerning data reading from card
     */
    public void addDataListener(DataListener l);


    /**
     * remove a DataListener concerning data reading from card
     */
    public void removeDataListener(DataListener l);

    /**
     * Add a ErrorListener concerning errors reading from card
     */
    public void addErrorListener(ErrorListener l);


    /**
     * remove a ErrorListener concerning errors reading from card
     */
    public void removeErrorListener(ErrorListener l);


    /**
     * Add a StatusUpdateListener concerning power state changes
     */
    public void addStatusUpdateListener(StatusUpdateListener l);

    /**
     * remove a StatusUpdateListener concerning power state changes
     */
    public void removeStatusUpdateListener(StatusUpdateListener l);

    /**
     * Add a OutputCompleteListener concerning directIO commands
     */
    public void addOutputCompleteListener(OutputCompleteListener l);


    /**
     * remove a OutputCompleteListener concerning directIO commands
     */
    public void removeOutputCompleteListener(OutputCompleteListener l);

    /**
     * Wait for a card to be inserted within the timeout period
     *
     * @param timeout the timeout in millisecond
     */
    public void beginInsertion(int timeout) throws JposException;

    /**
     * Ends the wait started by beginInsertion. Call it after an insertion is detected.
     */
    public void endInsertion() throws JposException;

    /**
     * Waits up to timeout milliseconds for the card to leave. Pair it with endRemoval.
     */
    public void beginRemoval(int timeout) throws JposException;

    public void endRemoval() throws JposException;

    /**
     * arg0 is an SC_READ_DATA-style action. Count and data come back in element 0 of the
     * one-element arrays.
     */
    public void readData(int arg0, int[] arg1, String[] arg2) throws JposException;

    /**
     * The same read, but data is an Object. Interface methods are public even without the
     * modifier.
     */
    void readData(int arg0, int[] arg1, Object arg2) throws JposException;


    /**
     * arg0 is an SC_STORE_DATA-style action and arg1 is the length of arg2.
     */
    public void writeData(int arg0, int arg1, String arg2) throws JposException;


    public void clearOutput() throws JposException;


    public void clearInput() throws JposException;

    /**
     * Device-specific getter and setter pairs outside the JavaPOS property set.
     */
    public byte[] getIcCardStatus() throws JposException;

    public void setIcCardStatus(byte[] icCardStatus) throws JposException;

    public byte[] getParsedIcCardData() throws JposException;

    public void setParsedIcCardData(byte[] parsedIcCardData) throws JposException;

    /**
     * Result code that goes with getParsedIcCardData.
     */
    public int getReceivedIcCardDataResultCode() throws JposException;

    public void setReceivedIcCardDataResultCode(int receivedIcCardDataResultCode) throws JposException;


    public byte[] getParsedIntegrityData() throws JposException;

    public void setParsedIntegrityData(byte[] parsedIntegrityData) throws JposException;

    /**
     * Result code that goes with getParsedIntegrityData.
     */
    public int getReceivedIntegrityDataResultCode() throws JposException;

    public void setReceivedIntegrityDataResultCode(int receivedIntegrityDataResultCode) throws JposException;

    /**
     * One-element array: the request goes in slot 0 and the result comes back in the same slot.
     */
    public void retrieveStatistics(String[] statisticsBuffer) throws JposException;

    public void resetStatistics(String statisticsBuffer) throws JposException;

    public void updateStatistics(String statisticsBuffer) throws JposException;

    public void removeDirectIOListener(DirectIOListener arg0);

    /**
     * Add a DirectIOListener concerning DirectIO
     */
    public void addDirectIOListener(DirectIOListener arg0);
}
