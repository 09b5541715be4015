/*
 * Creates and hands out Oracle JDBC connections for AQ JMS, each wrapped as an
 * AQjmsGeneralDBConnection, from whichever source a constructor was given: host, SID, port and
 * driver; a JDBC URL with properties or credentials; a caller's Connection; a DataSource; an
 * XADataSource; or an OCI connection pool. Apart from the caller-connection and non-XA OCI paths,
 * each constructor opens one connection at once, which checks the credentials, and parks it in
 * firstConn for the first getConnection call. After that, getConnection picks its source by a
 * fixed precedence. extraInit runs on every new connection and fills dbversion, user and driver
 * from the live connection. close releases the parked connection and the pool.
 */
package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.JMSSecurityException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

import oracle.jdbc.OracleDriver;
import oracle.jdbc.internal.OracleConnection;
import oracle.jdbc.pool.OracleOCIConnectionPool;
import oracle.jdbc.xa.client.OracleXADataSource;

/*
 * The class manages the jdbc db connections. Internally all
 * database connections that Oracle AQ JMS created are instances
 * of AQjmsGeneralDBConnection class, which wraps the jdbc connection.
 */
class AQjmsDBConnMgr
{
  private String oracle_sid;
  private String hostname;
  private int    portno;
  private String user;
  private String password;
  /**
   * Starts as "" so that extraInit treats it as unknown and reads the driver kind from the
   * connection URL; the XA constructor paths rely on this.
   */
  private String driver     = "";
  private String jdbc_url;
  private Properties jdbc_info;
  /**
   * Zero means not read yet; extraInit fills it from the first connection that passes through it
   * and never changes it afterwards.
   */
  private short  dbversion;
  /**
   * Connection opened during construction. getConnection hands it out once and then clears it, so
   * later calls open fresh connections.
   */
  private AQjmsGeneralDBConnection firstConn;
  private Connection externalConn;
  /**
   * Guards the caller's single Connection: a checked getConnection takes it by setting this false,
   * and releaseExternalConnection sets it back.
   */
  private boolean externalConnFree;
  private XADataSource xaDS;
  private DataSource data_source;
  private OracleOCIConnectionPool cpool;

  AQjmsDBConnMgr(String hostname,
                 String oracle_sid,
                 int portno,
                 String user,
                 String password,
                 String driver,
                 boolean isXA) throws JMSException
  {
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (host,sid,port,user,pass,driver)", "enter: isXA is " + isXA);

    this.hostname = hostname;
    this.oracle_sid = oracle_sid;
    this.portno = portno;
    this.driver = driver;
    this.user = user;
    this.password = password;

    // If anything throws before finished is set, including a JMSException from createUrl or
    // getConnection, the finally block closes whatever was opened so far.
    boolean finished = false;
    try {
      if (isXA) {
        xaDS = new OracleXADataSource();
        ((OracleXADataSource)xaDS).setURL( createUrl(hostname, oracle_sid, portno, driver) );
        ((OracleXADataSource)xaDS).setUser(user);
        ((OracleXADataSource)xaDS).setPassword(password);
        
        setNativeXA(((OracleXADataSource)xaDS));
        firstConn = getConnection(false);
      }
      else if (driver.equalsIgnoreCase("oci8") || driver.equalsIgnoreCase("oci")) {
        // Only the pool is built here; connections are drawn from it lazily by getConnection, so
        // no firstConn exists on this path.
        cpool = createPool(user, password,createUrl(hostname, oracle_sid, portno, "oci8"), null);
        // Normalizes "OCI" or "oci" to "oci8", which is the value getDriver reports.
        this.driver = "oci8";
      }
      else {
        // non-xa, non-oci, need to use connection
        firstConn = getConnection(false);
      }
      finished = true;
    } catch (SQLException ex) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: ctor (host,sid,port,user,pass,driver)", ex);
      throw new AQjmsException(ex);
    } finally {
      if (!finished) {
        try {
          // Errors from close are swallowed so that the original exception is the one that reaches
          // the caller.
          close();
        } catch (Throwable ex) {}
      }
    }
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (host,sid,port,user,pass,driver)", "exit");
  }

  AQjmsDBConnMgr(String jdbc_url,
                 Properties jdbc_info,
                 boolean isXA) throws JMSException
  {
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (url,info)", "enter: isXA is " + isXA);

    this.jdbc_url = jdbc_url;
    this.jdbc_info = jdbc_info;
    
    // Only the user is taken from the properties. The password stays null, so the XA path later
    // calls getXAConnection() without credentials.
    if ( jdbc_info != null)
      this.user = jdbc_info.getProperty("user");

    boolean finished = false;
    try {
      if (isXA) {
        xaDS = new OracleXADataSource();
        ((OracleXADataSource)xaDS).setURL(jdbc_url);
        ((OracleXADataSource)xaDS).setConnectionProperties(jdbc_info);
        
        setNativeXA(((OracleXADataSource)xaDS));
        firstConn = getConnection(false);
      } else {
        // Sets driver before getConnection, so extraInit keeps this value. The XA branch above
        // leaves it "" and lets extraInit deduce it.
        driver = getDriverFromUrl(jdbc_url);
        if (driver.equals("oci8") || driver.equals("oci"))
        {
          cpool = createPool(jdbc_url, jdbc_info);
        } else {
          firstConn = getConnection(false);
        }
      }
      finished = true;
    } catch (SQLException ex) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: ctor (url, info)", ex);
      throw new AQjmsException(ex);
    } finally {
      if (!finished) {
        try {
          close();
        } catch (Throwable ex) {}
      }
    }
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (url,info)", "exit");
  }


  AQjmsDBConnMgr(String jdbc_url,
                 String user,
                 String password,
                 boolean isXA) throws JMSException
  {
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (url,username,password)", "enter: isXA is " + isXA);

    this.jdbc_url = jdbc_url;
    this.user = user;
    this.password = password;
    // The credentials are copied into properties so that the URL branch of getConnection can call
    // DriverManager.getConnection(url, info).
    this.jdbc_info = new Properties();
    jdbc_info.put("user",user);
    jdbc_info.put("password",password);

    boolean finished = false;
    try {
      if (isXA) {
        xaDS = new OracleXADataSource();
        ((OracleXADataSource)xaDS).setURL(jdbc_url);
        ((OracleXADataSource)xaDS).setUser(this.user);
        ((OracleXADataSource)xaDS).setPassword(password);
        
        setNativeXA(((OracleXADataSource)xaDS));
        firstConn = getConnection(false);
      } else {
        driver = getDriverFromUrl(jdbc_url);
        if (driver.equals("oci8") || driver.equals("oci"))
        {
          cpool = createPool(user, password, jdbc_url, null);
        } else {
          firstConn = getConnection(false);
        }
      }
      finished = true;
    } catch (SQLException ex) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: ctor (url,username,password)", ex);
      throw new AQjmsException(ex);
    } finally {
      if (!finished) {
        try {
          close();
        } catch (Throwable ex) {}
      }
    }
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (url,username,password)", "exit");
  }

  /**
   * use external db connection
   */
  AQjmsDBConnMgr(Connection externalConn) throws JMSException
  {
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (user jdbc conn)", "connection: " + externalConn);

    // No connection is opened here. The caller's connection is only checked and examined by
    // extraInit, and getConnection later wraps it.
    this.externalConn = externalConn;
    this.externalConnFree = true;
    
    try {
      extraInit(externalConn);
    } catch (JMSException jms_ex){
        AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: constructor (user jdbc conn) ", jms_ex);
        throw jms_ex;
    }

    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (user jdbc conn)", "exit");
  }

  AQjmsDBConnMgr(DataSource data_source,
                 String user,
                 String password) throws JMSException
  {
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (datasource)", "enter");

    this.data_source = data_source;
    this.user = user;
    this.password = password;
    try {
      firstConn = getConnection(false);
    } catch (JMSException jms_ex){
        AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: constructor (datasource) " + data_source, jms_ex);
        throw jms_ex;
    }
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (datasource)", "exit");
  }

  AQjmsDBConnMgr(OracleOCIConnectionPool pool) throws JMSException
  {
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (oci connection pool)", "enter");

    if (pool == null) AQjmsError.throwEx(111);

    // Hands the caller's pool to getConnection below. Because cpool holds this pool, close on this
    // manager closes the caller's pool too.
    this.user   = pool.getUser();
    this.driver = "oci8";
    
    this.cpool  = pool;
    // The first connection is taken from the given pool through the cpool branch of getConnection.
    firstConn = getConnection(false);
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (oci connection pool)", "exit");
  }

  AQjmsDBConnMgr(XADataSource xads,
                 String user,
                 String password) throws JMSException
  {
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (XADataSource) " + xads, "enter");

    this.xaDS     = xads;
    this.user     = user;
    this.password = password;
    try {
      firstConn = getConnection(false);
    } catch (JMSException jms_ex){
        AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: constructor (XADataSource) " + xads, jms_ex);
        throw jms_ex;
    }
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (XADataSource) " + xads, "exit");
  }

  /**
   * Checks sources in this order: caller connection, parked firstConn, XADataSource, OCI pool,
   * DataSource, URL, then host/SID/port. The first one that is set wins, so an XA manager never
   * falls through to the URL. It is synchronized because it reads and clears firstConn and
   * externalConnFree.
   */
  synchronized
  AQjmsGeneralDBConnection getConnection(boolean pass_usage_check) throws JMSException
  {
    AQjmsGeneralDBConnection gen_conn = null;
    try {
      // have external connection passed by user
      if (externalConn != null) {
        // With pass_usage_check set, the caller connection is shared without consulting or
        // changing externalConnFree.
        if (pass_usage_check) {
          AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection", "use the external connection without usage check");
          // Returns before extraInit; the caller connection was already examined by the
          // constructor.
          return new AQjmsGeneralDBConnection(this, externalConn, true, pass_usage_check);
        } else {
          AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection", "use the external connection with usage check");
          if (externalConnFree) {
            AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection", "passed usage check, creating from exteranl connection ");
            externalConnFree = false;
            return new AQjmsGeneralDBConnection(this, externalConn, true, pass_usage_check);
          } else {
            // throw exception: external connection is in use
            AQjmsError.throwEx(106);
          } 
        }
      }
      // has one connection in reserve (first conn created)
      if (firstConn != null) {
        AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection", "get the firstConn created during the authentication");
        gen_conn = firstConn;
        firstConn = null;
        // Returned as is: it already went through extraInit when it was created.
        return gen_conn;
      }
      // has XADataSource
      else if (xaDS != null) {
        AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection", "Creating from XADataSource");
        // Credentials are passed only when both are known; otherwise the data source's own
        // configured credentials are used.
        if ((user != null)&&(password != null)) {
          gen_conn = new 
              AQjmsGeneralDBConnection(this, xaDS.getXAConnection(user, password), false, pass_usage_check);
        } else {
          gen_conn = new
                AQjmsGeneralDBConnection(this, xaDS.getXAConnection(), false, pass_usage_check);
        }
      }
      // has OCI connection pool
      else if (cpool != null) {
        AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection", "Creating from connection pool");
        gen_conn = new AQjmsGeneralDBConnection(this, cpool.getConnection(), false, pass_usage_check);
      }
      // has data source
      else if (data_source != null) {
        AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection", "Creating from datasource");
        if ((user != null)&&(password != null)) {
          gen_conn = new AQjmsGeneralDBConnection(this, data_source.getConnection(user,password), false, pass_usage_check);
        } else {
          gen_conn = new AQjmsGeneralDBConnection(this, data_source.getConnection(), false, pass_usage_check);
        }
      }
      // has jdbc url
      else if (jdbc_url != null) {
        AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection", "Creating using url");
        // Registers the Oracle driver with DriverManager before each URL connect so that
        // DriverManager can resolve jdbc:oracle URLs.
        DriverManager.registerDriver(new OracleDriver());
        if (jdbc_info != null) {
           gen_conn = new AQjmsGeneralDBConnection(this, DriverManager.getConnection(jdbc_url, jdbc_info),
                                                   false, pass_usage_check);
        } else
           gen_conn = new AQjmsGeneralDBConnection(this, DriverManager.getConnection(jdbc_url),
                                                   false, pass_usage_check);
      }
      // has driver, host, port, sid
      else {
        AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection",
                        "Creating from host:" + hostname + " sid:" + oracle_sid + " port:" + portno + " driver: " + driver);

        DriverManager.registerDriver (new oracle.jdbc.OracleDriver());

        // Example: driver "thin", host "h", port 1600, sid "S" gives "jdbc:oracle:thin:@h:1600:S".
        String url = createUrl(hostname, oracle_sid, portno, driver);
        gen_conn = new AQjmsGeneralDBConnection(this, DriverManager.getConnection(url, user, password),false, pass_usage_check);
      }

      // Can throw; the catches below then close the freshly wrapped connection so it is not
      // leaked.
      extraInit(gen_conn.getDBConnection());
      AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr.getConnection", "generic->DB connection: " + gen_conn.getDBConnection());
      AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr.getConnection", "generic->XA connection: " + gen_conn.getXAConnection());
    } catch (java.sql.SQLException sqlex) {
      if (gen_conn != null) {
        try { gen_conn.close(); } catch (Exception ex) {}
      }
      // checkForSecurityException always throws, so the return below is reached only on success.
      checkForSecurityException(sqlex);
    } catch (Exception ex) {
      if (gen_conn != null) {
        try { gen_conn.close(); } catch (Exception ex2) {}
      }
      // Any other failure inside the try is wrapped here. That includes JMSExceptions raised by
      // extraInit or by the usage check, which end up as the cause.
      throw new AQjmsException("Error creating the db_connection",ex);
    }
    return gen_conn;
  }

  /**
   * Must be called when the holder of the checked caller connection is done with it; until then
   * every checked getConnection fails.
   */
  synchronized void releaseExternalConnection()
  {
    this.externalConnFree = true;
    AQjmsOracleDebug.trace(3, "releaseExternalConnection", "free the external connection");
  }

  /**
   * Closes only what this manager opened itself: the unused parked connection and the OCI pool.
   * The caller's Connection and any data source are left alone. Both steps are tried even if the
   * first fails. Only the first error is rethrown, and only after the fields are cleared, so a
   * second close does nothing.
   */
  void close() throws JMSException
  {
    Exception exception = null;
    try {
      if (firstConn != null) firstConn.close();
    } catch (Exception ex) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: close", ex);
      exception = ex;
    }

    //close oci connection pool
    try {
      if (cpool != null) {
        cpool.close();
      }
    } catch (Exception ex) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: close", ex);
      if (exception == null)
        exception = ex;
    }

    firstConn = null;
    cpool = null;
    if (exception != null)
      throw new AQjmsException("Error in close",exception);
  }

  String getUserName()
  {
    return user;
  }

  String getDriver()
  {
    return driver;
  }

  short getDBVersion()
  {
    return dbversion;
  }

  public  OracleOCIConnectionPool getOCIConnectionPool()
  {
  	return cpool;
  }

  /*
   * Functions used by AQjmsDBConnMgr internally.
   */
  private String getDriverFromUrl(String url)
  {
    if (url != null) {
      url = url.toLowerCase().trim();
      if (url.startsWith("jdbc:oracle:oci")||url.startsWith("jdbc:oracle:oci8"))
        return "oci8";
      else if(url.startsWith("jdbc:oracle:thin"))
        return "thin";
      else
        return "kprb";
    } else {
      return "kprb";
    }
  }

  /**
   * Driver matching here is case-sensitive, unlike the first constructor's OCI test. A driver of
   * "THIN" therefore takes the unsupported-driver error path.
   */
  private static String createUrl(String host, String sid, int port, String driver) throws JMSException
  {
    String url;
    if (driver.equals("oci8") || driver.equals("oci"))
      url = "jdbc:oracle:oci8:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(PORT="+port+")(HOST="+host+"))(CONNECT_DATA=(SID="+sid+")))";
    else if (driver.equals("thin"))
      url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
    else
    {
      AQjmsError.throwEx(135);
      throw new AQjmsException("unsupported driver",0);
    }

    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr.createUrl", "The connection URL: " + url);
    return url;
  }
  
  /**
   * Runs on each new connection. It rejects anything that is not an internal OracleConnection,
   * because the version lookup needs that type. Each of dbversion, user and driver is filled only
   * while still unset, so values from the constructor take priority.
   */
  private void extraInit(Connection connection) throws JMSException
  {
    AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.extraInit", "enter");

    if (connection == null) AQjmsError.throwEx(111);

    try {
      AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.extraInit", "The connection class: " +
                             connection.getClass().getName());

      if ( !(connection instanceof OracleConnection))
        AQjmsError.throwEx(112, "db connection is not oracle internal db connection");

      if (dbversion == 0)
        dbversion = ((OracleConnection)connection).getVersionNumber();

      // deduce the user name in case user is null
      if (user == null)
       user = ((oracle.jdbc.OracleConnection)connection).getUserName();
     
      // if driver is not set yet or is set as "" then deduce the
      // driver from connection
      if ((driver == null)||(driver.equals(""))) 
        driver = getDriverName(connection);
 
    }catch(SQLException sqlex){
        // Always throws, mapping credential failures to JMSSecurityException.
        checkForSecurityException(sqlex);
    }

    AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.extraInit", "exit");
  }

  /**
   * Non-Oracle connections yield "", which leaves driver unset for a later connection to fill.
   */
  private String getDriverName(Connection conn) throws SQLException {
    if (conn instanceof OracleConnection) 
      return getDriverFromUrl(((OracleConnection)conn).getURL());
    else
      return "";
  }
  
  /**
   * Takes the credentials out of the properties and passes the same Properties object on, so the
   * pool defaults are added to the caller's properties.
   */
  private static OracleOCIConnectionPool createPool(String jdbc_url, Properties jdbc_info) throws JMSException
  {
    String user = null;
    String passwd = null;
    if (jdbc_info != null) {
      user = jdbc_info.getProperty("user");
      passwd = jdbc_info.getProperty("password");
    }

    return createPool(user,passwd,jdbc_url,jdbc_info);
  }

  private static OracleOCIConnectionPool createPool(String user,
                                                    String password, 
                                                    String jdbc_url, 
                                                    Properties jdbc_info) throws JMSException
  {
    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr.createPool", "enter");

    OracleOCIConnectionPool cpool = null;

    // The host/SID/port and URL-with-credentials constructors pass null, so the defaults below go
    // into a fresh Properties.
    if (jdbc_info == null) {
      jdbc_info = new Properties();
    }

    // at least there should be
    // connpool_min_limit, connpool_increment, connpool_max_limit
    if (!jdbc_info.containsKey("connpool_min_limit"))
       jdbc_info.put("connpool_min_limit",Integer.toString(1));

    if (!jdbc_info.containsKey("connpool_increment"))
       jdbc_info.put("connpool_increment",Integer.toString(1));

    if (!jdbc_info.containsKey("connpool_max_limit"))
       jdbc_info.put("connpool_max_limit",Integer.toString(50));

    try {
	cpool = new OracleOCIConnectionPool(user, 
					    password, 
					    jdbc_url, 
					    jdbc_info);
      // Applies the limits, including the defaults, to the new pool. If this throws, the catch
      // below closes the half-configured pool.
      if (cpool != null)
        cpool.setPoolConfig(jdbc_info);
    } catch (java.sql.SQLException ex) {
      if (cpool != null)
        try {cpool.close();} catch (Exception ex2) {}

      // Always throws, so a null pool is never returned.
      checkForSecurityException(ex);
    }

    AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr.createPool", "exit");
    return cpool;
  }
  
  /**
   * Always throws and never returns normally. Callers place it last in their catch blocks.
   */
  private static void checkForSecurityException(SQLException ex) throws JMSException
  {
    // invalid username / password 
    if ((ex.getErrorCode() == 1017)||
        (ex.getErrorCode() == 17079)) 
      throw new JMSSecurityException(AQjmsError.getMessage(232));
    // other SQL exceptions
    else 
      throw new AQjmsException(ex);
  }

  /**
   * Leaves the data source's own setting unless the system property is present. Boolean.valueOf
   * treats only "true", in any case, as true, so any other value turns native XA off.
   */
  private void setNativeXA(OracleXADataSource xads) 
  {
     String use_native_xa = AQjmsUtil.getSystemProperty("oracle.jms.useNativeXA");
     if (use_native_xa == null)
       return;

     xads.setNativeXA(Boolean.valueOf(use_native_xa).booleanValue());
  }

}
