/*
 * Static helpers shared by the JMS layer: privileged system-property reads, null- and
 * case-tolerant comparisons of selectors and topics, JVM-unique id generation, pruning of weakly
 * referenced object lists, error dispatch for closed objects, JNDI lookup, and the database side
 * of message payloads. The payload path runs in three steps. populateTextContainer or
 * populateBytesContainer decide whether data goes inline, into a temporary LOB, or is left to a
 * later stream. writeClob or writeBlob then put data into the queue-table row found by msgid.
 * getTextData or getBytesData read it back and check its length. Temporary LOBs may be cached on
 * the session, and transformation types are cached in each destination's table.
 */
package oracle.jms;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.rmi.server.UID;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;

class AQjmsUtil
{
  /**
   * Returned by javaTimeout for a JMS timeout of 0, while JAVA_WAIT_FOREVER (0) is returned for
   * -1, matching Object.wait, where 0 means no time limit.
   */
  static final int JAVA_WAIT_NONE    = 1000;
  static final int JAVA_WAIT_FOREVER = 0; 
  
  /**
   *used to make security happy
   */
  static String getSystemProperty(final String fkey)
  {
    // doPrivileged makes a security manager check this class's protection domain instead of
    // requiring the property permission of every caller on the stack.
    return (String)AccessController.doPrivileged (
     new PrivilegedAction()
     {
       public Object run()
        {
          return System.getProperty(fkey);
        }
     });
  }

  static String getSystemProperty(final String fkey, final String fdef)
  {
    // Same privileged read as the one-argument form, but System.getProperty returns fdef when the
    // key is unset.
    return (String)AccessController.doPrivileged (
     new PrivilegedAction()
     {
       public Object run()
        {
          return System.getProperty(fkey,fdef);
        }
     });
  }
  
  static boolean selectorEquals(String psel, String osel)
  {
    // Null and blank selectors compare equal, because null becomes "" and both sides are trimmed.
    // For example, null vs "  " gives true, while "a = 1" vs "A = 1" gives false, since case is
    // kept.
    if (null == psel) { psel = ""; }
    if (null == osel) { osel = ""; }
    return psel.trim().equals(osel.trim());
  }
        
  static boolean topicEquals(AQjmsDestination pdest, AQjmsDestination odest) 
  throws JMSException 
  {
    boolean rc = true;
    /** determine if the consumer is on the same topic as the producer
      */
    String powner = pdest.getTopicOwner();
    String oowner = odest.getTopicOwner();
    String pname = pdest.getTopicName();
    String oname = odest.getTopicName();

    // The owner is compared first, then the name, and both must match ignoring case. Owner "scott"
    // vs "SCOTT" with the same topic name counts as the same topic.
    if (!stringEqualsNoCase(powner, oowner))
      rc = false;
    else
    {
      if (!stringEqualsNoCase(pname, oname))
        rc = false;
    }
    return rc;
  }
  
  static boolean stringEqualsNoCase(String p, String o)
  {
    // Null counts as the empty string, so null and "" match.
    if (null == p) { p = ""; }
    if (null == o) { o = ""; }
    return p.equalsIgnoreCase(o);
  }

  private static String getHostTimePrefix()
  {
    // Falls back to "localhost" if the host name lookup throws; the UID part still makes the
    // prefix distinct per JVM.
    String hname    = "localhost";
    String uniqueId = new UID().toString();

    try {
      hname = InetAddress.getLocalHost().getHostName();
    }
    catch (Throwable e){
      AQjmsOracleDebug.trace(1, "AQjmsUtil.getHostTimePrefix", "");
    }
    return hname+"."+uniqueId;
  }

  /**
   * Computed once at class initialisation, so every id from newID in this JVM shares the same host
   * and UID prefix.
   */
  private final static String s_pfx = getHostTimePrefix();
  /**
   * Read and incremented only inside the synchronized newID, so the class lock guards it.
   */
  private static    long        s_cnt = 0;

  /** Construct a unique id for this JVM, will return different
      values for each invocation in same VM.
    */
  synchronized static String newID()
  {
    // The pre-increment under the class lock gives each call a new number: the first call yields
    // "<prefix>.1", the next "<prefix>.2".
    return s_pfx+"."+(++s_cnt);
  }
  /** Construct a unique id for this JVM, will return different
      values for each invocation in same VM.
    */
  static String newID(String s)
  {
    // Wraps the JVM-unique id with "OJMS." and the caller's tag, so tag "X" gives
    // "OJMS.X.<prefix>.<n>".
    return "OJMS."+s+"."+newID();
  }

  static void sleep(long time)
  {
    // An interrupt ends the sleep early and is only traced, so callers cannot tell a short sleep
    // from a full one.
    try { Thread.sleep(time); }
    catch (InterruptedException ignore) {
      AQjmsOracleDebug.trace(5, "WARN: AQjmsUtil.sleep",
                           "interrupted");
    }
  }

  static void wait(Object obj, long time)
  {
    // The caller must already hold obj's monitor, as Object.wait requires. An interrupt is traced
    // and the method returns as if the wait had timed out.
    try { obj.wait(time); }
    catch (InterruptedException ignore) {
      AQjmsOracleDebug.trace(5, "WARN: AQjmsUtil.wait",
                           "interrupted");
    }
  }
  
  static AQjmsObject get(Iterator iter)
  {
    // Advances the iterator and expects each element to be a WeakReference to an AQjmsObject. The
    // result is null once the referent has been collected.
    WeakReference   ref = (WeakReference)iter.next();
    return (AQjmsObject)ref.get();
  }
  
  static void sync(Collection list)
  {
    if (null == list) return;
    // Locks the collection itself, so pruning is atomic only with respect to other code that also
    // synchronizes on the same collection.
    synchronized (list)
    {
      Iterator iter = list.iterator();
      
      while (iter.hasNext())
      {
        AQjmsObject obj = get(iter);
        // Removes entries whose referent was garbage collected or that report closed, leaving only
        // live, open objects.
        if ((null == obj) || (!obj.isOpen()))
          iter.remove();
      }
    }
  }
  
  static void throwClosed(AQjmsObject obj) throws JMSException
  {
    // Uses an empty info string, so the message becomes ":" followed by the object's id.
    throwClosed(obj, "");
  }
  
  static void throwClosed(AQjmsObject obj, String info) throws JMSException
  {
    // The code is chosen from the JMS interface the object implements, checked in the order
    // Connection, Session, MessageProducer, MessageConsumer. Any other object keeps 122.
    int error = 122;
    if (obj instanceof Connection)
      error = 114;
    else if (obj instanceof Session)
      error = 131;
    else if (obj instanceof MessageProducer)
      error = 138;
    else if (obj instanceof MessageConsumer)
      error = 115;
    
    AQjmsError.throwIllegalStateEx(error, (info+":")+obj.getID());
  }
  
  /** Convert JMS semantics of "0" waiting forever to Java semantics.
   */
  static long javaTimeout(long timeout)
  {
    // Maps 0 to 1000 and -1 to 0, passing every other value through unchanged; 250 stays 250.
    return (0==timeout) ? JAVA_WAIT_NONE : 
           ((-1==timeout) ? JAVA_WAIT_FOREVER : timeout);
  }
    
  static Object lookupObject(String name, Class objClass) throws JMSException
  {
    Context context = null;
    Object obj = null;
    
    try {
      // No environment is passed, so the InitialContext takes its settings from system properties
      // and JNDI resource files.
      context = new InitialContext();
      obj = context.lookup(name);
    }
    catch (Exception exn) { AQjmsError.throwEx(118, exn); }
    finally 
    {
      // Close failures are ignored so they cannot replace the lookup result or the error already
      // raised.
      if (null != context) { try { context.close(); } catch (Exception exn) {} }
    }
    // Also covers a lookup that returned null, since isInstance(null) is false.
    if (!objClass.isInstance(obj)) { AQjmsError.throwEx(195, name); }
    
    return obj;
  }

  static AQjmsTransformation getTransType(java.sql.Connection dbConn, AQjmsDestination dest, String transfm)
    throws JMSException
  {
    AQjmsOracleDebug.trace(3, "AQjmsUtil.getTransType", "entry:"+transfm);
    
    if (transfm==null) 
    {
      AQjmsError.throwEx(122, "transformation is null");
    }
    
    CallableStatement  cstmt     = null;
    AQjmsTransformation trans = null;
    try {
      String schemaName = null ;
      String name = null;
      // The search starts at index 1, so a dot in the first position is not a separator.
      // "SCOTT.MYXFORM" splits into schema SCOTT and name MYXFORM. "MYXFORM" has no dot, so the
      // schema comes from the connection's user name.
      int index = transfm.indexOf(".", 1);
      if (index == -1)
      {
        schemaName = ((OracleConnection)dbConn).getUserName();
        name       = transfm;
      }
      else
      {
        schemaName = transfm.substring(0, index);
        name = transfm.substring(index+1);
      }
    
      AQjmsOracleDebug.trace(3, "AQjmsUtil.getTransType", "schema"+schemaName+
                                                      " name: "+ name);
      
      Hashtable ht = dest.getTransTable();
      // Per-destination cache keyed by "schema.name", so repeat lookups of the same transformation
      // skip the database call.
      trans = (AQjmsTransformation)ht.get(schemaName+"."+name);

      if (trans==null)
      {
        AQjmsOracleDebug.trace(3, "AQjmsUtil.getTransType",
                               "transformation is not in the cache, retrive from db.");
        
        // Parameters 1 and 2 pass schema and name in; 3 and 4 return the type name and type owner
        // used to build the AQjmsTransformation that is then cached.
        cstmt     = dbConn.prepareCall("begin dbms_aqjms.aq$_get_trans_type(?, ?, ?, ?);end;");
        cstmt.setString(1,schemaName);
        cstmt.setString(2,name);

        cstmt.registerOutParameter(3, Types.VARCHAR);
        cstmt.registerOutParameter(4, Types.VARCHAR);
        
        cstmt.execute();
        String tmpstr = cstmt.getString(3);
        
        String typename = tmpstr;
        tmpstr = cstmt.getString(4);
        String typeowner = tmpstr;
        
        trans = 
              new AQjmsTransformation(typename, typeowner);
              
        ht.put(schemaName+"."+name,trans);
      }
    }catch (SQLException exn)
    {
      // SQL error code 1403 produces a message saying the named transformation does not exist. Any
      // other SQL error gets a generic retrieval message, and the SQLException is attached either
      // way.
      AQjmsError.throwEx((exn.getErrorCode()==1403?
                         "Transformation "+transfm+" does not exist":
                         "Error retrieving transformation types"), exn);
        
    } finally {
      try { 
        // Statement close failures are swallowed so they do not hide the result or an error
        // already raised.
        if (null != cstmt) { cstmt.close(); } 
      } catch (Throwable exn) {}
    }
    AQjmsOracleDebug.trace(3, "AQjmsUtil.getTransType",
                          "transformation:"+trans);
    return trans;
  }

  static OracleClob populateTextContainer(
    OracleData            msg, 
    AQjmsMessageHeaderExt header,
    String                text, 
    AQjmsSession          session, 
    boolean               useLob,
    boolean[]             haveStrm,
    boolean               local) 
  throws JMSException
  {
    // Set true only for large text when no LOB is used, which tells the caller that the text was
    // left out of the message object and must be written separately.
    haveStrm[0] = false;
    int length = (null == text) ? 0 : text.length();
    Integer textLen   = new Integer(length);
    OracleClob   lob         = null;
    OracleClob   tmpClob     = null;
    String   textVc    = null;
    boolean  anyerror  = true;

    try
    {
      // Size is judged by session.maxBytes of the character count, not by the count itself. Above
      // 4000 the text goes to a LOB or a stream; otherwise it is stored inline in textVc.
      if (session.maxBytes(length) > 4000)
      {
        if (useLob)
        {
          /*Reuse a instance of tempClob and keep it with the session */
          if(AQjmsConstants.CACHE_TEMPLOBS && !local)
          {
           if (session.cachedTempClob == null)
           {
             tmpClob = (OracleClob)
                   ((OracleConnection)session.getDBConnection()).createClob();
             session.cachedTempClob = tmpClob;
           }
           else
             tmpClob = session.cachedTempClob;
          }
          else
          {
             tmpClob = (OracleClob)
                   ((OracleConnection)session.getDBConnection()).createClob();

          }
          lob = tmpClob;
          lob.setString(1, text);
        }
        else
        {
          lob         = null;
          haveStrm[0] = true;
        }
      }
      else
      {
        textVc       = text; 
      }
    
      // At most one of textVc and lob is set, and textLen always carries the character count.
      // Generic messages also get message type 0.
      if(msg instanceof AQjmsGenMessage_C)
       {
         AQjmsGenMessage_C gmsg=(AQjmsGenMessage_C)msg;
         gmsg.setMessageType(new Integer(0));
         gmsg.setHeader(header);
         gmsg.setTextLen(textLen);
         gmsg.setTextVc(textVc);
         gmsg.setTextLob(lob);
       }
       else if(msg instanceof AQjmsTextMessage_C)
       {
         AQjmsTextMessage_C _msg=(AQjmsTextMessage_C)msg;
         _msg.setHeader(header);
         _msg.setTextLen(textLen);
         _msg.setTextVc(textVc);
         _msg.setTextLob(lob);
       }
       else
       {
         AQjmsError.throwEx(122, "invalid OracleData type:"+msg);
       }
       // Reached only after every setter succeeded; the finally block relies on this flag to
       // release the temporary CLOB on any failure path.
       anyerror = false; 
     } catch (SQLException e) 
     {
       throw new AQjmsException(e); 
     }
     finally
     {
       // On failure the CLOB is freed and, when it was cached, also cleared from the session, so a
       // later call creates a new one rather than reusing a freed locator.
       if (anyerror && (tmpClob != null)) 
       { 
         try 
         {  if(AQjmsConstants.CACHE_TEMPLOBS && !local)
            {
                session.cachedTempClob = null;
                tmpClob.free(); 
            }
            else { tmpClob.free(); }
         }
         catch (Throwable e) {} 
       }
     }
    // Null when the text was inline or deferred to a stream; otherwise the temporary CLOB now
    // attached to the message.
    return tmpClob;
  }

  static OracleBlob populateBytesContainer(
    OracleData            msg, 
    int                   msgType,
    AQjmsMessageHeaderExt header,
    byte[]                bytes, 
    AQjmsSession          session,
    boolean               useLob,
    boolean[]             haveStrm,
    boolean               local) 
  throws JMSException
  {
    // Same contract as populateTextContainer, but the inline limit is 2000 and is measured
    // directly on the array length.
    haveStrm[0]     = false;
    int length      = (null == bytes) ? 0 : bytes.length;
    Integer bytesLen      = new Integer(length);
    OracleBlob   lob   = null;
    OracleBlob   tmpBlob   = null;
    byte[]   rawData = null;
    boolean  anyerror  = true;

    try
    {
      // For example, 1500 bytes go inline in rawData. 3000 bytes go to a temporary BLOB when
      // useLob is set; otherwise haveStrm is raised and both rawData and lob stay null.
      if (length > 2000)
      {
        if (useLob)
        {
          /*Reuse a instance of tempBlob and keep it with the session */
          if(AQjmsConstants.CACHE_TEMPLOBS && !local)
          {
              if (session.cachedTempBlob == null)
              {
                 tmpBlob = (OracleBlob)
                       ((OracleConnection)session.getDBConnection()).createBlob();
                 session.cachedTempBlob = tmpBlob;
              }
              else
                 tmpBlob = session.cachedTempBlob;
          }
          else
          {
             tmpBlob = (OracleBlob)
                   ((OracleConnection)session.getDBConnection()).createBlob();
          }
          lob = tmpBlob;
          lob.setBytes(1, bytes);
        }
        else
        {
          lob         = null;
          haveStrm[0] = true;
        }
      }
      else
      {
        rawData       = bytes; 
      }
    
      if(msg instanceof AQjmsGenMessage_C)
      {
         AQjmsGenMessage_C gmsg=(AQjmsGenMessage_C)msg;
         // Unlike the text path, the generic message takes the caller's msgType, so one routine
         // serves bytes, stream, map and object payloads.
         gmsg.setMessageType(new Integer(msgType));
         gmsg.setHeader(header);
         gmsg.setBytesLen(bytesLen);
         gmsg.setBytesRaw(rawData);
         gmsg.setBytesLob(lob);
      }
      else if(msg instanceof AQjmsBytesMessage_C)
      {
         AQjmsBytesMessage_C _msg=(AQjmsBytesMessage_C)msg;
         _msg.setHeader(header);
         _msg.setBytesLen(bytesLen);
         _msg.setBytesRaw(rawData);
         _msg.setBytesLob(lob);
      }
      else if(msg instanceof AQjmsStreamMessage_C)
      {
         AQjmsStreamMessage_C _msg=(AQjmsStreamMessage_C)msg;
         _msg.setHeader(header);
         _msg.setBytesLen(bytesLen);
         _msg.setBytesRaw(rawData);
         _msg.setBytesLob(lob);
      }
      else if(msg instanceof AQjmsMapMessage_C)
      {
         AQjmsMapMessage_C _msg=(AQjmsMapMessage_C)msg;
         _msg.setHeader(header);
         _msg.setBytesLen(bytesLen);
         _msg.setBytesRaw(rawData);
         _msg.setBytesLob(lob);
      }
      else if(msg instanceof AQjmsObjectMessage_C)
      {
         AQjmsObjectMessage_C _msg=(AQjmsObjectMessage_C)msg;
         _msg.setHeader(header);
         _msg.setBytesLen(bytesLen);
         _msg.setBytesRaw(rawData);
         _msg.setBytesLob(lob);
      }
      else
      {
         AQjmsError.throwEx(122, "invalid OracleData type:"+msg); 
      }
      anyerror   = false; 
    } catch (SQLException e) {
       e.printStackTrace();
       throw new AQjmsException(e); 
    }
    finally
    {
      // Mirrors the text path: a failed call frees the BLOB and drops it from the session cache,
      // so a freed locator is never handed out again.
      if (anyerror && (tmpBlob != null)) 
      { 
        try 
        { 
         if(AQjmsConstants.CACHE_TEMPLOBS && !local)
         {
            session.cachedTempBlob = null; 
            tmpBlob.free(); 
         }
         else { tmpBlob.free(); }
        }
        catch (Throwable e) {} 
      }
    }
    return tmpBlob;
  }

   static void writeClob(String data, AQjmsSession session, 
                        String queue_table, byte[] msgid, boolean isAnyData)
      throws JMSException
   {
     OracleCallableStatement  ostmt = null;

     try {
       java.sql.Connection conn = session.getDBConnection();
            
       // Checked first because the table name is concatenated into the SQL built below.
       if (queue_table == null)
         AQjmsError.throwEx(122,
         "qtable is null");
          
       AQjmsOracleDebug.trace(5, "AQjmsUtil.writeClob", "qtable: "+queue_table);
       AQjmsOracleDebug.trace(5, "AQjmsStreamMessage.writeClob", "isAnydataDest: "+isAnyData);
       // Anydata destinations, kprb sessions and text above the long lob
       // threshold are written through a selected lob locator
       if (isAnyData  || session.isKprb() || data.length()>AQjmsConstants.getLongLobThreshold())
         {
           // For anydata destinations a database function extracts the CLOB from user_data;
           // otherwise text_lob is selected directly. Either way the row is located by msgid.
           if (isAnyData)
             ostmt = (OracleCallableStatement)conn.prepareCall(
                                      "SELECT dbms_aqin.aq$_getclob_from_jmsanydata(user_data) FROM "
                                      + queue_table + " where msgid = ?");
           else
             ostmt = (OracleCallableStatement)conn.prepareCall(
                                      "SELECT tab.user_data.text_lob FROM "
                                      + queue_table 
                                      + " tab where msgid = ?");
           
           ostmt.setBytes(1, msgid);
           
           java.sql.ResultSet lobRS = ostmt.executeQuery();
           
           OracleClob tmp_lob = null;
           
           if (lobRS.next())
             {
               tmp_lob = (OracleClob)lobRS.getClob(1);
             }
           
           // A missing row and a null column both arrive here, since tmp_lob stays null in both
           // cases.
           if (tmp_lob == null)
             {
            AQjmsOracleDebug.trace(1, "AQjmsUtil.writeClob", "Internal error - text_lob is null");
               AQjmsError.throwEx(122, "text_lob is null");
             }
           
           // Writes through the selected locator starting at position 1, the first character in
           // JDBC LOB numbering, so no UPDATE statement is needed.
           tmp_lob.setString(1, data);         
         }
       else
         {
           // On a plain table, with a non-kprb session and text within the long-LOB threshold, the
           // text is bound directly as the new column value.
           ostmt = (OracleCallableStatement)conn.prepareCall(
                                               "UPDATE "
                                               + queue_table 
                                               + " tab "
                                               + "set tab.user_data.text_lob = ? "
                                               + "where "
                                               + "tab.msgid = ?" );
           
           ostmt.setString(1, data);
           ostmt.setBytes(2, msgid);
           
           // Exactly one row must match the msgid; zero or several updated rows are passed to
           // AQjmsError with code 122.
           if (ostmt.executeUpdate() != 1)
             {
               AQjmsError.throwEx(122,
                   "Write lob updated no row or more than 1 row");
             }
         }
     }catch (SQLException exn){ throw new AQjmsException(exn); }         
     finally 
       { 
         try { if (ostmt!= null) { ostmt.close(); } } 
         catch (Throwable exn) {} 
       }
     }

    static void writeBlob(byte[] data, AQjmsSession session, 
                        String queue_table, byte[] msgid, boolean isAnyData)
      throws JMSException
    {
     OracleCallableStatement  ostmt = null;

     try {
       java.sql.Connection conn = session.getDBConnection();
      
       if (queue_table == null)
         AQjmsError.throwEx(122,
         "qtable is null");
      
       AQjmsOracleDebug.trace(5, "AQjmsUtil.writeBlob", "qtable: "+queue_table);
       AQjmsOracleDebug.trace(5, "AQjmsStreamMessage.writeBlob", "isAnydataDest: "+isAnyData);
      
       // Anydata destinations, kprb sessions and data above the long lob
       // threshold are written through a selected lob locator
       if (isAnyData || session.isKprb() ||
           data.length>AQjmsConstants.getLongLobThreshold())
       {
         // For anydata destinations a database function extracts the BLOB from user_data;
         // otherwise bytes_lob is selected directly by msgid.
         if (isAnyData)
           ostmt = (OracleCallableStatement)conn.prepareCall(
                                                             "SELECT dbms_aqin.aq$_getblob_from_jmsanydata(user_data) FROM "
                                                             + queue_table + " where msgid = ?");
         else
           ostmt = (OracleCallableStatement)conn.prepareCall(
                                                             "SELECT tab.user_data.bytes_lob FROM "
                                                             + queue_table 
                                                             + " tab where msgid = ?");
        
         ostmt.setBytes(1, msgid);
        
         java.sql.ResultSet lobRS = ostmt.executeQuery();
        
         OracleBlob tmp_lob = null;
        
         if (lobRS.next())
         {
           tmp_lob = (OracleBlob)lobRS.getBlob(1);
         }
     
         // A missing row and a null column both end here, since tmp_lob stays null in both cases.
         if (tmp_lob == null)
         {
           AQjmsOracleDebug.trace(1, "AQjmsUtil.writeBlob", "Internal error - bytes_lob is null");
           AQjmsError.throwEx(122, "bytes_lob is null");
         }
         
         tmp_lob.setBytes(1, data);
       }
       else
       {
         // On a plain table, with a non-kprb session and data within the long-LOB threshold, the
         // bytes are bound directly in an UPDATE of bytes_lob.
         ostmt = (OracleCallableStatement)conn.prepareCall(
                                                           "UPDATE "
                                                           + queue_table 
                                                           + " tab "
                                                           + "set tab.user_data.bytes_lob = ? "
                                                           + "where "
                                                           + "tab.msgid = ?" );
         
         ostmt.setBytes(1, data);
         ostmt.setBytes(2, msgid);
         
         // Zero or several matching rows are both treated as a failed write.
         if (ostmt.executeUpdate() != 1)
         {
           AQjmsError.throwEx(122,
                             "Write lob updated no row or more than 1 row");
         }
       }
     }catch (SQLException exn){ throw new AQjmsException(exn); }
     finally 
     { 
       try { if (ostmt!= null) { ostmt.close(); } } 
       catch (Throwable exn) {} 
     }
    }

  static String getTextData(int textLen, OracleClob lob, 
                                          String textVc) 
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsUtil.getTextData", "entry");
    AQjmsOracleDebug.trace(5, "AQjmsUtil.getTextData", "textLen: "+textLen);
    String text = null;

    // The inline value takes precedence over the LOB. When both are null, text stays null, which
    // passes only if textLen is 0.
    if(textVc != null) { text = textVc; }
    else if(lob != null) 
    {
      // Reads textLen characters starting at position 1, the first character in JDBC numbering.
      try { text = lob.getSubString(1, textLen); } 
      catch (SQLException exn) { throw new AQjmsException(exn); }
    }

    // Rejects length mismatches: textLen 5 with a LOB returning "abc", or with inline "abcdef", is
    // reported as "Corrupted message".
    if((text == null && textLen !=0) || (text != null && text.length() != textLen))
    {
        AQjmsError.throwEx(122, "Corrupted message");
    }
    AQjmsOracleDebug.trace(4, "AQjmsUtil.getTextData", "exit");
    return text;
  }

  static byte[] getBytesData(
   int bytesLen, OracleBlob lob, byte[] rawData) 
   throws JMSException
  {
    byte[] bytes = null;
    AQjmsOracleDebug.trace(4, "AQjmsUtil.getBytesData", "entry");
    AQjmsOracleDebug.trace(5, "AQjmsUtil.getBytesData", "bytesLen: "+bytesLen);

    try{
      // Inline raw bytes take precedence over the BLOB, which is read from position 1 for bytesLen
      // bytes.
      if(rawData != null) { bytes = rawData; }
      else if(lob != null)
      {
         bytes = lob.getBytes(1,bytesLen);
      }
    }catch(SQLException exn) { throw new AQjmsException(exn); }

    // bytesLen 0 with no data returns null, while bytesLen 10 with a 9-byte array is reported as
    // "Corrupted message".
    if((bytes == null && bytesLen!=0) || 
       (bytes != null && bytes.length != bytesLen))
    {
        AQjmsError.throwEx(122, "Corrupted message");
    }
    AQjmsOracleDebug.trace(4, "AQjmsUtil.getBytesData", "exit");
    return bytes;
  }

}
