// Stand-in database: the XAResource of a stand-in XA connection (transaction branches run in the
// stand-in database's transactions, see ResourceManager).
package standin.xa;

import java.sql.Connection;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Associates the XA connection's stand-in connection with branches of its database and
 * completes branches of that database by Xid, whichever connection did their work.
 */
final class XaResource implements XAResource
{
  private final XaConnection owner;
  private final Connection conn;
  private final ResourceManager rm;
  /** Seconds a branch started here may last; 0 for no limit. */
  private int timeout;
  private boolean scanning;

  XaResource(XaConnection owner, Connection conn, ResourceManager rm)
  {
    this.owner = owner;
    this.conn = conn;
    this.rm = rm;
  }

  @Override
  public void start(Xid xid, int flags) throws XAException
  {
    check();
    rm.start(conn, xid, flags, timeout);
  }

  @Override
  public void end(Xid xid, int flags) throws XAException
  {
    check();
    rm.end(conn, xid, flags);
  }

  @Override
  public int prepare(Xid xid) throws XAException
  {
    check();
    return rm.prepare(xid);
  }

  @Override
  public void commit(Xid xid, boolean onePhase) throws XAException
  {
    check();
    rm.commit(xid, onePhase);
  }

  @Override
  public void rollback(Xid xid) throws XAException
  {
    check();
    rm.rollback(xid);
  }

  @Override
  public void forget(Xid xid) throws XAException
  {
    check();
    rm.forget(xid);
  }

  /**
   * A scan starts with TMSTARTRSCAN, which returns every prepared or heuristically completed
   * branch of the database; later calls of the scan return nothing more; TMENDRSCAN closes it.
   */
  @Override
  public synchronized Xid[] recover(int flag) throws XAException
  {
    check();
    if ((flag & ~(TMSTARTRSCAN | TMENDRSCAN)) != 0)
      throw ResourceManager.error(XAException.XAER_INVAL, "recover takes TMSTARTRSCAN, TMENDRSCAN or TMNOFLAGS, not " + flag);
    if ((flag & TMSTARTRSCAN) == 0 && !scanning)
      throw ResourceManager.error(XAException.XAER_INVAL, "no recovery scan is open (start one with TMSTARTRSCAN)");
    Xid[] found = ((flag & TMSTARTRSCAN) != 0) ? rm.recover() : new Xid[0];
    scanning = (flag & TMENDRSCAN) == 0;
    return found;
  }

  /** Resources of the same database: a branch started on one can be joined and completed on the other. */
  @Override
  public boolean isSameRM(XAResource other) throws XAException
  {
    check();
    return other instanceof XaResource && ((XaResource) other).rm == rm;
  }

  @Override
  public synchronized int getTransactionTimeout() throws XAException
  {
    check();
    return timeout;
  }

  /** Applies to branches started from now on; 0 means no limit. */
  @Override
  public synchronized boolean setTransactionTimeout(int seconds) throws XAException
  {
    check();
    if (seconds < 0)
      throw ResourceManager.error(XAException.XAER_INVAL, "negative timeout " + seconds);
    timeout = seconds;
    // Always accepts and returns true, whereas the XAResource contract lets a resource that does
    // not support timeouts return false.
    return true;
  }

  private void check() throws XAException
  {
    if (owner.isClosed())
      throw ResourceManager.error(XAException.XAER_RMFAIL, "the XA connection is closed");
  }
}
