package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.iapi.Printf;

import java.util.Arrays;

/**
 * Base class for conditional expressions.
 *
 */
public abstract class ConditionalExpression implements QConditionalExpression {
    /** Operator keyword "or" */
	static final String OR = "or";
    /** Operator keyword "and" */
	static final String AND = "and";
    /** Operator keyword "not" */
	static final String NOT = "not";

    /**
     * Token type codes returned by nextToken() and peek(). EOF is returned both at the end of
     * input and when only whitespace remains.
     */
    static final int EOF        = 0;    // End of input
    static final int cOperator     = 1;    // <, >, <>, =, etc.
    static final int cAnd          = 2;    // "and"
    static final int cOr           = 3;    // "or"
    static final int cLiteral      = 4;    // numeric or string literal
    static final int cEscapedLiteral = 5;  // single-quoted string literal
    static final int cParens       = 6;    // "(" or ")"
    static final int cNegation     = 7;    // "not"
    static final int cEmpty        = 8;    // "empty" token: "is empty"
    static final int cError        = 9;    // Error token: "#n/a" and such

    /**
     * Binary logical term of conditional expression.
     */
    public static class BinaryTerm extends ConditionalExpression {
        protected ConditionalExpression lhs, rhs;
        protected String op;

        public BinaryTerm(ConditionalExpression lhs, String op, ConditionalExpression rhs) {
            this.lhs = lhs; this.op = op; this.rhs = rhs;
        }

        /**
         * Evaluates the expression for the given reference value.
         *
         * @param value the reference value
         * @return the result
         */
        public boolean evaluate(QValue value) {
            boolean b = false;
            // op is compared by identity, so it must be the OR or AND constant itself, as the
            // parser passes it. Any other string makes the term false. Both operators
            // short-circuit, so rhs is skipped when lhs decides.
            if (op == OR) {
                b = lhs.evaluate(value) || rhs.evaluate(value);
            } else if (op == AND) {
                b = lhs.evaluate(value) && rhs.evaluate(value);
            }
            return b;
        }

        /**
         * Returns the operator that this term compares with.
         *
         * @return the operator
         */
        public String getOperator() { return op; }

        /**
         * Returns the right-hand sub-expression.
         *
         * @return the expression
         */
        public ConditionalExpression getRHTerm() { return rhs; }

        /**
         * Returns the left-hand sub-expression.
         *
         * @return the expression
         */
        public ConditionalExpression getLHTerm() { return lhs; }

        /**
         * An "and" takes the tighter bound of either side, an "or" the looser of both sides.
         */
        protected Integer getMinimum() {
            return bound(lhs.getMinimum(), rhs.getMinimum(), op == AND, true);
        }

        protected Integer getMaximum() {
            return bound(lhs.getMaximum(), rhs.getMaximum(), op == AND, false);
        }

        private static Integer bound(Integer l, Integer r, boolean and, boolean minimum) {
            if (l == null || r == null)
                return and ? (l == null ? r : l) : null;
            return (and == minimum) ? Math.max(l, r) : Math.min(l, r);
        }

        public ConditionalExpression invert() {
            return new BinaryTerm(lhs.invert(), op == AND ? OR : AND, rhs.invert());
        }

        /**
         * Generates human-readable description of this conditional expression.
         *
         * @return the expression
         */
        public String toString() {
            // No parentheses are printed, so grouping is not visible: "(a or b) and c" prints as
            // "= a or = b and = c".
            return lhs.toString() + " " + op + " " + rhs.toString();
        }
    }

    /**
     * Negation of atomic conditional expression.
     */
    public static class NotTerm extends ConditionalExpression {
        ConditionalExpression term;

        public NotTerm(ConditionalExpression term) {
            this.term = term;
        }

        public boolean evaluate(QValue value) {
            return !term.evaluate(value);
        }

        public String getOperator() { return NOT; }

        /**
         * Returns the sub-expression that this term negates.
         *
         * @return the expression
         */
        public ConditionalExpression getRHTerm() { return term; }

        /**
         * The bounds of the negation pushed into the term; none when it cannot be pushed.
         */
        protected Integer getMinimum() {
            ConditionalExpression inverted = term.invert();
            return inverted instanceof NotTerm ? null : inverted.getMinimum();
        }

        protected Integer getMaximum() {
            ConditionalExpression inverted = term.invert();
            return inverted instanceof NotTerm ? null : inverted.getMaximum();
        }

        public ConditionalExpression invert() { return term; }

        /**
         * Generates human-readable description of this conditional expression.
         *
         * @return the expression
         */
        public String toString() {
            return NOT + " " + term;
        }
    }

    /**
     * Atomic 'is empty' subordinate condition.
     */
    public static class EmptyTest extends ConditionalExpression {
        public boolean evaluate(QValue value) {
            return value.isEmpty();
        }

        public String getOperator() {
            return null;
        }

        public String toString() {
            return "is empty";
        }
    }

    /**
     * Atomic 'is &lt;#error&gt;' subordinate condition.
     */
    public static class ErrorTest extends ConditionalExpression {
        String errorString;

        public ErrorTest(String errorString) { this.errorString = errorString; }

        public boolean evaluate(QValue value) {
            // Matches only error values whose text equals the token exactly, including the leading
            // '#' and letter case.
            if (value.isError() && value.getStringRepresentation().equals(errorString)) {
                return true;
            }
            return false;
        }

        public String getOperator() {
            return null;
        }

        public String toString() { return "is " + errorString; }

    }

    /**
     * Unary subordinate condition.
     */
    public static class SimpleConditionalTerm extends ConditionalExpression {
        private QValue referenceValue;
        // comparison: val <op> referenceValue, -1 is lt, 0 is eq, 1 is gt
        private int comparison;

        private String op;
        boolean not;

        public SimpleConditionalTerm(String op, QValue referenceValue) {
            this.op = op;
            this.referenceValue = QInternalValueFactory.cInstance.createValue(referenceValue);
            resolveOp(op);
        }

        /**
         * Evaluates the expression for the given reference value.
         *
         * @param value the reference value
         * @return the result
         */
        public boolean evaluate(QValue value) {
            boolean result = false;

            // A number against a string never matches, so only "<>" is true in that case, and the
            // not flag is not applied. Same-kind pairs rely on compare returning exactly -1, 0 or
            // 1.
            if ((value.isNumber() && referenceValue.isNumber()) ||
                (value.isString() && referenceValue.isString())) {
                // both are numbers or strings - compare conditional expression
                result = (comparison == value.compare(this.referenceValue, false));
                return not ? !result : result;
            } else {
                // in other cases different values are never equal
                return "<>".equals(this.op);
            }
        }

        /**
         * Returns the operator that this term compares with.
         *
         * @return the operator
         */
        public String getOperator() { return this.op; }

        /**
         * Get the comparison value.
         *
         * @return the reference value
         */
        public QValue getReferenceValue() { return this.referenceValue; }

        /**
         * Whole-number bounds (as for days): "> 5" and ">= 6" both give the minimum 6.
         */
        protected Integer getMinimum() {
            if (!referenceValue.isNumber()) return null;
            double r = referenceValue.getNumberValue();
            return ">".equals(op) ? (int) Math.floor(r) + 1 : (">=".equals(op) || "=".equals(op)) ? (int) Math.ceil(r) : null;
        }

        protected Integer getMaximum() {
            if (!referenceValue.isNumber()) return null;
            double r = referenceValue.getNumberValue();
            return "<".equals(op) ? (int) Math.ceil(r) - 1 : ("<=".equals(op) || "=".equals(op)) ? (int) Math.floor(r) : null;
        }

        public ConditionalExpression invert() {
            int index = Arrays.asList("<", ">=", ">", "<=", "=", "<>").indexOf(op);
            return index < 0 ? super.invert()
                    : new SimpleConditionalTerm(new String[] { ">=", "<", "<=", ">", "<>", "=" }[index], referenceValue);
        }

        /**
         * Each operator is a target compare result plus optional negation: "<=" means not greater,
         * ">=" means not less. For example, with value 3 and reference 5, compare gives -1, so
         * "<", "<=" and "<>" are true. An unrecognized operator keeps comparison 0 and not false,
         * so it acts like "=".
         */
        private void resolveOp(String operand) {
            if (">".equals(operand)) {
                comparison = 1; not = false; }
            else if ("<".equals(operand)) {
                comparison = -1; not = false; }
            else if ("<=".equals(operand)) {
                comparison = 1; not = true; }
            else if (">=".equals(operand)) {
                comparison = -1; not = true; }
            else if ("=".equals(operand)) {
                comparison = 0; not = false; }
            else if ("<>".equals(operand)) {
                comparison = 0; not = true; }
        }

        /**
         * Generates human-readable description of this conditional expression.
         *
         * @return the expression
         */
        public String toString() {
            return op + " " + this.referenceValue.getStringRepresentation();
        }
    }

    public abstract boolean evaluate(QValue value);

    public abstract String getOperator();

    /**
     * Whether every number the expression accepts is at least a whole number, getMinimumInt.
     */
    public boolean hasMinimum() { return getMinimum() != null; }

    public int getMinimumInt() { return getMinimum(); }

    /**
     * Whether every number the expression accepts is at most a whole number, getMaximumInt.
     */
    public boolean hasMaximum() { return getMaximum() != null; }

    public int getMaximumInt() { return getMaximum(); }

    /**
     * The least whole number the expression accepts, or null when it has no lower bound.
     */
    protected Integer getMinimum() { return null; }

    protected Integer getMaximum() { return null; }

    /**
     * The expression accepting exactly the values this one refuses.
     */
    public ConditionalExpression invert() { return new NotTerm(this); }

    /**
     * Creates conditional expression instance by parsing <code>string</code>.
     *
     * @param string the conditional expression
     * @return particular implementation some of <code>ConditionalExpression</code> subclasses,
     * or null if <code>string</code> is null
     * @throws ParseException if <code>string</code> is not a well-formed conditional expression
     */
    public static ConditionalExpression parse(String string) throws ParseException {
        // Null input yields null instead of throwing.
        ConditionalExpression expression = null;
        if (string != null) {
            expression = new ConditionalParser(string).parse();
        }
        return expression;
    }

    /**
     * Recursive-descent parser. Precedence from loosest to tightest is or, and, not, terminal. It
     * keeps its read position as state, so each instance parses one string.
     */
    public static class ConditionalParser {
        // input data
        protected char[] buf;
        protected int index;

        // Methods that read from input call peek(), which allows reading a
        // value without consuming it; consumeToken() call consumes the current
        // token and advances read pointer.
        protected String currentToken;  //< set to null when the current token is consumed
        protected int peek;             //< valid only when currentToken != null
        protected String peekString;

        protected int parensCount=0;

        protected ConditionalParser(String string) {
            buf = string.toCharArray();
            index = 0;
        }

        /**
         * Parses the input string and returns conditional expression
         */
        protected ConditionalExpression parse () throws ParseException {
            ConditionalExpression exp = orTerm ();

            // Anything left after the top-level expression fails here, including an unmatched ')'.
            if (peek() != EOF) {
                throw new ParseException(Printf.format(Messages
						.getString("ConditionalExpression15"), new Object[]{getToken()}));
            }

            return exp;
        }

        /**
         * Right-recursive: "a or b or c" becomes BinaryTerm(a, or, BinaryTerm(b, or, c)). and
         * binds tighter because each operand is an andTerm.
         */
        protected ConditionalExpression orTerm() throws ParseException {
            ConditionalExpression exp1 = andTerm();
            int peek = peek();
            if (peek == cOr) {
                consumeToken(OR);
                ConditionalExpression exp2 = orTerm();
                return new BinaryTerm(exp1, OR, exp2);
            }
            return exp1;
        }

        protected ConditionalExpression andTerm() throws ParseException {
            ConditionalExpression exp1 = notTerm();
            int peek = peek();
            if (peek == cAnd) {
                consumeToken(AND);
                ConditionalExpression exp2 = andTerm();
                return new BinaryTerm(exp1, AND, exp2);
            }
            return exp1;
        }

        /**
         * not applies only to the next terminal, so "not a and b" is (not a) and b. Repeated not
         * nests.
         */
        protected ConditionalExpression notTerm() throws ParseException {
            if (peek() == cNegation) {
                consumeToken(NOT);
                return new NotTerm(notTerm());
            }
            return terminal();
        }

        protected ConditionalExpression terminal() throws ParseException {
            // The token text is read before consuming, because consumeToken clears currentToken.
            int type = peek();
            String token = getToken();
            consumeToken();
            switch (type) {
                case cOperator: {
                    // The operand comes straight from nextToken because the operator is already
                    // consumed. It must be a literal, so "> (5)" or "> empty" fails.
                    int t = nextToken ();
                    if (t == cLiteral || t == cEscapedLiteral) {
                        String operand = getToken();
                        consumeToken();
                        QValue value = getValueForLiteral(operand, t);
                        return new SimpleConditionalTerm(token, value);
                    } else {
                        throw new ParseException(Messages.getString("ConditionalExpression17"));
                    }
                }

                // A bare literal is an equality test.
                case cLiteral :
                case cEscapedLiteral: {
                    QValue value = getValueForLiteral(token, type);
                    return new SimpleConditionalTerm("=", value);
                }

                case cParens: {
                    if (!token.equals("(")) {
                        throw new ParseException(
							Messages.getString("ConditionalExpression20"));
                    }
                    parensCount++;
                    ConditionalExpression exp = orTerm();
                    // The ')' must be the token that orTerm left peeked. At end of input
                    // currentToken is null, so the match fails.
                    consumeToken(")");
                    return exp;
                }
                
                case cEmpty:
                    return new EmptyTest();

                case cError:
                    return new ErrorTest(token);

                default:
                    throw new ParseException(Printf.format(Messages
						.getString("ConditionalExpression22"), new Object[]{token}));
            }
        }

        /**
         * Quoted literals always stay strings, so '5' compares as text. Unquoted ones become
         * numbers when Double.parseDouble accepts them, otherwise strings: 1e3 becomes 1000.0,
         * while abc stays a string.
         */
        private QValue getValueForLiteral(String operand, int type) {
            QValue value;
            if (type == cEscapedLiteral) {
                value = QInternalValueFactory.cInstance.createStringValue(operand);
            } else {
                try {
                    double d = Double.parseDouble(operand);
                    value = QInternalValueFactory.cInstance.createNumberValue(d);
                } catch (NumberFormatException e) {
                    value = QInternalValueFactory.cInstance.createStringValue(operand);
                }
            }
            return value;
        }

        /**
         * Holds one token of lookahead. Calling it again without consuming does not advance index.
         */
        protected int peek() throws ParseException {
            if (currentToken == null) {
                peek = nextToken();
            }
            return this.peek;
        }

        protected void consumeToken() throws ParseException {
            consumeToken(null);
        }

        protected void consumeToken(String expected) throws ParseException {
            // Keywords match case-insensitively, so "OR" satisfies OR.
            if (expected != null && !expected.equalsIgnoreCase(this.currentToken)) {
                throw new ParseException(Printf.format(Messages.getString("ConditionalExpression24"), new Object[]{expected, currentToken}));
            }
            this.currentToken = null;
        }

        protected String getToken() {
            return this.currentToken;
        }

        // return the next input token
        protected int nextToken() throws ParseException {
            // Cleared first so that a read ending at EOF leaves currentToken null, which
            // consumeToken(expected) then reports as a mismatch.
            this.currentToken = null;
            if (index >= buf.length) {
                return EOF;
            }
            //skip the leading white space
            for (; index < buf.length && Character.isWhitespace(buf[index]); index++) ;
            if (index >= buf.length) {
                return EOF;
            }
            //process the current character
            char c = buf[index];
            return processCharacter(c);
        }

        protected int processCharacter(char c) throws ParseException {
            int start;
            switch (c) {
                case '<':
                    // Longest match first: "<>" and "<=" are taken before a lone "<".
                    if (index + 1 < buf.length && (buf[index + 1] == '>' || buf[index + 1] == '=')) {
                        this.currentToken = new String(buf, index, 2);
                        index += 2;
                    } else {
                        this.currentToken = new String(buf, index, 1);
                        index += 1;
                    }
                    return cOperator;
                case '>':
                    if (index + 1 < buf.length && buf[index + 1] == '=') {
                        this.currentToken = new String(buf, index, 2);
                        index += 2;
                    } else {
                        this.currentToken = new String(buf, index, 1);
                        index += 1;
                    }
                    return cOperator;
                case '=' : {
                    this.currentToken = new String(buf, index, 1);
                    index += 1;
                    return cOperator;
                }
                // The keyword cases fall through into each other and then into the simple-token
                // code. A failed tryToMatch returns null and leaves index unchanged, and it fails
                // on the first character, so the fall-through is harmless. "order" is not "or"
                // because a letter follows.
                case 'n' :
                case 'N' : {
                    if ((this.currentToken = tryToMatch(NOT)) != null) {
                        return cNegation;
                    }
                    // not a "not" keyword, process as simple token
                }
                    //case 'is empty'

                case 'e' :
                case 'E' : {
                    if ((this.currentToken = tryToMatch("empty")) != null) {
                        return cEmpty;
                    }
                    // not a "is empty" keyword, process as simple token
                }

                case 'o' :
                case 'O' : {
                    if ((this.currentToken = tryToMatch(OR)) != null) {
                        return cOr;
                    }
                    // not an "or" keyword, process as simple token
                }

                case 'a':
                case 'A': {
                    if ((this.currentToken = tryToMatch(AND)) != null) {
                        return cAnd;
                    }
                    // not an "and" keyword, process as simple token
                }
                break;

                case '\'' : {
                    //escaped values will be treated as strings regardless of content
                    //look for the trailing single quote
                    start = index++;
                    // A backslash makes the next character literal and is itself dropped, so
                    // 'it\'s' yields it's.
                    boolean escaped = false;
                    StringBuffer buffer = new StringBuffer();
                    while (index < buf.length && (escaped || buf[index] != '\'')) {
                        if (escaped || buf[index] != '\\') {
                            escaped = false;
                        } else {
                            escaped = true;
                        }
                        if (!escaped) {
                            buffer.append(buf[index]);
                        }
                        index++;
                    }
                    // Reaching the end without a closing quote reports the index of the opening
                    // quote.
                    if (index >= buf.length || buf[index] != '\'') {
                        throw new ParseException(Printf.format(Messages.getString("ConditionalExpression27"), new Object[]{new Integer(start)}));
                    }
                    this.currentToken = buffer.toString();
                    index += 1;
                    return cEscapedLiteral;
                }

     
                case '#':
                	// Error tokens keep the '#' and end at whitespace or ')', so "(#n/a)" still
                	// closes.
                	start = index;
                    while (index < buf.length && !Character.isWhitespace(buf[index]) &&
                            buf[index] != ')') {
                        index++;
                    }
                    this.currentToken = new String(buf, start, index - start);
                	return cError;

                case '(':
                case ')': {
                    this.currentToken = new String(buf, index, 1);
                    index += 1;
                    return cParens;
                }
            }
            //process simple token
            start = index++;
            // start = index++ always takes at least one character, so a stray '!' becomes a
            // one-character literal rather than an empty token. Only whitespace or ')' ends a
            // token, so "a<5" is a single literal.
            while (index < buf.length &&
                    !Character.isWhitespace(buf[index]) && buf[index] != ')') {
                index++;
            }
            this.currentToken = new String(buf, start, index - start);
            return cLiteral;
        }

        protected String tryToMatch(String string) {
            int length = string.length();
            if (index + length <= buf.length) {
                for (int ct = 0; ct < length; ct++) {
                    if (Character.toLowerCase(buf[index + ct]) != string.charAt(ct)) {
                        return null;
                    }
                }
                //if followed by more characters, then not a match
                if (index + length != buf.length && Character.isLetterOrDigit(buf[index + length])) {
                    return null;
                }
                //it's a match!
                index += length;
                return string;
            }
            return null;
        }
    }

    /**
     * Make sure hash table implementations behave correctly.
     */
    public boolean equals(Object other) {
        // Equality and hash both follow the description text with grouping added, so terms that
        // print alike and group alike are equal: parsed "5" equals "= 5".
        if (other instanceof ConditionalExpression) {
            return key().equals(((ConditionalExpression) other).key());
        }
        return false;
    }

    public int hashCode() {
        return key().hashCode();
    }

    private String key() {
        if (this instanceof BinaryTerm) {
            BinaryTerm t = (BinaryTerm) this;
            return "(" + t.lhs.key() + " " + t.op + " " + t.rhs.key() + ")";
        }
        if (this instanceof NotTerm) {
            return NOT + " (" + ((NotTerm) this).term.key() + ")";
        }
        return toString();
    }
}
