package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.XAConnection;
import jakarta.jms.XAQueueConnection;
import jakarta.jms.XAQueueSession;
import jakarta.jms.XASession;
import jakarta.jms.XATopicConnection;
import jakarta.jms.XATopicSession;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
   AQjmsXAConnection can be used to create AQjmsXASessions. 
   <p>
   To create an AQjmsXAConnection, applications should use the class
   AQjmsFactory. The class <code>AQjmsFactory</code> is the Oracle 
   Advanced Queuing implementation of the JMS (Java Message Service) class, 
   <code>ConnectionFactory</code>. 
   
   @see oracle.jms.AQjmsFactory
   @see oracle.jms.AQjmsSession
   @see oracle.jms.AQjmsQueueSession
   @see oracle.jms.AQjmsTopicSession
 
*/
public class AQjmsXAConnection extends AQjmsConnection 
                                implements XAConnection, XAQueueConnection,
                                           XATopicConnection
{
  private XADataSource       m_xaDS;
  private AQjmsXAResourceFactory m_xaresFactory;

  /**
   * Creates an AQjmsXAConnection.
   * @param host the name of the database server host
   * @param sid database system identifier
   * @param portNum the number of port where oracle server is listening
   * @param userName the user name on the database
   * @param password password for the user name
   * @param driver the name of the JDBC driver to be used
   * @param connType indicates if this is a topic or queue connection
  */
  AQjmsXAConnection(String host, String sid,
                    int portNum, String userName, String password, 
                    String driver, int connType
                    ) throws JMSException
  {
    super();
    // The last argument true makes the manager XA-capable; the DataSource and XADataSource
    // constructors pass no such flag.
    connMgr = new AQjmsDBConnMgr(host,sid, portNum,
                                 userName, password, driver, true
                                );
    initialize(connType);
  }

  AQjmsXAConnection(String url, Properties info,
                    int connType
                    ) throws JMSException
  {
    super();
    connMgr = new AQjmsDBConnMgr(url, info, true);
    initialize(connType);
  }

  AQjmsXAConnection(String url, String userName, String password,
                    int connType) throws JMSException
  {
    super();
    connMgr = new AQjmsDBConnMgr(url, userName, password, true);
    initialize(connType);
  }

  AQjmsXAConnection(DataSource ds, AQjmsXAResourceFactory xaresFactory,
                    String userName, String password, int type) throws JMSException
  {
     super();
     connMgr = new AQjmsDBConnMgr(ds, userName, password);
     // Only this constructor supplies an XA resource factory; every other path leaves it null for
     // the sessions created here.
     m_xaresFactory = xaresFactory;
     initialize(type);
  }

  AQjmsXAConnection(XADataSource ds, String userName,
                    String password, int connType) throws JMSException
  {
    super();
    connMgr = new AQjmsDBConnMgr(ds, userName, password);
    initialize(connType);
  }

  /**
   * Create an XASession over this connection. It can be used for both
   * transacted and non-transacted messaging. 
   * 
   * @return XASession
   * @exception JMSException if the creation of the XASession fails.
   * @see javax.transaction.xa.XAResource
   */
  public synchronized XASession createXASession() throws JMSException
  {
    AQjmsXASession session = null;
    AQjmsGeneralDBConnection connHandle = null;
    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXASession", "enter");
   
    if (isClosed())
    {
      AQjmsError.throwIllegalStateEx(114, null);
    }

    // The handle is taken before the try, so the finally block can close it whenever no session
    // was built.
    connHandle = connMgr.getConnection(false);
    try {
      Connection dbConn = connHandle.getDBConnection();
        // The connection id is set lazily from the first database connection used by any session.
        if (connection_id == null)
        {
           setConnectionID(dbConn);
        }

      // 30 is the session type used for a generic XA session, alongside 10 for queue and 20 for
      // topic sessions.
      session = new AQjmsXASession(this, 30,
                                   connHandle, m_xaresFactory);
    } catch (JMSException exn) {
      AQjmsOracleDebug.traceEx(1, "AQjmsXAConnection.createXASession", exn);
      throw exn;
    } finally { 
        // Releases the database handle on any failure, including unchecked exceptions, because a
        // session that was never built cannot own it.
        try { if (session == null && connHandle != null) { connHandle.close(); } } 
        catch (Exception ex) {}
    }
    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXASession", "exit");
    return session;
  }

  /** 
   * <code>createXAQueueSession</code> creates an <code>XAQueueSession</code>. 
   * @exception JMSException if <code>createXAQueueSession</code> fails 
   * or this is not a queue connection.
   */
  public synchronized XAQueueSession createXAQueueSession() throws JMSException
  {
    AQjmsXASession session = null;
    AQjmsGeneralDBConnection connHandle = null;
    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXAQueueSession", "enter");

    if (isClosed())
    {
      AQjmsError.throwIllegalStateEx(114, null);
    }

    // Only a connection of type 10 can make queue sessions. A type 20 is reported as
    // XATopicConnection and any other type as XAConnection.
    if ( conn_type != 10)
    {
       String conn_name="XAConnection";
       if (conn_type == 20)
         conn_name = "XATopicConnection";

       AQjmsError.throwEx(107, conn_name);
    }

    connHandle = connMgr.getConnection(false);

    try {

      Connection dbConn = connHandle.getDBConnection();

      if (connection_id == null)
      {
        setConnectionID(dbConn);
      }

      session = new AQjmsXASession(this, 10,
                                   connHandle, m_xaresFactory);
    } catch (JMSException exn) {
      AQjmsOracleDebug.traceEx(1, "AQjmsXAConnection.createXAQueueSession", exn);
      throw exn;
    } finally { 
      try { if (session == null && connHandle != null) { connHandle.close(); } } 
      catch (Exception ex) {}
    }

    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXAQueueSession", "exit");
    return session;
  }

  /**
   * <code>createXATopicSession</code> creates an 
   * <code>XATopicSession</code>. 
   * @exception JMSException if <code>createXATopicSession</code> fails 
   * or this is not a topic connection.
   */
  public synchronized XATopicSession createXATopicSession() throws JMSException
  {
    AQjmsXASession session = null;
    AQjmsGeneralDBConnection connHandle = null;
    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXATopicSession", "enter");

    if (isClosed())
    {
      AQjmsError.throwIllegalStateEx(114, null);
    }

    // Only a connection of type 20 can make topic sessions. A type 10 is reported as
    // XAQueueConnection and any other type as XAConnection.
    if ( conn_type != 20)
    {
       String conn_name="XAConnection";
       if (conn_type == 10)
         conn_name = "XAQueueConnection";

       AQjmsError.throwEx(107, conn_name);
    }

    connHandle = connMgr.getConnection(false);

    try {

      Connection dbConn = connHandle.getDBConnection();
        if (connection_id == null)
        {
           setConnectionID(dbConn);
        }


        session = new AQjmsXASession(this, 20,
                                   connHandle, m_xaresFactory);
    } catch (JMSException exn) {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAConnection.createXATopicSession", exn);
        throw exn;
    } finally { 
        try { if (session == null && connHandle != null) { connHandle.close(); } } 
        catch (Exception ex) {}
    }
    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXATopicSession", "exit");
    return session;
  }
}
