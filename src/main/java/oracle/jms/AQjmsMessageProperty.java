/*
 * Maps the SQL object type SYS.AQ$_JMS_MESSAGE_PROPERTY to a Java object whose thirteen attributes
 * are held by position in an OracleDataMutableStruct. Slots 5, 9 and 11 are decoded through the
 * recipients, agent and signature factories, and the others follow the JDBC codes in _sqlType. A
 * shared instance built without a struct acts as the factory: its create either wraps a database
 * struct or shares the struct of an existing property object. Numeric getters accept either a
 * BigDecimal or an Integer in their slot, and getSignature converts an AQSignature into an
 * AQjmsSignature.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.AQ.AQSignature;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jpub.runtime.OracleDataMutableStruct;

public class AQjmsMessageProperty implements oracle.jdbc.OracleData,
  oracle.jdbc.OracleDataFactory,
  oracle.jdbc.internal.ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGE_PROPERTY";
  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.STRUCT;
  
  protected OracleDataMutableStruct _struct;
  
  /**
   * JDBC type codes per slot, in attribute order: INTEGER for priority, delay, expiration,
   * attempts and state; VARCHAR for correlation, exception queue and transaction group; ARRAY for
   * recipients; DATE for enqueue time; STRUCT for sender and signature; BINARY for the original
   * message id.
   */
  private static int[] _sqlType = 
  { 
    4, 4, 4, 12, 4, 2003, 12, 91, 4, 2002, -2, 2002, 12
  };
  private static OracleDataFactory[] _factory = new OracleDataFactory[13];
  
  static
  {
    _factory[5] = AQjmsRecipients.getOracleDataFactory();
    _factory[9] = AQjmsAgent.getFactory();
    _factory[11] = AQjmsSignature.getFactory();
  }
  /**
   * Built with init false, so its _struct stays null and any getter or setter called on it throws
   * NullPointerException. getOracleDataFactory hands it out so that callers can use its create.
   */
  protected static final AQjmsMessageProperty _AQjmsMessagePropertyFactory = new AQjmsMessageProperty(false);
  
  public static OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsMessagePropertyFactory;
  }
  
  /**
   * Passing false leaves _struct null until create or shallowCopy assigns one, so create does not
   * allocate a struct that it would replace at once.
   */
  protected AQjmsMessageProperty(boolean init)
  {
    if(init)
      _struct = new OracleDataMutableStruct(new Object[13], _sqlType, _factory);
  }
  
  public AQjmsMessageProperty()
  {
    this(true);
  }
  
  /**
   * Fills slots 0 through 12 in order through the setters, so the argument order matches the
   * attribute order of the SQL type.
   */
  public AQjmsMessageProperty(Integer priority, Integer delay, Integer expiration,  String correlationid, Integer attempts, AQjmsRecipients recipientlist, String exceptionqueue, Timestamp enqueueTime, Integer state, AQjmsAgent sender, byte[] originalMSGID, AQjmsSignature signature, String txnGroup) throws SQLException 
  {
    this(true);
    setPriority(priority);
    setDelay(delay);
    setExpiration(expiration);
    setCorrelation(correlationid);
    setAttempts(attempts);
    setRecipientList(recipientlist);
    setExceptionQueue(exceptionqueue);
    setEnqueueTime(enqueueTime);
    setState(state);
    setSenderId(sender);
    setOriginalMsgid(originalMSGID);
    setSignature(signature);
    setTransactionGroup(txnGroup);
  }
  
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _struct.toJDBCObject(conn, _SQL_NAME);
  }
  
  public OracleData create(Object _jdbc_d, int _jdbc_sqlType) throws SQLException
  {
    return create(null, _jdbc_d, _jdbc_sqlType);
  }
  
  /**
   * Subclasses can pass their own instance as o to be filled; otherwise a bare one is made. If the
   * input is already an AQjmsMessageProperty, its struct is shared rather than copied, so later
   * sets show through both objects. Any other non-null input must be an OracleStruct or the cast
   * throws, and _jdbc_sqlType is not used.
   */
  protected OracleData create(AQjmsMessageProperty o, Object _jdbc_d, int _jdbc_sqlType) throws SQLException 
  {
    if(_jdbc_d == null) return null;
    if(o == null) o = new AQjmsMessageProperty(false);
    if(_jdbc_d instanceof AQjmsMessageProperty) 
    {
      o.shallowCopy((AQjmsMessageProperty) _jdbc_d);
      return o;
    }
    o._struct = new OracleDataMutableStruct((OracleStruct)_jdbc_d, _sqlType, _factory);
    return o;
  }
  
  void shallowCopy(AQjmsMessageProperty srout) throws SQLException
  {
    this._struct = srout._struct;
  }
  
  public Integer getPriority() throws SQLException
  {
    Object ret_val=null;
    ret_val = _struct.getAttribute(0);
    // The slot may hold a BigDecimal or an Integer. A BigDecimal is narrowed with intValue, so 2.9
    // becomes 2 and values outside the int range keep only their low 32 bits. Delay, expiration,
    // attempts and state use the same conversion.
    if (ret_val instanceof java.math.BigDecimal) 
      return Integer.valueOf(((java.math.BigDecimal)ret_val).intValue());
    return (Integer) ret_val;
  }
  
  public void setPriority(Integer priority) throws SQLException
  {
    _struct.setAttribute(0, priority);
  }
  
  public Integer getDelay() throws SQLException
  {
    Object ret_val=null;
    ret_val = _struct.getAttribute(1);
    if (ret_val instanceof java.math.BigDecimal) 
      return Integer.valueOf(((java.math.BigDecimal)ret_val).intValue());
    return (Integer) ret_val;
  }
  
  public void setDelay(Integer delay) throws SQLException
  {
    _struct.setAttribute(1, delay);
  }
  
  public Integer getExpiration() throws SQLException
  {
    Object ret_val=null;
    ret_val = _struct.getAttribute(2);
    if (ret_val instanceof java.math.BigDecimal) 
      return Integer.valueOf(((java.math.BigDecimal)ret_val).intValue());
    return (Integer) ret_val;
  }
  
  public void setExpiration(Integer expiration) throws SQLException
  {
    _struct.setAttribute(2, expiration);
  }
  
  public String getCorrelation() throws SQLException
  {
    // Unlike the numeric getters this casts directly, so the slot must hold a String or null.
    return  (String) _struct.getAttribute(3);
  }
  
  public void setCorrelation(String c) throws SQLException
  {
    _struct.setAttribute(3, c);
  }
  
  public Integer getAttempts() throws SQLException
  {
    Object ret_val=null;
    ret_val = _struct.getAttribute(4);
    if (ret_val instanceof java.math.BigDecimal) 
      return Integer.valueOf(((java.math.BigDecimal)ret_val).intValue());
    return (Integer) ret_val;
  }
  
  public void setAttempts(Integer attempts) throws SQLException
  {
    _struct.setAttribute(4, attempts);
  }
  
  public AQjmsRecipients getRecipientList() throws SQLException
  {
    return  (AQjmsRecipients) _struct.getAttribute(5);
  }
  
  public void setRecipientList(AQjmsRecipients recipientlist) throws SQLException
  {
    _struct.setAttribute(5, recipientlist);
  }
  
  public String getExceptionQueue() throws SQLException
  {
    return  (String) _struct.getAttribute(6);
  }
  
  public void setExceptionQueue(String exceptionQueue) throws SQLException
  {
    _struct.setAttribute(6, exceptionQueue);
  }
  
  public Timestamp getEnqueueTime() throws SQLException
  {
    return  (Timestamp) _struct.getAttribute(7);
  }
  
  public void setEnqueueTime(Timestamp enqueueTime) throws SQLException
  {
    _struct.setAttribute(7, enqueueTime);
  }
  
  public Integer getState() throws SQLException
  {
    Object ret_val=null;
    ret_val = _struct.getAttribute(8);
    if (ret_val instanceof java.math.BigDecimal) 
      return Integer.valueOf(((java.math.BigDecimal)ret_val).intValue());
    return (Integer) ret_val;
  }
  
  public void setState(Integer state) throws SQLException
  {
    _struct.setAttribute(8, state);
  }
  
  public AQjmsAgent getSenderId() throws SQLException
  {
    return  (AQjmsAgent) _struct.getAttribute(9);
  }
  
  public void setSenderId(AQjmsAgent sender) throws SQLException
  {
    _struct.setAttribute(9, sender);
  }
  
  public byte[] getOriginalMsgid() throws SQLException
  {
    return  (byte[]) _struct.getAttribute(10);
  }
  
  public void setOriginalMsgid(byte[] originalMSGID) throws SQLException
  {
    _struct.setAttribute(10, originalMSGID);
  }
  
  /**
   * The signature of attribute 11, or null when the message has none.
   */
  public AQjmsSignature getSignature() throws SQLException
  {
    
    // The class name is compared as a string; an AQSignature is copied field by field into a new
    // AQjmsSignature, so edits to the result do not reach the struct. An unsigned message has none.
    if (_struct.getAttribute(11) == null)
      return null;
    if ((_struct.getAttribute(11).getClass().getName()).equals("oracle.AQ.AQSignature"))
    {
      AQjmsSignature aqjmssig= new AQjmsSignature();
      AQSignature aqsig = (oracle.AQ.AQSignature)_struct.getAttribute(11);
      aqjmssig.setSignature(aqsig.getSignature());
      aqjmssig.setCanalgo(aqsig.getCanalgo());
      aqjmssig.setDigalgo(aqsig.getDigalgo());
      aqjmssig.setSigalgo(aqsig.getSigalgo());
      aqjmssig.setCertificate(aqsig.getCertificate());
      aqjmssig.setDigval(aqsig.getDigval());
      return aqjmssig;
    }
    else
      return (AQjmsSignature) _struct.getAttribute(11);
  }
  
  public void setSignature(AQjmsSignature signature) throws SQLException
  {
    _struct.setAttribute(11, signature);
  }
  
  public String getTransactionGroup() throws SQLException
  {
    return  (String) _struct.getAttribute(12);
  }
  
  public void setTransactionGroup(String txnGrp) throws SQLException
  {
    _struct.setAttribute(12, txnGrp);
  }
}
