/*
 * Rebuilds an AQjmsDestination from directory entries when JNDI resolves a reference naming that
 * class. getObjectInstance reads the queue entry's owner, name, queue-table pointer and generic
 * settings, then opens its own InitialDirContext from env to read the queue table entry, whose
 * payload type and multiconsumer flag set the payload and choose between queue and topic. Parsed
 * values sit in instance fields between those two steps, so the method is synchronized and resets
 * type and payload fields first. It returns null for a null or foreign reference or a null search
 * result, and naming failures are reported as JMS error 205.
 */
package oracle.jms;

import java.util.Hashtable;

/**
 * This is the destination factory object for Oracle AQjmsDestination
 *
 * @see oracle.jms.AQjmsDestination
 *
 */

public class AQjmsDestinationFactory implements javax.naming.spi.ObjectFactory  {
  // define the properties of the referred destination here
  private int      type;
  private String   owner;
  private String   qname;
  private String   table;
  private int      payload_type;
  private String   p_data_type = null;
  private AQjmsDestinationProperty property = null;
  private String 	tabledn;

  /**
   * Prefixes of the "key=value" strings in orclDBAQGeneric; values are lowercased before matching,
   * so these must stay lowercase. The first four are read from the queue entry, the last two from
   * the queue table entry.
   */
  static final String QTYPE_ATTR="queuetype";
  static final String RETRY_ATTR="maxretries";
  static final String INTVL_ATTR="retryinterval";
  static final String RETEN_ATTR="rentention";
  static final String PLTYP_ATTR="payloadtype";
  static final String MUCSM_ATTR="multiconsumers";

  // Constructor
  public AQjmsDestinationFactory() {
    type = 10;
  }

  public synchronized Object getObjectInstance(Object ref, javax.naming.Name name,
                                  javax.naming.Context context, Hashtable env)
                                  throws jakarta.jms.JMSException
  {
    Object ref_obj;
    javax.naming.Reference ref_ref;
    AQjmsDestination newdest = null;
    javax.naming.directory.DirContext tableCtx = null;
    javax.naming.NamingEnumeration tableEnums = null;
    // Reset on each call so a table entry lacking payloadtype or multiconsumers cannot inherit
    // values from an earlier lookup.
    type = 10;
    payload_type = 0;
    p_data_type = null;
    ref_obj = ref;
    // Anything that is not a javax.naming.Reference makes this cast throw ClassCastException.
    ref_ref = (javax.naming.Reference)ref_obj;
    AQjmsOracleDebug.trace(4, "AQjmsDestinationFactory.getObjectInstance", "entry");
    /* verify if the object to be constructed is of the correct class */

    if (ref_ref == null) {
      AQjmsOracleDebug.trace(3, "AQjmsDestinationFactory.getObjectInstance", "Reference object is null");
      return null;
    }

    if (!(ref_ref.getClassName()).equals("oracle.jms.AQjmsDestination")) {
      AQjmsOracleDebug.trace(3, "AQjmsDestinationFactory.getObjectInstance",
                             "unable to manufacture object of class: "+ref_ref.getClassName());
      return null;
    }

    /* Extract values of the queue object from the directory server */
    try {
      // get the attributes of the object
      javax.naming.directory.SearchControls constraints =
              new javax.naming.directory.SearchControls();
      // OBJECT_SCOPE with the match-all filter reads only the named entry itself, so the first
      // result is that entry.
      constraints.setSearchScope(javax.naming.directory.SearchControls.
                                 OBJECT_SCOPE);
      javax.naming.directory.DirContext ctx =
              (javax.naming.directory.DirContext)context;
      javax.naming.NamingEnumeration enums = ctx.search(name,
              "(objectclass=*)", constraints);
      if (enums == null) {
        AQjmsOracleDebug.trace(3,"AQjmsDestinationFactory.getObjectInstance",
                "failed to search attributes of queue " +name.get(0));
        return null;
      }
      javax.naming.directory.SearchResult sr =
              (javax.naming.directory.SearchResult)enums.next();
      javax.naming.directory.Attributes attrs = sr.getAttributes();
      // A missing attribute makes attrs.get return null and the chained get throw
      // NullPointerException, which the NamingException handler does not catch.
      owner = (String) attrs.get("orclDBAQObjOwner").get();
      qname = (String) attrs.get("orclDBAQObjName").get();
      tabledn = (String) attrs.get("orclDBAQPointerAttr").get();

      //extract the properties needed from orclDBAQGeneric property
      property = new AQjmsDestinationProperty();
      javax.naming.directory.Attribute attr = attrs.get("orclDBAQGeneric");
      int i;
      // Each value is matched by lowercase prefix and the text after the key plus one separator
      // character is parsed, so "maxretries=5" gives 5 and "retryinterval=2.5" gives 2.5; a
      // non-numeric remainder throws NumberFormatException out of this method.
      for ( i =0; i<attr.size(); i++) {
        String val = (String)attr.get(i);
        if ((val.toLowerCase()).startsWith(QTYPE_ATTR)) {
          Integer x = new Integer(
                  val.substring(QTYPE_ATTR.length()+1));
          try {
            property.setQueueType(x.intValue());
          }
          catch (oracle.AQ.AQException AQEx) {
            // A queue type the property rejects is reported as JMS error 155 with the AQException
            // passed along.
            AQjmsError.throwEx(155, AQEx);
          }
        } else if ( (val.toLowerCase()).startsWith(RETRY_ATTR) ) {
          Integer x = new Integer(
                  val.substring(RETRY_ATTR.length()+1));
          property.setMaxRetries(x.intValue());
        } else if ((val.toLowerCase()).startsWith(INTVL_ATTR)) {
          Double d = new Double(
                  val.substring(INTVL_ATTR.length()+1));
          property.setRetryInterval(d.doubleValue());
        } else if ((val.toLowerCase()).startsWith(RETEN_ATTR)) {
          Double d = new Double(
                  val.substring(RETEN_ATTR.length()+1));
          property.setRetentionTime(d.doubleValue());
        }
      }
      // look up the queue table the queue entry points to
      ctx = tableCtx = new javax.naming.directory.InitialDirContext(env);
      String[] attrNames = {"orclDBAQObjOwner",
                            "orclDBAQObjName",
                            ("orclDBAQGeneric")};
      // Only the three attributes read below are requested from the table entry.
      constraints.setReturningAttributes(attrNames);
      enums = tableEnums = ctx.search(tabledn, "(objectclass=*)", constraints);
      if (enums == null) {
        AQjmsOracleDebug.trace(3, "AQjmsDestinationFactory.getObjectInstance",
                               "failed to search attributes of queue table "
                               +tabledn);
        return null;
      }
      sr = (javax.naming.directory.SearchResult)enums.next();
      attrs = sr.getAttributes();
      attr = attrs.get("orclDBAQGeneric");
      table = (String) attrs.get("orclDBAQObjName").get();
      for ( i =0; i<attr.size(); i++) {
        String val = (String)attr.get(i);
        if ((val.toLowerCase()).startsWith(PLTYP_ATTR))  {
          String pld = new String (
                  val.substring(PLTYP_ATTR.length()+1));
          // "raw" in any case gives payload type 2 and no ADT; any other value is kept as the ADT
          // name with payload type 1, so "payloadtype=APP.MSG_T" stores "APP.MSG_T".
          if ((pld.toLowerCase()).equals("raw")) {
            p_data_type = null;
            payload_type = 2;
          } else {
            p_data_type = new String(pld);
            payload_type = 1;
          }
        } else if ((val.toLowerCase()).startsWith(MUCSM_ATTR))  {
          // "TRUE" in any case means multiconsumer and so a topic; with the key absent the type
          // stays at the 10 set on entry.
          val = val.substring(MUCSM_ATTR.length()+1);
          // a multi-consumer queue table holds topics
          if ((val.toLowerCase()).equals("true"))
            type = 20;
          else
            type = 10;
        }
      }
      // Destinations made here are never secure and carry the property parsed from the queue
      // entry.
      newdest = new AQjmsDestination(owner, qname, type, payload_type, 
        p_data_type, property, table, false);
      AQjmsOracleDebug.trace(4, "AQjmsDestinationFactory.getObjectInstance", "exit");
    } catch (javax.naming.NamingException nmex) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDestinationFactory.getObjectInstance", nmex);
      // The naming failure goes to AQjmsError as error 205; newdest is still null at this point.
      AQjmsError.throwEx(205, nmex);
    } finally {
      try {
        // Each close is guarded separately so that a failure closing the enumeration still lets
        // the context close.
        if (tableEnums != null) tableEnums.close();
      } catch (javax.naming.NamingException ignore) {}
      try {
        if (tableCtx != null) tableCtx.close();
      } catch (javax.naming.NamingException ignore) {}
    }
    return newdest;
  }
}
