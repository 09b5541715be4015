/*
 * Converts values between the JMS type codes used by the PL/SQL message handlers and Java wrappers
 * or Oracle SQL types. jmsConvert changes a wrapper value into the class for a target code.
 * objToJmsValue packs a Java value into a SYS.AQ$_JMS_VALUE struct. objToNumber and numberToObj
 * move the numeric and boolean codes 0 to 6 to and from oracle.sql.NUMBER. Structs, arrays and
 * LOBs are built on the connection returned by ResourceMgr.getConnection, so that connection must
 * be available before those methods are called.
 */
package oracle.jms.plsql;

import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleStruct;
import oracle.sql.NUMBER;

class TypeConversion
{
    // ---- [aq]$_jms_value : attribute array for null case

    private static Object[] nullAttribs = {null, null, null, null, null};

    // ---- type conversion in JMS type system
    // type codes: 0 byte, 1 short, 2 int, 3 long, 4 float, 5 double,
    // 6 boolean, 7 char, 8 string, 9 bytes

    static Object jmsConvert(Object obj, int type)
                          throws TypeConversionException {
        try {
            // A value that already has the target class is returned unchanged, and a String is
            // parsed. Other widening is allowed only from smaller types: short accepts byte, int
            // accepts byte and short, long accepts byte, short and int, and double accepts float.
            // Anything else, including null (instanceof is false for null), throws
            // TypeConversionException.
            switch(type) {
            case 0:
                // Type 0 with "12" yields Byte 12, while "300" or "x" raises
                // NumberFormatException, which the outer catch turns into TypeConversionException.
                if (obj instanceof java.lang.Byte)
                    return obj;
                else if (obj instanceof java.lang.String)
                    return java.lang.Byte.valueOf((String)obj);
                else
                    throw new TypeConversionException();
            case 1:
                if (obj instanceof java.lang.Short)
                    return obj;
                else if (obj instanceof java.lang.String)
                    return java.lang.Short.valueOf((String)obj);
                else if (obj instanceof java.lang.Byte)
                    return new java.lang.Short((short)((Byte)obj).byteValue());
                else
                    throw new TypeConversionException();
            case 2:
                if (obj instanceof java.lang.Integer)
                    return obj;
                else if (obj instanceof java.lang.String)
                    return java.lang.Integer.valueOf((String)obj);
                else if (obj instanceof java.lang.Byte)
                    return new java.lang.Integer((int)((Byte)obj).byteValue());
                else if (obj instanceof java.lang.Short)
                    return new java.lang.Integer((int)((Short)obj).shortValue());
                else
                    throw new TypeConversionException();
            case 3:
                if (obj instanceof java.lang.Long)
                    return obj;
                else if (obj instanceof java.lang.String)
                    return java.lang.Long.valueOf((String)obj);
                else if (obj instanceof java.lang.Byte)
                    return new java.lang.Long((long)((Byte)obj).byteValue());
                else if (obj instanceof java.lang.Short)
                    return new java.lang.Long((long)((Short)obj).shortValue());
                else if (obj instanceof java.lang.Integer)
                    return new java.lang.Long((long)((Integer)obj).intValue());
                else
                    throw new TypeConversionException();
            case 4:
                if (obj instanceof java.lang.Float)
                    return obj;
                else if (obj instanceof java.lang.String)
                    return java.lang.Float.valueOf((String)obj);
                else
                    throw new TypeConversionException();
            case 5:
                if (obj instanceof java.lang.Double)
                    return obj;
                else if (obj instanceof java.lang.String)
                    return java.lang.Double.valueOf((String)obj);
                else if (obj instanceof java.lang.Float)
                    return new java.lang.Double((double)((Float)obj).floatValue());
                else
                    throw new TypeConversionException();
            // Boolean.valueOf never fails on text: "true" in any letter case gives TRUE, and any
            // other string, such as "yes", gives FALSE.
            case 6:
                if(obj instanceof java.lang.Boolean)
                    return obj;
                else if (obj instanceof java.lang.String)
                    return java.lang.Boolean.valueOf((String)obj);
                else
                    throw new TypeConversionException();
            // Char and bytes (case 9) accept only their own class, with no string parsing.
            case 7:
                if(obj instanceof java.lang.Character)
                    return obj;
                else
                    throw new TypeConversionException();
            // Any wrapper becomes its toString form, so Integer 42 gives "42" and Boolean TRUE
            // gives "true"; a byte[] cannot be read as a string.
            case 8:
                if (obj instanceof java.lang.String)
                    return obj;
                else if (obj instanceof java.lang.Boolean
                      || obj instanceof java.lang.Byte
                      || obj instanceof java.lang.Short
                      || obj instanceof java.lang.Character
                      || obj instanceof java.lang.Integer
                      || obj instanceof java.lang.Long
                      || obj instanceof java.lang.Float
                      || obj instanceof java.lang.Double)
                    return obj.toString();
                else
                    throw new TypeConversionException();
            case 9:
                if(obj instanceof byte[])
                    return obj;
                else
                    throw new TypeConversionException();
            default:
                throw new TypeConversionException();
            }
        } catch (NumberFormatException nfe) {
            // A failed parse is reported as the same exception as a class mismatch.
            throw new TypeConversionException();
        }
    }

    // ---- [aq]$_jms_value

    static void objToJmsValue(Object obj, OracleStruct[] data, int[] jmsType)
                           throws TypeConversionException, SQLException {
        // The struct has five slots. Slot 0 holds the type code as a NUMBER, 1 the numeric or
        // boolean value, 2 a char as a String, 3 a CLOB for strings and 4 a BLOB for byte arrays,
        // and unused slots stay null. For example, Integer 42 gives {NUMBER(2), NUMBER(42), null,
        // null, null}.
        Object[] attribs = {null, null, null, null, null};
        if (obj != null) {
            // jmsType[0] is set before the class is checked, so an unsupported class throws with
            // jmsType[0] already 0 and data[0] untouched.
            jmsType[0] = 0;  // not null

            if (obj instanceof java.lang.Byte) {
                attribs[0] = new NUMBER(0);
                attribs[1] = new NUMBER(((Byte)obj).byteValue());
            }
            else if (obj instanceof java.lang.Short) {
                attribs[0] = new NUMBER(1);
                attribs[1] = new NUMBER(((Short)obj).shortValue());
            }
            else if (obj instanceof java.lang.Integer) {
                attribs[0] = new NUMBER(2);
                attribs[1] = new NUMBER(((Integer)obj).intValue());
            }
            else if (obj instanceof java.lang.Long) {
                attribs[0] = new NUMBER(3);
                attribs[1] = new NUMBER(((Long)obj).longValue());
            }
            else if (obj instanceof java.lang.Float) {
                attribs[0] = new NUMBER(4);
                attribs[1] = new NUMBER(((Float)obj).floatValue());
            }
            else if (obj instanceof java.lang.Double) {
                attribs[0] = new NUMBER(5);
                attribs[1] = new NUMBER(((Double)obj).doubleValue());
            }
            else if (obj instanceof java.lang.Boolean) {
                attribs[0] = new NUMBER(6);
                attribs[1] = new NUMBER(((Boolean)obj).booleanValue());
            }
            else if (obj instanceof java.lang.Character) {
                attribs[0] = new NUMBER(7);
                attribs[2] = ((Character)obj).toString();
            }
            else if (obj instanceof java.lang.String) {
                attribs[0] = new NUMBER(8);
                // The string is written from position 1 into the LOB from
                // ResourceMgr.getSharedClob, and the byte array below goes the same way into
                // getSharedBlob's LOB.
                OracleClob clob = ResourceMgr.getSharedClob();
                clob.setString(1, (String)obj);
                attribs[3] = clob;
            }
            else if (obj instanceof byte[]) {
                attribs[0] = new NUMBER(9);
                OracleBlob blob = ResourceMgr.getSharedBlob();
                blob.setBytes(1, (byte[])obj);
                attribs[4] = blob;
            }
            else
                throw new TypeConversionException();
        }
        else
            jmsType[0] = 1;  // null
        // For a null value all five slots stay null and jmsType[0] is 1, the same content
        // getNullSTRUCT builds.
        data[0] = (OracleStruct)
            ResourceMgr.getConnection().createStruct("SYS.AQ$_JMS_VALUE",
                                                     attribs);
    }

    // ---- get null [aq]$_jms_value

    static OracleStruct getNullSTRUCT()
                     throws SQLException {
        // Built from the static all-null nullAttribs, so it matches what objToJmsValue yields for
        // a null value.
        return (OracleStruct)
                  ResourceMgr.getConnection().createStruct("SYS.AQ$_JMS_VALUE",
                                                           nullAttribs);
    }

    // ---- name array

    static OracleArray arrayToARRAY(String[] names)
                        throws SQLException {
        // Uses the Oracle-specific createOracleArray to wrap the names in a SYS.AQ$_JMS_NAMEARRAY
        // collection.
        return (OracleArray)((OracleConnection)
                             ResourceMgr.getConnection()).
                                 createOracleArray("SYS.AQ$_JMS_NAMEARRAY", names);
    }

    static OracleArray getNullARRAY()
                     throws SQLException {
        // Returns an empty collection of that type, not a SQL null.
        return (OracleArray)((OracleConnection)ResourceMgr.getConnection()).
                           createOracleArray("SYS.AQ$_JMS_NAMEARRAY", new String[0]);
    }

    // ---- transform primitive Java object into/from NUMBER

    static NUMBER objToNumber(Object obj, int type)
                          throws InternalException, SQLException {
        // A null value maps to a null NUMBER. Otherwise obj must already be the wrapper for type,
        // or the cast throws ClassCastException. Codes 7 to 9 are not numeric and throw
        // InternalException.
        if (obj == null) return null;

        switch (type) {
        case 0:
            return new NUMBER(((Byte)obj).byteValue());
        case 1:
            return new NUMBER(((Short)obj).shortValue());
        case 2:
            return new NUMBER(((Integer)obj).intValue());
        case 3:
            return new NUMBER(((Long)obj).longValue());
        case 4:
            return new NUMBER(((Float)obj).floatValue());
        case 5:
            return new NUMBER(((Double)obj).doubleValue());
        case 6:
            return new NUMBER(((Boolean)obj).booleanValue());
        default:
            throw new InternalException();
        }
    }

    static Object numberToObj(NUMBER num, int type)
                          throws InternalException, SQLException {
        // The inverse of objToNumber for codes 0 to 6; num is dereferenced in each case, so it
        // must not be null. For example, type 3 with NUMBER 5 yields Long 5.
        switch (type) {
        case 0:
            return new Byte(num.byteValue());
        case 1:
            return new Short(num.shortValue());
        case 2:
            return new Integer(num.intValue());
        case 3:
            return new Long(num.longValue());
        case 4:
            return new Float(num.floatValue());
        case 5:
            return new Double(num.doubleValue());
        case 6:
            return new Boolean(num.booleanValue());
        default:
            throw new InternalException();
        }
    }
}
