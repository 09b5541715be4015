/*
 * Exercises the PL/SQL message handlers through static calls that take one-element arrays as OUT
 * parameters. It checks that bodies the handlers flush can be read by the client JMS message
 * classes, and that client bodies can be read by the handlers. Each test opens a handle with
 * clear_body or prepare, writes or reads values by numeric type code, flushes, and finally cleans
 * the handle. Failures come back as negative return codes. ExceptionHandler.get_exception then
 * describes the last failure as a database struct.
 */
package oracle.jms.plsql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.DriverManager;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleDriver;
import oracle.jdbc.OracleStruct;
import oracle.jms.AQjmsBytesMessage;
import oracle.jms.AQjmsMapMessage;
import oracle.jms.AQjmsSession;
import oracle.jms.AQjmsStreamMessage;
import oracle.sql.NUMBER;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Calls the PL/SQL handlers the way the database does (static calls, one-element arrays as OUT
 * parameters) and checks that their bodies read back in the JMS message classes and the other way
 * round. BLOBs and the SYS.AQ$_JMS_EXCEPTION struct come from the database's own connection
 * (jdbc:default:connection), here the stand-in's.
 */
class MsgHandlersTest
{
  /**
   * Common shape of the three handlers' static flush methods, so that one helper can drive each of
   * them through a method reference.
   */
  interface Flush
  {
    int flush(int msgIndex, int[] size, byte[][] bytes, OracleBlob[] blob);
  }

  /**
   * Flushes a body that must come back inline. The call must return 0 and leave the BLOB slot
   * empty, and the size OUT value must equal the array length; the inline bytes are returned.
   */
  private static byte[] flush(Flush handler, int msgIndex)
  {
    int[] size = new int[1];
    byte[][] bytes = new byte[1][];
    OracleBlob[] blob = new OracleBlob[1];
    assertEquals(0, handler.flush(msgIndex, size, bytes, blob));
    assertNull(blob[0]);
    assertEquals(size[0], bytes[0].length);
    return bytes[0];
  }

  /** A message built from a body the way the consumer does (package-level constructor). */
  private static Object received(Class<?> cls, byte[] body) throws Exception
  {
    // The (session, body) constructor is not public, so setAccessible is needed; the session
    // argument is passed as null.
    Constructor<?> ctor = cls.getDeclaredConstructor(AQjmsSession.class, byte[].class);
    ctor.setAccessible(true);
    return ctor.newInstance(null, body);
  }

  /**
   * Checks that the creating call returned 0 and hands back the handle it wrote to index[0], which
   * every later call in the test uses.
   */
  private static int newEntity(int rc, int[] index)
  {
    assertEquals(0, rc);
    return index[0];
  }

  /** The database's JVM has its driver registered; here the stand-in's. */
  @BeforeAll
  static void driver() throws Exception
  {
    // Registering the driver lets DriverManager resolve jdbc:default:connection, which the
    // handlers need for BLOBs and the exception struct.
    DriverManager.registerDriver(new OracleDriver());
  }

  @Test
  void bytesFromHandlersReadByClientAndHandlers() throws Exception
  {
    int[] id = new int[1];
    // Passing -1 asks for a new handle; a freshly cleared body reports mode 1.
    int h = newEntity(BytesMsgHandler.clear_body(-1, id), id);
    int[] mode = new int[1];
    assertEquals(0, BytesMsgHandler.get_mode(h, mode));
    assertEquals(1, mode[0]);

    // The type code chooses the encoding: codes 2, 3 and 6 are read back below as int, long and
    // boolean, in that order.
    assertEquals(0, BytesMsgHandler.write_number(h, new NUMBER(42), 2));
    assertEquals(0, BytesMsgHandler.write_number(h, new NUMBER(-7L), 3));
    assertEquals(0, BytesMsgHandler.write_number(h, new NUMBER(true), 6));
    // Only the first character goes into the body, because the client reads 'x' and then reads the
    // UTF string straight after it.
    assertEquals(0, BytesMsgHandler.write_char(h, "xyz"));
    assertEquals(0, BytesMsgHandler.write_utf(h, "hello"));
    // Offset 1 and length 2 write the bytes 2 and 3. readBytes into a 5-byte buffer therefore
    // returns 2, since the body ends there.
    assertEquals(0, BytesMsgHandler.write_bytes(h, new byte[] {1, 2, 3}, 1, 2));
    byte[] body = flush(BytesMsgHandler::flush, h);

    AQjmsBytesMessage msg = (AQjmsBytesMessage)received(AQjmsBytesMessage.class, body);
    assertEquals(42, msg.readInt());
    assertEquals(-7L, msg.readLong());
    assertTrue(msg.readBoolean());
    assertEquals('x', msg.readChar());
    assertEquals("hello", msg.readUTF());
    byte[] rest = new byte[5];
    assertEquals(2, msg.readBytes(rest));
    assertEquals(2, rest[0]);
    assertEquals(3, rest[1]);

    // reset switches the same handle to reading from the start, and the mode becomes 0, with no
    // new flush or prepare needed.
    assertEquals(0, BytesMsgHandler.reset(h));
    assertEquals(0, BytesMsgHandler.get_mode(h, mode));
    assertEquals(0, mode[0]);
    NUMBER[] num = new NUMBER[1];
    assertEquals(0, BytesMsgHandler.read_number(h, num, 2));
    assertEquals(42, num[0].intValue());
    assertEquals(0, BytesMsgHandler.read_number(h, num, 3));
    assertEquals(-7L, num[0].longValue());
    assertEquals(0, BytesMsgHandler.read_number(h, num, 6));
    assertTrue(num[0].booleanValue());
    String[] str = new String[1];
    assertEquals(0, BytesMsgHandler.read_char(h, str));
    assertEquals("x", str[0]);
    assertEquals(0, BytesMsgHandler.clean(h));
  }

  @Test
  void bytesFromClientReadByHandlers() throws Exception
  {
    AQjmsBytesMessage msg = new AQjmsBytesMessage();
    msg.writeShort((short)300);
    msg.writeDouble(2.5);
    msg.writeByte((byte)-1);

    int[] id = new int[1];
    // prepare with an inline body and a null BLOB opens a handle over bytes the client already
    // wrote.
    int h = newEntity(BytesMsgHandler.prepare(-1, id, msg.getBytesData(), null), id);
    NUMBER[] num = new NUMBER[1];
    assertEquals(0, BytesMsgHandler.read_number(h, num, 1));
    assertEquals(300, num[0].shortValue());
    assertEquals(0, BytesMsgHandler.read_number(h, num, 5));
    assertEquals(2.5, num[0].doubleValue());
    assertEquals(0, BytesMsgHandler.read_number(h, num, 10));   // unsigned byte
    assertEquals(255, num[0].intValue());
    // past the end: NULL and success
    assertEquals(0, BytesMsgHandler.read_number(h, num, 2));
    assertNull(num[0]);
    String[] str = new String[1];
    assertEquals(0, BytesMsgHandler.read_char(h, str));
    assertNull(str[0]);
    assertEquals(0, BytesMsgHandler.clean(h));
  }

  @Test
  void mapBothWays() throws Exception
  {
    int[] id = new int[1];
    // prepare with neither a body nor a BLOB yields an empty map for the test to fill.
    int h = newEntity(MapMsgHandler.prepare(-1, id, null, null), id);
    assertEquals(0, MapMsgHandler.set_number(h, "i", new NUMBER(5), 2));
    assertEquals(0, MapMsgHandler.set_number(h, "d", new NUMBER(1.25), 5));
    assertEquals(0, MapMsgHandler.set_string(h, "s", "12"));
    assertEquals(0, MapMsgHandler.set_char(h, "c", "q"));
    // Offset 0 and length 2 keep only 9 and 8, which is what the client's getBytes returns.
    assertEquals(0, MapMsgHandler.set_bytes(h, "b", new byte[] {9, 8, 7}, 0, 2));
    byte[] body = flush(MapMsgHandler::flush, h);

    AQjmsMapMessage msg = (AQjmsMapMessage)received(AQjmsMapMessage.class, body);
    assertEquals(5, msg.getInt("i"));
    assertEquals(1.25, msg.getDouble("d"));
    assertEquals("12", msg.getString("s"));
    assertEquals('q', msg.getChar("c"));
    assertArrayEquals(new byte[] {9, 8}, msg.getBytes("b"));

    // through the handlers, with the JMS conversions
    int h2 = newEntity(MapMsgHandler.prepare(-1, id, body, null), id);
    int[] size = new int[1];
    assertEquals(0, MapMsgHandler.get_size(h2, size));
    // One entry for each of the five set calls above.
    assertEquals(5, size[0]);
    NUMBER[] num = new NUMBER[1];
    assertEquals(0, MapMsgHandler.get_number(h2, "i", num, 3));   // int widens to long
    assertEquals(5L, num[0].longValue());
    assertEquals(0, MapMsgHandler.get_number(h2, "s", num, 2));   // string to int
    assertEquals(12, num[0].intValue());
    String[] str = new String[1];
    assertEquals(0, MapMsgHandler.get_char(h2, "c", str));
    assertEquals("q", str[0]);
    // item_exists answers through a boolean NUMBER; an absent name returns 0 with false rather
    // than an error code.
    assertEquals(0, MapMsgHandler.item_exists(h2, "zz", num));
    assertFalse(num[0].booleanValue());

    // client body read by the handlers
    AQjmsMapMessage out = new AQjmsMapMessage();
    out.setLong("n", 1234567890123L);
    out.setBoolean("t", true);
    // getBytesCont is not public; reflection fetches the map's body bytes so they can be handed to
    // prepare.
    Method bytesCont = AQjmsMapMessage.class.getDeclaredMethod("getBytesCont");
    bytesCont.setAccessible(true);
    // Passing h2 instead of -1 reloads that handle with the new body, so the same handle number
    // comes back.
    int h3 = newEntity(MapMsgHandler.prepare(h2, id, (byte[])bytesCont.invoke(out), null), id);
    assertEquals(h2, h3);
    assertEquals(0, MapMsgHandler.get_number(h3, "n", num, 3));
    assertEquals(1234567890123L, num[0].longValue());
    assertEquals(0, MapMsgHandler.get_number(h3, "t", num, 6));
    assertTrue(num[0].booleanValue());
    // Because h3 equals h2, these two calls release both handles the test opened.
    assertEquals(0, MapMsgHandler.clean(h));
    assertEquals(0, MapMsgHandler.clean(h3));
  }

  @Test
  void streamFromHandlersReadByClientAndHandlers() throws Exception
  {
    int[] id = new int[1];
    int h = newEntity(StreamMsgHandler.clear_body(-1, id), id);
    assertEquals(0, StreamMsgHandler.write_number(h, new NUMBER(7), 2));
    assertEquals(0, StreamMsgHandler.write_string(h, "12"));
    assertEquals(0, StreamMsgHandler.write_char(h, "q"));
    byte[] body = flush(StreamMsgHandler::flush, h);

    AQjmsStreamMessage msg = (AQjmsStreamMessage)received(AQjmsStreamMessage.class, body);
    assertEquals(7, msg.readInt());
    assertEquals("12", msg.readString());
    assertEquals('q', msg.readChar());

    assertEquals(0, StreamMsgHandler.reset(h));
    NUMBER[] num = new NUMBER[1];
    // Type code 3 reads the int that was written with code 2, widened to a long.
    assertEquals(0, StreamMsgHandler.read_number(h, num, 3));     // int widens to long
    assertEquals(7L, num[0].longValue());
    String[] str = new String[1];
    // a failed conversion leaves the value for the next read
    assertEquals(-24194, StreamMsgHandler.read_char(h, str));
    assertEquals(0, StreamMsgHandler.read_number(h, num, 2));
    assertEquals(12, num[0].intValue());
    assertEquals(0, StreamMsgHandler.read_char(h, str));
    assertEquals("q", str[0]);
    // past the end: an ordinary Java exception, which get_exception then describes
    assertEquals(-24197, StreamMsgHandler.read_number(h, num, 2));
    OracleStruct[] exp = new OracleStruct[1];
    int[] isNull = new int[1];
    // get_exception fills the struct for the most recent failure. An isNull of 0 means a struct
    // was returned, and attribute 1 holds the Java exception's class name.
    assertEquals(0, ExceptionHandler.get_exception(exp, isNull));
    assertEquals(0, isNull[0]);
    assertEquals("SYS.AQ$_JMS_EXCEPTION", exp[0].getSQLTypeName());
    assertEquals("java.io.EOFException", exp[0].getAttributes()[1]);
    assertEquals(0, StreamMsgHandler.clean(h));

    // a body holding a class other than the JMS value types is refused, not built
    ByteArrayOutputStream foreign = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(foreign)) {
      // A Date is not one of the value types a stream body may carry.
      out.writeObject(new java.util.Date(0));
    }
    int h2 = newEntity(StreamMsgHandler.prepare(-1, id, foreign.toByteArray(), null), id);
    // The refusal shows up on the first read, not at prepare, and returns the general
    // Java-exception code.
    assertEquals(-24197, StreamMsgHandler.read_string(h2, new OracleClob[1]));
    assertEquals(0, ExceptionHandler.get_exception(exp, isNull));
    assertEquals("java.io.InvalidClassException", exp[0].getAttributes()[1]);
    assertEquals(0, StreamMsgHandler.clean(h2));
  }

  /** A body over 2000 bytes goes out as a BLOB of the database's own connection and comes back in from one. */
  @Test
  void largeBodiesTravelAsBlobs() throws Exception
  {
    // 3000 bytes is over the 2000-byte inline limit. The values run through i modulo 256, so a
    // shifted or truncated copy fails the comparison.
    byte[] big = new byte[3000];
    for (int i = 0; i < big.length; i++)
      big[i] = (byte) i;
    int[] id = new int[1];
    int h = newEntity(BytesMsgHandler.clear_body(-1, id), id);
    assertEquals(0, BytesMsgHandler.write_bytes(h, big, 0, big.length));
    int[] size = new int[1];
    byte[][] bytes = new byte[1][];
    OracleBlob[] blob = new OracleBlob[1];
    // At this size, flush leaves the byte array null and returns the body in the BLOB, while size
    // still reports the full length.
    assertEquals(0, BytesMsgHandler.flush(h, size, bytes, blob));
    assertNull(bytes[0]);
    assertEquals(big.length, size[0]);

    // prepare takes the BLOB in place of an array, and reading yields another BLOB with the same
    // content.
    int r = newEntity(BytesMsgHandler.prepare(-1, id, null, blob[0]), id);
    OracleBlob[] read = new OracleBlob[1];
    int[] got = new int[1];
    assertEquals(0, BytesMsgHandler.read_bytes(r, read, big.length, got));
    assertEquals(big.length, got[0]);
    // BLOB positions in JDBC start at 1.
    assertArrayEquals(big, read[0].getBytes(1, big.length));
    assertEquals(0, BytesMsgHandler.clean(h));
    assertEquals(0, BytesMsgHandler.clean(r));
  }

  @Test
  void errorCodes() throws Exception
  {
    int[] id = new int[1];
    int h = newEntity(MapMsgHandler.clear_body(-1, id), id);
    assertEquals(0, MapMsgHandler.set_string(h, "s", "abc"));
    NUMBER[] num = new NUMBER[1];
    assertEquals(-24194, MapMsgHandler.get_number(h, "s", num, 2));   // wrong type
    assertEquals(0, MapMsgHandler.clean(h));
    // Using a handle after clean returns an error code instead of reaching a message.
    assertEquals(-24198, MapMsgHandler.get_size(h, new int[1]));       // cleaned handle

    int b = newEntity(BytesMsgHandler.prepare(-1, id, new byte[] {1}, null), id);
    // A body opened by prepare rejects writes; reading with the unknown type code 9 is rejected
    // separately.
    assertEquals(-24196, BytesMsgHandler.write_number(b, new NUMBER(1), 2)); // read-only body
    assertEquals(-24193, BytesMsgHandler.read_number(b, num, 9));            // bad value type
    assertEquals(0, BytesMsgHandler.clean(b));

    // getErrorCode maps exception classes to the same codes the handlers return: a type conversion
    // failure gives -24194, and any other Java exception gives -24197.
    assertEquals(-24194, ExceptionHandler.getErrorCode(new TypeConversionException()));
    assertEquals(-24197, ExceptionHandler.getErrorCode(new IllegalStateException()));
  }
}
