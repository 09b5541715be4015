/*
 * Exposes a map message body, kept in its own MsgStore and addressed by integer index, as static
 * calls. Each call returns 0 on success or an error code from ExceptionHandler.getErrorCode.
 * Values are set and read by name, and TypeConversion handles the conversions between NUMBER, Java
 * objects, arrays and structs. Index handling, flush and cleanup follow the same pattern as the
 * bytes message calls, and getters return large values as LOBs that are reused or created on the
 * ResourceMgr connection. The name and object getters fill their out parameters with null objects
 * on failure.
 */
package oracle.jms.plsql;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleStruct;
import oracle.sql.NUMBER;

public class MapMsgHandler
{
  /**
   * This store is separate from the bytes message one, so an index only has meaning within this
   * class.
   */
  private static MsgStore msgStore = new MsgStore(3);

  public static int prepare(int msgIndex, int[] newIndex, byte[] content, OracleBlob blob)
  {
    try
    {
      byte[] msgBody = null;

      // content is used over blob when both are given; with neither, the body is null.
      if (content != null)
        msgBody = content;
      else if (blob != null)
        msgBody = blob.getBytes(1, (int)blob.length());

      // A negative msgIndex allocates a new index; otherwise the entity at msgIndex is recreated.
      // The index in use ends up in newIndex[0].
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
      // Same index rule as prepare, for a new entity with no body.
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

  public static int flush(int msgIndex, int[] size, byte[][] bytes, OracleBlob[] blob)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      byte[] content = msg.flush();
      size[0] = content.length;

      // Same 2000-byte split as for bytes messages: longer bodies go only to blob[0], shorter ones
      // only to bytes[0], and size[0] is always set.
      if (content.length > 2000)
        if (blob[0] == null)
        {
          blob[0] = (OracleBlob)ResourceMgr.getConnection().createBlob();
          blob[0].setBytes(1, content);
        }
        else
        {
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

  public static int get_size(int msgIndex, int[] result)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      result[0] = msg.size();
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int get_names(int msgIndex, OracleArray[] names)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      names[0] = TypeConversion.arrayToARRAY(msg.getNames());
      return 0;
    }
    catch (Throwable ex)
    {
      // On failure, names[0] is set to a null array so the out value is defined. If that also
      // fails, the original error code is still returned.
      try
      {
        names[0] = TypeConversion.getNullARRAY();
      }
      catch (Throwable ex1)
      {
        // fail silently
      }
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int get_names(int msgIndex, OracleArray[] names, int maxLen, int startIndex, int[] totalLen)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      // totalLen is passed on to getNames; this handler itself writes it only on failure, setting
      // it to 0.
      names[0] = TypeConversion.arrayToARRAY(msg.getNames(maxLen, startIndex, totalLen));
      return 0;
    }
    catch (Throwable ex)
    {
      try
      {
        totalLen[0] = 0;
        names[0] = TypeConversion.getNullARRAY();
      }
      catch (Throwable ex1)
      {
        //fail silently
      }
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int item_exists(int msgIndex, String nm, NUMBER[] exists)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      // The boolean from itemExists is returned as a NUMBER.
      exists[0] = new NUMBER(msg.itemExists(nm));
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int get_object(int msgIndex, String nm, OracleStruct[] obj, int[] valType)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      TypeConversion.objToJmsValue(msg.get(nm), obj, valType);
      return 0;
    }
    catch (Throwable ex)
    {
      try
      {
        // On failure, the type code is set to 1 and obj[0] to a null struct, so both outputs are
        // defined.
        valType[0] = 1;
        obj[0] = TypeConversion.getNullSTRUCT();
      }
      catch (Throwable ex1)
      {
        //fail silently
      }
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int get_number(int msgIndex, String nm, NUMBER[] num, int valType)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      // valType is used twice: get uses it to select the stored value, and objToNumber uses it for
      // the conversion.
      num[0] = TypeConversion.objToNumber(msg.get(nm, valType), valType);
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int get_bytes(int msgIndex, String nm, OracleBlob[] blob)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      // A missing value comes back null and is returned as a null blob with code 0. A found value
      // is cast to byte[] and copied into the truncated caller blob or into a new one.
      Object obj = msg.get(nm, 9);

      if (obj == null)
      {
        blob[0] = null;
        return 0;
      }

      byte[] content = (byte[])obj;
      if (blob[0] == null)
      {
        blob[0] = (OracleBlob)ResourceMgr.getConnection().createBlob();
        blob[0].setBytes(1, content);
      }
      else
      {
        blob[0].truncate(0);
        blob[0].setBytes(1, content);
      }
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int get_char(int msgIndex, String nm, String[] str)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      // A found value is cast to Character; a null result gives a null string with code 0.
      Object obj = msg.get(nm, 7);

      if (obj == null)
      {
        str[0] = null;
        return 0;
      }
      else 
      {
        str[0] = ((Character)obj).toString();
        return 0;
      }
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int get_string(int msgIndex, String nm, OracleClob[] str)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      // Null gives a null clob. Otherwise the string is written into the caller's clob after
      // truncation, or into a newly created one.
      Object obj = msg.get(nm, 8);

      if (obj == null)
      {
        str[0] = null;
        return 0;
      }

      String content = (String)obj;

      if (str[0] == null)
      {
        str[0] = (OracleClob)ResourceMgr.getConnection().createClob();
        str[0].setString(1, content);
      }
      else
      {
        str[0].truncate(0);
        str[0].setString(1, content);
      }
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int set_number(int msgIndex, String nm, NUMBER num, int valType)
  {
    try
    {
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      msg.set(nm, TypeConversion.numberToObj(num, valType));
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int set_bytes(int msgIndex, String nm, byte[] content, int offset, int len)
  {
    try
    {
      if (content == null)
        return 0;

      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      // When the whole array is given, it is stored as passed; otherwise only the range is copied.
      // For example, offset 2 and len 3 on a 10-byte array store content[2] through content[4]. A
      // bad range makes arraycopy throw, and the call returns an error code.
      if (offset == 0 && len == content.length)
        msg.set(nm, content);
      else
      {
        byte[] bytes = new byte[len];
        System.arraycopy(content, offset, bytes, 0, len);
        msg.set(nm, bytes);
      }
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int set_bytes(int msgIndex, String nm, OracleBlob content, int offset, int len)
  {
    try
    {
      if (content == null)
        return 0;

      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      // offset is zero-based while LOB positions start at 1, hence offset+1. The check rejects any
      // range that reaches past the end of the blob.
      if (offset+len > content.length())
        throw new IndexOutOfBoundsException();
      msg.set(nm, content.getBytes(offset+1, len));
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int set_char(int msgIndex, String nm, String str)
  {
    try
    {
      // Only the first character is kept; a null or empty string stores nothing and returns 0.
      if (str != null && str.length() > 0)
      {
        MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
        msg.set(nm, new Character(str.charAt(0)));
      }
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int set_string(int msgIndex, String nm, String str)
  {
    try
    {
      // A null string leaves any existing value under nm unchanged.
      if (str == null)
        return 0;
      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      msg.set(nm, str);
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }

  public static int set_string(int msgIndex, String nm, OracleClob str)
  {
    try
    {
      if (str == null)
        return 0;

      MapMsgEntity msg = (MapMsgEntity)msgStore.getMsgEntity(msgIndex);
      // The whole CLOB is read as one String, with its length cast to int.
      msg.set(nm, str.getSubString(1, (int)str.length()));
      return 0;
    }
    catch (Throwable ex)
    {
      return ExceptionHandler.getErrorCode(ex);
    }
  }
}
