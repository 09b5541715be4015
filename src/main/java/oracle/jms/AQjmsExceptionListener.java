package oracle.jms;

import jakarta.jms.ExceptionListener;
import jakarta.jms.JMSException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class AQjmsExceptionListener extends Thread implements ExceptionListener {
	// default value of m_period
	public static final long DEFAULT_PING_PERIOD = 2 * 60 * 1000; /* 2 minutes */
	/**
	 * The query can never return a row. It only makes one round trip to show the connection is
	 * still alive.
	 */
	private static final String PING_QUERY = "SELECT banner FROM v$version where 1<>1";

	// Fields
	private ExceptionListener m_el;
	private Connection m_dbConn;
	private PreparedStatement m_pstmt;
	private long m_period;			// check connection lively period in milliseconds
	private boolean m_stop;
	private boolean m_suspended;
	private boolean m_registered;
	private AQjmsGeneralDBConnection m_genConn;

	// exception handed over from a message listener, reported by the monitor thread
	private Object expLock = new Object();
	private JMSException expFromMessageListener;

	AQjmsExceptionListener(AQjmsGeneralDBConnection gdbc) throws JMSException {
		m_stop = false;
		// The monitor starts suspended. No ping runs until resumeExceptionListener is called, even
		// after a listener is registered.
		m_suspended = true;
		m_registered = false;
		m_period = DEFAULT_PING_PERIOD;
		m_genConn = gdbc;
		m_dbConn = gdbc.getDBConnection();
		try {
			m_pstmt = m_dbConn.prepareStatement(PING_QUERY);
			// A one-second timeout makes a hung connection fail the ping quickly, so the monitor
			// thread is not blocked for long.
			m_pstmt.setQueryTimeout(1);
		} catch(SQLException ex) {
			AQjmsOracleDebug.traceEx(3,
			                         "AQjmsExceptionListener constructor", ex);
			throw new AQjmsException(ex);
		}
	}

	synchronized void setExceptionListener(ExceptionListener el)
	{
		if (el == null) {
			m_registered = false;
		} else {
			m_registered = true;
			// Throttle starting running thread to when we're actually needed.
			if (getState() == Thread.State.NEW) {
				// A Thread object can be started only once. The thread starts on the first
				// non-null listener, and later registrations reuse it, running or ended.
				start();
			}
		}
		m_el = el;
		return;
	}

	ExceptionListener getExceptionListener()
	{
		return m_el;
	}

	public synchronized void onException(JMSException jex) {
		if (m_el != null) {
			try {
				// we should catch exceptions and Errors thrown from onException()
				// to assist user specifying wrong onException()
				m_el.onException(jex);
			} catch (RuntimeException e) {
				AQjmsOracleDebug.traceEx(2, "Exception thrown by onException()", e);
				// The exception is rethrown after tracing. When the call comes from run, this ends
				// the monitor thread.
				throw e;
			} catch (Error e) {
				AQjmsOracleDebug.traceErr(2, "Error thrown by onException()", e);
				throw e;
			}
		}
	}

	void setPingPeriod(long tm) {
		// Zero would make wait(0) block until notified, and a negative value makes wait throw
		// IllegalArgumentException. Both are ignored, keeping the previous period.
		if (tm <= 0) {
			/* we disallow waiting forever */
			return;
		}
		m_period = tm;
	}

	/* getPingPeriod
	 * This method returns the check period for the connection aliveness.
	 */
	long getPingPeriod() {
		return m_period;
	}

	public void run() {
		int retry_count=0;
		while(!m_stop) {
			try {
				synchronized (this) {
					// Wakes after m_period milliseconds, or earlier on notify from
					// feedJMSException or on interrupt from close.
					wait(m_period);
				}
				if (!m_registered) {
					continue;
				}
				if (m_suspended) {
					// do not check since someone is using DB connection
					continue;
				}
				// The check runs both before and after the query, so an exception handed over by a
				// message listener is reported without waiting another full period.
				if (checkNotifiedJMSException()) {
					break;
				}
				AQjmsOracleDebug.trace(5, "AQjmsExceptionListener", "executing query");
				m_pstmt.executeQuery();
				AQjmsOracleDebug.trace(5, "AQjmsExceptionListener", "done executing query");
				if (checkNotifiedJMSException()) {
					break;
				}
			} catch(InterruptedException ex) {
				// An interrupt that is not from close only restarts the wait.
				if (m_stop) {
					AQjmsOracleDebug.trace(5, "AQjmsExceptionListener", "run stopped");
					break;
				}
				continue;
			} catch (SQLException s) {
				// A failed ping is reported to the listener once, and then the monitor thread ends
				// for good.
				JMSException ex = new JMSException(s.toString());
				onException(ex);
				m_stop = true;
				break;
			}
		}
	}

	synchronized void resumeExceptionListener() {
		if (m_suspended) {
			m_suspended = false;
		}
	}

	/*
	 * this method suspends exception listening only during the time major
	 * using times
	 */
	synchronized void suspendExceptionListener() {
		m_suspended = true;
	}

	void close() {
		try {
			if (!m_stop) {
				m_stop = true;
				if (isAlive()) {
					PrivilegedAction pa = new PrivilegedAction() {
						public Object run() {
							interrupt();
							return null;
						}
					};
					// The interrupt runs in a privileged block, so a security manager check on the
					// caller's context does not stop the shutdown.
					AccessController.doPrivileged(pa);

					// The wait is bounded at 500 ms, so close cannot hang while run is stuck in
					// executeQuery.
					try {
						/* we should wait for run() to stop before closing
							 m_pstmt, m_genConn */
						join(500);
					} catch(InterruptedException ex) {
						AQjmsOracleDebug.trace(5, "AQjmsExceptionListener",
								"in close, InterruptedException caught");
					}
				}
			}
			if (m_pstmt != null) {
				try {
					m_pstmt.close();
				} catch (SQLException s) {
				}
				m_pstmt = null;
			}
			try {
				m_genConn.close();
			} catch (JMSException p) { };
		} catch (Exception ex) {
		}
	}

	void feedJMSException(JMSException e) {
		synchronized (expLock) {
			// Only the latest exception is kept. A second feed before the thread checks replaces
			// the first.
			expFromMessageListener = e;
		}
		synchronized (this) {
			notify();
		}
	}

	/**
	 * Check if there's JMSException notified from message listener.
	 */
	private boolean checkNotifiedJMSException()
	{
		synchronized (expLock) {
			if (expFromMessageListener != null) {
				// The stop flag is set before reporting so that run exits right after this check.
				m_stop = true;
				JMSException e = expFromMessageListener;
				expFromMessageListener = null;
				// The listener is called while expLock is held. A feedJMSException from another
				// thread waits until the listener returns.
				onException(e);
			}
		}
		return m_stop;
	}

	// we should stop thread before garbage collection of Object
	public void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}
}
