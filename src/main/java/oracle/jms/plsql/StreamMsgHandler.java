/*
 * Bridges PL/SQL stream-message calls to Java entities held in one static MsgStore. prepare or
 * clear_body creates an entity and returns its id in msgId[0]. The write_* and read_* methods look
 * up that id, cast the entity to StreamMsgEntity, and append or consume typed values; flush turns
 * the body back into bytes or a BLOB, and clean and clean_all drop entities. Each method returns 0
 * on success, or catches any Throwable and returns the status from ExceptionHandler.getErrorCode,
 * so no exception reaches the caller. Results go back through one-element arrays used as out
 * parameters.
 */
package oracle.jms.plsql;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleStruct;
import oracle.sql.NUMBER;

/**
  * This class handles PL/SQL stream message requests
  */
public class StreamMsgHandler
{
    // message store for stream messages (store kind 2)
    private static MsgStore msgStore = new MsgStore(2);

    // ------------------------------ StreamMsg only ----------------------------//

    // StreamMessage: prepare
    public static int prepare(int prepId, int[] msgId, byte[] body,
              oracle.jdbc.OracleBlob body_lob)
    {
        try
        {
            // Extract body content
            byte[] body_content = null;
            // The inline array wins when both are given; if both are null the entity gets a null
            // body. LOB positions start at 1, so getBytes(1, length) reads the whole LOB, with its
            // length cast to int.
            if(body != null)
                body_content = body;
            else if(body_lob != null)
                body_content = body_lob.getBytes(1,(int)body_lob.length());

            // A negative prepId asks the store for a fresh entity; otherwise prepId is passed on
            // to createMsgEntity. Either way the new id goes to msgId[0].
            if(prepId < 0)
                msgId[0] = msgStore.createMsgEntity(body_content);
            else
                msgId[0] = msgStore.createMsgEntity(prepId,
                                                    body_content);
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: clear_body
    public static int clear_body(int prepId, int[] msgId)
    {
        try
        {
            // Same prepId choice as prepare, but createMsgEntity gets no body argument.
            if(prepId < 0)
                msgId[0] = msgStore.createMsgEntity();
            else
               msgId[0] = msgStore.createMsgEntity(prepId);
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: get_mode
    public static int get_mode(int msgId, int[] mode)
    {
        try
        {
            // The cast expects the store to hold StreamMsgEntity objects; a failed cast is caught
            // like any other error.
            mode[0] =
              ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).getMode();
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: reset
    public static int reset(int msgId)
    {
        try
        {
            ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).reset();
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }


    // StreamMessage: write_msg
    public static int flush(int msgId, int[] bytesLen, byte[][] bytes,
            OracleBlob[] bytes_lob)
    {
        try
        {
            byte[] body = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).
                            flush();
            // The full body size is reported in both branches, so the caller knows the length even
            // when the bytes come back in the LOB.
            bytesLen[0] = body.length;
            // bodies longer than 2000 bytes are returned as a BLOB
            if(body.length > 2000)
            {
                // A BLOB the caller passes in is reused and emptied with truncate(0) first, so a
                // shorter body leaves no trailing bytes from an earlier one; otherwise a new BLOB
                // is created on the ResourceMgr connection. In this branch bytes[0] is left as it
                // was.
                if(bytes_lob[0] == null)
                    bytes_lob[0] = (oracle.jdbc.OracleBlob)ResourceMgr.
                        getConnection().createBlob();
                else
                    bytes_lob[0].truncate(0);
                bytes_lob[0].setBytes(1, body);
            }
            else
            {
                bytes[0] = body;
            }
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: delete msg
    public static int clean(int msgId)
    {
        try
        {
            msgStore.cleanMsgEntity(msgId);
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: clean all msgs
    public static int clean_all()
    {
        try
        {
            msgStore.cleanAllMsgEntity();
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: getObject
    public static int read_object(int msgId, OracleStruct[] data,
               int[] jmsType)
    {
        try
        {
            // With no type code, readObject returns the next value as stored; objToJmsValue wraps
            // it in an AQ$_JMS_VALUE struct and sets jmsType[0] to 0, or to 1 for a null value.
            Object content = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).readObject();
            TypeConversion.objToJmsValue(content, data, jmsType);
            return 0;
        }
        catch(Throwable e)
        {
            // On failure the out parameters still get a null-typed struct; an error while building
            // it is swallowed, so the caller gets the code from the original exception.
            try
            {
                jmsType[0] = 1;  // null type
                data[0] = TypeConversion.getNullSTRUCT();
            }
            catch(Throwable e_ignore) { }  // ignore
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: read_number
    public static int read_number(int msgId, NUMBER[] num, int type)
    {
        try
        {
            // type is the requested code (0 byte through 6 boolean); objToNumber turns the value
            // read into a NUMBER, or null when the value is null.
            Object obj = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).
                            readObject(type);
            num[0] = TypeConversion.objToNumber(obj, type);
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: readBytes
    public static int read_bytes(int msgId, OracleBlob[] blob)
    {
        try
        {
            // Type code 9 asks for a byte array; a null value is returned as a null BLOB with
            // status 0, not as an error.
            Object obj = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).
                                readObject(9);
            if(obj == null)
            {
                blob[0] = null;
                return 0;
            }
            byte[] bValue = (byte[])obj;
            // As in flush, an existing BLOB is truncated and rewritten from position 1; otherwise
            // a new one is created.
            if(blob[0] == null)
                blob[0] = (oracle.jdbc.OracleBlob)ResourceMgr.getConnection().
                                       createBlob();
            else
                blob[0].truncate(0);
            blob[0].setBytes(1, bValue);
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: readChar
    public static int read_char(int msgId, String[] chr)
    {
        try
        {
            // Type code 7 asks for a char, which comes back as a one-character String.
            Object obj = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).
                              readObject(7);
            if(obj == null)
            {
                chr[0] = null;
                return 0;
            }
            Character cValue = (Character)obj;
            chr[0] = cValue.toString();
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: readString
    public static int read_string(int msgId, oracle.jdbc.OracleClob[] clob)
    {
        try
        {
            // Type code 8 asks for a string, returned in a CLOB that is reused after truncate(0)
            // or freshly created.
            Object obj = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).
                              readObject(8);
            if(obj == null)
            {
                clob[0] = null;
                return 0;
            }
            String sValue = (String)obj;
            if(clob[0] == null)
                clob[0] = (oracle.jdbc.OracleClob)ResourceMgr.getConnection().
                                                    createClob();
            else
                clob[0].truncate(0);
            clob[0].setString(1L, sValue);
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: write_number
    public static int write_number(int msgId, NUMBER num, int type)
    {
        int rc = 0;
        // numberToObj turns the NUMBER into the wrapper class for the type code before it is
        // appended. For example, type 2 with NUMBER 42 writes Integer 42.
        try
        {
            ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).
                writeObject(TypeConversion.numberToObj(num, type));
            return rc;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: write_bytes
    public static int write_bytes(int msgId, byte[] bytes, int offset,
                                  int length)
    {
        try
        {
            // A null array writes nothing and still reports success.
            if(bytes == null)
                return 0;

            StreamMsgEntity se =
                    (StreamMsgEntity)msgStore.getMsgEntity(msgId);
            // The whole array is passed as it is. Any other range is copied into a new array, so
            // offset 2 and length 3 on a 10-byte array writes elements 2 to 4. An out-of-range
            // pair makes arraycopy throw, which ends as an error code.
            if(offset == 0 && length == bytes.length)
                se.writeObject(bytes);
            else
            {
                byte[] tmpBytes = new byte[length];
                System.arraycopy(bytes, offset, tmpBytes, 0, length);
                se.writeObject(tmpBytes);
            }
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: write_bytes
   public static int write_bytes(int msgId, OracleBlob blob, int offset,
                                  int length)
    {
        try
        {
            if(blob == null)
                return 0;

            StreamMsgEntity se =
                    (StreamMsgEntity)msgStore.getMsgEntity(msgId);
            // offset counts from 0 while LOB positions start at 1, hence offset+1. On a 10-byte
            // BLOB, offset 8 with length 3 gives 11 > 10 and throws, while offset 7 with length 3
            // reads positions 8 to 10.
            if((offset + length) > blob.length())
                throw new IndexOutOfBoundsException();
            se.writeObject(blob.getBytes(offset+1, length));
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: write_char
    public static int write_char(int msgId, String chr)
    {
        try
        {
            // Null or empty input writes nothing; otherwise only the first character is kept, so
            // "abc" writes 'a'.
            if(chr == null || chr.length() <= 0)
                return 0;

            ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).
                writeObject(new Character(chr.charAt(0)));
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: write_string
    public static int write_string(int msgId, String str)
    {
        try
        {
            // A null string is skipped with status 0, while an empty string is still written.
            if(str == null)
                return 0;

            ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).writeObject(str);
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }

    // StreamMessage: write_string
    public static int write_string(int msgId, oracle.jdbc.OracleClob clob)
    {
        try
        {
            // The CLOB's whole content, read from position 1 with its length cast to int, is
            // written as one String.
            if(clob == null)
                return 0;
            ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).writeObject(clob.getSubString(1,(int)clob.length()));
            return 0;
        }
        catch(Throwable e)
        {
            return ExceptionHandler.getErrorCode(e);
        }
    }


}
