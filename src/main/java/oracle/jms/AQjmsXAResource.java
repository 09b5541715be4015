/*
 * Lets a JMS XA session take part in distributed transactions by wrapping a JDBC XAResource. Each
 * XA call is traced, passed to the wrapped resource, and any XAException is traced and rethrown
 * unchanged. Before prepare and commit, the owning session is asked whether it is consistent, and
 * a failed check becomes an XAException with XAER_RMERR. After a successful rollback, or a commit
 * unless priority is ignored, the session's consumers are restarted. Rollback also marks the
 * session consistent again.
 */
package oracle.jms;

import jakarta.jms.JMSException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class AQjmsXAResource implements XAResource
{
   /**
    * The JDBC-level resource that does the real transaction work; it is also reached from other
    * wrappers through getWrappedXARes when isSameRM compares them.
    */
   private XAResource m_jdbcXAResource;
   /**
    * The owning session: it is asked for its consistency and told to restart its consumers after
    * commit or rollback.
    */
   private AQjmsXASession m_jmsXASession;

   AQjmsXAResource(
      AQjmsXASession jmsXASession, XAResource jdbcXAResource)
   {
      m_jdbcXAResource = jdbcXAResource;
      m_jmsXASession = jmsXASession;
   }

   /**
    * Commits the transaction.  Checks the consistency of the session first
    * and restarts the consumers afterwards unless priority is ignored.
    * @param xid               The transaction id.
    * @param onePhase          Flag indicating if one phase commit can be used.
    * @exception XAException   An error occurred committing the transaction.
    *                          The errorCode will indicate the nature of the error.
    **/
   public void commit(Xid xid, boolean onePhase) throws XAException
   {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.commit",
                             "enter: XAResource=" + this + ", xid=" + xid +
                             ",  onePhase=" + onePhase);
      // The check runs before the wrapped commit, so an inconsistent session fails with XAER_RMERR
      // and its work is never committed in the database.
      checkConsistency() ;
      try
      {
         m_jdbcXAResource.commit(xid, onePhase);
         // Consumers restart only after the wrapped commit returns; if commit throws, they are not
         // restarted. When ignorePriority() is true, the restart is skipped entirely.
         if (!AQjmsConstants.ignorePriority())
            m_jmsXASession.restartConsumers();
      }
      catch (XAException ex)
      {
         AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.commit",
                                  ex);
         throw ex;
      }
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.commit",
                             "exit");
      return;
   }

   public void end(Xid xid, int flags) throws XAException
   {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.end",
                             "enter: XAResource=" + this + ", xid=" + xid +
                             ", flags=" + flags);
      try
      {
         m_jdbcXAResource.end(xid,flags);
      }

      catch (XAException ex)
      {
         AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.end", ex);
         throw ex;
      }
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.end", "exit");
      return;
   }


   public void forget(Xid xid) throws XAException
   {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.forget",
                             "enter: XAResource=" + this + ", xid=" + xid);
      try
      {
         m_jdbcXAResource.forget(xid);
      }
      catch (XAException ex)
      {
         AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.forget",
                                  ex);
         throw ex;
      }
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.forget",
                             "exit");
      return;
   }


   public int getTransactionTimeout() throws XAException
   {
      // Zero is only the starting value; the method returns whatever the wrapped resource reports.
      int timeout = 0;
      AQjmsOracleDebug.trace(1,
                             "AQjmsXAResource.getTransactionTimeout",
                             "enter");
      try
      {
         timeout = m_jdbcXAResource.getTransactionTimeout();
      }
      catch (XAException ex)
      {
         AQjmsOracleDebug.traceEx(1,
                                  "AQjmsXAResource.getTransactionTimeout", ex);
         throw ex;
      }
      AQjmsOracleDebug.trace(1,
                             "AQjmsXAResource.getTransactionTimeout", "exit");
      return timeout;
   }


   public boolean isSameRM(XAResource xares) throws XAException
   {
      boolean result = false;
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.isSameRM",
                             "enter: my XAResource=" + this + ", target XAResource=" +
                             xares);
      try
      {
         // A null target gives false without calling the wrapped resource, and the same object
         // gives true. Another AQjmsXAResource is unwrapped so the two JDBC resources are compared
         // directly. Two wrappers around connections to one database thus get the JDBC driver's
         // answer rather than a mismatch on wrapper type. Any other XAResource is passed on as is.
         if (xares == null)
         {  result = false; }
         else if (this == xares)
         {  result = true; }
         else if (xares instanceof AQjmsXAResource)
         {
            AQjmsXAResource tmp = (AQjmsXAResource)xares;
            result = m_jdbcXAResource.isSameRM(tmp.getWrappedXARes());
         }
         else
         {
            result = m_jdbcXAResource.isSameRM(xares);
         }
      }
      catch (XAException ex)
      {
         AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.isSameRM",
                                  ex);
         throw ex;
      }
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.isSameRM",
                             "exit");
      return result;
   }


   public int prepare(Xid xid) throws XAException
   {
      // XA_OK is only the starting value; the wrapped prepare's return value replaces it.
      int result = XAResource.XA_OK;
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.prepare",
                             "enter: XAResource=" + this + ", xid=" + xid);
      // The same check as in commit, so an inconsistent session fails in the prepare phase instead
      // of voting to commit.
      checkConsistency() ;
      try
      {
         result = m_jdbcXAResource.prepare(xid);
      }
      catch (XAException ex)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.prepare",
                                 ex);
        throw ex;
      }
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.prepare",
                             "exit");
      return result;
   }


   /**
    * Return xid data for the transactions.
    * @param flag              XAResource signal
    * @return                  Array of Xid data
    * @exception XAException   An error occurred recovering the transactions.
    *                          The errorCode will indicate the nature of the error.
    **/
   public Xid[] recover(int flag) throws XAException
   {
      Xid [] xids = null;
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.recover",
                             "enter: XAResource=" + this + ", flag=" + flag);
      try
      {
         // The wrapped resource's array is returned as is, whether it is empty or null.
         xids = m_jdbcXAResource.recover(flag);
      }
      catch(XAException ex)
      {
         AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.recover", ex);
         throw ex;
      }
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.recover",
                             "exit");
      return xids;
   }


   /**
    * Rolls back the transaction.
    * @param xid               The transaction id.
    * @exception XAException   An error occurred rolling back the transaction.
    *                          The errorCode will indicate the nature of the error.
    **/
   public void rollback(Xid xid) throws XAException
   {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.rollback",
                             "enter: XAResource=" + this + ", xid=" + xid);
      try
      {
         m_jdbcXAResource.rollback(xid);
         // After the wrapped rollback the session's pending work is gone, so the session is marked
         // consistent before its consumers restart. Unlike commit, this restart does not depend on
         // ignorePriority(). If the wrapped rollback throws, neither step runs.
         m_jmsXASession.setConsistency(true);
         m_jmsXASession.restartConsumers();
      }
      catch (XAException ex)
      {
         AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.rollback",
                                  ex);
         throw ex;
      }
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.rollback",
                             "exit");
      return;
   }


   public boolean setTransactionTimeout(int seconds) throws XAException
   {
      boolean result = false;
      AQjmsOracleDebug.trace(1,
                             "AQjmsXAResource.setTransactionTimeout",
                             "enter: XAResource=" + this + ", seconds=" + seconds);
      try
      {
         // Whether the new timeout was accepted is decided entirely by the wrapped resource.
         result = m_jdbcXAResource.setTransactionTimeout(seconds);
      }
      catch (XAException ex)
      {
         AQjmsOracleDebug.traceEx(1,
                                  "AQjmsXAResource.setTransactionTimeout", ex);
         throw ex;
      }
      AQjmsOracleDebug.trace(1,
                             "AQjmsXAResource.setTransactionTimeout", "exit");
      return result;
   }


   public void start(Xid xid, int flags) throws XAException
   {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.start",
                             "enter: XAResource=" + this + ", xid=" + xid +
                             ", flags=" + flags);
      try
      {
         m_jdbcXAResource.start(xid, flags);
      }
      catch (XAException ex)
      {
         AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.start",
                                  ex);
         throw ex;
      }
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.start",
                             "exit");
      return;
   }


   /**
    * Package-private so that isSameRM on another wrapper can compare against the underlying JDBC
    * resource.
    */
   XAResource getWrappedXARes() { return m_jdbcXAResource; }

   private void checkConsistency() throws XAException
   {
      try
      {
         m_jmsXASession.checkConsistency() ;
      }
      catch (JMSException jex)
      {
         // The JMSException's details are not carried over; the transaction manager sees only this
         // fixed message and the XAER_RMERR code.
         XAException xex = new XAException(
            "cannot commit the JMS session that is in inconsistent state");
         xex.errorCode = XAException.XAER_RMERR;
         throw xex;
      }
   }
}
