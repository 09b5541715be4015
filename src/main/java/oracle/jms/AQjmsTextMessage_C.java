/*
 * Wraps one SYS.AQ$_JMS_TEXT_MESSAGE object as a four-slot mutable struct of header, text length,
 * inline text string and CLOB, each read and written by slot index. create turns database structs
 * or existing wrappers into instances through the shared factory, and toJDBCObject rebuilds a JDBC
 * struct from the current slots.
 */
package oracle.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.internal.ObjectData;
import oracle.jpub.runtime.OracleDataMutableStruct;

public class AQjmsTextMessage_C implements OracleData, OracleDataFactory,ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_TEXT_MESSAGE";
  public static final int _SQL_TYPECODE = 2002;

  OracleDataMutableStruct _struct;

  /**
   * Type codes line up with the slots the getters read: header, length, inline text, CLOB.
   */
  static int[] _sqlType =  { 2002,4,12,2005, };
  static OracleDataFactory[] _factory = new OracleDataFactory[4];

  static
  {
    // Only the header slot has a factory, which builds it as an AQjmsMessageHeaderExt.
    _factory[0] = AQjmsMessageHeaderExt.getFactory();
  }

  public static OracleDataFactory getFactory()
  {
    return _AQjmsTextMessage_CFactory;
  }

  /* constructors */
  public AQjmsTextMessage_C()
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

  public Integer getTextLen() throws SQLException
  {
     Object obj_val = this._struct.getAttribute(1);
    Integer  val =  null;

    // A BigDecimal from the database is narrowed with intValue, so 42 becomes Integer 42. A null
    // value stays null, and any other type throws ClassCastException.
    if (obj_val instanceof BigDecimal) {
      val = Integer.valueOf(((BigDecimal) obj_val).intValue());
    } else {
      val = (Integer) obj_val;
    }

    return val;


  }

  public void setTextLen(Integer val) throws SQLException
  {
    this._struct.setAttribute(1, val);
  }

  public String getTextVc() throws SQLException
  {
    return(String)this._struct.getAttribute(2);
  }

  public void setTextVc(String val) throws SQLException
  {
    this._struct.setAttribute(2, val);
  }

  public OracleClob getTextLob() throws SQLException
  {
    return(OracleClob)this._struct.getAttribute(3);
  }

  public void setTextLob(OracleClob val) throws SQLException
  {
    this._struct.setAttribute(3, val);
  }

  /* OracleData interface */
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    Object[] _o_array = new Object[4];
    // Values are taken through the getters, so a BigDecimal length goes out as an Integer.
    _o_array[0] = getHeader();
    _o_array[1] = getTextLen();
    _o_array[2] = getTextVc();
    _o_array[3] = getTextLob();
    return conn.createStruct("SYS.AQ$_JMS_TEXT_MESSAGE", _o_array);
  }

  /* OracleDataFactory interface */
  public OracleData create(Object o, int sqlType) throws SQLException
  {
    if (o == null) return null;
    AQjmsTextMessage_C v = new AQjmsTextMessage_C();
    // An existing wrapper has its struct shared, and any other object must be an OracleStruct.
    // sqlType is not used.
    if (o instanceof AQjmsTextMessage_C)
    {
       v.shallowCopy((AQjmsTextMessage_C)o);
       return v;
    }
    else 
    {
      v._struct = new OracleDataMutableStruct((OracleStruct)o, _sqlType, _factory);
      return v;
    }
  }

  void shallowCopy(AQjmsTextMessage_C o) throws SQLException
  {
    this._struct = o._struct;
  }

  /**
   * Has to follow the static arrays, because static initializers run top to bottom and this
   * constructor reads _sqlType and _factory.
   */
  static final AQjmsTextMessage_C _AQjmsTextMessage_CFactory =
    new AQjmsTextMessage_C();
}
