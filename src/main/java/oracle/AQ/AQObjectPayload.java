package oracle.AQ;

/**
 * The payload of a message on an object type queue.
 *
 * @see oracle.AQ.AQOracleObjectPayload
 */
public interface AQObjectPayload
{
    /**
     * Sets the object; it must be a CustomDatum, ORAData, OracleData, SQLData or OracleStruct.
     */
    void   setPayloadData(Object data)  throws AQException;
    /**
     * Declared to throw AQException, so callers need a handler even for a read.
     */
    Object getPayloadData()             throws AQException;
}
