/*
 * Implements a JMS connection over an Oracle database that answers both the queue and the topic
 * connection interfaces. Each constructor builds an AQjmsDBConnMgr from a different source (user
 * and host details, a URL, a caller's JDBC connection, a DataSource or an OCI pool) and then calls
 * initialize to fix the connection type, which later decides which session factory may be used.
 * Session creation borrows a database connection from that manager, lazily assigns a GUID-based
 * connection id and hands the database connection to the new AQjmsSession. A static table maps
 * temporary destinations to the connection that registered them, so closing either the connection
 * or the destination drops the backing queue. An optional exception listener is created on first
 * use and is resumed and suspended by start and stop.
 */
package oracle.jms;

import jakarta.jms.ConnectionConsumer;
import jakarta.jms.ConnectionMetaData;
import jakarta.jms.Destination;
import jakarta.jms.ExceptionListener;
import jakarta.jms.JMSException;
import jakarta.jms.Queue;
import jakarta.jms.QueueConnection;
import jakarta.jms.QueueSession;
import jakarta.jms.ServerSessionPool;
import jakarta.jms.Session;
import jakarta.jms.Topic;
import jakarta.jms.TopicConnection;
import jakarta.jms.TopicSession;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.pool.OracleOCIConnectionPool;

public class AQjmsConnection extends AQjmsObject implements QueueConnection, TopicConnection {

    /**
     * Set by initialize to 10, 20 or 30; createQueueSession accepts only 10 and createTopicSession
     * only 20, while the two-argument createSession checks no type at all.
     */
    int                    conn_type;
    AQjmsConnectionMetaData metadata = null;
    /**
     * Created lazily by the first setExceptionListener call and set back to null by preClose, so
     * null means no listener wrapper exists and setPingPeriod will refuse to run.
     */
    AQjmsExceptionListener  m_el = null;

    /**
     * Counter behind getTempCount; it only grows and nothing in this class resets it.
     */
    int m_tempCount = 0;

    // temporary destination -> owning connection
    static Hashtable s_temps = new Hashtable();

    /**
     * Hex form of a database GUID, filled in by setConnectionID the first time a session is
     * created; each session factory calls setConnectionID only while this is still null, so the
     * value then stays fixed.
     */
    String connection_id   = null;

    /**
     * Null until setClientID is called; while null, getClientIDForce reports the database user
     * name instead.
     */
    String clientID = null;

    // Spec compliance flag, defaults to AQjmsConstants.IS_COMPLIANT.
    private boolean compliant = AQjmsConstants.IS_COMPLIANT;

    // Whether to use Temp Lobs
    private boolean m_usetemplobs = AQjmsConstants.IS_USETEMPLOBS;

    // Connection management
    AQjmsDBConnMgr connMgr = null;

    /**
     * Set by start, stop, getMetaData, setClientID, the exception listener accessors and the
     * session factories that take a transacted flag; once true, setClientID refuses to run.
     */
    private boolean m_touched = false;  //indicates whether use connection yet


    /**
     * Like every constructor below that takes connection details, this one does two steps: build
     * the connection manager from its arguments, then let initialize validate the type, which
     * closes the manager again if the type is rejected.
     */
    AQjmsConnection(String user,
                    String port,
                    int port_no,
                    String db,
                    String password,
                    String driver,
                    int conn_type) throws JMSException
    {
        super("Connection", null);
        
        connMgr = new AQjmsDBConnMgr(user,
                                     port,
                                     port_no,
                                     db,
                                     password,
                                     driver,
                                     false);

        // Call to initialize based on the connection type.
        initialize(conn_type);
    }

    AQjmsConnection(String              url,
		            Properties          info,
                    int                 conn_type) throws JMSException
    {
        super("Connection", null);
        
        connMgr = new AQjmsDBConnMgr(url, info, false);

        // Call to initialize based on the connection type.
        initialize(conn_type);
    }

    AQjmsConnection(String url,
                    String user,
                    String password,
                    int    conn_type) throws JMSException {
        super("Connection", null);
        
        connMgr = new AQjmsDBConnMgr(url,
                                     user,
                                     password, 
                                     false);

        // Call to initialize based on the connection type.
        initialize(conn_type);
    }

    /**
     * Wraps a JDBC connection supplied by the caller instead of opening a new one.
     */
    AQjmsConnection(Connection jdbc_connection, int type) 
        throws JMSException {
        super("Connection", null);
        
        connMgr = new AQjmsDBConnMgr(jdbc_connection);

        // Call to initialize based on the connection type.
        initialize(type);

        AQjmsOracleDebug.trace(5, "AQjmsConnectionn ctor (user jdbc conn)",
            "connection: " + jdbc_connection +
            " type: " + type);
    }

    AQjmsConnection(DataSource  datasource, 
                    String      username, 
                    String      password, 
                    int type) 
        throws JMSException {
        super("Connection", null);
        
        connMgr = new AQjmsDBConnMgr(datasource, username, password);

        // Call to initialize based on the connection type.
        initialize(type);

        AQjmsOracleDebug.trace(5, "AQjmsConnectionn ctor (datasource)",
            " type: " + type);
    }

    AQjmsConnection(oracle.jdbc.pool.OracleOCIConnectionPool pool, int type) 
        throws JMSException {
        super("Connection", null);
        
        connMgr = new AQjmsDBConnMgr(pool);

        // Call to initialize based on the connection type.
        initialize(type);

        AQjmsOracleDebug.trace(5, "AQjmsConnectionn ctor (oci connection pool)",
            " type: " + type);
    }

    /**
     * Does not call initialize, so connMgr stays null and conn_type stays 0.
     */
    AQjmsConnection() {
        super("Connection", null);
    }

    /**
     * Accepts only the three type codes; a value such as 40 makes it close the manager the
     * constructor just opened, ignoring any failure of that close, and then raise error 127. This
     * way the manager is released before the error propagates. Metadata is created only after the
     * type is accepted.
     */
    void initialize(int conn_type) throws JMSException {

        // validate the type field (10 = queue, 20 = topic, 30 = generic)
        if ((conn_type == 10) ||
            (conn_type == 20) ||
            (conn_type == 30))
            this.conn_type = conn_type;
        else
        {
           // Release the underlying connection before failing
           if (connMgr != null)
           {
              try {
                  connMgr.close();
              } catch (Exception e)
              { }
           }

            AQjmsError.throwEx(127);
        }

        metadata = new AQjmsConnectionMetaData();
        m_el = null;
    }

    String getUserName() {
        return connMgr.getUserName();
    }

    /**
     * Raises illegal-state error 114 once the connection is closed; otherwise it reports the
     * explicit client id or, when none is set, the database user name.
     */
    public String getClientID() throws JMSException {
        if (isClosed())
            AQjmsError.throwIllegalStateEx(114, null);
        return getClientIDForce();
    }

    /**
     * Skips the closed check, so internal callers can still read the id after close.
     */
    String getClientIDForce() {
        if (clientID == null)
            return getUserName();
        else
            return clientID;
    }

    /**
     * Allowed only once and only before any other operation has marked the connection as used;
     * because it sets m_touched itself, a second call fails with error 240 even when nothing else
     * has happened in between.
     */
    public synchronized void setClientID(String clientID) throws JMSException
    {
        if (isClosed())
            AQjmsError.throwIllegalStateEx(114, null);

        // The client ID can only be set before the connection is used.
        if (m_touched)
            AQjmsError.throwIllegalStateEx(240, null);
        m_touched = true;

        this.clientID = clientID;
    }

    /**
     * Returns the single metadata object built in initialize, and this call also counts as using
     * the connection.
     */
    public synchronized ConnectionMetaData getMetaData() throws JMSException {
        if (isClosed())
            AQjmsError.throwIllegalStateEx(114, null);
        m_touched = true;

        return metadata;
    }

    /**
     * On the first call the listener wrapper is bound to a database connection from
     * getConnection(true) and is resumed only if the connection is already started; otherwise
     * start resumes it later. Later calls only swap the user listener inside the same wrapper.
     */
    public synchronized void setExceptionListener(ExceptionListener el)
        throws JMSException {
        
        // Make sure the connection is open.
        if (isClosed())
            AQjmsError.throwIllegalStateEx(114, null);

        m_touched = true;

        if (m_el != null) { //update the listener
            m_el.setExceptionListener(el);
        }
        else {
                                //connection must exist
            AQjmsGeneralDBConnection conn = connMgr.getConnection(true);
            m_el = new AQjmsExceptionListener(conn);

            // IMP: Start the listener only when user has set the first listener.
            if (isStarted())
                m_el.resumeExceptionListener();

            m_el.setExceptionListener(el);
        }
    }

    /**
     * Returns null while no wrapper exists yet, that is, before the first setExceptionListener
     * call.
     */
    public synchronized ExceptionListener getExceptionListener()
        throws JMSException {
        if (isClosed())
            AQjmsError.throwIllegalStateEx(114, null);
        m_touched = true;

        if (m_el != null)
            return m_el.getExceptionListener();
        else
            return null;
    }

    boolean getCompliant()
    {
        return compliant;
    }

    void setCompliant(boolean value)
    {
        compliant = value;
        AQjmsOracleDebug.trace(4, "AQjmsConnection.setCompliant", "Current <compliant> is set to:" + compliant);
    }
    
    /**
     * Method used by other classes to retrieve whether to use Temp Lobs 
     * @return m_usetemplobs
     */
    protected boolean isUseTempLobs()
    {
        return m_usetemplobs;
    }
    
    /**
     * Setting usetemplobs, for set method exposed to user.
     * @param usetemplobs
     */
    void setUseTempLobs(boolean usetemplobs)
    {
        this.m_usetemplobs = usetemplobs;
        AQjmsOracleDebug.trace(4, "AQjmsConnection.setUseTempLobs", "Set usetemplobs to:" + usetemplobs);
    }
    
    public synchronized void start() throws JMSException {
        m_touched = true;

        /* IMP: Do not throw even if the connection is closed. */
        // Although starting a closed connection is not an error,
        // it is unlikely to be an intended operation.
        startAll("start");
        // A listener installed before start was left suspended by setExceptionListener; this is
        // the point where it begins running.
        if (m_el != null)
            m_el.resumeExceptionListener();
    }

    /**
     * Calls stopAll first, then suspends the listener. When JMS notification is enabled,
     * handleJMSNotification runs afterwards; if it times out, the started state is rebuilt and
     * error 256 is raised, so a failed stop leaves the connection running as before.
     */
    public synchronized void stop() throws JMSException {
        m_touched =true;
        stopAll("stop");
        if (m_el != null)
            m_el.suspendExceptionListener(); 

        try 
        {
            if (AQjmsConstants.useJmsNotification())
                handleJMSNotification();
        }
        catch (TimeoutException e)
        {
            // restore the started state before reporting the failure
            m_touched = true;
            startAll("start");
            if ( m_el != null )
                m_el.resumeExceptionListener();

            AQjmsError.throwEx(256);
        }

    }

    public void close() throws JMSException {
        super.close();
    }

    /**
     * Closes the exception listener and clears m_el; afterwards setPingPeriod fails and
     * getPingPeriod falls back to its default.
     */
    protected synchronized void preClose() { 
        AQjmsOracleDebug.trace(4, "AQjmsConnection.preClose", "ENTRY");

        if (m_el != null)
        {
            m_el.close();
            m_el = null;
        }

        AQjmsOracleDebug.trace(4, "AQjmsConnection.preClose", "EXIT");
    }

    /**
     * Works in three steps: take this connection's temporary destinations out of the shared table,
     * drop their queues in the database, then close the manager.
     */
    protected synchronized void localClose() throws JMSException { 
        AQjmsOracleDebug.trace(4, "AQjmsConnection.localClose", "ENTRY");

        // Begin anonymous block to close all temp destinations
        Vector vector_dest = new Vector();

        // Only keys whose value is this very connection (compared by identity) are taken. They are
        // removed while the table lock is held, so findCloseTemp running on another thread cannot
        // pick the same destination and drop it twice.
        synchronized (s_temps) {
            Enumeration e = s_temps.keys();
            for ( ; e.hasMoreElements(); ) {
                Object key = e.nextElement();

                // Check if the associated value is me.
                if (s_temps.get(key) == this) {
                    vector_dest.addElement(key);
                    s_temps.remove(key);
                }
            }
        }   // close(sync) on s_temps

        // The database work runs outside the s_temps lock so that other connections can register
        // or close temporaries meanwhile. One borrowed connection is passed to every closeTemp
        // call, so none of those calls opens its own.
        if (vector_dest.size() > 0)
        {

            AQjmsGeneralDBConnection genconn = connMgr.getConnection(true);
            Connection conn = genconn.getDBConnection();
            for (int i=0; i < vector_dest.size(); i++) {
                AQjmsDestination dest = 
                    (AQjmsDestination) vector_dest.elementAt(i);
                // A failure on one destination is ignored so the remaining ones are still dropped
                // and the close continues.
                try {
                    closeTemp(conn, dest);
                }
                catch (Exception exc){
                }
            }
            genconn.close();
        }
        // End anonymous block to close all temp destinations. 
        //
        // genconn is closed at this time, if used. We don't want to move
        // to the next step (closing the phys conn) while phys conn is in use.

        // Close the Physical Connection
        connMgr.close(); 

        AQjmsOracleDebug.trace(5, "AQjmsConnection.closeConnectionResources", "Connection closed");
    }

    /**
     * Only a queue-type connection (10) may use this method; a topic connection gets error 107
     * naming TopicConnection, and a generic one gets error 107 naming Connection.
     */
    public synchronized QueueSession createQueueSession(
        boolean transacted, int acknowledgeMode) throws JMSException {

        AQjmsSession result = null; 

        // Make sure the connection is open.
        if (isClosed())
            AQjmsError.throwIllegalStateEx(114, null);

        m_touched = true;
        if (conn_type != 10)
        {
            AQjmsError.throwEx(107, (conn_type == 20) ? "TopicConnection":
              "Connection");     
        }

        // Getting the connection of type "false".
        AQjmsGeneralDBConnection conn = connMgr.getConnection(false);
        try
        {
            try
            {
                Connection dbconn = conn.getDBConnection();

                // The first session created on this connection fixes connection_id; because the
                // method is synchronized, two sessions cannot both generate one.
                if (connection_id == null)
                    setConnectionID(dbconn);

                result = 
                    new AQjmsSession(this, 
                                     acknowledgeMode, 
                                     transacted, 
                                     10, 
                                     conn);
            }
            catch (JMSException exc) {
                AQjmsOracleDebug.traceEx(1, "AQjmsConnection.createQueueSession", exc);
                throw exc;
            }
        }
        finally
        {
            try
            {
                // result is still null only when getDBConnection, setConnectionID or the session
                // constructor failed. On success the session keeps the database connection, so it
                // must not be closed here.
                if ((result == null) && (conn != null))
                    conn.close();
            }
            catch (Exception exc) {}
        }

        AQjmsOracleDebug.trace(5, "AQjmsConnection:createQueueSession",
            "Created session");
        return result;
    }

    /**
     * Reports error 102 through AQjmsError.throwEx, as the other connection consumer factories do.
     */
    public synchronized ConnectionConsumer createConnectionConsumer(
        Queue queue, 
        String msg_selector, 
        ServerSessionPool session_pool, 
        int maxMsgs
    ) throws JMSException {
        AQjmsError.throwEx(102);   
        return null;
    }

    /**
     * Mirror of createQueueSession for topic connections (type 20); for a queue connection, error
     * 107 names QueueConnection.
     */
    public synchronized TopicSession createTopicSession(boolean transacted, 
        int acknowledgeMode) throws JMSException {

        AQjmsSession result = null; 

        // Make sure the connection is open.
        if (isClosed())
            AQjmsError.throwIllegalStateEx(114, null);

        m_touched = true;
        if (conn_type != 20)
        {
            AQjmsError.throwEx(107, (conn_type == 10) ? "QueueConnection":
              "Connection");     
        }

        // open session with database connection of type "false"
        AQjmsGeneralDBConnection conn = connMgr.getConnection(false);
        try
        {
            try
            {
                Connection dbconn = conn.getDBConnection();

                if (connection_id == null)
                    setConnectionID(dbconn);

                result = 
                    new AQjmsSession(this, 
                                     acknowledgeMode, 
                                     transacted, 
                                     20, 
                                     conn);
            }
            catch (JMSException exc) {
                AQjmsOracleDebug.traceEx(1, "AQjmsConnection.createTopicSession", exc);
                throw exc;
            }
        }
        finally
        {
            try
            {
                // the connection is not used by this session
                if ((result == null) && (conn != null))
                    conn.close();
            }
            catch (Exception exc)
            { }
        }

        AQjmsOracleDebug.trace(5, "AQjmsConnection:createTopicSession",
            "Created session");
        return result;
    }


    public synchronized ConnectionConsumer createConnectionConsumer(
        Topic topic, 
        String msg_selector,  
        ServerSessionPool session_pool, 
        int maxMsgs
    ) throws JMSException {
        AQjmsError.throwEx(102);   
        return null;
    }

    public synchronized ConnectionConsumer createDurableConnectionConsumer(
        Topic topic, 
        String subscriber_name,  
        String msg_selector, 
        ServerSessionPool session_pool, 
        int maxMsgs
    ) throws JMSException {
        AQjmsError.throwEx(102);   
        return null;
    }


    /**
     * Returns whatever AQjmsObject.anyChild yields, cast to Session.
     */
    public synchronized Session getCurrentJmsSession() {
      return (Session) super.anyChild();
    }

    /**
     * Returns the connection pool associated with this connection which should be an oci connection pool
     */
    public oracle.jdbc.pool.OracleOCIConnectionPool getOCIConnectionPool()
    {
	        
        return connMgr.getOCIConnectionPool();
        
    }

    String getDriver() {
        return connMgr.getDriver();
    }

    short getDBVersion() {
        return connMgr.getDBVersion();
    }

    void releaseExternalConnection() {
        connMgr.releaseExternalConnection();
    }

    /**
     * Needs an installed exception listener; without one it raises error 107 instead of storing
     * the period.
     */
    void setPingPeriod(long milliSec) throws JMSException
    {
        if (m_el != null)
            m_el.setPingPeriod(milliSec);
        else
          // Session with no ExceptionListener
            AQjmsError.throwEx(107,"Session with NO ExceptionListener");
    }

    long getPingPeriod()
    {

        if (m_el != null)
        {
            return m_el.getPingPeriod();
        }
        else
        {
            // Without a listener it reports 120000 milliseconds, which is two minutes.
            return 120000L;
        }

    }

    /**
     * Closes the connection if the garbage collector finalizes it while it is still open; any
     * failure is swallowed because exceptions thrown from finalize are ignored anyway.
     */
    protected void finalize()
    {
        try
        {
            if (!isClosed())
            {
                this.close();
            }
        }
        catch(Exception exc) { }

        AQjmsOracleDebug.println("AQjmsConnection.finalize");
    }

    /**
     * Pre-increment means the first call returns 1 and the second returns 2; synchronized keeps
     * concurrent callers from getting the same number.
     */
    synchronized int getTempCount() {
        return ++m_tempCount;
    }

    /**
     * The table is static and shared by all connections, and this entry is what lets localClose or
     * findCloseTemp drop the backing queue later. Registering the same destination twice keeps
     * only the newest owner, because Hashtable.put replaces the value.
     */
    void registerTemp(AQjmsDestination dest) throws JMSException {

        // Set dest to disable close
        dest.makeTemp();

        // Register this temp destination with this conn
        synchronized (s_temps) {
            // associate this connection with the temporary Jms destination.
            // this is needed at the time of cleaning up the destination(s).
            s_temps.put(dest, this);
        }
    }

    /**
     * With a null dbconn it borrows a connection from getConnection(true) and closes it in
     * finally; a caller-supplied connection, such as the one localClose passes, is left open.
     * Sharded queues are stopped and dropped with drop_sharded_queue. Other queues are stopped and
     * dropped, and their queue table is then dropped as well.
     */
    synchronized void closeTemp(Connection dbconn, AQjmsDestination dest) 
        throws JMSException {
        OracleCallableStatement stmt = null;
        AQjmsGeneralDBConnection conn = null;

        try
        {
            if (dbconn == null) {
                conn = connMgr.getConnection(true);
                dbconn = conn.getDBConnection();
            }

            if (dest.isSharded())
            {
                stmt = (OracleCallableStatement)
                    dbconn.prepareCall 
                    ("BEGIN "+
                     "dbms_aqadm.stop_queue(queue_name => ?); "+ 
                     "dbms_aqadm.drop_sharded_queue(queue_name => ?); "+ 
                     "END;");
       
                // Both placeholders take the same full queue name, one for stop_queue and one for
                // the drop.
                stmt.setString(1, dest.getCompleteName());
                stmt.setString(2, dest.getCompleteName());
            }
            else
            {
                // autonomous trancaction
                stmt = (OracleCallableStatement)
                    dbconn.prepareCall
                    ("DECLARE PRAGMA AUTONOMOUS_TRANSACTION; "+
                     "BEGIN "+
                     "dbms_aqadm.stop_queue(queue_name => ?); "+ 
                     "dbms_aqadm.drop_queue(queue_name => ?); "+ 
                     "dbms_aqadm.drop_queue_table(queue_table => ?, "+
                         "force => true, auto_commit => true); "+ 
                     "END;");

                // varchar2
                stmt.setString(1, dest.getCompleteName());
                stmt.setString(2, dest.getCompleteName());
                // The PL/SQL block runs as an autonomous transaction, so these drops and the table
                // drop's auto commit stay apart from any transaction open on dbconn.
                stmt.setString(3, dest.getCompleteTableName());
            }

            stmt.execute();
        }
        catch (SQLException exc) {
            // SQL failures are wrapped in AQjmsException; the statement and any borrowed
            // connection are still closed in finally.
            throw new AQjmsException(exc);
        }
        finally {
            if (stmt != null)
                try {
                    stmt.close();
                }
                catch (Exception exc) { }

            if (conn != null)
                conn.close();
        }
    }

    /**
     * Used when a destination itself is being closed; it does nothing for a destination that was
     * never registered or was already taken by localClose. The entry is removed under the lock,
     * but the drop runs outside it through the owner's closeTemp with a null connection, so that
     * call borrows its own.
     */
    static void findCloseTemp(AQjmsDestination dest) throws JMSException {
        AQjmsConnection conn = null;
        Hashtable tempTable = s_temps;

        synchronized(tempTable) {

            // Check if the key is there in hashtable.
            if (!tempTable.containsKey(dest)) {
                return;
            }

            // Get the associated connection.
            conn = (AQjmsConnection) tempTable.get(dest);
            tempTable.remove(dest);
        }

        // close/delete the temp Q
        if (conn != null)
            conn.closeTemp(null, dest);
    }

    /**
     * Returns the registering connection, or null for a destination absent from the table.
     */
    static AQjmsConnection getJmsConnection(AQjmsDestination dest) {
      AQjmsConnection conn = null;
      Hashtable tempTable = s_temps;

      synchronized(tempTable) {

        // Check if the key is there in hashtable.
        if (tempTable.containsKey(dest))
          conn = (AQjmsConnection) tempTable.get(dest);
      }

      return conn;    
    }

    // Sets connection_id to a hex string of a database-generated GUID.
    void setConnectionID(Connection dbconn) throws JMSException {
      // Runs one query on the database connection that the first session is about to use; a SQL
      // failure becomes error 122, and the result set and statement are closed either way.
      Statement         stmt  = null;
      ResultSet         rset  = null;

      try
      {
        stmt = dbconn.createStatement();
        rset = stmt.executeQuery("select SYS_GUID() from dual");
        rset.next();
        connection_id = BytesToString(rset.getBytes(1));
      }
      catch (SQLException exc) {
         AQjmsError.throwEx(122, exc);
      }
      finally {
        try {
          if (rset != null) rset.close();
        }
        catch (SQLException exc) {}

        try {
          if (stmt != null) stmt.close();
        }
        catch (SQLException exc) {}
      }

    }

    /**
     * Writes each byte as two lowercase hex digits: masking with 0xff turns byte -1 into 255,
     * giving ff, while byte 10 gives a, padded to 0a. An array of n bytes therefore yields 2n
     * characters.
     */
    private String BytesToString(byte[] sysGuid) {
        StringBuffer ret = new StringBuffer();
        int currentByte;
        for (int i=0; i<sysGuid.length; i++) {
          currentByte = sysGuid[i]&0x00ff;
          if (currentByte<16) ret.append('0');
          ret.append (Integer.toHexString(currentByte));
        }
     return ret.toString();
    }

    String getConnectionID() {
    	return connection_id;
    }
    
    /**
     * Creates an instance of AQjmsSession.java with the given transaction type
     * and accknowledgement mode
     * @see AQjmsSession
     * @exception JMSException
     * @param transacted
     * @param acknowledgeMode
     */
    public synchronized Session createSession(boolean transacted, int acknowledgeMode) 
        throws JMSException {
        // Creating a Session object.
        AQjmsSession result = null; 

        // Make sure the connection is open.
        if (isClosed())
            AQjmsError.throwIllegalStateEx(114, null);

        // Unlike the queue and topic factories, this one checks no connection type, so it works
        // for types 10, 20 and 30 alike and always creates a session of type 30.
        m_touched = true;

        // open session with database connection of type "false"
        AQjmsGeneralDBConnection conn = connMgr.getConnection(false);

        try
        {
            try
            {
                // Initializing 
                Connection dbconn = conn.getDBConnection();
                
                if (connection_id == null)
                    // Creating a connection id
                    setConnectionID(dbconn);
                
                // Creating the session with this connection as its parent.
                result = new AQjmsSession(this,
                            acknowledgeMode,
                            transacted,
                            30,
                            conn);
                } catch (JMSException exc) {
                AQjmsOracleDebug.traceEx(1, "AQjmsConnection.createSession", exc);
                throw exc;
            }
        }
        finally
        {
            try
            {
                // the connection is not used by this session
                if ((result == null) && (conn != null))
                    conn.close();
            }
            catch (Exception exc)
            { }
        }
        
        AQjmsOracleDebug.trace(5, "AQjmsConnection:createSession",
        "Created session");
        return result;

    }

    public synchronized ConnectionConsumer createConnectionConsumer(
            Destination dest, 
            String msg_selector, 
            ServerSessionPool session_pool, 
            int maxMsgs) throws JMSException 
    {
        AQjmsError.throwEx(102);  
        return null;
    }

    /**
     * getExceptionListener raises error 114 when the connection is closed; the exception is
     * forwarded only when a user listener is set.
     */
    void feedJMSException(JMSException exc)
    throws JMSException
    {
        if (getExceptionListener() != null)
            m_el.feedJMSException(exc);
    }

    //--------------------------------------------------------------------------------
    // JMS 2.0 members. The library implements JMS 1.1 (see AQjmsConnectionMetaData), so each
    // of them fails with error 102, "Feature not supported".
    //--------------------------------------------------------------------------------

    public Session createSession(int sessionMode) throws JMSException
    {
        AQjmsError.throwEx(102);
        return null;
    }

    public Session createSession() throws JMSException
    {
        AQjmsError.throwEx(102);
        return null;
    }

    public ConnectionConsumer createSharedConnectionConsumer(
            Topic topic,
            String subscriptionName,
            String messageSelector,
            ServerSessionPool sessionPool,
            int maxMessages) throws JMSException
    {
        AQjmsError.throwEx(102);
        return null;
    }

    public ConnectionConsumer createSharedDurableConnectionConsumer(
            Topic topic,
            String subscriptionName,
            String messageSelector,
            ServerSessionPool sessionPool,
            int maxMessages) throws JMSException
    {
        AQjmsError.throwEx(102);
        return null;
    }
}
