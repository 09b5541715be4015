package oracle.AQ;

import java.sql.Connection;

/**
 * A session between the AQ API and the queueing database over one JDBC connection. It creates
 * and looks up queue tables and queues, listens on agents and administers AQ agents.
 *
 * @see oracle.AQ.AQOracleSession
 * @see oracle.AQ.AQDriverManager#createAQSession
 */
public interface AQSession
{
    /**
     * owner follows AQQueueTable.getOwner: null or empty means the current schema.
     */
    AQQueueTable createQueueTable(String owner, String queue_table,
                                  AQQueueTableProperty qt_property)
                                                          throws AQException;

    /**
     * With autonomous true the DDL runs in its own transaction.
     */
    AQQueueTable createQueueTable(String owner, String queue_table,
                                  AQQueueTableProperty qt_property,
                                  boolean autonomous)     throws AQException;

    /**
     * Properties of the returned table are read back from ALL_QUEUE_TABLES (see
     * AQQueueTableProperty).
     */
    AQQueueTable getQueueTable(String owner, String queue_table)
                                                          throws AQException;

    /**
     * Fields of queue_property that were never set reach dbms_aqadm as SQL NULL.
     */
    AQQueue      createQueue(AQQueueTable queue_table, String queue_name,
                             AQQueueProperty queue_property)
                                                          throws AQException;

    AQQueue      createQueue(AQQueueTable queue_table, String queue_name,
                             AQQueueProperty queue_property,
                             boolean autonomous)          throws AQException;

    /**
     * The queue's properties are read back from ALL_QUEUES (see AQQueueProperty).
     */
    AQQueue      getQueue(String owner, String queue_name) throws AQException;

    /**
     * Returns the agent for which a message is available, or null when the wait timed out.
     */
    AQAgent      listen(AQAgent[] agent_list, int wait)   throws AQException;

    Connection   getDBConnection()                        throws AQException;

    void createAQAgent(String agent_name)                 throws AQException;

    void createAQAgent(String agent_name, boolean enable_http,
                       boolean enable_smtp, String certificate_location)
                                                          throws AQException;

    void alterAQAgent(String agent_name, boolean enable_http,
                      boolean enable_smtp, String certificate_location)
                                                          throws AQException;

    void dropAQAgent(String agent_name)                   throws AQException;

    void enableDBAccess(String agent_name, String db_username)
                                                          throws AQException;

    void disableDBAccess(String agent_name, String db_username)
                                                          throws AQException;

    /**
     * Releases the session's statements; the JDBC connection stays open.
     */
    void close();
}
