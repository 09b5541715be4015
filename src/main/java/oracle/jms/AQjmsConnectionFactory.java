package oracle.jms;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

/**
 * The AQjmsConnectionFactory implements the JMS ConnectionFactory interface.
 * It is used by the client application to create connection object to connect
 * to an Oracle JMS provider.
 */

public class AQjmsConnectionFactory implements ObjectFactory,
                                               ConnectionFactory,
                                               Serializable
{

    /**
     * Filled by the host/sid/port/driver constructor or by the directory lookup; null or zero in
     * the other constructors, and used only when neither a connect string nor a datasource is set.
     */
    String hostname;
    String oracle_sid;
    int    portno;
    String jdbc_driver;

    /**
     * When non-null this takes precedence over the datasource and the host/sid/port fields outside
     * WebLogic.
     */
    String jdbc_conn_str;
    String user;
    String passwd;
    String classname;
    /**
     * Holds the "user" and "password" keys passed to the JDBC connection; may stay null, in which
     * case connections are made without properties.
     */
    Properties jdbc_info;
    DataSource data_source;

    /**
     * Copied into every Connection this factory creates; changing it afterwards does not affect
     * connections already created.
     */
    boolean compliant = AQjmsConstants.IS_COMPLIANT;

    /**
     * Prefixes matched case-insensitively at the start of each orclDBAQGeneric value; the value is
     * taken from the character after the prefix plus one separator character, so "port=1521"
     * yields 1521.
     */
    static final String HOST_ATTR = "host";
    static final String PORT_ATTR = "port";
    static final String SID_ATTR  = "sid";
    static final String JDBC_CNN_ATTR  = "jdbc_connect_string";
    static final String JDBC_DRV_ATTR  = "driver";
    static final String USER_NAM_ATTR  = "username";
    static final String PASSWORD_ATTR  = "password";

/**
 * Create the AQjmsConnectionFactory object for the Oracle JMS (AQ) provider
 * running on the host "host", on the port number "portno", and having the database service
 * oracle_sid.
 * @param host    host for the Oracle JMS (AQ) provider
 * @param oracle_sid service name for Oracle JMS (AQ) provider
 * @param portno  the port number for the aqjms server or oracle instance listener.
 * @param driver the value of the driver. Valid values currently can be one of : oci, oci8, thin
 * @exception JMSException
 */

    AQjmsConnectionFactory(String host, String oracle_sid, int portno, String driver) throws JMSException
    {

       this.hostname = host;
       this.oracle_sid = oracle_sid;
       this.portno = portno;
       this.data_source = null;
       if (driver != null)
       {
          // The driver name is normalised to lower case; a null driver selects thin, and any other
          // name raises error 135, leaving the factory unconstructed.
          if (driver.equalsIgnoreCase("thin"))
              this.jdbc_driver = "thin";
          else if (driver.equalsIgnoreCase("oci8"))
              this.jdbc_driver = "oci8";
          else if (driver.equalsIgnoreCase("oci"))
              this.jdbc_driver = "oci";
          else
          {
            AQjmsError.throwEx(135, driver);
          }
        }
        else
           this.jdbc_driver = "thin";

       this.jdbc_conn_str = null;
       this.jdbc_info = null;

       AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory - constructor", 
                              "hostname: "+host+"  oracle_sid: "+oracle_sid +
                              "  port_no: "+portno + "  driver: " + driver);


    }

/**
 * Create the AQjmsConnectionFactory from the full JDBC connection string.
 * The jdbc_connect_string stored in the connection factory
 * object will be the one provided as input.
 *
 * @param jdbc_conn_str : JDBC connection string
 * @param info : Properties - to specify username/password.
 * @exception JMSException
 */
    AQjmsConnectionFactory(String jdbc_conn_str, Properties info) throws JMSException
    {
       // Only the connect string and properties are kept; createConnection picks the
       // connect-string path because jdbc_conn_str is non-null.
       this.hostname = null;
       this.oracle_sid = null;
       this.portno = 0;
       this.jdbc_driver = null;
       this.data_source = null;

       this.jdbc_conn_str = jdbc_conn_str;
       this.jdbc_info = info;

       AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory - constructor",
                              "with jdbc connect string" );

    }

/**
 * Creates a factory given the datasource.
 *
 * @param ds :datasource to be used.
 * @exception JMSException
 */
    AQjmsConnectionFactory(DataSource ds) throws JMSException
    {
       this.hostname = null;
       this.oracle_sid = null;
       this.portno = 0;
       this.jdbc_driver = null;

       this.jdbc_conn_str = null;
       this.jdbc_info = null;

       this.data_source = ds;
       AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory - constructor", "data source object: "+ds ) ;

    }

/**
 * Creates a factory, given a datasource and a JDBC connect string
 *
 * @param ds : datasource
 * @param jdbc_conn_str : JDBC connection string
 * @param info : JDBC properties object containing user/password info
 * @exception JMSException
 */
    AQjmsConnectionFactory(DataSource ds, String jdbc_conn_str, Properties info)
                                                                   throws JMSException
    {
       // With both set, the connect string wins outside WebLogic, while inside WebLogic only the
       // datasource is used.
       this.hostname = null;
       this.oracle_sid = null;
       this.portno = 0;
       this.jdbc_driver = null;

       this.data_source = ds;
       this.jdbc_conn_str = jdbc_conn_str;
       this.jdbc_info = info;

       AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory - constructor",
                              "with both ds and jdbc connect string" );

    }

/**
 * Creates a factory, given the datasource name
 *
 * @param dataSourceName : datasource name
 * @exception JMSException
 */

    AQjmsConnectionFactory(String dataSourceName) throws JMSException
    {
       this.hostname = null;
       this.oracle_sid = null;
       this.portno = 0;
       this.jdbc_driver = null;


       this.jdbc_conn_str = null;
       this.jdbc_info = null;

       // The datasource is resolved once at construction; a later rebinding of the name is not
       // seen by this factory.
       this.data_source = (DataSource)AQjmsUtil.lookupObject(dataSourceName,
                                                             DataSource.class );
       AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory - constructor", "data source name: "+dataSourceName ) ;

    }

/**
 * Create the AQjmsConnectionFactory. The jdbcURL and other info
 * can be added to the connection factory using the setXXX functions.
 */
    public AQjmsConnectionFactory()
    {
       // Host, sid and port stay at their defaults (null, null, 0) until set, so without a URL or
       // datasource the connection is attempted against those defaults.
       this.jdbc_driver = "thin"; // defaults to the thin driver.
       this.jdbc_conn_str = null;
       this.jdbc_info = null;
       this.user = null;
       this.passwd = null;
       this.classname = null;

    }


/**
 * Set method for the jdbcURL
 *
 * @param jdbcConnStr - The jdbcURL string
 */
    public void setJdbcURL(String jdbcConnStr) throws JMSException
    {
        this.jdbc_conn_str = jdbcConnStr;
    }

/**
 * Get method for the jdbcURL
 *
 * @return - The jdbcURL string
 */
    public String getJdbcURL()
    {
        return(this.jdbc_conn_str);
    }

/**
 * Set method for the username in the jdbc
 * property object
 *
 * @param username
 */
   public void setUsername(String username) throws JMSException
   {
      // The properties object is created lazily and shared with setPassword, so both values end up
      // in the same set.
      if (this.jdbc_info == null)
         this.jdbc_info = new Properties();

      this.jdbc_info.put("user", username);
   }

/**
 * Get method for the username in the jdbc
 * property object
 *
 * @return username
 */
   public String getUsername()
   {
      if (this.jdbc_info == null)
         return null;

      // Returns null when no username was set, even if the property set already exists.
      return ((String)this.jdbc_info.get("user"));
   }


/**
 * Set method for the password in the jdbc
 * property object
 *
 * @param password
 */
   public void setPassword(String password) throws JMSException
   {
      if (this.jdbc_info == null)
         this.jdbc_info = new Properties();

      this.jdbc_info.put("password", password);
   }


/**
 * Set method for the datasource
 *
 * @param datasource - The datasource object
 */
  public void setDatasource(DataSource datasource) throws JMSException
  {
     this.data_source= datasource ;
  }

/**
 * Get method for the datasource
 *
 * @return - the datasource set in the factory object
 */
   public DataSource getDataSource()
   {
     return this.data_source;
   }


/**
 * Gets the reference to the JMS connection from the name server
 * Could be used as follows :
 *
 * jms_factory = (AQjmsConnectionFactory)ctx.lookup("ora_jms.qcf");
 *
 * obj is the reference object
 * name is the name of this obj relative to the Context ctx
 * ctx is the context in which name is specified
 * env is the context properties
 *
 */

   public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env) throws JMSException
   {
     AQjmsConnectionFactory jms_connfactory = null;
     Reference ref = (Reference)obj;
     AQjmsOracleDebug.trace(4, "AQjmsConnectionFactory.getObjectInstance", "entry");

     if (ref == null)
     {
        AQjmsOracleDebug.trace(3, "AQjmsConnectionFactory.getObjectInstance",
                               "Reference object is null");
        return null;
     }
     // check if it is of one of the supported connection factory classes

     this.classname = ref.getClassName();
     // Only these six class names are produced; any other reference class yields null so that
     // other object factories may be tried.
     if (!classname.equals ("oracle.jms.AQjmsQueueConnectionFactory")
            && !classname.equals ("oracle.jms.AQjmsTopicConnectionFactory")
            && !classname.equals ("oracle.jms.AQjmsConnectionFactory")
            && !classname.equals ("oracle.jms.AQjmsXAQueueConnectionFactory")
            && !classname.equals ("oracle.jms.AQjmsXATopicConnectionFactory")
            && !classname.equals ("oracle.jms.AQjmsXAConnectionFactory"))
     {

        AQjmsOracleDebug.trace(3, "AQjmsConnectionFactory.getObjectInstance",
                        "unable to manufacture object of class: " + classname);
        return null;
     }


     // get hostname, sid, port from the context obj by executing a search()
     // prepare search controls
     try
     {
        SearchControls constraints = new SearchControls();
        // Only the generic attribute is requested, and the scope is the named entry itself, so at
        // most one result is expected.
        String PROP_ATTRIB[] = {"orclDBAQGeneric"};   // returning attributes
        constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
        constraints.setReturningAttributes(PROP_ATTRIB);  // generic attribute
        // Assumes the context is a directory context; a plain Context causes a ClassCastException
        // here rather than a JMSException.
        NamingEnumeration answer = ((DirContext)ctx).search(name, "(objectclass=*)", constraints);
        if (answer != null)
        {
            // Only the first search result is read; an empty enumeration makes next() throw
            // NoSuchElementException, which is not a NamingException and so escapes uncaught.
            SearchResult sr = (SearchResult)answer.next();
            Attributes attribs = sr.getAttributes();
            Attribute attribute = attribs.get("orclDBAQGeneric");

            // A value matching several prefixes takes the first branch that matches, so the order
            // of the else-if chain determines which field it fills.
            for (int i=0; i<attribute.size(); i++)
            {
                String attr_value = (String)attribute.get(i);

                if (attr_value.toLowerCase().startsWith (HOST_ATTR))
                {
                    // host names
                    this.hostname = attr_value.substring (HOST_ATTR.length()+1);
                }
                else if (attr_value.toLowerCase().startsWith (PORT_ATTR))
                {
                    // Port no.
                    this.portno = (Integer.valueOf(attr_value.substring (PORT_ATTR.length()+1))).intValue();
                }
                else if (attr_value.toLowerCase().startsWith (SID_ATTR))
                {
                    // Oracle SID
                    this.oracle_sid = attr_value.substring (SID_ATTR.length()+1);
                }
                else if (attr_value.toLowerCase().startsWith (JDBC_CNN_ATTR))
                {
                    // Full jdbc connect-string
                    this.jdbc_conn_str = attr_value.substring (JDBC_CNN_ATTR.length()+1);
                }
                else if (attr_value.toLowerCase().startsWith (JDBC_DRV_ATTR))
                {
                    // driver type
                    this.jdbc_driver = attr_value.substring (JDBC_DRV_ATTR.length()+1);
                }
                else if (attr_value.toLowerCase().startsWith (USER_NAM_ATTR))
                {
                    // user name
                    this.user = attr_value.substring (USER_NAM_ATTR.length()+1);
                }
                else if (attr_value.toLowerCase().startsWith (PASSWORD_ATTR))
                {
                    // Password
                    this.passwd = attr_value.substring (PASSWORD_ATTR.length()+1);
                }
            }

            // Credentials become JDBC properties only when both user and password are present;
            // with either missing the properties stay as they were.
            if (this.user != null && this.passwd != null)
            {
               this.jdbc_info = new Properties();
               this.jdbc_info.put("user", this.user);
               this.jdbc_info.put("password", this.passwd);
            }

            // check what kind of connection factory to create

            if (this.classname.equals("oracle.jms.AQjmsQueueConnectionFactory"))
            {
              // Each factory type prefers the full connect string whenever the entry supplied one,
              // and otherwise builds from host, sid, port and driver.
              if (this.jdbc_conn_str != null)
                 jms_connfactory =
                                 new AQjmsQueueConnectionFactory(this.jdbc_conn_str,
                                                                 this.jdbc_info);
              else
                 jms_connfactory = new AQjmsQueueConnectionFactory(this.hostname,
                                                                   this.oracle_sid,
                                                                   this.portno,
                                                                   this.jdbc_driver);
            }
            else if (this.classname.equals ("oracle.jms.AQjmsTopicConnectionFactory"))
            {
              if (this.jdbc_conn_str != null)
                 jms_connfactory =
                                 new AQjmsTopicConnectionFactory(this.jdbc_conn_str,
                                                                 this.jdbc_info);
              else
              jms_connfactory = new AQjmsTopicConnectionFactory(this.hostname,
                                                                this.oracle_sid,
                                                                this.portno,
                                                                this.jdbc_driver);
            }
            else if (classname.equals ("oracle.jms.AQjmsConnectionFactory"))
            {
              if (this.jdbc_conn_str != null)
                 jms_connfactory =
                                 new AQjmsConnectionFactory(this.jdbc_conn_str,
                                                                 this.jdbc_info);
              else
              jms_connfactory = new AQjmsConnectionFactory(this.hostname,
                                                           this.oracle_sid,
                                                           this.portno,
                                                           this.jdbc_driver);
            }
            else if (this.classname.equals("oracle.jms.AQjmsXAQueueConnectionFactory"))
            {
              if (this.jdbc_conn_str != null)
                 jms_connfactory =
                                 new AQjmsXAQueueConnectionFactory(this.jdbc_conn_str,
                                                                   this.jdbc_info );
              else
              jms_connfactory = new AQjmsXAQueueConnectionFactory(this.hostname,
                                                                  this.oracle_sid,
                                                                  this.portno,
                                                                  this.jdbc_driver);
            }
            else if (this.classname.equals("oracle.jms.AQjmsXATopicConnectionFactory"))
            {
              if (this.jdbc_conn_str != null)
                 jms_connfactory =
                                 new AQjmsXATopicConnectionFactory(this.jdbc_conn_str,
                                                                   this.jdbc_info);
              else
              jms_connfactory = new AQjmsXATopicConnectionFactory(this.hostname,
                                                                  this.oracle_sid,
                                                                  this.portno,
                                                                  this.jdbc_driver);
            }
            else if (this.classname.equals("oracle.jms.AQjmsXAConnectionFactory"))
            {
              if (this.jdbc_conn_str != null)
                 jms_connfactory =
                                 new AQjmsXAConnectionFactory(this.jdbc_conn_str,
                                                              this.jdbc_info );
              else
              jms_connfactory = new AQjmsXAConnectionFactory(this.hostname,
                                                             this.oracle_sid,
                                                             this.portno,
                                                             this.jdbc_driver);
            }


        }
     }
     catch (NamingException e)
     {
         AQjmsOracleDebug.traceEx(3, "AQjmsConnectionFactory.getObjectInstance", e);
         // Naming failures are rethrown as JMS error 205, with the original exception passed
         // along.
         AQjmsError.throwEx(205, e);
     }

     AQjmsOracleDebug.trace(4, "AQjmsConnectionFactory.getObjectInstance", "exit");
     // Null when the search returned no enumeration.
     return jms_connfactory;
   } // end getObjectInstance()

/**
 * Creates a Queue or a Topic Connection -
 * depending on what type of connection factory is being used.
 * This object represents a connection with a Oracle JMS Server
 *
 * @return a Connection object
 * @exception JMSException
 */


    public Connection createConnection() throws JMSException
    {
       AQjmsConnection q_cnn = null;
      
       // Inside WebLogic only the datasource path is allowed, even when a connect string is
       // configured; it fails with an unchecked exception rather than a JMSException.
       if(WebLogicHelper.runningInWLServer())
       {
        // inside WebLogic server only a datasource configuration is accepted
        if(data_source != null){
            // Null user and password leave authentication to the datasource; the final argument 30
            // is passed the same way on every path.
            q_cnn = new AQjmsConnection(data_source,null,null,30);
        }
        else{ 
            throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");
        }
       }
       else{
        if (jdbc_conn_str != null)
        {
             // Precedence outside WebLogic: connect string first, then datasource, then
             // host/sid/port.
             q_cnn = new AQjmsConnection(jdbc_conn_str, jdbc_info, 30);
        }
        else if (data_source != null)
           q_cnn = new AQjmsConnection(data_source,null,null,30);
        else
            q_cnn = new AQjmsConnection(this.hostname, this.oracle_sid,
                                        this.portno, null, null,
                                        this.jdbc_driver, 30);

       }
        // Setting the compliant attribute in the Connection.
        q_cnn.setCompliant(this.compliant);
        AQjmsOracleDebug.trace(5, "AQjmConnectionFactory.createConnection", "Connection created successfully");
        return((Connection)q_cnn);
    }


/**
 * Creates a Queue or a Topic Connection -
 * depending on what type of connection factory is being used.
 * This object represents a connection with a Oracle JMS (AQ) Server.
 * This flavor of createConnection uses the username and password
 * specified.
 *
 * @param uname - username
 * @param pswd - password
 * @return a Connection object
 * @exception JMSException
 */
    public Connection createConnection(String uname, String pswd)
      throws JMSException
    {
    AQjmsConnection q_cnn = null;

    AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory.createConnection", "with user/pwd");

    
    if(WebLogicHelper.runningInWLServer())
    {
        // inside WebLogic server only a datasource configuration is accepted
        if(data_source != null){
            q_cnn = new AQjmsConnection(data_source,uname,pswd,30);
        }
        else
            throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");
   
    }
    else{
        Properties props = null;

        if (jdbc_conn_str != null)
        {
           // The factory's properties are cloned before overriding the credentials, so the stored
           // user and password stay unchanged for later connections.
           if (this.jdbc_info != null)
           {
              props = this.jdbc_info;
              // When both arguments are null the stored properties are passed as they are, and
              // their credentials apply.
              if (uname != null || pswd != null)
              {
                  props = (Properties)this.jdbc_info.clone();
                  // If only one of the two is non-null, the other is still written; Properties.put
                  // rejects a null value with a NullPointerException.
                  props.put("user", uname);
                  props.put("password", pswd);
              }
              q_cnn = new AQjmsConnection(jdbc_conn_str, props, 30);
           }
           else
              q_cnn = new AQjmsConnection(jdbc_conn_str, uname, pswd, 30);
        }
        else if (data_source != null)
        {
           q_cnn = new AQjmsConnection(data_source,uname,pswd,30);
        }
        else
        {
           q_cnn = new AQjmsConnection(this.hostname, this.oracle_sid,
                                       this.portno, uname, pswd,
                                       this.jdbc_driver, 30);
        }
    }
    // Setting the compliant attribute in the Connection.
    q_cnn.setCompliant(this.compliant);
    AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory.createConnection w/username/password", "Connection created successfully");
   
      
        return((Connection)q_cnn);

    }
    // The compliant value of the factory is passed on to every
    // Connection created from it.
    boolean getCompliant()
    {
        return this.compliant;
    }

    /**
     * Affects only connections created after this call.
     */
    void  setCompliant(boolean  enable)
    {
        this.compliant = enable;
        AQjmsOracleDebug.trace(4, "AQjmsConnectionFactory.setCompliant", "Current <compliant> is set to:" + compliant);
      
    }

    //--------------------------------------------------------------------------------
    // JMS 2.0 members. The library implements JMS 1.1 (see AQjmsConnectionMetaData), so each
    // of them fails with error 102, "Feature not supported". They declare no JMSException, so
    // the error comes as a JMSRuntimeException with the same text and code.
    //--------------------------------------------------------------------------------

    public jakarta.jms.JMSContext createContext()
    {
        throw new jakarta.jms.JMSRuntimeException(AQjmsError.getMessage(102), "102");
    }

    public jakarta.jms.JMSContext createContext(String userName, String password)
    {
        throw new jakarta.jms.JMSRuntimeException(AQjmsError.getMessage(102), "102");
    }

    public jakarta.jms.JMSContext createContext(String userName, String password,
                                                int sessionMode)
    {
        throw new jakarta.jms.JMSRuntimeException(AQjmsError.getMessage(102), "102");
    }

    public jakarta.jms.JMSContext createContext(int sessionMode)
    {
        throw new jakarta.jms.JMSRuntimeException(AQjmsError.getMessage(102), "102");
    }
} // end AQjmsConnectionFactory()
