/*
 * Maps parser token kinds to integer codes, plus a table of printable token images indexed by
 * those codes. Kinds 0 to 21 have named constants: end of input, numeric and string literal forms,
 * and section keywords. The image table continues past 21 with whitespace characters, summary
 * keywords, a comma and two error markers that have no named constant here.
 */
package com.sytalin.core.internal.file.parser;

public interface IMXParserConstants
{
    public static final int EOF = 0;

    public static final int INTEGER_LITERAL = 1;

    public static final int DECIMAL_LITERAL = 2;

    public static final int HEX_LITERAL = 3;

    public static final int FLOATING_POINT_LITERAL = 4;

    public static final int EXPONENT = 5;

    public static final int STRING_LITERAL = 6;

    public static final int MODEL = 7;

    public static final int TABLE = 8;

    public static final int CATEGORY = 9;

    public static final int GROUP = 10;

    public static final int VIEW = 11;

    public static final int NOTE = 12;

    public static final int END = 13;

    public static final int ROWS = 14;

    public static final int COLUMNS = 15;

    public static final int PERSPECTIVE = 16;

    public static final int FORMATS = 17;

    public static final int DEFAULT_TKN = 18;

    public static final int DATA = 19;

    public static final int FONTS = 20;

    public static final int FORMULAS = 21;

    /**
     * Lexical state code, not a token kind. It shares the value 0 with EOF, so the two must not be
     * compared against each other.
     */
    public static final int DEFAULT = 0;

    /**
     * Entry i is the display form of token kind i, for example tokenImage[TABLE] is the quoted
     * word Table. Keywords appear with their double quotes inside the string.
     */
    public static final String[] tokenImage = {
    "<EOF>",
    "<INTEGER_LITERAL>",
    "<DECIMAL_LITERAL>",
    "<HEX_LITERAL>",
    "<FLOATING_POINT_LITERAL>",
    "<EXPONENT>",
    "<STRING_LITERAL>",
    "\"Model\"",
    "\"Table\"",
    "\"Category\"",
    "\"Group\"",
    "\"View\"",
    "\"Note\"",
    "\"End\"",
    "\"Rows\"",
    "\"Columns\"",
    "\"Perspective\"",
    "\"Formats\"",
    "\"Default\"",
    "\"Data\"",
    "\"Fonts\"",
    "\"Formulas\"",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "\"Summary\"",
    "\"Custom\"",
    "\"Total\"",
    "\"Average\"",
    "\"Minimum\"",
    "\"Maximum\"",
    "\"Count\"",
    "\"Sdev\"",
    "\",\"",
    "\"ERR\"",
    "\"NA\"", };
}
