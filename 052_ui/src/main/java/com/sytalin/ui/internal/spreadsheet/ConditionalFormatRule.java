/*
 * Lists the kinds of conditional-format rule with their display labels. Four kinds carry a fixed
 * expression on the active cell ':', and the other two are edited by the user. parseRule picks the
 * kind that a given expression string represents.
 */
package com.sytalin.ui.internal.spreadsheet;

import java.util.Arrays;

public enum ConditionalFormatRule {
    CELLS_COMPARE_TO(Messages.getString("ConditionalFormatRule.CellsCompareToLabel"), null),
    EXPRESSION(Messages.getString("ConditionalFormatRule.ExpressionLabel"), null),
    BLANK(Messages.getString("ConditionalFormatRule.BlankLabel"), "isempty(:)"),
    NOT_BLANK(Messages.getString("ConditionalFormatRule.NotBlankLabel"), "not(isempty(:))"),
    ERROR(Messages.getString("ConditionalFormatRule.ErrorLabel"), "iserror(:)"),
    NOT_ERROR(Messages.getString("ConditionalFormatRule.NotErrorLabel"), "not(iserror(:))");
    
    private String label;
    private String predefinedExpression;
    
    private ConditionalFormatRule(String label, String expression) {
        this.label = label;
        this.predefinedExpression = expression;
    }
 
    public String toString() {
        return label;
    }
    
    public String getPredefinedExpression() {
        return predefinedExpression;
    }
    
    /**
     * Blank input gives CELLS_COMPARE_TO. Otherwise the lowercased, trimmed text must equal a
     * fixed expression, so 'ISEMPTY(:)' gives BLANK, or be a simple conditional on ':' to give
     * CELLS_COMPARE_TO. EXPRESSION never passes the filter and is the fallback.
     */
    public static ConditionalFormatRule parseRule(String expressionString) {
        if (expressionString == null || expressionString.trim().length() == 0)
            return CELLS_COMPARE_TO;
        
        String testString = expressionString.toLowerCase().trim();
        return Arrays.stream(ConditionalFormatRule.values()).filter(cf -> {
                if (cf.getPredefinedExpression() != null)
                    return cf.getPredefinedExpression().equals(testString);
                return ConditionalExpressionPanel.isSimpelLogicalExpression(testString) && cf == ConditionalFormatRule.CELLS_COMPARE_TO;
        }).findAny().orElse(ConditionalFormatRule.EXPRESSION);
    }

}
