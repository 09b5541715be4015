/*
 * Translates a JMS message selector into the text of an AQ rule by parsing it with a
 * recursive-descent grammar and rewriting each construct as it is recognised. parseRule copies
 * this instance's settings (payload type, strong typing, compliance, sharded property prefix and
 * suffix) into a fresh parser over the selector and calls SubscriberRule. That call descends from
 * OR through AND, NOT and relational expressions to arithmetic and primary operands. TableColumn
 * maps header and property names to columns or to delimited placeholders, and promoteExpression
 * later swaps each placeholder for a typed lookup whose type comes from the relational, IN,
 * BETWEEN and LIKE rules. The lookahead routines, token chain and expected-token tables at the end
 * drive token matching and build parse error reports.
 */
package oracle.jms;

import jakarta.jms.JMSException;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

// 
// DESCRIPTION
//
// This class does the translation from the ANSI-92 SQL syntax of JMS message
// selectors to the SQL syntax of the AQ rule based subscriber framework.
//
// This class is generated from a JavaCC grammar and also contains the helper
// functions used within the same.
//
// The input to this parser is a valid JMS message selector. The output is an
// equivalent rule which is a valid AQ rule.


class AQjmsParser implements AQjmsParserConstants {
 
//================
// Variable setup

//---------------------------------------------------------------------------
// JMS_PROPERTY_DELIMETER
//
// Property names in the intermediate rule text are marked as follows, so that
// they can later be replaced by the matching property lookup:
//
// [JMS_PROPERTY_DELIMETER]property_name[JMS_PROPERTY_DELIMETER]
private static final String JMS_PROPERTY_DELIMETER = "#^$";

// This flag enables strong type checking. Initialized from AQjmsConstants.
boolean doStrongTypeChecking = AQjmsConstants.isStronglyTypedSelector();

// This flag sets whether the parser is dealing with a regular function call
boolean is_func_call = false;

// Set to receive the destination payload type from the caller.
// A value of 4 selects the sharded JMS rule syntax.
int dest_pload_type = 0;


// Boolean for JMS compliancy
boolean compliant = AQjmsConstants.IS_COMPLIANT;

/**
 * Only two values change behaviour in the code shown: 4 switches name mapping and lookups to the
 * sharded forms, and 3 makes lookups read through dbms_aqjms.aq$_pr(tab.user_data) and lets
 * TableColumn accept tab.user_data names. parseRule copies the value into the parser it creates,
 * so it must be set before that call.
 */
public void setDestPayloadType(int type) { dest_pload_type=type; }
/**
 * When true, the non-sharded mapping renders JMSPriority as (9 - priority), so a stored priority
 * of 0 compares as 9. Like the other settings, it only takes effect through the copy made in
 * parseRule.
 */
public void setCompliant(boolean flag) { compliant=flag; } 


/**
 * Text written before the property name in sharded search_*_property calls. Only initForJmsSharded
 * sets it, and parseRule copies it into the working parser.
 */
private String propertyPrefix;
/**
 * Text written between the property name and the trailing header or user-property marker in
 * sharded lookups.
 */
private String propertySuffix;
/**
 * Last argument of a sharded lookup for a header with no column of its own (JMSType,
 * JMSDeliveryMode). It carries the closing parenthesis, so the lookup call ends with it.
 */
private static String JMS_HEADER = "1)";
/**
 * Last argument of a sharded lookup for a user property, as used by promoteExpression; it also
 * carries the closing parenthesis.
 */
private static String USER_PROP  = "0)";

// Switches the parser to the sharded JMS rule syntax with strong typing.
void initForJmsSharded()
{
    // Strong typing enables the operand checks in the grammar, for example rejecting > between
    // string literals. Compliance only affects the non-sharded JMSPriority mapping.
    dest_pload_type = 4;
    doStrongTypeChecking = true;
    compliant = true;
    // With this prefix and suffix, a string lookup of property color reads
    // sys.dbms_aqjms.search_string_property(:v1,'color',:v2,:v3,:v4,0). The :v names stay in the
    // rule text as bind placeholders.
    propertyPrefix = ":v1,'";
    propertySuffix = "',:v2,:v3,:v4,";
}

/**
 * Parses the selector with a separate parser instance, so this instance's token state is never
 * consumed and it can translate several selectors in turn. The settings fields of this instance
 * must be prepared beforehand, because they are copied over before parsing starts.
 */
public String parseRule(String rule) throws JMSException
{
    String retVal = null;
    AQjmsOracleDebug.trace(4, "AQjmsParser.parseRule", "entry");
    AQjmsParser parser = new AQjmsParser(new StringReader(rule));
    parser.dest_pload_type = dest_pload_type;
    parser.doStrongTypeChecking = doStrongTypeChecking;
    parser.compliant = compliant;
    parser.propertyPrefix = propertyPrefix;
    parser.propertySuffix = propertySuffix;
    try
    {
      // SubscriberRule returns the finished rule text after every placeholder has been replaced by
      // the relational and clause rules.
      retVal = parser.SubscriberRule();
      AQjmsOracleDebug.trace(5, "AQjmsParser.parseRule", "Rule: " + retVal);
      AQjmsOracleDebug.println("\nMessage parsed successfully");
    }
    catch (ParseException e)
    {
      AQjmsOracleDebug.traceEx(4, "Rule parse error", e);
      new AQjmsException("Rule Parse error", 100, e);
    }
    AQjmsOracleDebug.trace(4, "AQjmsParser.parseRule", "exit");
    return retVal;
}

/**
 * Only selector types 10 and 50 are mapped, and any other value returns null. TableColumn calls it
 * with 10 for each plain, undotted name. The payload type picks the sharded or classic mapping.
 */
public String mapJMSStringToColumn(String name, int selectorType) throws ParseException
{
    String retVal = null;
    AQjmsOracleDebug.trace(5, "AQjmsParser.mapJMSStringToColumn", "Sel type: " + selectorType);
    if (selectorType == 10 || selectorType == 50)
    {
      if (dest_pload_type == 4)
      {
        retVal = mapJMSPropertyNamesSharded(name);
      }
      else
      {
        retVal = mapJMSPropertyNames(name);
      }
    }
    return retVal;
}

// Maps JMS header and property names to the columns of the sharded JMS tables.
private String mapJMSPropertyNamesSharded(String name) throws ParseException
{
    // A null name raises a ParseException instead of failing later. An empty name, and the word
    // NULL in any case, are returned unchanged so that SQL NULL stays a keyword.
    if (name == null)
    {
      throw new ParseException("input is NULL");
    }
    AQjmsOracleDebug.trace(5, "AQjmsParser.mapJMSPropertyNamesSharded", "Input: " + name);
    if (name.equals(""))
    {
      return name;
    }
    if (name.equalsIgnoreCase("NULL"))
    {
      return name;
    }
    // Of the JMS_Oracle names, only JMS_OracleConnectionID is accepted. It is wrapped in
    // delimiters like a user property, so promoteExpression later turns it into a lookup.
    if (name.startsWith("JMS_Oracle"))
    {
      if (!name.equals("JMS_OracleConnectionID"))
      {
        throw new ParseException("Oracle specific property: " + name + " not supported in message selector");
      }
      return JMS_PROPERTY_DELIMETER + name + JMS_PROPERTY_DELIMETER;
    }
    String retVal;
    // JMSX names skip this branch and fall through to user-property handling in sharded mode,
    // whereas mapJMSPropertyNames maps several JMSX names to header attributes.
    if (name.startsWith("JMS") && !name.startsWith("JMSX"))
    {
      // These four headers have real columns, so they are emitted as bare column names and never
      // go through promoteExpression's delimiter replacement.
      if (name.equals("JMSMessageID"))
      {
        retVal = "tab.msgid";
      }
      else if (name.equals("JMSCorrelationID"))
      {
        retVal = "correlation";
      }
      else if (name.equals("JMSPriority"))
      {
        retVal = "priority";
      }
      else if (name.equals("JMSTimestamp"))
      {
        retVal = "enqueue_time";
      }
      else if (name.equals("JMSType"))
      {
        // JMSType has no column and is looked up at once as a string header, for example
        // sys.dbms_aqjms.search_string_property(:v1,'JMSType',:v2,:v3,:v4,1).
        retVal = toRulesSyntaxJmsSharded(name, 2, JMS_HEADER);
      }
      else
      {
        // Only JMSDeliveryMode remains allowed among the other JMS-prefixed names. It gets the
        // same immediate string header lookup as JMSType.
        if (!name.equals("JMSDeliveryMode"))
        {
          throw new ParseException("Header: " + name + " not supported in message selector");
        }
        retVal = toRulesSyntaxJmsSharded(name, 2, JMS_HEADER);
      }
    }
    else if (is_func_call)
    {
      // Inside a function call, FunctionCall has set is_func_call, so argument names are passed
      // through bare rather than becoming property lookups.
      retVal = name;
    }
    else
    {
      // Any other name is taken as a user property and wrapped, for example color becomes
      // #^$color#^$. It stays a placeholder until the enclosing comparison knows the operand type.
      retVal = JMS_PROPERTY_DELIMETER + name + JMS_PROPERTY_DELIMETER;
    }
    AQjmsOracleDebug.trace(5, "AQjmsParser.mapJMSPropertyNamesSharded", "New value: " + retVal);
    return retVal;
}

// Maps JMS header and property names to the columns of the AQ JMS tables.
private String mapJMSPropertyNames(String name) throws ParseException
{
    // Same entry checks as the sharded mapper: null raises an exception, while empty and NULL pass
    // through unchanged.
    if (name == null)
    {
      throw new ParseException("input is NULL");
    }
    AQjmsOracleDebug.trace(5, "AQjmsParser.mapJMSPropertyNames", "Input: " + name);
    if (name.equals(""))
    {
      return name;
    }
    if (name.equalsIgnoreCase("NULL"))
    {
      return name;
    }
    String retVal;
    // JMS_Oracle names are tested before the general JMS prefix, because they also start with JMS.
    if (name.startsWith("JMS_Oracle"))
    {
      if (!name.equals("JMS_OracleConnectionID"))
      {
        throw new ParseException("Oracle specific property: " + name + " not supported in message selector");
      }
      retVal = JMS_PROPERTY_DELIMETER + name + JMS_PROPERTY_DELIMETER;
    }
    else if (name.startsWith("JMS"))
    {
      // In compliant mode the priority column is turned around: JMSPriority > 5 becomes (9 -
      // priority) > 5, which holds for stored priorities 0 to 3.
      if (name.equals("JMSPriority"))
      {
        if (compliant)
        {
          retVal = "(9 - priority)";
        }
        else
        {
          retVal = "priority";
        }
      }
      else if (name.equals("JMSCorrelationID"))
      {
        retVal = "corrid";
      }
      else if (name.equals("JMSTimestamp"))
      {
        retVal = "enq_time";
      }
      else if (name.equals("JMSMessageID"))
      {
        retVal = "tab.msgid";
      }
      else if (name.equals("JMSType"))
      {
        retVal = "tab.user_data.header.type";
      }
      else if (name.equals("JMSXUserID"))
      {
        retVal = "tab.user_data.header.userid";
      }
      else if (name.equals("JMSXAppID"))
      {
        retVal = "tab.user_data.header.appid";
      }
      else if (name.equals("JMSXGroupID"))
      {
        retVal = "tab.user_data.header.groupid";
      }
      else if (name.equals("JMSXGroupSeq"))
      {
        retVal = "tab.user_data.header.groupseq";
      }
      else
      {
        // JMSDeliveryMode is renamed to the delimited JMS_OracleDeliveryMode. promoteExpression
        // recognises that name and turns the literals 'PERSISTENT' and 'NON_PERSISTENT' into 2 and
        // 1.
        if (!name.equals("JMSDeliveryMode"))
        {
          throw new ParseException("System property: " + name + " not supported in message selector");
        }
        retVal = JMS_PROPERTY_DELIMETER + "JMS_OracleDeliveryMode" + JMS_PROPERTY_DELIMETER;
      }
    }
    else if (is_func_call)
    {
      retVal = name;
    }
    else
    {
      retVal = JMS_PROPERTY_DELIMETER + name + JMS_PROPERTY_DELIMETER;
    }
    AQjmsOracleDebug.trace(5, "AQjmsParser.mapJMSPropertyNames", "New value: " + retVal);
    return retVal;
}


//====================================
// Utilities used by the code below.
String trimIDPrefix(String idstr) throws ParseException
{
    // Called only for right-hand literals of a comparison whose left side is tab.msgid, that is
    // JMSMessageID.
    AQjmsOracleDebug.trace(4, "AQjmsParser", 
                           "trimIDPrefix - entry");
    // Check for a JMSMessageID 'ID:' prefix.  If there is one, strip
    // it off.  If not, raise a parse exception.
    
    if(idstr != null && idstr.length() >= 5 && idstr.substring(1,4).equals("ID:"))
    {
      // The character at position 0 is the literal's opening quote, so ID: is checked at positions
      // 1 to 3 and cut out while the quote is kept. For example, 'ID:1234' becomes '1234'.
      String stridreturn = idstr.substring(0,1) + idstr.substring(4);
      AQjmsOracleDebug.trace(4, "AQjmsParser", 
                             "trimIDPrefix - exit");
      return(stridreturn);
    }
    else
    {
      AQjmsOracleDebug.trace(3, "AQjmsParser", 
                             "trimIDPrefix - parse exception");
      // Raised for null input, for strings shorter than five characters, or when the characters
      // after the first are not ID:. Each of these rejects the selector.
      throw new ParseException("Invalid JMSMessageID in selector");
    }
  }


/**
 * Rewrites each backslash-escaped single quote in a quoted literal into SQL's doubled quote and
 * keeps the outer quotes, so 'it\'s' becomes 'it''s'. Input of length 2 or less, such as '', and
 * null are returned unchanged.
 */
String checkForEscapeChars(String quotedString)
{
    int curIdx = 0;
    int quoteIdx = 0;
    boolean more = true;
    StringBuffer buf = new StringBuffer();

    AQjmsOracleDebug.trace(5, "AQjmsParser.checkForEscapeChars", 
                           "QuotedInput:  " + quotedString);

    // check to make sure that there is enough room in the string for a possible
    // escape character
    if (quotedString != null && quotedString.length() > 2)
    {
      // set string to everything inside of the quotes
      String str = quotedString.substring(1, quotedString.length() - 1);
    
      // iterate through the new string and replace every backslash-escaped
      // single quote with two single quotes
      buf.append("'");

      if (str != null && str.length() > 0)
      {
        while (more)
        {
          // Looks for the next backslash from curIdx. When none is left, the rest of the inner
          // text is copied as is and the loop ends.
          quoteIdx = str.indexOf("\\", curIdx);
          if (quoteIdx == -1)
          {
            more = false;
            // append the substring of str from curIdx to the last character
            if (curIdx == 0)
            {
              buf.append(str); 
            }
            else
            {
              buf.append(str.substring(curIdx));
            }
          }
          else
          {
            // check to see if quoteIdx points to an escape character
            if ((quoteIdx < str.length() - 1) && (str.charAt(quoteIdx + 1) == '\''))
            {
              // append the substring of str from curIdx to the character before
              // quoteIdx - there is no need to append the backslash escape 
              // character     
               buf.append(str.substring(curIdx, quoteIdx));
               // append the single quote character
               buf.append("'");
               // append the second single quote character
               buf.append(str.charAt(quoteIdx+1));
               // increase curIdx to character after single quote
               curIdx = quoteIdx + 2;
            }
            else
            {
              // this is a trailing backslash or a backslash character against 
              // some other character - just append it to buf and set curIdx
              buf.append(str.substring(curIdx, quoteIdx+1));
              // A backslash not followed by a quote is kept together with the text before it, so
              // 'a\b' stays 'a\b'. Scanning then resumes right after the backslash.
              curIdx = quoteIdx + 1;
            }
            // stop once curIdx is at the end of the string
            if (curIdx < str.length())
            {
              // The loop ends as soon as curIdx reaches the end, for example when an escaped quote
              // is the last thing in the literal. Nothing is then left to copy.
              more = true;
            }
            else
            {
              more = false;
            }
          }
        }
      }
      else
      {
        buf.append(str);
      }
      // The closing quote is added back, because the outer quotes were stripped before scanning.
      buf.append("'");
  
      String retVal = buf.toString();
      
      AQjmsOracleDebug.trace(5, "AQjmsParser.checkForEscapeChars", 
			   "New String:  " + retVal);

      return retVal;                
    }
    else 
    {
      // too short to hold an escape character - return it unchanged
      return quotedString;
    }
}

// Helper function - when a variable is encountered, our rule parse code uses
// this function to explicitly extract that value from the attribute field. It
// also performs casting based on the requested operand type. 
private String toRulesSyntax(String prop, int optype)
{
  // The lookup depends on optype (1 numeric, 2 string, 4 boolean) only when strong typing is on.
  // Otherwise a single form returns whichever value matches the stored type code.
  String retVal = null;
  String dest = null;
  // Strong numeric lookup: the value is returned only when the stored type code is 200, otherwise
  // NULL. For price this gives decode(dbms_aqjms.get_ptype('price',
  // tab.user_data.header.properties), 200, dbms_aqjms.get_numval('price',
  // tab.user_data.header.properties), null).
  if (doStrongTypeChecking && optype == 1)
  {

    // Payload type 3 reads properties through dbms_aqjms.aq$_pr(tab.user_data). Every other
    // payload type reads tab.user_data.header.properties directly.
    if( dest_pload_type == 3)
    {
        dest = "dbms_aqjms.aq$_pr(tab.user_data)";

        //Treat the variable as a TYPE_NUMBER (200).
        //If the variable is of some other type, the result will be NULL.
        retVal = "decode(dbms_aqjms.get_ptype('" 
                                + prop + "', " + dest + "), "
                                + 200 
                                +", dbms_aqjms.get_numval('" 
                                + prop + "', " + dest + "), null)";
    }
    else
    {
      dest = "tab.user_data.header.properties";
      //Treat the variable as a TYPE_NUMBER (200).
      //If the variable is of some other type, the result will be NULL.
      retVal = "decode(dbms_aqjms.get_ptype('" 
                                + prop + "', " + dest + "), "
                                + 200 
                                +", dbms_aqjms.get_numval('" 
                                + prop + "', " + dest + "), null)";
    }
  }
  else if (doStrongTypeChecking && optype == 2)
  {
    // Strong string lookup: with payload type 3 it is a decode on type code 100. Otherwise it
    // calls the header's own get_string_property, with no type-code check in the rule text.
    if(dest_pload_type == 3)
    {
        dest = "dbms_aqjms.aq$_pr(tab.user_data)";

      //Treat the variable as a TYPE_STRING (100).
      //If the variable is of some other type, the result will be NULL.
      retVal = "decode(dbms_aqjms.get_ptype('" 
                                + prop + "', " + dest + "), "
                                + 100
                                +", dbms_aqjms.get_strval('" 
                                + prop + "', " + dest + "), null)";
    }
    else
    {       
      // Use native get_string_property method
      retVal = "tab.user_data.header.get_string_property ('"
                                + prop + "') ";
    }
  }
  else if (doStrongTypeChecking && optype == 4)
  {
    // With payload type 3, a boolean operand uses the numeric decode on type code 200, consistent
    // with booleans appearing as 1 and 0 in rule text.
    if(dest_pload_type == 3)
    {
        dest = "dbms_aqjms.aq$_pr(tab.user_data)";

      //Treat the variable as a TYPE_NUMBER (200).
      //If the variable is of some other type, the result will be NULL.
      retVal = "decode(dbms_aqjms.get_ptype('" 
                                + prop + "', " + dest + "), "
                                + 200
                                +", dbms_aqjms.get_numval('" 
                                + prop + "', " + dest + "), null)";
    }
    else
    {
      //Use the native get_boolean_property_as_int method
      retVal = "tab.user_data.header.get_boolean_property_as_int ('"
                                + prop + "') ";
    }
  }
  else
  {
    // Weak typing or unspecified
    if(dest_pload_type == 3)
    {
        // Weak typing returns the string value for type code 100 and the numeric value for 200.
        // Any other code yields NULL, so one lookup serves both literal kinds.
        dest = "dbms_aqjms.aq$_pr(tab.user_data)";
        //Return either the string value or the numeric value depending
        //on the variable's actual type
        retVal = "decode(dbms_aqjms.get_ptype('" 
               + prop + "', " + dest + "), "
               + 100
               + ", dbms_aqjms.get_strval('" + prop + "', " + dest + "), " 
               + 200
               + ", dbms_aqjms.get_numval('" + prop + "', " + dest + "), null)";    
    }
    else
    {
      // Same weak lookup over tab.user_data.header.properties, used whenever payload type 3 is not
      // set.
      dest = "tab.user_data.header.properties";
      //Return either the string value or the numeric value depending
      //on the variable's actual type
      retVal = "decode(dbms_aqjms.get_ptype('" 
                                + prop + "', " + dest + "), "
                                + 100
                                +", dbms_aqjms.get_strval('" 
                                + prop + "', " + dest + "), "
                                + 200
                                +", dbms_aqjms.get_numval('" 
                                + prop + "', " + dest + "), null)";
    }
  }

  return retVal;
}


// Helper function - when a variable is encountered, our rule parse code uses
// this function to explicitly extract that value from the attribute field. It
// also performs casting based on the requested operand type.
// This is a processor for new jms tables
private String toRulesSyntaxJmsSharded(String prop, int optype, String prefix)
{
 // Builds a sharded lookup call from propertyPrefix, the name, propertySuffix and the header or
 // user-property marker. Both prefix and suffix come from initForJmsSharded.
 String retVal = null;
 String propname = null;

  // Operand type 2 selects the string search and 1 the numeric one. Any value with bit 4 set
  // selects the boolean one.
  if(optype == 2 )
  {
     propname = "search_string_property" ;           
  }
  else if(optype == 1 )
  {
    propname = "search_number_property" ;
  }
  else if((optype & 4) != 0)
  {
    propname = "search_boolean_property" ;
  }

  else
  {
    // Any other type, for example 0, throws an unchecked RuntimeException rather than a
    // ParseException, so parseRule's handler does not catch it.
    throw new RuntimeException("Unsupported");
  }

  // Example: prop color, optype 1 and USER_PROP give
  // sys.dbms_aqjms.search_number_property(:v1,'color',:v2,:v3,:v4,0).
  retVal = new StringBuilder().append("sys.dbms_aqjms.")
                  .append(propname + "(").append  (propertyPrefix)
                  .append(prop)  .append(propertySuffix)
                  .append(prefix).toString();
  return retVal;

}

  // Replaces the delimited property names in the expression by their
  // string valued lookups.
  void promoteToString(AQjmsParserExpr expr) throws ParseException
  {
    // Used by the IN and LIKE clauses, so every property placeholder inside the clause text gets a
    // string lookup.
    promoteExpression(expr, 2, false);
  }



void promoteToNumeric(AQjmsParserExpr expr) throws ParseException
{
  // Used by BETWEEN and by a leading sign, so every property placeholder in that text gets a
  // numeric lookup.
  promoteExpression(expr, 1, false);
}

// opType specifies the operand type: 1 numeric, 2 string, 4 boolean
// Modifies the provided expression to add casting
// This also figures out boolean to numeric conversions
void promoteExpression(AQjmsParserExpr expr, int opType, boolean booleanConversion) throws ParseException
{
  // Works on the whole text held by expr: each #^$name#^$ pair is replaced by a lookup for opType,
  // and the result is stored back into expr. With strong typing off and no payload type set,
  // #^$color#^$ = 'red' becomes decode(dbms_aqjms.get_ptype('color',
  // tab.user_data.header.properties), 100, ..., 200, ..., null) = 'red'.
  String temp = expr.getString();

  int curIdx = 0;
  int saveIdx = 0;
  String propName = null; String lookup = null;
  StringBuffer buf = new StringBuffer(temp.length()); 

  // booleanConversion wraps the whole expression as (...) = 1. SQLRelationalExpression requests it
  // for a lone variable or boolean literal used as a condition, so a selector of just flag is
  // tested for the value 1.
  if (booleanConversion) buf.append("(");

  AQjmsOracleDebug.println("promoteExpression: IN: " + temp);

  // Each pass copies the text before an opening delimiter, reads the name up to the closing
  // delimiter, and moves saveIdx past it. It relies on delimiters coming in pairs, as the mapping
  // methods emit them.
  while ((curIdx = temp.indexOf(JMS_PROPERTY_DELIMETER, saveIdx)) >= 0)
  {
    buf.append(temp.substring(saveIdx, curIdx));
    curIdx += JMS_PROPERTY_DELIMETER.length();
    saveIdx = temp.indexOf(JMS_PROPERTY_DELIMETER, curIdx);
    propName  = temp.substring(curIdx, saveIdx);
    saveIdx += JMS_PROPERTY_DELIMETER.length();
 
    // Sharded destinations get a search_*_property call marked as a user property. All other
    // destinations get the decode or header-method forms from toRulesSyntax.
    if(dest_pload_type == 4)
    {
        lookup = toRulesSyntaxJmsSharded(propName, opType, USER_PROP);
    }
    else
    {
        lookup = toRulesSyntax(propName, opType);
    }

    buf.append(lookup);
  }

    //add the rest
    String tail = temp.substring(saveIdx,temp.length());
    // the delivery mode is compared as a number: NON_PERSISTENT -> 1, PERSISTENT -> 2
    if (propName != null && propName.equals("JMS_OracleDeliveryMode")) {
       // propName holds the last name replaced, so this applies when JMS_OracleDeliveryMode is the
       // last property in the text. For example, JMSDeliveryMode = 'PERSISTENT' ends as ... = 2.
       // The quotes in the pattern keep 'PERSISTENT' from matching inside 'NON_PERSISTENT'.
       tail = tail.replaceAll("'PERSISTENT'", "2");
       tail = tail.replaceAll("'NON_PERSISTENT'", "1");
    }
    buf.append(tail);

   if (booleanConversion) buf.append(") = 1");

   // A JMSTimestamp comparison at the start (enqueue_time sharded, enq_time otherwise) has its
   // millisecond numbers turned into timestamps. The text is split on spaces and each token
   // holding a digit must parse as a long: enq_time > 1000 becomes enq_time >
   // to_timestamp_tz('1970-01-01 00:00:01.000 UTC', ...).
   if (buf.toString().startsWith("enqueue_time") || buf.toString().startsWith("enq_time")){

      String buf_string = buf.toString();   
      StringBuffer sb = new StringBuffer();
      String token ; 
      StringTokenizer st = new StringTokenizer(buf_string," ");
      while(st.hasMoreElements()) {
         long enqueueTime = 0;
         token = st.nextToken();
         if (token.matches(".*\\d.*")) {
           try {
             enqueueTime = Long.parseLong(token);
             token = convertEnqueueTimeToTimestamp(enqueueTime);
           } catch (NumberFormatException e) {
             // A digit-bearing token that is not a whole long, such as 1.5 or a parenthesised
             // number, rejects the selector with this message.
             throw new ParseException("Invalid JMSTimestamp in selector");
           }   
         } 
       sb.append(token +" ");
      }           
      // The tokens are rejoined with single spaces and the trailing space is trimmed, so spacing
      // inside the comparison is normalised.
      expr.setString(sb.toString().trim());
   }
   else {
      expr.setString(buf.toString());
   }
    
  AQjmsOracleDebug.println("promoteExpression: RETURN expr: " + expr.getString());

}
 
/**
 * Formats epoch milliseconds in UTC to millisecond precision, using a new SimpleDateFormat on each
 * call. For example, 0 becomes to_timestamp_tz('1970-01-01 00:00:00.000 UTC', 'YYYY-MM-DD
 * HH24:MI:SS.FF TZR TZD').
 */
private String convertEnqueueTimeToTimestamp(long timestamp) {
  String simpleDateFormatString = "yyyy-MM-dd HH:mm:ss.SSS";
  String timestampString = "to_timestamp_tz('";
  String tsString;
  SimpleDateFormat sdfUTC = new SimpleDateFormat(simpleDateFormatString);
  sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
  tsString = timestampString + sdfUTC.format(new Date(timestamp)) + " UTC', 'YYYY-MM-DD HH24:MI:SS.FF TZR TZD')";
  return tsString;
}
 

//=====================================================================
// GRAMMAR

/**
 * Subscriber rules
 */
  final public String SequenceOfStatements() throws ParseException {
                                           String x = new String("");
                                           String y = null; // String for tmp. results of called productions
    label_1:
    while (true) {
      // Each pass translates one expression, appends it with a newline and then requires token
      // kind 32. The loop continues while the next token kind is one that can begin an expression.
      y = SQLExpression().getString();
                                            x += y + "\n";
      jj_consume_token(32);
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 11:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 27:
      case 30:
      case 31:
      case 33:
      case 36:
      case 37:
        break;
      default:
        // Storing the current generation in a jj_la1 slot marks that choice point as the place
        // where parsing stopped. generateParseException reads these slots to list the tokens that
        // would have been accepted.
        jj_la1[0] = jj_gen;
        break label_1;
      }
    }
    return x;
  }

  /**
   * Entry point used by parseRule: a single expression followed by token kind 32. The translated
   * expression text is the rule.
   */
  final public String SubscriberRule() throws ParseException {
                                       AQjmsParserExpr x = null; // Expr for tmp. results of called productions
    x = SQLExpression();
    jj_consume_token(32);
                                                         AQjmsOracleDebug.println("SubscriberRule: " + "\n" + x.getString());
    return x.getString();
  }

//--------------------------------------------------------------------------
// SQL expression syntax. Order: SQLExpression -> SQLAndExpression ->
// SQLUnaryLogicalExpression -> SQLRelationalExpression -> SimpleSQLExpression 
// We flatten it out so that default behavior is equivalent to ORACLE without
// parentheses, which is (from left to right): relational, logical.
  final public AQjmsParserExpr SQLExpression() throws ParseException {
                                                                                  String q = new String("");
                                                                                  AQjmsParserExpr x = new AQjmsParserExpr();
                                                                                  String y = null; // String for tmp. results of called productions
                                                                                  AQjmsParserExpr e = null; // Expr for tmp. results of called productions
                                                                                  AQjmsParserExpr e2 = null;
    // Operands arrive already translated, because relational expressions replace their own
    // placeholders before returning. OR only concatenates them, so grouping depends on the
    // parentheses that SQLPrimaryExpression copies through.
    e = SQLAndExpression();
                                                                                  y = e.getString();
                                                                                  q += y;
    label_2:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 13:
        ;
        break;
      default:
        jj_la1[1] = jj_gen;
        break label_2;
      }
      // Token 13 is rendered as OR with spaces around it, one per extra operand.
      jj_consume_token(13);
                                                                                        q += " OR ";
                                                                                        x.setTypeBoolean();
      e2 = SQLAndExpression();
                                                                                        y = e2.getString();
                                                                                        q += y;
    }
                                                                                  // the type is taken from the first operand
                                                                                  x.setType(e.getType());
                                                                                  // The type reported upward is that of the first
                                                                                  // operand.
                                                                                  x.setString(q);
                                                                                  AQjmsOracleDebug.println("SQLExpression: " + x.getString() + " Type: " + x.getType());
    return x;
  }

  final public AQjmsParserExpr SQLAndExpression() throws ParseException {
                                                                                  String q = new String("");
                                                                                  AQjmsParserExpr x = new AQjmsParserExpr();
                                                                                  String y = null; // String for tmp. results of called productions
                                                                                  AQjmsParserExpr e = null; // Expr for tmp. results of called productions
                                                                                  AQjmsParserExpr e2 = null;
    // Same shape as SQLExpression, one level down, for the AND operator (token 6).
    e = SQLUnaryLogicalExpression();
                                                                                  y = e.getString();
                                                                                  q += y;
    label_3:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 6:
        ;
        break;
      default:
        jj_la1[2] = jj_gen;
        break label_3;
      }
      // Token 6 also closes a BETWEEN range, but SQLBetweenClause consumes that one before this
      // loop runs again. Only a logical AND reaches this point.
      jj_consume_token(6);
                                                                                        q += " AND ";
                                                                                        x.setTypeBoolean();
      e2 = SQLUnaryLogicalExpression();
                                                                                        y = e2.getString();
                                                                                        q += y;
    }
                                                                                 x.setType(e.getType());
                                                                                 x.setString(q);
    return x;
  }

  final public AQjmsParserExpr SQLUnaryLogicalExpression() throws ParseException {
                                                                                            String q = new String("");
                                                                                            AQjmsParserExpr x = new AQjmsParserExpr();
                                                                                            AQjmsParserExpr e = null; // Expr for tmp. results of called productions
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 11:
      // An optional leading NOT is copied as is. The type comes from the relational expression
      // after it.
      jj_consume_token(11);
                                                                                                   q += " NOT ";
                                                                                                   x.setTypeBoolean();
      break;
    default:
      jj_la1[3] = jj_gen;
      ;
    }
    e = SQLRelationalExpression();
                                                                                                   q += e.getString();
                                                                                                   x.setString(q);
                                                                                                   x.setType(e.getType());
    return x;
  }

//Here is where we find types..
  final public AQjmsParserExpr SQLRelationalExpression() throws ParseException {
                                                                                          // The left side is parsed first, then an optional
                                                                                          // operator or clause, and finally the whole text is
                                                                                          // promoted once with a type gathered from both
                                                                                          // sides. Comparisons of two properties in sharded
                                                                                          // mode go to convertComparisonExpression instead.
                                                                                          boolean isMsgId = false;
                                                                                          String q = new String("");
                                                                                          AQjmsParserExpr x = new AQjmsParserExpr();
                                                                                          String y = null; // String for tmp. results of called productions
                                                                                          AQjmsParserExpr e = null, e2 = null, e3 = null; // Expr for tmp. results of called productions
                                                                                          int clauseType = 0; // lookup type of an IN, BETWEEN or LIKE clause: 1 numeric, 2 string
    // Unbounded lookahead checks for '(' expression ',' — a parenthesised list with at least one
    // comma. A single parenthesised expression instead goes through SQLSimpleExpression and then
    // SQLPrimaryExpression.
    if (jj_2_1(2147483647)) {
      jj_consume_token(33);
                                                                                                 q += "(";
      e3 = SQLExpressionList(false);
                                                                                                 y = e3.getString();
                                                                                                 q += y;
                                                                                                 x.setType(e3.getType());
      jj_consume_token(35);
                q += ")";
    } else {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 27:
      case 30:
      case 31:
      case 33:
      case 36:
      case 37:
        e3 = SQLSimpleExpression();
                                  q += e3.getString();
                                  // A left side that mapped to tab.msgid (JMSMessageID) marks
                                  // right-hand literals for stripping of their ID: prefix.
                                  if ("tab.msgid".equals(e3.getString())) isMsgId = true;
                                  x.setType(e3.getType());
        break;
      default:
        jj_la1[4] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 42:
    case 43:
    case 44:
    case 45:
    case 46:
    case 47:
    case 48:
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
        // After a relational operator, the right side must be a simple expression. Its literal is
        // trimmed first when the left side is the message id.
        e2 = Relop();
                                                  q += e2.getString();
        e = SQLSimpleExpression();

                                                  if (isMsgId) {
                                                    // then invoke any 'trimIDPrefix' function needed
                                                    String idString = e.getString();
                                                    e.setString(trimIDPrefix(idString));
                                                  }

                                                  q += e.getString();
                                                  // Under strong typing, strings and booleans may only
                                                  // use = and <> (or !=). For example, 'a' > 'b' is
                                                  // rejected.
                                                  if (doStrongTypeChecking &&
                                                             (x.isString() || x.isBoolean() || e.isString() || e.isBoolean()) &&
                                                             !e2.isEqualOperator() && !e2.isNotEqualOperator())
                                                    throw new ParseException("String and Boolean can only use \"=\" and \"<>\" operators");

                // Do strong type checking here
                                                  if (doStrongTypeChecking &&
                                                      !x.isVariable() && !e.isVariable() && x.getType() != e.getType())
                                                    throw new ParseException("Operand type mismatch: " + x.getType() + " and " + e.getType());

        break;
      default:
        jj_la1[5] = jj_gen;
        // Without a relational operator, two-token lookahead tries IN, BETWEEN and LIKE in that
        // order, then IS NULL. clauseType records that IN and LIKE promote as strings and BETWEEN
        // as numbers.
        if (jj_2_2(2)) {
          e = SQLInClause(isMsgId);
                                                q += e.getString();
                                                clauseType = 2;
        } else if (jj_2_3(2)) {
          e = SQLBetweenClause(isMsgId);
                                                q += e.getString();
                                                clauseType = 1;
        } else if (jj_2_4(2)) {
          e = SQLLikeClause(isMsgId);
                                  q += e.getString();
                                  clauseType = 2;
        } else {
          switch (jj_ntk==-1?jj_ntk():jj_ntk) {
          case 9:
            // IS [NOT] NULL records its operator kind in e2. The right side is a blank
            // variable-typed expression, so the type falls back to the left operand.
            e2 = new AQjmsParserExpr();
            y = IsNullClause(e2);
                                               q += y;
                                               e = new AQjmsParserExpr();
                                               e.setTypeVariable();
            break;
          default:
            jj_la1[6] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException();
          }
        }
      }
      break;
    default:
      jj_la1[7] = jj_gen;
    }
    // The type is 4 (boolean) when nothing followed the left side, the left side's type when the
    // right side is a variable or IS NULL placeholder, and otherwise the right side's type. For
    // example, color = 'red' is promoted with the type of 'red'.
    int type = (e == null ? 4 :
                (e.isVariable() ? x.getType() : e.getType()));
    // Sharded lookups need a type, so a clause whose operands are all variables gives the left
    // operand the type its own operands were promoted to.
    if (dest_pload_type == 4 && clauseType != 0 && x.isVariable() && e.isVariable())
      type = clauseType;
    // In sharded syntax, two variables compared by an operator go to convertComparisonExpression, which
    // builds the lookups itself.
    AQjmsOracleDebug.println("RELEXPR: Gleaned type is " + type + " for: " + q);
    // Take the string we have thus far and apply promotion

    if (dest_pload_type == 4 &&
       e3.isVariable() && (e != null && e.isVariable()) && e2 != null)
    { convertComparisonExpression(x, e3, e, e2, q);}
    else
    {
      // The whole comparison text is promoted in one call, so both sides' placeholders get the
      // same lookup type. Boolean wrapping applies only to a lone variable or boolean literal.
      x.setString(q);
      promoteExpression(x, type, (e==null && (x.isVariable() || x.isBooleanLiteral())));
    }
    // Whatever the operands were, the comparison itself is boolean for the levels above.
    x.setTypeBoolean();   //Relops are boolean valued...
    return x;
  }

  /**
   * Builds the comparison of two sharded properties without a known type. Every lookup type is
   * tried, because neither operand fixes one.
   */
  private void convertComparisonExpression( AQjmsParserExpr expr, AQjmsParserExpr e1, AQjmsParserExpr e2, AQjmsParserExpr e, String q )
throws ParseException
{
  //For = and <> operators below
  if( e.isEqualOperator() ||
      e.isNotEqualOperator() ||
      e.isTypeIsNotNullClauseOperator())
  {
      // promoteExpression overwrites expr each time, so the untranslated text q is restored before
      // each of the three renderings.
      expr.setString(q);
      promoteExpression( expr, 2, false);
      String tempString = expr.getString();
      expr.setString(q);
      promoteExpression( expr, 1, false);
      String tempNumber = expr.getString();
      expr.setString(q);
      promoteExpression( expr, 4, false);
      String tempBoolean = expr.getString();

      // For =, <>, != and IS NOT NULL the string, numeric and boolean renderings are joined with
      // OR, so the rule holds if the comparison holds for any one type.
      q = "(" + tempString + " OR "
            + tempNumber + " OR "
            + tempBoolean + ")";
      expr.setString( q );

  }
  if( e.isTypeIsNullClauseOperator())
  {
      expr.setString(q);
      promoteExpression( expr, 2, false);
      String tempString = expr.getString();
      expr.setString(q);
      promoteExpression( expr, 1, false);
      String tempNumber = expr.getString();
      expr.setString(q);
      promoteExpression( expr, 4, false);
      String tempBoolean = expr.getString();

      // For IS NULL the three renderings are joined with AND, so a property counts as null only
      // when every typed lookup is null.
      q = "(" + tempString + " AND "
            + tempNumber + " AND "
            + tempBoolean + ")";
      expr.setString( q );
  }
  else
  {
    // Ordering operators use numeric lookups only. After the OR case above, q no longer holds
    // placeholders, so this pass leaves that text as it is.
    expr.setString(q);
    promoteExpression(expr, 1, false);
  }

}

/**
 * Parses comma-separated simple expressions and joins them with ", ". The list takes the type of
 * its last item. With doTrimID, every item has its ID: prefix stripped.
 */
final public AQjmsParserExpr SQLExpressionList(boolean doTrimID) throws ParseException {
                                                                                               String q = new String("");
                                                                                               AQjmsParserExpr x = new AQjmsParserExpr();
                                                                                               String y = null; // String for tmp. results of called productions
                                                                                               AQjmsParserExpr e = null; // Expr for tmp. results of called productions
    e = SQLSimpleExpression();
                                                                                                     if (doTrimID) {
                                                                                                       // then invoke any 'trimIDPrefix' function needed
                                                                                                       String idString = e.getString();
                                                                                                       e.setString(trimIDPrefix(idString));
                                                                                                     }

                                                                                                     y = e.getString();
                                                                                                     q += y;
                                                                                                     x.setType(e.getType());
    label_5:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 34:
        ;
        break;
      default:
        jj_la1[8] = jj_gen;
        break label_5;
      }
      jj_consume_token(34);
                                                                                                              q += ", ";
      e = SQLSimpleExpression();

                                                                                                                if (doTrimID) {
                                                                                                                  // then invoke any 'trimIDPrefix' function needed
                                                                                                                  String idString = e.getString();
                                                                                                                  e.setString(trimIDPrefix(idString));
                                                                                                                }

                                                                                                                y = e.getString();
                                                                                                                q += y;
                                                                                                                x.setType(e.getType());
    }
                                                                                                     AQjmsOracleDebug.println("SQLExpressionList: " + q + " Type: " + x.getType());
                                                                                                     x.setString(q);
    return x;
  }

  /**
   * Returns only [NOT] IN (list); the caller has already written the left side. The strong check
   * looks at the list's type, which is its last item's type.
   */
  final public AQjmsParserExpr SQLInClause(boolean doTrimID) throws ParseException {
                                                                          String q = new String("");
                                                                          AQjmsParserExpr e = null; // Expr for tmp. results of called productions
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 11:
      jj_consume_token(11);
               q += " NOT ";
      break;
    default:
      jj_la1[9] = jj_gen;
      ;
    }
    jj_consume_token(8);
                                                  // Must be a string or variable...
             q += " IN ";
    jj_consume_token(33);
             q += "(";
    e = SQLExpressionList(doTrimID);
             q += e.getString();
    jj_consume_token(35);
                                                                                   e.setString(q + ")");
                                                                                   if (doStrongTypeChecking && !e.isString() && !e.isVariable())
                                                                                         throw new ParseException("[NOT] IN operator can only take string operands, not optype " + e.getType());

                                                                                   // Placeholders inside the list become string lookups
                                                                                   // here. The left side is promoted later by
                                                                                   // SQLRelationalExpression.
                                                                                   promoteToString(e);
    return e;
  }

  /**
   * Returns [NOT] BETWEEN low AND high. Under strong typing, each bound must be numeric or a
   * variable.
   */
  final public AQjmsParserExpr SQLBetweenClause(boolean doTrimID) throws ParseException {
                                                                                                String q = new String("");
                                                                                                AQjmsParserExpr x = new AQjmsParserExpr();
                                                                                                AQjmsParserExpr e = null; // Expr for tmp. results of called productions
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 11:
      jj_consume_token(11);
                                                 q += " NOT ";
      break;
    default:
      jj_la1[10] = jj_gen;
      ;
    }
    jj_consume_token(7);
    q += " BETWEEN ";
    e = SQLSimpleExpression();
                // We must be dealing with variables or we must be dealing with numerics
                if (doStrongTypeChecking && !e.isVariable() && !e.isNumeric())
                throw new ParseException("Between clause requires numeric arguments");

                                                                                                           if (doTrimID) {
                                                                                                             // then invoke any 'trimIDPrefix' function needed
                                                                                                             String idString = e.getString();
                                                                                                             e.setString(trimIDPrefix(idString));
                                                                                                           }
		x.setType(e.getType());
                q += e.getString();
    // This token 6 is the range separator, consumed here so SQLAndExpression does not read it as a
    // logical AND.
    jj_consume_token(6);   // the AND of the between clause, not a logical AND
    q+= " AND ";
    e = SQLSimpleExpression();
                // We must be dealing with variables or we must be dealing with numerics
                if (doStrongTypeChecking && !e.isVariable() && !e.isNumeric())
                throw new ParseException("Between clause requires numeric arguments");

                                                                   if (doTrimID) {
                                                                     // then invoke any 'trimIDPrefix' function needed
                                                                     String idString = e.getString();
                                                                     e.setString(trimIDPrefix(idString));
                                                                   }

                q += e.getString();
 		x.setString( q );
                // Any property used as a bound gets a numeric lookup.
                promoteToNumeric(x);
    return x;
  }

  /**
   * Returns [NOT] LIKE pattern, with an optional ESCAPE expression copied without ID: trimming.
   * The strong check uses the pattern's type.
   */
  final public AQjmsParserExpr SQLLikeClause(boolean doTrimID) throws ParseException {
                                                                            String q = new String("");
                                                                            AQjmsParserExpr x = new AQjmsParserExpr();
                                                                            AQjmsParserExpr e = null; // Expr for tmp. results of called productions
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 11:
      jj_consume_token(11);
                     q += " NOT ";
      break;
    default:
      jj_la1[11] = jj_gen;
      ;
    }
    jj_consume_token(10);
 // Must be a string or variable...
              q += " LIKE ";
    e = SQLSimpleExpression();

                                                             if (doTrimID) {
                                                               // then invoke any 'trimIDPrefix' function needed
                                                               String idString = e.getString();
                                                               e.setString(trimIDPrefix(idString));
                                                             }

                                                             q += e.getString();
                                                             x.setType(e.getType());
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 14:
      jj_consume_token(14);
                   q += " ESCAPE ";
      e = SQLSimpleExpression();
                                                q += e.getString();
      break;
    default:
      jj_la1[12] = jj_gen;
      ;
    }
                 x.setString(q);
                 if (doStrongTypeChecking && !x.isString() && !x.isVariable())
                  throw new ParseException("[NOT] LIKE operator can only take string operands, not optype " + x.getType());

                 // Placeholders in the pattern and escape expressions become string lookups.
                 promoteToString(x);	//Return value is string type
    return x;
  }

//--------------------------------------------------------------------------
// IS [NOT] NULL; records the operator kind in the given expression
  final private String IsNullClause(AQjmsParserExpr x) throws ParseException {
                                                     String q = new String("");
    jj_consume_token(9);
         q += " IS ";
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 11:
      jj_consume_token(11);
                         q += " NOT ";
                         x.setTypeIsNotNullClauseOperator();
      break;
    default:
      jj_la1[13] = jj_gen;
      x.setTypeIsNullClauseOperator();
    }
    jj_consume_token(12);
    q += " NULL ";
    return q;
  }

//--------------------------------------------------------------------------
//Valid operands into this are: function calls, table.columns, string
//literals, numeric literals .
//SQLSimpleExpression ::= SQLMultiplicativeExpression()((PLUS|MINUS) SQLMultiplicativeExpression())*
  final public AQjmsParserExpr SQLSimpleExpression() throws ParseException {
	 // Joins multiplicative terms with + and -. The type ends as the last term's type.
	 String q = new String("");
	 AQjmsParserExpr x = new AQjmsParserExpr();
   AQjmsParserExpr e = null; // Expr for tmp. results of called productions
    e = SQLMultiplicativeExpression();
                                                         q += e.getString();
                                                         x.setType(e.getType());
    label_6:
    while (true) {
      // Two-token lookahead continues only when a sign is followed by a valid operand, so the loop
      // stops before tokens that belong to an enclosing rule.
      if (jj_2_5(2)) {
        ;
      } else {
        break label_6;
      }
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 36:
        jj_consume_token(36);
        q += " + ";
        break;
      case 37:
        jj_consume_token(37);
        q += " - ";
        break;
      default:
        jj_la1[14] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      e = SQLMultiplicativeExpression();
                                                         q += e.getString();
                                                         x.setType(e.getType());
    }
    AQjmsOracleDebug.println("SQLSimpleExpression: " + q + " Type: " + x.getType());
    x.setString(q);
    return x;
  }

//SQLMultiplicativeexpression ::= SQLExponentExpression() (SQLMultiplicativeOperator() SQLExponentExpression())*
  final public AQjmsParserExpr SQLMultiplicativeExpression() throws ParseException {
                                                                                               // Joins exponent terms with * or / without spaces.
                                                                                               // The last term's type wins.
                                                                                               String y = null, q = new String("");
                                                                                               AQjmsParserExpr x = new AQjmsParserExpr();
                                                                                               AQjmsParserExpr expr1 = null; // Expr for tmp. results of called productions
    expr1 = SQLExponentExpression();
                                                                                                       y = expr1.getString();
                                                                                                       q += y;
                                                                                                       x.setType(expr1.getType());
    label_7:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 38:
      case 39:
        ;
        break;
      default:
        jj_la1[15] = jj_gen;
        break label_7;
      }
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 38:
        jj_consume_token(38);
                                                                q += "*";
        break;
      case 39:
        jj_consume_token(39);
                                                     q += "/";
        break;
      default:
        jj_la1[16] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      expr1 = SQLExponentExpression();
                                                                y = expr1.getString();
                                                                q += y;
                                                                x.setType(expr1.getType());
    }
                                                                AQjmsOracleDebug.println("SQLMultiplicativeExpression: " + q + " Type: " + x.getType());
                                                                x.setString(q);
    return x;
  }

//SQLExponentExpression ::= SQLUnaryExpression() (SQLExponentOperator() SQLUnaryExpression())*
  final public AQjmsParserExpr SQLExponentExpression() throws ParseException {
                                                                 // Joins unary operands with **. The last operand's
                                                                 // type wins.
                                                                 String y = null, q = new String("");
                                                                 AQjmsParserExpr x = new AQjmsParserExpr();
                                                                 AQjmsParserExpr expr1 = null; // Expr for tmp. results of called productions
    expr1 = SQLUnaryExpression();
                                                         y = expr1.getString();
                                                         q += y;
                                                         x.setType(expr1.getType());
    label_8:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 40:
        ;
        break;
      default:
        jj_la1[17] = jj_gen;
        break label_8;
      }
      jj_consume_token(40);
                                                 q += "**";
      expr1 = SQLUnaryExpression();
                                                 y = expr1.getString();
                                                 q += y;
                                                 x.setType(expr1.getType());
    }
                                                 x.setString(q);
    return x;
  }

//SQLUnaryExpression ::= [SQLSignOperator()] SQLPrimaryExpression()
//A sign requires a variable or numeric operand
  final public AQjmsParserExpr SQLUnaryExpression() throws ParseException {
  // A leading + or - forces the operand numeric. For example, -price promotes price to a numeric
  // lookup right away, before the enclosing comparison is seen.
  String q = new String("");
                                                                 boolean numericConversion = false;
                                                                 AQjmsParserExpr x = null;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 36:
    case 37:
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 36:
        jj_consume_token(36);
                                                     q += "+";
                                                     numericConversion = true;
        break;
      case 37:
        jj_consume_token(37);
                                                     q += "-";
                                                     numericConversion = true;
        break;
      default:
        jj_la1[18] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[19] = jj_gen;
      ;
    }
    x = SQLPrimaryExpression();

                                                                 // Perform numeric conversions here
                                                                 if (numericConversion && doStrongTypeChecking &&
                                                                    !x.isNumeric() && !x.isVariable())
                                                                  throw new ParseException("Operators \"+\" and \"-\" can only be used with numeric operands");

                x.setString(q + x.getString());
                if (numericConversion) promoteToNumeric(x);
    return x;
  }

/**
 * A primary operand can be:
 * function call
 * simple or compound variable (column name)
 * string, numeric, or boolean literal
 * parenthesized expression
 */
final public AQjmsParserExpr SQLPrimaryExpression() throws ParseException {
                                                                                   // Each branch sets the operand type used later in
                                                                                   // type checks and promotion: variable for names,
                                                                                   // string, numeric, boolean literal, or the inner
                                                                                   // expression's type for parentheses. A function call
                                                                                   // leaves the type unset.
                                                                                   String q = new String("");
                                                                                   String y = null;
                                                                                   AQjmsParserExpr x = new AQjmsParserExpr();
                                                                                   Token v = null;
                                                                                   AQjmsParserExpr e = null; // Expr for tmp. results of called productions
    // Lookahead checks for the full call shape: a name with up to two dotted parts, then '('
    // optional arguments ')'. A name not followed by '(' is parsed as a table column instead.
    if (jj_2_6(2147483647)) {
      y = FunctionCall();
              q += y;
    } else {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 27:
      case 31:
        y = TableColumn();
                                       q += y;
                                       x.setTypeVariable();
        break;
      case 30:
        v = jj_consume_token(30);
                            // String literals have backslash-escaped quotes rewritten to doubled
                            // quotes before they enter the rule text.
                            q += checkForEscapeChars(v.image);
                            x.setTypeString();
        break;
      case 17:
      case 18:
      case 19:
      case 20:
        y = NumericLiteral();
                                      q += y;
                                      x.setTypeNumeric();
        break;
      case 33:
        jj_consume_token(33);
                          q += "(";
        e = SQLExpression();
                                      q += e.getString();
                                      x.setType(e.getType());

                // The type gleaned from the underlying expression...
        jj_consume_token(35);
                    q += ")";
        break;

      case 15:
                jj_consume_token(15);
                // Boolean literals are written as 1 and 0 so they compare with the integer boolean
                // lookups.
                q += " 1 ";
                                                        x.setTypeBooleanLiteral();
                                                        break;
                case 16:
                jj_consume_token(16);
                q += " 0 ";
                x.setTypeBooleanLiteral();
                break;

       default:
        jj_la1[20] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
                                                                                                        AQjmsOracleDebug.println("SQLPrimaryExpression: " + q + " Type: " + x.getType());
                                                                                                        x.setString(q);
    return x;
  }

/**
 * Function call: name[.name[.name]] ( [arguments | *] )
 * Returns the call as a string
 */
final public String FunctionCall() throws ParseException {
   // is_func_call stays set until the closing parenthesis, so argument names are emitted bare
   // instead of as property placeholders. It is cleared again before returning.
   AQjmsOracleDebug.println("Before evaluating function: ");
                       is_func_call = true;
	String q = new String("");
        String y = null;
    y = OracleObjectName();
                                                                           q += y;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 41:
      jj_consume_token(41);
                 q += ".";
      y = OracleObjectName();
                                                                                                 q += y;
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 41:
        jj_consume_token(41);
                   q += ".";
        y = OracleObjectName();
                                                                                                                             q += y;
        break;
      default:
        jj_la1[21] = jj_gen;
        ;
      }
      break;
    default:
      jj_la1[22] = jj_gen;
      ;
    }
    // The argument list may be empty, an expression list, or a single * (token 38) as in count(*).
    jj_consume_token(33);
                      q += "(";
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 27:
    case 30:
    case 31:
    case 33:
    case 36:
    case 37:
    case 38:
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 27:
      case 30:
      case 31:
      case 33:
      case 36:
      case 37:
        y = SQLArguments();
                        q += y;
        break;
      case 38:
        jj_consume_token(38);
                  q += "*";
        break;
      default:
        jj_la1[23] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[24] = jj_gen;
      ;
    }
    jj_consume_token(35);
                                                                                          q += ")";
                                                                                                      AQjmsOracleDebug.println("Function: " + q);
                                                                                          AQjmsOracleDebug.println("After evaluating function: ");
                                                                                                      is_func_call = false;
    return q;
  }

/**
 * Arguments are an expression list with no ID: trimming. Their text is returned without type
 * information.
 */
final public String SQLArguments() throws ParseException {
	String q = new String("");
        AQjmsParserExpr e = null;
    e = SQLExpressionList(false);
                 q += e.getString();
                        AQjmsOracleDebug.println("SQL Arguments: " + q);
    return q;
  }

  /**
   * Builds up to three dotted name parts, then decides. Names starting with tab.user_data are
   * allowed only for payload type 3, any other dotted name is rejected, and plain names go to
   * mapJMSStringToColumn.
   */
  final public String TableColumn() throws ParseException {
                                            String name = new String("");
		                            String q = new String("");
                                            String y = null, tableName = null;
    y = OracleObjectName();
                                                                 q += y;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 41:
      jj_consume_token(41);
                  q += ".";
      y = OracleObjectName();
                                     q += y;
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 41:
        jj_consume_token(41);
                   q += ".";
        y = OracleObjectName();
                                       q += y;
        break;
      default:
        jj_la1[25] = jj_gen;
        ;
      }
      break;
    default:
      jj_la1[26] = jj_gen;
      ;
    }
 				AQjmsOracleDebug.println("TableColumn: " + q);
                                                 name = q;

                // Check the Oracle object's name length
                if (name.length() >= 13)
                {
                  // tab.user_data is exactly 13 characters, so the first 13 characters of a longer
                  // name are compared without regard to case.
                  tableName = name.substring(0,13);
                  AQjmsOracleDebug.println("TableColumn-substr: " + tableName);
                }
 		if (tableName != null && tableName.equalsIgnoreCase("tab.user_data"))
                {
			if (dest_pload_type == 3) {
				return(name);
			}
		throw new ParseException("invalid object name: " + name);
                }
                if (name.indexOf (".") == -1)
                {
                	// Selector type 10 selects the header and property mapping, which returns a
                	// column, a lookup or a delimited placeholder.
                	return (mapJMSStringToColumn(name, 10));
                }
                throw new ParseException("invalid object name: " + name);
  }

/**
 * Accepts either of the two identifier token kinds (27 or 31) and returns its text unchanged.
 */
final public String OracleObjectName() throws ParseException {
	String q = new String("");
        Token v = null;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 27:
      v = jj_consume_token(27);
                 q += v.image;
     break;
   case 31:
      v = jj_consume_token(31);
                                   q += v.image;
     break;
   default:
      jj_la1[27] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
                              AQjmsOracleDebug.println("OracleObjectName: " + q);
    return q;
  }

/**
 * Copies the operator text as written, with spaces around it. Both <> and != are marked not-equal,
 * so the strong type check and the sharded joining treat them the same.
 */
final public AQjmsParserExpr Relop() throws ParseException {
                              AQjmsParserExpr x = new AQjmsParserExpr();
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 42:
      jj_consume_token(42);
                   x.setString(" = ");
                   x.setTypeEqualOperator();
      break;
    case 43:
      jj_consume_token(43);
                    x.setString(" <> ");
		   x.setTypeNotEqualOperator();
      break;
    case 44:
      jj_consume_token(44);
                     x.setString(" != ");
		   x.setTypeNotEqualOperator();
      break;
    case 45:
      jj_consume_token(45);
                 x.setString(" > ");
		   x.setTypeOperator();
      break;
    case 46:
      jj_consume_token(46);
                  x.setString(" >= ");
		   x.setTypeOperator();
      break;
    case 47:
      jj_consume_token(47);
                 x.setString(" < ");
		   x.setTypeOperator();
      break;
    case 48:
      jj_consume_token(48);
                  x.setString(" <= ");
		   x.setTypeOperator();
      break;
    default:
      jj_la1[28] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return x;
  }

/**
 * A numeric literal can be:
 * hexadecimal
 * octal
 * decimal with a one-character suffix
 * plain decimal
 */
final public String NumericLiteral() throws ParseException {
   // Hex and octal tokens are rewritten as decimal. A token too long for a long makes
   // Long.parseLong throw NumberFormatException, not a ParseException.
   String q = new String("");
   Token v = null;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 17:
      v = jj_consume_token(17);
                                {long y = Long.parseLong(v.image.substring(2, v.image.length()), 16); q += y;}
      break;
    case 18:
      v = jj_consume_token(18);
                                {long y = Long.parseLong(v.image, 8); q += y;}
      break;
    case 19:
      v = jj_consume_token(19);
                                // drop the trailing suffix character
                                q += v.image.substring(0, v.image.length() - 1);
      break;
    case 20:
      v = jj_consume_token(20);
                                q += v.image;
      break;
    default:
      jj_la1[29] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return q;
  }

  /**
   * Scans from the current token with a budget of xla tokens; Integer.MAX_VALUE lets the whole
   * construct be checked. The scan returns true on mismatch, and running out of budget with every
   * token matched throws LookaheadSuccess, which also counts as a match. jj_save records the
   * attempt for error reporting.
   */
  private boolean jj_2_1(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_1(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(0, xla); }
  }

  /**
   * Lookahead slot 1: tests whether an IN clause starts here.
   */
  private boolean jj_2_2(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_2(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(1, xla); }
  }

  /**
   * Lookahead slot 2: tests whether a BETWEEN clause starts here.
   */
  private boolean jj_2_3(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_3(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(2, xla); }
  }

  /**
   * Lookahead slot 3: tests whether a LIKE clause starts here.
   */
  private boolean jj_2_4(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_4(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(3, xla); }
  }

  /**
   * Lookahead slot 4: tests whether a sign followed by a multiplicative term comes next.
   */
  private boolean jj_2_5(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_5(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(4, xla); }
  }

  /**
   * Lookahead slot 5: tests whether a function call starts here.
   */
  private boolean jj_2_6(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_6(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(5, xla); }
  }

  /**
   * Scan form of SQLAndExpression: a possibly negated relational expression, then any number of
   * AND-prefixed ones. A failed repeat restores jj_scanpos and ends the loop.
   */
  private boolean jj_3R_55() {
    if (jj_3R_58()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_59()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  /**
   * Scan form of SQLMultiplicativeExpression: an exponent chain followed by any number of * or /
   * chains.
   */
  private boolean jj_3R_14() {
    if (jj_3R_19()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_23()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_13() {
    if (jj_scan_token(37)) return true;
    return false;
  }

  private boolean jj_3R_12() {
    if (jj_scan_token(36)) return true;
    return false;
  }

  /**
   * Scan form of the optional third dotted name part.
   */
  private boolean jj_3R_57() {
    if (jj_scan_token(41)) return true;
    if (jj_3R_20()) return true;
    return false;
  }

  /**
   * Scan form of the optional second dotted name part, which may itself be followed by a third.
   */
  private boolean jj_3R_54() {
    if (jj_scan_token(41)) return true;
    if (jj_3R_20()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_57()) jj_scanpos = xsp;
    return false;
  }

  /**
   * Scan form of one OR-prefixed AND chain.
   */
  private boolean jj_3R_56() {
    if (jj_scan_token(13)) return true;
    if (jj_3R_55()) return true;
    return false;
  }

  /**
   * Scan form of SQLExpression, used inside parenthesised operands.
   */
  private boolean jj_3R_49() {
    if (jj_3R_55()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_56()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  /**
   * Scan form of TableColumn: a name with up to two more dotted parts.
   */
  private boolean jj_3R_46() {
    if (jj_3R_20()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_54()) jj_scanpos = xsp;
    return false;
  }

  /**
   * A sign followed by a multiplicative term. The same check guards SQLSimpleExpression's loop, so
   * the loop continues only when both tokens fit.
   */
  private boolean jj_3_5() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_12()) {
    jj_scanpos = xsp;
    if (jj_3R_13()) return true;
    }
    if (jj_3R_14()) return true;
    return false;
  }

  /**
   * Scan form of SQLSimpleExpression.
   */
  private boolean jj_3R_8() {
    if (jj_3R_14()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3_5()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  /**
   * Scan form of one comma-prefixed list item.
   */
  private boolean jj_3R_48() {
    if (jj_scan_token(34)) return true;
    if (jj_3R_8()) return true;
    return false;
  }

  private boolean jj_3R_35() {
    if (jj_3R_45()) return true;
    return false;
  }

  /**
   * Scan form of SQLExpressionList.
   */
  private boolean jj_3R_45() {
    if (jj_3R_8()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_48()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_77() {
    if (jj_scan_token(11)) return true;
    return false;
  }

  /**
   * Scan form of IS [NOT] NULL.
   */
  private boolean jj_3R_68() {
    if (jj_scan_token(9)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_77()) jj_scanpos = xsp;
    if (jj_scan_token(12)) return true;
    return false;
  }

  private boolean jj_3R_29() {
    if (jj_scan_token(38)) return true;
    return false;
  }

  private boolean jj_3R_28() {
    if (jj_3R_35()) return true;
    return false;
  }

  /**
   * Scan form of function arguments: an expression list or a single *.
   */
  private boolean jj_3R_22() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_28()) {
    jj_scanpos = xsp;
    if (jj_3R_29()) return true;
    }
    return false;
  }

  private boolean jj_3R_27() {
    if (jj_scan_token(41)) return true;
    if (jj_3R_20()) return true;
    return false;
  }

  private boolean jj_3R_21() {
    if (jj_scan_token(41)) return true;
    if (jj_3R_20()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_27()) jj_scanpos = xsp;
    return false;
  }

  /**
   * Scan form of FunctionCall. Requiring '(' right after the name is what separates a call from a
   * column name.
   */
  private boolean jj_3R_15() {
    if (jj_3R_20()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_21()) jj_scanpos = xsp;
    if (jj_scan_token(33)) return true;
    xsp = jj_scanpos;
    if (jj_3R_22()) jj_scanpos = xsp;
    if (jj_scan_token(35)) return true;
    return false;
  }

  private boolean jj_3R_76() {
    if (jj_scan_token(14)) return true;
    if (jj_3R_8()) return true;
    return false;
  }

  private boolean jj_3R_18() {
    if (jj_scan_token(11)) return true;
    return false;
  }

  private boolean jj_3R_66() {
    if (jj_3R_68()) return true;
    return false;
  }

  /**
   * Scan form of a parenthesised full expression.
   */
  private boolean jj_3R_44() {
    if (jj_scan_token(33)) return true;
    if (jj_3R_49()) return true;
    if (jj_scan_token(35)) return true;
    return false;
  }

  /**
   * Scan form of [NOT] LIKE pattern [ESCAPE expression].
   */
  private boolean jj_3R_11() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_18()) jj_scanpos = xsp;
    if (jj_scan_token(10)) return true;
    if (jj_3R_8()) return true;
    xsp = jj_scanpos;
    if (jj_3R_76()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3_4() {
    if (jj_3R_11()) return true;
    return false;
  }

  private boolean jj_3R_43() {
    if (jj_scan_token(16)) return true;
    return false;
  }

  private boolean jj_3_3() {
    if (jj_3R_10()) return true;
    return false;
  }

  private boolean jj_3R_53() {
    if (jj_scan_token(20)) return true;
    return false;
  }

  private boolean jj_3R_42() {
    if (jj_scan_token(15)) return true;
    return false;
  }

  private boolean jj_3_2() {
    if (jj_3R_9()) return true;
    return false;
  }

  private boolean jj_3_6() {
    if (jj_3R_15()) return true;
    return false;
  }

  private boolean jj_3R_41() {
    if (jj_scan_token(30)) return true;
    return false;
  }

  private boolean jj_3R_52() {
    if (jj_scan_token(18)) return true;
    return false;
  }

  private boolean jj_3R_51() {
    if (jj_scan_token(17)) return true;
    return false;
  }

  private boolean jj_3R_40() {
    if (jj_3R_47()) return true;
    return false;
  }

  private boolean jj_3R_39() {
    if (jj_3R_46()) return true;
    return false;
  }

  private boolean jj_3R_38() {
    if (jj_3R_15()) return true;
    return false;
  }

  private boolean jj_3R_50() {
    if (jj_scan_token(19)) return true;
    return false;
  }

  /**
   * Scan form of SQLPrimaryExpression: call, column, numeric literal, string literal, the two
   * boolean literals, then a parenthesised expression. jj_scanpos is reset before each try.
   */
  private boolean jj_3R_34() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_38()) {
    jj_scanpos = xsp;
    if (jj_3R_39()) {
    jj_scanpos = xsp;
    if (jj_3R_40()) {
    jj_scanpos = xsp;
    if (jj_3R_41()) {
    jj_scanpos = xsp;
    if (jj_3R_42()) {
    jj_scanpos = xsp;
    if (jj_3R_43()) {
    jj_scanpos = xsp;
    if (jj_3R_44()) return true;
    }
    }
    }
    }
    }
    }
    return false;
  }

  /**
   * Scan form of NumericLiteral, covering its four token kinds.
   */
  private boolean jj_3R_47() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_50()) {
    jj_scanpos = xsp;
    if (jj_3R_51()) {
    jj_scanpos = xsp;
    if (jj_3R_52()) {
    jj_scanpos = xsp;
    if (jj_3R_53()) return true;
    }
    }
    }
    return false;
  }

  private boolean jj_3R_75() {
    if (jj_scan_token(48)) return true;
    return false;
  }

  /**
   * Scan form of what may follow a left operand: operator and operand, IN, BETWEEN, LIKE, or IS
   * NULL, tried in that order.
   */
  private boolean jj_3R_64() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_65()) {
    jj_scanpos = xsp;
    if (jj_3_2()) {
    jj_scanpos = xsp;
    if (jj_3_3()) {
    jj_scanpos = xsp;
    if (jj_3_4()) {
    jj_scanpos = xsp;
    if (jj_3R_66()) return true;
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3R_65() {
    if (jj_3R_67()) return true;
    if (jj_3R_8()) return true;
    return false;
  }

  private boolean jj_3R_17() {
    if (jj_scan_token(11)) return true;
    return false;
  }

  private boolean jj_3R_74() {
    if (jj_scan_token(47)) return true;
    return false;
  }

  private boolean jj_3R_73() {
    if (jj_scan_token(46)) return true;
    return false;
  }

  /**
   * Scan form of [NOT] BETWEEN low AND high.
   */
  private boolean jj_3R_10() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_17()) jj_scanpos = xsp;
    if (jj_scan_token(7)) return true;
    if (jj_3R_8()) return true;
    if (jj_scan_token(6)) return true;
    if (jj_3R_8()) return true;
    return false;
  }

  private boolean jj_3R_72() {
    if (jj_scan_token(45)) return true;
    return false;
  }

  private boolean jj_3R_71() {
    if (jj_scan_token(44)) return true;
    return false;
  }

  private boolean jj_3R_70() {
    if (jj_scan_token(43)) return true;
    return false;
  }

  private boolean jj_3R_69() {
    if (jj_scan_token(42)) return true;
    return false;
  }

  /**
   * Scan form of Relop's seven operator tokens.
   */
  private boolean jj_3R_67() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_69()) {
    jj_scanpos = xsp;
    if (jj_3R_70()) {
    jj_scanpos = xsp;
    if (jj_3R_71()) {
    jj_scanpos = xsp;
    if (jj_3R_72()) {
    jj_scanpos = xsp;
    if (jj_3R_73()) {
    jj_scanpos = xsp;
    if (jj_3R_74()) {
    jj_scanpos = xsp;
    if (jj_3R_75()) return true;
    }
    }
    }
    }
    }
    }
    return false;
  }

  /**
   * Matches only '(' expression ',', so a parenthesised list needs at least two items to be taken
   * as a list.
   */
  private boolean jj_3_1() {
    if (jj_scan_token(33)) return true;
    if (jj_3R_8()) return true;
    if (jj_scan_token(34)) return true;
    return false;
  }

  private boolean jj_3R_37() {
    if (jj_scan_token(37)) return true;
    return false;
  }

  private boolean jj_3R_36() {
    if (jj_scan_token(36)) return true;
    return false;
  }

  private boolean jj_3R_33() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_36()) {
    jj_scanpos = xsp;
    if (jj_3R_37()) return true;
    }
    return false;
  }

  private boolean jj_3R_63() {
    if (jj_3R_8()) return true;
    return false;
  }

  /**
   * Scan form of SQLUnaryExpression: an optional sign, then a primary operand.
   */
  private boolean jj_3R_24() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_33()) jj_scanpos = xsp;
    if (jj_3R_34()) return true;
    return false;
  }

  private boolean jj_3R_62() {
    if (jj_scan_token(33)) return true;
    if (jj_3R_45()) return true;
    if (jj_scan_token(35)) return true;
    return false;
  }

  /**
   * Scan form of SQLRelationalExpression: a parenthesised list or simple expression, optionally
   * followed by an operator or clause.
   */
  private boolean jj_3R_61() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_62()) {
    jj_scanpos = xsp;
    if (jj_3R_63()) return true;
    }
    xsp = jj_scanpos;
    if (jj_3R_64()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3R_26() {
    if (jj_scan_token(31)) return true;
    return false;
  }

  private boolean jj_3R_25() {
    if (jj_scan_token(27)) return true;
    return false;
  }

  private boolean jj_3R_20() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_25()) {
    jj_scanpos = xsp;
    if (jj_3R_26()) return true;
    }
    return false;
  }

  private boolean jj_3R_16() {
    if (jj_scan_token(11)) return true;
    return false;
  }

  private boolean jj_3R_30() {
    if (jj_scan_token(40)) return true;
    if (jj_3R_24()) return true;
    return false;
  }

  /**
   * Scan form of [NOT] IN ( list ).
   */
  private boolean jj_3R_9() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_16()) jj_scanpos = xsp;
    if (jj_scan_token(8)) return true;
    if (jj_scan_token(33)) return true;
    if (jj_3R_45()) return true;
    if (jj_scan_token(35)) return true;
    return false;
  }

  /**
   * Scan form of SQLExponentExpression.
   */
  private boolean jj_3R_19() {
    if (jj_3R_24()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_30()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_60() {
    if (jj_scan_token(11)) return true;
    return false;
  }

  /**
   * Scan form of SQLUnaryLogicalExpression: an optional NOT, then a relational expression.
   */
  private boolean jj_3R_58() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_60()) jj_scanpos = xsp;
    if (jj_3R_61()) return true;
    return false;
  }

  private boolean jj_3R_32() {
    if (jj_scan_token(39)) return true;
    return false;
  }

  private boolean jj_3R_31() {
    if (jj_scan_token(38)) return true;
    return false;
  }

  private boolean jj_3R_23() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_31()) {
    jj_scanpos = xsp;
    if (jj_3R_32()) return true;
    }
    if (jj_3R_19()) return true;
    return false;
  }

  private boolean jj_3R_59() {
    if (jj_scan_token(6)) return true;
    if (jj_3R_58()) return true;
    return false;
  }

  /** Generated Token Manager. */
  public AQjmsParserTokenManager token_source;
  /** Character stream read by the token manager. */
  JavaCharStream jj_input_stream;
  /** Current token. */
  public Token token;
  /** Next token. */
  public Token jj_nt;
/**
 * When true, getToken counts from the scan position rather than from the last consumed token.
 */
public boolean lookingAhead = false;
private boolean jj_semLA;
  /**
   * Kind of the next token, cached; -1 means not fetched since the last consume.
   */
  private int jj_ntk;
  /**
   * Scan cursor, and the furthest token reached by the current lookahead.
   */
  private Token jj_scanpos, jj_lastpos;
  /**
   * Tokens left in the current lookahead budget.
   */
  private int jj_la;
  /**
   * Rises by one for each consumed token. It stamps choice points and lookahead records so stale
   * ones can be told apart.
   */
  private int jj_gen;
  /**
   * One slot per choice point (30 in all), holding the generation at which that point last failed
   * to match.
   */
  final private int[] jj_la1 = new int[30];
  /**
   * Masks of acceptable token kinds for each choice point: this array covers kinds 0–31 and the
   * next covers kinds 32 and up. They are only read when building error messages.
   */
  static private int[] jj_la1_0;
  static private int[] jj_la1_1;
  static {
	   jj_la1_0();
	   jj_la1_1();
	}
	private static void jj_la1_0() {
	   jj_la1_0 = new int[] {-937457664,8192,64,2048,-937459712,0,512,3968,0,2048,2048,2048,16384,2048,0,0,0,0,0,0,-937459712,0,0,-937459712,-937459712,0,0,-2013265920,0,1966080,};
	}
	private static void jj_la1_1() {
	   jj_la1_1 = new int[] {50,0,0,0,50,130048,0,130048,4,0,0,0,0,0,48,192,192,256,48,48,2,512,512,114,114,512,512,0,130048,0,};
	}
  /**
   * One record chain for each of the six syntactic lookahead points, replayed when reporting
   * errors.
   */
  final private JJCalls[] jj_2_rtns = new JJCalls[6];
  /**
   * Set while jj_rescan_token replays lookaheads, so jj_scan_token records expected tokens instead
   * of only matching.
   */
  private boolean jj_rescan = false;
  /**
   * Counts consumed tokens up to 100, then triggers a cleanup of stale lookahead records.
   */
  private int jj_gc = 0;

  /** Constructor with InputStream. */
  public AQjmsParser(InputStream stream) {
	 jj_input_stream = new JavaCharStream(stream, 1, 1);
	 token_source = new AQjmsParserTokenManager(jj_input_stream);
	 token = new Token();
	 jj_ntk = -1;
	 jj_gen = 0;
	 for (int i = 0; i < 30; i++) jj_la1[i] = -1;
	 for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public void ReInit(InputStream stream) {
	 // Reuses the existing character stream and token manager, resetting all parse state as the
	 // constructor does.
	 jj_input_stream.ReInit(stream, 1, 1);
	 token_source.ReInit(jj_input_stream);
	 token = new Token();
	 jj_ntk = -1;
	 jj_gen = 0;
	 for (int i = 0; i < 30; i++) jj_la1[i] = -1;
	 for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Constructor. */
  public AQjmsParser(Reader stream) {
	 // Same setup as the stream constructor. parseRule uses this one with a StringReader.
	 jj_input_stream = new JavaCharStream(stream, 1, 1);
	 token_source = new AQjmsParserTokenManager(jj_input_stream);
	 token = new Token();
	 jj_ntk = -1;
	 jj_gen = 0;
	 for (int i = 0; i < 30; i++) jj_la1[i] = -1;
	 for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public void ReInit(Reader stream) {
	 // Reuses the existing objects with a new Reader and clears all parse state.
	 jj_input_stream.ReInit(stream, 1, 1);
	 token_source.ReInit(jj_input_stream);
	 token = new Token();
	 jj_ntk = -1;
	 jj_gen = 0;
	 for (int i = 0; i < 30; i++) jj_la1[i] = -1;
	 for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Constructor with generated Token Manager. */
  public AQjmsParser(AQjmsParserTokenManager tm) {
	 // Uses a caller-supplied token manager. jj_input_stream stays unset in this case.
	 token_source = tm;
	 token = new Token();
	 jj_ntk = -1;
	 jj_gen = 0;
	 for (int i = 0; i < 30; i++) jj_la1[i] = -1;
	 for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public void ReInit(AQjmsParserTokenManager tm) {
	 // Switches to another token manager and clears all parse state.
	 token_source = tm;
	 token = new Token();
	 jj_ntk = -1;
	 jj_gen = 0;
	 for (int i = 0; i < 30; i++) jj_la1[i] = -1;
	 for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /**
   * Advances along the token chain, reusing tokens already fetched by lookahead, and checks the
   * kind. On a mismatch the previous token is restored and a ParseException listing the expected
   * tokens is thrown.
   */
  private Token jj_consume_token(int kind) throws ParseException {
	 Token oldToken;
	 if ((oldToken = token).next != null) token = token.next;
	 else token = token.next = token_source.getNextToken();
	 jj_ntk = -1;
	 if (token.kind == kind) {
	   jj_gen++;
	   // Every 100 consumed tokens, lookahead records whose generation is behind jj_gen lose their
	   // start token so it is not kept.
	   if (++jj_gc > 100) {
		 jj_gc = 0;
		 for (int i = 0; i < jj_2_rtns.length; i++) {
			JJCalls c = jj_2_rtns[i];
			while (c != null) {
			  if (c.gen < jj_gen) c.first = null;
			  c = c.next;
			}
		 }
	   }
	   return token;
	 }
	 token = oldToken;
	 jj_kind = kind;
	 throw generateParseException();
  }

  /**
   * Thrown to unwind a scan once its budget is met with all tokens matched. It is an Error, so the
   * ParseException handlers do not catch it, and a single shared instance is reused.
   */
  @SuppressWarnings("serial")
  static private final class LookaheadSuccess extends java.lang.Error { }
  static final private LookaheadSuccess jj_ls = new LookaheadSuccess();
  /**
   * Returns true on mismatch. Moving past jj_lastpos uses one token of budget and fetches tokens
   * as needed. A match that uses up the budget throws LookaheadSuccess to end the scan early.
   */
  private boolean jj_scan_token(int kind) {
	 if (jj_scanpos == jj_lastpos) {
	   jj_la--;
	   if (jj_scanpos.next == null) {
		 jj_lastpos = jj_scanpos = jj_scanpos.next = token_source.getNextToken();
	   } else {
		 jj_lastpos = jj_scanpos = jj_scanpos.next;
	   }
	 } else {
	   jj_scanpos = jj_scanpos.next;
	 }
	 // During an error rescan, the offset of this token from the current token is found and
	 // recorded as a possible expected token.
	 if (jj_rescan) {
	   int i = 0; Token tok = token;
	   while (tok != null && tok != jj_scanpos) { i++; tok = tok.next; }
	   if (tok != null) jj_add_error_token(kind, i);
	 }
	 if (jj_scanpos.kind != kind) return true;
	 if (jj_la == 0 && jj_scanpos == jj_lastpos) throw jj_ls;
	 return false;
  }


/** Get the next Token. */
  final public Token getNextToken() {
	 // Consumes one token outside the grammar rules, advancing the generation as jj_consume_token
	 // does.
	 if (token.next != null) token = token.next;
	 else token = token.next = token_source.getNextToken();
	 jj_ntk = -1;
	 jj_gen++;
	 return token;
  }

/** Get the specific Token. */
  final public Token getToken(int index) {
	 // Walks index tokens ahead of the current token, or of the scan position while looking ahead,
	 // fetching as needed. Index 0 is the start token itself.
	 Token t = lookingAhead ? jj_scanpos : token;
	 for (int i = 0; i < index; i++) {
	   if (t.next != null) t = t.next;
	   else t = t.next = token_source.getNextToken();
	 }
	 return t;
  }

  /**
   * Peeks at the next token's kind without consuming it, fetching it if needed, and caches the
   * result in jj_ntk.
   */
  private int jj_ntk() {
	 if ((jj_nt=token.next) == null)
	   return (jj_ntk = (token.next=token_source.getNextToken()).kind);
	 else
	   return (jj_ntk = jj_nt.kind);
  }

  /**
   * Expected token sequences collected for the next ParseException.
   */
  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  private int jj_kind = -1;
  /**
   * Token kinds of the sequence being built during a rescan, limited to 100 positions.
   */
  private int[] jj_lasttokens = new int[100];
  private int jj_endpos;

  /**
   * Extends the current sequence when pos follows on. Otherwise it stores the finished sequence
   * once, skipping duplicates of the same length and content, and starts again at pos. Positions
   * of 100 or more are ignored.
   */
  private void jj_add_error_token(int kind, int pos) {
	 if (pos >= 100) return;
	 if (pos == jj_endpos + 1) {
	   jj_lasttokens[jj_endpos++] = kind;
	 } else if (jj_endpos != 0) {
	   jj_expentry = new int[jj_endpos];
	   for (int i = 0; i < jj_endpos; i++) {
		 jj_expentry[i] = jj_lasttokens[i];
	   }
	   boolean exists = false;
	   for (Enumeration e = jj_expentries.elements(); e.hasMoreElements();) {
		 int[] oldentry = (int[])(e.nextElement());
		 if (oldentry.length == jj_expentry.length) {
		   exists = true;
		   for (int i = 0; i < jj_expentry.length; i++) {
			 if (oldentry[i] != jj_expentry[i]) {
			   exists = false;
			   break;
			 }
		   }
		   if (exists) break;
		 }
	   }
	   if (!exists) jj_expentries.addElement(jj_expentry);
	   if (pos != 0) jj_lasttokens[(jj_endpos = pos) - 1] = kind;
	 }
  }

  /** Generate ParseException. */
  public ParseException generateParseException() {
	 // Token kinds run from 0 to 48, hence 49 flags. The kind that jj_consume_token wanted is
	 // flagged first.
	 jj_expentries.removeAllElements();
	 boolean[] la1tokens = new boolean[49];
	 for (int i = 0; i < 49; i++) {
	   la1tokens[i] = false;
	 }
	 if (jj_kind >= 0) {
	   la1tokens[jj_kind] = true;
	   jj_kind = -1;
	 }
	 // Choice points whose stamp equals the current generation failed at this token. Each kind
	 // allowed by their masks becomes a one-token expectation.
	 for (int i = 0; i < 30; i++) {
	   if (jj_la1[i] == jj_gen) {
		 for (int j = 0; j < 32; j++) {
		   if ((jj_la1_0[i] & (1<<j)) != 0) {
			 la1tokens[j] = true;
		   }
		   if ((jj_la1_1[i] & (1<<j)) != 0) {
			 la1tokens[32+j] = true;
		   }
		 }
	   }
	 }
	 for (int i = 0; i < 49; i++) {
	   if (la1tokens[i]) {
		 jj_expentry = new int[1];
		 jj_expentry[0] = i;
		 jj_expentries.addElement(jj_expentry);
	   }
	 }
	 // Replaying the lookaheads adds multi-token expectations, and the final call with position 0
	 // stores the last pending sequence.
	 jj_endpos = 0;
	 jj_rescan_token();
	 jj_add_error_token(0, 0);
	 int[][] exptokseq = new int[jj_expentries.size()][];
	 for (int i = 0; i < jj_expentries.size(); i++) {
	   exptokseq[i] = (int[])jj_expentries.elementAt(i);
	 }
	 return new ParseException(token, exptokseq, tokenImage);
  }

  /** Enable tracing. */
  final public void enable_tracing() {
  }

  /** Disable tracing. */
  final public void disable_tracing() {
  }

  /**
   * Replays each recorded lookahead whose generation is still ahead of jj_gen, starting from its
   * saved token and budget, with jj_rescan on so expectations are recorded.
   */
  private void jj_rescan_token() {
	 jj_rescan = true;
	 for (int i = 0; i < 6; i++) {
		JJCalls p = jj_2_rtns[i];
		do {
		  if (p.gen > jj_gen) {
			jj_la = p.arg; jj_lastpos = jj_scanpos = p.first;
			switch (i) {
			  case 0: jj_3_1(); break;
			  case 1: jj_3_2(); break;
			  case 2: jj_3_3(); break;
			  case 3: jj_3_4(); break;
			  case 4: jj_3_5(); break;
			  case 5: jj_3_6(); break;
			}
		  }
		  p = p.next;
		} while (p != null);
	 }
	 jj_rescan = false;
  }

  /**
   * The record's generation becomes jj_gen + xla - jj_la, which marks how far the scan reached. A
   * record that has fallen behind is reused; otherwise a new one is appended to the chain.
   */
  private void jj_save(int index, int xla) {
	 JJCalls p = jj_2_rtns[index];
	 while (p.gen > jj_gen) {
	   if (p.next == null) { p = p.next = new JJCalls(); break; }
	   p = p.next;
	 }
	 p.gen = jj_gen + xla - jj_la; p.first = token; p.arg = xla;
  }

  /**
   * One record per lookahead attempt: how far it reached, the token it started from, and its
   * budget. Records are chained per lookahead point.
   */
  static final class JJCalls {
	 int gen;
	 Token first;
	 int arg;
	 JJCalls next;
  }

}
