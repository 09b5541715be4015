// Stand-in database: the directory side of dbms_aqadm.add_connection_to_ldap / del_connection_from_ldap.
package standin.ldap;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

/**
 * Writes and deletes connection factory entries in the LDAP directory the stand-in database is
 * set to, through plain JNDI. An entry is the one AQjmsFactory.registerConnectionFactory writes
 * when it goes to the directory itself: {@code cn=<name>,cn=oracledbconnections,<server DN>}
 * with the object classes top, javaContainer, javaObject, javaNamingReference,
 * orclDBAQConnection, the factory class name and object factory, and the connection details as
 * "Key=value" strings in orclDBAQGeneric. So a factory registered through the database is
 * rebuilt by a JNDI lookup like one registered directly.
 *
 * The directory comes from system properties read at each call:
 * {@value #URL} (for example ldap://localhost:3890), {@value #SERVER_DN} (the database's entry,
 * parent of cn=oracledbconnections) and, when the directory wants a bind,
 * {@value #PRINCIPAL} and {@value #CREDENTIALS}.
 */
public final class LdapRegistry
{
  public static final String URL = "standin.ldap.url";
  public static final String SERVER_DN = "standin.ldap.serverDn";
  public static final String PRINCIPAL = "standin.ldap.principal";
  public static final String CREDENTIALS = "standin.ldap.credentials";

  /** Container of the connection entries under the server DN. */
  static final String CONNECTIONS = "oracledbconnections";

  static final int BAD_ARGUMENT = 24015;        // same number the stand-in database uses
  static final int NO_DIRECTORY = 24100;        // the database is not set to a directory
  static final int ENTRY_EXISTS = 24101;        // a connection of this name is registered already
  static final int ENTRY_MISSING = 24102;       // no connection of this name is registered
  static final int DIRECTORY_FAILED = 24103;    // the directory refused or could not be reached

  private LdapRegistry()
  {
  }

  /**
   * Registers connection {@code name}: by host, port, sid and driver, or (when
   * {@code jdbcString} is given) by JDBC URL with user and password. Type 1 registers a queue
   * connection factory, 2 a topic connection factory.
   */
  public static void addConnection(String name, String host, Integer port, String sid, String driver,
                                   String jdbcString, String user, String password, Integer type)
    throws SQLException
  {
    String dn = dn(name);
    if (type == null || (type != 1 && type != 2))
      throw error(BAD_ARGUMENT, "add_connection_to_ldap: type must be 1 (queue) or 2 (topic), not " + type);

    Attribute oc = new BasicAttribute("objectclass");
    for (String c : new String[] { "top", "javaContainer", "javaObject", "javaNamingReference", "orclDBAQConnection" })
      oc.add(c);

    Attribute generic = new BasicAttribute("orclDBAQGeneric");
    if (jdbcString != null) {
      generic.add("JDBC_connect_string=" + jdbcString);
      if (user != null && password != null) {
        generic.add("Username=" + user);
        generic.add("Password=" + password);
      }
    } else {
      if (host == null || sid == null || port == null)
        throw error(BAD_ARGUMENT, "add_connection_to_ldap: give host, port and sid, or jdbc_string");
      generic.add("Host=" + host);
      generic.add("Port=" + port);
      generic.add("Sid=" + sid);
      if (driver != null)
        generic.add("Driver=" + driver);
    }

    Attributes attrs = new BasicAttributes(false);
    attrs.put("cn", name);
    attrs.put(generic);
    attrs.put("javaclassname", type == 1 ? "oracle.jms.AQjmsQueueConnectionFactory"
                                         : "oracle.jms.AQjmsTopicConnectionFactory");
    attrs.put("javafactory", "oracle.jms.AQjmsConnectionFactory");
    attrs.put(oc);

    DirContext ctx = open();
    try {
      ctx.createSubcontext(dn, attrs).close();
    } catch (NameAlreadyBoundException e) {
      throw error(ENTRY_EXISTS, "connection " + name + " is registered already", e);
    } catch (NamingException e) {
      throw error(DIRECTORY_FAILED, "directory refused " + dn + ": " + e, e);
    } finally {
      close(ctx);
    }
  }

  /** Deletes the entry of connection {@code name}. */
  public static void delConnection(String name) throws SQLException
  {
    String dn = dn(name);
    DirContext ctx = open();
    try {
      ctx.getAttributes(dn, new String[] { "cn" });   // the delete itself says nothing of a missing entry
      ctx.destroySubcontext(dn);
    } catch (NameNotFoundException e) {
      throw error(ENTRY_MISSING, "connection " + name + " is not registered", e);
    } catch (NamingException e) {
      throw error(DIRECTORY_FAILED, "directory refused " + dn + ": " + e, e);
    } finally {
      close(ctx);
    }
  }

  private static String dn(String name) throws SQLException
  {
    if (name == null || name.isBlank())
      throw error(BAD_ARGUMENT, "connection name is required");
    return "cn=" + Rdn.escapeValue(name) + ",cn=" + CONNECTIONS + "," + serverDn();
  }

  private static String serverDn() throws SQLException
  {
    String dn = System.getProperty(SERVER_DN);
    if (dn == null || dn.isBlank())
      throw error(NO_DIRECTORY, "the database is not set to a directory (" + SERVER_DN + " is not set)");
    return dn.trim();
  }

  private static DirContext open() throws SQLException
  {
    String url = System.getProperty(URL);
    if (url == null || url.isBlank())
      throw error(NO_DIRECTORY, "the database is not set to a directory (" + URL + " is not set)");
    Hashtable<String, Object> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, url.trim());
    String principal = System.getProperty(PRINCIPAL);
    if (principal != null && !principal.isBlank()) {
      env.put(Context.SECURITY_AUTHENTICATION, "simple");
      env.put(Context.SECURITY_PRINCIPAL, principal);
      env.put(Context.SECURITY_CREDENTIALS, System.getProperty(CREDENTIALS, ""));
    }
    try {
      return new InitialDirContext(env);
    } catch (NamingException e) {
      throw error(DIRECTORY_FAILED, "cannot reach the directory at " + url + ": " + e, e);
    }
  }

  private static void close(DirContext ctx)
  {
    try {
      ctx.close();
    } catch (NamingException e) {
      // nothing to do
    }
  }

  private static SQLException error(int code, String text)
  {
    return new SQLException(code + ": " + text, "72000", code);
  }

  private static SQLException error(int code, String text, Throwable cause)
  {
    return new SQLException(code + ": " + text, "72000", code, cause);
  }
}
