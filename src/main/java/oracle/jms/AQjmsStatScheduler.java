/*
 * Works out how long a dispatcher should sleep between receive attempts, based on what each
 * attempt returned. A null message sets the delay to the minimum or doubles it. A message sets it
 * to the gap between its JMS timestamp and the previous one. An exception sets it to the listener
 * retry value. Each result is capped at the maximum and read through getNextSleepTime.
 */
package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

public class AQjmsStatScheduler implements DispatchScheduler {
	long m_minSleepTime;
	long m_maxSleepTime;
	long m_duration = 0;
	long m_lastEnqueueTime = -1;
	String m_id;

	public AQjmsStatScheduler() {
		this(null, AQjmsConstants.getMinSleepTime(), AQjmsConstants.getMaxSleepTime());
	}

	public AQjmsStatScheduler(String id) {
		this(id, AQjmsConstants.getMinSleepTime(), AQjmsConstants.getMaxSleepTime());

	}

	public AQjmsStatScheduler(String id, long minSleepTime, long maxSleepTime) {
		m_id = id;
		m_minSleepTime = minSleepTime;
		m_maxSleepTime = maxSleepTime;
	}

	@Override
	public void feedException(int status, Exception e) {
		m_duration = AQjmsConstants.getListenerRetry();
		if (m_duration > m_maxSleepTime)
			m_duration = m_maxSleepTime;
	}

	@Override
	public void feedData(Message m) {

		if (m == null) {
			if (m_duration == 0)
				m_duration = m_minSleepTime;
			else
				m_duration = 2 * m_duration;

			AQjmsOracleDebug.trace(3, "AQjmsStatScheduler.feedData",
					"Got a null message, the sleep time is doubled to " + m_duration);
		}

		else {
			long enqueueTime = 0;
			try {
				enqueueTime = m.getJMSTimestamp();
			} catch (JMSException jme) {
				AQjmsOracleDebug.traceEx(3, "SimpleScheduler.feeData: getJMSTimestamp method failed", jme);

				return;
			}
			// The gap is measured only when the last delay was nonzero and an earlier timestamp
			// exists. Otherwise it resets to 0, so steady arrivals keep polling without sleeping.
			if ((m_duration == 0) || (m_lastEnqueueTime == -1))
				m_duration = 0;
			else {
				m_duration = enqueueTime - m_lastEnqueueTime;
				AQjmsOracleDebug.trace(3, "AQjmsStatScheduler.feedData",
						"Got a non null message, the previous enqueue time is " + m_lastEnqueueTime
								+ "\nthis enqueue time is " + enqueueTime + ". the sleep time set to " + m_duration);
			}

			m_lastEnqueueTime = enqueueTime;

		}
		// Normalize the return values
		if (m_duration > m_maxSleepTime)
			m_duration = m_maxSleepTime;

		// A timestamp earlier than the previous one gives a negative gap, which becomes 0 here.
		if (m_duration < 0)
			m_duration = 0;

		AQjmsOracleDebug.trace(3, "AQjmsSimpleScheduler.feedData", "The sleep time is normalized to " + m_duration);

	}

	@Override
	public long getNextSleepTime() {
		long sleepTime = 0;

		// Delays under the minimum mean no sleep: with a minimum of 100, a delay of 50 returns 0.
		if (m_duration < m_minSleepTime)
			sleepTime = 0;
		else if (m_duration > m_maxSleepTime)
			sleepTime = m_maxSleepTime;
		else
			sleepTime = m_duration;

		return sleepTime;
	}

}
