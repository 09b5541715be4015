package oracle.jms;

/**
 * Supplied by the application to AQjmsConsumer.setMessageListener to start the thread that
 * delivers messages to the listener, for example from a managed thread pool. Without one the
 * library starts its own daemon thread.
 */
public interface ThreadProxy
{
  /**
   * Runs the worker on a thread and returns that thread.
   */
  public Thread launch(Runnable worker);
}
