/*
 * Wraps one SYS.AQ$_JMS_STREAM_MESSAGE database object as a four-slot mutable struct: message
 * header, byte length, inline byte array and BLOB, each read and written by slot index through the
 * typed accessors. The shared static factory turns database structs or existing wrappers into
 * instances through create, and toJDBCObject rebuilds a JDBC struct from the current slots.
 */
package oracle.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.internal.ObjectData;
import oracle.jpub.runtime.OracleDataMutableStruct;

public class AQjmsStreamMessage_C implements OracleData, OracleDataFactory,ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_STREAM_MESSAGE";
  public static final int _SQL_TYPECODE = 2002;

  OracleDataMutableStruct _struct;

  /**
   * One type code per attribute slot, in the same order the getters use: header, length, raw
   * bytes, BLOB.
   */
  static int[] _sqlType =  { 2002,4,-2,2004, };
  static OracleDataFactory[] _factory = new OracleDataFactory[4];

  static
  {
    // Only slot 0 gets a factory, so the header is built as an AQjmsMessageHeaderExt; the other
    // slots have none.
    _factory[0] = AQjmsMessageHeaderExt.getFactory();
  }

  public static OracleDataFactory getFactory()
  {
    return _AQjmsStreamMessage_CFactory;
  }

  /* constructors */
  public AQjmsStreamMessage_C()
  {
    this._struct = new OracleDataMutableStruct(new Object[4], _sqlType, _factory);
  }

  public AQjmsMessageHeaderExt getHeader() throws SQLException
  {
    return(AQjmsMessageHeaderExt)this._struct.getAttribute(0);
  }

  public void setHeader(AQjmsMessageHeaderExt header) throws SQLException
  {
    this._struct.setAttribute(0, header);
  }

  public Integer getBytesLen() throws SQLException
  {
    Object obj_val = this._struct.getAttribute(1);
    Integer  val =  null;

    // A struct read from the database may hold the length as a BigDecimal, and intValue narrows
    // it, so 12 becomes Integer 12 and any fraction is dropped. A null slot fails instanceof and
    // the cast returns null.
    if (obj_val instanceof BigDecimal) {
      val = Integer.valueOf(((BigDecimal) obj_val).intValue());
    } else {
      val = (Integer) obj_val;
    }

    return val;
  }

  public void setBytesLen(Integer val) throws SQLException
  {
    this._struct.setAttribute(1, val);
  }

  public byte[] getBytesRaw() throws SQLException
  {
    return(byte[])this._struct.getAttribute(2);
  }

  public void setBytesRaw(byte[] val) throws SQLException
  {
    this._struct.setAttribute(2, val);
  }

  public OracleBlob getBytesLob() throws SQLException
  {
    return(OracleBlob)this._struct.getAttribute(3);
  }

  public void setBytesLob(OracleBlob val) throws SQLException
  {
    this._struct.setAttribute(3, val);
  }

  /* OracleData interface */
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    Object[] _o_array = new Object[4];
    // Values are read through the getters, so the length is sent as an Integer even when it was
    // stored as a BigDecimal.
    _o_array[0] = getHeader();
    _o_array[1] = getBytesLen();
    _o_array[2] = getBytesRaw();
    _o_array[3] = getBytesLob();
    return conn.createStruct("SYS.AQ$_JMS_STREAM_MESSAGE", _o_array);
  }

  /* OracleDataFactory interface */
  public OracleData create(Object o, int sqlType) throws SQLException
  {
    // sqlType is not consulted. An existing wrapper has its struct shared, and any other object
    // must be an OracleStruct or the cast throws ClassCastException.
    if (o == null) return null;
    AQjmsStreamMessage_C v = new AQjmsStreamMessage_C();
    if (o instanceof AQjmsStreamMessage_C)
    {
       v.shallowCopy((AQjmsStreamMessage_C)o);
       return v;
    }
    else
    {
      v._struct = new OracleDataMutableStruct((OracleStruct)o, _sqlType, _factory);
      return v;
    }
  }

  void shallowCopy(AQjmsStreamMessage_C o) throws SQLException
  {
    // Shares the struct reference, so a change made through either wrapper shows in both.
    this._struct = o._struct;
  }

  /**
   * Must stay below _sqlType and _factory, because static initializers run in textual order and
   * this constructor reads both arrays.
   */
  static final AQjmsStreamMessage_C _AQjmsStreamMessage_CFactory =
    new AQjmsStreamMessage_C();

};
