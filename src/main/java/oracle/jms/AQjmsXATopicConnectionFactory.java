package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.XAConnection;
import jakarta.jms.XATopicConnection;
import jakarta.jms.XATopicConnectionFactory;

import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * Which constructor ran decides which connection field is set. createAllXAConnection reads these
 * fields in a fixed priority order to pick the connection source.
 */
public class AQjmsXATopicConnectionFactory
  extends AQjmsTopicConnectionFactory
  implements XATopicConnectionFactory
{
  /**
   * Set only by the XADataSource constructors. It is consulted after jdbc_conn_str and before
   * data_source, so a JDBC URL set on this factory takes precedence.
   */
  private XADataSource m_xaDS = null;

  // Factory to instantiate the <code>XAResource</code>
  private AQjmsXAResourceFactory m_xaresFactory = null;
  
  /**
   * Constructs a new <code>AQjmsXATopicConnectionFactory</code> from
   * host, SID, port and driver type.
   * 
   * @param hostName Host Name
   * @param oracleSid Oracle SID
   * @param portNumber JDBC port number
   * @param driverType The JDBC driver type <code>OCI</code> or
   * <code>THIN</code>
   * @throws JMSException if the topic connection factory cannot be created.
   * 
   * @see
   *      oracle.jms.AQjmsTopicConnectionFactory
   * 
   */
  AQjmsXATopicConnectionFactory(String hostName, String oracleSid,
    int portNumber, String driverType) throws JMSException
  {
    super(hostName, oracleSid, portNumber, driverType);
  }
  
  
  AQjmsXATopicConnectionFactory(String jdbcConnStr,     
      Properties props) throws JMSException
  {
    super(jdbcConnStr, props);
  }
  
  
  
  /**
   * Constructs a new <code>AQjmsXATopicConnectionFactory</code> instance using the
   * JDBC connection information specified by the 
   * <code>DataSource</code> instance.
   *  
   * The <code>AQjmsTopicConnectionFactory</code> instance contains all information
   * pertaining to the connection to the data source
   * specified in the dataSource argument. This information
   * may include the connection URL, a username and
   * a password.
   * @param dataSource <code>DataSource</code> instance
   * @param xaresFactory factory used to create the <code>XAResource</code>
   */

  AQjmsXATopicConnectionFactory(DataSource dataSource, AQjmsXAResourceFactory xaresFactory) 
    throws JMSException                                                                        
  {                                                                                            
    super(dataSource);
    // Only this constructor and the url constructor keep a resource factory. The (ds, userName,
    // jdbcInfo) constructor leaves it null, and that null is passed on to DataSource-based
    // connections.
    m_xaresFactory = xaresFactory;                                                                        
    
  }
  
  
  
  AQjmsXATopicConnectionFactory(DataSource ds, String userName,
          Properties jdbcInfo) throws JMSException                    
  {                                                                   
    super(ds, userName, jdbcInfo);

  }

  /**
   * Constructs a new <code>AQjmsXATopicConnectionFactory</code> instance
   * using the specified url.
   * 
   * @param url The application server datasource
   * @param xaresFactory factory used to create the <code>XAResource</code>
   * 
   * @throws JMSException if <code>AQjmsXATopicConnectionFactory</code> instance
   * cannot be created
   * @see javax.sql.DataSource
   */
  
  AQjmsXATopicConnectionFactory(String url, AQjmsXAResourceFactory xaresFactory) 
    throws JMSException
  {
    super(url);
    m_xaresFactory = xaresFactory;
  }
  
  /**
   * Constructs a new <code>AQjmsXATopicConnectionFactory</code> instance using the
   * JDBC connection information specified by the <code>XADataSource</code>
   * instance.
   * 
   * The <code>AQjmsXATopicConnectionFactory</code> instance contains all information
   * pertaining to the connection to the data source specified in the
   * dataSource argument. This information may include the connection URL, a
   * username and a password.
   * 
   * @param dataSource <code>XADataSource</code> instance
   */
    AQjmsXATopicConnectionFactory(XADataSource dataSource) throws JMSException
  {
    // No connection settings are passed to the superclass. The XADataSource branch is therefore
    // reached only while jdbc_conn_str stays null.
    m_xaDS = dataSource;
  }

  /**
   * Constructs a new <code>AQjmsXATopicConnectionFactory</code> instance
   * by looking up the named <code>XADataSource</code>.
   * 
   * @param xaDSName name of the <code>XADataSource</code> to look up
   * 
   * @throws JMSException if <code>AQjmsXATopicConnectionFactory</code> instance
   * cannot be created
   * @see javax.sql.XADataSource
   */
  AQjmsXATopicConnectionFactory(String xaDSName) throws JMSException
  {
    // The name is resolved once, at construction. Every later connection reuses this XADataSource
    // instead of looking it up again.
    m_xaDS = (XADataSource) AQjmsUtil.lookupObject(xaDSName, XADataSource.class);
    AQjmsOracleDebug.trace(5, "AQjmsXATopicConnectionFactory - constructor", "XADataSource name: " + xaDSName);
  }
  
  /**
   * Default constructor for <code>AQjmsXATopicConnectionFactory</code>.
   * 
   */
  public AQjmsXATopicConnectionFactory(){
  }

  /**
   * Create an <code>XATopicConnection</code>.
   * 
   * The XATopicConnectionFactory interface is optional. JMS providers are not
   * required to support this interface.
   * 
   * @return the new <code>XATopicConnection</code>
   * 
   * @throws JMSException if the <code>XATopicConnection</code> cannot be created due
   * to some internal error.
   */
  public XATopicConnection createXATopicConnection() throws JMSException
  {
    XADataSource xaDS = null;

	AQjmsOracleDebug.trace(5, "AQjmsXATopicConnectionFactory.createXATopicConnection", "enter");
    // 20 selects the XA topic domain
    XAConnection tconn = createAllXAConnection(20);

    AQjmsOracleDebug.trace(5, "AQjmsXATopicConnectionFactory.createXATopicConnection", "XATopicConnection created successfully");

    // The cast succeeds only if AQjmsXAConnection implements XATopicConnection. Otherwise it
    // throws ClassCastException.
    return (XATopicConnection)tconn;
  }

  /**
   * Create an <code>XATopicConnection</code> with the specified userName and
   * password.
   * 
   * @param userName name
   * @param password password
   * 
   * @return the new <code>XATopicConnection</code>
   * 
   * @throws JMSException if the <code>XATopicConnection</code> cannot be created due
   * to some internal error.
   */
  public XATopicConnection createXATopicConnection(String userName,
                                                     String password)
      throws JMSException
  {
    String tmp_username = null;
    String tmp_password = null;

	AQjmsOracleDebug.trace(5, "AQjmsXATopicConnectionFactory.createXATopicConnection w/username/password", "enter");

    XAConnection tconn = createAllXAConnection(
                                       20,
                                       userName, password);

    AQjmsOracleDebug.trace(5, "AQjmsXATopicConnectionFactory.createXATopicConnection w/username/password",
        "XATopicConnection created successfully");

    return (XATopicConnection)tconn;
  }

  /**
   * Create an <code>XAConnection</code>.
   * 
   * The XAConnectionFactory interface is optional. JMS providers are not
   * required to support this interface, so this method is specified as
   * returning the generic <code>XAConnection</code>. This ensures that the
   * method signature will not have to be changed if a future version of JMS
   * chooses to add strongly typed interfaces to support domain specific
   * functionality.
   * 
   * @return the new <code>XAConnection</code>
   * 
   * @throws JMSException if the <code>XAConnection</code> cannot be created due
   * to some internal error.
   */
  public XAConnection createXAConnection() throws JMSException
  {
    XADataSource xaDS = null;

	AQjmsOracleDebug.trace(5, "AQjmsXATopicConnectionFactory.createXAConnection", "enter");

    // 30 selects the combined XA topic/queue domain
    XAConnection xacsconn =
        createAllXAConnection(
                     30);

    AQjmsOracleDebug.trace(5, "AQjmsXATopicConnectionFactory.createXAConnection",
        "XAConnection created successfully");

    return xacsconn;
  }

  /**
   * Create a <code>XAConnection</code> with the specified userName and
   * password.
   * 
   * @param userName name
   * @param password password
   * 
   * @return the new <code>XAConnection</code>
   * 
   * @throws JMSException if the <code>XAConnection</code> cannot be created due
   * to some internal error.
   */
  public XAConnection createXAConnection(String userName, String password)
      throws JMSException
  {
    XAConnection xacsconn = null;
    String tmp_username = null;
    String tmp_password = null;

	AQjmsOracleDebug.trace(5, "AQjmsXATopicConnectionFactory.createXAConnection w/username/password", "enter");

    xacsconn = createAllXAConnection(
                             30,
                             userName, password);

    AQjmsOracleDebug.trace(5, "AQjmsXATopicConnectionFactory.createXAConnection w/username/password", "XAConnection created successfully");

    return xacsconn;
  }
 
  /**
   * The branch order is a rule. Inside WebLogic server only the DataSource path is allowed.
   * Outside it, a JDBC URL wins over an XADataSource, which wins over a DataSource. Host/SID/port
   * is the fallback when none of these is set.
   */
  private AQjmsXAConnection createAllXAConnection(int type) throws JMSException 
  {
      XADataSource xaDS = null;
      AQjmsXAConnection xaConn = null;
      
      if(WebLogicHelper.runningInWLServer()){
          if(data_source==null){
              // This is unchecked, not a JMSException, so callers that catch only JMSException
              // will not see it.
              throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");
          }
          
          xaConn = new AQjmsXAConnection(data_source, m_xaresFactory, null, null, type);
      }else
      if(jdbc_conn_str!=null)
      {
        xaConn = new AQjmsXAConnection(this.jdbc_conn_str, this.jdbc_info, type);
      }
      else if(m_xaDS!=null)
      {
        xaConn= new AQjmsXAConnection(this.m_xaDS,null,null,type);
      }
      else
      if(data_source!=null)
      {
          xaConn = new AQjmsXAConnection(data_source, m_xaresFactory, null, null, type);
      }else
      { // host/SID/port case
        xaConn = new AQjmsXAConnection( 
                  this.hostname, this.oracle_sid,
                  this.portno, null, null,
                  this.jdbc_driver, type);
      }
      
      // Applied on every branch after construction, so each connection takes the factory's
      // compliant setting at creation time.
      xaConn.setCompliant(compliant);
      return xaConn;
  }
  
  /**
   * Uses the same source priority as the single-argument overload, and passes the credentials to
   * whichever source is chosen.
   */
  private AQjmsXAConnection createAllXAConnection(int type, String userName, String password) throws JMSException 
  {
      AQjmsXAConnection xacsconn = null;
      XADataSource xaDS = null;
      
      if(WebLogicHelper.runningInWLServer()){
          if(data_source==null){
              throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");
          }
          
          xacsconn = new AQjmsXAConnection(data_source, m_xaresFactory, userName, password, type);
      }else{
          Properties tmp_info = null;
          if(jdbc_conn_str != null)
          {
              if(jdbc_info != null)
              {
                  // With no credentials, the factory's own Properties are passed as they are.
                  // Otherwise the credentials go into a clone, so the shared jdbc_info is never
                  // changed by a per-call user or password.
                  if (userName == null && password == null)
                      tmp_info = jdbc_info;
                  else
                  {
                      tmp_info = (Properties) jdbc_info.clone();
                      tmp_info.put("user", userName);
                      tmp_info.put("password", password);
                  }
                  
                  // Used both with the shared jdbc_info and with the credential-bearing clone.
                  xacsconn = new AQjmsXAConnection(this.jdbc_conn_str, tmp_info, type);
              }
              else
                  xacsconn = new AQjmsXAConnection(this.jdbc_conn_str, userName, password, type);
          }
          else if(m_xaDS!=null)
          {
              xacsconn = new AQjmsXAConnection(this.m_xaDS, userName,
                      password, type);
          }
          else if(data_source != null)    // Datasource case
          {
              xacsconn = new AQjmsXAConnection(data_source, m_xaresFactory, userName, password, type);
          }
          else
          {   // host/SID/port case
              // Reached only when no URL, XADataSource or DataSource was configured.
              xacsconn = new AQjmsXAConnection( 
                      this.hostname, this.oracle_sid,
                      this.portno, userName,
                      password, this.jdbc_driver, type);
          }
      }

      xacsconn.setCompliant(compliant);
      return xacsconn;    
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
