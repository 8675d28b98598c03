/*
 * Token kind numbers and lexical state numbers for the formula parser, together with the display
 * strings for each token kind. Each kind is an index into tokenImage, so tokenImage[AND] (13) is
 * "#and#" in quotes, and tokenImage[DIRECT_NAME] (43) is "@@". Not every index has a named
 * constant. Kinds 1, 48 to 51, 55, 62 to 66 and 70 to 83 exist only as entries in tokenImage.
 */
package com.sytalin.ui.internal.spreadsheet.formula;

public interface FormulaASTParserConstants {

    /**
     * Kind 0 marks the end of input. Its display string is "<EOF>".
     */
    int EOF = 0;
    /**
     * Kind 1 has no name here. Its slot in tokenImage holds only the placeholder "<token of kind
     * 1>".
     */
    int INTEGER_LITERAL = 2;
    int DECIMAL_LITERAL = 3;
    int HEX_LITERAL = 4;
    int FLOATING_POINT_LITERAL = 5;
    int EXPONENT = 6;
    int QUOTED_LITERAL_START = 7;
    int STRING_LITERAL = 8;
    int IN = 9;
    int SKIPWORD = 10;
    int USINGWORD = 11;
    int ASWORD = 12;
    int AND = 13;
    int OR = 14;
    int NOT = 15;
    int TRUE = 16;
    int FALSE = 17;
    int LEFT_BRACKET = 18;
    int META_ITEM = 19;
    int META_DESCRIPTOR = 20;
    int META_LEVEL = 21;
    int META_ID = 22;
    int META_SILENT = 23;
    int META_ITEMCOUNT = 24;
    int FIRST = 25;
    int LAST = 26;
    int THIS = 27;
    int NEXT = 28;
    int PREV = 29;
    int SOFT_NEXT = 30;
    int SOFT_PREV = 31;
    int OFFSET_SIGN = 32;
    int OFFSET = 33;
    int RIGHT_BRACKET = 34;
    int LT = 35;
    int GT = 36;
    int LTE = 37;
    /**
     * These four kinds show as "@@", "@", "#" and a single quote in tokenImage.
     */
    int GTE = 38;
    int NE = 39;
    int HARD_EQ = 40;
    int EQ = 41;
    int CONCAT = 42;
    int DIRECT_NAME = 43;
    int ITEM_NAME = 44;
    int ITEM_INDEX = 45;
    int QUOTED_NAME_START = 46;
    int QUOTED_NAME = 47;
    int END_SINGLE_LINE = 52;
    int FORMAL_COMMENT = 53;
    int MULTI_LINE_COMMENT = 54;
    int PHRASE_START = 56;
    int PHRASE_START1 = 57;
    int PHRASE = 58;
    int NAME_LETTER = 59;
    int WHITESPACE = 60;
    int ANYTHING = 61;
    /**
     * Kinds 62 to 66 are the space, tab, newline, carriage-return and form-feed images, and none
     * of them has a name.
     */
    int PATH = 67;
    int MONIKER = 68;
    /**
     * The last named kind. Kinds 70 to 83 (":" through "}") are reachable only by index into
     * tokenImage.
     */
    int ARGUMENT_SEPARATOR = 69;

    // Lexical states.
    int DEFAULT = 0;
    /**
     * Lexical states are numbered separately from token kinds, so equal values do not mean the
     * same thing. DEFAULT and EOF are both 0, for example.
     */
    int QUOTED_lITERAL_STATE = 1;
    int META_FUNCTION = 2;
    int RECURRENCE = 3;
    int PHRASE_STATE = 4;
    int QUOTED_NAME_STATE = 5;
    int IN_SINGLE_LINE_COMMENT = 6;
    int IN_FORMAL_COMMENT = 7;
    int IN_MULTI_LINE_COMMENT = 8;
    int IN_LINK = 9;

    // Literal token values.
    String[] tokenImage = { "<EOF>", "<token of kind 1>", "<INTEGER_LITERAL>"
        , "<DECIMAL_LITERAL>", "<HEX_LITERAL>",
            "<FLOATING_POINT_LITERAL>", "<EXPONENT>",
            "\"\\\"\"", "<STRING_LITERAL>", "<IN>",
            "<SKIPWORD>", "<USINGWORD>", "<ASWORD>",
            "\"#and#\"", "\"#or#\"",
            "\"#not#\"", "\"#true#\"", "\"#false#\"",
            "<LEFT_BRACKET>", "\"item\"",
            "\"descriptor\"", "\"level\"",
            "\"id\"", "\"silent\"", "\"itemcount\"",
            "\"first\"", "\"last\"",
            "\"this\"", "\"next\"", "\"prev\"",
            "\"~next\"", "\"~prev\"", "<OFFSET_SIGN>",
            "<OFFSET>", "<RIGHT_BRACKET>",
            "\"<\"", "\">\"",
            "\"<=\"", "\">=\"", "<NE>", "<HARD_EQ>", "\"=\"", "\"&\"",
            "\"@@\"", "\"@\"", "\"#\"", "\"\\'\"",
            "<QUOTED_NAME>", "<token of kind 48>",
            "\"/*\"", "\"//\"", "<token of kind 51>",
            "<END_SINGLE_LINE>", "\"*/\"", "\"*/\"",
            "<token of kind 55>", "<PHRASE_START>",
            "<PHRASE_START1>", "<PHRASE>", "<NAME_LETTER>",
            "<WHITESPACE>", "<ANYTHING>", "\" \"",
            "\"\\t\"", "\"\\n\"", "\"\\r\"",
            "\"\\f\"", "<PATH>", "<MONIKER>",
            "<ARGUMENT_SEPARATOR>", "\":\"", "\"::\"", "\"..\"", "\".\"",
            "\"+\"", "\"-\"", "\"*\"", "\"/\"",
            "\"^\"", "\"(\"", "\")\"", "\"$\"",
            "\"{\"", "\"}\"", };

}
