/*
 * Holds connection settings for topic connections in one of three forms and builds AQjmsConnection
 * objects from whichever form is set. The forms are host, SID and port with a driver name; a JDBC
 * URL with properties; or a DataSource, given directly or looked up by name. Each package-private
 * constructor fills one form and nulls the others. The create methods pick a source by a fixed
 * precedence, then copy the factory's compliant flag onto the new connection. The static overloads
 * instead wrap an existing JDBC connection or OCI connection pool.
 */
package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.TopicConnection;
import jakarta.jms.TopicConnectionFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleOCIConnectionPool;

/**
 * A client uses an <CODE>AQjmsTopicConnectionFactory</CODE>
 * to create an <CODE>AQjmsTopicConnection</CODE> (backed by DB connection) to
 * a publish and subscribe model.
 * 
 * <p>
 * Either static JDBC Driver parameters, a connection URL or a data source can
 * be used to create the underlying JDBC Driver connection to the database.
 * </p>
 * 
 * @see AQjmsConnectionFactory
 */
public class AQjmsTopicConnectionFactory extends AQjmsConnectionFactory
                                         implements TopicConnectionFactory, Serializable
{
  /**
   * The driver name is matched case-insensitively and stored in lower case. Null defaults to
   * "thin", and any name other than thin, oci8 or oci is passed to AQjmsError.throwEx(135,
   * driver).
   */
  AQjmsTopicConnectionFactory(String hostname, String sid,
                              int portno, String driver) throws JMSException
  {
    this.hostname = hostname;
    this.oracle_sid = sid;
    this.portno = portno;
    this.data_source = null;

    if (driver != null)
    {
      if (driver.equalsIgnoreCase("thin"))
        this.jdbc_driver = "thin";
      else if (driver.equalsIgnoreCase("oci8"))
        this.jdbc_driver = "oci8";
      else
        if (driver.equalsIgnoreCase("oci"))
          this.jdbc_driver = "oci";
        else
          AQjmsError.throwEx(135, driver);
    }
    else 
      this.jdbc_driver = "thin";

    this.jdbc_conn_str = null;
    this.jdbc_info = null;
  }
 
  AQjmsTopicConnectionFactory(String url, Properties prop) throws JMSException
  {
    this.hostname = null;
    this.oracle_sid = null;
    this.portno = 0;
    this.jdbc_driver = null;
    this.data_source = null;
    this.jdbc_conn_str = url;
    this.jdbc_info = prop;
  }

  AQjmsTopicConnectionFactory(DataSource ds) throws JMSException
  {
    this.hostname = null;
    this.oracle_sid = null;
    this.portno = 0;
    this.jdbc_driver = null;
    this.jdbc_conn_str = null;
    this.jdbc_info = null;
    this.data_source = ds;

    AQjmsOracleDebug.trace(5, "AQjmsTopicConnectionFactory - constructor", "data source object: "+ds);
  }

  /**
   * Both a DataSource and a URL are kept here. Outside WebLogic, createTopicConnection uses the
   * URL because it checks the URL first, while createTopicConnectionInternal uses the DataSource.
   */
  AQjmsTopicConnectionFactory(DataSource ds, String jdbc_conn_str, 
			           Properties jdbc_info) throws JMSException
  {
    this.hostname = null;
    this.oracle_sid = null;
    this.portno = 0;
    this.jdbc_driver = null;
    this.data_source = ds;
    this.jdbc_conn_str = jdbc_conn_str;
    this.jdbc_info = jdbc_info;
  }

  AQjmsTopicConnectionFactory(String name) throws JMSException
  {
    this.hostname = null;
    this.oracle_sid = null;
    this.portno = 0;
    this.jdbc_driver = null;
    this.jdbc_conn_str = null;
    this.jdbc_info = null;

    // The name is resolved as a DataSource through AQjmsUtil.lookupObject, and that DataSource
    // becomes the only connection source.
    this.data_source = (DataSource)AQjmsUtil.lookupObject(name, DataSource.class);
 
    AQjmsOracleDebug.trace(5, "AQjmsTopicConnectionFactory - constructor", "data source name: "+name);
  }

  /**
   * All settings stay at their field defaults, so the create methods fall through to the host/SID
   * branch unless settings are filled in later.
   */
  public AQjmsTopicConnectionFactory() { }

  /**
   * Creates a <CODE>TopicConnection</CODE> with the default user identity. The
   * connection is created in stopped mode. No messages will be delivered until
   * the <CODE>Connection.start</CODE> method is explicitly called.
   * @throws JMSException
   * @return a newly created topic connection
   */

  public TopicConnection createTopicConnection()
                                           throws JMSException
  {
    TopicConnection jms_tpc_conn = null;
    // Inside a WebLogic server only a DataSource is accepted, and anything else raises
    // UnsupportedOperationException. Outside it, the URL is tried first, then the DataSource, then
    // host/SID/port/driver. Null user and password are passed to mean the default identity.
    if (WebLogicHelper.runningInWLServer())
    {
      if (this.data_source == null)
        throw new UnsupportedOperationException(
                              "WebLogic server side components must use AQ JMS datasource configuration") ;
      else
        jms_tpc_conn = new AQjmsConnection(this.data_source, null, null, 
                                           20);
    }
    else if (this.jdbc_conn_str != null)
      jms_tpc_conn = new AQjmsConnection(this.jdbc_conn_str, 
			       this.jdbc_info, 20);
    else if (this.data_source != null)
    {
        jms_tpc_conn = new AQjmsConnection(this.data_source, null, null, 
                                           20);
    }
    else
        jms_tpc_conn = new AQjmsConnection(this.hostname, this.oracle_sid,
                           this.portno, null, null, this.jdbc_driver, 
                           20);
    
    ((AQjmsConnection)jms_tpc_conn).setCompliant(compliant);
    return jms_tpc_conn;
  }

  //proprietary methods
  public TopicConnection createTopicConnectionInternal()
                                           throws JMSException
  {
    TopicConnection jms_tpc_conn = null;
    // Unlike createTopicConnection, there is no WebLogic check here, and the DataSource is
    // preferred over the URL.
    if (this.data_source != null)
    {
        jms_tpc_conn = new AQjmsConnection(this.data_source, null, null, 
                                           20);
    }
    else if (this.jdbc_conn_str != null)
      jms_tpc_conn = new AQjmsConnection(this.jdbc_conn_str, 
			       this.jdbc_info, 20);
    else
        jms_tpc_conn = new AQjmsConnection(this.hostname, this.oracle_sid,
                           this.portno, null, null, this.jdbc_driver, 
                           20);
    
    ((AQjmsConnection)jms_tpc_conn).setCompliant(compliant);
    return jms_tpc_conn;
  }

  /**
   * Creates a <CODE>TopicConnection</CODE> with the specified user identity. The
   * connection is created in stopped mode. No messages will be delivered until
   * the <CODE>Connection.start</CODE> method is explicitly called.
   * 
   * @param userName caller's user name
   * @param password caller's password
   * @return a newly created topic connection
   * @throws JMSException
   */
  public TopicConnection createTopicConnection(String userName,
                                               String password) throws
    JMSException
  {
    TopicConnection jms_tpc_conn = null;

    if (WebLogicHelper.runningInWLServer())
    {
      if (this.data_source == null)
        throw new UnsupportedOperationException(
                              "WebLogic server side components must use AQ JMS datasource configuration") ;
      else
        jms_tpc_conn = new AQjmsConnection(this.data_source, userName,
                             password, 20);
    }
    else 
    {
      // Only the URL-with-properties branch merges credentials into properties. The factory's
      // properties are reused as they are only when both userName and password are null; otherwise
      // a copy receives them.
      Properties prop = null;
      if (this.jdbc_conn_str != null)
      {
        if (this.jdbc_info != null)
        {
          if (userName == null && password == null)
            prop = this.jdbc_info;
          else 
          {
            // Cloning keeps the factory's own jdbc_info unchanged, so later connections made with
            // other credentials do not inherit these.
            prop = (Properties)this.jdbc_info.clone();
            prop.put("user", userName);
            prop.put("password", password);
          }
          jms_tpc_conn = new AQjmsConnection(this.jdbc_conn_str, 
                             prop, 20);
        }
        else 
          jms_tpc_conn = new AQjmsConnection(this.jdbc_conn_str, userName, 
                             password, 20);
      }
      else
        if (this.data_source != null)
            jms_tpc_conn = new AQjmsConnection(this.data_source, userName,
                               password, 20);
        else
            jms_tpc_conn = new AQjmsConnection(this.hostname, this.oracle_sid,
                               this.portno, userName, password, this.jdbc_driver, 
                               20);
    }

    ((AQjmsConnection)jms_tpc_conn).setCompliant(compliant);
    return jms_tpc_conn;
  }

  // Proprietary methods
  
  public static TopicConnection createTopicConnection(Connection dbc)
  								throws JMSException
  {
    TopicConnection jms_tpc_conn = null;
    // This wraps the caller's existing JDBC connection and, unlike the two-argument overload,
    // makes no setCompliant call.
    jms_tpc_conn = new AQjmsConnection(dbc, 
                            20);

    return jms_tpc_conn;
  }

  public static TopicConnection createTopicConnection(Connection dbc, boolean compliant)
                                                throws JMSException
  {
    TopicConnection jms_tpc_conn = null;
    jms_tpc_conn = new AQjmsConnection(dbc, 
                            20);

    ((AQjmsConnection)jms_tpc_conn).setCompliant(compliant);

    return jms_tpc_conn;
  }

  /**
   * This wraps the given OCI connection pool without any setCompliant call; the overload taking
   * comp sets the flag.
   */
  public static TopicConnection createTopicConnection(OracleOCIConnectionPool oci_pool)
  								throws JMSException
  {
    TopicConnection jms_tpc_conn = null;

    jms_tpc_conn = new AQjmsConnection(oci_pool, 
                                      20);

    return jms_tpc_conn;
  }
	
  public static TopicConnection createTopicConnection(OracleOCIConnectionPool oci_pool, boolean comp)
  								throws JMSException
  {
    TopicConnection jms_tpc_conn = null;

    jms_tpc_conn = new AQjmsConnection(oci_pool, 
                                20);
    ((AQjmsConnection)jms_tpc_conn).setCompliant(comp);

    return jms_tpc_conn;
  }
	
  /**
   * Returns the inherited compliant flag that every instance create method copies onto each new
   * connection.
   */
  boolean getCompliant()
  {
    return compliant;
  }
  
  /**
   * Only connections created after this call receive the new value, because the flag is copied at
   * creation time.
   */
  void setCompliant(boolean comp)
  {
    compliant = comp;
    AQjmsOracleDebug.trace(4, "AQjmsTopicConnectionFactory.setCompliant", 
                         "Current <compliant> is set to:" + comp);
  }
  
}
