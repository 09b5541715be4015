// Stand-in database: the error numbers it refuses requests with.
package standin.db;

import java.sql.SQLException;

/**
 * Refusals are SQLExceptions whose vendor code is the number below and whose message is
 * "code: text". The numbers the library tests for (see the notes on what it reads back) are
 * the ones it expects; the others only need to be distinct.
 */
final class Errors
{
  static final int CANCELLED = 1013;            // a waiting call was cancelled
  static final int BAD_LOGON = 1017;            // user name or password refused
  static final int NO_PRIVILEGE = 1031;         // insufficient privileges
  static final int NO_DATA = 1403;              // no such row (transformation lookup)
  static final int NOT_GRANTED = 1927;          // revoke of a privilege that was not granted
  static final int UNKNOWN_PROCEDURE = 6550;    // statement names a procedure the stand-in lacks
  static final int BAD_STATEMENT = 900;         // statement text the stand-in cannot read
  static final int BAD_TYPE = 902;              // an object type that does not exist
  static final int QUEUE_TABLE_EXISTS = 24001;
  static final int QUEUE_TABLE_MISSING = 24002;
  static final int QUEUE_TABLE_IN_USE = 24005;  // queue table still holds queues (no force)
  static final int QUEUE_EXISTS = 24006;
  static final int QUEUE_MISSING = 24010;
  static final int QUEUE_NOT_STOPPED = 24011;
  static final int BAD_ARGUMENT = 24015;        // an argument is missing or has a wrong value
  static final int NO_RECIPIENTS = 24033;       // multi-consumer enqueue without any recipient
  static final int SUBSCRIBER_EXISTS = 24034;
  static final int SUBSCRIBER_MISSING = 24035;
  static final int NOT_MULTI_CONSUMER = 24039;
  static final int SCHEDULE_EXISTS = 24041;
  static final int SCHEDULE_MISSING = 24042;
  static final int AGENT_MISSING = 24088;
  static final int AGENT_EXISTS = 24089;
  static final int QUEUE_BUSY = 24210;          // stop without wait while transactions are open
  static final int ENQUEUE_DISABLED = 25207;
  static final int PAYLOAD_MISMATCH = 25215;    // payload type and queue (or requested) type differ
  static final int DEQUEUE_DISABLED = 25226;
  static final int NO_MESSAGE = 25228;          // dequeue found no message within the wait
  static final int TRANSFORMATION_FAILED = 25229;
  static final int BAD_CONSUMER = 25231;        // consumer name missing (multi) or given (single consumer)
  static final int NO_MESSAGE_ID = 25263;       // no message with the given id
  static final int CONNECTION_LOST = 17002;
  static final int CONNECTION_CLOSED = 17008;

  private Errors()
  {
  }

  static SQLException error(int code, String text)
  {
    // Oracle's own server errors read "ORA-01017: ..." with a five-digit padded number; this stub
    // writes only the bare number before the colon.
    return new SQLException(code + ": " + text, code < 17000 || code >= 20000 ? "72000" : "08003", code);
  }
}
