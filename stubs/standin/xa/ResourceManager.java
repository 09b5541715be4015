// Stand-in database: the XA transaction branches of one stand-in database (the resource manager
// the stand-in XA connections talk to).
package standin.xa;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import oracle.jdbc.internal.OracleConnection;

/**
 * The branches of one database by Xid. The work of a branch is done in the transaction of the
 * stand-in connections that took part in it (a "part" per connection): start associates a
 * connection with the branch and turns its auto-commit off, end dissociates it, and prepare,
 * commit and rollback act on the transactions of all parts through the connections' own
 * commit and rollback. The stand-in keeps one transaction per connection, so a connection holds
 * at most one unfinished branch: until that branch is committed or rolled back it can join no
 * other, and closing it rolls its work back (a prepared branch then ends heuristically rolled
 * back). Prepare answers XA_OK even for a branch that did nothing: a stand-in transaction does
 * not tell whether it holds work. A branch with a timeout is marked rollback-only once the
 * timeout has passed, as seen by the next end, start(join/resume), prepare or one-phase commit.
 */
final class ResourceManager
{
  private static final Map<String, ResourceManager> ALL = new HashMap<>();

  /** Where a connection stands in its branch. */
  private enum Association { ACTIVE, SUSPENDED, IDLE }

  /** Where the branch stands. */
  private enum State { OPEN, PREPARED, HEURISTIC }

  private static final class Part
  {
    final Connection conn;
    final boolean autoCommit;
    Association association = Association.ACTIVE;

    Part(Connection conn, boolean autoCommit)
    {
      this.conn = conn;
      this.autoCommit = autoCommit;
    }
  }

  private static final class Branch
  {
    final BranchId xid;
    final long deadline;
    final List<Part> parts = new ArrayList<>();
    State state = State.OPEN;
    /** An XA_RB* code once the branch can only roll back; 0 otherwise. */
    int rollbackOnly;
    /** XA_HEURRB or XA_HEURMIX for a branch in state HEURISTIC. */
    int heuristic;

    Branch(BranchId xid, long deadline)
    {
      this.xid = xid;
      this.deadline = deadline;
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
    Branch b = branches.get(id);
    if (flags == XAResource.TMNOFLAGS) {
      if (b != null)
        throw error(XAException.XAER_DUPID, "branch " + id + " already exists");
      checkFree(c);
      b = new Branch(id, timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0);
      b.parts.add(associate(c));
      branches.put(id, b);
      return;
    }
    if (flags != XAResource.TMJOIN && flags != XAResource.TMRESUME)
      throw error(XAException.XAER_INVAL, "start takes TMNOFLAGS, TMJOIN or TMRESUME, not " + flags);
    if (b == null)
      throw error(XAException.XAER_NOTA, "no branch " + id);
    if (b.state != State.OPEN)
      throw error(XAException.XAER_PROTO, "branch " + id + " is " + b.state.name().toLowerCase(Locale.ROOT));
    checkRollbackOnly(b, false);
    Part p = b.part(c);
    if (flags == XAResource.TMRESUME) {
      if (p == null || p.association != Association.SUSPENDED)
        throw error(XAException.XAER_PROTO, "branch " + id + " is not suspended on this connection");
      p.association = Association.ACTIVE;
    } else if (p == null) {
      checkFree(c);
      b.parts.add(associate(c));
    } else if (p.association == Association.IDLE) {
      p.association = Association.ACTIVE;
    } else {
      throw error(XAException.XAER_PROTO, "this connection is " + p.association.name().toLowerCase(Locale.ROOT)
          + " in branch " + id);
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
    if (p == null || p.association == Association.IDLE
        || (p.association == Association.SUSPENDED && flags == XAResource.TMSUSPEND))
      throw error(XAException.XAER_PROTO, "this connection is not associated with branch " + id);
    if (flags == XAResource.TMSUSPEND) {
      p.association = Association.SUSPENDED;
      return;
    }
    p.association = Association.IDLE;
    if (flags == XAResource.TMFAIL && b.rollbackOnly == 0)
      b.rollbackOnly = XAException.XA_RBROLLBACK;
    if (flags == XAResource.TMSUCCESS)
      checkRollbackOnly(b, false);
  }

  synchronized int prepare(Xid xid) throws XAException
  {
    Branch b = open(xid, "prepared");
    checkRollbackOnly(b, true);
    b.state = State.PREPARED;
    return XAResource.XA_OK;
  }

  synchronized void commit(Xid xid, boolean onePhase) throws XAException
  {
    BranchId id = BranchId.of(xid);
    settle();
    Branch b = branches.get(id);
    if (b == null)
      throw error(XAException.XAER_NOTA, "no branch " + id);
    if (b.state == State.HEURISTIC)
      throw error(b.heuristic, "branch " + id + " was rolled back when its connection closed");
    if (onePhase) {
      b = open(xid, "committed in one phase");
      checkRollbackOnly(b, true);
    } else if (b.state != State.PREPARED) {
      throw error(XAException.XAER_PROTO, "branch " + id + " is not prepared");
    }
    int lost = finish(b, true);
    if (lost > 0) {
      // Work of a part whose connection closed after prepare is gone.
      b.state = State.HEURISTIC;
      b.heuristic = (lost == b.parts.size()) ? XAException.XA_HEURRB : XAException.XA_HEURMIX;
      throw error(b.heuristic, "the work of " + lost + " connection(s) of branch " + id + " was lost");
    }
    branches.remove(id);
  }

  synchronized void rollback(Xid xid) throws XAException
  {
    BranchId id = BranchId.of(xid);
    settle();
    Branch b = branches.get(id);
    if (b == null)
      throw error(XAException.XAER_NOTA, "no branch " + id);
    if (b.state == State.HEURISTIC)
      throw error(b.heuristic, "branch " + id + " was already completed heuristically");
    for (Part p : b.parts)
      if (p.association == Association.ACTIVE)
        throw error(XAException.XAER_PROTO, "branch " + id + " is still active; end it first");
    finish(b, false);
    branches.remove(id);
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

  /** A stand-in connection was closed: what its transaction held is gone. */
  synchronized void connectionClosed()
  {
    settle();
  }

  // ---------------------------------------------------------------- helpers

  /** An open branch all of whose parts are ended (for prepare and one-phase commit). */
  private Branch open(Xid xid, String what) throws XAException
  {
    BranchId id = BranchId.of(xid);
    settle();
    Branch b = branches.get(id);
    if (b == null)
      throw error(XAException.XAER_NOTA, "no branch " + id);
    if (b.state != State.OPEN)
      throw error(XAException.XAER_PROTO, "branch " + id + " is already " + b.state.name().toLowerCase(Locale.ROOT));
    for (Part p : b.parts)
      if (p.association != Association.IDLE)
        throw error(XAException.XAER_PROTO, "branch " + id + " must be ended before it is " + what);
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
      finish(b, false);
      branches.remove(b.xid);
    }
    throw error(b.rollbackOnly, "branch " + b.xid + " was rolled back"
        + (b.rollbackOnly == XAException.XA_RBTIMEOUT ? " (timeout)" : ""));
  }

  /** Marks branches of closed connections: their work was rolled back by the close. */
  private void settle()
  {
    for (Branch b : branches.values()) {
      int closed = 0;
      for (Part p : b.parts)
        if (isClosed(p.conn))
          closed++;
      if (closed == 0)
        continue;
      if (b.state == State.OPEN && b.rollbackOnly == 0)
        b.rollbackOnly = XAException.XA_RBCOMMFAIL;
      else if (b.state == State.PREPARED && closed == b.parts.size()) {
        b.state = State.HEURISTIC;
        b.heuristic = XAException.XA_HEURRB;
      }
    }
  }

  /**
   * Commits or rolls back the transaction of every part that is still connected and gives each
   * its auto-commit back; returns the number of parts whose connection had closed.
   */
  private int finish(Branch b, boolean commit) throws XAException
  {
    int lost = 0;
    for (Part p : b.parts) {
      if (isClosed(p.conn)) {
        lost++;
        continue;
      }
      try {
        if (commit)
          p.conn.commit();
        else
          p.conn.rollback();
        p.conn.setAutoCommit(p.autoCommit);
      } catch (SQLException e) {
        throw (XAException) error(XAException.XAER_RMFAIL, "branch " + b.xid + ": " + e.getMessage()).initCause(e);
      }
    }
    return lost;
  }

  /** A new part of {@code c}: work on it now goes to its transaction, not committed per statement. */
  private static Part associate(Connection c) throws XAException
  {
    try {
      Part p = new Part(c, c.getAutoCommit());
      c.setAutoCommit(false);
      return p;
    } catch (SQLException e) {
      throw (XAException) error(XAException.XAER_RMFAIL, e.getMessage()).initCause(e);
    }
  }

  /** Refuses a connection that takes part in an unfinished branch. */
  private void checkFree(Connection c) throws XAException
  {
    if (isClosed(c))
      throw error(XAException.XAER_RMFAIL, "the connection is closed");
    for (Branch b : branches.values()) {
      if (b.state == State.HEURISTIC)
        continue;
      Part p = b.part(c);
      if (p == null)
        continue;
      if (p.association == Association.ACTIVE)
        throw error(XAException.XAER_PROTO, "the connection is already associated with branch " + b.xid);
      throw error(XAException.XAER_RMERR, "the connection still holds the work of branch " + b.xid
          + " (one unfinished branch per connection in the stand-in)");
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
