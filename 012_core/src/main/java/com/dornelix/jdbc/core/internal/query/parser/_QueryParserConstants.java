/*
 * Defines the token kind numbers shared by a query parser and its tokenizer, the lexical state
 * numbers they switch between, and tokenImage. tokenImage is indexed by kind and gives the display
 * text of each token.
 */
package com.dornelix.jdbc.core.internal.query.parser;

public interface _QueryParserConstants {

  /**
   * Each kind number is an index into tokenImage, so entry 5 is "select". Kinds 1 to 4 are space,
   * tab, carriage return and newline, which have no named constant.
   */
  int EOF = 0;
  int SELECT = 5;
  int FROM = 6;
  int WHERE = 7;
  int ORDER = 8;
  int BY = 9;
  int AS = 10;
  int LEFT = 11;
  int OUTER = 12;
  int JOIN = 13;
  int INNER = 14;
  int ON = 15;
  int AND = 16;
  int OR = 17;
  int LIKE = 18;
  int NOT = 19;
  int IS = 20;
  int NULL = 21;
  int BETWEEN = 22;
  int DISTINCT = 23;
  int ALL = 24;
  int COMMENT_START = 25;
  int OPEN_BRACKET = 26;
  int CLOSE_BRACKET = 27;
  int OJ = 28;
  int D = 29;
  int T = 30;
  int TS = 31;
  int NUMBER = 32;
  int FLOAT = 33;
  int INTEGER = 34;
  int DIGIT = 35;
  /**
   * The token images show a doubled quote as the escaped form, and a single quote as both the
   * start and the end of a quoted identifier.
   */
  int BACKTICK_QUOTE = 36;
  int DOUBLE_QUOTE = 37;
  int ESCAPED_BACKTICK = 38;
  int BACKTICK_END_QUOTE = 39;
  int BACKTICK_QUOTED_SEQUENCE = 40;
  int ESCAPED_DOUBLE = 41;
  int DOUBLE_END_QUOTE = 42;
  int DOUBLE_QUOTED_SEQUENCE = 43;
  int IDENTIFIER = 44;
  int LETTER = 45;
  int SPECIAL_CHARS = 46;
  int CHAR_LITERAL = 47;

  /**
   * Lexical states are numbered separately from token kinds, which is why DEFAULT shares the value
   * 0 with EOF.
   */
  int DEFAULT = 0;
  int ESCAPE_STATE = 1;
  int BACKTICK_QUOTED_IDENTIFIER = 2;
  int DOUBLE_QUOTED_IDENTIFIER = 3;

  /**
   * Entries after kind 47 cover punctuation and operators such as comma, dot, parentheses,
   * comparison and arithmetic symbols, none of which has a named constant. The order must match
   * the kind numbers exactly.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\r\"",
    "\"\\n\"",
    "\"select\"",
    "\"from\"",
    "\"where\"",
    "\"order\"",
    "\"by\"",
    "\"as\"",
    "\"left\"",
    "\"outer\"",
    "\"join\"",
    "\"inner\"",
    "\"on\"",
    "\"and\"",
    "\"or\"",
    "\"like\"",
    "\"not\"",
    "\"is\"",
    "\"null\"",
    "\"between\"",
    "\"distinct\"",
    "\"all\"",
    "\"--\"",
    "\"{\"",
    "\"}\"",
    "\"oj\"",
    "\"d\"",
    "\"t\"",
    "\"ts\"",
    "<NUMBER>",
    "<FLOAT>",
    "<INTEGER>",
    "<DIGIT>",
    "\"`\"",
    "\"\\\"\"",
    "\"``\"",
    "\"`\"",
    "<BACKTICK_QUOTED_SEQUENCE>",
    "\"\\\"\\\"\"",
    "\"\\\"\"",
    "<DOUBLE_QUOTED_SEQUENCE>",
    "<IDENTIFIER>",
    "<LETTER>",
    "<SPECIAL_CHARS>",
    "<CHAR_LITERAL>",
    "\",\"",
    "\".\"",
    "\".*\"",
    "\"(\"",
    "\")\"",
    "\"=\"",
    "\"!=\"",
    "\"#\"",
    "\"<>\"",
    "\">\"",
    "\">=\"",
    "\"<\"",
    "\"<=\"",
    "\"+\"",
    "\"-\"",
    "\"||\"",
    "\"&\"",
    "\"*\"",
    "\"/\"",
    "\"**\"",
  };

}
