/*
 * Exposes a bytes message body, held in a MsgStore and addressed by an integer index, as static
 * calls. Each call returns 0 on success, or an error code from ExceptionHandler.getErrorCode
 * instead of throwing, and passes results back through the first slot of one-element arrays. A
 * caller gets an index from prepare or clear_body, reads or writes typed values, then calls flush
 * to serialize the body; clean or clean_all releases entities. Large flushed bodies and read byte
 * or UTF values come back as LOBs, created on the ResourceMgr connection when the caller passes
 * none and otherwise truncated and refilled.
 */
package oracle.jms.plsql;

import java.io.EOFException;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.sql.NUMBER;

public class BytesMsgHandler
{
  /**
   * Single store shared by every call in this class, so every index passed in refers to an entity
   * held here.
   */
  private static MsgStore msgStore = new MsgStore(1);

  public static int prepare(int msgIndex, int[] newIndex, byte[] content, OracleBlob blob)
  {
    try
    {
      byte[] msgBody = null;

      // content is used over blob when both are given; with neither, the entity is created with a
      // null body.
      if (content != null)
        msgBody = content;
      else if (blob != null)
        msgBody = blob.getBytes(1, (int)blob.length());

      // A negative msgIndex asks the store for a new index; otherwise the entity at msgIndex is
      // created afresh. Either way the index in use ends up in newIndex[0].
      if (msgIndex < 0)
        newIndex[0] = msgStore.createMsgEntity(msgBody);
      else 
        newIndex[0] = msgStore.createMsgEntity(msgIndex, msgBody);
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int clear_body(int msgIndex, int[] result)
  {
    try
    {
      // Same index rule as prepare, but the new entity gets no body.
      if (msgIndex < 0)
        result[0] = msgStore.createMsgEntity();
      else
        result[0] = msgStore.createMsgEntity(msgIndex);
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int get_mode(int msgIndex, int[] result)
  {
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
      result[0] = msg.getMode();
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int reset(int msgIndex)
  {
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
      msg.reset();
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int flush(int msgIndex, int[] size, byte[][] bytes, OracleBlob[] blob)
  {
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
      byte[] content = msg.flush();
      size[0] = content.length;

      // Bodies over 2000 bytes go only to blob[0] and leave bytes[0] unset. For example, 3000
      // bytes fill the blob, while 1500 bytes are returned directly in bytes[0] and the blob is
      // untouched. size[0] is set in both cases.
      if (content.length > 2000)
        if (blob[0] == null)
        {
          blob[0] = (OracleBlob)ResourceMgr.getConnection().createBlob();
          blob[0].setBytes(1, content);
        }
        else
        {
          // An existing blob is cleared first so that no bytes from a longer earlier body remain
          // after the new content.
          blob[0].truncate(0);
          blob[0].setBytes(1, content);
        }
      else
        bytes[0] = content;
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int clean(int msgIndex)
  {
    try
    {
      msgStore.cleanMsgEntity(msgIndex);
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int clean_all()
  {
    try
    {
      msgStore.cleanAllMsgEntity();
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int read_number(int msgIndex, NUMBER[] num, int valType)
  {
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);

      // valType picks the read: 0 to 6 are byte, short, int, long, float, double and boolean, and
      // 10 and 11 are unsigned byte and short. Any other code throws InternalException, so the
      // call returns an error code.
      switch (valType)
      {
        case 0:
          num[0]= new NUMBER(msg.readByte());
          break;
        case 1:
          num[0]= new NUMBER(msg.readShort());
          break;
        case 2:
          num[0]= new NUMBER(msg.readInt());
          break;
        case 3:
          num[0]= new NUMBER(msg.readLong());
          break;
        case 4:
          num[0]= new NUMBER(msg.readFloat());
          break;
        case 5:
          num[0]= new NUMBER(msg.readDouble());
          break;
        case 6:
          num[0]= new NUMBER(msg.readBoolean());
          break;
        case 10:
          num[0]= new NUMBER(msg.readUnsignedByte());
          break;
        case 11:
          num[0]= new NUMBER(msg.readUnsignedShort());
          break;
        default:
          throw new InternalException();
      }
      return 0;
    }
    catch (EOFException ex)
    {
      num[0] = null;
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int read_bytes(int msgIndex, OracleBlob[] blob, int len, int[] result)
  {
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
      // result[0] takes whatever readBytes returns; -1 means nothing was read, and blob[0] is then
      // set to null.
      byte[] bytes = new byte[len];
      result[0] = msg.readBytes(bytes);

      if (result[0] == -1)
      {
        blob[0] = null;
        return 0;
      }

      // The LOB receives all len bytes of the buffer; the count is reported only through
      // result[0].
      if (blob[0] == null)
      {
        blob[0] = (OracleBlob)ResourceMgr.getConnection().createBlob();
        blob[0].setBytes(1, bytes);
      }
      else
      {
        blob[0].truncate(0);
        blob[0].setBytes(1, bytes);
      }
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int read_char(int msgIndex, String[] str)
  {
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
      str[0] = String.valueOf(msg.readChar());
      return 0;
    }
    catch (EOFException ex)
    {
      str[0] = null;
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int read_utf(int msgIndex, OracleClob[] clob)
  {
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
      // A null string is passed back as a null clob. Unlike read_char, an EOFException here is not
      // caught separately and goes to getErrorCode.
      String str = msg.readUTF();
      if (str == null)
      {
        clob[0] = null;
        return 0;
      }
      else if (clob[0] == null)
      {
        clob[0] = (OracleClob)ResourceMgr.getConnection().createClob();
        clob[0].setString(1, str);
      }
      else 
      {
        clob[0].truncate(0);
        clob[0].setString(1, str);
      }
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int write_number(int msgIndex, NUMBER num, int valType)
  {
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);

      // Codes 0 to 6 match read_number, with the NUMBER narrowed by the matching xxxValue call.
      // Codes 10 and 11 are not accepted for writing and throw InternalException.
      switch (valType)
      {
        case 0:
          msg.writeByte(num.byteValue());
          break;
        case 1:
          msg.writeShort(num.shortValue());
          break;
        case 2:
          msg.writeInt(num.intValue());
          break;
        case 3:
          msg.writeLong(num.longValue());
          break;
        case 4:
          msg.writeFloat(num.floatValue());
          break;
        case 5:
          msg.writeDouble(num.doubleValue());
          break;
        case 6:
          msg.writeBoolean(num.booleanValue());
          break;
        default:
          throw new InternalException();
      }
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int write_bytes(int msgIndex, byte[] content, int offset, int len)
  {
    try
    {
      // A null array writes nothing and still returns 0.
      if (content == null)
        return 0;

      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
      msg.writeBytes(content, offset, len);
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int write_bytes(int msgIndex, OracleBlob content, int offset, int len)
  {
    try
    {
      if (content == null)
        return 0;

      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
      // offset is zero-based while LOB positions start at 1, hence offset+1 below. For offset 4
      // and len 10, the blob must hold at least 14 bytes, and bytes 5 through 14 are copied. A
      // range past the end throws IndexOutOfBoundsException, which getErrorCode records and maps
      // to -24197.
      if (offset+len > content.length())
        throw new IndexOutOfBoundsException();
      msg.writeBytes(content.getBytes(offset+1, len), 0, len);
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int write_char(int msgIndex, String str)
  {
    try
    {
      // Only the first character is written; a null or empty string writes nothing and returns 0.
      if (str != null && str.length() > 0)
      {
        BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
        msg.writeChar(str.charAt(0));
      }
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int write_utf(int msgIndex, String str)
  {
    try
    {
      // Null writes nothing, while an empty string is still passed on to writeUTF.
      if (str == null)
        return 0;

      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
      msg.writeUTF(str);
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int write_utf(int msgIndex, OracleClob str)
  {
    try
    {
      if (str == null)
        return 0;

      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity(msgIndex);
      // The whole CLOB is read as one string, with its length cast to int.
      msg.writeUTF(str.getSubString(1, (int)str.length()));
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }
}
