package oracle.jms;

import jakarta.jms.ConnectionMetaData;
import jakarta.jms.JMSException;

import java.util.Enumeration;

/**
 * The metadata of a JMS connection. The JMS ConnectionMetaData interface provides 
 * information describing the JMS connection. The ConnectionMetaData for the 
 * Oracle JMS connection provides accurate information of the version of Oracle JMS
 * provider.
 */

public class AQjmsConnectionMetaData implements ConnectionMetaData
{

  /**
   * Fixed values reported by every instance; they are static and not final, so any change in the
   * package affects all connections.
   */
  static  String provider_name =  "Oracle";
  static  String provider_version = "10.1.0.1.0";
  static  int    prov_major_version = 10;
  static  int    prov_minor_version = 1;

  
  /**
   * The reported JMS version stays fixed at 1.1, whatever API package is imported.
   */
  static  String jms_version = "1.1";
  static  int jms_major_version = 1;
  static  int jms_minor_version = 1;

        
/**
 *  Get the JMS API version
 */
  public String getJMSVersion() throws JMSException
  {
     return jms_version;
  }

/**
 *  Get the JMS API major version number
 */
  public int getJMSMajorVersion() throws JMSException
  {
     return jms_major_version;
  }

/**
 *  Get the JMS API minor version number
 */
  public int getJMSMinorVersion() throws JMSException
  {
     return jms_minor_version;
  }

/**
 *  Get the Oracle JMS provider name
 */
  public String getJMSProviderName() throws JMSException
  {
      return provider_name;
  }

/**
 *  Get the Oracle JMS provider version number
 */
  public String getProviderVersion() throws JMSException
  {
      return provider_version;
  }

/**
 *  Get the Oracle JMS provider major version number
 */
  public int getProviderMajorVersion() throws JMSException
  {
      return prov_major_version;
  }

/**
 *  Get the Oracle JMS provider minor version number
 */
  public int getProviderMinorVersion() throws JMSException
  {
      return prov_minor_version;
  }

/**
 *  Get the JMS system property names
 */
  public Enumeration getJMSXPropertyNames() throws JMSException
  {
     Enumeration jms_prop_names = null;

     // returns all system property names, not only the JMSX and JMS_ ones
      
     jms_prop_names = (AQjmsMessage.m_systemProperties).keys(); 
          
     return jms_prop_names;
  }


}
