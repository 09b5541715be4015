package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.XAConnection;
import jakarta.jms.XAQueueConnection;
import jakarta.jms.XAQueueConnectionFactory;

import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 *  Implementation of the Oracle JMS AQjmsXAQueueConnectionFactory.
 *
 * <p>  Please refer to the Oracle Streams AQ 
 *  documentation for detailed descriptions.
 * 
 */
public class AQjmsXAQueueConnectionFactory extends AQjmsQueueConnectionFactory
   implements XAQueueConnectionFactory
{    
   /**
    * Only set by the XADataSource constructors; it takes precedence over data_source but not over
    * a JDBC URL.
    */
   private XADataSource m_xaDS = null;
   /**
    * Used only with data_source connections and may stay null.
    */
   private AQjmsXAResourceFactory m_xaresFactory = null;

   /**
    * Constructs a AQjmsXAQueueConnectionFactory object with the given JDBC thin 
    * driver information.
    * @param hostname The database host name
    * @param sid      The database instance name.
    * @param portno   The database port number.
    * @param driver   The JDBC driver for connecting to Oracle.
    * Throws JMSException
    *
    */
   AQjmsXAQueueConnectionFactory(String hostname, String sid, int portno,
			    String driver) throws JMSException
   {
      super(hostname, sid, portno, driver);
   }
      
   AQjmsXAQueueConnectionFactory(String url, Properties info) throws JMSException
   {
      super(url, info);
   }

   AQjmsXAQueueConnectionFactory(DataSource dataSource,
                                 AQjmsXAResourceFactory xaresFactory)
      throws JMSException
   {
      super(dataSource);
      m_xaresFactory = xaresFactory;
   }

   AQjmsXAQueueConnectionFactory(DataSource dataSource, String tAliasName,
                                 Properties info) throws JMSException
   {
      super(dataSource, tAliasName, info);
   }

  /**
    * Constructs a AQjmsXAQueueConnectionFactory object with the given JDBC url
    * and XA resource factory.
    * @param address       A valid JDBC url.
    * @param xaresFactory  The factory used to create XA resources.
    *
    */

   AQjmsXAQueueConnectionFactory(String address,
                                 AQjmsXAResourceFactory xaresFactory)
      throws JMSException
   {
      super(address);
      m_xaresFactory = xaresFactory;
   }

   /**
    * Constructs a AQjmsXAQueueConnectionFactory object by looking up the named
    * XA data source.
    * Throws JMSException
    *
    */
   AQjmsXAQueueConnectionFactory(String dataSourceName) throws JMSException
   {
      // See if a Data Source was specified
      m_xaDS = (XADataSource)AQjmsUtil.lookupObject(dataSourceName,
                                                    XADataSource.class);

      AQjmsOracleDebug.trace(
         5, "AQjmsXAConnectionFactory - constructor", 
         "XA data source name: " + dataSourceName);
   }


   /**
    * Calls the implicit no-argument superclass constructor, so only m_xaDS is configured.
    */
   AQjmsXAQueueConnectionFactory(XADataSource xaDS) throws JMSException
   {
      m_xaDS = xaDS;
   }

   /**
    * Constructs a AQjmsXAQueueConnectionFactory object using default values.  
    */
   public AQjmsXAQueueConnectionFactory()
   {
   }
    
   /**
    *  Creates a XA Queue connection with the default user identity.
    *  The connection is created in stopped mode. 
    *  No messages will be delivered until the connection start method is called.
    *
    * @return a new XA Queue connection
    *
    */
   public XAQueueConnection createXAQueueConnection()
      throws JMSException
   {
      AQjmsOracleDebug.trace(5,
         "AQjmsXAQueueConnectionFactory.createXAQueueConnection", "enter");
      // Type 10 marks a queue connection; createXAConnection uses 30 for a general connection, and
      // the type decides which session kinds the connection produces.
      AQjmsXAConnection xacn = createAllXAConnection(10);
      AQjmsOracleDebug.trace(5,
         "AQjmsXAQueueConnectionFactory.createXAQueueConnection",
         "XAQueueConnection created successfully");
      return xacn;
   }

   /**
    *  Creates a XA Queue connection with the specified user identity.
    *  The connection is created in stopped mode. 
    *  No messages will be delivered until the connection start method is called.
    *
    * @param userName   the caller's user name.
    * @param password   the caller's password.   
    * @return a new XA Queue connection
    *
    */
   public XAQueueConnection createXAQueueConnection(String userName, String password)
      throws JMSException
   {
      AQjmsOracleDebug.trace(5,
            "AQjmsXAQueueConnectionFactory.createXAQueueConnection w/username/password",
            "enter");
      AQjmsXAConnection qcn = 
         createAllXAConnection(10, userName, password);

      AQjmsOracleDebug.trace(5,
         "AQjmsXAQueueConnectionFactory.createXAQueueConnection w/username/password",
         "XAQueueConnection created successfully");
      return (qcn);
   }

   /**
    *  Creates a XA JMS connection with the default user identity and
    *  password.  The connection is created in stopped mode.         
    *  No messages will be delivered until the connection start method is called.
    *
    * @return a new XA JMS connection
    *
    */
   public XAConnection createXAConnection()
      throws JMSException
   {
      AQjmsOracleDebug.trace(5,
         "AQjmsXAQueueConnectionFactory.createXAConnection", "enter");
      // Type 30 gives a general XA connection rather than the queue-only type 10.
      AQjmsXAConnection qcn = createAllXAConnection(30);
      AQjmsOracleDebug.trace(5,
         "AQjmsXAQueueConnectionFactory.createXAConnection",
         "XAConnection created successfully");
      return qcn;
   }


   /**
    *  Creates a XA JMS connection with the specified user identity and
    *  password.   The connection is created in stopped mode.        
    *  No messages will be delivered until the connection start method is called.
    *
    * @param userName   the caller's user name.
    * @param password   the caller's password.   
    * @return a new XA JMS connection
    *
    */
   public XAConnection createXAConnection(String userName,
                                          String password)
      throws JMSException
   {
      AQjmsOracleDebug.trace(5,
            "AQjmsXAQueueConnectionFactory.createXAConnection w/username/password",
            "enter");

      AQjmsXAConnection qcn =
         createAllXAConnection(30, userName, password);

      AQjmsOracleDebug.trace(5,
            "AQjmsXAQueueConnectionFactory.createXAConnection w/username/password",
            "XAConnection created successfully");

      return (qcn);
   }


   /**
    * Shared by the queue and general creators so both follow the same source precedence: WebLogic
    * data source, then JDBC URL, XADataSource, DataSource, host details.
    */
   private AQjmsXAConnection createAllXAConnection(int connection_type)
      throws JMSException
   {
      String userName = null;
      String password = null;
   
      AQjmsXAConnection xacn = null;

      // Inside a WebLogic server only the data source configuration is supported.
      if (WebLogicHelper.runningInWLServer())
      {
         // Inside WebLogic only a data source configuration is accepted; other configurations fail
         // here instead of connecting.
         if (data_source == null)
            throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");

	 xacn =
	    new AQjmsXAConnection(data_source, m_xaresFactory, userName, password,
                                  connection_type);
      }
      else
      {
         if(jdbc_conn_str != null)
         {
            // The stored properties are passed unchanged, so default-identity connections use
            // whatever credentials jdbc_info holds.
            xacn = new AQjmsXAConnection(
               jdbc_conn_str, jdbc_info, connection_type);
         }
         else if (m_xaDS != null)
         {
            xacn = new AQjmsXAConnection(
               m_xaDS, userName, password, connection_type);
         }
         else if (data_source != null)
         {
            xacn = new AQjmsXAConnection(
               data_source, m_xaresFactory, userName, password,connection_type);
         }
         else
         {
            xacn = new AQjmsXAConnection(
               hostname, oracle_sid,
               portno, userName, password,
               jdbc_driver, connection_type);
         }
      }

      xacn.setCompliant(compliant);

      return xacn;
   }

   /**
    * Same precedence as the no-credential variant, but merges userName and password into the
    * connection settings.
    */
   private AQjmsXAConnection
      createAllXAConnection(int connection_type,
                            String userName,
                            String password)
      throws JMSException
   {
      AQjmsXAConnection xacn = null;

      // Inside a WebLogic server only the data source configuration is supported.
      if (WebLogicHelper.runningInWLServer())
      {
         if (data_source == null)
            throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");

	 xacn =
	    new AQjmsXAConnection(
                   data_source, m_xaresFactory, userName, password, connection_type);
      }
      else
      {
         // Connect using JDBC
         if (jdbc_conn_str != null)
         {
            if (jdbc_info != null)
            {
               Properties props2;

               // Both null means use the stored properties directly; any credential forces a clone
               // so jdbc_info itself is never modified.
               if (userName == null && password == null)
                  props2 = jdbc_info;
               else
               {
                  props2 = (Properties)jdbc_info.clone();
                  // Hashtable-based put rejects null, so passing only one of userName or password
                  // throws NullPointerException.
                  props2.put("user", userName);
                  props2.put("password", password);
               }

               xacn = new AQjmsXAConnection(
                  jdbc_conn_str, props2, connection_type);
            }
            else
            {
               xacn = new AQjmsXAConnection(
                  jdbc_conn_str, userName, password, connection_type);
            }
         }
         else if (m_xaDS != null)
         {
            xacn = new AQjmsXAConnection(
               m_xaDS, userName, password, connection_type);
         }
         else if (data_source != null)
         {
            xacn = new AQjmsXAConnection(
               data_source, m_xaresFactory, userName, password,connection_type);
         }
         else
            xacn = new AQjmsXAConnection(
               hostname, oracle_sid,
               portno, userName, password,
               jdbc_driver, connection_type);
      }

      xacn.setCompliant(compliant);

      return xacn;
   }

   //--------------------------------------------------------------------------------
   // JMS 2.0 members. The library implements JMS 1.1 (see AQjmsConnectionMetaData), so each
   // of them fails with error 102, "Feature not supported". They declare no JMSException, so
   // the error comes as a JMSRuntimeException with the same text and code.
   //--------------------------------------------------------------------------------

   public jakarta.jms.XAJMSContext createXAContext()
   {
      throw new jakarta.jms.JMSRuntimeException(AQjmsError.getMessage(102), "102");
   }

   public jakarta.jms.XAJMSContext createXAContext(String userName, String password)
   {
      throw new jakarta.jms.JMSRuntimeException(AQjmsError.getMessage(102), "102");
   }
}
