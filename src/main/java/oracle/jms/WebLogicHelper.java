package oracle.jms;

import jakarta.transaction.TransactionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.transaction.xa.XAResource;

/**
 * Tries to simplify the dependency with the 
 * classes inside weblogic package
 */
public class WebLogicHelper{
  
  /**
   * Flag to indicate if running inside the WL Server
   */
  private static boolean s_runningInsideWLServer;
  /**
   * Created whenever the integration class is present, even outside the server. It is null only
   * when that class is absent.
   */
  private static XAResource s_ignoreXAResource;
  /**
   * Set only when isServer returned true. Otherwise it stays null, and EmulatedXAHandler falls
   * back to JNDI.
   */
  private static TransactionManager s_wlsTransactionManager;
  
  private static final String CLASS_NAME_ForeignAQIntegration = 
      "weblogic.jms.foreign.ForeignAQIntegration";
  private static final String METHOD_NAME_createIgnoredXAResource =
      "createIgnoredXAResource";
  private static final String METHOD_NAME_isServer = "isServer";
  private static final String METHOD_NAME_getTransactionManager = "getTransactionManager";
  
  // s_runningInsideWLServer is initialized only once when the class is loaded.
  static{
    AQjmsOracleDebug.trace(3, "WeblogicHelper static initializer", "enter");
    // Reflection keeps the WebLogic class optional. Its absence simply means "not in server".
    try {
      //see if we are running inside container
      Class rc = Class.forName(CLASS_NAME_ForeignAQIntegration);
      // use public APIs to determine if we are running inside container
      //
      // the following is how you would write a direct java call
      // instead of using Class.forName and refletion API
      // s_runningInsideWLServer = ForeignAQIntegration.isServer();
      
      //retrieve the method isServer from the class
      Method isServerMethod =
          rc.getDeclaredMethod(METHOD_NAME_isServer);
      // retrieve the method createIgnoredXAResource from the class
      Method createIgnoredXAResourceMethod =
          rc.getDeclaredMethod(METHOD_NAME_createIgnoredXAResource);
      //retrieve the method getTransactionManager from the class
      Method getTransactionManagerMethod =  
          rc.getDeclaredMethod(METHOD_NAME_getTransactionManager);
      
      // invoke the 'isServer' method in order to determine 
      // if are running inside WL Server or not
      s_runningInsideWLServer = ((Boolean) isServerMethod.invoke(null)).booleanValue();
      // invoke the createIgnoredXAResource - we need to do this irrespective
      // of if it is WL Server or not
      s_ignoreXAResource = (XAResource)createIgnoredXAResourceMethod.invoke(null); 
      if (s_runningInsideWLServer)
      {
        //invoke the getTransactionManager method in order to retrieve
        // the weblogic transaction manager
        
        // if running inside WL Server, get the TransactionManager
        s_wlsTransactionManager = (TransactionManager) 
            getTransactionManagerMethod.invoke(null);
      }
    } catch (ClassNotFoundException e) {
      //we are not running inside the WL Server
      s_runningInsideWLServer = false;
      s_ignoreXAResource = null;
    } catch (NoSuchMethodException e) {
      AQjmsOracleDebug.traceEx(5, "WeblogicHelper static initializer", e);
      // An exception thrown from a static initializer becomes ExceptionInInitializerError. Every
      // later use of this class then fails with NoClassDefFoundError.
      throw new RuntimeException("Internal Error: the desired method is not found on the class " + CLASS_NAME_ForeignAQIntegration, e);
    } catch (IllegalAccessException e) {
      AQjmsOracleDebug.traceEx(5, "WeblogicHelper static initializer", e);
      //this should not happen
      throw new RuntimeException("Internal Error: cannot invoke the desired method on the class" + CLASS_NAME_ForeignAQIntegration, e);
    } catch (InvocationTargetException e) {
      AQjmsOracleDebug.traceEx(5, "WeblogicHelper static initializer", e);
      // should not happen
      throw new RuntimeException("Internal Error: cannot invoke the desired method on the class" + CLASS_NAME_ForeignAQIntegration, e);
    }
    AQjmsOracleDebug.trace(3, "WeblogicHelper static initializer", "exit. runningInsideWLServer:"+s_runningInsideWLServer);
  }
  
  /**
   * Fixed once at class load and never changes afterwards.
   */
  public static boolean runningInWLServer(){
    return s_runningInsideWLServer;
  }
  
  /**
   * This basically returns an XAResource which will be ignored by
   * WL transaction manager.
   * @return the ignored <code>XAResource</code>, or <code>null</code> if
   * the WebLogic integration class is not available
   */
  public static XAResource createIgnoredXAResource()
  {
    // Despite the name, this creates nothing. Every call returns the same instance built at class
    // load.
    return s_ignoreXAResource;
  }
  
  /**
   * Returns the WebLogic transaction manager.
   * 
   * @return the weblogic transaction manager.  This will return <code>null</code>
   * if AQ JMS is not running inside the WL Server
   */
  public static TransactionManager getTranactionManager()
  {
    return s_wlsTransactionManager;
  }
}
