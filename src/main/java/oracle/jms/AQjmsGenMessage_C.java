package oracle.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.internal.ObjectData;
import oracle.jpub.runtime.OracleDataMutableStruct;

/**
 * Java representation of SQL type SYS.AQ$_JMS_MESSAGE.
 */
public class AQjmsGenMessage_C implements OracleData, OracleDataFactory, ObjectData {

    /**
     * The SQL type name of this type.
     */
    public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGE";

    /**
     * The SQL type code of this type.
     */
    public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

    /**
     * SQL type codes of the attributes held in _struct, in attribute order.
     */
    static int[] _sqlType = { OracleTypes.STRUCT, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.BINARY, OracleTypes.CLOB, OracleTypes.BLOB };

    /**
     * Factories for the attributes held in _struct; only the header attribute needs one.
     */
    static OracleDataFactory[] _factory = new OracleDataFactory[9];

    static {
        // Only the header attribute (index 0, a STRUCT) needs a factory to become an
        // AQjmsMessageHeaderExt. The other slots stay null because they hold strings, numbers, RAW
        // bytes or LOBs. This static block runs before the factory instance at the end of the
        // class is built, so that instance already sees this entry.
        _factory[0] = AQjmsMessageHeaderExt.getFactory();
    }

    /**
     * Factory required for mapping SQL type SYS.AQ$_JMS_MESSAGE to Java class AQjmsGenMessage_C.
     */
    public static OracleDataFactory getFactory() {
        // The same instance is returned on every call. Use it only to call create, because its own
        // attributes would be shared by every caller.
        return _AQjmsGenMessage_CFactory;
    }

    /**
     * _struct will contain instances of Java classes mapped to SQL types.
     */
    OracleDataMutableStruct _struct = new OracleDataMutableStruct(new Object[9], _sqlType, _factory);

    /**
     * Create an empty AQjmsGenMessage_C object.
     */
    public AQjmsGenMessage_C() {
    }

    /**
     * Convert this object into a JDBC struct of type SYS.AQ$_JMS_MESSAGE.
     * It is used by JDBC driver. You should not need to call this method directly.
     */
    public Object toJDBCObject(Connection conn) throws SQLException {
        // The order must match _sqlType and the attribute order of SYS.AQ$_JMS_MESSAGE, since
        // createStruct maps the values by position.
        Object[] attributes = new Object[9];
        attributes[0] = getHeader();
        attributes[1] = getSenderid();
        attributes[2] = getMessageType();
        attributes[3] = getTextLen();
        attributes[4] = getBytesLen();
        attributes[5] = getTextVc();
        attributes[6] = getBytesRaw();
        attributes[7] = getTextLob();
        attributes[8] = getBytesLob();
        // A new struct is built on every call, so later setter calls do not change a struct
        // already handed to the driver.
        return conn.createStruct(_SQL_NAME, attributes);
    }

    /**
     * Create an AQjmsGenMessage_C object from an OracleStruct or another AQjmsGenMessage_C.
     * It is used by JDBC driver. You should not need to call this method directly.
     */
    public OracleData create(Object o, int sqlType) throws SQLException {
        // A SQL NULL maps to a null Java object, not to an empty message.
        if (o == null)
            return null;
        AQjmsGenMessage_C r = new AQjmsGenMessage_C();
        if (o instanceof AQjmsGenMessage_C) {
            // The copy shares _struct with the source, so a setter called on either object changes
            // both.
            r.shallowCopy((AQjmsGenMessage_C) o);
        } else {
            // Any other input must be an OracleStruct; anything else fails here with a
            // ClassCastException.
            r._struct = new OracleDataMutableStruct((OracleStruct) o, _sqlType, _factory);
        }
        return r;
    }

    /**
     * Make a shallow copy of an AQjmsGenMessage_C object: do not copy underlying data.
     */
    void shallowCopy(AQjmsGenMessage_C o) throws SQLException {
        _struct = o._struct;
    }

    /**
     * Return the value of instance variable header.
     * It is used to access element of SQL STRUCT type.
     */
    public AQjmsMessageHeaderExt getHeader() throws SQLException {
        return (AQjmsMessageHeaderExt) _struct.getAttribute(0);
    }

    /**
     * Set the value of instance variable header.
     * It is used to access element of SQL STRUCT type.
     */
    public void setHeader(AQjmsMessageHeaderExt header) throws SQLException {
        _struct.setAttribute(0, header);
    }

    /**
     * Return the value of instance variable senderid.
     * It is used to access element of SQL SimpleObject type.
     */
    public String getSenderid() throws SQLException {
        return (String) _struct.getAttribute(1);
    }

    /**
     * Set the value of instance variable senderid.
     * It is used to access element of SQL SimpleObject type.
     */
    public void setSenderid(String senderid) throws SQLException {
        _struct.setAttribute(1, senderid);
    }

    /**
     * Return the value of instance variable messageType.
     * It is used to access element of SQL SimpleObject type.
     */
    public Integer getMessageType() throws SQLException {
        Object o = _struct.getAttribute(2);
        // Values read from the database can arrive as BigDecimal, while values set through the
        // setter are Integer. Both come back as Integer, for example BigDecimal 3 becomes Integer
        // 3. intValue drops any fraction, and a value outside the int range keeps only its low 32
        // bits. A null attribute returns null.
        return (o instanceof BigDecimal) ? Integer.valueOf(((BigDecimal) o).intValue()) : (Integer) o;
    }

    /**
     * Set the value of instance variable messageType.
     * It is used to access element of SQL SimpleObject type.
     */
    public void setMessageType(Integer messageType) throws SQLException {
        _struct.setAttribute(2, messageType);
    }

    /**
     * Return the value of instance variable textLen.
     * It is used to access element of SQL SimpleObject type.
     */
    public Integer getTextLen() throws SQLException {
        Object o = _struct.getAttribute(3);
        // Same BigDecimal-or-Integer rule as getMessageType.
        return (o instanceof BigDecimal) ? Integer.valueOf(((BigDecimal) o).intValue()) : (Integer) o;
    }

    /**
     * Set the value of instance variable textLen.
     * It is used to access element of SQL SimpleObject type.
     */
    public void setTextLen(Integer textLen) throws SQLException {
        _struct.setAttribute(3, textLen);
    }

    /**
     * Return the value of instance variable bytesLen.
     * It is used to access element of SQL SimpleObject type.
     */
    public Integer getBytesLen() throws SQLException {
        Object o = _struct.getAttribute(4);
        // Same BigDecimal-or-Integer rule as getMessageType.
        return (o instanceof BigDecimal) ? Integer.valueOf(((BigDecimal) o).intValue()) : (Integer) o;
    }

    /**
     * Set the value of instance variable bytesLen.
     * It is used to access element of SQL SimpleObject type.
     */
    public void setBytesLen(Integer bytesLen) throws SQLException {
        _struct.setAttribute(4, bytesLen);
    }

    /**
     * Return the value of instance variable textVc.
     * It is used to access element of SQL SimpleObject type.
     */
    public String getTextVc() throws SQLException {
        return (String) _struct.getAttribute(5);
    }

    /**
     * Set the value of instance variable textVc.
     * It is used to access element of SQL SimpleObject type.
     */
    public void setTextVc(String textVc) throws SQLException {
        _struct.setAttribute(5, textVc);
    }

    /**
     * Return the value of instance variable bytesRaw.
     * It is used to access element of SQL SimpleObject type.
     */
    public byte[] getBytesRaw() throws SQLException {
        return (byte[]) _struct.getAttribute(6);
    }

    /**
     * Set the value of instance variable bytesRaw.
     * It is used to access element of SQL SimpleObject type.
     */
    public void setBytesRaw(byte[] bytesRaw) throws SQLException {
        _struct.setAttribute(6, bytesRaw);
    }

    /**
     * Return the value of instance variable textLob.
     * It is used to access element of SQL SimpleObject type.
     */
    public OracleClob getTextLob() throws SQLException {
        // The LOB attributes go through getOracleAttribute and setOracleAttribute, unlike the
        // other attributes. Keep each getter and setter pair on the same kind of accessor.
        return (OracleClob) _struct.getOracleAttribute(7);
    }

    /**
     * Set the value of instance variable textLob.
     * It is used to access element of SQL SimpleObject type.
     */
    public void setTextLob(OracleClob textLob) throws SQLException {
        _struct.setOracleAttribute(7, textLob);
    }

    /**
     * Return the value of instance variable bytesLob.
     * It is used to access element of SQL SimpleObject type.
     */
    public OracleBlob getBytesLob() throws SQLException {
        return (OracleBlob) _struct.getOracleAttribute(8);
    }

    /**
     * Set the value of instance variable bytesLob.
     * It is used to access element of SQL SimpleObject type.
     */
    public void setBytesLob(OracleBlob bytesLob) throws SQLException {
        _struct.setOracleAttribute(8, bytesLob);
    }

    /**
     * A OracleDataFactory instance of this class used for mapping SQL type SYS.AQ$_JMS_MESSAGE to Java class AQjmsGenMessage_C.
     */
    static final AQjmsGenMessage_C _AQjmsGenMessage_CFactory = new AQjmsGenMessage_C();
}
