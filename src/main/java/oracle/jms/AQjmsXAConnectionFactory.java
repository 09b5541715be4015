package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.XAConnection;
import jakarta.jms.XAConnectionFactory;

import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 *  Implementation of the Oracle JMS AQjmsXAConnectionFactory.
 *
 * <p>  Please refer to the Oracle Streams AQ
 *  documentation for detailed descriptions.
 *
 */
public class AQjmsXAConnectionFactory extends AQjmsConnectionFactory
   implements XAConnectionFactory
{
   /**
    * Only set by the XADataSource constructors; it takes precedence over data_source but not over
    * a JDBC URL when a connection is created.
    */
   private XADataSource m_xaDS = null;
   /**
    * Used only with data_source connections; may stay null, in which case each session falls back
    * to its own XA resource choice.
    */
   private AQjmsXAResourceFactory m_xaresFactory = null;

   /**
    * Constructs a AQjmsXAConnectionFactory object with the given JDBC thin
    * driver information.
    * @param hostname The database host name
    * @param sid      The database instance name.
    * @param portno   The database port number.
    * @param driver   The JDBC driver for connecting to Oracle.
    * Throws JMSException
    *
    */
   AQjmsXAConnectionFactory(String hostname, String sid, int portno,
			    String driver) throws JMSException
   {
      super(hostname, sid, portno, driver);
   }

   AQjmsXAConnectionFactory(String url, Properties info) throws JMSException
   {
      super(url, info);
   }

   AQjmsXAConnectionFactory(DataSource dataSource,
                            AQjmsXAResourceFactory xaresFactory)
      throws JMSException
   {
      super(dataSource);
      m_xaresFactory = xaresFactory;
   }

   AQjmsXAConnectionFactory(DataSource dataSource, String tAliasName, Properties info)
      throws JMSException
   {
      super(dataSource, tAliasName, info);
   }

  /**
    * Constructs a AQjmsXAConnectionFactory object with the given JDBC url
    * and XA resource factory.
    * @param address       A valid JDBC url.
    * @param xaresFactory  The factory used to create XA resources.
    *
    */

   AQjmsXAConnectionFactory(String address, AQjmsXAResourceFactory xaresFactory)
      throws JMSException
   {
      super(address);
      m_xaresFactory = xaresFactory;
   }

   /**
    * Calls the implicit no-argument superclass constructor, so every connection setting except
    * m_xaDS keeps its default.
    */
   AQjmsXAConnectionFactory(XADataSource xaDS) throws JMSException
   {
      m_xaDS = xaDS;
   }

   /**
    * Constructs a AQjmsXAConnectionFactory object by looking up the named
    * XA data source.
    * Throws JMSException
    *
    */
   AQjmsXAConnectionFactory(String dataSourceName) throws JMSException
   {
      // See if a Data Source was specified
      m_xaDS = (XADataSource)AQjmsUtil.lookupObject(dataSourceName,
                                                    XADataSource.class);

      AQjmsOracleDebug.trace(
         5, "AQjmsXAConnectionFactory - constructor",
         "XA data source name: " + dataSourceName);

   }

   /**
    * Constructs a AQjmsXAConnectionFactory object using default values.
    */
   public AQjmsXAConnectionFactory()
   {
   }

   /**
    *  Creates a XA JMS connection with the default user identity and password.
    *  The connection is created in stopped mode.
    *  No messages will be delivered until the connection start method is called.
    *
    * @return a new XA JMS connection
    *
    */
   public XAConnection createXAConnection() throws JMSException
   {
      AQjmsOracleDebug.trace(5,
            "AQjmXAConnectionFactory.createXAConnection",
            "enter");

      AQjmsXAConnection xaconn = null;

      // create the new JMS XA connection
      String userName = null;
      String password = null;

      // Inside a WebLogic server only the data source configuration is supported.
      if (WebLogicHelper.runningInWLServer())
      {
         // Inside WebLogic a factory built from a URL, host details or XADataSource cannot be
         // used; the check fails before any connection is attempted.
         if (data_source == null)
             throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");

         xaconn =
            new AQjmsXAConnection(
               data_source,
               m_xaresFactory,
               userName, password,
               30);
      }
      else
      {
         // Precedence outside WebLogic is JDBC URL, then XADataSource, then DataSource, then
         // host/SID/port, so setting several sources silently uses the first.
         if(jdbc_conn_str != null)
         {
            // The stored JDBC properties are passed as they are; user and password here stay null
            // and are not added.
            xaconn = new AQjmsXAConnection(
               jdbc_conn_str, jdbc_info, 30);
         }
         else if (m_xaDS != null)
         {
            xaconn = new AQjmsXAConnection(
               m_xaDS, userName, password, 30);
         }
         else if (data_source != null)
         {
            xaconn = new AQjmsXAConnection(
               data_source,
               m_xaresFactory,
               userName, password,
               30);
         }
         else
         {
            // Last resort: no URL or data source, so the thin driver fields are used with no
            // credentials.
            xaconn = new AQjmsXAConnection(
               hostname, oracle_sid,
               portno, null, null,
               jdbc_driver, 30);
         }
      }

      // Applied on every path so each connection carries the factory's compliance setting.
      xaconn.setCompliant(compliant);

      AQjmsOracleDebug.trace(5,
            "AQjmXAConnectionFactory.createXAConnection",
            "XAConnection created successfully");

      return xaconn;
   }

   /**
    *  Creates a XA JMS connection with the specified user identity and password.
    *  The connection is created in stopped mode.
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
         "AQjmsXAConnectionFactory.createXAConnection", "with user/pwd");

      AQjmsXAConnection qcn = null;

      // Inside a WebLogic server only the data source configuration is supported.
      if (WebLogicHelper.runningInWLServer())
      {
         if (data_source == null)
            throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");

         qcn = new AQjmsXAConnection(
            data_source, m_xaresFactory, userName, password, 30);

      }
      else
      {
         if (jdbc_conn_str != null)
         {
            if (jdbc_info != null)
            {
               Properties props;

               // With no credentials the shared jdbc_info is passed without copying; otherwise it
               // is cloned so the per-call user and password never leak into the factory's stored
               // properties.
               if (userName == null && password == null)
                  props = jdbc_info;
               else
               {
                  props = (Properties)jdbc_info.clone();
                  // Properties is a Hashtable, so put throws NullPointerException if only one of
                  // userName or password is null.
                  props.put("user", userName);
                  props.put("password", password);
               }

               qcn = new AQjmsXAConnection(
                  jdbc_conn_str, props, 30);
            }
            else
            {
               qcn = new AQjmsXAConnection(
                  jdbc_conn_str, userName, password, 30);
            }
         }
         else if (m_xaDS != null)
         {
            qcn = new AQjmsXAConnection(
               m_xaDS, userName, password, 30);
         }
         else if (data_source != null)
         {
            qcn = new AQjmsXAConnection(
               data_source, m_xaresFactory, userName, password, 30);
         }
         else
         {
            qcn = new AQjmsXAConnection(
               hostname, oracle_sid,
               portno, userName, password,
               jdbc_driver, 30);
         }
      }

      qcn.setCompliant(compliant);
      AQjmsOracleDebug.trace(5,
         "AQjmsXAConnectionFactory.createXAConnection w/username/password",
         "XAConnection created successfully");
      return (qcn);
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
