/*
 * Resolves a JNDI reference to a directory entry into a queue agent. getObjectInstance accepts
 * only references naming AQjmsConsumer or AQjmsAgent. It reads the named entry and follows alias
 * entries until it reaches a real one, then splits that entry's cn into agent name, address and
 * protocol. An agent entry yields a new AQjmsAgent, while subscriber entries are parsed but yield
 * null. Parsed values live in instance fields, which is why the method is synchronized and clears
 * them on entry.
 */
package oracle.jms;

import jakarta.jms.JMSException;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.spi.ObjectFactory;

public class AQjmsSubscriberFactory implements ObjectFactory
{

  // naming attributes
  private String ag_name = null;
  private String address = null;
  private int protocol = 0;
  private String certificate = null;
  private String rule = null;
  private String transformation = null;
  private String sub_owner = null;
  static final String ALIAS_TYPE = "alias";
  static final String AGENT_TYPE = "agent";
  static final String AQSUB_TYPE = "aq_subscriber";
  static final String JMSUB_TYPE = "jms_subscriber";
  static final String RULE_ATTR = "rule";
  static final String TRANS_ATTR = "transformation";

public synchronized Object getObjectInstance(Object refObj, Name name, Context ctx, 
               Hashtable env) throws JMSException
{
  Reference ref = (Reference) refObj;
  final String mthdName = "AQjmsSubscriberFactory.getObjectInstance";

  AQjmsOracleDebug.trace(4, mthdName, "entry");
  // Nothing from an earlier lookup carries over into this one.
  ag_name = address = certificate = rule = transformation = null;
  protocol = 0;

  if(ref == null)
  {
    AQjmsOracleDebug.trace(3, mthdName, "Reference object is null");

    return null;
  }

  //Lookup subscriber
  if(ref.getClassName().equals("oracle.jms.AQjmsConsumer") || 
     ref.getClassName().equals("oracle.jms.AQjmsAgent")    )
  {
    try
    {
      SearchControls ctls = new SearchControls();

      ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
      // The cast requires ctx to be a DirContext. OBJECT_SCOPE limits the search to the named
      // entry itself, so only the first result is read.
      NamingEnumeration results = ((DirContext)ctx).search(name, "(objectclass=*)", ctls);

      if(results == null)
      {
        AQjmsOracleDebug.trace(3, mthdName, "failed to search attributes of subscriber "+name.get(0));
        return null;
      }

      SearchResult searchResult = (SearchResult)results.next();

      Attributes attrs = searchResult.getAttributes();

      // check object type
      String obj_typ = (String) attrs.get(
                    "orclDBAQObjType").get();

      AQjmsOracleDebug.trace(3, mthdName, "obj_typ "+obj_typ);
 
      // Each alias entry names its target by distinguished name in orclDBAQPointerAttr. The loop
      // repeats until the target's type is no longer alias, so a chain of aliases resolves to its
      // final entry.
      while (obj_typ.toLowerCase().equals(ALIAS_TYPE))
      {
        // search for the obj
        String obj_dn = (String) attrs.get(
                     "orclDBAQPointerAttr").get();

        AQjmsOracleDebug.trace(3, mthdName, "obj_dn "+obj_dn);

        // Each hop opens a new directory context from the same environment, closed once read.
        DirContext subCtx = new InitialDirContext(env);

        results = subCtx.search(obj_dn, "(objectclass=*)", ctls);

        if(results == null)
        {
          AQjmsOracleDebug.trace(3, mthdName, "failed to search attributes of object "+obj_dn);
          return null;
        }

        // check object type
        searchResult = (SearchResult)results.next();

        attrs = searchResult.getAttributes();
        results.close();
        subCtx.close();
 
        obj_typ = (String) attrs.get(
                     "orclDBAQObjType").get();

        AQjmsOracleDebug.trace(3, mthdName, "obj_typ2 "+obj_typ);
      }

      // The cn has the form name:address:protocol. For example, AG:addr:2 gives idx1 2 and idx2 7,
      // so ag_name is AG, address is addr and protocol is 2.
      if (obj_typ.toLowerCase().equals(AGENT_TYPE) ||
          obj_typ.toLowerCase().equals(JMSUB_TYPE)  ||
          obj_typ.toLowerCase().equals(AQSUB_TYPE)  )
      {
        //get naming attributes
        String cn = (String) attrs.get("cn").get();

        AQjmsOracleDebug.trace(3, mthdName, "cn "+cn);

        int idx1 = -1;
        int idx2 = -1;
        int idx3 = 0;

        // For a JMS subscriber the name starts after the first '.'. For example, Q.AG:addr:2 gives
        // idx3 2 and ag_name AG. With no '.', indexOf returns -1 and idx3 becomes 0.
        if (obj_typ.toLowerCase().equals(JMSUB_TYPE))
          idx3 = cn.indexOf('.')+1;
        
        AQjmsOracleDebug.trace(3, mthdName, "idx3 "+idx3);

        idx1 = cn.indexOf(':');

        AQjmsOracleDebug.trace(3, mthdName, "idx1 "+idx1);

        if (idx1 != -1)
          idx2 = cn.indexOf(':', (idx1+1));

        AQjmsOracleDebug.trace(3, mthdName, "idx2 "+idx2);

        // A cn with fewer than two colons leaves idx2 at -1, and the entry is rejected with null.
        if(idx2 == -1 || idx3 == -1) 
        {
          AQjmsOracleDebug.trace(3, mthdName, "attribute cn is of bad format "+cn);
          return null;
        }
        // Empty parts are skipped. For the cn ::, idx1 is 0 and idx2 is 1, so ag_name and address
        // stay null and protocol stays 0.
        if (idx1 > 0)
	{
          ag_name = cn.substring(idx3, idx1);
        }

        AQjmsOracleDebug.trace(3, mthdName, "ag_name "+ag_name);

        if ((idx2 - idx1) > 1)
        {
          address = cn.substring(idx1+1, idx2);
        }

        AQjmsOracleDebug.trace(3, mthdName, "address "+address);

        if (idx2 < (cn.length() - 1))
        {
          String pro = cn.substring(idx2+1, cn.length());

          AQjmsOracleDebug.trace(3, mthdName, "pro "+pro);

          // A non-numeric protocol makes Integer.valueOf throw NumberFormatException, which
          // neither catch below handles.
          protocol = (Integer.valueOf(pro)).intValue();
        }
      }

      if (obj_typ.toLowerCase().equals(AGENT_TYPE))
      {

        Attribute attrPtr = attrs.get(
                      "orclDBAQPointerAttr");
        if (attrPtr == null)
        {
          AQjmsOracleDebug.trace(3, mthdName, "certificate = null ");
        }
        else
        {
          // The certificate is kept in its field and traced, but the agent below is built from
          // name, address and protocol only.
          certificate = (String)attrPtr.get();

          AQjmsOracleDebug.trace(3, mthdName, "certificate "+certificate);
        }

        AQjmsAgent ag = new AQjmsAgent(ag_name, address, protocol);

        AQjmsOracleDebug.trace(4, mthdName, "Agents exit");

        return ag;
      }

      else if (obj_typ.toLowerCase().equals(AQSUB_TYPE))
      {
        //get rule and transformation
        Attribute attrs_generic = attrs.get("orclDBAQGeneric");
        String val;
        // Each generic value is matched on its lowercased prefix. substring then skips the prefix
        // plus one separator character and keeps the original case, so rule=x sets rule to x.
        for (int i=0; i<attrs_generic.size(); i++)
        {
          val = (String)attrs_generic.get(i);

          AQjmsOracleDebug.trace(3, mthdName, "val "+val);

          if (val.toLowerCase().startsWith(RULE_ATTR))
          {
     	    rule = val.substring((RULE_ATTR.length()+1));

            AQjmsOracleDebug.trace(3, mthdName, "rule "+rule);
          }
          if (val.toLowerCase().startsWith(TRANS_ATTR))
          {
            transformation = val.substring((TRANS_ATTR.length()+1));

            AQjmsOracleDebug.trace(3, mthdName, "transformation "+transformation);
          }
        }

        AQjmsOracleDebug.trace(4, mthdName, " Subscriber exit");

        // Rule and transformation remain only in the fields; the caller gets null.
        return null;
      }

    }
    catch (NamingException nme)
    {
      AQjmsOracleDebug.traceEx(3, mthdName, nme);

      // A NamingException from the directory goes to AQjmsError.throwEx with error code 205, while
      // an SQLException below is wrapped in AQjmsException.
      AQjmsError.throwEx(205, nme);

    }
    catch (SQLException e)
    {
      AQjmsOracleDebug.traceEx(3, mthdName, e);

      throw new AQjmsException(e);
    }
  }//endif
  else
  {
    AQjmsOracleDebug.trace(3, "AQjmsConnectionFactory.getObjectInstance", 
      "unable to manufacture object of class: "+ref.getClassName());

    return null;
  }
  // Reached when the entry's type is jms_subscriber or none of the handled types.
  AQjmsOracleDebug.trace(4, mthdName, "exit");

  return null;
}

}
