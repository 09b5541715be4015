package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.transaction.Synchronization;
import jakarta.transaction.Transaction;
import jakarta.transaction.TransactionManager;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.OracleConnection;

/**
 * Decides whether the session works inside a global transaction. Once enlisted, it registers
 * itself as a Synchronization so the session's consumers are restarted when that transaction ends.
 */
final class EmulatedXAHandler implements Synchronization
{
  private static final String JNDI_OC4J_TRANS_MANAGER
    = "java:comp/pm/TransactionManager";

  /**
   * Static, so the lookup result is shared by every handler in the class loader.
   */
  private static TransactionManager m_tm;
  /**
   * Marks that a lookup attempt has finished, so later constructors skip it. If the lookup failed,
   * there is no retry and m_tm stays null.
   */
  private static boolean tmLookupFailed = false;

  private final Connection dbConn;
  private final AQjmsSession aqSess;
  private boolean synchronizationRegistered;
  boolean globalTxnFlag;

  /**
   * Creates a new <code>EmulatedXAHandler</code> instance.
   *
   * Enlistment into a global transaction is detected via the
   * container's transaction manager when one is found, otherwise
   * via the connection's XA flag.
   *
   */
  EmulatedXAHandler(Connection conn, AQjmsSession session)
  {
    AQjmsOracleDebug.trace(3, "EmulatedXAHandler.constructor", "enter");

    dbConn = conn;
    aqSess = session;

    lookupTransactionManager();
    if (m_tm != null)
      AQjmsOracleDebug.trace(3, "EmulatedXAHandler.constructor",
        "Found the transaction manager, we are running inside container.");
    else
      AQjmsOracleDebug.trace(3, "EmulatedXAHandler.constructor",
        "Can not find the transaction manager, we are NOT running in container");

    AQjmsOracleDebug.trace(3, "EmulatedXAHandler.constructor", "exit");
  }

  /**
   * Only consumer-side callers trigger a fresh check. All others get the flag left by the last
   * check.
   */
  boolean inGlobalTrans(boolean asked_by_consumer_session)
    throws JMSException
  {
    AQjmsOracleDebug.trace(3, "EmulatedXAHandler.inGlobalTrans",
      "entry, reCheck="+asked_by_consumer_session);

    //
    // We have to run inside a transaction context.
    //   o dequeue
    //   o asynchronous message listener
    //
    // [So run in a transactional context and
    // use TransactionManager.getTransaction to see if enlisted.]
    //
    if(asked_by_consumer_session)
      checkForGlobalTxn();

    AQjmsOracleDebug.trace(3, "EmulatedXAHandler.inGlobalTrans", "exit");
    return globalTxnFlag;
  }

  void checkForGlobalTxn() throws JMSException
  {
    AQjmsOracleDebug.trace(3, "EmulatedXAHandler.checkForGlobalTxn", "entry");

    // In the presence of TM, then we know how to determine
    // globalTxnFlag.  If there is no TM, the OracleConnection
    // (not JMS connection) XA flag decides.

    if (m_tm != null)
    {
      try
      {
	Transaction t = m_tm.getTransaction();

      if(t == null)
      {
	// Not in global transaction.
        AQjmsOracleDebug.trace(3, "EmulatedXAHandler.checkForGlobalTxn",
	                    "container TM answers NOT IN global txn");

	// Change in txn type via leaving global txn,
	// so don't need to register interest in
	// future global transactional activity.
	globalTxnFlag = false;
      }
      else
      {
        AQjmsOracleDebug.trace(3, "EmulatedXAHandler.checkForGlobalTxn",
                    "container TM answers IN global txn " + t);

	globalTxnFlag = true;
	// Registers once per transaction. afterCompletion clears the flag, so the next global
	// transaction registers again.
	if(synchronizationRegistered)
	{
	  AQjmsOracleDebug.trace(5,
		"EmulatedXAHandler.synchronizationRegistered=true", t.toString());
	}
	else
	{
	  AQjmsOracleDebug.trace(5,
	    "EmulatedXAHandler.checkForGlobalTxn", "Transaction change:  --> " + t);
	  // Once we answer yes to being in global transaction
	  // then we are registered to get any transactional
	  // change event.
	  //
	  // That is, if we are not then already registered.
	  t.registerSynchronization(this);
	  synchronizationRegistered = true;
	}
      }
      }
      catch(Exception ex)
      {
        AQjmsOracleDebug.traceEx(3, "EmulatedXAHandler.checkForGlobalTxn", ex);
	// Any failure, including one from registerSynchronization, is rethrown as JMS error 122.
	AQjmsError.throwEx(122, ex);
      }
    }
    else
    {
      // With no transaction manager, the JDBC connection's XA flag decides. The cast requires
      // dbConn to be an OracleConnection.
      boolean newVal =
        ((OracleConnection)dbConn).getUsingXAFlag();

      if(newVal != globalTxnFlag)
      {
        // JDBC officially changed transaction context -
        // at this point, the user will need to poll for
	// this to see if there is now or not a validated global
	// transaction context.
	globalTxnFlag = newVal;
      }
    }
  }

  /**
   * Failures are only traced, never thrown, so callers cannot tell whether the rollback mark was
   * set.
   */
  void setRollbackOnlyIfInGlobalTxn()
  {
    try
    {
      if(m_tm != null)
      {
        Transaction tn = m_tm.getTransaction();

	if(tn != null)
	  tn.setRollbackOnly();
      }
    }
    catch(Throwable ignore)
    {
      AQjmsOracleDebug.traceEx(1, "EmulatedXAHandler.setRollbackOnlyIfInGlobalTxn", ignore);
    }
  }

  // Looks up the container transaction manager once per class.
  private synchronized static void lookupTransactionManager()
  {
    // Synchronized and guarded, so concurrent constructors perform at most one lookup.
    if (m_tm != null || tmLookupFailed)
      return;

    AQjmsOracleDebug.trace(3, "EmulatedXAHandler.constructor",
      "looking up the transaction manager object in container.");

    //check if we are running in WL Server
    m_tm = WebLogicHelper.getTranactionManager();
    // The WebLogic transaction manager takes precedence over the JNDI lookup.
    if (m_tm != null) return;

    InitialContext ic = null;
    try {
      ic = new InitialContext();
    } catch (NamingException ne) {
      AQjmsOracleDebug.traceEx(3,
          "EmulatedXAHandler.constructor cannot create initial context", ne);
      // If we are not running inside container, we should be getting this error
      // Let's assume m_tm is null and we are not running inside container
      m_tm = null;
      tmLookupFailed = true;
      return;
    }

    try {
      m_tm = (TransactionManager) ic.lookup(JNDI_OC4J_TRANS_MANAGER);
    } catch (Throwable th) {
      // If we are not running inside container, we should be getting this error
      // There is no point doing a lookup for this object again.
      // Let's assume m_tm is null and we are not running inside container
      AQjmsOracleDebug.traceEx(3,
                  "EmulatedXAHandler.constructor cannot find OC4J transaction manager", th);
      m_tm = null;
    } finally {
      try {
        ic.close();
      } catch (NamingException ne) {
        AQjmsOracleDebug.traceEx(3,
            "InitialContext.close failed", ne);
        // there is not error handling here
        // m_tm will remain to be validly initialized.
      }
    }
    // Set even after a successful JNDI lookup. This is harmless, because the m_tm check above runs
    // first.
    tmLookupFailed = true;
  }

  public void beforeCompletion()
  {
  }

  public void afterCompletion(int status)
  {
    // Runs for every completion status, commit or rollback alike.
    aqSess.restartConsumers();

    synchronizationRegistered = false;
  }


}
