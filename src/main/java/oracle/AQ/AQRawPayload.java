package oracle.AQ;

/**
 * The payload of a message on a RAW queue.
 *
 * @see oracle.AQ.AQOracleRawPayload
 */
public interface AQRawPayload
{
    /**
     * Returns the payload bytes, or null if none were set.
     */
    byte[] getBytes();

    /**
     * Sets the payload to the first length bytes of data.
     */
    void   setBytes(byte[] data, int length)  throws AQException;
}
