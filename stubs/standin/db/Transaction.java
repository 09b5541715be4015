// Stand-in database: the open transaction of one connection.
package standin.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Work done on a connection that others see only after commit. Each change registers an
 * {@link Action}; commit and rollback run them in order, under the database lock, then wake
 * everyone waiting on the database (blocked dequeues). An XA branch holds its transaction
 * detached from any connection between end and start (Driver.detach/attach).
 */
public final class Transaction
{
  /** What a change does at commit and at rollback. */
  public interface Action
  {
    void commit();

    void rollback();
  }

  final Database db;
  private final List<Action> actions = new ArrayList<>();

  Transaction(Database db)
  {
    this.db = db;
  }

  /** Registers a change of this transaction (the caller holds the database lock). */
  public void add(Action a)
  {
    actions.add(a);
  }

  /** A point to roll back to (the number of changes so far). */
  int mark()
  {
    synchronized (db) {
      return actions.size();
    }
  }

  /** Undoes the changes made after {@code mark} (a failed statement undoes its own work). */
  void rollbackTo(int mark)
  {
    synchronized (db) {
      while (actions.size() > mark)
        actions.remove(actions.size() - 1).rollback();
      db.notifyAll();
    }
  }

  /** True when this transaction holds no change. */
  public boolean isEmpty()
  {
    synchronized (db) {
      return actions.isEmpty();
    }
  }

  public void commit()
  {
    finish(true);
  }

  public void rollback()
  {
    finish(false);
  }

  private void finish(boolean commit)
  {
    synchronized (db) {
      db.detached.remove(this);
      List<Action> todo = new ArrayList<>(actions);
      actions.clear();
      if (!commit)
        java.util.Collections.reverse(todo);
      for (Action a : todo) {
        if (commit)
          a.commit();
        else
          a.rollback();
      }
      db.notifyAll();
    }
  }

  /** True when this transaction has uncommitted work on {@code q}. */
  boolean touches(Queue q)
  {
    for (Message m : q.messages) {
      if (m.enqueuedBy == this)
        return true;
      for (Message.Delivery d : m.deliveries)
        if (d.lockedBy == this)
          return true;
    }
    return false;
  }
}
