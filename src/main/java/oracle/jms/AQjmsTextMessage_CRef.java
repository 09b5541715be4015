/*
 * Wraps a database REF to a SYS.AQ$_JMS_TEXT_MESSAGE object. getValue fetches the referenced
 * object and wraps it as AQjmsTextMessage_C through that class's factory. setValue stores a text
 * message through the REF, and toJDBCObject returns the REF itself.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleRef;

public class AQjmsTextMessage_CRef implements OracleData, OracleDataFactory
{
  public static final String _SQL_BASETYPE = "SYS.AQ$_JMS_TEXT_MESSAGE";
  public static final int _SQL_TYPECODE = 2006;

  /**
   * Set only by create. An instance from the default constructor, such as the shared factory, has
   * a null ref, so getValue or setValue on it throws NullPointerException.
   */
  OracleRef _ref;


  public static OracleDataFactory getFactory()
  {
    return _AQjmsTextMessage_CRefFactory;
  }

  /* constructor */
  public AQjmsTextMessage_CRef()
  {
  }

  public AQjmsTextMessage_C getValue() throws SQLException
  {
    return(AQjmsTextMessage_C)AQjmsTextMessage_C.getFactory().create(this._ref.getObject(), 2006);
  }

  public void setValue(AQjmsTextMessage_C c) throws SQLException
  {
    this._ref.setObject(c);
  }

  /* OracleData interface */
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _ref;
  }

  /* OracleDataFactory interface */
  public OracleData create(Object o, int sqlType) throws SQLException
  {
    if (o == null) return null;
    AQjmsTextMessage_CRef r = new AQjmsTextMessage_CRef();
    r._ref = (OracleRef)o;
    return r;
  }

  static final AQjmsTextMessage_CRef _AQjmsTextMessage_CRefFactory =
    new AQjmsTextMessage_CRef();
};
