package oracle.AQ;

/**
 * A handle to a queue table in the database, as returned by AQSession.createQueueTable and
 * AQSession.getQueueTable.
 *
 * @see oracle.AQ.AQOracleQueueTable
 */
public interface AQQueueTable
{
    /**
     * The owner as given when the handle was made; null or empty means the current schema.
     */
    String  getOwner();
    String  getName();
    boolean isSecure();
}
