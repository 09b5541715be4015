package oracle.jms;

/**
 * Value of one selector subexpression while AQjmsParser translates it: the
 * condition text produced so far and its operand type.
 *
 * The type is an int because the parser passes getType() straight on as the
 * operand type of its promotion helpers, where 1 is numeric, 2 string and
 * 4 boolean. A property name (variable) has a code of its own, so that those
 * helpers take their untyped lookup for it. A boolean literal has the boolean
 * code plus a flag; the flag is not part of getType(), so setType(getType())
 * copies a literal as a plain boolean.
 *
 * Relop and IS [NOT] NULL results also carry an operator kind, kept apart from
 * the type.
 */
class AQjmsParserExpr
{
  private static final int TYPE_UNKNOWN  = 0;
  private static final int TYPE_NUMERIC  = 1;
  private static final int TYPE_STRING   = 2;
  private static final int TYPE_BOOLEAN  = 4;
  /**
   * Variable is a code of its own, not a flag, so isNumeric, isString and isBoolean are all false
   * for a property name.
   */
  private static final int TYPE_VARIABLE = 8;

  private static final int OP_NONE        = 0;
  private static final int OP_EQUAL       = 1;
  private static final int OP_NOT_EQUAL   = 2;
  private static final int OP_OTHER       = 3;
  private static final int OP_IS_NULL     = 4;
  private static final int OP_IS_NOT_NULL = 5;

  /**
   * A new expression has empty text and unknown type, so every isXxx type test answers false until
   * a type is set.
   */
  private String  text = "";
  private int     type = TYPE_UNKNOWN;
  /**
   * Kept apart from type, so getType() gives 4 for a literal too, and setType(getType()) drops the
   * literal mark.
   */
  private boolean booleanLiteral = false;
  /**
   * Independent of type: setType never resets it, so retyping a relop or IS NULL result keeps its
   * operator kind.
   */
  private int     operator = OP_NONE;

  String getString()            { return text; }
  void   setString(String text) { this.text = text; }

  int  getType()         { return type; }
  /** Replaces the type; a boolean-literal flag is dropped. */
  void setType(int type) { this.type = type; booleanLiteral = false; }

  /**
   * Exact comparisons: the codes are never combined as bits, even though they are powers of two.
   */
  boolean isNumeric()        { return type == TYPE_NUMERIC; }
  boolean isString()         { return type == TYPE_STRING; }
  /** True for boolean expressions and boolean literals alike. */
  boolean isBoolean()        { return type == TYPE_BOOLEAN; }
  boolean isBooleanLiteral() { return type == TYPE_BOOLEAN && booleanLiteral; }
  boolean isVariable()       { return type == TYPE_VARIABLE; }

  void setTypeNumeric()        { setType(TYPE_NUMERIC); }
  void setTypeString()         { setType(TYPE_STRING); }
  void setTypeBoolean()        { setType(TYPE_BOOLEAN); }
  void setTypeBooleanLiteral() { setType(TYPE_BOOLEAN); booleanLiteral = true; }
  void setTypeVariable()       { setType(TYPE_VARIABLE); }

  void setTypeEqualOperator()           { operator = OP_EQUAL; }
  void setTypeNotEqualOperator()        { operator = OP_NOT_EQUAL; }
  void setTypeOperator()                { operator = OP_OTHER; }
  void setTypeIsNullClauseOperator()    { operator = OP_IS_NULL; }
  void setTypeIsNotNullClauseOperator() { operator = OP_IS_NOT_NULL; }

  boolean isEqualOperator()               { return operator == OP_EQUAL; }
  boolean isNotEqualOperator()            { return operator == OP_NOT_EQUAL; }
  boolean isTypeIsNullClauseOperator()    { return operator == OP_IS_NULL; }
  boolean isTypeIsNotNullClauseOperator() { return operator == OP_IS_NOT_NULL; }
}
