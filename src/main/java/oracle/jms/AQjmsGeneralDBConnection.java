/*
 * Wraps either a plain JDBC connection or an XA connection for the JMS layer and works out a
 * provider key from the connection URL while it is being built. The JDBC connection is taken from
 * the XA connection on first request, and the XA constructor makes that request at once through
 * getProviderKey. Closing depends on ownership. External connections stay open and, unless forced,
 * are handed back through the manager's releaseExternalConnection. Owned ones close both
 * connections, keep the first failure, clear every reference and only then throw that failure.
 */
package oracle.jms;

import jakarta.jms.JMSException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;

import oracle.jdbc.internal.OracleConnection;

class AQjmsGeneralDBConnection {
    private static final String ORACLE_DRIVER_DEFAULT_URL = "jdbc:oracle:kprb:";

    final String providerKey;

    private Connection m_dbConn = null;
    private XAConnection m_xaConn = null;
    private boolean m_isExternal;
    private boolean m_force;

    private AQjmsDBConnMgr m_connMgr = null;

    AQjmsGeneralDBConnection(AQjmsDBConnMgr connMgr, Connection dbConn, boolean isExternal, boolean force)
            throws JMSException {
        m_connMgr = connMgr;
        m_dbConn = dbConn;
        m_isExternal = isExternal;
        m_force = force;
        providerKey = getProviderKey();
    }

    AQjmsGeneralDBConnection(AQjmsDBConnMgr connMgr, XAConnection xaConn, boolean isExternal, boolean force)
            throws JMSException {
        m_connMgr = connMgr;
        m_xaConn = xaConn;
        m_isExternal = isExternal;
        m_force = force;
        // getProviderKey calls getDBConnection, so here the JDBC connection is already pulled from
        // the XA connection before the constructor returns.
        providerKey = getProviderKey();
    }

    /**
     * Lazily obtains the JDBC connection from the XA connection and caches it; for the Connection
     * constructor the cached value is used and the XA connection is never touched.
     */
    Connection getDBConnection() throws JMSException {
        if (m_dbConn == null) {
            try {
                m_dbConn = m_xaConn.getConnection();
            } catch (SQLException sqle) {
                throw new AQjmsException(sqle);
            }
        }
        return m_dbConn;
    }

    private String getProviderKey() throws JMSException {
        String connURL = null;

        try {
            connURL = ((OracleConnection) getDBConnection()).getURL();
            int atPos = connURL.indexOf('@');
            String key;
            if (atPos < 0) {
                // Only the server-side internal driver URLs are accepted without a host part
                if (!ORACLE_DRIVER_DEFAULT_URL.equals(connURL) && !"jdbc:default:connection:".equals(connURL))
                    AQjmsError.throwEx(112);
                // Both accepted internal URLs collapse to the same key, so
                // "jdbc:default:connection:" and "jdbc:oracle:kprb:" are treated as one provider.
                key = ORACLE_DRIVER_DEFAULT_URL;
            } else
                key = connURL.substring(atPos);
            // Upper-casing makes keys that differ only in letter case compare equal.
            return key.toUpperCase();

        } catch (SQLException ex) {
            throw new AQjmsException(ex);
        }
    }

    XAConnection getXAConnection() {
        return m_xaConn;
    }

    boolean isExternal() {
        return m_isExternal;
    }

    void close() throws JMSException {
        Throwable eDB = null;
        if (m_isExternal) {
            AQjmsOracleDebug.trace(
                    3, "AQjmsGeneralDBConnection.close", "do not close external connection");
            if (!m_force) {
                AQjmsOracleDebug.trace(
                        3,
                        "AQjmsGeneralDBConnection.close",
                        "external connection used with non-force flag, call connMgr's releaseExternalConnection");
                m_connMgr.releaseExternalConnection();
            }
        } else {
            // Each close runs in its own try, so the XA connection is still closed when closing
            // the JDBC connection fails.
            try {
                if (m_dbConn != null) {
                    AQjmsOracleDebug.trace(
                            3, "AQjmsGeneralDBConnection.close", "close DB connection");

                    m_dbConn.close();
                }
            } catch (Throwable e) {
                AQjmsOracleDebug.traceEx(
                        2,
                        "AQjmsGeneralDBConnection.close: close db connection",
                        e);
                eDB = e;
            }
            try {
                if (m_xaConn != null) {
                    AQjmsOracleDebug.trace(
                            3, "AQjmsGeneralDBConnection.close", "close XA connection");
                    m_xaConn.close();
                }
            } catch (Throwable e) {
                AQjmsOracleDebug.traceEx(
                        2,
                        "AQjmsGeneralDBConnection.close: close db connection",
                        e);
                // Only the first failure is kept; a later XA close error is traced but not
                // rethrown when the JDBC close already failed.
                if (eDB == null) {
                    eDB = e;
                }
            }
        }
        // References are cleared for external and owned connections alike, and before any error is
        // thrown, so the object is left unusable either way.
        m_dbConn = null;
        m_xaConn = null;
        m_connMgr = null;

        if (eDB != null) {
            AQjmsError.throwEx("Error in close AQjmsGeneralDBConnection", eDB);
        }
    }
}
