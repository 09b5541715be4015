package oracle.jms;

import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.QueueConnectionFactory;
import jakarta.jms.TopicConnectionFactory;
import jakarta.jms.XAConnectionFactory;
import jakarta.jms.XAQueueConnectionFactory;
import jakarta.jms.XATopicConnectionFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * <code>AQjmsFactory</code> is the class used to create
 * connection factory objects for use in an OJMS application,
 * and provides administrative methods for working with these
 * objects. A connection factory is used by the application to
 * make a connection to an Oracle Database.<p>
 * 
 * An OJMS application either creates a connection factory at  
 * runtime or looks one up using JNDI. In order to be looked up, the
 * connection factory must be registered with 
 * the JNDI directory server.  Administrative methods exist in 
 * the <code>AQjmsFactory</code> class that allow an application
 * to register connection factories in the JNDI directory server.
 * <p>
*/

public class AQjmsFactory
{
  public AQjmsFactory()
  {
  }

  public static ConnectionFactory getConnectionFactory(DataSource ds) 
         throws JMSException
  {
    ConnectionFactory cf = null;
    cf = new AQjmsConnectionFactory(ds);
    return cf;
  }

  public static ConnectionFactory getConnectionFactory(DataSource ds, 
                                                       boolean compliant)
         throws JMSException
  {
    ConnectionFactory cf = null;
    // The compliant flag is applied after construction. The other overloads leave the factory's
    // own default.
    cf = new AQjmsConnectionFactory(ds);
    ((AQjmsConnectionFactory)cf).setCompliant(compliant);
    return cf;
  }

  public static ConnectionFactory getConnectionFactory(String jdbc_url, 
                                                       Properties info)
         throws JMSException
  {
    ConnectionFactory cf = null;
    cf = new AQjmsConnectionFactory(jdbc_url, info);
    return cf;
  }

  public static ConnectionFactory getConnectionFactory(String jdbc_url, 
                                                       Properties info,
                                                       boolean compliant)
         throws JMSException
  {
    ConnectionFactory cf = null;
    cf = new AQjmsConnectionFactory(jdbc_url, info);
    ((AQjmsConnectionFactory)cf).setCompliant(compliant);
    return cf;
  }

  public static ConnectionFactory getConnectionFactory(String host,
                                                       String driver,
                                                       int port,
                                                       String sid)
         throws JMSException
  {
    ConnectionFactory cf = null;

    cf = new AQjmsConnectionFactory(host, sid, port, driver);
    return cf;
  }

  public static ConnectionFactory getConnectionFactory(String host,
                                                       String driver,
                                                       int port,
                                                       String sid,
                                                       boolean compliant)
         throws JMSException
  {
    ConnectionFactory cf = null;

    cf = new AQjmsConnectionFactory(host, sid, port, driver);
    ((AQjmsConnectionFactory)cf).setCompliant(compliant);
    return cf;
  }

  /**
   * Creates a <code>QueueConnectionFactory</code> object for the specified 
   * DataSource. When the <code>createQueueConnection()</code> method is   
   * called on this connection factory, an SQL connection using the provided  
   * DataSource is created.
   * <p>
   * This method is used when a JDBC DataSource is accessed directly by the
   * OJMS application. Note that this method does not register the created  
   * <code>AQjmsQueueConnectionFactory</code> in the JNDI directory server.
   * <p>
   * @param ds The DataSource to be used by this factory
   * @return The created <code>jakarta.jms.QueueConnectionFactory</code> object 
   * @exception JMSException if unable to create the connection factory object 
   * @see oracle.jms.AQjmsFactory#registerConnectionFactory
   */

  public static QueueConnectionFactory getQueueConnectionFactory(DataSource ds)
         throws JMSException
  {
    QueueConnectionFactory cf = null;

    cf = new AQjmsQueueConnectionFactory(ds);
    return cf;
  }

  public static QueueConnectionFactory getQueueConnectionFactory(DataSource ds, 
                                                                 boolean compliant)
         throws JMSException
  {
    QueueConnectionFactory cf = null;

    cf = new AQjmsQueueConnectionFactory(ds);
    ((AQjmsQueueConnectionFactory)cf).setCompliant(compliant);
    return cf;
  }

  public static QueueConnectionFactory getQueueConnectionFactory(
                                       String jdbc_url, Properties info)
         throws JMSException
  {
    QueueConnectionFactory cf = null;

    cf = new AQjmsQueueConnectionFactory(jdbc_url, info);
    return cf;
  }

  public static QueueConnectionFactory getQueueConnectionFactory(
                                       String jdbc_url, Properties info, 
                                       boolean compliant)
         throws JMSException
  {
    QueueConnectionFactory cf = null;

    cf = new AQjmsQueueConnectionFactory(jdbc_url, info);
    ((AQjmsQueueConnectionFactory)cf).setCompliant(compliant);
    return cf;
  }

  public static QueueConnectionFactory getQueueConnectionFactory(String host,
                                  String driver, int port, String sid)
         throws JMSException
  {
    QueueConnectionFactory cf = null;

    cf = new AQjmsQueueConnectionFactory(host, sid, port, driver);
    return cf;
  }

  public static QueueConnectionFactory getQueueConnectionFactory(String host,
                                  String driver, int port, String sid, 
                                  boolean compliant)
         throws JMSException
  {
    QueueConnectionFactory cf = null;

    cf = new AQjmsQueueConnectionFactory(host, sid, port, driver);
    ((AQjmsQueueConnectionFactory)cf).setCompliant(compliant);
    return cf;
  }

  /**
   * Creates a <code>TopicConnectionFactory</code> object for the specified  
   * DataSource. When the <code>createTopicConnection()</code> method is called  
   * on this connection factory, an SQL connection using the provided  
   * DataSource is created.
   * <p>
   * This method is used when a JDBC DataSource is accessed directly by the
   * OJMS application. Note that this method does not register the created  
   * <code>AQjmsTopicConnectionFactory</code> in the JNDI directory server.
   * <p>
   * @param ds The DataSource to be used by this factory
   * @return The created <code>jakarta.jms.TopicConnectionFactory</code> object 
   * @exception JMSException if unable to create the connection factory object 
   * @see oracle.jms.AQjmsFactory#registerConnectionFactory
   */

  public static TopicConnectionFactory getTopicConnectionFactory(DataSource ds)
         throws JMSException
  {
    TopicConnectionFactory cf = null;

    cf = new AQjmsTopicConnectionFactory(ds);
    return cf;
  }

  public static TopicConnectionFactory getTopicConnectionFactory(DataSource ds, 
                                                                 boolean compliant)
         throws JMSException
  {
    TopicConnectionFactory cf = null;

    cf = new AQjmsTopicConnectionFactory(ds);
    ((AQjmsTopicConnectionFactory)cf).setCompliant(compliant);
    return cf;
  }

  public static TopicConnectionFactory getTopicConnectionFactory(
                                       String jdbc_url, Properties info)
         throws JMSException
  {
    TopicConnectionFactory cf = null;

    cf = new AQjmsTopicConnectionFactory(jdbc_url, info);
    return cf;
  }

  public static TopicConnectionFactory getTopicConnectionFactory(
                                       String jdbc_url, Properties info, 
                                       boolean compliant)
         throws JMSException
  {
    TopicConnectionFactory cf = null;

    cf = new AQjmsTopicConnectionFactory(jdbc_url, info);
    ((AQjmsTopicConnectionFactory)cf).setCompliant(compliant);
    return cf;
  }

  public static TopicConnectionFactory getTopicConnectionFactory(String host,
                                       String driver, int port, String sid)
         throws JMSException
  {
    TopicConnectionFactory cf = null;

    cf = new AQjmsTopicConnectionFactory(host, sid, port, driver);
    return cf;
  }

  public static TopicConnectionFactory getTopicConnectionFactory(String host,
                                       String driver, int port, String sid,
                                       boolean compliant)
         throws JMSException
  {
    TopicConnectionFactory cf = null;

    cf = new AQjmsTopicConnectionFactory(host, sid, port, driver);
    ((AQjmsTopicConnectionFactory)cf).setCompliant(compliant);
    return cf;
  }

  public static XAConnectionFactory getXAConnectionFactory(XADataSource xds) 
         throws JMSException
  {
    XAConnectionFactory xacf = null;

    xacf = new AQjmsXAConnectionFactory(xds);
    return xacf;
  }

  public static XAConnectionFactory getXAConnectionFactory(XADataSource xds, 
                                                           boolean compliant)
         throws JMSException
  {
    XAConnectionFactory xacf = null;

    xacf = new AQjmsXAConnectionFactory(xds);
    ((AQjmsXAConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  public static XAConnectionFactory getXAConnectionFactory(DataSource ds,
                                       AQjmsXAResourceFactory xarf) 
         throws JMSException
  {
    XAConnectionFactory xacf = null;

    xacf = new AQjmsXAConnectionFactory(ds, xarf);
    return xacf;
  }

  public static XAConnectionFactory getXAConnectionFactory(DataSource ds,
                                       AQjmsXAResourceFactory xarf, 
                                       boolean compliant) 
         throws JMSException
  {
    XAConnectionFactory xacf = null;

    xacf = new AQjmsXAConnectionFactory(ds, xarf);
    ((AQjmsXAConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  public static XAConnectionFactory getXAConnectionFactory(String jdbc_url,
                                                         Properties info)
         throws JMSException
  {
    XAConnectionFactory xacf = null;

    xacf = new AQjmsXAConnectionFactory(jdbc_url, info);
    return xacf;
  }

  public static XAConnectionFactory getXAConnectionFactory(String jdbc_url,
                                     Properties info, boolean compliant)
         throws JMSException
  {
    XAConnectionFactory xacf = null;

    xacf = new AQjmsXAConnectionFactory(jdbc_url, info);
    ((AQjmsXAConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  public static XAConnectionFactory getXAConnectionFactory(String host,
                                                         String driver,
                                                         int port,
                                                         String sid)
         throws JMSException
  {
    XAConnectionFactory xacf = null;

    xacf = new AQjmsXAConnectionFactory(host, sid, port, driver);
    return xacf;
  }

  public static XAConnectionFactory getXAConnectionFactory(String host,
                                   String driver, int port, String sid, 
                                   boolean compliant)
         throws JMSException
  {
    XAConnectionFactory xacf = null;

    xacf = new AQjmsXAConnectionFactory(host, sid, port, driver);
    ((AQjmsXAConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  /**
   * Creates a <code>XAQueueConnectionFactory</code> object for the specified 
   * DataSource. When the <code>createXAQueueConnection()</code> method is    
   * called on this connection factory, an SQL connection using the provided  
   * DataSource is created.
   * <p>
   * This method is used when a JDBC XADataSource is accessed directly by the
   * OJMS application. Note that this method does not register the created  
   * <code>AQjmsXAQueueConnectionFactory</code> in the JNDI directory server.
   * <p>
   * @param xds The XADataSource to be used by this factory
   * @return The created <code>jakarta.jms.XAQueueConnectionFactory</code> object 
   * @exception JMSException if unable to create the connection factory object 
   * @see oracle.jms.AQjmsFactory#registerConnectionFactory
   */

  public static XAQueueConnectionFactory getXAQueueConnectionFactory(XADataSource xds) 
         throws JMSException
  {
    XAQueueConnectionFactory xacf = null;

    xacf = new AQjmsXAQueueConnectionFactory(xds);
    return xacf;
  }

  public static XAQueueConnectionFactory getXAQueueConnectionFactory(XADataSource xds,
                                            boolean compliant) 
         throws JMSException
  {
    XAQueueConnectionFactory xacf = null;

    xacf = new AQjmsXAQueueConnectionFactory(xds);
    ((AQjmsXAQueueConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  public static XAQueueConnectionFactory getXAQueueConnectionFactory(DataSource ds,
                                       AQjmsXAResourceFactory xarf)
         throws JMSException
  {
    XAQueueConnectionFactory xacf = null;

    xacf = new AQjmsXAQueueConnectionFactory(ds, xarf);
    return xacf;
  }

  public static XAQueueConnectionFactory getXAQueueConnectionFactory(DataSource ds,
                                       AQjmsXAResourceFactory xarf, boolean compliant) 
         throws JMSException
  {
    XAQueueConnectionFactory xacf = null;

    xacf = new AQjmsXAQueueConnectionFactory(ds, xarf);
    ((AQjmsXAQueueConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  public static XAQueueConnectionFactory getXAQueueConnectionFactory(String jdbc_url,
                                                         Properties info)
         throws JMSException
  {
    XAQueueConnectionFactory xacf = null;

    xacf = new AQjmsXAQueueConnectionFactory(jdbc_url, info);
    return xacf;
  }

  public static XAQueueConnectionFactory getXAQueueConnectionFactory(String jdbc_url,
                                                         Properties info,
                                                         boolean compliant)
         throws JMSException
  {
    XAQueueConnectionFactory xacf = null;

    xacf = new AQjmsXAQueueConnectionFactory(jdbc_url, info);
    ((AQjmsXAQueueConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  public static XAQueueConnectionFactory getXAQueueConnectionFactory(String host,
                                                         String driver,
                                                         int port,
                                                         String sid)
         throws JMSException
  {
    XAQueueConnectionFactory xacf = null;

    xacf = new AQjmsXAQueueConnectionFactory(host, sid, port, driver);
    return xacf;
  }

  public static XAQueueConnectionFactory getXAQueueConnectionFactory(String host,
            String driver, int port, String sid, boolean compliant)
         throws JMSException
  {
    XAQueueConnectionFactory xacf = null;

    xacf = new AQjmsXAQueueConnectionFactory(host, sid, port, driver);
    ((AQjmsXAQueueConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  /**
   * Creates a <code>XATopicConnectionFactory</code> object for the specified 
   * DataSource. When the <code>createXATopicConnection()</code> method is    
   * called on this connection factory, an SQL connection using the provided  
   * DataSource is created.
   * <p>
   * This method is used when a JDBC XADataSource is accessed directly by the
   * OJMS application. Note that this method does not register the created  
   * <code>AQjmsXATopicConnectionFactory</code> in the JNDI directory server.
   * <p>
   * @param xds The XADataSource to be used by this factory
   * @return The created <code>jakarta.jms.XATopicConnectionFactory</code> object 
   * @exception JMSException if unable to create the connection factory object 
   * @see oracle.jms.AQjmsFactory#registerConnectionFactory
   */

  public static XATopicConnectionFactory getXATopicConnectionFactory(XADataSource xds) 
         throws JMSException
  {
    XATopicConnectionFactory xacf = null;

    xacf = new AQjmsXATopicConnectionFactory(xds);
    return xacf;
  }

  public static XATopicConnectionFactory getXATopicConnectionFactory(XADataSource xds,
                                                                     boolean compliant) 
         throws JMSException
  {
    XATopicConnectionFactory xacf = null;

    xacf = new AQjmsXATopicConnectionFactory(xds);
    ((AQjmsXATopicConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  public static XATopicConnectionFactory getXATopicConnectionFactory(DataSource ds,
                                         AQjmsXAResourceFactory xarf)
         throws JMSException
  {
    XATopicConnectionFactory xacf = null;

    xacf = new AQjmsXATopicConnectionFactory(ds, xarf);
    return xacf;
  }

  public static XATopicConnectionFactory getXATopicConnectionFactory(DataSource ds,
                                         AQjmsXAResourceFactory xarf, boolean compliant) 
         throws JMSException
  {
    XATopicConnectionFactory xacf = null;

    xacf = new AQjmsXATopicConnectionFactory(ds, xarf);
    ((AQjmsXATopicConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  public static XATopicConnectionFactory getXATopicConnectionFactory
                                         (String jdbc_url, Properties info)
         throws JMSException
  {
    XATopicConnectionFactory xacf = null;

    xacf = new AQjmsXATopicConnectionFactory(jdbc_url, info);
    return xacf;
  }

  public static XATopicConnectionFactory getXATopicConnectionFactory
                                         (String jdbc_url, Properties info,
                                          boolean compliant)
         throws JMSException
  {
    XATopicConnectionFactory xacf = null;

    xacf = new AQjmsXATopicConnectionFactory(jdbc_url, info);
    ((AQjmsXATopicConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  public static XATopicConnectionFactory getXATopicConnectionFactory
                                         (String host, String driver,
                                          int port, String sid)
         throws JMSException
  {
    XATopicConnectionFactory xacf = null;

    xacf = new AQjmsXATopicConnectionFactory(host, sid, port, driver);
    return xacf;
  }

  public static XATopicConnectionFactory getXATopicConnectionFactory
                                         (String host, String driver,
                                          int port, String sid,
                                          boolean compliant)
         throws JMSException
  {
    XATopicConnectionFactory xacf = null;

    xacf = new AQjmsXATopicConnectionFactory(host, sid, port, driver);
    ((AQjmsXATopicConnectionFactory)xacf).setCompliant(compliant);
    return xacf;
  }

  static QueueConnectionFactory getQueueConnectionFactory(DataSource ds,
                                                          String host,
                                                          Properties info)
         throws JMSException
  {
    QueueConnectionFactory cf = null;

    // This package-level overload passes a DataSource together with a host and properties to the
    // constructor, and sets no compliant flag.
    cf = new AQjmsQueueConnectionFactory(ds, host, info);
    return cf;
  }

  static TopicConnectionFactory getTopicConnectionFactory(DataSource ds, 
                                                          String host, 
                                                          Properties info)
         throws JMSException
  {
    TopicConnectionFactory cf = null;

    cf = new AQjmsTopicConnectionFactory(ds, host, info);
    return cf;
  }

  static ConnectionFactory getConnectionFactory(DataSource ds, 
                                                String host, 
                                                Properties info)
         throws JMSException
  {
    ConnectionFactory cf = null;

    cf = new AQjmsConnectionFactory(ds, host, info);
    return cf;
  }

  static XAQueueConnectionFactory getXAQueueConnectionFactory(DataSource ds, 
                                                              String host, 
                                                              Properties info)
         throws JMSException
  {
    XAQueueConnectionFactory xacf = null;

    xacf = new AQjmsXAQueueConnectionFactory(ds, host, info);
    return xacf;
  }

  static XATopicConnectionFactory getXATopicConnectionFactory(DataSource ds, 
                                                              String host, 
                                                              Properties info)
         throws JMSException
  {
    XATopicConnectionFactory xacf = null;

    xacf = new AQjmsXATopicConnectionFactory(ds, host, info);
    return xacf;
  }

  static XAConnectionFactory getXAConnectionFactory(DataSource ds, 
                                                    String host, 
                                                    Properties info)
         throws JMSException
  {
    XAConnectionFactory xacf = null;

    xacf = new AQjmsXAConnectionFactory(ds, host, info);
    return xacf;
  }


  /**
   * Registers a connection factory with the JNDI directory server in order 
   * to create JMS connections. This method can be used by applications to 
   * register their connection factories for later use by the application.
   * <p>
   * @param sqlConn  A connection to the database server
   * @param cf_name  A String specifying the connection factory name in the 
   *                 JNDI directory server
   * @param host     A String specifying the host on which the Oracle Database
   *                 is run
   * @param sid      A String specifying the SID of the database instance
   * @param port     An int specifying the TNS listener port number 
   * @param driver   A String specifying the JDBC driver to be used
   * @param factory_category A String specifying the type of connection factory 
   *                 being registered. "queue" registers a queue connection
   *                 factory, any other value a topic connection factory.
   * @exception JMSException if an SQL exception is encountered
   */

  public static int registerConnectionFactory(
                                     Connection sqlConn, 
                                     String cf_name, 
                                     String host,
                                     String sid,
                                     int port,
                                     String driver,
                                     String factory_category)
         throws JMSException
  {
    CallableStatement cs = null;

    try
    {
      // The lower-case compare makes "Queue" and "QUEUE" select type 1. Any other value selects
      // type 2, and a null category throws NullPointerException.
      if (factory_category.toLowerCase().equals("queue")) 
      {
        cs = sqlConn.prepareCall("begin dbms_aqadm.add_connection_to_ldap(connection=>?, host=>?, port=>?, sid=>?, driver=>?, type=>1); end;");
      }
      else 
      {
        cs = sqlConn.prepareCall("begin dbms_aqadm.add_connection_to_ldap(connection=>?, host=>?, port=>?, sid=>?, driver=>?, type=>2); end;");
      }

      // The bind indexes follow the order of the placeholders in the call text: name, host, port,
      // sid, driver.
      cs.setString(1, cf_name);
      cs.setString(2, host);
      cs.setInt(3, port);
      cs.setString(4, sid);
      cs.setString(5, driver);

      // The statement is closed only on success. The catch path closes it separately before
      // wrapping the SQLException.
      cs.execute();
      cs.close();
    }
    catch(SQLException sqlex)
    {
      try
      {
        cs.close();
      }
      catch(Exception e) {}

      AQjmsOracleDebug.traceEx(3,
                               "AQjmsFactory.registerConnectionFactory", sqlex);
      throw new AQjmsException(sqlex);
    }
    // Always 0 on success. Every failure leaves by exception instead.
    return 0;
  }

  /**
   * Registers a connection factory with the JNDI directory server in order 
   * to create JMS connections. This method can be used by applications to 
   * register their connection factories for later use by the application.
   * <p>
   * @param sqlConn  A connection to the database server
   * @param cf_name  A String specifying the connection factory name in JNDI
   * @param jdbc_url A String specifying the JDBC URL to connect to the database
   * @param info     A Properties object specifying the user and password's for
   *                 connecting to the database
   * @param factory_category  A String specifying the type of connection factory 
   *                 being registered. "queue" registers a queue connection
   *                 factory, any other value a topic connection factory.
   * @exception JMSException if an SQL exception is encountered
   */

  public static int registerConnectionFactory(
                                 Connection sqlConn, 
                                 String cf_name, 
                                 String jdbc_url, 
                                 Properties info,
                                 String factory_category)
         throws JMSException
  {
    CallableStatement cs = null;

    try
    {
      if (factory_category.toLowerCase().equals("queue")) 
      {
        // Type 1 registers a queue factory and type 2 a topic factory, as in the host/port
        // overload.
        cs = sqlConn.prepareCall("begin dbms_aqadm.add_connection_to_ldap(connection=>?, jdbc_string=>?, type=>1, username=>?, password=>?); end;");
      }
      else 
      {
        cs = sqlConn.prepareCall("begin dbms_aqadm.add_connection_to_ldap(connection=>?, jdbc_string=>?, type=>2, username=>?, password=>?); end;");
      }

      cs.setString(1, cf_name);
      cs.setString(2, jdbc_url);
      // A null info, or a missing "user" or "password" property, binds SQL NULL for that
      // parameter.
      cs.setString(3, info == null ? null : info.getProperty("user", null));
      cs.setString(4, info == null ? null : info.getProperty("password", null));

      cs.execute();
      cs.close();
    }
    catch(SQLException sqlex)
    {
      try
      {
        cs.close();
      }
      catch(Exception e) {}

      AQjmsOracleDebug.traceEx(3,
                               "AQjmsFactory.registerConnectionFactory", sqlex);
      throw new AQjmsException(sqlex);
    }
    return 0;
  }

  /**
   * Registers a connection factory with the JNDI directory server in order 
   * to create JMS connections. This method can be used by applications to 
   * register their connection factories for later use by the application.
   * <p>
   * @param jndi_env A hashtable specifying environment parameters for the naming 
   *                 service provider
   * @param cf_name  A String specifying the connection factory name in the 
   *                 JNDI directory server
   * @param host     A String specifying the host on which the Oracle server
   *                 is run
   * @param sid      A String specifying the SID of the database instance
   * @param port     An int specifying the TNS listener port number
   * @param driver   A String specifying the JDBC driver to be used, may be null
   * @param factory_category A String specifying the type of connection factory 
   *                 being registered. "queue" registers a queue connection
   *                 factory, any other value a topic connection factory.
   * @exception JMSException if a naming exception is encountered
   */

  public static int registerConnectionFactory(
                                      Hashtable jndi_env, 
                                      String cf_name, 
                                      String host,
                                      String sid,
                                      int port,
                                      String driver,
                                      String factory_category)
         throws JMSException
  {
    try
    {
      InitialDirContext ctx = new InitialDirContext(jndi_env);
      // The parent entry is cn=oracledbconnections under the DN taken from the "server_dn"
      // environment entry. For example, a server_dn of "dc=example,dc=com" gives
      // "cn=oracledbconnections,dc=example,dc=com".
      String dn = "cn=oracledbconnections," + 
                         (String)jndi_env.get("server_dn");

      DirContext subctx = (DirContext)ctx.lookup(dn);

      // Passing false means attribute IDs are matched case-sensitively.
      Attributes attrs = new BasicAttributes(false);

      Attribute oc = new BasicAttribute("objectclass");
      oc.add("top");
      oc.add("javaContainer");
      oc.add("javaObject");
      oc.add("javaNamingReference");
      oc.add("orclDBAQConnection");

      // Connection details are stored as "Key=value" strings in one multi-valued attribute. For
      // example, port 1521 is stored as "Port=1521".
      Attribute ca = new BasicAttribute("orclDBAQGeneric");
      ca.add("Host=" + host);
      ca.add("Port=" + String.valueOf(port));
      ca.add("Sid=" + sid);
      // The driver value is left out entirely when it is null, rather than being stored as
      // "Driver=null".
      if (driver != null)
        ca.add("Driver=" + driver);

      // Add a cn for the entry
      attrs.put("cn", cf_name);
      attrs.put(ca);

      // The category is compared case-insensitively. Anything other than "queue" registers a topic
      // factory class.
      if (factory_category.toLowerCase().equals("queue"))
      {
        // add javaclassname for queue factory
        attrs.put("javaclassname", 
                  "oracle.jms.AQjmsQueueConnectionFactory");
      }
      else
      {
        // add javaclassname for topic factory
        attrs.put("javaclassname", 
                  "oracle.jms.AQjmsTopicConnectionFactory");
      }
      // add javafactory attribute
      attrs.put("javafactory", 
                "oracle.jms.AQjmsConnectionFactory");

      // add objectclass
      attrs.put(oc);

      // Creates the entry cn=<cf_name> under the parent. An existing entry with the same name
      // makes this throw a NamingException.
      subctx.createSubcontext("cn=" + cf_name, attrs);
    }
    catch(NamingException jex)
    {
      AQjmsOracleDebug.traceEx(3,
                               "AQjmsFactory.registerConnectionFactory", jex);
      // Naming failures are traced and then converted into a JMS error with code 205.
      AQjmsError.throwEx(205, jex);
    }
    return 0;
  }

  /**
   * Registers a connection factory with the JNDI directory server in order 
   * to create JMS connections. This method can be used by applications to 
   * register their connection factories for later use by the application.
   * <p>
   * @param jndi_env A hashtable specifying environment parameters for the naming 
   *                 service provider
   * @param cf_name  A String specifying the connection factory name in JNDI
   * @param jdbc_url A String specifying the JDBC URL to connect to the database
   * @param info     A Properties object specifying the user and password's for
   *                 connecting to the database
   * @param factory_category  A String specifying the type of connection factory 
   *                 being registered. "queue" registers a queue connection
   *                 factory, any other value a topic connection factory.
   * @exception JMSException if a naming exception is encountered
   */

  public static int registerConnectionFactory(
                                 Hashtable jndi_env, 
                                 String cf_name, 
                                 String jdbc_url, 
                                 Properties info,
                                 String factory_category)
         throws JMSException
  {
    try
    {
      InitialDirContext ctx = new InitialDirContext(jndi_env);
      String dn = "cn=oracledbconnections," + 
                         (String)jndi_env.get("server_dn");

      DirContext subctx = (DirContext)ctx.lookup(dn);

      Attributes attrs = new BasicAttributes(false);

      Attribute oc = new BasicAttribute("objectclass");
      oc.add("top");
      oc.add("javaContainer");
      oc.add("javaObject");
      oc.add("javaNamingReference");
      oc.add("orclDBAQConnection");

      Attribute ca = new BasicAttribute("orclDBAQGeneric");
      ca.add("JDBC_connect_string=" + jdbc_url);
      // The credentials are stored only when both user and password are present. Otherwise neither
      // is written.
      if (info != null &&
          info.getProperty("user", null) != null &&
          info.getProperty("password", null) != null)
      {
        ca.add("Username=" + info.getProperty("user"));
        ca.add("Password=" + info.getProperty("password"));
      }

      // Add a cn for the entry
      attrs.put("cn", cf_name);
      attrs.put(ca);

      if (factory_category.toLowerCase().equals("queue"))
      {
        // add javaclassname for queue factory
        attrs.put("javaclassname", 
                  "oracle.jms.AQjmsQueueConnectionFactory");
      }
      else
      {
        // add javaclassname for topic factory
        attrs.put("javaclassname", 
                  "oracle.jms.AQjmsTopicConnectionFactory");
      }
      // add javafactory attribute
      attrs.put("javafactory", 
                "oracle.jms.AQjmsConnectionFactory");

      // add objectclass
      attrs.put(oc);

      subctx.createSubcontext("cn=" + cf_name, attrs);
    }
    catch(NamingException jex)
    {
      AQjmsOracleDebug.traceEx(3,
                               "AQjmsFactory.registerConnectionFactory", jex);
      AQjmsError.throwEx(205, jex);
    }
    return 0;
  }

  /**
   * Removes a connection factory from the JNDI directory server. 
   * This method can be used by applications to unregister their 
   * connection factories later. 
   * <p>
   * @param sqlConn  A connection to the database server
   * @param cf_name  A String specifying the connection factory name in JNDI
   * @exception JMSException if an SQL exception is encountered
   */

  public static int unregisterConnectionFactory(
                                      Connection sqlConn, 
                                      String cf_name)
         throws JMSException
  {
    CallableStatement cs = null;

    try
    {
      // Deletes by name only. The factory category is not needed to remove the entry.
      cs = sqlConn.prepareCall("begin dbms_aqadm.del_connection_from_ldap(connection=>?); end;");

      cs.setString(1, cf_name);

      cs.execute();
      cs.close();
    }
    catch(SQLException sqlex)
    {
      try
      {
        cs.close();
      }
      catch(Exception e) {}

      AQjmsOracleDebug.traceEx(3,
                           "AQjmsFactory.unregisterConnectionFactory", sqlex);
      throw new AQjmsException(sqlex);
    }
    return 0;
  }

  /**
   * Removes a connection factory from the JNDI directory server. 
   * This method can be used by applications to unregister their 
   * connection factories later. 
   * <p>
   * @param jndi_env A hashtable specifying environment parameters for the naming 
   *                 service provider
   * @param cf_name  A String specifying the connection factory name in JNDI
   * @exception JMSException if a naming exception is encountered
   */

  public static int unregisterConnectionFactory(
                                Hashtable jndi_env, 
                                String cf_name)
         throws JMSException
  {
    try
    {
      InitialDirContext ctx = new InitialDirContext(jndi_env);
      String dn = "cn=oracledbconnections," + 
                         (String)jndi_env.get("server_dn");

      DirContext subctx = (DirContext)ctx.lookup(dn);

      // Removes the entry cn=<cf_name> under the same parent DN that registerConnectionFactory
      // used.
      subctx.destroySubcontext("cn=" + cf_name);
    }
    catch(NamingException jex)
    {
      AQjmsOracleDebug.traceEx(3,
                               "AQjmsFactory.unregisterConnectionFactory", jex);
      AQjmsError.throwEx(205, jex);
    }
    return 0;
  }

}
