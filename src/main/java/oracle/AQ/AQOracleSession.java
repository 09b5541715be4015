package oracle.AQ;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

/**
 * This is an Oracle implementation of the AQSession interface. It provides
 * the database implementation of the AQSession. In the Oracle
 * implementation, this refers to a session between a JDBC connection and the
 * database.
 * 
 * @see oracle.AQ.AQAgent
 * @see oracle.AQ.AQQueue
 * @see oracle.AQ.AQQueueProperty
 * @see oracle.AQ.AQQueueTable
 * @see oracle.AQ.AQQueueTableProperty 
 */

public class AQOracleSession implements AQSession
{
  /**
   * The caller owns this connection; close() drops the reference but never closes it.
   */
  Connection db_conn;

  /*==============================
    DATA
    ==============================*/
  private CallableStatement crqu_stmt;    // reusable statement for create_queue
  /**
   * Cached across getQueue calls with no owner. The query text depends only on dbversion, which is
   * fixed per session, so one prepared statement fits every call.
   */
  private CallableStatement allq_stmt;    // reusable statement used in get_queue
  /**
   * Cached across getQueue calls that name an owner. It is rebuilt after any SQL error in
   * getQueue.
   */
  private CallableStatement allqo_stmt;   // reusable statement used in get_queue
  /**
   * Cached across listen calls and set back to null after a failed execute, so the next call
   * prepares it again.
   */
  private OracleCallableStatement lstn_stmt;     // used in listen

  /**
   * Server version as a number compared against thresholds such as 8200 or 9200. It chooses which
   * dictionary columns and procedure arguments are used, so it must stay fixed for the life of the
   * session.
   */
  private short dbversion;

  /*==============================
    METHODS
    ==============================*/

  /** 
     Creates a session on the given connection, reads the database version
     and makes sure the connection has a type map.
    @param conn is a valid database connection
   */
  public AQOracleSession (Connection conn) throws AQException
  {    
    Object parsed_entries = null;
    
    db_conn = conn;
    crqu_stmt = null;                   // init create queue statement

    allq_stmt = null;                   // init get queue statement
    allqo_stmt = null;                  // init get queue statement
    lstn_stmt = null;                   // init listen statement

    // Without a connection nothing else in this class can run, so construction fails at once.
    if (db_conn == null) AQUtil.throwAQEx(111);

    try {
        // listen() later puts an entry into this map. It needs a non-null map to put into, which
        // is why an empty one is installed below when the driver has none.
        parsed_entries = (Hashtable)((OracleConnection)db_conn).getTypeMap();
        // This cast needs the driver's internal connection class. Any failure here, including a
        // ClassCastException, is reported as error 112.
        dbversion = ((oracle.jdbc.internal.OracleConnection)conn).getVersionNumber(); 

        if (parsed_entries ==null)
         ((OracleConnection)db_conn).setTypeMap(new Hashtable(20));
    } catch (Exception e)
    {
        AQUtil.throwAQEx(112);
    }

  }

 
 /**
   * Creates an AQQueueTable of the given type and name for 
   * the given AQSession.  
   * 
   * @param queue_table a valid name for the queue table being created
   * @param qt_property props of this queuetable which are different from defaults
   * @exception oracle.AQ.AQException with specific error messages.  
   */
  public AQQueueTable createQueueTable(String owner,String queue_table,
                                     AQQueueTableProperty qt_property)
                  throws AQException{
      // The non-autonomous form; the DDL runs in the caller's transaction.
      return createQueueTable(owner,queue_table,qt_property, false);
  }
  
  /**
   * Builds and runs a dbms_aqadm.create_queue_table call. The call text depends on dbversion:
   * secure is passed from 9.2 (9200) on, non_repudiation from 8.2 (8200) on, and neither before
   * that.
   */
  public AQQueueTable createQueueTable(String owner,String queue_table,
                          AQQueueTableProperty qt_property, boolean autonomous) 
                  throws AQException
    {
        CallableStatement cs = null;
        String qualified_name = "";
        String compatible = null;
        String multiconsumers = "false";
        String autocommit = "true";
        String secure = "false";

        // Validation comes first, before any statement is prepared, so bad input never reaches the
        // database.
        if (queue_table == null || queue_table.equals("")) {
          AQUtil.throwAQEx(134);
        }

        // A dot is refused because the owner is passed separately and joined in below. A name such
        // as "A.B" would otherwise be qualified twice.
        if (queue_table.indexOf(".") != -1) {
          AQUtil.throwAQEx(179,queue_table);
        }

		if (qt_property == null)
          AQUtil.throwAQEx(186);
          
        // With an empty owner the name stays unqualified, and the server resolves it in the
        // current schema.
        if (owner == null || owner.equals("")) 
          qualified_name = queue_table;
        else qualified_name = owner + "." + queue_table;

        compatible = qt_property.getCompatible();

        // An empty compatible value defaults to "8.1", so the server always gets an explicit
        // level.
        if (compatible == null || compatible.equals(""))
            compatible = "8.1";
        
		try { 
          // These three flags are written into the call text as PL/SQL boolean literals, not
          // bound. A JDBC string cannot be bound to a boolean parameter.
          if (qt_property.isMulticonsumerEnabled())
            multiconsumers = "true";

          if (! qt_property.isAutoCommitEnabled())
            autocommit = "false";

          if (qt_property.isSecure())
            secure = "true";

          String begins = "";

          // An autonomous transaction needs a declare section, so the call becomes an anonymous
          // block that commits on its own. It then does not depend on the caller's commit or
          // rollback.
          if ( autonomous ) begins += "declare PRAGMA AUTONOMOUS_TRANSACTION; "; 

          String statement;

          // The three branches must stay in step with the binding below: 9 placeholders before 8.2
          // and 10 from 8.2 on. secure adds no placeholder because it is a literal.
          if (is92compatible())
          {
              statement = begins +
                      "begin dbms_aqadm.create_queue_table(queue_table => ?, "+
                      "queue_payload_type => ?, storage_clause => ?, "+
                      "sort_list => ?, multiple_consumers => "+ multiconsumers + 
                      ", message_grouping => ?, comment => ?, "+
                      "auto_commit => "+ autocommit+ ", primary_instance => ?, "+ 
                      "secondary_instance => ?, compatible => ?, "+
                      "non_repudiation => ?, "+
                      "secure => "+ secure+ "); end;";
          }
          else if (is82compatible())
          {
              statement = begins +
                  "begin dbms_aqadm.create_queue_table(queue_table => ?, "+
                  "queue_payload_type => ?, storage_clause => ?, "+
                  "sort_list => ?, multiple_consumers => "+ multiconsumers + 
                  ", message_grouping => ?, comment => ?, "+
                  "auto_commit => "+ autocommit+ ", primary_instance => ?, "+ 
                  "secondary_instance => ?, compatible => ?, "+
                  "non_repudiation => ?); end;";
          }
          else
          {
              statement = begins +
                  "begin dbms_aqadm.create_queue_table(queue_table => ?, "+
                  "queue_payload_type => ?, storage_clause => ?, "+
                  "sort_list => ?, multiple_consumers => "+ multiconsumers + 
                  ", message_grouping => ?, comment => ?, "+
                  "auto_commit => "+ autocommit+ ", primary_instance => ?, "+ 
                  "secondary_instance => ?, compatible => ?); end;";
          }

          cs = db_conn.prepareCall(statement);
         
            // This test must match the statement chosen above. Placeholder 10 (non_repudiation)
            // exists in both the 8.2 and the 9.2 text, so it is bound whenever dbversion is at
            // least 8200.
            if (is82compatible())
            {
              cs.setString(1, qualified_name);
              cs.setString(2, qt_property.getPayloadType());
              
              cs.setString(3, qt_property.getStorageClause());
              cs.setString(4, qt_property.getSortOrder());
              // The int getters are bound as plain ints, so their default values reach the
              // procedure unchanged.
              cs.setInt(5, qt_property.getMessageGrouping());
              cs.setString(6, qt_property.getComment());
              cs.setInt(7, qt_property.getPrimaryInstance());
              cs.setInt(8, qt_property.getSecondaryInstance());

              // Binds the defaulted value from above, never the raw property, so a null or empty
              // setting becomes "8.1".
              cs.setString(9, compatible);
              if (is82compatible())
                cs.setInt(10, qt_property.getNonRepudiation());
            }
            else
            {
              cs.setString(1, qualified_name);
              cs.setString(2, qt_property.getPayloadType());
              
              cs.setString(3, qt_property.getStorageClause());
              cs.setString(4, qt_property.getSortOrder());
              cs.setInt(5, qt_property.getMessageGrouping());
              cs.setString(6, qt_property.getComment());
              cs.setInt(7, qt_property.getPrimaryInstance());
              cs.setInt(8, qt_property.getSecondaryInstance());

              cs.setString(9, compatible);
            }
          
          cs.execute();

          // Close errors are ignored so that a successful create is never reported as a failure.
          try {cs.close();} catch (Exception e) {}
          
        } catch (SQLException ex)
            {
          AQOracleDebug.traceEx(3, "AQOracleSession.createQueueTable", ex);
              // cs may still be null if prepareCall itself failed. The empty catch absorbs the
              // resulting NullPointerException.
              try {cs.close();} catch (Exception e) {}
              throw new AQOracleSQLException (ex);
            }

        // The returned object keeps the owner as given, which may be null, together with the
        // caller's property object.
        return (new AQOracleQueueTable(this,  owner, queue_table, qt_property));
    }


  /**
   * Gets an AQQueueTable of a given name which has already been
   * created and returns an <code>AQQueueTable</code> object representing it.
   *
   * @param queue_table the name of the existing queue table
   * @exception oracle.AQ.AQException with specific error messages.  
   */
  public AQQueueTable getQueueTable(String owner, String queue_table)
                   throws  AQException
    {
      // Reads the queue table's settings from ALL_QUEUE_TABLES. Exactly one matching row is
      // required: none raises 173, more than one raises 172.
      AQQueueTableProperty qt_property = null;
      ResultSet rslt = null;
      String def_owner = null;
      CallableStatement sel_gt1_stmt = null;
      CallableStatement sel_gt2_stmt = null;

      if (queue_table == null || queue_table.equals("")) 
        {        
          AQUtil.throwAQEx(134);
        }

      if (queue_table.indexOf(".") != -1) {
        AQUtil.throwAQEx(179,queue_table);
      }

      try {
        // An empty owner is treated like null, so the lookup searches every schema visible to the
        // user.
        if (owner != null && !owner.equals("") )
            def_owner = owner;

        if (def_owner != null) // owner was passed
          {
            try {
                  
                  // The SECURE column is selected only from 9.2 on, so column 12 exists only when
                  // is92compatible() holds. The reading code below applies the same test.
                  if (is92compatible()) {
                      sel_gt1_stmt = db_conn.                                     
                          prepareCall("select queue_table, type, object_type, "+
                                      "sort_order, recipients, message_grouping,"+
                                      " user_comment, compatible, primary_instance, "+
                                      "secondary_instance, owner, secure "+
                                      "from all_queue_tables where owner = ? and "+
                                      "queue_table = ?") ;
                  }
                  else
                  {
                      
                      sel_gt1_stmt = db_conn.                                     
                          prepareCall("select queue_table, type, object_type, "+
                                      "sort_order, recipients, message_grouping,"+
                                      " user_comment, compatible, primary_instance, "+
                                      "secondary_instance, owner "+
                                      "from all_queue_tables where owner = ? and "+
                                      "queue_table = ?") ;
                  }

                  // Dictionary views hold unquoted identifiers in upper case, so both values are
                  // upper-cased. A mixed-case quoted name will not match.
                  sel_gt1_stmt.setString(1,def_owner.toUpperCase());
                  sel_gt1_stmt.setString(2,queue_table.toUpperCase());
                  
                  rslt = sel_gt1_stmt.executeQuery(); 
            }
            catch (SQLException ex) 
              {
                AQOracleDebug.traceEx(3, "AQOracleSession.getQueueTable-1", ex);
                throw ex;
              }
          } // end if owner != null
          else // owner was not passed
          {
            try {
                if (is92compatible()) {
                    sel_gt2_stmt = db_conn.                                     
                        prepareCall("select queue_table, type, object_type, "+
                                    "sort_order, recipients, message_grouping,"+
                                    " user_comment, compatible, primary_instance, "+
                                    "secondary_instance, owner, secure "+
                                    "from all_queue_tables "+
                                    "where queue_table = ?");
                }
                else
                {
                    sel_gt2_stmt = db_conn.                                     
                        prepareCall("select queue_table, type, object_type, "+
                                    "sort_order, recipients, message_grouping,"+
                                    " user_comment, compatible, primary_instance, "+
                                    "secondary_instance, owner "+
                                    "from all_queue_tables "+
                                    "where queue_table = ?");
                }
                
                // Without an owner the same table name can exist in several schemas. The
                // second-row check below turns that case into error 172.
                sel_gt2_stmt.setString(1,queue_table.toUpperCase());
                rslt = sel_gt2_stmt.executeQuery();                    
            }
            catch (SQLException ex)
            {
              AQOracleDebug.traceEx(3, "AQOracleSession.getQueueTable-2", ex);
              throw ex;
            }
           } // end if owner == null


        // move to the first row
        if (rslt != null && rslt.next()) 
          {
            // now copy the data from the ResultSet to the QueueProperty
            // rslt.getString(2) = TYPE
            String TYPE = rslt.getString(2);
            // For RAW and JMS_BYTES the TYPE column is itself the payload type. Otherwise
            // OBJECT_TYPE holds the type name.
            AQOracleDebug.trace(5, "AQOracleSession.getQueueTable", "Payload type: " + TYPE);

	        if (TYPE.equals("RAW")||TYPE.equals("JMS_BYTES")) {
		      qt_property = new AQQueueTableProperty(TYPE);
	        }
	        else {
		      // rslt.getString(3) = OBJECT_TYPE
		      String OBJECT_TYPE = rslt.getString(3);	      
		      qt_property = new AQQueueTableProperty(OBJECT_TYPE);
	        }
            
            // rslt.getString(4) = SORT_ORDER
            qt_property.setSortOrder(rslt.getString(4));

            // rslt.getString(5) = RECIPIENTS
            if (rslt.getString(5).equals("SINGLE"))
              qt_property.setMultiConsumer(false);
            else
              qt_property.setMultiConsumer(true);

            // rslt.getString(6) = MESSAGE_GROUPING
            if (rslt.getString(6).equals("TRANSACTIONAL"))
              qt_property.setMessageGrouping(1);

            // rslt.getString(7) = USER_COMMENT
            if (rslt.getString(7) != null)
                qt_property.setComment(rslt.getString(7));
                        
            // These values are copied as stored. getInt returns 0 for a NULL instance column.
            qt_property.setCompatible(rslt.getString(8));
            qt_property.setPrimaryInstance(rslt.getInt(9));
            qt_property.setSecondaryInstance(rslt.getInt(10));

            if (is92compatible()) {
                // A NULL SECURE value would make the comparison below throw. This is reported
                // through the outer handler.
                String secureq = rslt.getString(12);  // rslt.getString(12) = SECURE 
                AQOracleDebug.trace(5, "AQOracleSession.getQueueTable", "Secure queue table: " + secureq);
                
                if (secureq.equalsIgnoreCase("YES"))
                    qt_property.setSecure(true);
            }
          }
        else // rslt empty or rslt null 
          {
            // Reached when the query returned no rows. The message names the owner only when one
            // was supplied.
            if (def_owner != null)
              AQUtil.throwAQEx(173,def_owner+"."+queue_table);
            else
              AQUtil.throwAQEx(173,queue_table);
          }

        // A second row means the name matched in more than one schema. When no owner was given,
        // the message asks the caller to supply one.
        if (rslt.next()) 
          {
            if (def_owner != null) AQUtil.throwAQEx(172,"");
            else AQUtil.throwAQEx(172,"(must specify owner)");
          }

        // Only one of the two statements was prepared, depending on whether an owner was given.
        // Only that one is closed.
        if (def_owner != null)        
          try {sel_gt1_stmt.close();}
              catch (Exception e) {}
        else  
          try {sel_gt2_stmt.close();}
              catch (Exception e) {}
      } catch (Exception ex)
        {
          if (def_owner != null)        
            try {sel_gt1_stmt.close();}
                catch (Exception e) {}
          else  
            try {sel_gt2_stmt.close();}
                catch (Exception e) {}

          AQOracleDebug.traceEx(3, "AQOracleSession.getQeueueTable-4", ex);
          // The class name must match exactly. Only a plain AQException passes through unchanged;
          // anything else is cast to SQLException and wrapped.
          if (ex.getClass().getName().equals("oracle.AQ.AQException"))
              throw (AQException)ex;
          throw new AQOracleSQLException((SQLException)ex);
        }

      // The owner stored here is null when the caller gave none, even though the row's OWNER
      // column is known.
      return (new AQOracleQueueTable(this,def_owner, queue_table, qt_property));
    }

  /**
   * Creates an AQQueue of the property and name for the
   * specified queue table.
   *
   * @param queue_table the table where the queue will reside in
   * @param queue_name a valid name for the queue being created
   * @param queue_property props of this queue which are different from defaults
   * @exception oracle.AQ.AQException with specific error messages.  
   */

  public AQQueue createQueue( AQQueueTable queue_table, String queue_name,
            AQQueueProperty queue_property) throws  AQException{
        // The non-autonomous form; whether it commits depends on the property's auto-commit flag.
        return createQueue(queue_table,queue_name,queue_property, false);
  }    
     
  /**
   * Runs dbms_aqadm.create_queue against the given table. auto_commit is written into the text as
   * a literal, so each auto-commit setting needs its own statement text. Only the non-autonomous
   * auto-commit form is cached in crqu_stmt.
   */
  public AQQueue createQueue( AQQueueTable queue_table, String queue_name,
            AQQueueProperty queue_property, boolean autonomous) throws  AQException
    {
      CallableStatement cs = null;
      String autocommit = "true";

      if (queue_name == null || queue_name.equals("")) 
        {        
          AQUtil.throwAQEx(134);
        }


      if (queue_property == null) {

        AQUtil.throwAQEx(185);
      }

      if (queue_table == null) 
        {        
          AQUtil.throwAQEx(187);                 // table is null
        }

      // A dot is refused for the same reason as in createQueueTable: the owner comes from the
      // queue table and is joined in below.
      if (queue_name.indexOf(".") != -1) {
        AQUtil.throwAQEx(178,queue_name);
      }
      
      // The queue is created in the queue table's schema. An unqualified table name is resolved in
      // the current schema.
      String owner = queue_table.getOwner();
      String table_name;
      
      if (owner == null || owner.equals(""))
          table_name = queue_table.getName();
      else table_name = owner+"."+queue_table.getName();

      try 
        {
          // Autonomous calls build a fresh statement each time and never touch the cache.
          if ( autonomous ) 
          {
              String statement = "declare PRAGMA AUTONOMOUS_TRANSACTION; begin dbms_aqadm.create_queue(queue_name => ?, "+
                  "queue_table => ?, queue_type => ?, max_retries => ?, retry_delay => ?, "+
                  "retention_time => ?, comment => ?, ";
              if (! queue_property.isAutoCommitEnabled())
              {
                  autocommit = "false";
                  statement += "auto_commit => false); end;";
              }
              else
              {
                  statement += "auto_commit => true); end;";
              }
              cs = db_conn.prepareCall(statement);
          }      
          else if (! queue_property.isAutoCommitEnabled())
            {
                autocommit = "false";
              cs = db_conn.prepareCall("begin dbms_aqadm.create_queue(queue_name => ?, "+
                                       "queue_table => ?, queue_type => ?, max_retries => ?, retry_delay => ?, "+
                                       "retention_time => ?, comment => ?, auto_commit => false); end;");
            }
          else 
            {
              // clearParameters drops the previous call's bindings. Every placeholder is bound
              // again below anyway.
              if (crqu_stmt != null) crqu_stmt.clearParameters();
              else crqu_stmt = db_conn.
                     prepareCall("begin dbms_aqadm.create_queue(queue_name => ?, "+
                                       "queue_table => ?, queue_type => ?, max_retries => ?, retry_delay => ?, "+
                                       "retention_time => ?, comment => ?, auto_commit => true); end;");
              cs = crqu_stmt;
            }
          cs.setString(1,queue_name);
          cs.setString(2,table_name);
          cs.setInt(3,queue_property.getQueueType());

          // max_retries is an object field, where null means "not set". A null is sent as SQL
          // NULL, so the procedure applies its own default instead of receiving 0.
          if (queue_property.max_retries != null)
              ((OracleCallableStatement)cs).setObject(4,queue_property.max_retries, 
                                                      Types.INTEGER);
          else
              ((OracleCallableStatement)cs).setNull(4, Types.INTEGER);

          cs.setDouble(5, queue_property.getRetryInterval());
          cs.setDouble(6, queue_property.getRetentionTime());
          cs.setString(7, queue_property.getComment());
          cs.execute();
        }
      catch (SQLException ex)
        {
          // On failure the cached create statement is closed and dropped, so the next call
          // prepares it fresh. This happens whenever auto-commit was requested, including the
          // autonomous path.
          if (autocommit.equals("true"))
          {
            try {crqu_stmt.close();} catch (Exception e) {}
              crqu_stmt = null;
          }
          AQOracleDebug.traceEx(3, "AQOracleSession.createQueue", ex);
          throw new AQOracleSQLException (ex);
        }

      // The cast requires the table to be an AQOracleQueueTable. Any other AQQueueTable
      // implementation fails here with a ClassCastException after the queue has already been
      // created.
      String type_name= ((AQOracleQueueTable)queue_table).property.
          getPayloadType();
          
      AQOracleQueue aq_q = null;
      
      // payload kind: 2 = raw, 1 = object type
      if ( type_name.equalsIgnoreCase("RAW") )
          aq_q = new AQOracleQueue(this, owner, queue_name, queue_table.getName(), queue_property, 
                                   2, null, queue_table.isSecure());
      else
      aq_q = 
        new AQOracleQueue(this, owner, queue_name, queue_table.getName(), queue_property, 
                          1, type_name, queue_table.isSecure());

      // Only RAW maps to kind 2 here. Every other payload type name, JMS_BYTES included, is passed
      // on as an object type of kind 1.
      return aq_q;
    }

  /**
   * Gets an AQQueue of a given name which has already been
   * created and returns an <code>AQQueue</code> object representing it.
   *
   * @param queue_name the name of the existing queue
   * @exception oracle.AQ.AQException with specific error messages.  
   */

  public AQQueue getQueue(String owner, String queue_name) throws AQException
    {
      // Joins ALL_QUEUES with ALL_QUEUE_TABLES for the named queue. Exactly one row is required:
      // none raises 190, more than one raises 182.
      ResultSet rslt = null;
      AQQueueProperty queue_property = null;
      int payloadType = 0;
      String objectType = null;
      boolean secure = false;

      if (queue_name == null || queue_name.equals("")) 
        {        
          AQUtil.throwAQEx(134);
        }

      if (queue_name.indexOf(".") != -1) {
        AQUtil.throwAQEx(178,queue_name);
      }

      try {
      try {
          if (owner == null || owner.equals(""))
          {
              if (allq_stmt == null)
              {
                  String sel_gq_stmt ;
                  // The queries add columns in version order: SECURE (column 11) from 9.2 on, and
                  // SHARDED (column 12) from 12.1 (12100) on. The reading code below must apply
                  // the same version tests.
                  if (is121compatible()) {
                    sel_gq_stmt = "select t1.owner, t1.name, "+
                          "t1.queue_table, t1.queue_type, t1.max_retries, "+
                          "t1.retry_delay, t1.retention, t1.user_comment, "+
                          "t2.type, t2.object_type, t2.secure, t1.sharded "+
                          "from all_queues t1, all_queue_tables t2 "+
                          "where t1.name=? and t1.queue_table=t2.queue_table "+
                          "and t1.owner=t2.owner";
                  } else if (is92compatible()) {
                      sel_gq_stmt = "select t1.owner, t1.name, "+
                          "t1.queue_table, t1.queue_type, t1.max_retries, t1.retry_delay, "+
                          "t1.retention, t1.user_comment, t2.type, t2.object_type, t2.secure "+
                          "from all_queues t1, all_queue_tables t2 "+
                          "where t1.name=? and t1.queue_table=t2.queue_table "+
                          "and t1.owner=t2.owner";
                  }
                  else
                  {
                      sel_gq_stmt = "select t1.owner, t1.name, "+
                          "t1.queue_table, t1.queue_type, t1.max_retries, t1.retry_delay, "+
                          "t1.retention, t1.user_comment, t2.type, t2.object_type "+
                          "from all_queues t1, all_queue_tables t2 "+
                          "where t1.name=? and t1.queue_table=t2.queue_table "+
                          "and t1.owner=t2.owner";
                  }

                  
                  allq_stmt = db_conn.prepareCall(sel_gq_stmt);
              }
              else allq_stmt.clearParameters();
              
              // Upper-cased to match the dictionary's stored form of unquoted names.
              allq_stmt.setString(1,queue_name.toUpperCase());

              rslt = allq_stmt.executeQuery();
          }
          else // owner passed in
          {
              if (allqo_stmt == null)
              {
                  String sel_gqo_stmt;
                  if (is121compatible()) {
                      // The owner is bound twice, to parameters 1 and 3, because both views are
                      // filtered on it rather than joined on owner.
                      sel_gqo_stmt = "select /*+ FIRST_ROWS PUSH_PRED(t2) */ t1.owner, "+
                        "t1.name, t1.queue_table, t1.queue_type, t1.max_retries, "+
                        "t1.retry_delay, t1.retention, t1.user_comment, "+
                        "t2.type, t2.object_type, t2.secure, t1.sharded "+
                        "from all_queues t1, all_queue_tables t2 "+
                        "where t1.owner=? and t1.name=? and t2.owner=? "+
                        "and t1.queue_table=t2.queue_table";
                  } else if (is92compatible())
                  {
                      sel_gqo_stmt = "select /*+ FIRST_ROWS PUSH_PRED(t2) */ t1.owner, t1.name, "+
                          "t1.queue_table, t1.queue_type, t1.max_retries, t1.retry_delay, "+
                          "t1.retention, t1.user_comment, t2.type, t2.object_type, t2.secure "+
                          "from all_queues t1, all_queue_tables t2 "+
                          "where t1.owner=? and t1.name=? and t2.owner=? "+
                          "and t1.queue_table=t2.queue_table";
                  }
                  else
                  {
                      sel_gqo_stmt = "select /*+ FIRST_ROWS */ t1.owner, t1.name, "+
                          "t1.queue_table, t1.queue_type, t1.max_retries, t1.retry_delay, "+
                          "t1.retention, t1.user_comment, t2.type, t2.object_type "+
                          "from all_queues t1, all_queue_tables t2 "+
                          "where t1.owner=? and t1.name=? and t2.owner=? "+
                          "and t1.queue_table=t2.queue_table";
                  }
                  
                  allqo_stmt = db_conn.prepareCall(sel_gqo_stmt);
              }
              else allqo_stmt.clearParameters();
              
              allqo_stmt.setString(1,owner.toUpperCase());
              allqo_stmt.setString(2,queue_name.toUpperCase());
              allqo_stmt.setString(3,owner.toUpperCase());

              rslt = allqo_stmt.executeQuery();
              
          }
      } catch (SQLException ex)
          {
              // A failed execute may leave the cached statement unusable. It is closed and set to
              // null, so the next call prepares it again.
              AQOracleDebug.traceEx(3, "AQOracleSession.getQeueue-1", ex);

              if (owner == null || owner.equals(""))
              {
                  try {allq_stmt.close();}
                      catch (Exception e) {}
                  allq_stmt = null;
              }
              else
              {
                  try {allqo_stmt.close();}
                      catch (Exception e) {}
                  allqo_stmt = null;
              }
              
              throw ex;
          }
        
        // move to the first row
        if (rslt.next()) 
          {
            // The property starts at its defaults. Only an exception queue changes the queue type.
            queue_property = new AQQueueProperty();

            // now copy the data from the ResultSet to the QueueProperty

            // rslt.getString(3) = QUEUE_TABLE
            // rslt.getString(4) = QUEUE_TYPE
            if (rslt.getString(4).equals("EXCEPTION_QUEUE"))
              queue_property.setQueueType(1);    // exception queue

            // rslt.getString(5) = MAX_RETRIES
            queue_property.setMaxRetries(rslt.getInt(5));

            // rslt.getString(6) = RETRY_DELAY
            queue_property.setRetryInterval(rslt.getInt(6));

            // rslt.getString(7) = RETENTION
            if (rslt.getString(7).trim().equals("FOREVER"))
              queue_property.setRetentionTime(-1);
            else queue_property.setRetentionTime(rslt.getDouble(7));

            // rslt.getString(8) = USER_COMMENT
            queue_property.setComment(rslt.getString(8));

            // Unlike createQueue, this mapping gives JMS_BYTES its own kind (3). Only object types
            // carry an object type name.
            String type_name= rslt.getString(9);

            // payload kind: 2 = raw, 3 = JMS bytes, 1 = object type
            if ( type_name.equals("RAW")) {
              payloadType = 2;              
            }
            else if ( type_name.equals("JMS_BYTES")) {
              payloadType = 3;              
            }
            else {
              payloadType = 1;              
              objectType = rslt.getString(10);                
            }
            
            if (is92compatible()) {
                String secure_val= rslt.getString(11);
                AQOracleDebug.trace(5, "AQOracleSession.getQueue", "Secure queue table: " + secure_val);
                // A NULL SECURE value would throw here, and the error would reach the caller
                // through the SQLException path.
                if (secure_val.equalsIgnoreCase("YES"))
                    secure = true;
            }
            
            if (is121compatible()) {
                String sharded_val = rslt.getString(12);
                AQOracleDebug.trace(5, "AQOracleSession.getQueue", "SHARDED: " + sharded_val);
                // Only the exact string "TRUE" counts as sharded. NULL or any other value means
                // not sharded.
                boolean sharded = "TRUE".equals(sharded_val) ? true : false;
                queue_property.setSharded(sharded);
            }

          }
        else // first call to rslt.next() returned false
          {
            if ((owner != null) && ! owner.equals(""))
              AQUtil.throwAQEx(190,owner+"."+queue_name);
            else
              AQUtil.throwAQEx(190,queue_name);
          }
        // create the queue 
        AQOracleQueue aq_q = new AQOracleQueue(this, rslt.getString(1),
                                   queue_name, rslt.getString(3), //(3) = QUEUE_TABLE
                                   queue_property, payloadType, objectType, secure);            

        // A second row means the queue name exists in several visible schemas. This check runs
        // only after the first row has been read.
        if (rslt.next()) AQUtil.throwAQEx(182);

        return aq_q;
      } 
      catch (AQException ex)  
        {
          AQOracleDebug.traceEx(3, "AQOracleSession.getQueue-2", ex);
          throw ex;          
        }
      catch (SQLException ex) 
        {
          AQOracleDebug.traceEx(3, "AQOracleSession.getQueue-3", ex);
          throw new AQOracleSQLException (ex);        
        }
    }

  /**
    Listens on a list of agents.
    Blocks until a message is available for consumption by any of these agents,
    or until the timeout specified by wait occurs, or an error happens.
   @param agent_list the list of agents on which to do a listen.
   Agents must be fully specified by name, address, and protocol.
   @param wait when to time out
   @return The AQAgent for which a message is available, or null if none
   was returned.
   @exception oracle.AQ.AQException with specific error messages if an error occurs.
   */
  public AQAgent listen(AQAgent[] agent_list, int wait) throws AQException {
    AQAgent returnedAgent = null;
    AQOracleAgent aq_agent = null;

    AQOracleDebug.trace(4, "AQOracleSession.listen", "entry");
    
    // Only the first element is checked here. Nulls further along are caught in
    // createRecpArrayfromAgentList with the same error 145.
    if (agent_list == null || (agent_list != null  && agent_list[0] == null))
    { 
      AQUtil.throwAQEx(145);        // No valid agents listed for listen
    }
    
  try
    {
       if (db_conn == null) 
        {
          AQUtil.throwAQEx(112);
        }
    
      OracleConnection o_conn = (OracleConnection)db_conn;
      Hashtable ht = (Hashtable)o_conn.getTypeMap();

      // map SYS.AQ$_AGENT to AQOracleAgent so that getObject() returns an AQOracleAgent
      ht.put("SYS.AQ$_AGENT",Class.forName("oracle.AQ.AQOracleAgent"));
    } catch (Exception ex)
      {
        AQUtil.throwAQEx(146,ex);
      }

    try  {
     if (lstn_stmt == null)
        {
          AQOracleDebug.trace(4, "AQOracleSession.listen", "lstn_stmt = null");
            lstn_stmt = (OracleCallableStatement) db_conn.
                     prepareCall("begin dbms_aqin.aq$_listen(?, ?, ?); end; ");
        }
      else lstn_stmt.clearParameters();

      OracleArray recp_array = createRecpArrayfromAgentList(agent_list);
      if (recp_array != null)
          AQOracleDebug.trace(4, "AQOracleSession.listen", "generated recp array ");
      else
          AQOracleDebug.trace(4, "AQOracleSession.listen", "recp array = nul");
      // Every agent in the list is sent in a single SYS.AQ$_RECIPIENTS array.
      lstn_stmt.setObject(1,recp_array,Types.ARRAY);
      // The wait value is sent as given; its meaning as a timeout belongs to the server procedure.
      Integer i_wait = new Integer(wait);
      AQOracleDebug.trace(4, "AQOracleSession.listen", "wait "+i_wait);
      lstn_stmt.setObject(2,i_wait, Types.INTEGER);

      // The OUT parameter must be registered under the same SQL type name that was mapped in the
      // type map above.
      lstn_stmt.registerOutParameter(3,Types.STRUCT,"SYS.AQ$_AGENT" );
      AQOracleDebug.trace(4, "AQOracleSession.listen", "before execute");
      lstn_stmt.execute();
      AQOracleDebug.trace(4, "AQOracleSession.listen", "after execute");

      // A null result is allowed and is passed back to the caller as null.
      aq_agent = (AQOracleAgent)lstn_stmt.getObject(3);
    }
    catch (SQLException ex)
      {
        AQOracleDebug.traceEx(3, "AQOracleSession.listen-3", ex);
        try {lstn_stmt.close();} 
        catch (Exception e) 
          { AQOracleDebug.traceEx(3, "AQOracleSession.listen-close_ex", e); }
        // Dropped so that the next listen prepares a fresh statement. lstn_stmt is already null
        // when the prepare itself failed.
        lstn_stmt = null;
        throw new AQOracleSQLException (ex);
      }

    if (aq_agent != null)
      {
        // Copies the fields into a plain AQAgent, so callers never see the driver-mapped class.
        returnedAgent = new AQAgent(aq_agent.name,
           aq_agent.address, aq_agent.protocol);
      }
    return returnedAgent;
  }


  /** Gets the Oracle Database Connection Object associated
   * with this session
   */
  public Connection getDBConnection() throws AQException
  {


    return db_conn;
    
  }

  /**
   * Creates a local agent with the given name. An agent is used to identify a specific
   * producer or consumer. This method uses the <code>CREATE_AQ_AGENT</code> procedure
   * to create an AQ agent. For more information see <code>CREATE_AQ_AGENT</code> procedure
   * in Supplied package reference doc.
   *  
   *  @param agent_name Name of the new agent
   *  @see #createAQAgent(String,boolean,boolean,String)
   *  @see #alterAQAgent(String,boolean,boolean,String)
   *  @see #dropAQAgent(String)
   *  @see #enableDBAccess(String, String)
   *  @see #disableDBAccess(String, String)
   **/     
  public void createAQAgent(String                 agent_name)
  throws AQException {
      AQOracleDebug.trace(4, "AQOracleSession.createAQAgent-1", "entry"); 
      // Defaults: HTTP and SMTP access off and no certificate location.
      createAQAgent(agent_name, false, false, null);
      AQOracleDebug.trace(4, "AQOracleSession.createAQAgent-1", "exit"); 
  }


  /**
   * Creates a local agent with the given name. An agent is used to identify a specific
   * producer or consumer. This method uses the <code>CREATE_AQ_AGENT</code> procedure
   * to create an AQ agent. For more information see <code>CREATE_AQ_AGENT</code> procedure
   * in Supplied package reference doc.
   *  
   *  @param agent_name Name of the new agent
   *  @param enable_http whether HTTP access is enabled for the agent
   *  @param enable_smtp whether SMTP access is enabled for the agent
   *  @param certificate_location the certificate location passed to the procedure
   *  @see #createAQAgent(String)
   *  @see #alterAQAgent(String,boolean,boolean,String)
   *  @see #dropAQAgent(String)
   **/     


  public void createAQAgent(String                 agent_name, 
                            boolean                enable_http,
                            boolean                enable_smtp,
                            String                certificate_location
  )
  throws AQException {
      CallableStatement cs = null;
      String str_enable_http = "false";
      String str_enable_smtp = "false";

      AQOracleDebug.trace(4, "AQOracleSession.createAQAgent-2", "entry");             
      if (agent_name == null) 
          AQUtil.throwAQEx(229, "agent_name");

      // The flags become PL/SQL boolean literals in the call text, because a JDBC string cannot be
      // bound to a boolean parameter.
      if (enable_http == true) str_enable_http = "true";
      if (enable_smtp == true) str_enable_smtp = "true"; 
          
      try
      {
          cs = db_conn.     
              prepareCall("begin dbms_aqadm.create_aq_agent(agent_name=> ?, "+
                          "certificate_location => ?, "+
                          "enable_http => " + str_enable_http + ", "+
                          "enable_smtp => " + str_enable_smtp + "); end;" );


          cs.setString(1, agent_name);
          // certificate_location may be null; it is then bound as SQL NULL.
          cs.setString(2, certificate_location);
          cs.execute();
          try {cs.close();} catch (Exception e) {}
      }
      catch (SQLException ex)
          {
              try {cs.close();} catch (Exception e) {}
              
              throw new AQOracleSQLException (ex);
          }
      AQOracleDebug.trace(4, "AQOracleSession.createAQAgent-2", "exit");             
  }
  

  /**
   *  Alters the properties of an agent 
   *  @param agent_name       Name of the agent
   *  @param enable_http whether HTTP access is enabled for the agent
   *  @param enable_smtp whether SMTP access is enabled for the agent
   *  @param certificate_location the certificate location passed to the procedure
   *  @see #createAQAgent(String)
   *  @see #createAQAgent(String,boolean,boolean,String)
   *  @see #dropAQAgent(String)
   *  @see #enableDBAccess(String, String)
   *  @see #disableDBAccess(String, String)
   **/     
  public void alterAQAgent(String                 agent_name, 
                           boolean                enable_http,
                           boolean                enable_smtp,
                           String                certificate_location
  )
  throws AQException {
      CallableStatement cs = null;
      String str_enable_http = "false";
      String str_enable_smtp = "false";

      AQOracleDebug.trace(4, "AQOracleSession.alterAQAgent", "entry");             
      if (agent_name == null) 
          AQUtil.throwAQEx(229, "agent_name");

      // Same literal encoding of the booleans as in createAQAgent, so both calls send the same
      // kind of text.
      if (enable_http == true) str_enable_http = "true";
      if (enable_smtp == true) str_enable_smtp = "true"; 
          
      try
      {
          cs = db_conn.     
              prepareCall("begin dbms_aqadm.alter_aq_agent(agent_name=> ?, "+
                          "certificate_location => ?, "+
                          "enable_http => " + str_enable_http + ", "+
                          "enable_smtp => " + str_enable_smtp + "); end;" );

          cs.setString(1, agent_name);
          cs.setString(2, certificate_location);
          cs.execute();
          try {cs.close();} catch (Exception e) {}
      }
      catch (SQLException ex)
          {
              try {cs.close();} catch (Exception e) {}
              
              throw new AQOracleSQLException (ex);
          }
      AQOracleDebug.trace(4, "AQOracleSession.alterAQAgent", "exit");             
  }
  
  /**
   *  Drop an agent
   *  @param agent_name       Name of the agent
   *  @see #createAQAgent(String)
   *  @see #alterAQAgent(String,boolean,boolean,String)
   *  @see #enableDBAccess(String, String)
   *  @see #disableDBAccess(String, String)
   **/     
  public void dropAQAgent(String                 agent_name)
  throws AQException {
      CallableStatement cs = null;

      AQOracleDebug.trace(4, "AQOracleSession.dropAQAgent", "entry");             
      if (agent_name == null) 
          AQUtil.throwAQEx(229, "agent_name");

      try
      {
          cs = db_conn.     
              prepareCall("begin dbms_aqadm.drop_aq_agent(agent_name=> ? ); end;" );


          cs.setString(1, agent_name);
          cs.execute();
          try {cs.close();} catch (Exception e) {}
      }
      catch (SQLException ex)
          {
              try {cs.close();} catch (Exception e) {}
              
              throw new AQOracleSQLException (ex);
          }
      AQOracleDebug.trace(4, "AQOracleSession.dropAQAgent", "exit");             
  }
  
  /**
   *  Enable an agent to access the secure queue database 
   *  @param agent_name       Name of the agent
   *  @param db_username    The database user name. Must not be <code>null</code>.
   *  @see #createAQAgent(String)
   *  @see #createAQAgent(String,boolean,boolean,String)
   *  @see #alterAQAgent(String,boolean,boolean,String)
   *  @see #dropAQAgent(String)
   *  @see #disableDBAccess(String, String)
   **/     
  public void enableDBAccess(String                 agent_name, 
                             String                 db_username)
  throws AQException {
      CallableStatement cs = null;

      AQOracleDebug.trace(4, "AQOracleSession.enableDBAccess", "entry");             
      if (agent_name == null) 
          AQUtil.throwAQEx(229, "agent_name");
      if (db_username == null) 
          AQUtil.throwAQEx(229, "db_username");

      try
      {
          cs = db_conn.     
              prepareCall("begin dbms_aqadm.enable_db_access(agent_name=> ?, "+
                          "db_username => ? ); end;" );

          cs.setString(1, agent_name);
          cs.setString(2,db_username);
          cs.execute();
          try {cs.close();} catch (Exception e) {}
      }
      catch (SQLException ex)
          {
              try {cs.close();} catch (Exception e) {}
              
              throw new AQOracleSQLException (ex);
          }
      AQOracleDebug.trace(4, "AQOracleSession.enableDBAccess", "exit");             
  }
  
  /**
   *  Disable an agent's access to the secure queue database 
   *  @param agent_name       Name of the agent
   *  @param db_username    The database user name. Must not be <code>null</code>.
   *  @see #createAQAgent(String)
   *  @see #createAQAgent(String,boolean,boolean,String)
   *  @see #alterAQAgent(String,boolean,boolean,String)
   *  @see #dropAQAgent(String)
   *  @see #enableDBAccess(String, String)
   **/     
  public void disableDBAccess(String                 agent_name, 
                              String                 db_username)
  throws AQException {
      CallableStatement cs = null;

      AQOracleDebug.trace(4, "AQOracleSession.disableDBAccess", "entry");             
      if (agent_name == null) 
          AQUtil.throwAQEx(229, "agent_name");
      if (db_username == null) 
          AQUtil.throwAQEx(229, "db_username");

      try
      {
          cs = db_conn.     
              prepareCall("begin dbms_aqadm.disable_db_access(agent_name=> ?, "+
                          "db_username => ? ); end;" );

          cs.setString(1, agent_name);
          cs.setString(2,db_username);
          cs.execute();
          try {cs.close();} catch (Exception e) {}
      }
      catch (SQLException ex)
          {
              try {cs.close();} catch (Exception e) {}
              
              throw new AQOracleSQLException (ex);
          }
      AQOracleDebug.trace(4, "AQOracleSession.disableDBAccess", "exit");             
  }
  
 

  /**
    *@param agent_list agents from whom we are listening.  They must be fully specified.
    *@return OracleArray holding the listen-list.
    *<p><b>Note:</b>
    *The listen-list is a SYS.AQ$_RECIPIENTS array of AQOracleAgent elements.
    */
  private OracleArray createRecpArrayfromAgentList(AQAgent agent_list[]) 
    throws AQException 
  {
    AQAgent aq_agent = null;
    AQOracleAgent o_agent = null;
    Object [] elements = null;
    int i_loop = 0;
    int num_agts = 0;
    
    // Every element is converted into the driver-mapped agent type. Any null element makes the
    // whole call fail with 145 before the database is contacted.
    num_agts = agent_list.length;
    elements = new Object[num_agts];

    AQOracleDebug.trace(4, "AQOracleSession.createRecpArrayfromAgentList", "num_agts = "+num_agts);
    for ( i_loop = 0; i_loop < num_agts; i_loop++)
      {
        aq_agent = agent_list[i_loop];
        if (aq_agent == null)
            AQUtil.throwAQEx(145);

        o_agent = new 
            AQOracleAgent(aq_agent.getName(),aq_agent.getAddress(), aq_agent.getProtocol());

        AQOracleDebug.trace(4, "AQOracleSession.createRecpArrayfromAgentList", "agt-"+i_loop+":: "+o_agent.name+"::"+o_agent.address+"::"+o_agent.protocol );
            elements[i_loop] = o_agent; 
      }

    try {
      // The array type name must match the procedure's parameter type. Its element type must be
      // the SYS.AQ$_AGENT struct that AQOracleAgent maps to.
      return (OracleArray)((OracleConnection)db_conn).createOracleArray("SYS.AQ$_RECIPIENTS",elements);
    } catch (SQLException ex)
      {
        throw new AQOracleSQLException (ex);
      }
  }


  /**
   * Version tests are thresholds on dbversion. For example, a server at 11.2 gives 11200, which
   * passes the 8.2, 9.2, 10.0 and 10.2 tests but fails is121compatible.
   */
  boolean is82compatible()
  {
      boolean ok = false;

      if(dbversion >= 8200)
          ok = true;

      return ok;
  }

  boolean is92compatible()
  {
      boolean ok = false;

      if(dbversion >= 9200)
          ok = true;

      return ok;
  }
  boolean is100compatible()
  {
      boolean ok = false;

      if(dbversion >= 10000)
          ok = true;

      return ok;
  }

  boolean is102compatible()
  {
      boolean ok = false;

      if(dbversion >= 10200)
          ok = true;

      return ok;
  }

  boolean is121compatible()
  {
      if(dbversion >= 12100)
          return true;
      return false;
  }
    
    
  /**
   * Closes the cached statements of this Session and drops its reference
   * to the JDBC connection. The connection itself is not closed.
   */
	public void close()
  {
    // Each close has its own try, so one failure does not keep the others open. The cached fields
    // are not set back to null.
    try { if (crqu_stmt != null) crqu_stmt.close(); } catch (Exception e) {}
    
    try { if (allqo_stmt != null) allqo_stmt.close(); } catch (Exception e) {}

    try { if (allq_stmt != null) allq_stmt.close(); } catch (Exception e) {}

    try { if (lstn_stmt != null) lstn_stmt.close(); } catch (Exception e) {}
   
    // Further use of this session after close will fail, since every call needs db_conn.
    db_conn = null;
  }

   /** 
   * Default toString() implementation for this class.
   * @return a header line followed by the session's connection.
   */
  public String toString()
  {
    StringBuffer xml_str = new StringBuffer();

    xml_str.append("[AQOracleSession]");

    if (db_conn != null)
      xml_str.append("\n  db_conn          : " + db_conn);
    else xml_str.append("\n  db_conn          : NULL");

    return xml_str.toString();
  }
}
