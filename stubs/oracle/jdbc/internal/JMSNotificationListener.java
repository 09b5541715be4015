// Stand-in for the database driver's JMSNotificationListener: only the members this project calls.
package oracle.jdbc.internal;

/** Receives the JMS notifications of a registration. */
public interface JMSNotificationListener
{
  void onJMSNotification(JMSNotificationEvent event);
}
