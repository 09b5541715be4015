package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.QueueSession;
import jakarta.jms.Session;
import jakarta.jms.TopicSession;
import jakarta.jms.XAQueueSession;
import jakarta.jms.XASession;
import jakarta.jms.XATopicSession;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * Oracle JMS AQjmsXASession.
 *
 */

public class AQjmsXASession extends AQjmsSession
   implements XASession, XAQueueSession, XATopicSession
{
   /**
    * Never null after construction: either the JDBC XA resource wrapper, a factory-made resource,
    * a WebLogic ignored resource or an emulated one.
    */
   private XAResource	m_jmsXAResource;

   AQjmsXASession(
      AQjmsXAConnection parent,
      int sessionType,
      AQjmsGeneralDBConnection jdbcConn,
      AQjmsXAResourceFactory connfactory)
      throws JMSException
   {
      // Session is created transacted with acknowledge mode 0, since completion is driven through
      // the XAResource, not commit or rollback.
      super(parent, 0, true, sessionType, jdbcConn);

      XAConnection jdbcXAConn = jdbcConn.getXAConnection();

      try
      {
         // A null XA connection means the JDBC connection is not XA-capable, so an emulated or
         // external XA resource has to stand in.
         if (jdbcXAConn == null)
         {
            if (connfactory == null)
            {
	       // See if WebLogic has a null XA implementation for non-XA
	       // connections in global transactions.
	       m_jmsXAResource = WebLogicHelper.createIgnoredXAResource();

               if (m_jmsXAResource == null)
                  m_jmsXAResource = new AQjmsEmulatedXAResource(this);
            }
            else
            {
               // A caller-supplied factory takes priority over the WebLogic and emulated
               // fallbacks.
               m_jmsXAResource = connfactory.createXAResource(this);
            }
         }
         else
         {
            m_jmsXAResource = new AQjmsXAResource(this,
	       jdbcXAConn.getXAResource());
         }
      }
      catch (SQLException ex)
      {
         // SQL and XA failures while getting the resource are wrapped so the constructor throws
         // only JMSException.
         throw new AQjmsException(ex);
      }
      catch (XAException ex)
      {
         throw new AQjmsException(ex);
      }
   }


   synchronized protected void preClose() throws JMSException
   {
   } 



   // -------------------------------------------------------------------------
   //
   // Session methods
   //
   // -------------------------------------------------------------------------

   /**
    * Get the Session object for this Session
    *
    * @return      the Session object.
    *
    * @exception   JMSException
    *
    */
   public Session
      getSession()
      throws JMSException
   {
      return this;
   }


   // -------------------------------------------------------------------------
   //
   // QueueSession and XAQueueSession methods
   //
   // -------------------------------------------------------------------------

   /**
    * Get the QueueSession object for this QueueSession.
    *
    * @return      the QueueSession object.
    *
    * @exception   JMSException
    *
    */
   public QueueSession
      getQueueSession()
      throws JMSException
   {
      // Type 10 is a queue session; a topic (20) or general session gets error 107 naming its real
      // kind.
      if (sess_type != 10)
          AQjmsError.throwEx( // JMSException
             107,
             (sess_type == 20 ? "XATopicSession" : "XASession"));

      return this;
   }


   // -------------------------------------------------------------------------
   //
   // TopicSession and XATopicSession methods
   //
   // -------------------------------------------------------------------------

   /**
    * Get the TopicSession object for this TopicSession.
    *
    * @return      the TopicSession object.
    *
    * @exception   JMSException
    *
    */
   public TopicSession
      getTopicSession()
      throws JMSException
   {
      // Type 20 is a topic session; other kinds get error 107 naming their real kind.
      if (sess_type != 20)
         AQjmsError.throwEx( // JMSException
            107,
            (sess_type == 10 ? "XAQueueSession" : "XASession"));

      return this;
   }


   // -------------------------------------------------------------------------
   // These methods are defined to disallow them for XA
   // -------------------------------------------------------------------------

   /**
    * Not allowed.  Used instead is XAResource.commit()
    *
    */
   synchronized public void commit()
      throws JMSException
   {
      // Local commit always fails; the outcome must come through the XAResource.
      AQjmsError.throwTranInProgressEx(239, "commit");
   }

   /**
    * Not allowed.  Used instead is XAResource.rollback()
    *
    */
   synchronized public void rollback()
      throws JMSException
   {
      // Local rollback always fails; the outcome must come through the XAResource.
      AQjmsError.throwTranInProgressEx(239, "rollback");
   }


   // -------------------------------------------------------------------------
   //
   // XASession methods
   //
   // -------------------------------------------------------------------------
   /**
    * Get the XAResource object for this XASession.
    *
    * @return      the XAResource object.
    *
    */
   public XAResource
      getXAResource()
   {
      return m_jmsXAResource;
   }


}
