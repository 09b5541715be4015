/*
 * Carries one map message's database value between JMS code and JDBC as a four-slot mutable struct
 * holding the header, byte length, inline raw bytes and a BLOB. The static instance from
 * getFactory turns incoming structs into containers through create. toJDBCObject turns a container
 * back into a struct for binding.
 */
package oracle.jms;

import java.sql.SQLException;

/**
 * Container class for the oracle ADT
 * SYS.AQ$_JMS_MAP_MESSAGE.
 *
 * Purpose:
 * 1) transport between JMS and JDBC.
 * ----
 */

public class AQjmsMapMessage_C implements  oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory , oracle.jdbc.internal.ObjectData{

  public static final java.lang.String _SQL_NAME = "SYS.AQ$_JMS_MAP_MESSAGE";
  public static final int _SQL_TYPECODE = 2002;

  /**
   * Slot types from java.sql.Types are STRUCT for the header, INTEGER for the length, BINARY for
   * raw bytes and BLOB for the LOB. toJDBCObject fills attributes in this same order.
   */
  static int[] _sqlType = new int[] {2002, 4, -2, 2004};
  /**
   * Only slot 0 gets a factory, so only the header struct is read as AQjmsMessageHeaderExt.
   */
  static oracle.jdbc.OracleDataFactory[] _factory = new oracle.jdbc.OracleDataFactory[4];

  public static oracle.jdbc.OracleDataFactory getFactory(){return _AQjmsMapMessage_CFactory;}

oracle.jpub.runtime.OracleDataMutableStruct _struct;

  static
  {
    _factory[0] = oracle.jms.AQjmsMessageHeaderExt.getFactory();
  }
  // constructor
  public AQjmsMapMessage_C()
  {
    _struct = new oracle.jpub.runtime.OracleDataMutableStruct(new java.lang.Object[4],_sqlType, _factory);
  }

  @Override
  public java.lang.Object toJDBCObject(java.sql.Connection conn) throws java.sql.SQLException
  {
    java.lang.Object[] _attr = new java.lang.Object[4];
    _attr[0] = (java.lang.Object) getHeader();
    _attr[1] = (java.lang.Object) getBytesLen();
    _attr[2] = (java.lang.Object) getBytesRaw();
    _attr[3] = (java.lang.Object) getBytesLob();
    java.lang.Object _datum = (java.lang.Object) conn.createStruct(_SQL_NAME, _attr);
    return _datum;
  }

  // factory method
  @Override
  public oracle.jdbc.OracleData create(java.lang.Object o, int i)throws java.sql.SQLException {
    if (o == null) return null;
    AQjmsMapMessage_C e = new AQjmsMapMessage_C();
    // A container passed in is not rewrapped: the new one shares its struct, so setters on either
    // affect both.
    if (o instanceof AQjmsMapMessage_C)
      e.shallowCopy((AQjmsMapMessage_C)o);
    else
      e._struct =   new oracle.jpub.runtime.OracleDataMutableStruct(((oracle.jdbc.OracleStruct)o), _sqlType, _factory);
    return e;
  }
  void shallowCopy(AQjmsMapMessage_C o) throws SQLException{
    _struct = o._struct;
  }

  public AQjmsMessageHeaderExt getHeader() throws SQLException {
    return (AQjmsMessageHeaderExt)_struct.getAttribute(0);
  }
  public void setHeader(AQjmsMessageHeaderExt a) throws SQLException {
    _struct.setAttribute(0, a);
  }
  public java.lang.Integer getBytesLen() throws java.sql.SQLException {
    Integer v = null;
    java.lang.Object o = _struct.getAttribute(1);
    // The length can arrive as BigDecimal from the database, and intValue drops any fraction.
    if (o instanceof java.math.BigDecimal)
       v = ((java.math.BigDecimal)o).intValue();
    else
       v = (java.lang.Integer)o;
    return v;
  }
  public void setBytesLen(java.lang.Integer a) throws java.sql.SQLException {
    _struct.setAttribute(1, a);
  }
  public byte[] getBytesRaw() throws java.sql.SQLException {
    return (byte[])_struct.getAttribute(2);
  }
  public void setBytesRaw(byte[] a) throws java.sql.SQLException {
    _struct.setAttribute(2, a);
  }
  public oracle.jdbc.OracleBlob getBytesLob() throws java.sql.SQLException {
    return (oracle.jdbc.OracleBlob)_struct.getAttribute(3);
  }
  public void setBytesLob(oracle.jdbc.OracleBlob a) throws java.sql.SQLException {
      _struct.setAttribute(3, a);
  }
  /**
   * Static fields initialize in source order, so this instance is built after _sqlType and
   * _factory exist and gets non-null arrays.
   */
  static final AQjmsMapMessage_C _AQjmsMapMessage_CFactory = new AQjmsMapMessage_C();
}
