// Stand-in database: the XA transaction branches of one stand-in database (the resource manager
// the stand-in XA connections talk to).
package standin.xa;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import oracle.jdbc.internal.OracleConnection;
import standin.db.Driver;
import standin.db.Transaction;

/**
 * The branches of one database by Xid. The work of a branch is one stand-in transaction: start
 * puts it on the connection (a new branch takes the connection's own, which must hold no local
 * work: XAER_OUTSIDE) and turns auto-commit off; end and suspend take it off again
 * (Driver.detach) and give back the auto-commit, so a connection can go on to other branches and
 * several connections can work in one branch (join, also at the same time). Ended work stays in
 * the database whatever happens to the connections: prepare answers XA_RDONLY for a branch
 * without work (and forgets it), and prepare, commit and rollback act on the held transaction,
 * from any XA resource of the database. Closing a connection while it is active in a branch rolls
 * that branch's work back (the branch can then only roll back, XA_RBCOMMFAIL); a shutdown of the
 * database rolls back every branch (prepared ones end heuristically rolled back). A branch with a
 * timeout is marked rollback-only once the timeout has passed, as seen by the next end,
 * start(join/resume), prepare or one-phase commit.
 */
final class ResourceManager
{
  private static final Map<String, ResourceManager> ALL = new HashMap<>();

  /** Where the branch stands. */
  private enum State { OPEN, PREPARED, HEURISTIC }

  /** A connection active (or suspended) in a branch, and the auto-commit it had before. */
  private static final class Part
  {
    final Connection conn;
    boolean autoCommit;
    boolean suspended;

    Part(Connection conn)
    {
      this.conn = conn;
    }
  }

  private static final class Branch
  {
    final BranchId xid;
    final long deadline;
    final Transaction tx;
    final List<Part> parts = new ArrayList<>();
    State state = State.OPEN;
    /** An XA_RB* code once the branch can only roll back; 0 otherwise. */
    int rollbackOnly;
    /** Set once the branch held work: an empty transaction after that means the work was lost. */
    boolean worked;

    Branch(BranchId xid, long deadline, Transaction tx)
    {
      this.xid = xid;
      this.deadline = deadline;
      this.tx = tx;
    }

    Part part(Connection c)
    {
      for (Part p : parts)
        if (p.conn == c)
          return p;
      return null;
    }
  }

  final String database;
  private final Map<BranchId, Branch> branches = new LinkedHashMap<>();

  private ResourceManager(String database)
  {
    this.database = database;
  }

  /** The resource manager of the database a stand-in connection is connected to. */
  static ResourceManager of(Connection c) throws SQLException
  {
    String url = ((OracleConnection) c).getURL();
    int at = url.indexOf('@');
    String name = (at < 0) ? standin.db.Database.DEFAULT_NAME : url.substring(at + 1).trim().toUpperCase(Locale.ROOT);
    synchronized (ALL) {
      return ALL.computeIfAbsent(name, ResourceManager::new);
    }
  }

  synchronized void start(Connection c, Xid xid, int flags, int timeoutSeconds) throws XAException
  {
    BranchId id = BranchId.of(xid);
    settle();
    if (flags != XAResource.TMNOFLAGS && flags != XAResource.TMJOIN && flags != XAResource.TMRESUME)
      throw error(XAException.XAER_INVAL, "start takes TMNOFLAGS, TMJOIN or TMRESUME, not " + flags);
    Branch b = branches.get(id);
    if (flags == XAResource.TMNOFLAGS) {
      if (b != null)
        throw error(XAException.XAER_DUPID, "branch " + id + " already exists");
      Part p = new Part(c);
      b = new Branch(id, timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0, enter(p, null));
      b.parts.add(p);
      branches.put(id, b);
      return;
    }
    if (b == null)
      throw error(XAException.XAER_NOTA, "no branch " + id);
    if (b.state != State.OPEN)
      throw error(XAException.XAER_PROTO, "branch " + id + " is " + b.state.name().toLowerCase(Locale.ROOT));
    checkRollbackOnly(b, false);
    Part p = b.part(c);
    if (flags == XAResource.TMRESUME ? (p == null || !p.suspended) : p != null)
      throw error(XAException.XAER_PROTO, "this connection is " + (p == null ? "not" : p.suspended ? "suspended" : "active")
          + " in branch " + id);
    if (p == null) {
      enter(p = new Part(c), b.tx);
      b.parts.add(p);
    } else {
      enter(p, b.tx);
      p.suspended = false;
    }
  }

  synchronized void end(Connection c, Xid xid, int flags) throws XAException
  {
    if (flags != XAResource.TMSUCCESS && flags != XAResource.TMFAIL && flags != XAResource.TMSUSPEND)
      throw error(XAException.XAER_INVAL, "end takes TMSUCCESS, TMFAIL or TMSUSPEND, not " + flags);
    BranchId id = BranchId.of(xid);
    settle();
    Branch b = branches.get(id);
    if (b == null)
      throw error(XAException.XAER_NOTA, "no branch " + id);
    Part p = b.part(c);
    if (p == null || (p.suspended && flags == XAResource.TMSUSPEND))
      throw error(XAException.XAER_PROTO, "this connection is not associated with branch " + id);
    if (!p.suspended)
      leave(b, p);
    if (flags == XAResource.TMSUSPEND) {
      p.suspended = true;
      return;
    }
    b.parts.remove(p);
    if (flags == XAResource.TMFAIL && b.rollbackOnly == 0)
      b.rollbackOnly = XAException.XA_RBROLLBACK;
    if (flags == XAResource.TMSUCCESS)
      checkRollbackOnly(b, false);
  }

  /** XA_RDONLY (and the branch is forgotten) when the branch holds no work, else XA_OK. */
  synchronized int prepare(Xid xid) throws XAException
  {
    Branch b = ended(xid, "prepared");
    checkRollbackOnly(b, true);
    if (b.tx.isEmpty()) {
      branches.remove(b.xid);
      return XAResource.XA_RDONLY;
    }
    b.state = State.PREPARED;
    return XAResource.XA_OK;
  }

  synchronized void commit(Xid xid, boolean onePhase) throws XAException
  {
    Branch b = known(xid);
    if (onePhase) {
      b = ended(xid, "committed in one phase");
      checkRollbackOnly(b, true);
    } else if (b.state != State.PREPARED) {
      throw error(XAException.XAER_PROTO, "branch " + b.xid + " is not prepared");
    }
    b.tx.commit();
    branches.remove(b.xid);
  }

  synchronized void rollback(Xid xid) throws XAException
  {
    Branch b = known(xid);
    for (Part p : b.parts)
      if (!p.suspended)
        throw error(XAException.XAER_PROTO, "branch " + b.xid + " is still active; end it first");
    b.tx.rollback();
    branches.remove(b.xid);
  }

  synchronized void forget(Xid xid) throws XAException
  {
    BranchId id = BranchId.of(xid);
    settle();
    Branch b = branches.get(id);
    if (b == null)
      throw error(XAException.XAER_NOTA, "no branch " + id);
    if (b.state != State.HEURISTIC)
      throw error(XAException.XAER_PROTO, "branch " + id + " was not completed heuristically");
    branches.remove(id);
  }

  /** Prepared and heuristically completed branches. */
  synchronized Xid[] recover()
  {
    settle();
    List<Xid> out = new ArrayList<>();
    for (Branch b : branches.values())
      if (b.state != State.OPEN)
        out.add(b.xid);
    return out.toArray(new Xid[0]);
  }

  /** A stand-in connection was closed: a branch it was active in lost its work. */
  synchronized void connectionClosed()
  {
    settle();
  }

  // ---------------------------------------------------------------- helpers

  /** A branch that is not heuristically completed (commit, rollback). */
  private Branch known(Xid xid) throws XAException
  {
    BranchId id = BranchId.of(xid);
    settle();
    Branch b = branches.get(id);
    if (b == null)
      throw error(XAException.XAER_NOTA, "no branch " + id);
    if (b.state == State.HEURISTIC)
      throw error(XAException.XA_HEURRB, "prepared branch " + id + " was rolled back when its database shut down");
    return b;
  }

  /** An open branch no connection is associated with (for prepare and one-phase commit). */
  private Branch ended(Xid xid, String what) throws XAException
  {
    Branch b = known(xid);
    if (b.state != State.OPEN)
      throw error(XAException.XAER_PROTO, "branch " + b.xid + " is already " + b.state.name().toLowerCase(Locale.ROOT));
    if (!b.parts.isEmpty())
      throw error(XAException.XAER_PROTO, "branch " + b.xid + " must be ended before it is " + what);
    return b;
  }

  /**
   * Throws the rollback code of a branch that can only roll back (a passed timeout makes it
   * so); when {@code complete}, rolls it back and forgets it first.
   */
  private void checkRollbackOnly(Branch b, boolean complete) throws XAException
  {
    if (b.rollbackOnly == 0 && b.deadline != 0 && System.currentTimeMillis() > b.deadline)
      b.rollbackOnly = XAException.XA_RBTIMEOUT;
    if (b.rollbackOnly == 0)
      return;
    if (complete) {
      b.tx.rollback();
      branches.remove(b.xid);
    }
    throw error(b.rollbackOnly, "branch " + b.xid + " was rolled back"
        + (b.rollbackOnly == XAException.XA_RBTIMEOUT ? " (timeout)" : ""));
  }

  /**
   * Notes work lost: a connection closed while active in a branch rolled the branch's work back;
   * a shutdown of the database rolled back all work (prepared branches then end heuristically).
   */
  private void settle()
  {
    for (Branch b : branches.values()) {
      for (Iterator<Part> i = b.parts.iterator(); i.hasNext();) {
        Part p = i.next();
        if (!isClosed(p.conn))
          continue;
        i.remove();
        if (!p.suspended && b.rollbackOnly == 0)
          b.rollbackOnly = XAException.XA_RBCOMMFAIL;
      }
      if (b.worked && b.tx.isEmpty()) {
        if (b.state == State.PREPARED)
          b.state = State.HEURISTIC;
        else if (b.rollbackOnly == 0)
          b.rollbackOnly = XAException.XA_RBCOMMFAIL;
      }
    }
  }

  /**
   * Puts the connection of {@code p} to work in {@code t} (null: its own transaction, for a new
   * branch) with auto-commit off; returns that transaction.
   */
  private Transaction enter(Part p, Transaction t) throws XAException
  {
    Connection c = p.conn;
    if (isClosed(c))
      throw error(XAException.XAER_RMFAIL, "the connection is closed");
    for (Branch o : branches.values()) {
      Part q = o.part(c);
      if (q != null && !q.suspended)
        throw error(XAException.XAER_PROTO, "the connection is already active in branch " + o.xid);
    }
    try {
      Transaction own = Driver.detach(c);
      if (!own.isEmpty()) {
        Driver.attach(c, own);
        throw error(XAException.XAER_OUTSIDE, "the connection has uncommitted local work");
      }
      t = (t == null) ? own : t;
      Driver.attach(c, t);
      p.autoCommit = c.getAutoCommit();
      c.setAutoCommit(false);
      return t;
    } catch (SQLException | IllegalStateException e) { // closed, or t of a database since shut down
      throw (XAException) error(XAException.XAER_RMFAIL, e.getMessage()).initCause(e);
    }
  }

  /** Takes the branch's work off the connection of {@code p} and gives it its auto-commit back. */
  private static void leave(Branch b, Part p) throws XAException
  {
    Driver.detach(p.conn);
    if (!b.tx.isEmpty())
      b.worked = true;
    try {
      p.conn.setAutoCommit(p.autoCommit);
    } catch (SQLException e) {
      throw (XAException) error(XAException.XAER_RMFAIL, e.getMessage()).initCause(e);
    }
  }

  private static boolean isClosed(Connection c)
  {
    try {
      return c.isClosed() || !c.isValid(0);
    } catch (SQLException e) {
      return true;
    }
  }

  static XAException error(int code, String message)
  {
    XAException e = new XAException(message);
    e.errorCode = code;
    return e;
  }
}
