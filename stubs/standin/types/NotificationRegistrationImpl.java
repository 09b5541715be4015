// Stand-in value class behind the database driver's JMSNotificationRegistration interface.
package standin.types;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.jdbc.internal.JMSNotificationEvent;
import oracle.jdbc.internal.JMSNotificationListener;
import oracle.jdbc.internal.JMSNotificationRegistration;

/**
 * A notification registration: its name and selector, the listeners to call, the
 * consumer exception listener the library attaches, and a state. A new registration is
 * DISABLED until the stand-in database starts it.
 */
public class NotificationRegistrationImpl implements JMSNotificationRegistration
{
  private final String name;
  private final String selector;
  private final List<JMSNotificationListener> listeners = new CopyOnWriteArrayList<>();
  private volatile Object consumerExceptionListener;
  private volatile RegistrationState state = RegistrationState.DISABLED;

  /**
   * @param name     the registered name (the key of the map registerJMSNotification returns)
   * @param selector the selector rule, or null
   */
  public NotificationRegistrationImpl(String name, String selector)
  {
    this.name = name;
    this.selector = selector;
  }

  public String getName()
  {
    return name;
  }

  public String getSelector()
  {
    return selector;
  }

  @Override
  public void addListener(JMSNotificationListener listener)
  {
    if (listener != null)
      listeners.add(listener);
  }

  /** Calls every listener with {@code event}, in the order they were added. */
  public void deliver(JMSNotificationEvent event)
  {
    for (JMSNotificationListener l : listeners)
      l.onJMSNotification(event);
  }

  @Override
  public void setConsumerExceptionListener(Object listener)
  {
    this.consumerExceptionListener = listener;
  }

  @Override
  public Object getConsumerExceptionListener()
  {
    return consumerExceptionListener;
  }

  public void setState(RegistrationState state)
  {
    this.state = state;
  }

  @Override
  public RegistrationState getState()
  {
    return state;
  }

  @Override
  public String toString()
  {
    return "JMSNotificationRegistration(" + name + ", " + state + ")";
  }
}
