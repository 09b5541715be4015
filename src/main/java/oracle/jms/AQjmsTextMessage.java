/*
 * Implements a JMS text message whose body is a single String, and moves that text to and from the
 * database containers AQjmsTextMessage_C and AQjmsGenMessage_C. Messages built from a container
 * read the header first and then the text through AQjmsUtil.getTextData. Outgoing messages are
 * packed by AQjmsUtil.populateTextContainer, which may decide that the text is to be written as a
 * CLOB separately. That decision is passed to setWriteLobLater and checked by writeLob, so
 * getMessageCont or getGenMessageCont has to run before writeLob.
 */
package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.TextMessage;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import oracle.jdbc.OracleData;

public class AQjmsTextMessage extends AQjmsMessage implements TextMessage
{
    String m_textData = null;

    public AQjmsTextMessage()
    {
        super(true);
        m_textData = null;
        // The empty and session-based constructors set access mode 2, the same mode clearBody
        // restores, while messages read from a container use 0.
        access_mode = 2;
    }

    AQjmsTextMessage(AQjmsSession session, String textData)
    {
        super(session, true);
        m_textData = textData;
        access_mode = 2;
    }

    AQjmsTextMessage(AQjmsSession session)
    {
        super(session, true);
        m_textData = null;
        access_mode = 2;
    }

    AQjmsTextMessage(AQjmsMessage message)
           throws JMSException
    {
        // No text is copied here; m_textData stays null and the access mode is whatever the
        // superclass constructor leaves.
        super(message);

    }

    AQjmsTextMessage(AQjmsSession session, AQjmsTextMessage_C textMessageCont)
           throws JMSException
    {
        super(session, true);
        try
        {
          header_ext = textMessageCont.getHeader();

          readTextMessageContainer(textMessageCont);
        }
        catch (SQLException sqe)
        {
          throw new AQjmsException(sqe);
        }
        // Set only once both the header and the text have been read; a SQLException from either is
        // rethrown as AQjmsException first.
        access_mode = 0;

    }
/* for generic message containers */
    AQjmsTextMessage(AQjmsSession session, AQjmsGenMessage_C msgCont)
    throws JMSException
    {
     super(session,true);
     try
     {
       header_ext = msgCont.getHeader();
       readGenMessageContainer(msgCont);
     }
     catch(SQLException sqe)
     {
       throw new AQjmsException(sqe);
     }
     access_mode = 0;
    }



    public void clearBody()
        throws JMSException
    {
        m_textData = null;
        setAccessMode(2);
    }

    public String getText()
           throws JMSException
    {
        // Returns null when no text was ever set, or after clearBody.
        return m_textData;
    }

    public void setText(String text)
           throws JMSException
    {
        if (isBodyReadOnly())
        {
            AQjmsError.throwMsgNotWriteableEx(163);
        }
        m_textData = text;
    }

    OracleData getMessageCont(AQjmsSession session, boolean notNull, boolean clobCache)
    throws JMSException
    {
       final String mthdName = "AQjmsTextMessage.getMessageCont";
       AQjmsOracleDebug.trace(4, mthdName, "entry");
       OracleData data;
       AQjmsTextMessage_C tmsg = new AQjmsTextMessage_C();
       // One-element array used as an out parameter. populateTextContainer stores in it whether
       // the text must be written as a CLOB later, and returns the temporary LOB kept in
       // m_tempLob.
       boolean writeLater[] = new boolean[1];
       m_tempLob = AQjmsUtil.populateTextContainer(tmsg, header_ext, m_textData,
                                               session, notNull, writeLater, clobCache);
       setWriteLobLater(writeLater[0]);
       data = tmsg;
       AQjmsOracleDebug.trace(4, mthdName, "exit");
       return data;
    }
    
    /** 
     * Returns a generic message container holding the text of this message.
     */ 
    AQjmsGenMessage_C getGenMessageCont(AQjmsSession session, boolean notNull, boolean clobCache)
    throws JMSException
    {
      final String mthdName = "AQjmsTextMessage.getGenMessageCont";
      AQjmsOracleDebug.trace(4, mthdName, "entry");
     // Same packing as getMessageCont, but into the generic container type.
     AQjmsGenMessage_C msg = new AQjmsGenMessage_C();
     boolean writeLater[] = new boolean[1];
     m_tempLob = AQjmsUtil.populateTextContainer(msg, header_ext, m_textData,
                                                 session, notNull, writeLater, clobCache);
     setWriteLobLater(writeLater[0]);
     AQjmsOracleDebug.trace(4, mthdName, "exit");
     return msg;
    }

    void writeLob(AQjmsSession session, String errorMsgName, byte[] msgIDPrinted, boolean isMultiConsumer)
           throws JMSException
    {
      final String mthdName ="AQjmsTextmessage.writeLob";
      AQjmsOracleDebug.trace(4, mthdName, "entry");
      // Writes only when m_writeLobLater is true; otherwise nothing is written here.
      if(m_writeLobLater)
       AQjmsUtil.writeClob(m_textData, session, errorMsgName, msgIDPrinted, isMultiConsumer);
      AQjmsOracleDebug.trace(4, "AQjmsTexttmessage.writeLob", "exit");
                                             
    }
     private void readTextMessageContainer(AQjmsTextMessage_C textMessageCont) throws JMSException
    {
       try
       {
         // All three stored forms (length, CLOB and inline string) are handed to getTextData,
         // which chooses the one that holds the text.
         m_textData = AQjmsUtil.getTextData(textMessageCont.getTextLen(), textMessageCont.getTextLob(),
                                            textMessageCont.getTextVc());
       }catch(SQLException s) { throw new AQjmsException(s); }
    }
     private void readGenMessageContainer(AQjmsGenMessage_C genMessageCont) throws JMSException
    {
       try
       {
         m_textData = AQjmsUtil.getTextData(genMessageCont.getTextLen(), genMessageCont.getTextLob(),
                                            genMessageCont.getTextVc());
       }catch(SQLException s) { throw new AQjmsException(s); }
    }
 

  /* Returns the text encoded as UTF-8, or null if there is no text. */
  byte[] getBytesCont()
  throws JMSException
  {
    byte[] b = null;
    if(m_textData != null)
    {
      try{
      // For example, hé encodes to three bytes, since é takes two in UTF-8.
      b = m_textData.getBytes("UTF-8");

      }catch(UnsupportedEncodingException e)
      {
        throw new AQjmsException(e.getMessage(),e);
      }
    }
    return b;
  }

}
