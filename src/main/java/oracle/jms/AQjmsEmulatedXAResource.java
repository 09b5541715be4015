package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Session;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XAResource that maps commit and rollback onto the local transaction of
 * a session.
 */
public class AQjmsEmulatedXAResource implements XAResource {
  // An emulated XAResource calls commit/rollback on the session.
  private Session m_session;
  // Just contain the transaction timeout but doesn't really use it.
  private int m_transactionTimeout;

  public AQjmsEmulatedXAResource(Session session) {
    // All transaction work goes through this session's local commit and rollback.
    m_session = session;
  }

  public void commit(Xid xid, boolean onePhase) throws XAException {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.commit", 
      "enter: xid=" + xid + " onePhase=" + onePhase);

    try {
      // The Xid is not checked; whatever global transaction is named, the session's current local
      // work is committed. An XA session refuses its own commit (error 239), so its work is
      // committed directly.
      if (m_session instanceof AQjmsXASession)
        ((AQjmsSession)m_session).forceCommit();
      else
        m_session.commit();
    } catch (JMSException e) {
      AQjmsOracleDebug.traceEx(1, "AQjmsEmulatedXAResource.commit", e);
      throw new AQjmsXAException(e,
        "AQjmsEmulatedXAResource.commit failed. xid=" + xid + 
        ", onePhase=" + onePhase);
    }

    // After a commit, consumers are restarted only when priority is not ignored; rollback restarts
    // them always.
    if ((m_session instanceof AQjmsSession) && !AQjmsConstants.ignorePriority())
      ((AQjmsSession)m_session).restartConsumers();

    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.commit", "exit");
  }

  public void end(Xid xid, int flags) throws XAException {
    // Nothing to record; only traced.
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.end", 
      "enter: xid=" + xid + " flags=" + flags);

    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.end", "exit");
  }

  public void forget(Xid xid) throws XAException {
    // NOP.
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.forget", 
      "enter: xid=" + xid);

    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.forget", "exit");
  }

  public int getTransactionTimeout() throws XAException {
    // Return the locally set value.
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.getTransactionTimeout",
      "enter");
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.getTransactionTimeout",
      "exit: transaction timeout=" + m_transactionTimeout);
    return m_transactionTimeout;
  }

  public boolean isSameRM(XAResource xaResource) throws XAException {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.isSameRM", "enter");
    // Two emulated resources count as the same resource manager only when they wrap the same
    // session object.
    boolean isSameRM = false;

    // Short cut. A resource manager which is not in the transaction.
    if (xaResource == null) {
      isSameRM = false;
    }
    // Short cut. Self.
    else if (this == xaResource) {
      isSameRM = true;
    } else if (xaResource instanceof AQjmsEmulatedXAResource) {
      // Another AQjmsEmulatedXAResource: same RM if it wraps the same session.
      isSameRM = (m_session == ((AQjmsEmulatedXAResource)xaResource).
                       m_session);
    }
    // Any other resource manager.
    else {
      isSameRM = false;
    }

    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.isSameRM: isSameRM=" + 
      isSameRM, "exit");
    return isSameRM;
  }

  public int prepare(Xid xid) throws XAException {
    // Nothing to prepare; always votes OK.
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.prepare", 
      "enter: xid=" + xid);
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.prepare", "exit");
    // Always votes OK, so a coordinator will go on to commit; any failure shows up only in commit.
    return XAResource.XA_OK;
  }

  public Xid[] recover(int flag) throws XAException {
    // No transactions to recover.
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.recover", 
      "enter: flag=" + flag);
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.recover", "exit");
    // No in-doubt transactions are kept, so recovery always returns an empty array.
    return new Xid[0];
  }

  public void rollback(Xid xid) throws XAException {
    // Rolls back the session's local transaction.
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.rollback", 
      "enter: xid=" + xid);

    try {
      if (m_session instanceof AQjmsXASession)
        ((AQjmsSession)m_session).forceRollback();
      else
        m_session.rollback();
    } catch (JMSException e) {
      AQjmsOracleDebug.traceEx(1, "AQjmsEmulatedXAResource.rollback", e);
      throw new AQjmsXAException(e,
        "AQjmsEmulatedXAResource.rollback failed. xid=" + xid);
    }

    if (m_session instanceof AQjmsSession)
      ((AQjmsSession)m_session).restartConsumers();

    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.rollback", "exit");
  }

  public boolean setTransactionTimeout(int i) throws XAException {
    // The value is only stored, not enforced.
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.setTransactionTimeout",
      "enter: seconds=" + i);

    m_transactionTimeout = i;

    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.setTransactionTimeout",
      "exit");
    // Always reports success though the value is never applied.
    return true;
  }

  public void start(Xid xid, int flags) throws XAException {
    // Nothing to record; only traced.
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.start", 
      "enter: xid=" + xid + " flags=" + flags);

    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.start", "exit");
  }
}
