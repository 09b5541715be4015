package oracle.jms;
import jakarta.jms.Destination;
import jakarta.jms.InvalidDestinationException;
import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.QueueSession;
import jakarta.jms.Topic;
import jakarta.jms.TopicSession;
import jakarta.jms.TopicSubscriber;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.AQ.AQDriverManager;
import oracle.AQ.AQException;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.jdbc.OracleCallableStatement;

//------------------------------------------------------------------------
/**
 * AQjmsSession implements the JMS Session interface for Oracle AQ.<br>
 */

public class AQjmsSession extends AQjmsObject implements QueueSession,
                                                         TopicSession
{
  /**
   * Connection object for this session
   */
  AQjmsConnection jms_conn;

  /**
   * Int value for the session's ACK mode
   */
  int ack_mode;
  /**
   * boolean indicating if this session is transacted
   */
  boolean transacted;

  /**
   * Session type, e.g. queue specific (20) or topic specific (30) session
   */
  int sess_type;

  // Table of consumers
  private Hashtable cons_list;

  /**
   * OCI handles for this session
   */
  long oci_handles[] = new long[3];

  /**
   * AQ context in OCI 
   */
  long oci_aq_cntxt = 0; // AQ context in oci

  /**
   * DB version
   */
  short dbversion;

  /**
   * Cached text statement
   */
  OracleCallableStatement st_text = null;

  /**
   * Cached bytes statement
   */
  OracleCallableStatement st_bytes = null;

  /**
   * Cached map statement
   */
  OracleCallableStatement st_map = null;

  /**
   * Cached stream statement
   */
  OracleCallableStatement st_stream = null;

  /**
   * Cached object statement
   */
  OracleCallableStatement st_object = null;

  /**
   * Cached ADT statement
   */
  OracleCallableStatement st_adt = null;

  /**
   * Cached ADT statement
   */
  OracleCallableStatement st_adt_rep = null;

  /**
   * Cached dequeue statement
   */
  OracleCallableStatement deq_stmt = null;

  OracleCallableStatement st_array_enqueue = null;
  OracleCallableStatement st_array_text_enqueue = null;
  OracleCallableStatement st_array_bytes_enqueue = null;
  OracleCallableStatement st_array_stream_enqueue = null;
  OracleCallableStatement st_array_map_enqueue = null;
  OracleCallableStatement st_array_object_enqueue = null;
  OracleCallableStatement st_array_dequeue = null;
  OracleCallableStatement st_array_text_dequeue = null;
  OracleCallableStatement st_array_bytes_dequeue = null;
  OracleCallableStatement st_array_stream_dequeue = null;
  OracleCallableStatement st_array_map_dequeue = null;
  OracleCallableStatement st_array_object_dequeue = null;

  /**
   * db_conn - database connection
   */
  Connection db_conn = null;

  /**
   * Indicate if native library is loaded or not
   */
  static boolean loaded_library = false;

  /**
   * Client session GUID
   */
  private String clientSessionGUID = null; // to sync with server (non)durable subscriber

  // Synchronization Object for the connection state
  private final Object m_consync = new Object();

  // handler for emulated XA; null when emulated XA is off
  private EmulatedXAHandler xaHandler; 

  // max byte length passed to the native AQ context
  private int db_max_bytes;


  //------------------------------------------------------------------------

  /**
   * destroyStmt - clears the cached field holding the statement and closes it.
   * Statements that are not cached by this session are left open.
   *
   * @param inst	the Statement.
   */
  void destroyStmt(OracleCallableStatement inst)
  {
    // A null statement is ignored, so callers may pass a field that was never prepared.
    if (inst == null) return;

    // Matching is by identity against the cached fields only. A statement held in none of them is
    // neither cleared nor closed, and stays the caller's to close.
    boolean handled = false;
    if (inst == st_text)
    {
      st_text = null;
      handled = true;
    }
    else if (inst == st_map)
    {
      st_map = null;
      handled = true;
    }
    else if (inst == st_bytes)
    {
      st_bytes = null;
      handled = true;
    }
    else if (inst == st_stream)
    {
      st_stream = null;
      handled = true;
    }
    else if (inst == st_object)
    {
      st_object = null;
      handled = true;
    }
    else if (inst == st_adt)
    {
      st_adt = null;
      handled = true;
    }
    else if (inst == st_adt_rep)
    {
      st_adt_rep = null;
      handled = true;
    }
    else if (inst == deq_stmt)
    {
      deq_stmt = null;
      handled = true;
    }
    else if (inst == st_array_enqueue)
    {
      st_array_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_text_enqueue)
    {
      st_array_text_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_bytes_enqueue)
    {
      st_array_bytes_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_stream_enqueue)
    {
      st_array_stream_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_map_enqueue)
    {
      st_array_map_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_object_enqueue)
    {
      st_array_object_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_dequeue)
    {
      st_array_dequeue = null;
      handled = true;
    }
    else if (inst == st_array_text_dequeue)
    {
      st_array_text_dequeue = null;
      handled = true;
    }
    else if (inst == st_array_bytes_dequeue)
    {
      st_array_bytes_dequeue = null;
      handled = true;
    }
    else if (inst == st_array_stream_dequeue)
    {
      st_array_stream_dequeue = null;
      handled = true;
    }
    else if (inst == st_array_map_dequeue)
    {
      st_array_map_dequeue = null;
      handled = true;
    }
    else if (inst == st_array_object_dequeue)
    {
      st_array_object_dequeue = null;
      handled = true;
    }
    // The matching field is set to null before close is called, so even a failing close leaves no
    // stale cached reference behind.
    if (handled)
    {

      // Close failures are swallowed; the cache slot is already empty at this point.
      try
      { inst.close(); } catch (Throwable t) 
      { 
      }
    }
  }
     //--------------------------------------------------------------------------------------

  /**
   * getOCIHandles - Get the OCIEnv Handle, OCIError Handle, OCISvcCtx Handle from the JDBC
   * driver's connection, and store them in the oci_handles[] array. Make a native AQ call 
   * to initialize the Native library.
   * 
   * @return the OCI handles, or null when OCI is not used
   * @exception JMSException
   */
  protected long[] getOCIHandles() throws JMSException
  {
    long[] retVal = null;
    long oih=0, oeh=0, sch=0; 

    // Use OCI only with the 'oci' or 'oci8' driver when OCI AQ and the
    // native path are enabled
    String drv = getDriver();

        // The native path needs all three: an 'oci' or 'oci8' driver name in any case, OCI AQ
        // enabled in AQDriverManager, and the native path constant. Otherwise this returns null
        // and leaves oci_handles and the AQ context as they are.
        if ((drv.equalsIgnoreCase("oci8") || drv.equalsIgnoreCase("oci")) 
					&& AQDriverManager.isOciAQEnabled() 
                                        && AQjmsConstants.OCI_NATIVE_PATH)
	{
	  Properties dbProps = new Properties();

	  Connection ourDBConnection = getOurDBConnection();

	  try
	  {
		// Don't do it again & again
		if (loaded_library == false)
		{

			String os = AQjmsUtil.getSystemProperty( "os.name" ); 
			//
			// Load the library based on platform etc.
			//
			String libName = null;
			// System.loadLibrary maps the bare name to the platform file name, for example "oci"
			// to oci.dll on Windows and "clntsh" to libclntsh.dylib on macOS.
			if ( os.toUpperCase().startsWith( "WINDOWS" ) ) libName = "oci";

			else {
				if ( os.equalsIgnoreCase( "OpenVMS" ) ) libName = "libclntsh";
				
				
				else if ( os.toUpperCase().startsWith( "MAC OS" ) )  
				  libName = "clntsh";
				
			}

			if (libName != null) {
				final String finalLibName = libName;
				
				
				// doPrivileged lets the load run with this code's own permissions when a security
				// manager is present, whatever the caller's permissions are.
				AccessController.doPrivileged(new PrivilegedAction() { 
						public Object run() {
							System.loadLibrary(finalLibName);
							return null;
						}
					});
				
				loaded_library = true;
			}
		}
	  }
	  catch (Exception e)// If this call failed
	  {
			// A failed load (UnsatisfiedLinkError is an Error) is only traced. The method still
			// goes on to fetch the handles.
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.loadLibrary excp:", e);
	  }
          catch (Error le)// If this call failed
	  {
			AQjmsOracleDebug.traceErr(3, "AQjmsSession.loadLibrary error:", le);
	  }

	  try {
	    // The handles come from the driver's internal connection. Any failure here is reported
	    // through AQjmsError with code 122.
	    dbProps = ((oracle.jdbc.internal.OracleConnection) ourDBConnection).getOCIHandles();
	  }
	  catch (Exception ex){
		  AQjmsError.throwEx(122, "Properties Not Found",ex);   }


	  AQjmsOracleDebug.trace(5, "AQjmsSession.getOCIHandles():", 
					"Got DBAccess properties ");

	  // All three properties must be present and numeric. Long.parseLong throws
	  // NumberFormatException on a missing (null) or non-numeric value.
	  oih = Long.parseLong(dbProps.getProperty("OCIEnvHandle"));
	  oeh = Long.parseLong(dbProps.getProperty("OCIErrHandle"));
	  sch = Long.parseLong(dbProps.getProperty("OCISvcCtxHandle"));

	  // oci_handles starts as three zeros. When the driver returns the same three handles as last
	  // time, the existing AQ context is reused and no native init is done.
	  if (oih == oci_handles[0] && oeh==oci_handles[1] && sch == oci_handles[2])
	    retVal = oci_handles;
	  else
	    { // re-init
	      // The old context must be freed before the array is overwritten, because freeOCIHandles
	      // passes oci_handles to ocifrctx and needs the old handles still in place.
	      freeOCIHandles();
      
	      oci_handles[0] = oih;
	      oci_handles[1] = oeh;
	      oci_handles[2] = sch;
	      AQjmsOracleDebug.trace(3, "AQjmsSession.getOCIHandles():", "(Re)got oci handles ");
	      retVal = oci_handles;

		  // The native trace index comes from the thread name after its first 7 characters. For
		  // example, "Thread-12" gives "12" and tIndex 12. A name shorter than 7 characters or
		  // with a non-numeric tail leaves tIndex at 0.
		  String tName = Thread.currentThread().getName();
		  int tIndex = 0; 
		  try {
			  AQjmsOracleDebug.println("Tname.substring:"+tName.substring(7)   + "::");
			  tIndex = Integer.parseInt(tName.substring(7));  
		  }
		  catch (Exception ex) {  }



	      // now init the AQ context 
	      
	    try
	    {
	    // If ociinit fails, oci_handles already holds the new handles while oci_aq_cntxt stays 0,
	    // so hasOciAQContext() reports false.
	    oci_aq_cntxt =  ociinit(oci_handles, AQjmsOracleDebug.getTraceLevel(), tIndex,
		                    toUseTempLobs(), dbversion, db_max_bytes, getClientRatio());
	    }
	    catch (Exception ee) {
	      AQjmsError.throwEx(122, "OCI Init failed!", ee);}

	    AQjmsOracleDebug.trace(3, "AQjmsSession.getOCIHandles():", 
				   "(Re)initialized AQ context");

	    }
	}
      return retVal;
  }

  //------------------------------------------------------------------------
  /**
   * Sets the multi_retry flag on the server for queue and topic sessions
   * when the database supports generic messages.
   */
  private void setMultiRetry() throws JMSException
  {
    // do only for q & ps sessions
    if (((sess_type==20) || (sess_type==30)) 
	    && hasGenMsgSupport())
    {
	    String plsStr = null;
		CallableStatement st = null;

	    try
	    {
		    plsStr = "{call dbms_aqin.set_multi_retry(TRUE)}";
		    st = db_conn.prepareCall(plsStr);
		    st.execute(plsStr);

	      	    AQjmsOracleDebug.trace(3, "AQjmsSession.setMultiRetry", "setting the " +
				    "multi_retry flag to true");
	    }
	    catch (SQLException ex) {
	      	    AQjmsOracleDebug.traceEx(3, "AQjmsSession.setMultiRetry", ex);
		    throw new AQjmsException(ex);
	    }
	    finally
	    {
		// Close errors are swallowed so they cannot replace the SQLException already being
		// rethrown.
		try
		{ if (st != null) st.close(); } catch (Throwable t) { }
	    }

    }
  }

  //----------------------------------------------------------------------------
  // Sets the dequeue sort flag on the server; does nothing before 11g
  
  private void enableEventForMsgOrder() throws JMSException {
      // Sessions against databases older than 11 leave the dequeue sort flag unset.
      if(is11compatible()) {
	    String plsStr = null;
		CallableStatement st = null;
	
try {
	  plsStr = "{call dbms_aqin.set_deq_sort(TRUE)}";
	st = db_conn.prepareCall(plsStr);
	  st.execute(plsStr);

 	AQjmsOracleDebug.trace(3, "AQjmsSession." +
	      						"enableEventForMsgOrder", "setting the multi_retry flag to true");
	    }
	    catch (SQLException ex) {
	      	AQjmsOracleDebug.traceEx(3, "AQjmsSession." +
	      						"enableEventForMsgOrder", ex);
		    throw new AQjmsException(ex);
	    }
	    finally
	    {
		try
		{ if (st != null) st.close(); } catch (Throwable t) { }
	    }
	}
  }

      // Getters of the oci service and error handles
      //----------------------------------------------------------------------------

  private long getOCIServiceHandle() 
  {
    // Index layout, as filled in getOCIHandles: 0 is the environment handle, 1 the error handle, 2
    // the service context handle.
    return oci_handles[2];
  }

  //----------------------------------------------------------------------------

  private long getOCIErrorHandle() 
  {
    return oci_handles[1];
  }

  //------------------------------------------------------------------------
   /**
    * Free the AQ Context in oci
    */
  void freeOCIHandles() throws JMSException
  {
    // The native free happens only while a context exists.
    if (oci_aq_cntxt != 0)
    {
	  Properties prop2 = null;
	  try {
		  Connection ourDBConnection = getOurDBConnection();
		  // Returning here skips the reset at the end, so oci_aq_cntxt keeps its value when the
		  // connection is already closed.
		  if (ourDBConnection.isClosed()) return;

	    prop2 =  ((oracle.jdbc.internal.OracleConnection) ourDBConnection).getDBAccessProperties();
	  }
	  catch (Exception ex){
		  AQjmsError.throwEx(122, "Properties Not Found",ex);}

	  // With no access properties the native free is skipped, but the context is still zeroed
	  // below.
	  if (prop2 != null)
	  {
	  try 
	    { ocifrctx(oci_handles, oci_aq_cntxt, AQjmsOracleDebug.getTraceLevel());  }
	  catch (Exception ex)
	    { 
	      AQjmsOracleDebug.traceEx(3, "freeOCIHandles excp:", ex);
		  AQjmsError.throwEx(122, "Freeing OCI handles",ex);
	   }

	  AQjmsOracleDebug.trace(3, "AQjmsSession.freeOCIHandles():", 
				     "Freed AQ context");
	  }
    } // END - if (!= 0) - no need to do it multiple times
    
    // Zeroing makes repeated calls do nothing and lets hasOciAQContext() report false.
    oci_aq_cntxt = 0;
  }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 8.2
   *
   * @return boolean true when the database version compatible with 8.2.
   */
  boolean is82compatible()
  { return AQjmsInterOp.is82compatible(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 9.2
   *
   * @return boolean true when the database version compatible with 9.2.
   */
  boolean is92compatible()
  { return AQjmsInterOp.is92compatible(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 10.0
   *
   * @return boolean true when the database version compatible with 10.0.
   */
  boolean is10compatible()
  { return AQjmsInterOp.is10compatible(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 10.2
   *
   * @return boolean true when the database version compatible with 10.2.
   */
  boolean is102compatible()
  { return AQjmsInterOp.is102compatible(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 11.0
   *
   * @return boolean true when the database version compatible with 11.0.
   */
  boolean is11compatible()
  { return AQjmsInterOp.is11compatible(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 11.2
   *
   * @return boolean true when the database version compatible with 11.2.
   */
  boolean is112compatible()
  { return AQjmsInterOp.is112compatible(dbversion); }

  /**
   * Whether the database version is compatible to 12.1
   *
   * @return boolean true when the database version compatible with 12.1.
   */
  boolean is121compatible()
  { return AQjmsInterOp.is121compatible(dbversion); }


  /**
   * Whether the database version is compatible to 12.2
   *
   * @return boolean true when the database version compatible with 12.2.
   */
  boolean is122compatible()
  { return AQjmsInterOp.is122compatible(dbversion); }

  /**
   * Whether the database version is compatible to 19
   *
   * @return boolean true when the database version compatible with 19.
   */
  boolean is19compatible()
  { return AQjmsInterOp.is19compatible(dbversion); }


  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to oracle 10g to use temp lobs
   * and to honor the use lob property. so instead of doing these in several places,
   * define one wrapper method.
   *
   * @return boolean true when use temp lobs,
   */
  boolean toUseTempLobs()
  { return (is10compatible() && jms_conn.isUseTempLobs()); }

  //------------------------------------------------------------------------
  /**
   * Returns the database version
   *
   * @return short
   */
  short getDBVersion()
  { return dbversion; }

  //------------------------------------------------------------------------
  /**
   * Whether the db has support for generic message format
   *
   * @return boolean true when DB supports the generic message format.
   */
  boolean hasGenMsgSupport()
  { return AQjmsInterOp.hasGenMsgSupport(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the session has OCI AQ context.
   *
   *@return boolean true when the AQ OCI context has been initialized.
   */
  public boolean hasOciAQContext()
  { return oci_aq_cntxt != 0; }

  //------------------------------------------------------------------------
  /**
   * Returns the driver type
   *
   * @return String driver type
   */
  String getDriver()
  { return jms_conn.getDriver(); }

  //------------------------------------------------------------------------
  /**
   * removeConsumer - Removes a consumer from the list of current consumers
   *   (called from the consumer's close function), and close nondurable subscription.
   *  
   * @param cons    consumer
   */
  public synchronized void removeConsumer(AQjmsConsumer cons)
  {
    // dest_type 20 marks a topic consumer, as set in createConsumer. Only nondurable topic
    // subscriptions need removing on the server; durable ones and queue consumers outlive the
    // consumer object.
    if (cons.dest_type == 20 && !cons.isDurable())
    {
	try
	{
	    AQjmsOracleDebug.trace(3, "AQjmsSession.removeConsumer", 
				   "Before removing nondurable subscriber "+cons.cons_name);

	    if (AQjmsConstants.useAQNondurableSubscriber())
	    {
	      // Sharded-queue subscribers are removed at once. For the others, removal is put off
	      // while the session is closing and a client session GUID is set.
	      if (cons.cons_dest.isSharded())  // sharded queue subscriber
		removeAQNondurableSubscriberSQ(cons.cons_dest, cons.cons_name);
	      else if (clientSessionGUID != null && 
		  isClosing())
	      {
		 // removal of the subscriber on the server is delayed
		 AQjmsOracleDebug.trace(3, "AQjmsSession.removeConsumer", 
			 "Delay removing nondurable subscriber "+cons.cons_name
			 +" on server ");
	      }
	    }
	    else
	    {
	      // Without AQ nondurable subscribers, the subscription is a durable one under a generated
	      // name, so it is removed by that agent name.
	      AQjmsAgent the_agent = new AQjmsAgent();
	      the_agent.setName(cons.cons_name);
	      removeSubscriber(cons.cons_dest, the_agent);
	    }
	    AQjmsOracleDebug.trace(3, "AQjmsSession.removeConsumer", 
				   "End removing nondurable subscriber "+cons.cons_name);
	}
	catch (Exception e0)
	{ AQjmsOracleDebug.traceEx(3, "AQjmsSession.removeConsumer", e0);  }
    }

    cons.disableConsumerExceptionListener();
    // cons_list holds each consumer as both key and value, so removing by the consumer itself
    // works.
    cons_list.remove(cons);

  }
    
  //------------------------------------------------------------------------
  /**
   * disableConsumerExceptionListenerForQ
   * 
   * @param queuename the name of the queue that the EL is tied to
   *
   */
  void disableConsumerExceptionListenerForQ(String queuename)
  {
        // Now remove all consumer's ExceptionListeners
      Enumeration e = cons_list.elements();
      AQjmsConsumer cons;
      
      while(e.hasMoreElements())
      {     
          cons = (AQjmsConsumer) e.nextElement();

          // Exact, case-sensitive match against the destination's complete name.
          if (cons.cons_dest.getCompleteName().equals(queuename))
          {
              cons.disableConsumerExceptionListener();
          }
      }
  }

  //------------------------------------------------------------------------
  /**
   *   Prints a message when this session is garbage collected
   */
  public void finalize()
  {
    AQjmsOracleDebug.println("AQjmsSession.finalize");
  }

  //------------------------------------------------------------------------
  /**
   * getAQOwner - Gets the owner part of a input destination name
   * @param destName  the destination name
   * @return owner part of the input destination name. If it has no owner part, it returns the 
   *   default user name
   * @exception JMSException
   */
  private String getAQOwner(String destName) throws JMSException
  {
    // A name without a dot gets the connected user as owner. For example, "SCOTT.Q1" gives owner
    // "SCOTT", and "Q1" gives the current user. Only the first dot splits: "A.B.C" gives owner
    // "A".
    if (destName.indexOf('.') == -1)
    {
      try
      { return getDBConnection().getMetaData().getUserName(); }
      catch (SQLException se)
      { throw new AQjmsException(se); }
    }
    else
      return destName.substring(0, destName.indexOf('.'));
  }

  //------------------------------------------------------------------------
  /**
   * getAQName - Gets the queue name part of a AQ destination
   * @param destName   the destination name
   * @return the queue name part of the input destination name.
   */
  private String getAQName(String destName)
  {
    // Counterpart of getAQOwner: "SCOTT.Q1" gives "Q1", and "A.B.C" gives "B.C".
    if (destName.indexOf('.') == -1)
      return destName;
    else
      return destName.substring(1+destName.indexOf('.')); 
  }

  //------------------------------------------------------------------------
  /**
   * Return max. length of a non-durable subscriber name.
   *
   * @return the max. number of characters
   */
  private int getMaxSubscriberNameLen() {

    // 12.2 and later allow 128 characters; earlier releases allow 30.
    if (is122compatible())
    // use max length for Oracle v12.2
      return 128;
    else
    // use max length for Oracle v12.1 and prior
      return 30;

  }
 
  //------------------------------------------------------------------------
  /**
   * getTempName - Gets a AQ-allowed temporary queue or topic name
   * @return the name of the temporary Queue or Topic
   * @exception JMSException
   */
  private String getTempName() throws JMSException
  {
    String clientCode = jms_conn.getConnectionID();
    int count = jms_conn.getTempCount(); 
    // For example, count 5 and connection ID "ABC" give "TMPQ_5_ABC". The count comes before the
    // ID, so truncation by callers cuts the ID first.
    return "TMPQ_"+count+"_"+clientCode;
  }

  //------------------------------------------------------------------------
  /**
   * getSubsName - Gets a AQ-allowed non-durable subscriber name
   * @return the name of the subscriber
   * @exception JMSException
   */
  private String getSubsName() throws JMSException
  {
    String clientCode = jms_conn.getConnectionID();
    int count = jms_conn.getTempCount(); 
    // Fixed at 30 characters regardless of database version. A long connection ID loses its tail,
    // while the prefix and count survive.
    return chopit("TSUB_"+count+"_"+clientCode, 30);
  }
    
  //------------------------------------------------------------------------
  /**
   * chopit - Returns the substring of length len of the input name.
   * @param name   the name to chop
   * @param len    the max. length of the name expected
   * @return the substring of input with length lesser or equal to the "len" 
   */
  private static String chopit(String name, int len)
  {
    // A null name is returned unchanged; a name at or under len is returned as is.
    if (name != null)
      if (name.length() > len)
      {
	AQjmsOracleDebug.trace(5, "AQjmsSession.chopit", name + " -> " + name.substring(0, len));
	name = name.substring(0,len);
      }
    return name;
  }

  /**
   * makeTemporaryQueue - returns a temporary Queue or Topic
   * @param multiConsumer   whether the temporary destination is a multi-consumer topic
   * @return a temporary Queue or Topic
   * @exception JMSException
   */
  private AQjmsDestination makeTemporaryQueue(boolean multiConsumer) throws JMSException
  {
    String   queuetableowner;
    String   queuetablename;
    String   queuename;

    // An empty name has no dot, so the owner is always the connected user.
    queuetableowner = getAQOwner("");
    queuename = getTempName(); 
    // Queue and queue table share one name, cut to 24 characters. "TMPQ_12_" uses 8 of them,
    // leaving 16 for the connection ID.
    queuename = chopit(queuename, 24);
    queuetablename = queuename;
    queuetablename = chopit(queuetablename, 24);

    AQQueueTable qtab = null;
    AQjmsDestination dest = null;

    // From 12.1 on, unless pre-12 temporary destinations are requested, a sharded queue is created
    // and no queue table is built. The owner and table name are then unused.
    if (is121compatible() && !AQjmsConstants.usePre12TempDestination()) { 

      dest =  (AQjmsDestination)createJMSShardedQueue(queuename, multiConsumer);
    } else {
      AQQueueTableProperty qtabProp = null;
      try
      {
      	qtabProp = new AQQueueTableProperty("SYS.AQ$_JMS_MESSAGE");
      	// Messages are ordered by priority first, then by enqueue time.
      	qtabProp.setSortOrder("priority,enq_time");
      	qtabProp.setMultiConsumer(multiConsumer);
      }
      catch (AQException e)
      { throw new AQjmsException(e); }

      qtab = createQueueTable(queuetableowner, queuetablename, qtabProp, true); // creating temp
      if (multiConsumer) 
	dest = (AQjmsDestination) createTopic(qtab, queuename,
					      			    	new AQjmsDestinationProperty(), true);
      else
	dest = (AQjmsDestination) createQueue(qtab, queuename,
					      			    	new AQjmsDestinationProperty(), true);
    }

    // Temporary destinations are started with both enqueue and dequeue enabled before being handed
    // out.
    dest.start(this, true, true, true); // for Temp queue, enable enqueue/dequeue	
    // Registered with the connection, which tracks the temporary destinations it created.
    jms_conn.registerTemp(dest);
    return dest;
  }

  //------------------------------------------------------------------------
  /**
   * createNondurableSub - creates a nondurable topic subscriber
   * 
   * @param topic
   * @param selector
   * @param noLocal
   *  
   * @return a TopicSubscriber
   */
  private TopicSubscriber createNondurableSub(Topic topic, String selector,
	      											    boolean noLocal,
	      											    Object adtName, String adt_type) throws JMSException
  {
    TopicSubscriber subscriber = null;
    String subsName;

    if (topic == null)
      throw new InvalidDestinationException(AQjmsError.getMessage(166));

    // Before 11.2, or when AQ nondurable subscribers are off, a nondurable subscriber is emulated
    // by a durable subscription with a generated name. removeConsumer removes it again by that
    // name.
    if (!AQjmsConstants.useAQNondurableSubscriber() ||
        !is112compatible())
    {      
      subsName = getSubsName();
      subscriber = createDurableSubscriber(topic, subsName, selector, noLocal, adtName, adt_type, true, true);
      AQjmsOracleDebug.trace(3, "AQjmsSession.createNondurableSub", "Created nondurable subscriber using durable subscriber: "+subsName);
    }
    else if (is121compatible() && ((AQjmsDestination)topic).isSharded()) { // sharded queue subscriber
			  
      subscriber = addAQNondurableSubscriberSQ(topic, selector, noLocal, adtName, adt_type);
      AQjmsOracleDebug.trace(3, "AQjmsSession.createNondurableSub", "Created nondurable subscriber using 12g APIs");
    }
    else
    {
	subscriber = addAQNondurableSubscriber(topic, selector, noLocal, adtName, adt_type);
   	AQjmsOracleDebug.trace(3, "AQjmsSession.createNondurableSub", "Created nondurable subscriber using 11.2 APIs");
    }

    return subscriber;
  }

    //------------------------------------------------------------------------
    /**
     * restartConsumers - Restarts all consumers
     */
    public synchronized void restartConsumers()
    {
	// Synchronized like removeConsumer and createConsumer, so cons_list is not changed by those
	// methods while it is walked.
	AQjmsOracleDebug.trace(5, "AQjmsSession.restartConsumers", "entry");
	
	Enumeration e = cons_list.elements();
	AQjmsConsumer tmpCon;
	
	while ( e.hasMoreElements() )
	{	    
	    tmpCon = (AQjmsConsumer)e.nextElement();
	    tmpCon.restart();
	}
    }


    //------------------------------------------------------------------------
    /**
     * checkForGlobalTxn - lets the emulated XA handler check for a global
     * transaction; does nothing when emulated XA is off.
     * 
     * @exception JMSException
     */
   void checkForGlobalTxn() throws JMSException
   {
	   AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn", "entry");

	   if (xaHandler == null)
	   {
		   AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn",
			   "oracle.jms.useEmulatedXA is off");
	   }
	   else
	   {
		   AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn",
		     	"oracle.jms.useEmulatedXA is on");
		   
		   xaHandler.checkForGlobalTxn();
	   }

	   AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn", "exit");
   }


	//------------------------------------------------------------------------
	/**
	 * Whether the session is in a global transaction, rechecked by the
	 * emulated XA handler. Always false when emulated XA is off.
	 * @return boolean
	 * @exception JMSException
	 */
	boolean isInGlobalTransactionRechecked() throws JMSException
	{
		boolean result = false;
		AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTransRechecked", "entry");
		
		if (xaHandler == null)
		{
			AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTransRechecked", 
				"oracle.jms.useEmulatedXA is off");
		}
		else
		{
			AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTransRechecked", 
				"oracle.jms.useEmulatedXA is on");
			
			// Passing true makes the handler recheck the global transaction state.
			// isInGlobalTransaction reads the cached flag instead and cannot throw.
			result =  xaHandler.inGlobalTrans(true);
		}
		
		AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTransRechecked", "exit");
		return result;
	}

	// uses the handler's flag without rechecking
	boolean isInGlobalTransaction()
	{
		boolean result = false;
		AQjmsOracleDebug.trace(3, "AQjmsSession.isInGlobalTransaction", "entry");

		if (xaHandler == null)
		{
			AQjmsOracleDebug.trace(3, "AQjmsSession.isInGlobalTransaction", 
				"oracle.jms.useEmulatedXA is off");
		}
		else
		{
			AQjmsOracleDebug.trace(3, "AQjmsSession.isInGlobalTransaction", 
				"oracle.jms.useEmulatedXA is on");
		
			result = xaHandler.globalTxnFlag;
		}
	
		AQjmsOracleDebug.trace(3, "AQjmsSession.isInGlobalTransaction", "exit");
		return result;
	}
	
	boolean isInTransactionRechecked() throws JMSException
	{
		// The local transacted flag is checked first; the global recheck runs only when it is
		// false.
		return transacted || isInGlobalTransactionRechecked();
	}

    
    //----------------------------------------------------------------
  // QueueSession
  //----------------------------------------------------------------

  /**
   * Get the session's acknowledge mode
   *
   * @see jakarta.jms.Session#getAcknowledgeMode
   * 
   * @return  The session's acknowledgement mode.
   * @exception JMSException
   */
  public int getAcknowledgeMode() throws JMSException
  {
    checkSessionStarted();

    boolean isntx = isInTransactionRechecked();

    // Any local or global transaction makes the reported mode SESSION_TRANSACTED, whatever
    // ack_mode holds.
    return isntx? jakarta.jms.Session.SESSION_TRANSACTED : ack_mode;
  }


  //--------------------------------------------------------------------------------------

  /**
   * Create a MessageProducer
   *
   * @see jakarta.jms.Session#createProducer
   *
   * @param the_destination  destination
   * 
   * @return The created JMS-AQ MessageProducer
   * @exception JMSException
   */
  public synchronized MessageProducer createProducer(Destination the_destination)
      throws JMSException
  {    
    AQjmsProducer the_producer = null;

    checkSessionStarted();

    // A null destination is allowed and gives a producer without a fixed destination. Only
    // AQjmsDestination instances are accepted otherwise.
    if (the_destination != null && !(the_destination instanceof AQjmsDestination))
      AQjmsError.throwInvalidDestEx(127);
	
    the_producer = new AQjmsProducer(this, (AQjmsDestination)the_destination, 30);    

    return (MessageProducer) the_producer;
  }


  //--------------------------------------------------------------------------------------    

  /**
   * create a consumer 
   *   
   * @param destination
   * 
   * @return The created MessageConsumer
   * @exception JMSException
   */
  public MessageConsumer createConsumer(Destination destination) throws JMSException
  {
    // The short overloads pass no ADT class or type.
    return createConsumer(destination,null,null,null,false);
  }

  /**
   * create a consumer 
   *   
   * @param destination
   * @param selector
   * 
   * @return The created MessageConsumer
   * @exception JMSException
   */
  public MessageConsumer createConsumer(Destination destination,
	  				String selector)
		              		throws JMSException
  {
    return createConsumer(destination,selector,null,null,false);
  }

  /**
   * create a consumer 
   *   
   * @param destination
   * @param selector
   * @param noLocal
   * 
   * @return The created MessageConsumer
   * @exception JMSException
   */
  public MessageConsumer createConsumer(Destination destination,
	  				String selector,
	 	 			boolean noLocal)
	  			      throws JMSException
  {
    return createConsumer(destination,selector,null,null,noLocal);
  }

  /**
   * Create a MessageConsumer
   *
   * @see jakarta.jms.Session#createConsumer
   *
   * @param destination 
   * @param selector     
   * @param AdtClassobj   for ADT type payload messages
   * @param AdtType
	* @param noLocal 
   * @exception JMSException
   */
  public synchronized MessageConsumer createConsumer(Destination destination,
					String selector,  Object AdtClassobj, 
					String AdtType,  boolean noLocal)
    	  			      throws JMSException
  {

    AQjmsSelector selobj = null;
    TopicSubscriber subscriber = null;
    int destType;

    checkSessionStarted();

    if (destination == null)
      throw new InvalidDestinationException(AQjmsError.getMessage(200));

    if (!(destination instanceof AQjmsDestination))
      AQjmsError.throwInvalidDestEx(127);

    // Synchronous consumers cannot be created once a session-level MessageListener is set (error
    // 107).
    if (getMessageListener() != null)
      AQjmsError.throwEx(107, "createConsumer after MessageListener of Session is set");

    if (((AQjmsDestination) destination).isQueue())
      destType = 10;
    else
      destType = 20;

    if (destType == 10)
    {
		 int selectorType;
      
		 // An empty selector is treated like a null one: no selector object.
		 if (selector == null || selector.equals(""))
      {
			selobj = null;
		 }
		 else if (((AQjmsDestination)destination).isSharded()) {
			// Sharded queues use selector type 4, which gets the destination instead of the
			// compliance flag, whether or not an ADT class is given.
			selectorType = 4;
			  selobj = new AQjmsSelector(selector, destType, selectorType,
															 dbversion, (AQjmsDestination)destination);
		 }
		 else
		 {
			// Selector types for other queues: 2 when an ADT class is given, 3 for SYS.ANYDATA
			// payloads, and 1 otherwise.
			if (AdtClassobj != null) //for type check
			{
				selectorType = 2;
				selobj = new AQjmsSelector(selector, destType, selectorType,  dbversion, getCompliant());
			}
			else //for deciding between 2 flavors of query
			{
				if (((AQjmsDestination)destination).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
				{
					selectorType = 3; 
					selobj = new AQjmsSelector(selector, destType,selectorType, dbversion, getCompliant());
				}
				else
				{
					selectorType = 1; 
					selobj = new AQjmsSelector(selector, destType,selectorType, dbversion, getCompliant());
				}
			}

      }

		 AQjmsOracleDebug.trace(5, "AQjmsSession.createConsumer",
			 "Selector for Queue: " + selobj);

      subscriber = (TopicSubscriber) new AQjmsConsumer(this, destination, destType,
                                             3, null, AdtClassobj, selobj, AdtType);

    }
    else // Topic
    {
      // Topics go through createNondurableSub; durable topic subscribers are not created here.
      subscriber = createNondurableSub((Topic) destination, selector, noLocal, AdtClassobj, AdtType);
    }

    // Put it in the table of consumers of this session
    cons_list.put(subscriber, subscriber);

    return (MessageConsumer) subscriber;

  }

  //------------------------------------------------------------------------
  /**
   * Whether the connection of this session has been closed
   *
   * @return boolean true when the connection is gone
   */
  boolean isConnectionClosed()
  {
    boolean closed = false;
    // The connection counts as closed once jms_conn is null. It is read under m_consync so the
    // check sees the connection-state lock's view.
    synchronized (m_consync)
    {
      if (jms_conn == null)
        closed = true;
    }
    return closed;
  }

  //------------------------------------------------------------------------
  /**
   * Throws an IllegalStateException when the connection has been closed
   *
   * @exception JMSException
   */
  void checkConnectionClosed() throws JMSException
  {
    if (isConnectionClosed())
      AQjmsError.throwIllegalStateEx(131, null);
  }

  //------------------------------------------------------------------------
  /**
   * Whether a network timeout has to be set
   *
   * @return boolean
   */
  boolean isNetworkTimeoutRequired()
  { return AQjmsConstants.SET_NETWORK_TIMEOUT; }
}
