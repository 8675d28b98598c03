/*
 * Implements hyperlink, which turns a URL and optional display text into one string holding an
 * HTML anchor wrapped in html tags. Arguments are first screened by isErrorInArguments, which
 * copies an error value from either argument straight into result. The URL must be text. The
 * display text defaults to the URL, may be given as text, and otherwise must be empty. Both parts
 * go through escapeHtml before being joined with the three markup constants.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;

/**
 * Formula function for adding a hyperlink to content.
 */
public class HyperlinkFunction extends Function {

    
    /**
     * The constants are joined in the order HTML_A_HREF, url, END_ANCHOR, text, END_HTML, so
     * END_ANCHOR closes the href attribute and the opening tag before the display text.
     */
    private static final String END_HTML = "</a></html>";
    private static final String END_ANCHOR = "\">";
    private static final String HTML_A_HREF = "<html><a href=\"";

    @Override
    public String getName() {
        return "hyperlink";
    }

    @Override
    public FunctionParameterType getReturnType() {
        return FunctionParameterType.cValue;
    }

    @Override
    public FunctionParameterType[] getArgumentTypes() {
        return new FunctionParameterType[] { FunctionParameterType.cValue, FunctionParameterType.cOptionalValue};
    }
    
    @Override
    public String[] getArgumentDocs() {
        return new String[] {
                Messages.getString("HyperlinkFunction.URLArgDescription"),
                Messages.getString("HyperlinkFunction.TextArgDescription")
            };
    }

    @Override
    public String[] getArgumentNames() {
        return new String[] {"url", "[display_text]"};
    }

    @Override
    public String getDescription() {
        return Messages.getString("HyperlinkFunction.Description");
    }

   
    @Override
    public QValueList evaluate(QValueList[] arguments, QValueList result) {
        // Errors are reported by adding to result, so result must be non-null on entry, and it is
        // returned as soon as an error is recorded.
        if (isErrorInArguments(arguments, result)) {
            return result;
        }
        QValue v = arguments[0].getSafeFirstValue();
        if (v.isString()) {
            String url = v.getStringValue();  
            // With only a URL argument, the same escaped string appears both in the href and as
            // the visible text.
            String text = url;
            if(arguments.length > 1) {   
                v = arguments[1].getSafeFirstValue();
                if (v.isString()) {
                    // An empty second argument skips both branches and keeps the URL as the
                    // display text.
                    text = v.getStringRepresentation();
                } else if (!v.isEmpty()) {
                    // non-string, non-empty is an error.
                    result.add(QValue.cFactory.createErrorValue("#VALUE!"));
                    return result;
                }               
            } 
            StringBuilder b = new StringBuilder();
            // Both parts are escaped so a quote or bracket in them cannot end the attribute or tag
            // early. Example: url a"b gives <html><a href="a&quot;b">a&quot;b</a></html>.
            b.append(HTML_A_HREF).append(escapeHtml(url)).append(END_ANCHOR).append(escapeHtml(text)).append(END_HTML);
            result.add(QValue.cFactory.createStringValue(b.toString()));
        } else {
            // Any URL value that is not a string, including an empty one, yields #VALUE!.
            result.add(QValue.cFactory.createErrorValue("#VALUE!"));
        }
        
        return result;
    }

    /**
     * Replaces the five characters that carry meaning in HTML markup and attribute values with
     * entity references and leaves all others as they are; a null input becomes an empty string.
     * Example: 'a<b' becomes &#39;a&lt;b&#39;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns true when an error was recorded. No arguments gives #VALUE!; otherwise the first
     * argument's error takes priority over the second's. The final check reads result, so a value
     * already present on entry also counts as an error.
     */
    private boolean isErrorInArguments(QValueList[] argumentValues, QValueList result) {
        if (argumentValues.length == 0) {
            result.add(QValue.cFactory.createErrorValue("#VALUE!"));
            return true;
        } 
        if (argumentValues[0].getSafeFirstValue().isError()) {
            result.add(argumentValues[0].getSafeFirstValue());
        } else if (argumentValues.length > 1 && argumentValues[1].getSafeFirstValue().isError()) {
            result.add(argumentValues[1].getSafeFirstValue());
        } 
        return !result.isEmpty();
    }

    
    @Override
    public Function copyFunction() {
        return new HyperlinkFunction(); 
    }
}
