package oracle.jms;

import jakarta.jms.InvalidSelectorException;
import jakarta.jms.JMSException;

import java.io.StringReader;

import oracle.jdbc.util.RepConversion;

/**
  *   Selector for a Subscriber or a Consumer.
  *   Selects rule based on message/destination type, extracts correlation-id
  *   and message-id from selector for legacy queues
  */

class AQjmsSelector
{
  /**
   * sel_type drives how the consumer applies the selector; only the field matching the type (rule,
   * sel_corr_id, sel_msg_id or adt_rule) is meaningful.
   */
  String selector;   // the original selector string
  String rule;       // Rule corresponding to the selector
  String sel_corr_id; // the corr_id in the select criteria
  byte [] sel_msg_id;  // the msg_id  in the select criteria
  int    sel_type;    // Type of selector: 0 (none), 10 or 50 (topic or
                     // queue rule), 20 (corr_id), 30 (msg_id) or
                     // 40 (ADT rule)
  String adt_rule;   // Rule on ADT attributes.
  boolean  compliant;  // Flag to indicate the conformance of JMS messages to
                       // the JMS spec. If this is true then we conform to 
                       // the JMS spec

  /* Destination for which this selector is made */
  private AQjmsDestination destination = null;
  
  /**
   * Defaults compliance to true when a destination is given.
   */
  AQjmsSelector(String selector, int dest_type, int dest_pload_type,
                short   client_version, AQjmsDestination destination) throws JMSException
  {
  	this (selector, dest_type, dest_pload_type, client_version, true, destination);
  }
  
  AQjmsSelector(String selector, int dest_type, int dest_pload_type,
                short   client_version, boolean compliant) throws JMSException
  {
  	this (selector, dest_type, dest_pload_type, client_version, compliant, null);
  }


  /**
   * Branches first on payload type 4 (sharded) and 2 (ADT), then on destination type 10 (queue) or
   * 20 (topic); any other destination type raises error 122.
   */
  AQjmsSelector(String selector, int dest_type, int dest_pload_type,
                short   client_version, boolean compliant, AQjmsDestination destination)
         throws JMSException
  {
    /*
       Case 1: v8.2 subscriber
           legacy queue: use the selector string as the rule.
              check for correlationID, messageID prefix. Check that they are
              in the select list only.
           queue as table and topic as table: just directly convert the
                   selector string to rule.
       Case 2: pre-v8.2 subscriber
           legacy queue: correlationID/messageID prefixes are checked and
                         translation is done for compatibility.
           queue as table, topic as table: A simple check is made for
                                select keywords and then selector string is
                                directly converted to rule.
    */
    
    // Set the destination
    this.destination = destination;
    
    sel_type = 0;
    this.selector = selector;
    sel_corr_id = null;
    sel_msg_id =  null;
    adt_rule    =  null;
    this.compliant = compliant;

    boolean is82compatible = AQjmsInterOp.is82compatible(client_version);

    AQjmsOracleDebug.trace(4,
      "AQjmsSelector-constructor", "entry");
    AQjmsOracleDebug.trace(
       5,"AQjmsSelector-constructor",
       "selector: "+selector+ " dest_type: "+dest_type+
              " dest_pload_type: "+dest_pload_type);


    // JMS sharded destination
    if (dest_pload_type == 4)
    {
       // Sharded destinations always convert the whole selector to a rule and skip the trace at
       // the end.
       AQjmsSelCnd(selector, dest_type, dest_pload_type);  
       return; 
    }

    // ADT payload
    if (dest_pload_type == 2)
    {
        // ADT queues use the selector text as the rule without parsing; ADT topics keep it as an
        // ADT rule limited to 4000 chars.
        if (dest_type == 10)
        {
           AQjmsOracleDebug.trace(5,
             "AQjmsSelector-constructor", "adt_type - dest=QUEUE");
           sel_type = 50;
           rule = selector;
        }
        else // Topic
        {
           setAdtRule(selector);
           sel_type = 40;
        }
        return;
    }
    else // pload  = TYPE_PLSQL
    {
      // A queue selector without JMSCorrelationID/JMSMessageID, from an 8.2-compatible client, is
      // converted straight to a rule. Otherwise the legacy id-only grammar is tried first.
      if (dest_type == 10)
      {
	// corrid, msgid not present in selector
	if (is82compatible
	    && selector.indexOf("JMSCorrelationID") == -1
	    && selector.indexOf("JMSMessageID") == -1)
	{
	  AQjmsSelCnd(selector, dest_type, dest_pload_type);
	}
	else
	{
	  try
	  {
	    // The ";" terminator is appended because the parsers expect it at end of input.
	    sel_type = parseDeqSelector(selector+";", dest_type);
	  }
	  catch (InvalidSelectorException ise)
	  {  // maybe a simple selector string - see how we
             // should treat it
             if (! is82compatible) throw ise;
             else AQjmsSelCnd(selector, dest_type, dest_pload_type);

	  }
	  // The parser returned type 0, meaning the selector was neither an id match, so it is parsed
	  // as a general rule.
	  if (is82compatible && sel_type == 0)
	  {
	     AQjmsSelCnd(selector, dest_type, dest_pload_type);
	  }

	  AQjmsOracleDebug.trace(
             5,"AQjmsSelector-constructor",
	       "Prior v8.2:\nselector_type: " + sel_type +
	       "   sel_msg_id: " + sel_msg_id +
	       "   sel_corr_id: " + sel_corr_id );
	}
      }
      else if (dest_type == 20)
      {
	AQjmsSelCnd(selector, dest_type, dest_pload_type);
      }
      else
      {
	AQjmsOracleDebug.trace(3,
           "AQjmsSelector-constructor", "INTERNAL_ERROR - invalid destination type");
	AQjmsError.throwEx(
           122, "Invalid destination type");
      }
    }
    AQjmsOracleDebug.trace(5, "AQjmsSelector-constructor",
      getTrace());
    AQjmsOracleDebug.trace(4,
      "AQjmsSelector-constructor", "exit");
    return;
  }

  /**
   * Parses the selector into a rule of at most 4000 chars and sets sel_type to 50 for queues or 10
   * for topics.
   */
  private void AQjmsSelCnd(String selector, int dest_type,
                           int dest_pload_type)
                     throws JMSException
  {
        if (sel_type != 0)
        {
          AQjmsOracleDebug.trace(5,
            "AQjmsSelector.AQjmsSelCnd", "sel_type: "+sel_type);

          AQjmsOracleDebug.trace(5,
            "AQjmsSelector.AQjmsSelCnd", "dest_type: "+dest_type);
          AQjmsOracleDebug.trace(5,
            "AQjmsSelector.AQjmsSelCnd", "dest_pload_type: "+dest_pload_type);
        }

        {
          try
          {
            // Only lexical errors are caught here; parse errors are raised as invalid-selector
            // exceptions inside parseRule.
            rule = parseRule(selector+";", dest_pload_type);
          }
          catch (TokenMgrError e) {// Catch Lexical Errors
            AQjmsOracleDebug.traceErr(3, 
              "Token Mgr Error - Invalid selector", e);
            AQjmsError.throwInvalidSelectorEx(
			      159,"Token Mgr Error", e);
          }
          if (rule != null)
          {
	    AQjmsOracleDebug.trace(5, "AQjmsSelector-constructor", 
              "rule_len: "+rule.length());
	    AQjmsOracleDebug.trace(5, "AQjmsSelector-constructor", 
              "rule: "+rule);
          }
  
          // The rule is null only if a failed parse did not throw, so length is read after the
          // null-guarded trace.
          if (rule.length()>4000) { // Max 4000 chars 
	    AQjmsError.throwInvalidSelectorEx(
  	             159,
                     "Rule Parse error - exceeded 4000 characters");
          }

        if (dest_type == 10)
	        sel_type = 50;
	      else // TOPIC
	        sel_type = 10;
        }
  }



  /** Parse message attribute selector */
  public int parseDeqSelector(String sel, int dest_type)
             throws JMSException
  {
    String corrid_id = null;
    String expr = null;
    int selector_type = 0;

    AQjmsOracleDebug.trace(4,
      "AQjmsSelector.parseDeqSelector", "entry");

    // Start a new parser with the input string
    AQjmsDeqSel parser = new AQjmsDeqSel(new StringReader(sel));

    try
    {
        expr = parser.DequeueSelector();
        AQjmsOracleDebug.trace(
          5, "AQjmsSelector.parseDeqSelector", "expr: "+ expr);
        if (expr.equals("JMSMessageID"))
        {
           selector_type = 30;
           sel_msg_id = parser.msg_id;
           AQjmsOracleDebug.trace(
              5, "AQjmsSelector.parseDeqSelector",
              "sel_msg_id: "+RepConversion.bArray2String(sel_msg_id));
        }
        else if (expr.equals("JMSCorrelationID"))
        {
           selector_type = 20;
           sel_corr_id = parser.corr_id;
           AQjmsOracleDebug.trace(
             5, "AQjmsSelector.parseDeqSelector",
             "sel_corr_id: "+sel_corr_id);
        }
        else // default
           selector_type = 0;
    }
    catch (ParseException pe)
    {
        AQjmsOracleDebug.traceEx(3,
          "AQjmsSelector.parseDeqSelector- parseEx", pe);
        AQjmsError.throwInvalidSelectorEx(
          159, "Selector Parse error", pe);
    }
    // Catch Lexical Errors
    catch (TokenMgrError e)  
    {
        AQjmsOracleDebug.traceErr(3,
          "AQjmsSelector.parseDeqSelector- TokenMgrErr", e);
        AQjmsError.throwInvalidSelectorEx(
	      159,
          "Selector Parse error: "+ e.getMessage(), e);
    }

    AQjmsOracleDebug.trace(
      5,"AQjmsSelector.parseDeqSelector",
      "sel_type"+ selector_type);

    AQjmsOracleDebug.trace(4,
      "AQjmsSelector.parseDeqSelector", "exit");
    return selector_type;
  }



  /**
   * Sharded destinations use their own parser setup and ignore the compliance flag.
   */
  String parseRule(String rule, int dest_pload_type)
         throws JMSException
  {
    String ruleStr = null;

    AQjmsOracleDebug.trace(4, "AQjmsSelector.parseRule",
      "entry");
    // Start the parser with the input string
    AQjmsParser parser = new AQjmsParser(new StringReader(rule));

    // set the payload-type on the parser
    parser.setDestPayloadType(dest_pload_type);

    // JMS sharded destinations get their own parser setup; others take the compliant flag
    if(dest_pload_type == 4)
    	{
    	parser.initForJmsSharded();    
    	AQjmsOracleDebug.trace(4, "AQjmsSelector.parseRule",
    	      "parser.initForJmsSharded() for JMS sharded destination");
    	}
    else
   	{
    	parser.setCompliant(this.compliant);
    	AQjmsOracleDebug.trace(4, "AQjmsSelector.parseRule",
    	      "set the <compliant> of AQjmsParser to:" + this.compliant);
    	}


    try
    {
      ruleStr = parser.SubscriberRule();
      AQjmsOracleDebug.println("\nMessage parsed successfully");
    }
    catch (ParseException pe)
    {
      AQjmsOracleDebug.traceEx(3,
        "AQjmsSelector.parseRule - parseEx", pe);
      AQjmsError.throwInvalidSelectorEx(159,
                   "Rule Parse error", pe);
    }
    AQjmsOracleDebug.trace(5, "AQjmsSelector.parseRule",
                 "rule: "+ruleStr);
    AQjmsOracleDebug.trace(4, "AQjmsSelector.parseRule",
      "exit");
    return ruleStr;


  }


  String getSelectorString()
  {
    return selector;
  }

  int getSelectorType()
  {
    return sel_type;
  }

  String getRule()
  {
    return rule;
  }

  String getSelectorCorrelationId()
  {
    return sel_corr_id;
  }

  byte [] getSelectorMessageId()
  {
    return sel_msg_id;
  }

  String getAdtRule()
  {
     return adt_rule;
  }


  // AdtRule.
  void setAdtRule(String tmprule)
    throws JMSException
  {
    if (tmprule.length()>4000) { // Max 4000 chars
	AQjmsError.throwInvalidSelectorEx(
  	             159,
                     "Adt Selector Parse error - exceeded 4000 characters");
    }

    adt_rule = tmprule;
    AQjmsOracleDebug.trace(5,
      "AQjmsSelector.setAdtRule", "adt_rule: "+adt_rule);
  }

  String getTrace()
  {
    StringBuffer str_buf = new StringBuffer();

    str_buf.append("[AQjmsSelector]");
    str_buf.append("\n  selector         : "+ selector);
    str_buf.append("\n  rule             : "+ rule);
    str_buf.append("\n  sel_corr_id      : "+ sel_corr_id);
    str_buf.append("\n  adt_rule         : "+ adt_rule);
    str_buf.append("\n  sel_msg_id       : "+
                    AQjmsMessage.ByteArraytoString( sel_msg_id));
    str_buf.append("\n  sel_type         : "+ sel_type);
    str_buf.append("\n");

    return str_buf.toString();
  }

}
