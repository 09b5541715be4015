package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.QueueConnection;
import jakarta.jms.QueueConnectionFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleOCIConnectionPool;

/**
The <code>AQjmsQueueConnectionFactory</code> is a client's administered
object  that is used for creating queue connections.

*/

public class AQjmsQueueConnectionFactory extends AQjmsConnectionFactory
  implements QueueConnectionFactory, Serializable
{

  /**
   * Builds a factory for a host/SID/port target; only "thin", "oci8" and "oci" (any case) are
   * accepted as driver, and a null driver falls back to "thin". Any other value raises error 135.
   */
  AQjmsQueueConnectionFactory(String hostName, String oracle_sid,
			      int portNo, String driver) throws JMSException
  {

    this.hostname   = hostName;
    this.oracle_sid = oracle_sid;
    this.portno     = portNo;
    // Each constructor nulls the fields of the other connection modes so that
    // createQueueConnection picks exactly one branch.
    this.data_source = null;
    if (driver != null)
    {
      if (driver.equalsIgnoreCase("thin"))
      {
	this.jdbc_driver = "thin";
      }

      else if (driver.equalsIgnoreCase("oci8"))
      {
        this.jdbc_driver = "oci8";
      }

      else if (driver.equalsIgnoreCase("oci"))
      {
	this.jdbc_driver = "oci";
      }

      else
	AQjmsError.throwEx(135, driver);
    }
    else
    {
      this.jdbc_driver = "thin";
    }
    this.jdbc_conn_str = null;
    this.jdbc_info = null;

    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory - constructor",
      "hostname: " + hostName + "  oracle_sid: " + oracle_sid +
           "  port_no: " + portNo + "  driver: " + driver);
  }

  /**
   * Builds a factory from a JDBC connect string plus optional properties; the host fields stay
   * unset and are not used.
   */
  AQjmsQueueConnectionFactory(String  jdbc_conn_str, Properties jdbc_info)
         throws JMSException
  {
    this.hostname = null;
    this.oracle_sid  = null;
    this.portno  = 0;
    this.jdbc_driver = null;
    this.data_source = null;

    this.jdbc_conn_str = jdbc_conn_str;
    this.jdbc_info = jdbc_info;

    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory - constructor", "with jdbc connect string");

  }

  AQjmsQueueConnectionFactory(DataSource ds)
         throws JMSException
  {
    this.hostname = null;
    this.oracle_sid  = null;
    this.portno  = 0;
    this.jdbc_driver = null;
    this.jdbc_conn_str = null;
    this.jdbc_info = null;

    this.data_source = ds;

    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory - constructor", "data source object: " + ds);

  }

  /**
   * Holds both a data source and a connect string. Outside WebLogic the connect string wins
   * because it is tested first, while createQueueConnectionInternal prefers the data source.
   */
  AQjmsQueueConnectionFactory(DataSource ds, String  jdbc_conn_str, Properties jdbc_info)
         throws JMSException
  {
    this.hostname = null;
    this.oracle_sid  = null;
    this.portno  = 0;
    this.jdbc_driver = null;
    this.data_source= ds;

    this.jdbc_conn_str = jdbc_conn_str;
    this.jdbc_info = jdbc_info;

    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory - constructor", "with both ds and jdbc connect string");

  }

  /**
   * Resolves the data source by name once, at construction, through AQjmsUtil.lookupObject.
   */
  AQjmsQueueConnectionFactory(String name)
         throws JMSException
  {
    this.hostname = null;
    this.oracle_sid  = null;
    this.portno  = 0;
    this.jdbc_driver = null;
    this.jdbc_conn_str = null;
    this.jdbc_info = null;

    this.data_source = (DataSource)AQjmsUtil.lookupObject(name, DataSource.class);

    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory - constructor", "data source name: " + name);

  }

  /**
   * No-argument constructor leaves every connection field at its default, so a connection built
   * from it takes the host/SID branch with null values.
   */
  public AQjmsQueueConnectionFactory() {

  }

  /**
  <p>Create a queue connection with default user identity.
  The connection is created in stopped mode. No messages will
  be delivered until the <code>Connection.start()</code> method
  is explicitly called.
  </p>

  @exception JMSException - General exception

  @return QueueConnection - A Jms Queue Connection

  @see jakarta.jms.Connection#start

  */

  public QueueConnection createQueueConnection() throws JMSException
  {
    QueueConnection queue_connection = null;

    // Inside a WebLogic server only the data source path is allowed; a factory without one fails
    // with an unchecked exception rather than a JMSException.
    if (WebLogicHelper.runningInWLServer()) {
      if ( data_source == null)
        throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");
      else
        queue_connection = new AQjmsConnection(data_source, null, null,
          10);
   // jdbc_conn_str case
    } else if (jdbc_conn_str != null)
    {
       queue_connection = new AQjmsConnection(jdbc_conn_str, jdbc_info,
          10);
    }
    else if (data_source != null) // ds case
    {
      queue_connection = new AQjmsConnection(data_source, null, null,
          10);
    }
    else  // The regular case
    {
      queue_connection = new AQjmsConnection(hostname, oracle_sid, portno,
          null, null, jdbc_driver,
          10);
    } // endif
   
    //set the <compliant> property for the AQjmsConnection instance queue_connection.
    ((AQjmsConnection)queue_connection).setCompliant(this.compliant);
    
    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory.createQueueConnection", "Connection created successfully");
    return queue_connection;
  }
  
  
  
  /**
   * @access private
    * <p>Create a queue connection with default user identity.
    * The connection is created in stopped mode. No messages will
    * be delivered until the <code>Connection.start()</code> method
    * is explicitly called.
    * In this method we always create a new connection.</p>
    * 
    * @exception JMSException - General exception
    * 
    * @return QueueConnection - Jms Queue Connection
    * 
    * @see jakarta.jms.Connection#start
    * 
    */
   
   public QueueConnection createQueueConnectionInternal() throws JMSException {
    // Unlike createQueueConnection this skips the WebLogic check and tests the data source before
    // the connect string.
    QueueConnection queue_connection = null;

    if ( data_source != null)
      queue_connection = new AQjmsConnection(data_source, null, null,
          10);
    else if (jdbc_conn_str != null) // jdbc_conn_str case
    {
       queue_connection = new AQjmsConnection(jdbc_conn_str, jdbc_info,
          10);
    }
    else  // The regular case
    {
      queue_connection = new AQjmsConnection(hostname, oracle_sid, portno,
          null, null, jdbc_driver,
          10);
    }
    
  //set the <compliant> property for the AQjmsConnection instance queue_connection.
    ((AQjmsConnection)queue_connection).setCompliant(this.compliant);
    
    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory.createQueueConnectionInternal", "Connection created successfully");
    return queue_connection;
  }

  /**
  <p>* Create a queue connection with the specified user identity.
  * The connection is created in stopped mode. No messages will
  * be delivered until the <code>Connection.start()</code> method
  * is explicitly called.
  *
  @param userName - the caller's user name
  @param password - the user's password

  @return QueueConnection - Jms Queue Connection

  @exception JMSException - General exception

  */
  public QueueConnection createQueueConnection(String userName, String password)
       throws JMSException
  {
    QueueConnection queue_connection = null;
    
    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory.createQueueConnection", "with user/pwd");

    if (WebLogicHelper.runningInWLServer()) {
      if ( data_source == null)
        throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");
      else
        queue_connection = new AQjmsConnection(data_source, userName, password,
          10);
    } else {
      // jdbc_conn_str case
      OracleOCIConnectionPool ocp= null;
      if (jdbc_conn_str != null)
      {
        // in case that the properties instance exists, clone it
        if (jdbc_info != null)
        {
          Properties new_prop = null;
          if (userName == null && password == null)
            new_prop = jdbc_info;
          else
          {
            // clone it
            new_prop =
              (Properties) jdbc_info.clone();
            // If only one of user or password is null, Properties.put throws NullPointerException
            // on the null value.
            new_prop.put("user", userName);
            new_prop.put("password", password);
          }
          queue_connection = new AQjmsConnection(jdbc_conn_str, new_prop,
                                              10);
        }
        else
          queue_connection = new AQjmsConnection(jdbc_conn_str, userName,
                password, 10);
      }
      else if (data_source != null) // ds case
      {
        queue_connection =
          new AQjmsConnection(data_source, userName,
                              password, 10);
      }
      else  // The regular case
      {
        queue_connection = new AQjmsConnection(hostname, oracle_sid, portno,
          userName, password, jdbc_driver,
          10);
      }
    }
    
    //set the <compliant> property for the AQjmsConnection instance queue_connection.
    ((AQjmsConnection)queue_connection).setCompliant(this.compliant);
    
    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory.createQueueConnection w/userName/password",
      "Connection created successfully");

    return queue_connection;
  }

  /**
  * Create a queue connection with default user identity.
  * The connection is created in stopped mode. No messages will
  * be delivered until the <code>Connection.start()</code> method
  * is explicitly called.
  *
  @param jdbc_conn - The Jdbc Connection to use.

  @return QueueConnection - Jms Queue Connection

  @exception JMSException - General exception

  */
  public static QueueConnection createQueueConnection(Connection jdbc_conn)
        throws JMSException
  {
    QueueConnection queue_connection = null;
    queue_connection = new AQjmsConnection(jdbc_conn,
                                     10);

    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory.createQueueConnection w/jdbc_conn",
      "Connection created successfully");

    return queue_connection;
  }

  /**
  * Create a queue connection with default user identity.
  * The connection is created in stopped mode. No messages will
  * be delivered until the <code>Connection.start()</code> method
  * is explicitly called.
  *
  @param jdbc_conn - The Jdbc Connection to use.
  @param connectionCompliance - connection compliance-mode.
  
  @return QueueConnection - Jms Queue Connection

  @exception JMSException - General exception

  */
  public static QueueConnection createQueueConnection(Connection jdbc_conn, boolean connectionCompliance)
        throws JMSException
  {
    QueueConnection queue_connection = null;
    // Same as the single-argument form, but sets the compliance mode explicitly.
    queue_connection = new AQjmsConnection(jdbc_conn,
                                     10);
    //set `compliant` property for this QueueConnection instance
    ((AQjmsConnection)queue_connection).setCompliant(connectionCompliance);
    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory.createQueueConnection w/jdbc_conn",
      "Connection created successfully");

    return queue_connection;
  }
  
  /**
  * Create a queue connection from an OCI connection pool with default user identity.
  * The connection is created in stopped mode. No messages will
  * be delivered until the <code>Connection.start()</code> method
  * is explicitly called.
  *
  @param jdbc_oci_conn - The OCI Connection Pool to use.

  @return QueueConnection - Jms Queue Connection

  @exception JMSException - General exception

  */
  public static QueueConnection createQueueConnection(OracleOCIConnectionPool jdbc_oci_conn)
        throws JMSException
  {
    QueueConnection queue_connection = null;
    // Wraps a caller-supplied OCI pool; the compliance flag is left at the connection's default.
    queue_connection = new AQjmsConnection(jdbc_oci_conn,
                                     10);

    AQjmsOracleDebug.trace(5,
      "AQjmsQueueConnectionFactory.createQueueConnection w/OCI_conn_pool",
      "Connection created successfully");

    return queue_connection;
  }
  
  /**
   * Create a queue connection from an OCI connection pool with default user identity.
   * The connection is created in stopped mode. No messages will
   * be delivered until the <code>Connection.start()</code> method
   * is explicitly called.
   *@param jdbc_oci_conn - The OCI connection pool to use.
   *@param connectionCompliance - connection compliance-mode.
   *@return QueueConnection - Jms QueueConnection
   *@exception JMSException - General exception
   */
  
  public static QueueConnection createQueueConnection(OracleOCIConnectionPool jdbc_oci_conn, boolean connectionCompliance)
  throws JMSException
{
QueueConnection queue_connection = null;
queue_connection = new AQjmsConnection(jdbc_oci_conn,
                                 10);
//set `compliant` property for this QueueConnection instance
((AQjmsConnection)queue_connection).setCompliant(connectionCompliance);

AQjmsOracleDebug.trace(5,
  "AQjmsQueueConnectionFactory.createQueueConnection w/OCI_conn_pool",
  "Connection created successfully");

return queue_connection;
}
  
  /**
   * The compliance flag is held per factory and copied into each connection on creation.
   */
  @Override
  boolean getCompliant()
  {
    return compliant;
  }

  @Override
  void setCompliant(boolean val)
  {
    compliant = val;
    AQjmsOracleDebug.trace(4,
    "AQjmsQueueConnectionFactory.setCompliant",
    "Current <compliant> is set to:" + val);
  }


} /* end AQjmsQueueConnectionFactory */
