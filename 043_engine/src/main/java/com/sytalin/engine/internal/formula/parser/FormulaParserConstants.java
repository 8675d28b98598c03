/*
 * Numeric token kinds and lexical-state codes for the formula parser, plus tokenImage, a display
 * string for each token kind. Kind numbers index tokenImage directly, so tokenImage[12] is the
 * "#and#" literal for AND. Kinds with no named constant still take a slot, shown as placeholders
 * such as "<token of kind 1>", and any change to a kind number must keep tokenImage in step.
 */
package com.sytalin.engine.internal.formula.parser;

/**
 * Token literal values and constants.
 */
public interface FormulaParserConstants
{

    /**
     * Token kinds.
     */
    int EOF = 0;
    /**
     * Kind 1 has no named constant, yet tokenImage keeps a slot for it so that later kinds line up
     * with their index.
     */
    int INTEGER_LITERAL = 2;
    int DECIMAL_LITERAL = 3;
    int HEX_LITERAL = 4;
    int FLOATING_POINT_LITERAL = 5;
    int EXPONENT = 6;
    int STRING_LITERAL = 7;
    int IN = 8;
    int SKIPWORD = 9;
    int USINGWORD = 10;
    int ASWORD = 11;
    int AND = 12;
    int OR = 13;
    int NOT = 14;
    int TRUE = 15;
    int FALSE = 16;
    int LEFT_BRACKET = 17;
    int META_ITEM = 18;
    int META_DESCRIPTOR = 19;
    int META_LEVEL = 20;
    int META_ID = 21;
    int META_SILENT = 22;
    int FIRST = 23;
    int LAST = 24;
    int THIS = 25;
    int NEXT = 26;
    int PREV = 27;
    int OFFSET_SIGN = 28;
    int OFFSET = 29;
    int SOFT = 30;
    int RIGHT_BRACKET = 31;
    int LT = 32;
    int GT = 33;
    int LTE = 34;
    int GTE = 35;
    int NE = 36;
    int HARD_EQ = 37;
    int EQ = 38;
    int CONCAT = 39;
    int DIRECT_NAME = 40;
    int ITEM_NAME = 41;
    int ITEM_INDEX = 42;
    int QUOTED_NAME_START = 43;
    int QUOTED_NAME = 44;
    int START_SINGLE_LINE = 47;
    int END_SINGLE_LINE = 48;
    int FORMAL_COMMENT = 49;
    int MULTI_LINE_COMMENT = 50;
    /**
     * Kind 51 is likewise unnamed, so the numbering jumps from 50 to 52.
     */
    int PHRASE_START = 52;
    int PHRASE_START1 = 53;
    int PHRASE_START3 = 54;
    int PHRASE = 55;
    int NAME_LETTER = 56;
    int WHITESPACE = 57;
    int ANYTHING = 58;
    /**
     * Kinds 59 to 63 are unnamed whitespace literals in tokenImage (space, tab, newline, return,
     * form feed), so PATH resumes at 64.
     */
    int PATH = 64;
    int MONIKER = 65;
    /**
     * This is the last named kind, and the tokenImage entries after index 66 are punctuation
     * literals with no constant here.
     */
    int ARGUMENT_SEPARATOR = 66;

    /**
     * Lexical state.
     */
    int DEFAULT = 0;
    /**
     * Lexical states are numbered apart from token kinds, so DEFAULT shares 0 with EOF and
     * META_FUNCTION shares 1 with an unrelated kind.
     */
    int META_FUNCTION = 1;
    int RECURRENCE = 2;
    int PHRASE_STATE = 3;
    int QUOTED_NAME_STATE = 4;
    int IN_SINGLE_LINE_COMMENT = 5;
    int IN_FORMAL_COMMENT = 6;
    int IN_MULTI_LINE_COMMENT = 7;
    int IN_LINK = 8;

    /**
     * Literal token values.
     */
    String[] tokenImage = {
        "<EOF>",
        "<token of kind 1>",
        "<INTEGER_LITERAL>",
        "<DECIMAL_LITERAL>",
        "<HEX_LITERAL>",
        "<FLOATING_POINT_LITERAL>",
        "<EXPONENT>",
        "<STRING_LITERAL>",
        "<IN>",
        "<SKIPWORD>",
        "<USINGWORD>",
        "<ASWORD>",
        "\"#and#\"",
        "\"#or#\"",
        "\"#not#\"",
        "\"#true#\"",
        "\"#false#\"",
        "<LEFT_BRACKET>",
        "\"item\"",
        "\"descriptor\"",
        "\"level\"",
        "\"id\"",
        "\"silent\"",
        "\"first\"",
        "\"last\"",
        "\"this\"",
        "\"next\"",
        "\"prev\"",
        "<OFFSET_SIGN>",
        "<OFFSET>",
        "\"~\"",
        "<RIGHT_BRACKET>",
        "\"<\"",
        "\">\"",
        "\"<=\"",
        "\">=\"",
        "<NE>",
        "<HARD_EQ>",
        "\"=\"",
        "\"&\"",
        "\"@@\"",
        "\"@\"",
        "\"#\"",
        "\"\\'\"",
        "<QUOTED_NAME>",
        "<token of kind 45>",
        "\"/*\"",
        "<START_SINGLE_LINE>",
        "<END_SINGLE_LINE>",
        "\"*/\"",
        "\"*/\"",
        "<token of kind 51>",
        "<PHRASE_START>",
        "<PHRASE_START1>",
        "\"\\'\\'\"",
        "<PHRASE>",
        "<NAME_LETTER>",
        "<WHITESPACE>",
        "<ANYTHING>",
        "\" \"",
        "\"\\t\"",
        "\"\\n\"",
        "\"\\r\"",
        "\"\\f\"",
        "<PATH>",
        "<MONIKER>",
        "<ARGUMENT_SEPARATOR>",
        "\"::\"",
        "\"..\"",
        "\":\"",
        "\".\"",
        "\"+\"",
        "\"-\"",
        "\"*\"",
        "\"/\"",
        "\"^\"",
        "\"(\"",
        "\")\"",
        "\"$\"",
        "\"{\"",
        "\"}\"",
    };

}
