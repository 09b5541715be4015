/*
 * Bridges database queue notifications to a JMS MessageListener for one AQjmsConsumer.
 * registerJdbcNotification builds a single registration for the consumer's queue, or
 * queue:subscriber for topics, attaches the inner AQjmsNotificationListener and a consumer
 * exception listener, and starts delivery at once only if this object is already started. Each
 * notification is handled under this object's monitor: it becomes an AQjmsMessage, goes to the
 * user's listener with the session locked, and in auto or dups-ok acknowledge mode is acknowledged
 * and committed, or rolled back when onMessage failed. The registration and msgListener fields are
 * the shared state the callback checks, and closing clears both so later notifications are
 * dropped.
 */
package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.MessageListener;
import jakarta.jms.Session;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.aq.AQAgent;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.jdbc.internal.JMSMessageProperties;
import oracle.jdbc.internal.JMSNotificationEvent;
import oracle.jdbc.internal.JMSNotificationListener;
import oracle.jdbc.internal.JMSNotificationRegistration;
import oracle.jdbc.internal.OracleConnection;
import oracle.jdbc.util.RepConversion;

/**
 * The AQ JMS Consumer waiting for AQ notifications. The
 * class is responsible for relaying the notifications from
 * the Database to AQjmsConsumer.
 *
 * @see AQjmsConsumer
 */

class AQjmsNtfRegistration extends AQjmsObject
{
  /**
   * This session corresponding to this Ntf Registratin.
   */
  private AQjmsSession  session;

  /**
   * The JMS Consumer this registration belongs to.
   */
  private AQjmsConsumer       consumer;

  /**
   * The user's message listener receiving the notified messages.
   */
  private MessageListener     msgListener;

  /**
   *  The JDBC Client Notification Registration
   */
  private JMSNotificationRegistration  registration;

  /**
   * Inner callback created once in the constructor and attached to the JDBC registration in
   * registerJdbcNotification; it reaches back into this object's fields through the outer
   * instance.
   */
  private AQjmsNotificationListener    aqjmsListener;

  /**
   * The Real Consumer Exception Listener which analyses the Consumer
   * Exception and raise the JMSException to User Session exception
   * Listener if needed.
   */
  private AQjmsConsumerExceptionListener consumerExcpListener;

  /**
   * Id of the message most recently handed to the listener; set before onMessage runs and cleared
   * only after a successful acknowledgement, so it stays set when acknowledgement fails or is
   * never done.
   */
  private byte[]                       lastMessageID;

  /**
   * Only wires the fields; nothing is registered with the database until registerJdbcNotification
   * is called.
   */
  AQjmsNtfRegistration(AQjmsConsumer      consumer,
                       AQjmsSession       session,
                       MessageListener    msgLsnr)
  throws JMSException
  {
    //set the class name
    super("AQjmsNtfRegistration", consumer);

    this.consumer    = consumer;
    this.session     = session;
    this.msgListener = msgLsnr;
    this.aqjmsListener = new AQjmsNotificationListener();
  }

  /**
   * Register a notification for the consumer's destination pointing to
   * an aqjms notification listener.
   *
   * Register for JDBC Notification by calling this method
   */
  synchronized void registerJdbcNotification() throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsNtfRegistration.registerJdbcNotification", "entry");
    // The consumer's destination decides both the registration name and, for topics, which
    // subscriber the notifications belong to.
    AQjmsDestination dest       = consumer.cons_dest;

    String           queueName = dest.getCompleteName();

    // topic subscribers register as "queue:subscriber"
    String           name      = dest.isTopic() ? (queueName + ":" + consumer.cons_name)
                                                : queueName;
          
    // registerJMSNotification takes an array of names and returns a map keyed by name, so the
    // single name is wrapped here and read back with get(name) below.
    String[] names  = new String[1];
    names[0] = name;
    
    Properties regProps = null;
    Map ntfProps = new HashMap();
    
    // Per-registration options, stored in ntfProps under the same name as the registration.
    regProps = new Properties();

    //all subscriptions will have QOS_SECURE set. Asynch Dequeue is always set.
    regProps.setProperty("NTF_AQ_PAYLOAD", "true");
    regProps.setProperty("NTF_QOS_SECURE", "true");
    regProps.setProperty("NTF_ASYNC_DEQ",  "true");
    regProps.setProperty("NTF_QOS_TX_ACK",  "true");

    String oracleNtfCount = null;

    try {
      // The optional system property caps notification connections; when it is absent no
      // NOTIFICATION group entry is added, and any failure while reading it is swallowed so
      // registration still goes ahead without the cap.
      oracleNtfCount = AQjmsUtil.getSystemProperty("oracle.jms.max_ntf_connections");
      if (oracleNtfCount != null)
      {
        Properties  grpProps = new Properties();
        grpProps.setProperty("MAX_NTF_CONNECTIONS", oracleNtfCount);
        ntfProps.put("NOTIFICATION", grpProps);
      }
    } catch (Exception e) {}
    
    ntfProps.put(name, regProps);
    
    try {
      AQjmsOracleDebug.trace(5, "AQjmsNtfRegistration.registerJdbcNotification", "before session.registerJMSNotification, name: " + names[0]);
      String selectorRule = null;
      // With no selector the rule stays null, so every message on the queue or subscriber is
      // notified.
      if (consumer.getAQjmsSelector() != null)
        selectorRule = consumer.getAQjmsSelector().getRule();
      AQjmsOracleDebug.trace(5, "AQjmsNtfRegistration.registerJdbcNotification", "selectorRule: " + selectorRule);
      // Assumes the returned map holds an entry for name; the cast gives access to the
      // JMS-specific listener and acknowledgement calls used below.
      registration = (JMSNotificationRegistration)session.registerJMSNotification(names, ntfProps, selectorRule).get(name);
      AQjmsOracleDebug.trace(5, "AQjmsNtfRegistration.registerJdbcNotification", "after session.registerJMSNotification, registration: " + registration);
      // We now addListeners
      registration.addListener(this.aqjmsListener);
      AQjmsOracleDebug.trace(5, "AQjmsNtfRegistration.registerJdbcNotification", "listener added for the registration: " + registration);
      // The same exception listener is set on the registration, where the callback fetches it, and
      // added to the session.
      this.consumerExcpListener = new AQjmsConsumerExceptionListener(this, this.session);
      registration.setConsumerExceptionListener(this.consumerExcpListener);
      session.addConsumerExcpLsnr(this.consumerExcpListener);
      // A registration made before the connection starts is left idle; startJMSNotification below
      // must be called later to begin delivery.
      if(this.isStarted()) {
        session.startJMSNotification(registration);
        AQjmsOracleDebug.trace(5, "AQjmsNtfRegistration.registerJdbcNotification", "state of the registration " + registration.getState());
      } else {
        AQjmsOracleDebug.trace(5, "AQjmsNtfRegistration.registerJdbcNotification", "connection is not yet started, starting the JMS Notification is deferred to the start of the Connection");
      }
    } catch (SQLException sqe) {
      AQjmsError.throwEx("Failed to register notification", sqe);
    }
  }

  /**
   * A no-op before registration; once disabled, the callback returns early without building or
   * delivering the message.
   */
  void disableConsumerExceptionListener() {
    if(consumerExcpListener == null)
      return;
    consumerExcpListener.disable();
  }

  /**
   * Clears registration only after the database call succeeds, so a failed unregister leaves the
   * old registration in place.
   */
  private void unregisterJdbcNotification() throws JMSException {
    AQjmsOracleDebug.trace(4, "AQjmsNtfRegistration.unregisterJdbcNotification", "entry");
    AQjmsOracleDebug.trace(5, "AQjmsNtfRegistration.unregisterJdbcNotification", "registration: " + registration);
    try
    {
      session.unregisterJMSNotification(registration);
      AQjmsOracleDebug.trace(5, "AQjmsNtfRegistration.unregisterJdbcNotification", "session.unregisterJMSNotification is done for registration: " + registration);
      registration = null;
    } catch (SQLException sqe) {
      AQjmsError.throwEx("Failed to unregister notification", sqe);
    }
  }
  /**
   * set a message listener
   */
  synchronized void setMessageListener(MessageListener msgLsnr)
  throws JMSException
  {
    // Replacing the listener takes effect for the next notification, since the callback reads
    // msgListener under the same monitor.
    this.msgListener = msgLsnr;

    // if message listener is set to null, close registration
    if (msgLsnr == null)
    {
      // A null listener cannot receive anything, so the registration is shut down through close()
      // instead of being kept alive.
      close();
    }
  }

  /**
   * get a message listener
   */
  synchronized MessageListener getMessageListener()
  {
    return msgListener;
  }

  /**
   * get last message id
   */
  byte[] getLastMessageId()
  {
    return lastMessageID;
  }

  /**
   * set last message id
   */
  void setLastMessageId(byte[] lstMsgId)
  {
    lastMessageID = lstMsgId;
  }

  /**
   * get JDBCRegistration
   */
  JMSNotificationRegistration getJDBCRegistration()
  {
    return registration;
  }

  /**
   * Close the registration notification
   */
  protected synchronized void localClose()
  throws JMSException
  {
    // Runs under the same monitor as the callback, so it never interleaves with a notification in
    // progress.
    AQjmsOracleDebug.trace(4, "AQjmsNtfRegistration.localClose",  "entry");

    // Once the listener is null, notifications arriving afterwards are
    // no longer delivered to the user's listener.
    msgListener = null;
    // If unregistering throws, msgListener is already null, so the callback still drops later
    // notifications at its closed-or-null check.
    unregisterJdbcNotification();
  }


  /* Acknowledge the last notified message with the given directive
   * (commit or rollback).
   */
  private void ackLastJMSNotification(JMSNotificationRegistration.Directive  directive)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsNtfRegistration.ackLastJMSNotification",  "entry registration=" + registration + " lastMessageID=" + (lastMessageID == null?"null":RepConversion.bArray2String(lastMessageID)));
    
    // Nothing to acknowledge when the registration is gone or no message has been delivered since
    // the last acknowledgement.
    if ((registration != null)&&(lastMessageID != null)) {
      try
      {
        session.ackJMSNotification(registration, lastMessageID, directive);
        AQjmsOracleDebug.trace(4, "AQjmsNtfRegistration.ackLastJMSNotification",  "after called session.ackJMSNotification");
        // Clearing the id makes a repeated call with no new delivery a no-op.
        lastMessageID = null;
      } catch (SQLException sqe) {
        AQjmsError.throwEx("failed to ack last notified message", sqe);
      }
    } else {
      AQjmsOracleDebug.trace(4, "AQjmsNtfRegistration.ackLastJMSNotification",  "no registration or last message id is null, nothing needs to be done");
    }
  }

  /**
   * Goes to the database connection directly, unlike registerJdbcNotification, which starts
   * delivery through the session; requires registerJdbcNotification to have set registration.
   */
  protected void startJMSNotification() throws JMSException {
    AQjmsOracleDebug.trace(4, "AQjmsNtfRegistration.startJMSNotification", "entry");
    try {
      ((OracleConnection)session.getDBConnection()).startJMSNotification(registration);
      AQjmsOracleDebug.trace(5,"AQjmsNtfRegistration.startJMSNotification", "state of the registration " + registration.getState());
    } catch(SQLException sqe) {
      AQjmsError.throwEx("failed to start the JMS Notification", sqe);
    }
    AQjmsOracleDebug.trace(4, "AQjmsNtfRegistration.startJMSNotification", "exit");
  }

  protected void stopJMSNotification() throws JMSException {
    AQjmsOracleDebug.trace(4, "AQjmsNtfRegistration.stopJMSNotification", "entry");
    try {
      ((OracleConnection)session.getDBConnection()).stopJMSNotification(registration);
    } catch(SQLException sqe) {
      AQjmsError.throwEx("failed to stop the JMS Notification", sqe);
    }
    AQjmsOracleDebug.trace(4, "AQjmsNtfRegistration.stopJMSNotification", "exit");

  }

  /**
   * Requires a registration; the state is compared by its string form, ignoring case.
   */
  protected boolean isRegistrationDisabled() throws JMSException {
    AQjmsOracleDebug.trace(5,"AQjmsNtfRegistration.isRegistrationDisabled", "state of the registration " + registration.getState());
    if ("DISABLED".equalsIgnoreCase(registration.getState().toString())){
      return true;
    }
    return false;
  }

  /* Relays the JDBC JMS notifications to the consumer's message listener */
  private class AQjmsNotificationListener implements JMSNotificationListener
  {
    public void onJMSNotification(JMSNotificationEvent event)  {
      AQjmsOracleDebug.trace(4, "AQjmsNotificationListener.onJMSNotification",  "entry registration" + registration);
      // Holding the outer monitor serialises notifications with each other and with registration,
      // close and listener changes.
      synchronized (AQjmsNtfRegistration.this) {
        // registration is nulled on unregistration, so a notification already in flight at that
        // moment is dropped here.
        if (registration == null) {
          AQjmsOracleDebug.trace(4, "AQjmsNotificationListener.onJMSNotification",  "Received messaged after unregistration");
          return;
        }

        AQjmsMessage        message     = null;
        AQjmsException      excp_local  = null;
        AQjmsConsumerExceptionListener     consumerExceptionListener = null;
        boolean               raiseRuntimeExcp  = false;
        byte[]  mid         = null;
        int     ackMode     = 0;
        try {
          byte[]  payload     = null;
          String  headerProps = null;
          String  userProps   = null;
          int     type        = 0;
          int     priority    = 0;
          int     expiry      = 0;
          
          String  consumerId  = null;

          // A disabled exception listener means close is under way, so the message is neither
          // delivered nor acknowledged.
          consumerExceptionListener = (AQjmsConsumerExceptionListener)registration.getConsumerExceptionListener();
          if(consumerExceptionListener != null && !consumerExceptionListener.isActive()) {
            //The ConsumerExceptionListener is disabled, listener close is in progress.
            return;
          }
          mid     = event.getMessageId();
          payload = event.getPayload();
          
          JMSMessageProperties msgProps = event.getJMSMessageProperties();
          AQMessageProperties  aqMsgProps = event.getMessageProperties();
          
          headerProps = msgProps.getHeaderProperties();
          userProps   = msgProps.getUserProperties();
          // type is the numeric JMS message type code; convertToAQjmsMessages uses it to pick the
          // message class built from payload and properties.
          type        = msgProps.getJMSMessageType().getCode();
          priority    = aqMsgProps.getPriority();
          expiry      = aqMsgProps.getExpiration();
          consumerId  = aqMsgProps.getCorrelation();

          AQjmsOracleDebug.trace(5, "AQjmsNotificationListener.onJMSNotification", "msg_id: "+RepConversion.bArray2String(mid)+
              " type: "+type+" corrid: "+consumerId+" priority: "+priority+
              " headerProperties: "+headerProps+" userProperties: "+userProps);

          message = AQjmsConsumer.convertToAQjmsMessages(session,
                                                         type, payload, headerProps, userProps, mid, priority,
                                                         consumerId, expiry);

          // The header fields below are copied from the AQ message properties onto the JMS message
          // after it is built.
          message.setEnqueueTime(aqMsgProps.getEnqueueTime().getTime()); 
          message.setMessageState(aqMsgProps.getState().getCode());
          message.setDelay(aqMsgProps.getDelay());
          message.setJMSExpiration(aqMsgProps.getExpiration());
          int attempts = aqMsgProps.getDequeueAttemptsCount();
          message.setAttempts(attempts);
          // Any earlier dequeue attempt marks the message redelivered: 0 attempts gives false, 2
          // gives true.
          if (attempts > 0) message.setJMSRedelivered(true);
          else message.setJMSRedelivered(false);
          message.setExceptionQueue(aqMsgProps.getExceptionQueue());
          AQAgent snder = aqMsgProps.getSender();
          // A sender is recorded only when it has a non-empty name.
          if (snder != null && snder.getName() != null && !snder.getName().equals(""))
            message.setSenderID(new AQjmsAgent(snder.getName(), snder.getAddress(), snder.getProtocol()));
          //set the original id
          message.setOriginalMessageId(aqMsgProps.getPreviousQueueMessageId());

          // The copied expiration is converted to an absolute time: a value of 30 with a
          // JMSTimestamp of 1000000 becomes 30 * 1000 + 1000000 = 1030000, while 0 or a negative
          // value means no expiry.
          if (message.getJMSExpiration() <= 0)
            // there was no expiry on the msg
            message.setJMSExpiration(0);
          else
            message.setJMSExpiration(message.getJMSExpiration() * 1000 + message.getJMSTimestamp());

          message.setReceiveTime(System.currentTimeMillis());

          // make it readonly
          message.setPropReadOnly(true);
             
          // set consumer's destination
          message.setJMSDestination(consumer.cons_dest);
        } catch (Exception e) {
          // A conversion failure escapes as an unchecked exception before the session is locked or
          // the message id recorded, so nothing is delivered or acknowledged.
          AQjmsOracleDebug.traceEx(3, "AQjmsNotificationListener.onJMSNotification: Got Exception when fetching message from JMSNotificationEvent " + event, e);
          throw new RuntimeException(e);
        }
        try
        {
          // If consumer is closed or listener is unregistered, blow away
          if (isClosed() || (msgListener == null)) {
            AQjmsOracleDebug.trace(3, "AQjmsNotificationListener.onJMSNotification",  "consumer is closed or listener is set to null");
            return;
          }
          // remember the message id for the acknowledgement
          lastMessageID = mid;
          try {
            // serialize the callback with the other users of the session
            session.lock("AQjmsNotificationListener.onJMSNotification", -1);
            AQjmsOracleDebug.trace(3, "AQjmsNotificationListener.onJMSNotification",  "locked the session");
          } catch (jakarta.jms.IllegalStateException e) {
            AQjmsOracleDebug.traceEx(3, "AQjmsNotificationListener.onJMSNotification: Got IllegalStateException when try to lock session", e);
            // Without the session lock the message is neither delivered nor acknowledged, though
            // lastMessageID already holds its id.
            return;
          }
          session.startListener();

          AQjmsOracleDebug.trace(3, "AQjmsNotificationListener.onJMSNotification",  "before calling onMessage method");
          // Any Throwable from onMessage is caught and kept in excp_local rather than propagated;
          // it decides between commit and rollback below.
          msgListener.onMessage(message);
          AQjmsOracleDebug.trace(3, "AQjmsNotificationListener.onJMSNotification",  "after calling onMessage method");
        } catch (Throwable e)
        {
          excp_local = new AQjmsException("Error in onMessage Method", e);
          AQjmsOracleDebug.traceEx(3, "AQjmsNotificationListener.onJMSNotification: error in onMessage of MessageListener class", excp_local);
        } finally {
          // Runs on every exit from the delivery block, including the early returns above.
          session.stopListener();
        }
        try {
          ackMode = session.getAcknowledgeMode();
          AQjmsOracleDebug.trace(3, "AQjmsNotificationListener.onJMSNotification",  "session.getAcknowledgeMode: " + ackMode);

          JMSNotificationRegistration.Directive ackType = null;
          // Only these two modes are acknowledged here; other modes leave lastMessageID set and do
          // no commit or rollback in this callback.
          if ((ackMode == Session.AUTO_ACKNOWLEDGE) || (ackMode == Session.DUPS_OK_ACKNOWLEDGE)) {
            if (excp_local == null)
            {
              ackType = JMSNotificationRegistration.Directive.COMMIT;
            } else {
              ackType = JMSNotificationRegistration.Directive.ROLLBACK;
            }
            // first do the ack/commit/rollback
            ackLastJMSNotification(ackType);
            // next do the the real commit/rollback
            if (ackType == JMSNotificationRegistration.Directive.COMMIT) {
              session.commitNoCheck();
              AQjmsOracleDebug.trace(3, "AQjmsNotificationListener.onJMSNotification",  "acknowledged the message just received");
            } else { //recover
              session.forceRollback();
              AQjmsOracleDebug.trace(3, "AQjmsNotificationListener.onJMSNotification",  "recovered the message just received");
            }
          }
        } catch (JMSException e) {
          // The database error code is taken from a linked SQLException; any other cause leaves it
          // 0 and falls through to the unchecked exception.
          raiseRuntimeExcp = false;
          try {
            AQjmsOracleDebug.traceEx(3, "AQjmsNotificationListener.onJMSNotification: error in acknowledgement or recovery after onMessage", e);
            int errorCode = 0;
            Exception linkedExp = e.getLinkedException();
            if (linkedExp instanceof SQLException)
              errorCode = ((SQLException)linkedExp).getErrorCode();
            if ((consumerExceptionListener != null) && (errorCode == 24035)) {
              // the consumer has been closed
              consumerExceptionListener.raiseConsumerClosedException(session,linkedExp.getMessage());
            } else if ((consumerExceptionListener != null) && (errorCode == 24010)) {
              // the destination is dropped(stopping). the destination and consumer has been closed
              consumerExceptionListener.raiseDestinationClosedException(session,linkedExp.getMessage());
            } else {
              raiseRuntimeExcp = true;
            }
          } catch (Exception e2) {
            // A failure while raising the consumer or destination closed exception is also turned
            // into an unchecked exception.
            raiseRuntimeExcp = true;
          }
          if (raiseRuntimeExcp) {
            throw new RuntimeException(e);
          }
        } catch (Exception e) {
           // Non-JMS failures during acknowledgement are traced and rethrown unchecked, after the
           // finally below releases the session.
           AQjmsOracleDebug.traceEx(3,
                   "AQjmsNotificationListener.onJMSNotification: " +
                   "error in acknowledgement or recovery after onMessage",
                   e);
           throw new RuntimeException(e);
        } finally
        {
          // Runs on every path through the acknowledgement block, including the rethrows above.
          session.unlock("AQjmsNotificationListener.onJMSNotification");
          AQjmsOracleDebug.trace(3, "AQjmsNotificationListener.onJMSNotification",  "unlocked the session");
        }
      } // end of synchronized
    } // end of onJMSNotification
  } // end of AQjmsNotificationListener
} // End of AQjmsNtfRegistration
