/*
 * Wraps one Advanced Queuing queue on the database and drives it by building PL/SQL calls to
 * dbms_aqadm, dbms_aqin and dbms_aqjms, then running them on the connection of the attached
 * session. Administration and message traffic follow one path. Administration covers start, stop,
 * alter, drop, subscribers, propagation schedules and privileges; traffic covers enqueue and the
 * dequeue and propDequeue overloads. Each resolves the owner-qualified queue name, fetches the
 * connection from aq_sess, binds parameters by position and wraps SQL errors in
 * AQOracleSQLException. Many prepared statements are cached in fields and reused with
 * clearParameters, so they belong to that session's connection: a failed call discards its
 * statement, setAQSession forgets the cache and close releases it. The property object, the
 * multi-consumer flag and a transformation-to-type map are cached too, and cloneQueue carries them
 * into detached copies.
 */
package oracle.AQ;

import jakarta.jms.JMSException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jms.AQjmsSession;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * AQQueue class serves as a handle to a real queue on the server.
 *
 * @see oracle.AQ.AQQueueTable
 * @see oracle.AQ.AQSession#getQueue
 */
public class AQOracleQueue implements AQQueue
{
    private String owner = null;     /* owner of the queue */
    private String name = null;      /* name of the queue */
    private String table = null;     /* name of queue table */
    /**
     * Payload type code: toString, createMessage, enqueue and dequeue treat 2 as RAW and 1 as
     * OBJECT, and the package constructor also admits 3.
     */
    private int pload_type;          /* payload type: RAW or OBJECT */
    /**
     * SQL object type name used to register the object OUT parameter at dequeue and to map SQLData
     * classes; null for queues built with payload type 2 or 3 by the package constructor.
     */
    private String p_data_type;      /* object type of payload */

    /**
     * Property object handed in at construction; getProperty refreshes it in place from the data
     * dictionary and alterQueue copies accepted values into it, so a caller holding the returned
     * instance sees later updates.
     */
    AQQueueProperty property;        /* queue property */
    /**
     * Cache for isMultiConsumer: null until first asked, then 2 for a multi-consumer queue table
     * and 1 otherwise; cloneQueue copies it into the clone.
     */
    Integer queue_type;               /* single or multi consumer */

    /**
     * Session whose connection every database call uses; it becomes null after drop or close and
     * is replaced by setAQSession, so the cached statements below are only valid for the session
     * that prepared them.
     */
    private AQOracleSession  aq_sess = null;     /* aq session */

    /* statements to alter/subscribers/propagation queue */
    private CallableStatement  alterq_stmt;    /* pl/sql alter_queue stmt */
    private CallableStatement  rems_stmt;      /* pl/sql remove_subs stmt */
    private CallableStatement  adds_stmt;      /* pl/sql add_subs stmt */
    private CallableStatement  alts_stmt;      /* pl/sql alter_subs stmt */
    /**
     * Dictionary lookups for getProperty: allq_stmt matches by queue name alone and is used when
     * owner is empty, allqo_stmt also matches the owner on both views.
     */
    private PreparedStatement  allq_stmt;      /* select queue stmt 1 */
    private PreparedStatement  allqo_stmt;     /* select queue stmt 2 */
    private CallableStatement  alprop_stmt;    /* pl/sql alter_prop stmt */
    private CallableStatement  unscprop_stmt;  /* pl/sql unsched_prop st */
    private CallableStatement  enprop_stmt;    /* pl/sql enable_prop stmt */
    private CallableStatement  disprop_stmt;   /* pl/sql disable_prop stmt */

    /* statements for enqueue/dequeue through stored procedures */
    private OracleCallableStatement  enqr_norcp_stmt; /* enq raw-no recp-stmt*/
    /**
     * Enqueue calls come in four variants, RAW or object payload with or without a recipient list;
     * each is prepared once by getEnqRawStmt or getEnqObjStmt and reused until destroyStmt,
     * setAQSession or close lets go of it.
     */
    private OracleCallableStatement  enqr_rcp_stmt;   /* enq raw-recps stmt */
    private OracleCallableStatement  enqo_norcp_stmt; /*enq object-norcps-st*/
    private OracleCallableStatement  enqo_rcp_stmt;  /* enqueue object stmt */
    /**
     * Dequeue calls for RAW and object queues, prepared on first use by getDeqRawStmt and
     * getDeqObjStmt and dropped by destroyStmt after a failure or when statement caching is off.
     */
    private OracleCallableStatement  deq_raw_stmt;   /* dequeue raw stmt */
    private OracleCallableStatement  deq_obj_stmt;    /*dequeue obj stmt */
    /**
     * Cache from a transformation name, keyed as schema.name, to its destination type name; filled
     * by getTransfxmDest and copied into clones.
     */
    private Hashtable    trans_list;
    /**
     * Stored from the constructor, returned by isSecure and carried over by cloneQueue.
     */
    private boolean secure;

    /**
     * Builds a handle around an existing AQOracleSession without touching the database; cloneQueue
     * passes a null session here, so such a handle has no connection until setAQSession is called.
     */
    AQOracleQueue(
            AQOracleSession sess,
            String qowner,
            String qname,
            String qtable,
            AQQueueProperty prop,
            int payload_type,
            String payload_typename,
            boolean secure) throws AQException
    {
        this.owner = qowner;
        this.table = qtable;
        aq_sess = sess;

        // A null queue name or one containing a dot is rejected with error 178, because the owner
        // is kept separately and the qualified name is formed later as owner.name.
        if ((qname != null) && (qname.indexOf(".") == -1))
            this.name = qname;
        else
            AQUtil.throwAQEx(178,qname);
 
        if (prop == null)
            AQUtil.throwAQEx(185);
        else 
            property = prop;

        // Payload types 2 and 3 carry no object type. Any other type must be 1 on a non-sharded
        // queue, else error 129, and must name its object type, else error 122. For example, type
        // 1 with type name "APP.ORDER_T" keeps that name in p_data_type.
        if ((payload_type == 2) || (payload_type == 3))
        {
             p_data_type = null;
        }
        else 
        {
            if ((payload_type != 1) ||
                (prop.isSharded()))
                AQUtil.throwAQEx(129);

            if ((payload_typename == null) || (payload_typename.equals("")))
               AQUtil.throwAQEx(122,
                                "payload object type must be specified");
            else
               p_data_type = payload_typename;
        }

        pload_type = payload_type;
        // Every statement cache starts empty; the first operation of each kind prepares its
        // statement on the session's connection, and queue_type stays unknown until
        // isMultiConsumer computes it.
        queue_type = null;
        alterq_stmt = null;
        adds_stmt = null;
        alts_stmt = null;
        rems_stmt = null;
        allq_stmt = null;
        allqo_stmt = null;
        alprop_stmt = null;
        unscprop_stmt = null;
        enprop_stmt = null;
        disprop_stmt = null;
        enqr_norcp_stmt = null;
        enqr_rcp_stmt = null;
        enqo_norcp_stmt = null;
        enqo_rcp_stmt = null;
        deq_obj_stmt = null;
        deq_raw_stmt = null;
        trans_list = new Hashtable();
        this.secure = secure;
    }

    /**
     * Builds a handle for the JMS layer: it wraps the JMS session's database connection in a new
     * AQOracleSession, so this queue and the JMS session issue their calls on the same connection.
     */
    public AQOracleQueue(
            AQjmsSession sess,  
            String qowner,       /* owner */
            String qname,        /* name of the queue */
            String qtable,       /* name of the queue table */
            AQQueueProperty prop,/* queue properties */
            int payload_type,    /* payload type: RAW or OBJECT */
            String payload_typename, /* object type name in payload */
            boolean secure) throws JMSException, AQException
     {
       this.owner = qowner;
       this.table = qtable;
        
       // Same name rule as the package constructor: null or dotted names raise error 178 before
       // anything else is set up.
       if ((qname == null) || (qname.indexOf(".") != -1)) {
           AQUtil.throwAQEx(178, qname);
       }
       else {
           this.name = qname;
        }
        // The connection is taken from the JMS session before the property check, so a failure to
        // obtain it surfaces as that call's JMSException rather than as an AQ error.
        Connection conn = sess.getDBConnection();
        if (prop == null)
           AQUtil.throwAQEx(185);
        else 
           this.property = prop; 
        this.aq_sess = new AQOracleSession(conn);
        // Payload type 2 is refused here with error 193. The object type name is required unless
        // the queue is sharded, and is stored as given, so a sharded queue may keep a null or
        // empty type name.
        if (payload_type == 2) { 
            AQUtil.throwAQEx(193);
        }
        if (((payload_typename == null) ||
             (payload_typename.equals(""))) && !prop.isSharded()) {
            AQUtil.throwAQEx(122,
                             "payload object type must be specified");
        }
        p_data_type = payload_typename;
        pload_type = payload_type;
        alterq_stmt = null;
        adds_stmt = null;
        alts_stmt = null;
        rems_stmt = null;
        allq_stmt = null;
        allqo_stmt = null;
        alprop_stmt = null;
        unscprop_stmt = null;
        enprop_stmt = null;
        disprop_stmt = null;
        enqr_norcp_stmt = null;
        enqr_rcp_stmt = null;
        enqo_norcp_stmt = null;
        enqo_rcp_stmt = null;
        deq_obj_stmt = null;
        deq_raw_stmt = null;
        trans_list = new Hashtable();
        this.secure = secure;
   }

    /**
     obtain the owner of the queue
     */
    public String getOwner()
    {
        return owner;
    }

    /**
     * Changes only the stored owner; the qualified name used by later calls changes with it, but
     * cached statements and the multi-consumer flag are left as they are.
     */
    void setOwner(String owner) throws AQException
    {
        this.owner = owner;
    }

    /**
      returns the  name of this queue
      */
    public String getName()
    {
        return name;
    }

    /**
     * Unlike the constructors, no dot check is made on the new name.
     */
    void setName(String name) throws AQException
    {
      this.name = name;
    }

     /**
      obtain the complete name of this queue
      */

    public String getCompleteName()
    {
       // Prefixes the owner only when it is non-empty: owner "APP" and name "ORDERS_Q" give
       // "APP.ORDERS_Q", while a null or empty owner gives just "ORDERS_Q". The administrative and
       // messaging methods repeat this same rule inline.
       String fqName = null;

       if((owner != null) && (!owner.equals("")))
          fqName = owner + "." + name;
       else
          fqName = name;

       return fqName;
    }

    /**
     obtain the session associated with this queue
     */
    public AQSession getAQSession()
    {
       return aq_sess;
    }

    /**
     * Attaches a new session and forgets every cached statement reference, since prepared
     * statements are bound to the previous connection; they are not closed here. The property
     * object, queue_type and the transformation cache are kept. A null session raises error 122
     * and leaves the current session in place.
     */
    public void setAQSession(AQOracleSession sess) throws AQException
    {
        if (sess != null) {
          AQOracleDebug.trace(3,"AQOracleQueue.setAQSession","entry");
          aq_sess = sess;
          // discard the statements cached for the previous session
          alterq_stmt = null;
          adds_stmt = null;
          alts_stmt = null;
          rems_stmt = null;
          allq_stmt = null;
          allqo_stmt = null;
          alprop_stmt = null;
          unscprop_stmt = null;
          enprop_stmt = null;
          disprop_stmt = null;
          enqr_norcp_stmt = null;
          enqr_rcp_stmt = null;
          enqo_norcp_stmt = null;
          enqo_rcp_stmt = null;
          deq_obj_stmt = null;
          deq_raw_stmt = null;
       }
       else
          AQUtil.throwAQEx(122,"Session cannot be null");
    }

    /**
     returns the payload type (RAW / OBJECT) of the messages 
     in the queue
     @return the payload type as an integer
     */
    public int getPayloadType() throws AQException
    {
        return pload_type;
    }

    void setPayloadType(int type) throws AQException 
    {
       pload_type = type;
    }

    /**
     * Returns the object type name, which is null for queues built with payload type 2 or 3 by the
     * package constructor.
     */
    public String getObjectPayloadType() throws AQException
    {
       return p_data_type;
    }

    /** 
     retrieves the name of the queue table associated with this queue.
     @return name of the underlying queue table
    */
    public String getQueueTableName() throws AQException
    {
       return table;
    }

    void setQueueTableName(String name) throws AQException
    {
       table = name;
    }

    /**
       get the properties of the queue
     */
    public synchronized AQQueueProperty getProperty()
        throws AQException
    {
        // Refreshes the cached property object from the all_queues and all_queue_tables views and
        // returns that same instance. It is synchronized because it reuses the two shared lookup
        // statements. Names are upper-cased before binding, so "orders_q" is looked up as
        // "ORDERS_Q".
        AQOracleDebug.trace(4,"AQOracleQueue.getProperty","entry-no params");
        Connection   conn= null;
        ResultSet        rs = null;

        try
        {
            try {
               conn = aq_sess.getDBConnection();
            }
            catch (Exception e) {
               // Any failure to get the connection, including a null session after drop or close,
               // is reported as error 184.
               AQUtil.throwAQEx(184);
            }
            try
            {
              // With no owner the query matches the name in every schema visible to the user; with
              // an owner it pins both views to that schema and joins on the queue table name.
              if( (owner == null) || (owner.equals(""))){
                if (allq_stmt == null)
                  {
                      AQOracleDebug.trace(5,"AQOracleQueue.getProperty",
                                          "before prepare-1");
                      allq_stmt = conn.prepareStatement("select "+
                                       "t1.owner, t1.name, t1.queue_table, "
                                       +"t1.queue_type, "
                                       +"t1.max_retries, "
                                       +"t1.retry_delay, "
                                       +"t1.retention, "
                                       +"t1.user_comment, "
                                       +"t2.type from all_queues t1, "
                                       +"all_queue_tables t2 where "
                                       +"t1.name=?"
                                       +" and t1.queue_table=t2.queue_table"
                                       +" and t1.owner=t2.owner");
                  }
                else
                  { allq_stmt.clearParameters();  }

                // A reused statement has its parameters cleared above before these binds, so no
                // value from a previous call is carried over.
                allq_stmt.setString(1, name.toUpperCase() );
                rs = allq_stmt.executeQuery();
              } else {
                if (allqo_stmt == null)
                  {
                      AQOracleDebug.trace(5,"AQOracleQueue.getProperty",
                                          "before prepare-2");
                      allqo_stmt = conn.prepareStatement("select "+
                                   "t1.owner, t1.name, t1.queue_table, "
                                   +"t1.queue_type, "
                                   +"t1.max_retries, "
                                   +"t1.retry_delay, "
                                   +"t1.retention, "
                                   +"t1.user_comment, "
                                   +"t2.type from all_queues t1, "
                                   +"all_queue_tables t2 where "
                                   +"t1.owner=? and t1.name=?"
                                   +" and t2.owner=?"
                                   +" and t1.queue_table=t2.queue_table");
                }
                else
                  { allqo_stmt.clearParameters();  }

                allqo_stmt.setString(1, owner.toUpperCase() );
                allqo_stmt.setString(2, name.toUpperCase() );
                allqo_stmt.setString(3, owner.toUpperCase() );
                AQOracleDebug.trace(5,"AQOracleQueue.getProperty",
                                    "before execute");
                rs = allqo_stmt.executeQuery();                
              }
            }
            catch(SQLException s1)
            {
                // on error close and discard the statement
                AQOracleDebug.traceEx(3,"AQOracleQueue.getProperty-1",s1);
                // Chooses which of the two cached lookups to close and forget by repeating the
                // owner test that selected it, then rethrows so the outer handler traces and wraps
                // the error.
                if( (owner == null) || (owner.equals(""))){
                     try{ allq_stmt.close();} catch(Exception ign){}
                     allq_stmt = null;             
                } else {
                     try{ allqo_stmt.close();} catch(Exception ign){}
                     allqo_stmt = null;                    
                }
                throw s1;
            }

            // initialize the fields of AQQueueProperty
            if (rs.next() == true)
            {
                // queue type returned
                if ((rs.getString(4)).equals("EXCEPTION_QUEUE"))
                    property.setQueueType(1);
                // Only an exception queue changes the queue type on the property; other queue
                // types leave its previous value. Retry count and retry interval come from columns
                // 5 and 6 as integers.
                property.setMaxRetries(rs.getInt(5));
                property.setRetryInterval(rs.getInt(6));
                // Retention column 7 is read as text: "FOREVER", after trimming, is stored as -1,
                // and any other value is read again as a number, so "3600" becomes 3600.0.
                if (rs.getString(7).trim().equals("FOREVER"))
                  { property.setRetentionTime((double) -1); }
                else
                  { property.setRetentionTime(rs.getDouble(7)); }
                property.setComment(rs.getString(8));
            }
            else
            {
                 // No row means the queue is not visible to this user: error 190 names it as
                 // given, qualified with the owner when one is set.
                 if ((owner == null) || (owner.equals("")))
                      AQUtil.throwAQEx(190,name);
                 else
                      AQUtil.throwAQEx(190,
                                       owner+"."+name);
            }

            // A second row means the name matched more than one queue, as can happen when no owner
            // is given and the name exists in several schemas; this raises error 182.
            if (rs.next() == true)
            {
                AQUtil.throwAQEx(182);
            }
            // The result set is closed only on the path that reaches here; the queue property has
            // already been updated by then.
            try{rs.close();}catch(Exception ign){}
        }
        catch(SQLException e1)
        {
            AQOracleDebug.traceEx(3,"AQOracleQueue.getProperty-2",e1);
            throw new AQOracleSQLException(e1);
        }
        AQOracleDebug.trace(5,"AQOracleQueue.getProperty","exit");
        return property;
    }

    /**
     * With cached true the in-memory property is returned without database access, even if it was
     * never refreshed; otherwise this delegates to the synchronized refresh.
     */
    public AQQueueProperty getProperty(boolean cached)
           throws AQException
     {
       if (cached) {
           AQOracleDebug.trace(5,"AQOracleQueue.getProperty",
                               "return cached prop");
           return property;
       }
       AQOracleDebug.trace(5,"AQOracleQueue.getProperty","get prop from db");
       return getProperty();
     }                   

    /**
     * Replaces the property reference only; the database queue is not altered.
     */
    void setProperty(AQQueueProperty prop)  throws AQException
    {
        property = prop;
    }

    /**
       starts the enqueue and dequeue on the queue depending upon the values 
       passed
       @param enq set this to true if enqueue operations should be enabled
       @param deq set this to true if dequeue operations should be enabled
     */
    public void start(boolean enq, boolean deq) throws AQException
    {
        // Runs the start in the caller's transaction by passing autonomous false.
        start(enq, deq, false);
    }

   /**
    * Runs dbms_aqadm.start_queue for the qualified name with the two flags spliced into the block
    * as PL/SQL boolean literals; start(true, false, false) sends enqueue => true, dequeue =>
    * false. When autonomous is true the block is prefixed with an autonomous-transaction
    * declaration so the call commits apart from the caller's transaction. A new statement is
    * prepared and closed on every call.
    */
   public void start(boolean enq, boolean deq, boolean autonomous)
      throws AQException
   {

        CallableStatement start_stmt = null;
        Connection   conn=null;
        String fq_name="";

        String is_enq  = "true";
        String is_deq = "true";

        // An empty or null queue name raises error 122 before any database access.
        if ((name == null) || (name.equals("")))
          AQUtil.throwAQEx(122, "name invalid");
          
        if ((owner == null) || (owner.equals("")))
           fq_name = name;
        else  
            fq_name = owner + "." + name;
        try
        {
            try{ conn = aq_sess.getDBConnection(); }
            catch(Exception e){AQUtil.throwAQEx(184);}
            if (!enq) is_enq = "false";
            if (!deq) is_deq = "false";

            String autonomous_decl = "";
            if (autonomous) 
                autonomous_decl = "declare " + 
                       "PRAGMA AUTONOMOUS_TRANSACTION; ";

            start_stmt = conn.prepareCall(autonomous_decl +
                         "begin dbms_aqadm.start_queue(queue_name => ?, "+
                         "enqueue => "+is_enq+", dequeue => "+is_deq+"); end;");
            start_stmt.setString(1,fq_name);
            start_stmt.execute();
            // on error the statement is closed in the catch block
            try{start_stmt.close();} catch(Exception ign){}

        }
        catch(SQLException s2)
        {
            int severe_flag = 1;
            // Database error 24210 is traced as ignored and the method returns normally; every
            // other SQL error is traced and rethrown wrapped. The statement is closed in both
            // cases.
            if (s2.getErrorCode() == 24210)
                severe_flag = 0;

            if (severe_flag == 1)
                AQOracleDebug.traceEx(3,"AQOracleQueue.start",s2); 
            else 
                 AQOracleDebug.traceEx(3,
                               "AQOracleQueue.start ignored error: ",s2);
 
            try{start_stmt.close();} catch(Exception ign){}
            if(severe_flag == 1) throw new AQOracleSQLException(s2);
        }
    }

    /** starts enqueue and dequeue operations on this queue.
     */
    public void start() throws AQException
    {
        // Enables both enqueue and dequeue, in the caller's transaction.
        start(true, true);
    }

    /** starts the enqueue operations on this queue.
     */
    public void startEnqueue() throws AQException
    {
        // Passes deq false, so the literal dequeue => false is sent along with enqueue => true.
        start(true, false);
    }

    /** starts the dequeue operations on this queue.
     */
    public void startDequeue() throws AQException
    {
        start(false, true);
    }

    
    /** stops the enqueue and/or dequeue operations on the queue depending upon
        the arguments passed.
        
        @param enq  set this to true if enqueue operations should be disabled
        @param deq  set this to true if dequeue operations should be disabled
        @param wait if the method  should  wait until active transactions finish.
     */
    public void stop(boolean enq, boolean deq, boolean wait)
                          throws AQException
    {
        stop(enq, deq, wait, false);
    }

    /**
     * Same pattern as start, calling dbms_aqadm.stop_queue with a third literal for wait that
     * defaults to false; stop(true, true, true, false) sends enqueue => true, dequeue => true,
     * wait => true. Here a true flag names an operation to stop.
     */
    public void stop(boolean enq, boolean deq, boolean wait, boolean autonomous)
                          throws AQException
    {

        CallableStatement stop_stmt = null;
        Connection   conn = null;
        String fq_name="";

        String is_enq  = "true";
        String is_deq = "true";
        String is_wait = "false";        

        // An empty or null queue name raises error 122 before any database access.
        if ((name == null) || (name.equals("")))
            AQUtil.throwAQEx(122, "invalid name");

        if ((owner == null) || (owner.equals("")))
           fq_name = name;
        else  fq_name = owner + "." + name;

        try
        {
            try {conn = aq_sess.getDBConnection();}
            catch(Exception e){AQUtil.throwAQEx(184);}
            if (!enq) is_enq = "false";
            if (!deq) is_deq = "false";
            if (wait) is_wait = "true";
          
            String autonomous_decl = "";
            if (autonomous) 
                autonomous_decl = "declare " + 
                       "PRAGMA AUTONOMOUS_TRANSACTION; ";

            stop_stmt = conn.prepareCall(autonomous_decl +
                        "begin dbms_aqadm.stop_queue(queue_name => ?, "+
                        "enqueue => "+is_enq+", dequeue => "+is_deq+", "+
                        "wait => "+is_wait+"); end;");
            stop_stmt.setString( 1, fq_name);
            stop_stmt.execute();
            try{ stop_stmt.close(); }catch(Exception ign){}
        }
        catch(SQLException e1)
        {
            int severe_flag = 1;
            // Error 24210 is tolerated exactly as in start: traced as ignored and not rethrown.
            if (e1.getErrorCode() == 24210)
                severe_flag = 0;

            if (severe_flag == 1)
                AQOracleDebug.traceEx(3,"AQOracleQueue.stop",e1); 
            else 
                 AQOracleDebug.traceEx(3,
                               "AQOracleQueue.stop ignored error: ",e1);
 
            // close the statement on error as well
            try{ stop_stmt.close(); }catch(Exception ign){}
            if(severe_flag == 1) throw new AQOracleSQLException(e1);
        }
    }

     /** stops the enqueue and dequeue operations on this queue.
         @param wait if the method should wait until active transactions finish.
     */
    public void stop(boolean wait) throws AQException
    {
        // Stops both directions in the caller's transaction, waiting or not as requested.
        stop(true, true, wait);
    }

     /** stops the enqueue operations on this queue.
         @param wait if the method should wait until active transactions finish.
      */
    public void stopEnqueue(boolean wait) throws AQException
    {
        // Passes enq true and deq false, so only enqueue is stopped.
        stop(true, false, wait);
    }

    /** stops the dequeue operations on this queue.
        @param wait if the method should wait until active transactions finish.
     */
    public void stopDequeue(boolean wait) throws AQException
    {
        // Passes enq false and deq true, so only dequeue is stopped.
        stop(false, true, wait);
    }

    /**
       changes the property settings of this queue to the one given in
       AQQueueProperty
       @param prop property settings of the queue to which the kernel queue 
       has to be set
     */
    public void alterQueue(AQQueueProperty prop) throws AQException
    {
        // Sends the property's retry, retention and comment settings to dbms_aqadm.alter_queue
        // and, once that succeeds, copies them into the cached property. Only the auto-commit
        // variant is cached in alterq_stmt; with auto-commit disabled a separate statement
        // carrying auto_commit => false is prepared for this call.
        Connection    conn=null;
        String        is_auto = "true";
        String        queue_name="";
        try
        {
            if ((owner == null) || (owner.equals("")))
              queue_name = name;
            else  queue_name = owner+"."+name;
            
            try{conn = aq_sess.getDBConnection();}
            catch(Exception e){AQUtil.throwAQEx(184);}
            CallableStatement st = null;
            // is_auto records which statement is in use, so the error path knows whether the
            // cached one has to be dropped.
            if (!prop.isAutoCommitEnabled())
            { 
              is_auto="false"; 
              st = conn.prepareCall("begin dbms_aqadm.alter_queue("
      +"queue_name => ?, max_retries => ?, retry_delay => ?,"
      +" retention_time => ?, auto_commit => false, comment => ?); end;");
            }
            else
              {
                 if (alterq_stmt != null)
                     alterq_stmt.clearParameters();
                 else
                     alterq_stmt = conn.prepareCall("begin dbms_aqadm.alter" 
   +"_queue(queue_name => ?, max_retries => ?, retry_delay => ?,"
   +" retention_time => ?, auto_commit => true, comment => ?); end;");
                  st = alterq_stmt;
               }
            st.setString(1, queue_name );
            // Fields are read directly from prop: a null max_retries, retry_interval or
            // retention_time is sent as SQL NULL, and set values are bound as INTEGER, DOUBLE and
            // DOUBLE. The casts require the connection to hand out Oracle callable statements.
            if(prop.max_retries != null)
               ((OracleCallableStatement)st).setObject(2, prop.max_retries,
                                                   Types.INTEGER);
            else
               ((OracleCallableStatement)st).setNull(2, Types.INTEGER);
            if(prop.retry_interval != null)
               ((OracleCallableStatement)st).setObject(3,prop.retry_interval,
                                                   Types.DOUBLE);
            else
               ((OracleCallableStatement)st).setNull(3, Types.DOUBLE);
            if(prop.retention_time != null)
               ((OracleCallableStatement)st).setObject(4,prop.retention_time, 
                                                   Types.DOUBLE);
            else
               ((OracleCallableStatement)st).setNull(4, Types.DOUBLE);
            st.setString(5, prop.getComment());
            st.execute();
              // update In memory queue property
            if (!prop.equals(property))
            {
                property.setMaxRetries(prop.getMaxRetries());
                property.setRetryInterval(prop.getRetryInterval());
                property.setRetentionTime(prop.getRetentionTime());
                property.setComment(prop.getComment());
            }
            return;
       }
       catch(SQLException e3)
       {
           // Only the cached auto-commit statement is closed and forgotten here, so the next
           // auto-commit alter prepares it again; the error is then traced and wrapped.
           if (is_auto.equals("true"))
           {
               try{alterq_stmt.close();}
               catch(Exception e1){}
               alterq_stmt=null;
           }
           AQOracleDebug.traceEx(3,"AQOracleQueue.alterQueue",e3); 
           throw new AQOracleSQLException(e3);
       }
    }

    /**
       creates an empty message of this queue
       @return a new message of the desired type
     */
    public AQMessage createMessage()  throws AQException
    {
        // Builds a new message with fresh message properties and an empty payload matching the
        // queue: type 2 gives a raw payload, type 1 an object payload, and any other type raises
        // error 129. Nothing is sent to the database.
        AQOracleMessage mesg = null;
        AQOracleRawPayload rpayload = null;
        AQOracleObjectPayload opayload = null;

        AQMessageProperty   mprop     = new AQMessageProperty();

        if (pload_type == 2)
        {
           rpayload = new AQOracleRawPayload();
           mesg = new AQOracleMessage(pload_type, rpayload, mprop);
        }
        else if (pload_type == 1)
        {
            opayload = new AQOracleObjectPayload();
            mesg = new AQOracleMessage(pload_type, opayload, mprop);
        }
        else
            AQUtil.throwAQEx(129); // internal error
        
        return mesg;
    }

    /* drops this queue; the drop is always auto-committed. */
    public void drop() throws AQException
    {
        CallableStatement  stmt = null;
        Connection conn = null;
        String fqueue_name = "";
        // auto_commit is fixed at 1, so auto_str stays "true" and the non-sharded drop passes
        // auto_commit => true.
        int  auto_commit = 1;
        String auto_str = "true";
        
        if((owner == null) || (owner.equals("")))
           fqueue_name = name;
        else
           fqueue_name  = owner + "." + name;

        try
        {
          try {  conn = aq_sess.getDBConnection();}
          catch(Exception e){AQUtil.throwAQEx(184);}

          if (auto_commit == 0) auto_str = "false";
          String dropq_name= "";
          // Sharded queues are dropped through drop_sharded_queue, which takes only the queue
          // name; all others through drop_queue.
          if (property.isSharded())
              dropq_name = "begin dbms_aqadm.drop_sharded_queue(queue_name" +
                           " => ?); end;";
          else
              dropq_name = "begin dbms_aqadm.drop_queue(queue_name" +
                           " => ?, auto_commit =>"+auto_str+"); end;";
          stmt = conn.prepareCall(dropq_name);
          stmt.setString( 1, fqueue_name);
          stmt.execute();
        // if an exception is thrown there is no problem as statement will be
        // closed in catch block
          try{stmt.close();}catch(Exception ign){}

        }
        catch(SQLException ae)
        {
           AQOracleDebug.traceEx(3,"AQOracleQueue.dropQueue",ae); 
           try{stmt.close();}catch(Exception ign){}
           throw new AQOracleSQLException(ae);
        }
        // The session is cleared only after a successful drop, so later operations on this handle
        // fail when fetching the connection and report error 184; a failed drop keeps the session
        // attached.
        aq_sess = null;
    }

    /**
      enqueues a message.
      @param eopt enqueuing options like sequence deviation etc
      @param message message to be enqueued.
      @return the id of the enqueued message
     */
    public byte[] enqueue(AQEnqueueOption eopt,
                          AQMessage message) throws AQException
    {

        // Sends one message through dbms_aqin and returns the id the server assigned, which is
        // also stored into the message. The statement is chosen by payload kind and by whether the
        // message has recipients. Parameters go by position: 1 queue, 2-4 sender, 5 original id, 6
        // correlation, 7-10 visibility, priority, delay and expiration, 11 relative id, 12
        // sequence deviation, 13 exception queue, 14 payload type, 15 payload, 16 message id out,
        // 17 recipients when present.
        Connection conn=null;
        String q_name = "";
        OracleCallableStatement enq_stmt = null;
        OracleArray recipients_array=null;
        AQAgent      mesg_sender=null;
        AQSignature  mesg_signature = null;
        int num_recs=0;
        AQOracleRawPayload rpayload=null;
        AQOracleObjectPayload opayload=null;
        Hashtable mapTable = null;
        Integer payload_ntype1 = null;

        byte[] msgid=null;

        // A null message raises error 133 and null options error 176, both checked before any
        // database access.
        if (message == null)
            AQUtil.throwAQEx(133);

        if (eopt == null)
          { AQUtil.throwAQEx(176); }

        // fully qualified queue name
        if( (this.owner == null) || (this.owner.equals("")))
            q_name = this.name;
        else  
            q_name = this.owner + "." + this.name;
        
        // Sender and signature are read from the message properties now; they are bound later only
        // if present.
        AQMessageProperty  mprop = message.getMessageProperty();

        // message properties
        mesg_sender    = mprop.getSender();
        mesg_signature = mprop.getSignature();
        
        try
        {
             conn = aq_sess.getDBConnection();
             // The connection's type map is fetched so the agent type can be registered in it; any
             // failure here, including a connection that is not an OracleConnection, becomes error
             // 184.
             mapTable = (Hashtable)((OracleConnection)conn).getTypeMap();

        }
        catch(Exception ee3)
        { AQUtil.throwAQEx(184); }

        try
        {
             // Maps SYS.AQ$_AGENT to AQOracleAgent in the connection's own type map, so agent
             // structs exchanged on that connection use this class; the entry stays on the
             // connection after the call. A failure to load the class is error 146.
             Class t1 = Class.forName("oracle.AQ.AQOracleAgent");
             mapTable.put("SYS.AQ$_AGENT",t1);
        }
        catch(Exception ae1)
        { AQUtil.throwAQEx(146, ae1); }

        // payload is being enqueued ...
        rpayload = (AQOracleRawPayload)message.getRawPayload();
        // A payload of the wrong kind for the queue raises error 171 naming the kind: a raw
        // payload needs type 2 and an object payload needs type 1.
        if ((rpayload != null) && (pload_type != 2))
          AQUtil.throwAQEx(171,"RAW");

        opayload = (AQOracleObjectPayload)message.getObjectPayload();
        if ((opayload != null) && (pload_type != 1))
          AQUtil.throwAQEx(171,"OBJECT");
        // get the recipient list from message properties
        Vector mesg_recipient_list = mprop.getRecipientList();

        // num_recs stays 0 for a null or empty list, which selects the no-recipient statement
        // variant and skips binding position 17.
        if((mesg_recipient_list!=null) &&
           (!(mesg_recipient_list.isEmpty())))
          {
            num_recs = mesg_recipient_list.size();
          }

        try
        {
            if (rpayload!=null)         
            {
                // A raw payload is bound as bytes at 15 and announced as payload type 2 at 14.
                enq_stmt = getEnqRawStmt(num_recs, conn);
                enq_stmt.setBytes(15, rpayload.getBytes());
                payload_ntype1 = new Integer(2);
            }
            else if (opayload != null)
            {
                enq_stmt = getEnqObjStmt(num_recs, conn);
  
                // Binds the first non-null representation held by the object payload, tried in
                // this order: CustomDatum, OracleData, SQLData, Struct, ORAData. A payload holding
                // none of them raises error 104.
                if(opayload.getCustomDatum() != null)
                {
                     enq_stmt.setCustomDatum(15, opayload.getCustomDatum());
                }
                else if(opayload.getOracleData() != null)
                {
                     enq_stmt.setObject(15, opayload.getOracleData());
                }
                else if(opayload.getSqlData() != null)
                {
                     Class t2 = opayload.getClass();
                     // For SQLData the queue's object type name is put into the type map, mapped
                     // to the class name of the payload object, before the value is bound as
                     // STRUCT.
                     mapTable.put(p_data_type, t2.getName());
                     enq_stmt.setObject(15,opayload.getSqlData(),
                                                    java.sql.Types.STRUCT);
                }
                else if(opayload.getStruct() != null)
                {
                     enq_stmt.setObject(15,opayload.getStruct(),Types.STRUCT);
                }
                else if(opayload.getORAData() != null)
                {
                     enq_stmt.setObject(15,opayload.getORAData());
                }
               else
                 {    
                    AQOracleDebug.trace(3,
                            "AQOracleQueue.enqueue-3","Null object payload");
                    AQUtil.throwAQEx(104);
                 }

                 // Object payloads are announced as payload type 1 at 14.
                 payload_ntype1 = new Integer(1);
            }
            else
            {
                // A message with neither a raw nor an object payload raises error 104 before any
                // statement has been chosen.
                AQOracleDebug.trace(3,"AQOracleQueue.enqueue-2","Null payload");
                AQUtil.throwAQEx(104);
            }
 
            enq_stmt.setString(1,q_name);
            // Without a sender, name and address are bound as null and the protocol as 0.
            if(mesg_sender != null)
            {
                enq_stmt.setString(2,mesg_sender.getName());
                enq_stmt.setString(3,mesg_sender.getAddress());
                enq_stmt.setInt(4,mesg_sender.getProtocol());
            } 
            else 
            {
                enq_stmt.setString(2, null);
                enq_stmt.setString(3, null);
                enq_stmt.setInt(4, 0);
            }     

            // A missing original message id is sent as a BINARY NULL.
            if(mprop.getOrigMessageId() != null)
            {
                enq_stmt.setObject(5, mprop.getOrigMessageId(),Types.BINARY);
            }
            else 
                enq_stmt.setNull(5,Types.BINARY);
       
            // correlation
            enq_stmt.setString(6,mprop.getCorrelation());
              
            // visibility,priority,delay,expiration
            enq_stmt.setObject(7,new Integer(eopt.getVisibility()),Types.INTEGER);
            // Visibility comes from the enqueue options while priority, delay and expiration come
            // from the message properties; expiration alone is bound as a long.
            enq_stmt.setObject(8,new Integer(mprop.getPriority()),Types.INTEGER);
            enq_stmt.setObject(9,new Integer(mprop.getDelay()),Types.INTEGER);
            enq_stmt.setLong(10, mprop.getExpiration());

            // relative msgid 
            if(eopt.getRelMessageId() == null)
              enq_stmt.setNull(11, Types.BINARY);
		    else
		      enq_stmt.setBytes(11, eopt.getRelMessageId());

           // sequence deviation and exception queue 
            if (eopt.seq_deviation == null){
               // A null sequence deviation is sent as a NUMERIC NULL, otherwise as INTEGER; the
               // exception queue name goes to 13 as given.
               enq_stmt.setNull(12, Types.NUMERIC);
            }
            else {
            enq_stmt.setObject(12, eopt.seq_deviation, Types.INTEGER);
            }
            enq_stmt.setString(13, mprop.getExceptionQueue()); 
 
            // payload type
            enq_stmt.setObject(14, payload_ntype1,Types.INTEGER);
            // msgid - out parameter
            enq_stmt.registerOutParameter(16, Types.BINARY);
            // recipients
            if (num_recs > 0)
            {
                // Recipients are converted to a SYS.AQ$_RECIPIENTS array on the same connection
                // and bound at 17.
                recipients_array = createRecpArrayfromVector(mesg_recipient_list);
                enq_stmt.setObject(17, recipients_array, Types.ARRAY);
            }
            // Statements prepared while the session reports 82 compatibility take two more
            // parameters, signature then transformation, right after the last bound position: with
            // recipients they sit at 18 and 19, without at 17 and 18. A missing signature is sent
            // as a typed NULL of SYS.AQ$_SIG_PROP.
            if (aq_sess.is82compatible())
            {
              AQOracleDebug.trace(3,"AQOracleQueue.enqueue",
                                     "82 compatible");
              int index=18;
              if (num_recs > 0) index = 18;
              else index = 17;

              /* need to set signature object */
              if (mesg_signature != null)
              { enq_stmt.setObject(index, mesg_signature); }
              else
              { 
                 enq_stmt.setNull(index, Types.STRUCT, "SYS.AQ$_SIG_PROP");   
              }
              index++;
              enq_stmt.setString(index, eopt.getTransformation());
            }
            // execute stored proc
            enq_stmt.execute();
            // out parameters - msgid
            msgid = enq_stmt.getBytes(16);
            ((AQOracleMessage)message).setMessageId(msgid);
            // Position 16 is read a second time as a string only to trace it when debugging is on.
            if (AQOracleDebug.DEBUG)
               AQOracleDebug.trace(3,"AQOracleQueue.enqueue",
                                   enq_stmt.getString(16));
          
            // With statement caching off the statement is closed and its field cleared after every
            // call; with caching on it stays for the next enqueue of the same variant.
            if (AQDriverManager.isStmtCachingEnabled() == false)
              destroyStmt(enq_stmt);
        }
        catch (AQException ae)
        {
            // Any failure closes and forgets the statement whatever the caching setting, so the
            // next call prepares a fresh one; destroyStmt ignores a null statement when the
            // failure came before one was chosen.
            AQOracleDebug.traceEx(3,"AQOracleQueue.enqueue-4",ae);
            destroyStmt(enq_stmt);
            throw ae;
        }
        catch(SQLException ae1)
        {
            // discard the stmt
            AQOracleDebug.traceEx(3,"AQOracleQueue.enqueue-5",ae1); 
            destroyStmt(enq_stmt);
            throw new AQOracleSQLException(ae1);
        }
        return msgid;
    }


    /**
      dequeues a message.
      @param deqopt dequeue options like correlation, message id etc
      @return the dequeued message.
     */
    public AQMessage dequeue(AQDequeueOption deqopt) throws AQException
    {
        // Plain dequeue serves RAW queues: an object queue (type 1) raises error 174, since the
        // shared dequeue needs a factory or class to build an object payload.
        if(pload_type == 1)
            AQUtil.throwAQEx(174);
 
        return dequeue(deqopt, null, null, false);
    }

    /**
      dequeues a message.
      @param deqopt dequeue options like correlation, message id etc
      @param payload_factory a custom factory for constructing the payload
      @return the dequeued message.
     */
    public AQMessage dequeue(AQDequeueOption deqopt,
                            CustomDatumFactory payload_factory)
                    throws AQException
    {
        // Factory variants serve object queues only: a RAW queue raises 177 and a null factory
        // 137. The factory travels on as an Object and the shared dequeue tells the kinds apart
        // with instanceof.
        if(pload_type == 2)
            AQUtil.throwAQEx(177);
 
        if (payload_factory == null)
            AQUtil.throwAQEx(137);

        return (dequeue(deqopt, payload_factory, null, false));
    }

    /**
      dequeues a message.
      @param deqopt dequeue options like correlation, message id etc
      @param payload_factory a custom factory for constructing the payload
      @return the dequeued message.
     */
    public AQMessage dequeue(AQDequeueOption deqopt,
                            ORADataFactory payload_factory)
                    throws AQException
    {
        // Same checks as the CustomDatumFactory variant; the shared dequeue reads the payload with
        // getORAData for this factory.
        if(pload_type == 2)
            AQUtil.throwAQEx(177);
 
        if (payload_factory == null)
            AQUtil.throwAQEx(137);

        return (dequeue(deqopt, payload_factory, null, false));
    }

   /**
     dequeues a message.
     @param deqopt dequeue options like correlation, message id etc
     @param payload_factory a custom factory for constructing the payload
     @return the dequeued message.
   */
   public  AQMessage dequeue(AQDequeueOption deqopt, 
                             OracleDataFactory payload_factory)
                   throws AQException
    {
        // Same checks again; this factory takes the last branch of the shared dequeue, which reads
        // the payload through getObject with the factory.
        if(pload_type == 2)
            AQUtil.throwAQEx(177);

        if (payload_factory == null)
            AQUtil.throwAQEx(137);

        return (dequeue(deqopt, payload_factory, null, false));
    }

    /**
      dequeues a message.
      @param deqopt dequeue options like correlation, message id etc
      @param sql_data_class class of the object; an implementation of java.sql.SQLData
      @return the dequeued message.
     */
   public  AQMessage dequeue(AQDequeueOption deqopt, Class sql_data_class)
      throws AQException
     {
         // A null class raises 169 and the java.sql.SQLData interface itself raises 191; the class
         // is later put into the connection's type map so the driver builds instances of it.
         if(pload_type == 2)
            AQUtil.throwAQEx(177);

         if (sql_data_class == null)
            AQUtil.throwAQEx(169);

         if (sql_data_class.getName().equals("java.sql.SQLData"))
           AQUtil.throwAQEx(191);

         return (dequeue(deqopt, null, sql_data_class, false));
    }

    /**
     * Shared body of every dequeue and propDequeue variant: it binds the options to a dbms_aqin
     * dequeue call, registers the OUT parameters, executes and rebuilds an AQOracleMessage from
     * the results. At most one of payload_fact and sql_data_cl may be set, and pubSubMode also
     * reads the recipient list. Layout: 1-8 options in, 9-22 message properties out, 23 payload
     * type in, 24 raw payload out, 25 object payload out for object queues.
     */
    AQMessage dequeue(AQDequeueOption deqopt, Object payload_fact,
                             Class sql_data_cl, 
                             boolean pubSubMode)
                 throws AQException
    {
        Connection conn=null;
        String           q_name = "";
        OracleCallableStatement deq_stmt = null;

        OracleArray          rep_array = null;
        AQAgent              message_sender=null;
        Object               raw_payload = null;

        AQOracleRawPayload       rpayload=null;
        AQOracleObjectPayload    opayload=null;
        Integer              payload_ntype = null;
        
        Hashtable            mapTable = null;
        String               user_payload_type = null;
        int                  num_index=0;
        int                  sig_index=0;
        
        byte[]               message_id=null;
        /* validate the options */
        if (deqopt == null)
          AQUtil.throwAQEx(175);

        /* need fully qualified queue name */
        if((this.owner == null) || (this.owner.equals("")))
            q_name = this.name;
        else  
            q_name = this.owner + "." + this.name;

        /* check if a valid payload and factory is passed */
        if (pload_type == 1)
        {
            // An object queue needs either a factory or an SQLData class (error 167); passing both
            // is error 168 whatever the payload type.
            if (payload_fact == null && sql_data_cl == null)
              AQUtil.throwAQEx(167);
        }

        if (payload_fact != null && sql_data_cl != null)
            // Both not possible at the same time
            AQUtil.throwAQEx(168);

        try
        {
            try{ 
               conn = aq_sess.getDBConnection();
               mapTable = (Hashtable)((OracleConnection)conn).getTypeMap();
            }
            catch(Exception ee3){AQUtil.throwAQEx(184);}

            try
            {
                // The agent mapping is what later lets createAgentListfromSubsArray cast each
                // returned recipient to AQOracleAgent.
                Class t1 = Class.forName("oracle.AQ.AQOracleAgent");
                mapTable.put("SYS.AQ$_AGENT",t1);
            }
            catch(Exception ae1)
            { AQUtil.throwAQEx(146, ae1); }
   
            if (pload_type == 2)
            {
                deq_stmt = getDeqRawStmt(conn);
  
                payload_ntype =  new Integer(2);
                // Position 24 is registered as BINARY for both kinds of queue; only the RAW path
                // reads it back.
                deq_stmt.registerOutParameter(24, Types.BINARY);
            }
            else if (pload_type == 1)
            {
                deq_stmt = getDeqObjStmt(conn);
   
                payload_ntype =  new Integer(1);
                deq_stmt.registerOutParameter(24, Types.BINARY);

                // check if there is a transformation specified
                if (deqopt.getTransformation() != null)
                {
                   // With a transformation the object OUT parameter is registered under the
                   // transformation's destination type rather than the queue's type, since the
                   // transformed payload arrives in that type; SYS.XMLTYPE, compared ignoring
                   // case, is registered with the opaque code instead of STRUCT.
                   user_payload_type = getTransfxmDest(deqopt.getTransformation());
                   AQOracleDebug.trace(4,"AQOracleQueue.dequeue",
                           "transfxm:"+deqopt.getTransformation());
                   AQOracleDebug.trace(5,"AQOracleQueue.dequeue",
                          "user_payload_type: "+user_payload_type);
                   if (user_payload_type.equalsIgnoreCase(
                                                    "SYS.XMLTYPE"))
                   {
                      // 2007 is the Oracle OPAQUE type
                      deq_stmt.registerOutParameter(
                        25, 2007, user_payload_type);
                   }
                   else
                   {
                      deq_stmt.registerOutParameter(
                        25, Types.STRUCT, user_payload_type);
                   }
                }
                else 
                {
                    // Without a transformation the queue's own object type decides the same way,
                    // so "sys.xmltype" also takes the opaque path.
                    if (p_data_type.equalsIgnoreCase("SYS.XMLTYPE"))
                    {
                       deq_stmt.registerOutParameter(25,2007,
                                                     p_data_type);
                    }
                    else
                    {
                       deq_stmt.registerOutParameter(25,Types.STRUCT,
                                                     p_data_type);
                    }
                }
            }
            else
                AQUtil.throwAQEx(129); // internal error
            AQOracleDebug.trace(4,"AQOracleQueue.dequeue","q_name="+q_name);
            deq_stmt.setString( 1, q_name);
            AQOracleDebug.trace(4,"AQOracleQueue.dequeue","cons_name="+
                                deqopt.getConsumerName());
            deq_stmt.setString( 2, deqopt.getConsumerName());
            AQOracleDebug.trace(4,"AQOracleQueue.dequeue","message_id="+
                                deqopt.getMessageId());
            // A missing message id is sent as a BINARY NULL so the dequeue is not restricted to
            // one message.
            if (deqopt.getMessageId() == null)
              deq_stmt.setNull(3, Types.BINARY);
            else
              deq_stmt.setBytes(3, deqopt.getMessageId());
            AQOracleDebug.trace(4,"AQOracleQueue.dequeue","corr_id="+
                                deqopt.getCorrelation());
            deq_stmt.setString( 4, deqopt.getCorrelation());
            AQOracleDebug.trace(4,"AQOracleQueue.dequeue","deq_mode="+deqopt.getDequeueMode());
            // Dequeue mode, navigation mode, visibility and wait time are all bound as Integer
            // objects from the options.
            deq_stmt.setObject(5, new Integer(deqopt.getDequeueMode()), Types.INTEGER);

            deq_stmt.setObject(6, new Integer(deqopt.getNavigationMode()), Types.INTEGER);
            deq_stmt.setObject(7, new Integer(deqopt.getVisibility()), Types.INTEGER);
            deq_stmt.setObject(8, new Integer(deqopt.getWaitTime()), Types.INTEGER);

            // The enqueue time at 9 is registered as TIMESTAMP when the session reports 100
            // compatibility and as DATE otherwise; the read-back after execution uses the getter
            // matching this choice.
            if (aq_sess.is100compatible() == true) {
              deq_stmt.registerOutParameter(9,Types.TIMESTAMP);
            }
            else {
              deq_stmt.registerOutParameter(9,Types.DATE);
            }
            deq_stmt.registerOutParameter(10,Types.INTEGER);

            deq_stmt.registerOutParameter(11,Types.BINARY);
            deq_stmt.registerOutParameter(12, Types.VARCHAR);
            deq_stmt.registerOutParameter(13, Types.INTEGER);
            deq_stmt.registerOutParameter(14, Types.INTEGER);
            deq_stmt.registerOutParameter(15, Types.INTEGER);
            deq_stmt.registerOutParameter(16, Types.INTEGER);
            deq_stmt.registerOutParameter(17, Types.VARCHAR);
            // Recipients at 18 are registered with their collection type name so the driver can
            // return them as an array.
            deq_stmt.registerOutParameter(18, Types.ARRAY, "SYS.AQ$_RECIPIENTS");
            deq_stmt.registerOutParameter(19, Types.VARCHAR);
            deq_stmt.registerOutParameter(20, Types.VARCHAR);
            deq_stmt.registerOutParameter(21, Types.INTEGER);
            deq_stmt.registerOutParameter(22, Types.BINARY);

            deq_stmt.setObject(23, payload_ntype, Types.INTEGER);
            AQOracleDebug.trace(4,"AQOracleQueue.dequeue",
                                "bound all pre82 params");

            // For 82-compatible sessions the extra parameters follow the payload slots, starting
            // at 25 for RAW and 26 for object queues. Traced for RAW: condition 25, signature in
            // 26, signature out 27 (kept in sig_index), transformation 28, matching the 28
            // placeholders of the RAW statement; the object case runs 26 to 29.
            if (aq_sess.is82compatible())
            {
               AQOracleDebug.trace(4,"AQOracleQueue.dequeue",
                                   "binding v82 params");
               if (pload_type == 2)
               { num_index = 25; } // position of the condition
               else if (pload_type == 1)
               { num_index = 26; } // position of the condition
          
               AQOracleDebug.trace(4,"AQOracleQueue.dequeue",
                                   "idx: "+num_index+
                                   " condition: "+deqopt.getCondition());
               deq_stmt.setString(num_index++, deqopt.getCondition());
               if (deqopt.getSignature() != null)
               {                  
                   deq_stmt.setObject(num_index++, deqopt.getSignature());
               }
               else
               {
                   // A missing signature is sent as a typed NULL of SYS.AQ$_SIG_PROP, the same
                   // type registered for the signature OUT slot.
                   deq_stmt.setNull(num_index++, Types.STRUCT, "SYS.AQ$_SIG_PROP");
               }

               deq_stmt.registerOutParameter(num_index, Types.STRUCT,
                                               "SYS.AQ$_SIG_PROP");
               sig_index = num_index;

              num_index++;
              deq_stmt.setString(num_index, deqopt.getTransformation());     
            }
 
            AQOracleDebug.trace(4,"AQOracleQueue.dequeue","before execute");
            // execute the stored procedure
            deq_stmt.execute();
            AQOracleDebug.trace(4,"AQOracleQueue.dequeue","after execute");

            // create a AQMessage
            long                enq_timestamp=0;
    
            // A fresh property object collects everything the call returned; the options object is
            // not changed.
            AQMessageProperty   msg_properties = new AQMessageProperty();
 
            // set the properties of the message
            // 9 is enqueue time
            Timestamp ts;
            // Reads position 9 with the getter matching how it was registered, then converts it to
            // milliseconds for the Date stored as enqueue time.
            if (aq_sess.is100compatible() == true) {
              ts = deq_stmt.getTIMESTAMP(9).timestampValue();
            }
            else {
              ts = deq_stmt.getTimestamp(9);
            }
            enq_timestamp = ts.getTime() + (ts.getNanos() / 1000000);
            msg_properties.setEnqueueTime(new Date(enq_timestamp));
            // 10 is message state
            msg_properties.setState(deq_stmt.getInt(10));
            // 11 is message id
            message_id = (deq_stmt.getBytes(11));
            // 12 is correlation
            msg_properties.setCorrelation(deq_stmt.getString(12));
            // 13 is priority
            msg_properties.setPriority(deq_stmt.getInt(13));
            // 14 is delay
            msg_properties.setDelay(deq_stmt.getInt(14));
            // 15 is expiration
            msg_properties.setExpiration(deq_stmt.getLong(15));
            // 16 is attempts
            msg_properties.setAttempts(deq_stmt.getInt(16));
            // 17 is exception queue
            msg_properties.setExceptionQueue(
                    deq_stmt.getString(17));

            // 18 is recipient array is returned only for pub/sub mode
            if (pubSubMode)
            {
               // Only propDequeue asks for recipients; a null or empty array leaves the recipient
               // list unset, otherwise each agent is copied into a Vector in array order.
               rep_array = (OracleArray)deq_stmt.getArray(18);
               if ((rep_array != null)&&(rep_array.length() >0)) {
                  // create AQAgent array for subscribers
                  AQAgent[] agents = createAgentListfromSubsArray(rep_array);
                  Vector recp_list = new Vector(agents.length);
                  for(int list_index=0; list_index<agents.length;list_index++) {
                      recp_list.addElement(agents[list_index]);
                  }
                  msg_properties.setRecipientList(recp_list);
               }
            }
        
            // 19 is sender name
            String sender_name = deq_stmt.getString(19);

            // if message sender exists then create sender
            if ((sender_name != null) && (!sender_name.equals("")))
            { 
                // Sender name, address and protocol come from 19, 20 and 21; a null or empty name
                // leaves the sender unset and ignores the other two.
                message_sender = new AQAgent(sender_name,
                                          deq_stmt.getString(20),
                                          deq_stmt.getInt(21)); 
            
                msg_properties.setSender(message_sender);
            }
        
            // 22 is orig msgid
            msg_properties.setOrigMessageId(deq_stmt.getBytes(22));
        
            // 24 is raw payload
            AQOracleMessage jmstype_message;
            if (pload_type == 2)
            {
                // payload is being dequeued 
                raw_payload = deq_stmt.getBytes(24);
                // The RAW payload wraps the returned bytes with their full length, e.g. a 120-byte
                // message gives a payload of length 120.
                rpayload = new AQOracleRawPayload((byte[])raw_payload,
                                        ((byte[])raw_payload).length);
                jmstype_message= new AQOracleMessage(pload_type, rpayload,
                                                   msg_properties);

            }
            else {
                
            if (payload_fact != null)
            {
                AQOracleDebug.trace(4,"AQOracleQueue.dequeue",
                                    "payload_fact != null");
                // The factory kind is told apart by instanceof: CustomDatumFactory and
                // ORADataFactory are tested first, and anything else is cast to OracleDataFactory,
                // the only other factory the public overloads pass in.
                if(payload_fact instanceof CustomDatumFactory)
                  {
                     AQOracleDebug.trace(4,"AQOracleQueue.dequeue",
                             "payload_fact == CustomDatumFactory");
                     CustomDatum t2=(CustomDatum)deq_stmt.getCustomDatum(
                         25,(CustomDatumFactory)payload_fact);
                     opayload = new AQOracleObjectPayload(t2);
                   }
                else if(payload_fact instanceof ORADataFactory)
                   {
                       AQOracleDebug.trace(4,"AQOracleQueue.dequeue",
                                "payload_fact == ORADataFactory");
                       ORAData t3 =(ORAData)deq_stmt.getORAData(25,
                          (ORADataFactory)payload_fact);
                       opayload = new AQOracleObjectPayload(t3);
                   }
                else
                  {
                     AQOracleDebug.trace(4,"AQOracleQueue.dequeue",
                                "payload_fact == OracleDataFactory");
                     OracleData t4 =(OracleData)deq_stmt.getObject(25,
                         (OracleDataFactory)payload_fact);
                     opayload = new AQOracleObjectPayload(t4);
                  }
               }
               else if (sql_data_cl != null)
               {
                     String ussd_cl_name;
        
                     ussd_cl_name = sql_data_cl.getName();
                     AQOracleDebug.trace(5,"AQOracleQueue.dequeue",
                          "sql_data_cl!= null:"+ussd_cl_name);

                     /* test for oracle.jdbc.OracleStruct */
                     if(ussd_cl_name.equals("oracle.jdbc.OracleStruct"))
                     {
                        // Asking for oracle.jdbc.OracleStruct returns the struct itself, read with
                        // an explicit null map, instead of mapping it to a user class.
                        opayload = new AQOracleObjectPayload(
                            (OracleStruct)deq_stmt.getObject(25,
                                         (Map)null));
          
                     }
                     else
                     {
                        // Any other class is put into the shared type map under the type actually
                        // returned, which is the transformation's destination type when one is set
                        // and the queue's type otherwise, so getObject(25) builds that class; the
                        // mapping stays on the connection afterwards.
                        if (deqopt.getTransformation() != null)
                          mapTable.put(user_payload_type, sql_data_cl);
                        else
                          mapTable.put(p_data_type, sql_data_cl);
                        opayload = new AQOracleObjectPayload(); 
                        opayload.setPayloadData(deq_stmt.getObject(25));
                     }
              }
      
              AQOracleDebug.trace(5,"AQOracleQueue.dequeue",
                                      "before constructing message");
              jmstype_message = new AQOracleMessage(pload_type,opayload,
                                                    msg_properties);

              AQOracleDebug.trace(5,"AQOracleQueue.dequeue",
                                      "after constructing message");
          } // else for RAW payload
          // The message id read from 11 is attached to the message after it is built, for both
          // payload kinds.
          jmstype_message.setMessageId(message_id);

          // signature out parameter
          if (aq_sess.is82compatible())
          {
              // The signature is read at sig_index through the AQSignature factory only for
              // 82-compatible sessions, since only those registered that OUT slot.
              msg_properties.setSignature((AQSignature)
                             deq_stmt.getObject(sig_index,
                                AQSignature.getFactory()));
          }

          // discard the stmt 
          if (AQDriverManager.isStmtCachingEnabled() == false)
              destroyStmt(deq_stmt);

          return jmstype_message; 
       }
        catch (AQException ae)
        {
            // Any failure closes and forgets the dequeue statement, regardless of caching, before
            // the error leaves; SQL errors are wrapped.
            AQOracleDebug.traceEx(3,"AQOracleQueue.dequeue-2",ae);
            destroyStmt(deq_stmt);
            throw ae;
        }
        catch(SQLException ae1)
        {
            // discard the stmt
            AQOracleDebug.traceEx(3,"AQOracleQueue.dequeue-3",ae1); 
            destroyStmt(deq_stmt);
            throw new AQOracleSQLException(ae1);
        }
    }

    /**
      adds a subscriber to this queue.
      @param subscriber subscriber that is to be added
      @param rule long predicate rule that will be applied on the message
     */
    public void addSubscriber(AQAgent subscriber, String rule)
    throws AQException
    {
        // Registers a subscriber through dbms_aqadm.add_subscriber, copying the AQAgent into an
        // AQOracleAgent bound as a STRUCT after the agent mapping has been added to the
        // connection. The call is cached in adds_stmt and reused; a SQL error closes and forgets
        // it so the next call prepares it again.
        Connection     conn=null;
        String queue_name="";
        Hashtable      mapTable=null;

        // A null subscriber raises error 149 before any database access.
        if (subscriber == null)
            AQUtil.throwAQEx(149);

        if((owner == null) || (owner.equals("")))
            queue_name = name;
        else  queue_name = owner + "." + name;

        try
        {
           conn = aq_sess.getDBConnection();
           mapTable = (Hashtable)((OracleConnection)conn).getTypeMap();

        }
        catch(Exception ae2)
        {AQUtil.throwAQEx(184); }

        try
        {
            Class t1 = Class.forName("oracle.AQ.AQOracleAgent");
            mapTable.put("SYS.AQ$_AGENT",t1);
        }
        catch(Exception ae3)
        { AQUtil.throwAQEx(146, ae3); }
 
        try
        {
            AQOracleAgent agent1 = new AQOracleAgent(subscriber.getName(),
                                   subscriber.getAddress(),
                                   subscriber.getProtocol());

            // A reused call only has its parameters cleared; the queue name, agent and rule are
            // bound afresh each time.
            if (adds_stmt != null)
               adds_stmt.clearParameters();
            else
              adds_stmt = conn.prepareCall("begin dbms_aqadm."+
                  "add_subscriber(queue_name => ?, subscriber => ?, "+
                  "rule => ?); end;");
                adds_stmt.setString(1, queue_name );
                adds_stmt.setObject(2, agent1, java.sql.Types.STRUCT);
                adds_stmt.setString(3, rule );
                adds_stmt.execute();
                return; 
        }
        catch(SQLException e1) 
        {
            try{adds_stmt.close();} catch(Exception ign){}
            adds_stmt = null;
            AQOracleDebug.traceEx(3,"AQOracleQueue.addSubscriber",e1);
            throw new AQOracleSQLException(e1);
        }      
  }

    /**
      removes a subscriber from this queue.
      @param subscriber subscriber that is to be removed
     */
    public void removeSubscriber(AQAgent subscriber) throws AQException
    {
        // Removes a subscriber through dbms_aqadm.remove_subscriber, following the same pattern as
        // addSubscriber with the cached rems_stmt and no rule parameter.
        Connection     conn=null;
        String queue_name="";
        Hashtable      mapTable = null;
       
        if (subscriber == null)
            AQUtil.throwAQEx(149);
        if((owner == null) || (owner.equals("")))
               queue_name = name;
        else queue_name = owner + "." + name;

        try
        {
            conn = aq_sess.getDBConnection();
            mapTable = (Hashtable)((OracleConnection)conn).getTypeMap();           
 
        }
        catch(Exception ae1){AQUtil.throwAQEx(184); }
        try
        {
            Class t1 = Class.forName("oracle.AQ.AQOracleAgent");
            mapTable.put("SYS.AQ$_AGENT",t1);
        }
        catch(Exception e)
        { AQUtil.throwAQEx(146, e); }

        try
        {
            AQOracleAgent agent1 = new AQOracleAgent(subscriber.getName(),
                                   subscriber.getAddress(),
                                   subscriber.getProtocol());

            // The cached call is reused across subscribers of this queue; only a SQL error forces
            // it to be prepared again.
            if (rems_stmt != null)
                rems_stmt.clearParameters();
            else
                rems_stmt = conn.prepareCall("begin dbms_aqadm."+
                            "remove_subscriber(queue_name => ?, "+
                            "subscriber => ?); end;");
            rems_stmt.setString(1, queue_name );
            rems_stmt.setObject(2, agent1, java.sql.Types.STRUCT);
            rems_stmt.execute();
            return;
        }
        catch(SQLException e1)
        {
            try{rems_stmt.close();}catch(Exception ign){}
            rems_stmt = null;
            AQOracleDebug.traceEx(3,"AQOracleQueue.removeSubscriber",e1);
            throw new AQOracleSQLException(e1);
        }
    }
    
    /**
      alters a subscriber previously added to this queue.
      @param subscriber  subscriber that is to be altered
      @param rule new long predicate rule that will be applied on the message
     */
    public void alterSubscriber(AQAgent subscriber, String rule)
    throws AQException
    {
       // Changes the rule of an existing subscriber through dbms_aqadm.alter_subscriber, following
       // the addSubscriber pattern with the cached alts_stmt; the given rule replaces the previous
       // one.
       Connection       conn=null;
       String queue_name="";
       Hashtable      mapTable = null;
       
       if (subscriber == null)
          AQUtil.throwAQEx(149);
       if((owner == null) || (owner.equals("")))
          queue_name = name;
       else queue_name = owner + "." + name;

       try
       {
           conn = aq_sess.getDBConnection();
           mapTable = (Hashtable)((OracleConnection)conn).getTypeMap();           
 
       }
       catch(Exception ae1){AQUtil.throwAQEx(184); }
       try
       {
           Class t1 = Class.forName("oracle.AQ.AQOracleAgent");
           mapTable.put("SYS.AQ$_AGENT",t1);
       }
       catch(Exception e)
       { AQUtil.throwAQEx(146, e); }

       try
       {
           AQOracleAgent agent1 = new AQOracleAgent(subscriber.getName(),
                                  subscriber.getAddress(),
                                  subscriber.getProtocol());

           // The cached call is reused with cleared parameters; after a SQL error it is closed and
           // forgotten below.
           if (alts_stmt != null)
               alts_stmt.clearParameters();
           else
               alts_stmt = conn.prepareCall("begin dbms_aqadm."+
                           "alter_subscriber(queue_name => ?, "+
                           "subscriber => ?, rule => ?); end;");
           alts_stmt.setString(1, queue_name );
           alts_stmt.setObject(2, agent1, java.sql.Types.STRUCT);
           alts_stmt.setString(3, rule);
           alts_stmt.execute();
           return;
       }
       catch(SQLException e1)
       {
           try{alts_stmt.close();}catch(Exception ign){}
           alts_stmt = null;
           AQOracleDebug.traceEx(3,"AQOracleQueue.alterSubscriber",e1);
           throw new AQOracleSQLException(e1);
       }
    }

    /**
      returns a list of all the subscribers of this queue.
      @return list of all subscribers
     */
    public AQAgent[] getSubscribers() throws AQException
    {
        // Fetches the subscriber collection through dbms_aqin.aq$_queue_subscribers with a call
        // prepared and closed on every invocation. It returns null rather than an empty array when
        // no subscribers come back, so callers need to test for null.
        Connection     conn=null;
        String queue_name="";
        OracleArray     flat_agent_array=null;
        OracleCallableStatement agent_get=null;
        Hashtable      mapTable=null;
       
        AQAgent[]            subscriber_list = null;

        if((owner == null) || (owner.equals("")))
            queue_name = name;
        else  queue_name = owner + "." + name;
         try
        {
                conn = aq_sess.getDBConnection();
                mapTable = (Hashtable)((OracleConnection)conn).getTypeMap();           
 
        }
           catch(Exception e1)
        { AQUtil.throwAQEx(184); }
        try 
        {
            Class t1 = Class.forName("oracle.AQ.AQOracleAgent");
            mapTable.put("SYS.AQ$_AGENT",t1);
        }
        catch(Exception e)
        { AQUtil.throwAQEx(146, e); }
        
        try
        {
            agent_get = (OracleCallableStatement) conn.prepareCall("begin dbms_aqin."+
                                        "aq$_queue_subscribers"+
                                        "(?, ?); end;");
            agent_get.setString(1,queue_name);
            // The OUT collection is registered as SYS.AQ$_SUBSCRIBERS; its elements are agents,
            // read through the mapping added above.
            agent_get.registerOutParameter(2,Types.ARRAY,
                                           "SYS.AQ$_SUBSCRIBERS");
            agent_get.execute();
            /* get the array of objs from database */
            flat_agent_array = (OracleArray)agent_get.getArray(2);
            if ((flat_agent_array != null) 
                 && (flat_agent_array.length() > 0))
            {
            AQOracleDebug.println("Array is of length: "+flat_agent_array.length());
            AQOracleDebug.println("Array is of type "+flat_agent_array.getSQLTypeName()); 
            AQOracleDebug.println("Array element is of type code "+flat_agent_array.getBaseType());           
            AQOracleDebug.println("Array element is of type name "+flat_agent_array.getBaseTypeName());
                // Only a non-empty array is converted, because createAgentListfromSubsArray
                // rejects an empty one with error 145.
                subscriber_list  = createAgentListfromSubsArray(flat_agent_array);  
            }
            try{agent_get.close();}catch(Exception ign){}
            return subscriber_list;
        }
        catch(SQLException e1)
        {
            AQOracleDebug.traceEx(3,"AQOracleQueue.getSubscribers",e1); 
            try{agent_get.close();}catch(Exception ign){}
            throw new AQOracleSQLException(e1);
        }

    }

    /**
      Schedule propagation between a source and destination queue using
      the dblink specified.
      @param destination the link using which the source and destination
             queues communicate
      @param startTime start time of the schedule, may be null
	  @param duration the total amount of time to be spent in propagating
	         messages.
	  @param nextTime a schedule that is evaluated to know the next time
	         propagation should happen.
	  @param latency the time in seconds that the scheduler will wait before
	                 checking on the status of messages in the queue;
	                 60 if null.
     */
   public void schedulePropagation(String destination,
                                   Date   startTime,
                                   Double duration,
                                   String nextTime,
                                   Double latency) throws AQException
  {
    // Delegates with no destination queue, which the full method accepts on any compatibility
    // level.
    schedulePropagation(destination, null, startTime, duration, nextTime, latency);
  }

   /**
    * Schedules propagation through dbms_aqadm.schedule_propagation. One of four call texts is
    * chosen by whether the session reports 102 compatibility, which adds destination_queue, and
    * whether a start time is given, which adds start_time; parameters are then bound by position.
    * A destination queue on a session without 102 compatibility is refused with error 102.
    */
   public synchronized void schedulePropagation(String destination, 
                                                String destqueue,
                                                Date   startTime,
			                        Double duration,
                                                String   nexttime,
			 			Double   latency) throws AQException
   {
        Connection     conn=null;
        CallableStatement stmt=null;
        String queue_name="";
        if((owner == null) || (owner.equals("")))
           queue_name = name;
        else 
           queue_name = owner + "." + name;

        try
        {
	        try{ conn = aq_sess.getDBConnection(); }
    			catch(Exception e1){AQUtil.throwAQEx(184);}
			if (destqueue != null)
			{
                if (!aq_sess.is102compatible())
    			{
			    	AQUtil.throwAQEx(102);	
    			}
			}
	        // A new call is prepared for each invocation, its text chosen by compatibility and
	        // start time.
	        if (stmt == null) 
			{
         	    if (aq_sess.is102compatible()) 
			    {
        		   if (startTime == null) 
				   {
	                stmt = conn.prepareCall("begin dbms_aqadm."+
         							"schedule_propagation(queue_name => ?, "+
                                    "destination => ?, duration => ?, "+
                                    "next_time => ?, latency => ?, "+
									"destination_queue => ?); end;");
        		   }	
				   else 
				   {
					stmt = conn.prepareCall("begin dbms_aqadm."+
						            "schedule_propagation(queue_name => ?, "+
						            "destination => ?, duration => ?, "+
					                "next_time => ?, latency => ?, "+
	                                "start_time => ?, destination_queue => ?); end;");
        		   }
		        }
				else 
				{
                   if (startTime == null) 
				   {
                	    stmt = conn.prepareCall("begin dbms_aqadm."+
                                "schedule_propagation(queue_name => ?, "+
                                "destination => ?, duration => ?, "+
                                "next_time => ?, latency => ?); end;");
                   }
				   else 
				   {
                        stmt = conn.prepareCall("begin dbms_aqadm."+
                                "schedule_propagation(queue_name => ?, "+
                                "destination => ?, duration => ?, "+
                                "next_time => ?, latency => ?, start_time => ?); "+
                                "end;");
	               }
			    }
        	}
			else
			{
            	stmt.clearParameters();
        	}
            stmt.setString(1,queue_name);
            stmt.setString(2,destination);

            // Duration is bound as given; latency falls back to 60.0 when null.
            stmt.setObject(3, duration, Types.DOUBLE);
            stmt.setString(4,nexttime);
			if (latency != null)
			  stmt.setObject(5, latency, Types.DOUBLE);
			else
			{
			  Double def_latency = new Double(60.0);
			  stmt.setObject(5, def_latency, Types.DOUBLE);
			}

      		// Trailing parameters are numbered as they are added: with a start time it takes 6 and
      		// the destination queue 7; without one the destination queue takes 6. On sessions
      		// without 102 compatibility nothing follows the start time.
      		int param_index = 6;
      		if(startTime != null)
      		{
      		    // The Date is converted to a Timestamp through its millisecond value.
      		    stmt.setTimestamp(param_index, new Timestamp(startTime.getTime()));
                param_index++;
      		}
			if (aq_sess.is102compatible())
			  stmt.setString(param_index, destqueue);
					   
        	stmt.execute();
        	return;
     	}
     	catch(SQLException e1)
     	{
       		AQOracleDebug.traceEx(3,"AQOracleQueue.schedulePropagation",e1); 
			// A failed call is closed before the error is traced and wrapped.
			try{stmt.close();} catch(Exception ign){}
       		stmt=null;
       		throw new AQOracleSQLException(e1);
     	}
   }

    /**
      Unschedule propagation between a source and destination queue using the
      dblink specified.
      @param destination the link using which the source and destination 
             queues communicate
     */
    public void unschedulePropagation(String destination) throws AQException
    {
      // Delegates with no destination queue, which the full method accepts on any compatibility
      // level.
      unschedulePropagation(destination, null);
    }

    /**
     * Removes a schedule through dbms_aqadm.unschedule_propagation using the cached unscprop_stmt.
     * Whether that call includes destination_queue is decided when it is first prepared, and each
     * later call binds the third parameter by the same test, so both agree while the session's
     * compatibility stays the same. A destination queue needs 102 compatibility (error 102).
     */
    public void unschedulePropagation(String destination,
                                      String destqueue) throws AQException
    {
        Connection     conn=null;
        String queue_name="";
        if((owner == null) || (owner.equals("")))
           queue_name = name;
        else 
           queue_name = owner + "." + name;
 
        try
        {
            try{conn = aq_sess.getDBConnection();}
            catch(Exception e){AQUtil.throwAQEx(184);}
            if (destqueue != null)
            {
               if (!aq_sess.is102compatible())
               {
                 AQUtil.throwAQEx(102);
               }
            }         
            if (unscprop_stmt == null)
            {
               if (aq_sess.is102compatible()) 
				  unscprop_stmt = conn.prepareCall("begin dbms_aqadm."+
               		            "unschedule_propagation(queue_name => ?, "+
                                "destination => ?, "+
								"destination_queue => ?); end;");
				else
	              unscprop_stmt = conn.prepareCall("begin dbms_aqadm."+
									"unschedule_propagation(queue_name => ?, "+
									"destination => ?); end;");
            }
            else
              unscprop_stmt.clearParameters();

            unscprop_stmt.setString(1,queue_name);
            unscprop_stmt.setString(2,destination);

          	// On 102-compatible sessions the destination queue is always bound, as null when none
          	// was given.
          	if (aq_sess.is102compatible()) 
				unscprop_stmt.setString(3, destqueue);

            unscprop_stmt.execute();
            return;
       }
       catch(SQLException e1)
       {
            // The cached call is closed and forgotten on a SQL error so the next call prepares it
            // again.
            try{unscprop_stmt.close();}catch(Exception ign){}
            unscprop_stmt = null;
            AQOracleDebug.traceEx(3,"AQOracleQueue.unschedulePropagation",e1);
            throw new AQOracleSQLException(e1);
       }
    }

    /**
      alters the representation of an already scheduled propagation.
      @param destination the link using which the source and destination
             queues communicate
      @param duration the total amount of time to be spent in propagating
            messages.
      @param nexttime a schedule that is evaluated to know the next time
            propagation should happen.
      @param latency the time in seconds that the scheduler will wait before
           checking on the status of messages in the queue; 60 if null.
     */
    public void alterPropagationSchedule(String destination,
                                         Double duration,
                                         String nexttime,
                                         Double latency) throws AQException
    {
        // Delegates with no destination queue.
        alterPropagationSchedule(destination, null, duration, nexttime, latency);
    }

    /**
     * Changes an existing schedule through dbms_aqadm.alter_propagation_schedule using the cached
     * alprop_stmt, whose text gains destination_queue when the session reports 102 compatibility
     * at first preparation. A destination queue on an older session is error 102. Latency defaults
     * to 60.0 as in schedulePropagation.
     */
    public void alterPropagationSchedule(String destination, 
                                         String destqueue,
                                         Double duration,
                                         String nexttime,
                                         Double latency) throws AQException
    {
        Connection     conn=null;
        String queue_name="";
        if((owner == null) || (owner.equals("")))
           queue_name = name;
        else 
           queue_name = owner + "." + name;

        try
        {
            try{conn = aq_sess.getDBConnection();}
            catch(Exception e1){AQUtil.throwAQEx(184);}
			if (destqueue != null)
			{
			  if (!aq_sess.is102compatible())
				AQUtil.throwAQEx(102);
			}
            if (alprop_stmt != null) 
               alprop_stmt.clearParameters();
			else
			{
			  if (aq_sess.is102compatible())
        	        alprop_stmt = conn.prepareCall("begin dbms_aqadm.alter_"+
	                                            "propagation_schedule"+
    	                                        "(queue_name => ?, destination => ?, "+
        	                                    "duration => ?, next_time => ?, "+
            	                                "latency => ?, destination_queue => ?); end;");
				else
        	        alprop_stmt = conn.prepareCall("begin dbms_aqadm.alter_"+
	                                            "propagation_schedule"+
    	                                        "(queue_name => ?, destination => ?, "+
        	                                    "duration => ?, next_time => ?, "+
            	                                "latency => ?); end;");
			}
            alprop_stmt.setString(1,queue_name);
            alprop_stmt.setString(2,destination);

	        alprop_stmt.setObject(3, duration, Types.DOUBLE);
    	    alprop_stmt.setString(4,nexttime);
			if (latency != null)
			  alprop_stmt.setObject(5, latency, Types.DOUBLE);
			else
			{
			  Double def_latency = new Double(60.0);
			  alprop_stmt.setObject(5, def_latency, Types.DOUBLE);
			}

          	// Position 6 is bound only for 102-compatible sessions, as null when no destination
          	// queue was given.
          	if (aq_sess.is102compatible()) 
				alprop_stmt.setString(6, destqueue);

            alprop_stmt.execute();
            return;
        }
        catch(SQLException e1)
        {
            // The cached call is closed and forgotten on a SQL error so the next call prepares it
            // again.
            try{alprop_stmt.close();} catch(Exception ign){}
            alprop_stmt = null;
            AQOracleDebug.traceEx(3,"AQOracleQueue.alterPropagationSchedule",e1);
            throw new AQOracleSQLException(e1);
        }
    }

    /**
      enables propagation between a source and destination queue using the
      dblink specified.
      @param destination the link using which the source and destination
             queues communicate
     */
    public void enablePropagationSchedule(String destination)
                        throws AQException
    {
      // Delegates with no destination queue.
      enablePropagationSchedule(destination, null);
    }

    /**
     * Enables a schedule through dbms_aqadm.enable_propagation_schedule with the cached
     * enprop_stmt, following the same compatibility rule for destination_queue as the other
     * schedule methods; a destination queue on an older session is error 102.
     */
    public void enablePropagationSchedule(String destination,
                                          String destqueue)
                throws AQException
    {
        Connection     conn=null;
        String queue_name="";
        if((owner == null) || (owner.equals("")))
           queue_name = name;
        else 
           queue_name = owner + "." + name;

        try
        {
            try{conn = aq_sess.getDBConnection();}
            catch(Exception e){AQUtil.throwAQEx(184);}
            if (destqueue != null)
            {
               if (!aq_sess.is102compatible())
               {
                 AQUtil.throwAQEx(102);
               }
            }
            if (enprop_stmt != null) 
                 enprop_stmt.clearParameters();
			else
			{
              if (aq_sess.is102compatible()) 
                enprop_stmt = conn.prepareCall("begin dbms_aqadm."+
                                               "enable_propagation_schedule(queue_name"+
                                               " => ?, destination => ?, destination_"+ 
                                               "queue => ?); end;");
              else 
                enprop_stmt = conn.prepareCall("begin dbms_aqadm."+
                                               "enable_propagation_schedule(queue_name"+
                                               " => ?, destination => ?); end;");
			}
            enprop_stmt.setString(1,queue_name);
            enprop_stmt.setString(2,destination);
	        // On 102-compatible sessions the destination queue takes position 3, as null when none
	        // was given.
	        if (aq_sess.is102compatible()) 
               enprop_stmt.setString(3, destqueue);

            enprop_stmt.execute();
            return;
       }
       catch(SQLException e1)
       {
            // The cached call is closed and forgotten on a SQL error so the next call prepares it
            // again.
            try{enprop_stmt.close();}catch(Exception ign){}
            enprop_stmt = null;
            AQOracleDebug.traceEx(3,"AQOracleQueue.enablePropagationSchedule",e1);
            throw new AQOracleSQLException(e1);
       }
    }

    /**
      disables propagation between a source and destination queue using the
      dblink specified.
      @param destination the link using which the source and destination
             queues communicate
     */
    public void disablePropagationSchedule(String destination)
                          throws AQException
    {
      // Delegates with no destination queue.
      disablePropagationSchedule(destination, null);
    }

    /**
     * Disables a schedule through dbms_aqadm.disable_propagation_schedule with the cached
     * disprop_stmt, mirroring enablePropagationSchedule in statement choice, binding and error
     * handling.
     */
    public void disablePropagationSchedule(String destination,
                                           String destqueue)
                throws AQException
    {
        Connection     conn=null;
        String queue_name="";
        if((owner == null) || (owner.equals("")))
           queue_name = name;
        else 
           queue_name = owner + "." + name;

        try
        {
            try{conn = aq_sess.getDBConnection();}
            catch(Exception e){AQUtil.throwAQEx(184);}
            if (destqueue != null)
            {
               if (!aq_sess.is102compatible())
               {
                 AQUtil.throwAQEx(102);
               }
            }

            if (disprop_stmt != null) 
				disprop_stmt.clearParameters();
			else
			{
              if (aq_sess.is102compatible()) 
                disprop_stmt = conn.prepareCall("begin dbms_aqadm."+
                                               "disable_propagation_schedule(queue_name"+
                                               " => ?, destination => ?, destination_"+
                                               "queue => ?); end;");
			  else 
                disprop_stmt = conn.prepareCall("begin dbms_aqadm."+
                                               "disable_propagation_schedule(queue_name"+
                                               " => ?, destination => ?); end;");
			}
            disprop_stmt.setString(1,queue_name);
            disprop_stmt.setString(2,destination);
			// On 102-compatible sessions the destination queue takes position 3, as null when none
			// was given.
			if (aq_sess.is102compatible()) 
              disprop_stmt.setString(3, destqueue);

            disprop_stmt.execute();
            return;
        }
        catch(SQLException e1)
        {
            // The cached call is closed and forgotten on a SQL error so the next call prepares it
            // again.
            try{disprop_stmt.close();}catch(Exception ign){}
            disprop_stmt = null;
            AQOracleDebug.traceEx(3,"AQOracleQueue.disablePropagationSchedule",e1);
            throw new AQOracleSQLException(e1);
        }
    }

    /**
      grants privilege on a queue to a specified user.
      @param privilege can take one of the following values - enqueue
                        dequeue, all.
      @param grantee user being granted the privilege
     */
    public void grantQueuePrivilege(String privilege, String grantee,
                                    boolean grant_option)
    throws AQException
    {
        // Grants a privilege through dbms_aqadm.grant_queue_privilege. grant_option is spliced in
        // as a PL/SQL literal while privilege, queue name and grantee are bound, so ("ENQUEUE",
        // "APP_USER", true) sends grant_option => true. A new call is prepared and closed on each
        // invocation.
        Connection    conn=null;
        CallableStatement stmt=null;
        String queue_name="";
        String grant_opt = "false";
        if((owner == null) || (owner.equals("")))
            queue_name = name;
        else queue_name = owner + "." + name;
       try
       {
           try{conn = aq_sess.getDBConnection();} 
           catch(Exception e2){AQUtil.throwAQEx(184);}
           if (grant_option == true) grant_opt = "true";
           stmt = conn.prepareCall("begin dbms_aqadm."+
                  "grant_queue_privilege(privilege => ?, "+
                  "queue_name => ?, grantee => ?, grant_option => "+grant_opt
                   +"); end;");
           stmt.setString(1,privilege);
           stmt.setString(2,queue_name);
           stmt.setString(3,grantee);
           stmt.execute();
           try{stmt.close();}catch(Exception ign){}
           return;
        }
        catch(SQLException e1)
        {
            AQOracleDebug.traceEx(3,"AQOracleQueue.grantQueuePrivilege",e1);
            try{stmt.close();}catch(Exception ign){}
            throw new AQOracleSQLException(e1);
        }
    }

    /**
      grants privilege on a queue to a specified user.  No grant option
      @param privilege can take one of the following values - enqueue
                        dequeue, all.
      @param grantee user being granted the privilege
     */
    public void grantQueuePrivilege(String privilege, String grantee)
    throws AQException
    {
        // Grants without the right to pass the privilege on, by sending grant_option => false.
        grantQueuePrivilege(privilege, grantee, false);
    }

    
    /**
      revokes a previously granted privilege to another user.
      @param privilege can take one of the following values - enqueue
                        dequeue, all.
      @param revokee user whose privilege is being revoked
     */
    public void revokeQueuePrivilege(String privilege, String revokee)
    throws AQException
    {
      // Revokes through dbms_aqadm.revoke_queue_privilege with the same per-call statement pattern
      // as the grant; the revokee is bound to the grantee parameter.
      Connection    conn=null;
      CallableStatement stmt=null;
      String queue_name="";
      if((owner == null) || (owner.equals("")))
         queue_name = name;
      else queue_name = owner + "." + name;
      try
      {
          try{conn = aq_sess.getDBConnection();}
          catch(Exception e2){AQUtil.throwAQEx(184);}
          stmt = conn.prepareCall("begin dbms_aqadm."+
                 "revoke_queue_privilege(privilege => ?, "+
                 "queue_name => ?, grantee => ?); end;");
          stmt.setString(1,privilege);
          stmt.setString(2,queue_name);
          stmt.setString(3,revokee);
          stmt.execute();
          try{stmt.close();}catch(Exception ign){}
          return;
      }
      catch(SQLException e1)
      {
          AQOracleDebug.traceEx(3,"AQOracleQueue.revokeQueuePrivilege",e1);
          try{stmt.close();}catch(Exception ign){}
          throw new AQOracleSQLException(e1);
      }
    }

   /** enqueues a message. This method is used for propagation. 
     *  @param eopt enqueuing options like sequence deviation etc
     *  @param message message to be enqueued.
     *  @return msgid the id of the enqueued message
     */
    public byte[] propEnqueue(AQEnqueueOption eopt, 
                            AQMessage message)
                      throws AQException
    {
      // Identical to enqueue, including the statement choice and the message id being stored into
      // the message.
      return enqueue(eopt, message);
    }


   /** dequeues a message for propagation; the recipient list of the
     *  message is returned as well.
     */
    public AQMessage propDequeue(AQDequeueOption deqopt)
                                 throws AQException
    {
      // RAW queues only, as in dequeue; pubSubMode true makes the shared dequeue return the
      // message's recipient list as well.
      if(pload_type == 1)
        AQUtil.throwAQEx(174);

      return dequeue(deqopt, null, null, true);
    }

    /** dequeues a message for propagation; the recipient list of the
     *  message is returned as well.
     */
    public AQMessage propDequeue(AQDequeueOption deqopt,
                           Class sqlData_class)
                                 throws AQException
     {
        // Unlike dequeue(deqopt, Class), this also checks that the class implements
        // java.sql.SQLData, loading the interface by name: a load failure is error 109 and a class
        // that does not implement it is error 191.
        Class                    sql_data = null;
        if(pload_type == 2)
           AQUtil.throwAQEx(177);

        if (sqlData_class == null)
           AQUtil.throwAQEx(169);

        if (sqlData_class.getName().equals("java.sql.SQLData"))
           AQUtil.throwAQEx(191);

        try
          { sql_data = Class.forName("java.sql.SQLData");  }
        catch (Exception e1)
          { AQUtil.throwAQEx(109); }

        if (!sql_data.isAssignableFrom(sqlData_class))
          AQUtil.throwAQEx(191);

        return (dequeue(deqopt, null, sqlData_class, true));
     }

     /** dequeues a message for propagation; the recipient list of the
      *  message is returned as well.
      */
    public AQMessage propDequeue(AQDequeueOption deqopt,
                              CustomDatumFactory pload_factory)
                    throws AQException
     {
        // Object queues only; a RAW queue raises 177 and a null factory 137, then the shared
        // dequeue runs with recipients requested.
        if(pload_type == 2)
           AQUtil.throwAQEx(177);

        if (pload_factory == null)
           AQUtil.throwAQEx(137);

        return (dequeue(deqopt, pload_factory, null, true));
     }

    /** dequeues a message for propagation; the recipient list of the
     *  message is returned as well.
     */
    public AQMessage propDequeue(AQDequeueOption deqopt,
                               OracleDataFactory pload_factory)
                     throws AQException
    {
        // Same checks as the CustomDatumFactory variant; the payload is read through the
        // OracleDataFactory branch of the shared dequeue.
        if(pload_type == 2)
           AQUtil.throwAQEx(177);

        if (pload_factory == null)
           AQUtil.throwAQEx(137);

        return (dequeue(deqopt, pload_factory, null, true));
    }

    /**
     @return the generated message as a string
    */
    public String toString()
    {
        // Renders owner, name, queue table, the property's own text when present and the payload
        // kind, each on its own line: type 2 prints RAW, 1 OBJECT and anything else UNKNOWN.
        StringBuffer buf = new StringBuffer();
        buf.append( "[AQQueue]" );
        buf.append( "\n  owner            : "+owner);
        buf.append( "\n  name             : "+name);
        buf.append( "\n  queue table      : "+table);

        if (property != null)
           buf.append("\n"+property.toString());

        if(pload_type == 2)
           buf.append( "\n  Payload type     : RAW" );
        else if(pload_type == 1)
           buf.append( "\n  Payload type     : OBJECT" );
        else
           buf.append( "\n  Payload type     : UNKNOWN" );
        buf.append("\n");
        return buf.toString();
    }

    /** 
      check if the underlying queue table is of multi-consumer type;
      the result is cached
     */
    public boolean isMultiConsumer() throws AQException
    {
      // Computes the answer once and keeps it in queue_type. The stored table name may carry a
      // schema prefix, which is cut off: "APP.QT" gives "QT", and a name without a dot is kept
      // whole because indexOf returns -1 and the cut starts at 0. The table is then looked up
      // through the session under this queue's owner.
      if (queue_type == null) {
         AQOracleDebug.trace(4,"AQOracleQueue.isMultiConsumer","queue_type==null");           	 
         String fq_table = getQueueTableName();
         String table = fq_table.substring(fq_table.indexOf(".")+1,
                                           fq_table.length());
         AQOracleQueueTable tab = (AQOracleQueueTable) 
                              aq_sess.getQueueTable(
                                          getOwner(),table);
         // 2 marks multi-consumer and 1 single-consumer; the value is only computed while
         // queue_type is null, so later changes to the table are not picked up.
         if (tab.isMulticonsumerEnabled())
            queue_type = new Integer(2);
         else
            queue_type = new Integer(1);
      }

      if (queue_type.intValue() == 2)
        return true;

      return false;
   }
    
    //  utility functions

    private OracleArray createRecpArrayfromVector(Vector recp_list) 
                 throws AQException
   {
        // Converts a Vector of AQAgent into a SYS.AQ$_RECIPIENTS array on the session's
        // connection, copying each agent into an AQOracleAgent in list order. A null or empty list
        // is error 145; enqueue only calls this with at least one recipient. An element that is
        // not an AQAgent fails the cast with a ClassCastException.
        Connection         conn=null;
        Object[]           rep_list=null;
        AQOracleAgent             subscriber;

        if ((recp_list == null) || (recp_list.isEmpty()))
            AQUtil.throwAQEx(145);

        rep_list = new Object[recp_list.size()];
        for (int rep_index=0; rep_index< recp_list.size(); rep_index++)
        {
            AQAgent agent1 = (AQAgent)recp_list.elementAt(rep_index);
            subscriber = new AQOracleAgent(agent1.getName(), agent1.getAddress(),
                                               agent1.getProtocol());
            rep_list[rep_index] = subscriber;
        }
        try
        {
            try{ conn = aq_sess.getDBConnection();} 
			catch(Exception e)
			    { AQUtil.throwAQEx(184); }
            // The array is created on the session's connection so it can be bound on a statement
            // prepared there; a connection failure is error 184 and an array creation failure is
            // wrapped.
            return (OracleArray)((OracleConnection)conn).createOracleArray("SYS.AQ$_RECIPIENTS",rep_list);

        }
        catch(SQLException e1)
        {
            throw new AQOracleSQLException(e1);
        }
    }

    /**
     * Turns a database array of agent objects into plain AQAgent values. getArray is given the
     * connection's type map, which callers fill with SYS.AQ$_AGENT mapped to AQOracleAgent
     * beforehand; that mapping is what lets each element be cast to AQOracleAgent. A null or empty
     * array is error 145.
     */
    private AQAgent[] createAgentListfromSubsArray(OracleArray flat_agent_array)
              throws AQException
    {
        AQOracleAgent     agent_array1=null;
        Object[]      objarray=null;
        Hashtable          mapTable=null;
        int                  list_index=0;
        AQAgent[]    agent_array = null;
       
        try
        {
			mapTable = (Hashtable)((OracleConnection)aq_sess.getDBConnection()).getTypeMap();           
        }
        catch(Exception ae2){AQUtil.throwAQEx(184);}
        
        try
        {
           if ((flat_agent_array == null) ||(flat_agent_array.length() ==0))
            AQUtil.throwAQEx(145);
           // The array length sizes the result, so each element yields exactly one AQAgent in the
           // same order.
           list_index = (int)flat_agent_array.length();
           agent_array = new AQAgent[list_index];
           objarray = (Object[])flat_agent_array.getArray(mapTable);
           for(list_index=0;list_index< agent_array.length; list_index++)
           {
               agent_array1 = (AQOracleAgent)objarray[list_index];
               AQOracleDebug.println("Agent: "+agent_array1.name+"  "+agent_array1.address
                                +"  "+agent_array1.protocol);
               // Each agent is copied field by field, so the result holds no reference to the
               // database object.
               agent_array[list_index] = new AQAgent(agent_array1.name,
                                                     agent_array1.address,
                                                     agent_array1.protocol);
           }
           return agent_array;
        }
        catch(SQLException e1)
        {
            throw new AQOracleSQLException(e1);
        }
    }

    /**
     * Returns the cached RAW enqueue call for the recipient or the no-recipient case, preparing it
     * on first use and clearing parameters on reuse. The session's 82 compatibility is consulted
     * only while preparing: compatible sessions get the signature and transformation parameters
     * appended. The no-recipient case calls a separate procedure without a recipients parameter.
     */
    OracleCallableStatement getEnqRawStmt(int num_rcps, Connection conn)
     throws AQException, SQLException
    {
        OracleCallableStatement enq_stmt;
        AQOracleDebug.trace(4,"AQOracleQueue.getEnqRawStmt",
                                  "num_recps="+num_rcps);
        if (num_rcps > 0) {
          if (enqr_rcp_stmt == null)
          {
            AQOracleDebug.trace(4,"AQOracleQueue.getEnqRawStmt",
                                    "recp list - stmt=null");
            // object_user_data is fixed to null in the text, so the placeholders run queue_name 1
            // to raw_user_data 15, msgid 16, recipients 17, then signature 18 and transformation
            // 19, matching enqueue's numbering.
            if (aq_sess.is82compatible())
              enqr_rcp_stmt = (OracleCallableStatement)conn.prepareCall(
                             "begin dbms_aqin.aq$_enqueue_raw( "+
                             "queue_name => ?, "+
                             "sender_name => ?, "+
                             "sender_addr => ?, "+
                             "sender_protocol => ?, "+
                             "original_msgid => ?, "+
                             "correlation => ?, "+
                             "visibility => ?, " +
                             "priority => ?, " +
                             "delay => ?, " +
                             "expiration=> ?, "+
                             "relative_msgid => ?, "+
                             "sequence_deviation => ?, "+
                             "exception_queue => ?, "+
                             "payload_type => ?, "+
                             "raw_user_data => ?, "+
                             "msgid => ?, "+
                             "object_user_data => null, "+
                             "recipients => ?, "+
                             "signature => ?, "+
                             "transformation => ?); "+
                             "end; ");
            else
              enqr_rcp_stmt = (OracleCallableStatement)conn.prepareCall(
                             "begin dbms_aqin.aq$_enqueue_raw( "+
                             "queue_name => ?, "+
                             "sender_name => ?, "+
                             "sender_addr => ?, "+
                             "sender_protocol => ?, "+
                             "original_msgid => ?, "+
                             "correlation => ?, "+
                             "visibility => ?, " +
                             "priority => ?, " +
                             "delay => ?, " +
                             "expiration=> ?, "+
                             "relative_msgid => ?, "+
                             "sequence_deviation => ?, "+
                             "exception_queue => ?, "+
                             "payload_type => ?, "+
                             "raw_user_data => ?, "+
                             "msgid => ?, "+
                             "object_user_data => null, "+
                             "recipients => ?); "+
                             "end; ");
          }
          else
          {
            enqr_rcp_stmt.clearParameters();
          }
          enq_stmt = enqr_rcp_stmt;
        } // if num_rcps
        else {
          if (enqr_norcp_stmt == null)
          {
             AQOracleDebug.trace(4,"AQOracleQueue.getEnqRawStmt",
                                      "no recp list - stmt=null");
             // Without recipients, signature and transformation move up to 17 and 18, which is why
             // enqueue starts its extra parameters at 17 when num_recs is 0.
             if (aq_sess.is82compatible())
               enqr_norcp_stmt = (OracleCallableStatement)conn.prepareCall(
                             "begin dbms_aqin.aq$_enqueue_raw_no_recpl( "+
                             "queue_name => ?, "+
                             "sender_name => ?, "+
                             "sender_addr => ?, "+
                             "sender_protocol => ?, "+
                             "original_msgid => ?, "+
                             "correlation => ?, "+
                             "visibility => ?, " +
                             "priority => ?, " +
                             "delay => ?, " +
                             "expiration=> ?, "+
                             "relative_msgid => ?, "+
                             "sequence_deviation => ?, "+
                             "exception_queue => ?, "+
                             "payload_type => ?, "+
                             "raw_user_data => ?, "+
                             "msgid => ?, "+
                             "signature => ?, "+
                             "transformation => ?); "+
                             "end; ");
             else
               enqr_norcp_stmt = (OracleCallableStatement)conn.prepareCall(
                             "begin dbms_aqin.aq$_enqueue_raw_no_recpl( "+
                             "queue_name => ?, "+
                             "sender_name => ?, "+
                             "sender_addr => ?, "+
                             "sender_protocol => ?, "+
                             "original_msgid => ?, "+
                             "correlation => ?, "+
                             "visibility => ?, " +
                             "priority => ?, " +
                             "delay => ?, " +
                             "expiration=> ?, "+
                             "relative_msgid => ?, "+
                             "sequence_deviation => ?, "+
                             "exception_queue => ?, "+
                             "payload_type => ?, "+
                             "raw_user_data => ?, "+
                             "msgid => ?); "+
                             "end; ");
          } // inner if-else
          else
          {
             enqr_norcp_stmt.clearParameters();
          } // inner if-1
          enq_stmt = enqr_norcp_stmt;
       }
       return enq_stmt;
    }

    /**
     * Object counterpart of getEnqRawStmt: raw_user_data is fixed to null in the text so
     * object_user_data takes placeholder 15 and msgid 16, keeping the numbering of the RAW calls
     * and letting enqueue bind both kinds the same way after choosing the statement.
     */
    OracleCallableStatement getEnqObjStmt(int num_rcps, Connection conn)
                        throws AQException, SQLException
    {
        OracleCallableStatement enq_stmt;

        AQOracleDebug.trace(4,"AQOracleQueue.getEnqObjStmt",
                                  "num_recps="+num_rcps);
        if (num_rcps > 0) {
          if (enqo_rcp_stmt == null)
          {
            AQOracleDebug.trace(4,"AQOracleQueue.getEnqObjStmt",
                                    "recp list - stmt=null");
           if (aq_sess.is82compatible())
            {
              AQOracleDebug.trace(3,"AQOracleQueue.getEnqObjStmt",
                "82 compatible");
              enqo_rcp_stmt = (OracleCallableStatement)conn.prepareCall(
                             "begin dbms_aqin.aq$_enqueue_obj( "+
                             "queue_name => ?, "+
                             "sender_name => ?, "+
                             "sender_addr => ?, "+
                             "sender_protocol => ?, "+
                             "original_msgid => ?, "+
                             "correlation => ?, "+
                             "visibility => ?, " +
                             "priority => ?, " +
                             "delay => ?, " +
                             "expiration=> ?, "+
                             "relative_msgid => ?, "+
                             "sequence_deviation => ?, "+
                             "exception_queue => ?, "+
                             "payload_type => ?, "+
                             "raw_user_data => null, "+
                             "object_user_data => ?, "+
                             "msgid => ?, "+
                             "recipients => ?, "+
                             "signature => ?, "+
                             "transformation => ?); "+
                             "end;");
            }
            else
            {
              AQOracleDebug.trace(3,"AQOracleQueue.getEnqObjStmt",
                "not 82 compatible");
              enqo_rcp_stmt = (OracleCallableStatement)conn.prepareCall(
                             "begin dbms_aqin.aq$_enqueue_obj( "+
                             "queue_name => ?, "+
                             "sender_name => ?, "+
                             "sender_addr => ?, "+
                             "sender_protocol => ?, "+
                             "original_msgid => ?, "+
                             "correlation => ?, "+
                             "visibility => ?, " +
                             "priority => ?, " +
                             "delay => ?, " +
                             "expiration=> ?, "+
                             "relative_msgid => ?, "+
                             "sequence_deviation => ?, "+
                             "exception_queue => ?, "+
                             "payload_type => ?, "+
                             "raw_user_data => null, "+
                             "object_user_data => ?, "+
                             "msgid => ?, "+
                             "recipients => ?); "+
                             "end;");
            }
          }
          else
          {
            enqo_rcp_stmt.clearParameters();
          }
          enq_stmt = enqo_rcp_stmt;
        }
        else
        {
          // The no-recipient object call uses the separate aq$_enqueue_obj_no_recpl procedure,
          // with signature and transformation at 17 and 18 on 82-compatible sessions.
          if (enqo_norcp_stmt == null)
          {
            AQOracleDebug.trace(4,"AQOracleQueue.getEnqObjStmt",
                                    "no recp list - stmt=null");
            if (aq_sess.is82compatible())
            {
              AQOracleDebug.trace(3,"AQOracleQueue.getEnqObjStmt",
                "82 compatible");
              enqo_norcp_stmt = (OracleCallableStatement)conn.prepareCall(
                             "begin dbms_aqin.aq$_enqueue_obj_no_recpl( "+
                             "queue_name => ?, "+
                             "sender_name => ?, "+
                             "sender_addr => ?, "+
                             "sender_protocol => ?, "+
                             "original_msgid => ?, "+
                             "correlation => ?, "+
                             "visibility => ?, " +
                             "priority => ?, " +
                             "delay => ?, " +
                             "expiration=> ?, "+
                             "relative_msgid => ?, "+
                             "sequence_deviation => ?, "+
                             "exception_queue => ?, "+
                             "payload_type => ?, "+
                             "raw_user_data => null, "+
                             "object_user_data => ?, "+
                             "msgid => ?, "+
                             "signature => ?, "+
                             "transformation => ?); "+
                             "end; ");
            }
            else
            {
              AQOracleDebug.trace(3,"AQOracleQueue.getEnqObjStmt",
                "not 82 compatible");
              enqo_norcp_stmt = (OracleCallableStatement)conn.prepareCall(
                             "begin dbms_aqin.aq$_enqueue_obj_no_recpl( "+
                             "queue_name => ?, "+
                             "sender_name => ?, "+
                             "sender_addr => ?, "+
                             "sender_protocol => ?, "+
                             "original_msgid => ?, "+
                             "correlation => ?, "+
                             "visibility => ?, " +
                             "priority => ?, " +
                             "delay => ?, " +
                             "expiration=> ?, "+
                             "relative_msgid => ?, "+
                             "sequence_deviation => ?, "+
                             "exception_queue => ?, "+
                             "payload_type => ?, "+
                             "raw_user_data => null, "+
                             "object_user_data => ?, "+
                             "msgid => ?); "+
                             "end; ");
            }
          }
          else
          {
             enqo_norcp_stmt.clearParameters();
          }
          enq_stmt = enqo_norcp_stmt;
       }
       return enq_stmt;
    }

    /**
     * Returns the cached RAW dequeue call, prepared on first use with positional placeholders
     * only: 24 for older sessions and 28 when the session reports 82 compatibility, the extra four
     * being condition, signature in, signature out and transformation as bound by dequeue.
     */
    OracleCallableStatement getDeqRawStmt(Connection conn)
                      throws AQException, SQLException
    {
        AQOracleDebug.trace(4,"AQOracleQueue.getDeqRawStmt","entry");
        if (deq_raw_stmt == null)
        {
            AQOracleDebug.trace(4,"AQOracleQueue.getDeqRawStmt","stmt=null");
            if (aq_sess.is82compatible())
            {
               deq_raw_stmt= (OracleCallableStatement)conn.prepareCall(
                            "begin dbms_aqin.aq$_dequeue_raw( "+
                            "?, ?, ?, ?, ?, ?, "+
                            "?, ?, ?, ?, ?, ?, "+
                            "?, ?, ?, ?, ?, ?, "+
                            "?, ?, ?, ?, ?, ?, "+
                            "?, ?, ?, ?); end; ");
                
            }
            else
            {
               deq_raw_stmt= (OracleCallableStatement)conn.prepareCall(
                            "begin dbms_aqin.aq$_dequeue_raw( "+
                            "?, ?, ?, ?, ?, ?, "+
                            "?, ?, ?, ?, ?, ?, "+
                            "?, ?, ?, ?, ?, ?, "+
                            "?, ?, ?, ?, ?, ?); end; ");

            }
        }
        else
        {
           deq_raw_stmt.clearParameters();
        }
        return deq_raw_stmt;
    }


    /**
     * Returns the cached object dequeue call through aq$_dequeue_in, which has one more slot for
     * the object payload than the RAW call: 25 placeholders, or 29 on 82-compatible sessions.
     */
    OracleCallableStatement getDeqObjStmt(Connection conn)
                      throws AQException, SQLException
    {
        AQOracleDebug.trace(4,"AQOracleQueue.getDeqObjStmt","entry");      
        if (deq_obj_stmt == null)
        {
            AQOracleDebug.trace(4,"AQOracleQueue.getDeqObjStmt","stmt=null");
            if (aq_sess.is82compatible())
            {
               deq_obj_stmt = (OracleCallableStatement)conn.prepareCall(
                           "begin dbms_aqin.aq$_dequeue_in( "+
                           "?, ?, ?, ?, ?, ?, "+
                           "?, ?, ?, ?, ?, ?, "+
                           "?, ?, ?, ?, ?, ?, "+
                           "?, ?, ?, ?, ?, ?, "+
                           "?, ?, ?, ?, ?); end; ");
            }
            else
            {
               deq_obj_stmt = (OracleCallableStatement)conn.prepareCall(
                           "begin dbms_aqin.aq$_dequeue_in( "+
                           "?, ?, ?, ?, ?, ?, "+
                           "?, ?, ?, ?, ?, ?, "+
                           "?, ?, ?, ?, ?, ?, "+
                           "?, ?, ?, ?, ?, ?, "+
                           "?); end; ");
            }
        }
        else
        {
           deq_obj_stmt.clearParameters();
        }
        return deq_obj_stmt;
    }

    /**
     * Closes one of the six cached enqueue or dequeue statements and clears the field holding it,
     * found by identity; a null argument is ignored. A statement held by none of those fields
     * raises error 122 without being closed. Close failures are traced and swallowed, since the
     * field has already been cleared.
     */
    void destroyStmt(OracleCallableStatement stmt) throws AQException
    {
        if (stmt == null) return;
        try
        {
           if (stmt == enqo_rcp_stmt) {
             enqo_rcp_stmt = null;
           }
           else if (stmt == enqo_norcp_stmt) {
             enqo_norcp_stmt = null;
           }
           else if (stmt == enqr_rcp_stmt) {
             enqr_rcp_stmt = null;
           }
           else if (stmt == enqr_norcp_stmt) {
             enqr_norcp_stmt = null;
           }
           else if (stmt == deq_raw_stmt) {
             deq_raw_stmt = null;
           }
           else if (stmt == deq_obj_stmt) {
             deq_obj_stmt = null;
           }
           else {
            AQOracleDebug.trace(1,"AQOracleQueue.destroyStmt","internal error - stmt not found");
            AQUtil.throwAQEx(122, "stmt not found");
           }
           stmt.close();
        }
        catch(SQLException e)
        {
            AQOracleDebug.traceEx(3,"AQOracleQueue.destroystmt"+
                    "error during stmt close",e);
        }
    }

    /* closes all statements of a queue and detaches the session */
    public void close()
    {
       // Closes every cached statement, each in its own try so one failure does not stop the rest,
       // then detaches the session, after which operations that fetch the connection report error
       // 184 until setAQSession attaches a new one.
       try{if (alterq_stmt != null) alterq_stmt.close();} 
       catch(Exception e){}
       try{if (rems_stmt != null) rems_stmt.close();} 
       catch(Exception e){}
       try{if (adds_stmt != null) adds_stmt.close();} 
       catch(Exception e){}
       try{if (alts_stmt != null) alts_stmt.close();} 
       catch(Exception e){}
       try{if (allq_stmt != null) allq_stmt.close();} 
       catch(Exception e){}
       try{if (allqo_stmt != null) allqo_stmt.close();} 
       catch(Exception e){}
       try{if (alprop_stmt != null) alprop_stmt.close();} 
       catch(Exception e){}
       try{if (unscprop_stmt != null) unscprop_stmt.close();} 
       catch(Exception e){}
       try{if (enprop_stmt != null) enprop_stmt.close();} 
       catch(Exception e){}
       try{if (disprop_stmt != null) disprop_stmt.close();} 
       catch(Exception e){}
       try{if (enqr_norcp_stmt != null) enqr_norcp_stmt.close();} 
       catch(Exception e){}
       try{if (enqo_rcp_stmt != null) enqo_rcp_stmt.close();} 
       catch(Exception e){}
       try{if (enqo_norcp_stmt != null) enqo_norcp_stmt.close();} 
       catch(Exception e){}
       try{if (enqr_rcp_stmt != null) enqr_rcp_stmt.close();} 
       catch(Exception e){}
       try{if (deq_raw_stmt != null) deq_raw_stmt.close();} 
       catch(Exception e){}
       try{if (deq_obj_stmt != null) deq_obj_stmt.close();} 
       catch(Exception e){}
       aq_sess = null;
    }

    // looks up the destination type of a transformation and caches it
    String getTransfxmDest(String transfxm)
    {
        // Looks up the destination type of a transformation through dbms_aqjms.aq$_get_trans_type
        // and caches it in trans_list under schema.name. Failures are only traced; the method then
        // returns null and caches nothing.
        OracleCallableStatement stmt=null;
        int               period_index=-1;
        String      dest_type = null; 
        String      schema = null;
        String     pure_name = null;
        Connection conn=null;

        // The search for the dot starts at index 1, so a leading dot does not split the name.
        // "APP.TO_XML" splits into schema "APP" and name "TO_XML"; a name with no dot takes the
        // connected user's name as schema.
        period_index = transfxm.indexOf(".",1);
        AQOracleDebug.trace(3,"AQOracleQueue.getTransfxmDest","enter:"+
                            transfxm);
        try
        {  
           if (period_index == -1) {
             conn = aq_sess.getDBConnection();
             schema = ((OracleConnection)conn).getUserName();
             pure_name = transfxm;
           }
           else { 
             schema = transfxm.substring(0,period_index);
             pure_name = transfxm.substring(period_index+1);
           }  
           AQOracleDebug.trace(3,"AQOracleQueue.getTransfxmDest",
                                 "schema"+schema+" name: "+pure_name);

          // The cache key keeps the case as given while the database call upper-cases both parts,
          // so "app.to_xml" and "APP.TO_XML" occupy separate cache entries.
          dest_type = (String)trans_list.get(schema+"."+pure_name);

          if (dest_type != null) { 
            AQOracleDebug.trace(3,"AQOracleQueue.getTransfxmDest",
                                "dest_type cached:"+dest_type);
            return dest_type;
          }

          stmt = (OracleCallableStatement)
                 aq_sess.getDBConnection().prepareCall(
        "begin dbms_aqjms.aq$_get_trans_type(?, ?, ?, ?); end;");

          stmt.setString(1, schema.toUpperCase());
          stmt.setString(2, pure_name.toUpperCase());
          stmt.registerOutParameter(3, Types.VARCHAR);
          stmt.registerOutParameter(4, Types.VARCHAR);

          stmt.execute();
          stmt.getString(3);
          // The destination type name comes from OUT parameter 4.
          dest_type = stmt.getString(4); 
	  AQOracleDebug.trace(3,"AQOracleQueue.getTransfxmDest",
                                "dest_type:"+dest_type);
        }
        catch (SQLException e) {
          AQOracleDebug.traceEx(3,"AQOracleQueue.getTransfxmDest ex1",e);
        }
        catch (AQException ae) {
          AQOracleDebug.traceEx(3,"AQOracleQueue.getTransfxmDest ex2",ae);
        }
        // Reached whenever no cached value was found; if the call was never prepared the close
        // fails on null and the failure is ignored.
        try{ stmt.close(); }catch(Exception ign){}
        // Only a found type is cached, so a failed lookup is retried on the next call.
        if (dest_type != null) trans_list.put(schema+"."+pure_name, dest_type);

        return dest_type;
    }

    void setTransTable(Hashtable t1) 
    {
        // Replaces the transformation cache with the given map, which cloneQueue uses to hand over
        // a copy.
        trans_list = t1;
    }

    public boolean isSecure()
    {
        return secure;
    }

    // makes a copy of this queue that has no session attached
    synchronized public AQOracleQueue cloneQueue() throws AQException
    {
       // Makes a detached copy through the package constructor with a null session, so its
       // statement caches are empty and setAQSession must attach a session before use. Owner,
       // name, table, payload settings and the secure flag are copied, the property object is
       // shared by reference, the transformation cache is a shallow copy and the cached
       // multi-consumer flag carries over.
       AQOracleQueue qclone = new AQOracleQueue(
                                (AQOracleSession)null,
                                owner, name, table, property,
                                pload_type,
                                p_data_type, secure);

       qclone.setTransTable((Hashtable)trans_list.clone());
       qclone.queue_type = queue_type;
       return qclone;
    }

    public void finalize()
    {
       // Releases cached statements when the object is collected, ignoring any failure.
       try{close();}catch(Exception ign){}
    }
}
