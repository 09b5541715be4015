// Stand-in for the database driver's JMSNotificationRegistration: only the members this project calls.
package oracle.jdbc.internal;

import java.sql.SQLException;

/** A registration for JMS notifications on one subscription. */
public interface JMSNotificationRegistration
{
  /** How an acknowledgement ends the delivered notifications. */
  enum Directive { COMMIT, ROLLBACK }

  /** Life-cycle state; {@code toString()} gives the state name. */
  enum RegistrationState { ACTIVE, DISABLED, CLOSED }

  void addListener(JMSNotificationListener listener) throws SQLException;

  /**
   * Attaches the consumer-side exception listener of this registration. The library passes its
   * own listener object; the registration only keeps it and hands it back.
   */
  void setConsumerExceptionListener(Object listener) throws SQLException;

  Object getConsumerExceptionListener() throws SQLException;

  /** Current state; DISABLED when notifications are not (or no longer) delivered. */
  RegistrationState getState();
}
