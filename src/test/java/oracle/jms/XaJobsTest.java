/*
 * Drives XA through the library: xaConnection opens a started XA queue connection from the URL
 * factory and records it so closeXaConnections can close it after each test, and xaSession opens a
 * session on a new one. Tests move the session's XAResource through start, end, prepare, commit
 * and rollback using Xids from xid(), do work in the branch with that session's producer or
 * consumer, and check visibility with a plain consumer on the fixture's non-XA session. Later
 * tests cover recovery from another connection, XA error codes for calls in the wrong order, the
 * branch timeout, a prepared branch outliving its connection, and the emulated resource used with
 * a DataSource and with a container transaction manager looked up through JNDI.
 */
package oracle.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.jms.MessageConsumer;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.XAConnection;
import jakarta.jms.XAQueueConnection;
import jakarta.jms.XAQueueSession;
import jakarta.jms.XASession;
import jakarta.transaction.RollbackException;
import jakarta.transaction.Transaction;
import jakarta.transaction.TransactionManager;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import oracle.jdbc.internal.OracleConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * XA through the library: XA factories, connections and sessions whose XAResource runs
 * branches in the stand-in database's transactions, checked by a plain consumer on another
 * connection; and the emulated XA resource used when there is no XA connection.
 */
class XaJobsTest extends JobFixture
{
  /**
   * Static, so every Xid made in the JVM gets a distinct global transaction id.
   */
  private static final AtomicInteger XIDS = new AtomicInteger();
  /**
   * XA connections a test opened; they are closed after each test.
   */
  private final List<jakarta.jms.Connection> xaConnections = new ArrayList<>();

  @AfterEach
  void closeXaConnections() throws Exception
  {
    for (jakarta.jms.Connection c : xaConnections)
      c.close();
  }

  /** A started XA queue connection from the URL factory. */
  private XAQueueConnection xaConnection() throws Exception
  {
    // Recorded before start, so a connection whose start throws is still closed afterwards.
    XAQueueConnection c = AQjmsFactory.getXAQueueConnectionFactory(url(), credentials()).createXAQueueConnection();
    xaConnections.add(c);
    c.start();
    return c;
  }

  private XAQueueSession xaSession() throws Exception
  {
    // Each call opens a new connection, so two calls give resources on separate connections.
    return xaConnection().createXAQueueSession();
  }

  /** Sends {@code text} to {@code q} in branch {@code x} of {@code s} and ends the branch. */
  private static void sendInBranch(XASession s, Xid x, Queue q, String text) throws Exception
  {
    // TMNOFLAGS begins a new branch; the send belongs to it, and TMSUCCESS ends the association,
    // leaving the branch ready for prepare or commit.
    s.getXAResource().start(x, XAResource.TMNOFLAGS);
    s.createProducer(q).send(s.createTextMessage(text));
    s.getXAResource().end(x, XAResource.TMSUCCESS);
  }

  private static Xid xid()
  {
    // For example "xa-jobs-3" as ASCII bytes; the branch qualifier is the single byte 1.
    byte[] gtrid = ("xa-jobs-" + XIDS.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
    return new TestXid(gtrid, new byte[] { 1 });
  }

  private static boolean contains(Xid[] found, Xid x)
  {
    // Recovered Xids are other objects, and byte arrays compare by identity with equals, so the
    // fields are compared by value.
    for (Xid f : found)
      if (f.getFormatId() == x.getFormatId() && Arrays.equals(f.getGlobalTransactionId(), x.getGlobalTransactionId())
          && Arrays.equals(f.getBranchQualifier(), x.getBranchQualifier()))
        return true;
    return false;
  }

  private static void assertXaError(int code, Executable call)
  {
    // Checks the errorCode field of the XAException the call throws.
    assertEquals(code, assertThrows(XAException.class, call).errorCode);
  }

  private static String text(jakarta.jms.Message m) throws Exception
  {
    // Returns null for null, so a timed-out receive compares as null.
    return (m == null) ? null : ((TextMessage) m).getText();
  }

  // ---------------------------------------------------------------- connections

  @Test
  void xaSessionRunsOnTheStandInConnectionInXaMode() throws Exception
  {
    XAQueueSession xs = xaSession();
    assertInstanceOf(AQjmsXAResource.class, xs.getXAResource());
    java.sql.Connection db = ((AQjmsSession) xs).getDBConnection();
    // The XA session's database connection is in XA mode, while the fixture's plain one is not.
    assertTrue(((OracleConnection) db).getUsingXAFlag());
    assertFalse(((OracleConnection) session.getDBConnection()).getUsingXAFlag());
    // An XA session reports SESSION_TRANSACTED.
    assertEquals(Session.SESSION_TRANSACTED, xs.getAcknowledgeMode());

    XAConnection generic = AQjmsFactory.getXAConnectionFactory(url(), credentials()).createXAConnection();
    xaConnections.add(generic);
    XAResource other = generic.createXASession().getXAResource();
    // A generic XA factory with the same URL and credentials counts as the same resource manager.
    assertTrue(xs.getXAResource().isSameRM(other));
    // Appending "_OTHER" to the URL gives a connection that isSameRM rejects.
    XAConnection elsewhere = AQjmsFactory.getXAConnectionFactory(url() + "_OTHER", credentials()).createXAConnection();
    xaConnections.add(elsewhere);
    assertFalse(xs.getXAResource().isSameRM(elsewhere.createXASession().getXAResource()));
  }

  // ---------------------------------------------------------------- completion

  @Test
  void twoPhaseCommitShowsTheSendOnlyAfterCommit() throws Exception
  {
    Queue q = createQueue(TEXT);
    XAQueueSession xs = xaSession();
    XAResource r = xs.getXAResource();
    Xid x = xid();
    sendInBranch(xs, x, q, "two-phase");
    MessageConsumer plain = session.createConsumer(q);
    // The branch has ended but is not prepared, so the send is not visible.
    assertNull(plain.receiveNoWait());
    // Prepare returns XA_OK because the branch did work; the message stays hidden until commit(x,
    // false).
    assertEquals(XAResource.XA_OK, r.prepare(x));
    assertNull(plain.receiveNoWait());
    r.commit(x, false);
    assertEquals("two-phase", text(plain.receive(5000)));
  }

  @Test
  void onePhaseCommitShowsTheSend() throws Exception
  {
    Queue q = createQueue(TEXT);
    XAQueueSession xs = xaSession();
    Xid x = xid();
    sendInBranch(xs, x, q, "one-phase");
    MessageConsumer plain = session.createConsumer(q);
    assertNull(plain.receiveNoWait());
    // onePhase true commits without a prepare.
    xs.getXAResource().commit(x, true);
    assertEquals("one-phase", text(plain.receive(5000)));
  }

  @Test
  void rolledBackSendsAreNeverSeen() throws Exception
  {
    Queue q = createQueue(TEXT);
    XAQueueSession xs = xaSession();
    XAResource r = xs.getXAResource();
    Xid ended = xid();
    sendInBranch(xs, ended, q, "rolled back after end");
    // Rolled back after end and no prepare.
    r.rollback(ended);
    Xid prepared = xid();
    sendInBranch(xs, prepared, q, "rolled back after prepare");
    r.prepare(prepared);
    // Rolled back after a successful prepare.
    r.rollback(prepared);
    Xid failed = xid();
    r.start(failed, XAResource.TMNOFLAGS);
    xs.createProducer(q).send(xs.createTextMessage("failed"));
    // TMFAIL marks the branch rollback-only, so its prepare fails with XA_RBROLLBACK.
    r.end(failed, XAResource.TMFAIL);
    assertXaError(XAException.XA_RBROLLBACK, () -> r.prepare(failed));
    // None of the three sends is seen within 300 ms.
    assertNull(session.createConsumer(q).receive(300));
  }

  @Test
  void receiveInABranchIsUndoneByRollbackAndKeptByCommit() throws Exception
  {
    Queue q = createQueue(TEXT);
    session.createProducer(q).send(session.createTextMessage("taken"));
    XAQueueSession xs = xaSession();
    XAResource r = xs.getXAResource();
    MessageConsumer xaConsumer = xs.createConsumer(q);
    Xid undone = xid();
    r.start(undone, XAResource.TMNOFLAGS);
    assertEquals("taken", text(xaConsumer.receive(5000)));
    r.end(undone, XAResource.TMSUCCESS);
    // The rollback puts "taken" back, so the next branch receives it again.
    r.rollback(undone);
    Xid kept = xid();
    r.start(kept, XAResource.TMNOFLAGS);
    assertEquals("taken", text(xaConsumer.receive(5000)));
    r.end(kept, XAResource.TMSUCCESS);
    r.commit(kept, true);
    // The commit kept the removal, so the queue is empty.
    assertNull(session.createConsumer(q).receive(300));
  }

  @Test
  void recoverListsPreparedBranchesForAnyConnectionToComplete() throws Exception
  {
    Queue q = createQueue(TEXT);
    XAQueueSession xs = xaSession();
    Xid x = xid();
    sendInBranch(xs, x, q, "recovered");
    xs.getXAResource().prepare(x);

    XAResource other = xaSession().getXAResource();
    // TMSTARTRSCAN begins a scan, which lists the branch prepared on the first connection.
    Xid[] found = other.recover(XAResource.TMSTARTRSCAN);
    assertTrue(contains(found, x));
    // Ending the scan returns no further Xids.
    assertEquals(0, other.recover(XAResource.TMENDRSCAN).length);
    // TMNOFLAGS with no scan open is XAER_INVAL.
    assertXaError(XAException.XAER_INVAL, () -> other.recover(XAResource.TMNOFLAGS));
    Xid same = Arrays.stream(found).filter(f -> contains(new Xid[] { x }, f)).findFirst().get();
    // Commits with the recovered Xid, not the original object, from a connection that never worked
    // in the branch.
    other.commit(same, false);
    assertEquals("recovered", text(session.createConsumer(q).receive(5000)));
    // Both flags in one call run a whole scan; the committed branch is no longer listed.
    assertFalse(contains(other.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN), x));
  }

  // ---------------------------------------------------------------- association

  @Test
  void suspendResumeAndJoinFromAnotherConnection() throws Exception
  {
    Queue q = createQueue(TEXT);
    XAQueueSession first = xaSession();
    XAQueueSession second = xaSession();
    XAResource r1 = first.getXAResource();
    XAResource r2 = second.getXAResource();
    Xid x = xid();
    r1.start(x, XAResource.TMNOFLAGS);
    // Suspending and resuming keep the branch on the same resource.
    r1.end(x, XAResource.TMSUSPEND);
    r1.start(x, XAResource.TMRESUME);
    first.createProducer(q).send(first.createTextMessage("first"));
    r1.end(x, XAResource.TMSUCCESS);
    // TMJOIN lets the second connection add work to the same branch after the first ended it.
    r2.start(x, XAResource.TMJOIN);
    second.createProducer(q).send(second.createTextMessage("second"));
    r2.end(x, XAResource.TMSUCCESS);
    MessageConsumer plain = session.createConsumer(q);
    // Prepared through r2 and committed through r1: either resource completes the joined branch.
    assertEquals(XAResource.XA_OK, r2.prepare(x));
    assertNull(plain.receiveNoWait());
    r1.commit(x, false);
    List<String> got = new ArrayList<>(List.of(text(plain.receive(5000)), text(plain.receive(5000))));
    // Sorted because the test does not fix the order of the two connections' messages.
    got.sort(null);
    assertEquals(List.of("first", "second"), got);
  }

  @Test
  void wrongOrderAndUnknownBranchesGiveXaCodes() throws Exception
  {
    Queue q = createQueue(TEXT);
    XAQueueSession xs = xaSession();
    XAResource r = xs.getXAResource();
    XAResource other = xaSession().getXAResource();
    Xid unknown = xid();
    // Every completion call on a branch never started gives XAER_NOTA.
    assertXaError(XAException.XAER_NOTA, () -> r.commit(unknown, true));
    assertXaError(XAException.XAER_NOTA, () -> r.rollback(unknown));
    assertXaError(XAException.XAER_NOTA, () -> r.prepare(unknown));
    assertXaError(XAException.XAER_NOTA, () -> r.end(unknown, XAResource.TMSUCCESS));
    assertXaError(XAException.XAER_NOTA, () -> r.forget(unknown));
    // A scan flag is not a valid start flag, giving XAER_INVAL.
    assertXaError(XAException.XAER_INVAL, () -> r.start(unknown, XAResource.TMSTARTRSCAN));

    Xid x = xid();
    r.start(x, XAResource.TMNOFLAGS);
    xs.createProducer(q).send(xs.createTextMessage("work"));
    // Another resource starting an active Xid gets XAER_DUPID.
    assertXaError(XAException.XAER_DUPID, () -> other.start(x, XAResource.TMNOFLAGS));
    // While x is active on r, starting another branch, completing x, or ending it from another
    // resource are XAER_PROTO.
    assertXaError(XAException.XAER_PROTO, () -> r.start(xid(), XAResource.TMNOFLAGS));
    assertXaError(XAException.XAER_PROTO, () -> r.prepare(x));
    assertXaError(XAException.XAER_PROTO, () -> r.commit(x, true));
    assertXaError(XAException.XAER_PROTO, () -> r.rollback(x));
    assertXaError(XAException.XAER_PROTO, () -> other.end(x, XAResource.TMSUCCESS));
    r.end(x, XAResource.TMSUCCESS);
    // After end, a two-phase commit without prepare is XAER_PROTO.
    assertXaError(XAException.XAER_PROTO, () -> r.commit(x, false));
    r.prepare(x);
    // After prepare, a one-phase commit, a second prepare and forget are XAER_PROTO.
    assertXaError(XAException.XAER_PROTO, () -> r.commit(x, true));
    assertXaError(XAException.XAER_PROTO, () -> r.prepare(x));
    assertXaError(XAException.XAER_PROTO, () -> r.forget(x));
    r.rollback(x);
    // Once rolled back the branch is gone, so commit gives XAER_NOTA.
    assertXaError(XAException.XAER_NOTA, () -> r.commit(x, false));
  }

  @Test
  void passedTimeoutRollsTheBranchBack() throws Exception
  {
    Queue q = createQueue(TEXT);
    XAQueueSession xs = xaSession();
    XAResource r = xs.getXAResource();
    // A negative timeout is XAER_INVAL; 1 is accepted and read back.
    assertXaError(XAException.XAER_INVAL, () -> r.setTransactionTimeout(-1));
    assertTrue(r.setTransactionTimeout(1));
    assertEquals(1, r.getTransactionTimeout());
    Xid x = xid();
    r.start(x, XAResource.TMNOFLAGS);
    xs.createProducer(q).send(xs.createTextMessage("too late"));
    // 1200 ms exceeds the 1-second timeout, so end reports XA_RBTIMEOUT and the branch is then
    // rolled back.
    Thread.sleep(1200);
    assertXaError(XAException.XA_RBTIMEOUT, () -> r.end(x, XAResource.TMSUCCESS));
    r.rollback(x);
    assertNull(session.createConsumer(q).receive(300));
  }

  @Test
  void emptyBranchesPrepareReadOnlyAndAConnectionHoldsSeveralBranches() throws Exception
  {
    Queue q = createQueue(TEXT);
    XAQueueSession xs = xaSession();
    XAResource r = xs.getXAResource();
    Xid empty = xid();
    r.start(empty, XAResource.TMNOFLAGS);
    r.end(empty, XAResource.TMSUCCESS);
    // A branch with no work prepares as XA_RDONLY and is completed by it, so a later commit gives
    // XAER_NOTA.
    assertEquals(XAResource.XA_RDONLY, r.prepare(empty));
    assertXaError(XAException.XAER_NOTA, () -> r.commit(empty, false));

    Xid a = xid(), b = xid();
    sendInBranch(xs, a, q, "a");
    r.start(b, XAResource.TMNOFLAGS);
    r.end(b, XAResource.TMSUSPEND);
    // Another branch becomes active while b is suspended, so resuming b is XAER_PROTO.
    xs.getXAResource().start(xid(), XAResource.TMNOFLAGS);
    assertXaError(XAException.XAER_PROTO, () -> r.start(b, XAResource.TMRESUME));
    MessageConsumer plain = session.createConsumer(q);
    // The suspended b and the ended a are still held by the connection and complete independently.
    r.rollback(b);
    r.commit(a, true);
    assertEquals("a", text(plain.receive(5000)));
  }

  @Test
  void preparedBranchOutlivesItsConnection() throws Exception
  {
    Queue q = createQueue(TEXT);
    XAQueueConnection c = xaConnection();
    XAQueueSession xs = c.createXAQueueSession();
    Xid x = xid();
    sendInBranch(xs, x, q, "kept");
    assertEquals(XAResource.XA_OK, xs.getXAResource().prepare(x));
    // The prepared branch remains after its connection closes.
    c.close();
    java.sql.CallableStatement stop = session.getDBConnection().prepareCall(
        "begin dbms_aqadm.stop_queue(queue_name => ?, enqueue => false, dequeue => true, wait => false); end;");
    stop.setString(1, ((AQjmsDestination) q).getCompleteName());
    // The stop_queue call fails with error 24210 after the close; the prepared branch is then
    // recovered from a new connection.
    assertEquals(24210, assertThrows(SQLException.class, stop::execute).getErrorCode());
    XAResource other = xaSession().getXAResource();
    Xid[] found = other.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
    assertTrue(contains(found, x));
    other.commit(Arrays.stream(found).filter(f -> contains(new Xid[] { x }, f)).findFirst().get(), false);
    assertEquals("kept", text(session.createConsumer(q).receive(5000)));
    assertFalse(contains(other.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN), x));
  }

  // ---------------------------------------------------------------- emulated XA

  @Test
  void withoutAnXaConnectionTheSessionCompletesThroughTheEmulatedResource() throws Exception
  {
    // The library's emulated-XA setting is on in this environment.
    assertTrue(AQjmsConstants.useEmulatedXA());
    // A DataSource proxy: getConnection opens a plain DriverManager connection, hashCode and
    // equals use identity, and any other method throws.
    DataSource ds = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DataSource.class },
        (p, m, a) -> {
          switch (m.getName()) {
            case "getConnection": return DriverManager.getConnection(url(), USER, PASSWORD);
            case "hashCode": return System.identityHashCode(p);
            case "equals": return p == a[0];
            case "toString": return "test data source";
            default: throw new UnsupportedOperationException(m.getName());
          }
        });
    // The XA factory built from the data source, with null as its second argument.
    XAQueueConnection c = AQjmsFactory.getXAQueueConnectionFactory(ds, null).createXAQueueConnection();
    xaConnections.add(c);
    XAQueueSession xs = c.createXAQueueSession();
    XAResource r = xs.getXAResource();
    // Without an XA connection the resource is the emulated one, the connection is not in XA mode,
    // and recover lists nothing.
    assertInstanceOf(AQjmsEmulatedXAResource.class, r);
    assertFalse(((OracleConnection) ((AQjmsSession) xs).getDBConnection()).getUsingXAFlag());
    assertEquals(0, r.recover(XAResource.TMSTARTRSCAN).length);

    Queue q = createQueue(TEXT);
    MessageConsumer plain = session.createConsumer(q);
    Xid kept = xid();
    r.start(kept, XAResource.TMNOFLAGS);
    xs.createProducer(q).send(xs.createTextMessage("kept"));
    r.end(kept, XAResource.TMSUCCESS);
    // Prepare still returns XA_OK and the send stays hidden until commit.
    assertEquals(XAResource.XA_OK, r.prepare(kept));
    assertNull(plain.receiveNoWait());
    r.commit(kept, false);
    assertEquals("kept", text(plain.receive(5000)));
    Xid dropped = xid();
    r.start(dropped, XAResource.TMNOFLAGS);
    xs.createProducer(q).send(xs.createTextMessage("dropped"));
    r.end(dropped, XAResource.TMSUCCESS);
    // The rolled-back send never appears within 300 ms.
    r.rollback(dropped);
    assertNull(plain.receive(300));
  }

  /**
   * With a container's transaction manager (found in JNDI), the session registers with each
   * global transaction it works in, also after one that refused the registration.
   */
  @Test
  void emulatedXaRegistersWithEachContainerTransaction() throws Exception
  {
    List<Object> registered = new ArrayList<>();
    Transaction[] current = { null };
    // The refusing transaction throws RollbackException on registerSynchronization; the accepting
    // one records its argument.
    Transaction refusing = transaction(a -> { throw new RollbackException("marked rollback-only"); });
    Transaction accepting = transaction(registered::add);
    // Every manager method returns current[0], so the test picks the transaction the session sees
    // by setting that slot.
    ContainerContext.tm = (TransactionManager) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { TransactionManager.class }, (p, m, a) -> current[0]);
    // Makes JNDI use ContainerContext; the previous value is restored in the finally block.
    String old = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContainerContext.class.getName());
    try {
      withFreshLibrary("oracle.jms.useEmulatedXA", c -> {
        Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
        current[0] = refusing;
        // The session registers with the current transaction here, and the refusal surfaces as a
        // JMSException.
        assertThrows(jakarta.jms.JMSException.class, s::getAcknowledgeMode);
        current[0] = accepting;
        assertEquals(Session.SESSION_TRANSACTED, s.getAcknowledgeMode());
        // The next transaction accepts, so exactly one registration is recorded and the session
        // reports SESSION_TRANSACTED.
        assertEquals(1, registered.size(), "the session did not register with the next transaction");
        // Cleared so later calls see no transaction.
        current[0] = null;
      });
    } finally {
      if (old == null)
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
      else
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, old);
    }
  }

  /**
   * Lets a lambda throw a checked exception such as RollbackException.
   */
  interface Registration
  {
    void register(Object synchronization) throws Exception;
  }

  /**
   * A Transaction proxy: registerSynchronization goes to registration, hashCode and equals use
   * identity, and any other method returns the string "test transaction".
   */
  private Transaction transaction(Registration registration)
  {
    return (Transaction) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Transaction.class },
        (p, m, a) -> {
          switch (m.getName()) {
            case "registerSynchronization": registration.register(a[0]); return null;
            case "hashCode": return System.identityHashCode(p);
            case "equals": return p == a[0];
            default: return "test transaction";
          }
        });
  }

  /** The JNDI of a container that holds its transaction manager. */
  public static class ContainerContext implements InitialContextFactory
  {
    /**
     * Set by the test and returned by every context lookup.
     */
    static TransactionManager tm;

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment)
    {
      // lookup returns tm for any name; every other Context method returns null.
      return (Context) Proxy.newProxyInstance(ContainerContext.class.getClassLoader(), new Class<?>[] { Context.class },
          (p, m, a) -> "lookup".equals(m.getName()) ? tm : null);
    }
  }

  /** An Xid as a transaction manager makes one. */
  private record TestXid(byte[] gtrid, byte[] bqual) implements Xid
  {
    @Override
    public int getFormatId()
    {
      // One fixed format id for every test Xid; contains compares it with the ids found.
      return 0x4a4d53;
    }

    @Override
    public byte[] getGlobalTransactionId()
    {
      return gtrid;
    }

    @Override
    public byte[] getBranchQualifier()
    {
      return bqual;
    }
  }
}
