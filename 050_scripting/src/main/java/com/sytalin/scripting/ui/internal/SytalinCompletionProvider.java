package com.sytalin.scripting.ui.internal;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.scripting.core.iapi.QSelectionTypeRegistry;
import com.sytalin.scripting.core.sapi.ConcreteTypes;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.Sytalin;
import com.sytalin.scripting.core.sapi.SList;
import com.sytalin.scripting.core.sapi.View;
import com.sytalin.scripting.core.sapi.ViewSelection;
import com.sytalin.scripting.core.sapi.impl.InvalidSelectionException;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.sytalin.scripting.core.sapi.impl.ViewWrapperRegistry;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.scripting.core.api.ScriptVisible;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;
import com.dornelix.scripting.core.iapi.types.BoundMethod;
import com.dornelix.scripting.core.iapi.types.BoundMethodSynthetic;
import com.dornelix.scripting.core.iapi.types.BoundProperty;
import com.dornelix.scripting.core.iapi.types.BoundType;
import com.dornelix.scripting.core.iapi.types.BoundVariable;

import groovy.lang.Closure;
import groovy.lang.IntRange;
import groovy.lang.Range;

import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JList;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.AbstractCompletion;
import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.ParameterChoicesProvider;
import org.fife.ui.autocomplete.ParameterizedCompletion;
import org.fife.ui.autocomplete.VariableCompletion;

/**
 * Custom autocompletion provider for the Sytalin code editing environment.
 */
public class SytalinCompletionProvider extends DefaultCompletionProvider {

    /**
     * The identifier for a variable or method.
     */
    public class VariableOrMethod extends Identifier {
        /**
         * Constructor.
         * 
         * @param name name of the identifier
         * @param start start index
         */
        public VariableOrMethod(String name, int start) {
            super(name, start);
        }

        /*
         * @see com.sytalin.scripting.ui.internal.SytalinCompletionProvider.Identifier#getKind()
         */
        @Override
        public IdentifierKind getKind() {
            return IdentifierKind.VariableOrMethod;
        }
    }

    /**
     * The identifier for a class or object.
     */
    public class ClassIdentifier extends Identifier {
        /**
         * Constructor.
         * 
         * @param clazz class
         * @param start start index
         */
        public ClassIdentifier(BoundType clazz, int start) {
            this(clazz.getSimpleName(), clazz, false, start);
        }

        /**
         * Constructor.
         * 
         * @param name name of the identifier
         * @param clazz class
         * @param isStatic is it a static directive?
         * @param start start index
         */
        public ClassIdentifier(String name, BoundType clazz, boolean isStatic, int start) {
            // isStatic true means the text names the type itself, as in "Math." for static
            // members; false means an instance of the type.
            super(name, start);
            this.clazz = clazz;
            this.isStatic = isStatic;
        }

        /*
         * @see com.sytalin.scripting.ui.internal.SytalinCompletionProvider.Identifier#getKind()
         */
        @Override
        public IdentifierKind getKind() {
            return IdentifierKind.Class;
        }

        /**
         * Returns the bound type of this identifier.
         * 
         * @return the bound type
         */
        public BoundType getBoundType() {
            return clazz;
        }

        /**
         * Is this class identifier for a static directive?
         * 
         * @return <code>true</code> if it is a static identifier
         */
        public boolean isStatic() {
            return isStatic;
        }

        /**
         * Returns a non-static version of this identifier.
         * 
         * @return a non-static class identifier
         */
        public ClassIdentifier asDynamic() {
            // Used when a type name is really a declared or cast type, so that instance members
            // apply.
            return new ClassIdentifier(getName(), clazz, false, getStart());
        }

        /**
         * Returns a copy of this identifier with a new starting point to replace another.
         * 
         * @param other another <code>ClassIdentifier</code>
         * @return a new <code>ClassIdentifier</code>
         */
        public ClassIdentifier newStart(ClassIdentifier other) {
            // Keeps this type but takes other's start, letting a combined expression begin at its
            // left operand.
            return new ClassIdentifier(getName(), clazz, isStatic, other.getStart());
        }

        private BoundType clazz;
        private boolean isStatic;
    }

    /**
     * The identifier for the whole of the script context (so that we can catch closure names,
     * etc.)
     */
    public class Context extends ClassIdentifier {
        /**
         * Constructor.
         */
        public Context() {
            // The context has an empty name, no type and start 0. Results are compared with
            // cContext by identity, and that check must come before getBoundType is called on a
            // result.
            super("", null, false, 0);
        }

        /*
         * @see com.sytalin.scripting.ui.internal.SytalinCompletionProvider.Identifier#getKind()
         */
        @Override
        public IdentifierKind getKind() {
            return IdentifierKind.Context;
        }
    }

    /**
     * General identifier type. Identifies an expected part of Groovy code when scanning backwards
     * from the cursor.
     */
    public abstract class Identifier {
        /**
         * Constructor.
         * 
         * @param name identifier name
         * @param start identifier start index
         */
        public Identifier(String name, int start) {
            this.name = name;
            this.start = start;
        }

        /**
         * Returns the kind of this identifier.
         * 
         * @return the identifier kind
         */
        public abstract IdentifierKind getKind();

        /**
         * Retrieves the name of the identifier.
         * 
         * @return the name of the identifier
         */
        public String getName() {
            return name;
        }

        /**
         * Returns the starting offset of the identifier.
         * 
         * @return the start index
         */
        public int getStart() {
            return start;
        }

        private String name;
        private int start;
    }

    /**
     * Identifies the type of identifier.
     */
    public enum IdentifierKind {
        /**
         * A variable or method.
         */
        VariableOrMethod,

        /**
         * A class or instance.
         */
        Class,

        /**
         * The overall context.
         */
        Context
    }

    /**
     * Supplies variable values and types, and the preamble scanned for static imports.
     */
    final XGroovyContext binding;

    /**
     * The context of this completion provider.
     */
    public final Context cContext = new Context();

    /**
     * Constructor.
     * 
     * @param binding the binding for interpreting context
     */
    public SytalinCompletionProvider(XGroovyContext binding) {
        // Auto-activation happens only after a '.', and parameterized completions insert "(a, b)".
        this.binding = binding;

        // Our characters to start completions: just a period.
        setAutoActivationRules(false, ".");

        setParameterizedCompletionParams('(', ", ", ')');

        setListCellRenderer(new CompletionCellRenderer() {
            /*
             * @see org.fife.ui.autocomplete.CompletionCellRenderer#setText(java.lang.String)
             */
            @Override
            public void setText(String text) {
                // The HTML prefix indents every row by three non-breaking spaces.
                super.setText("<html><nobr>&nbsp;&nbsp;&nbsp;" + text);
            }

            /*
             * @see org.fife.ui.autocomplete.CompletionCellRenderer#getListCellRendererComponent(javax.swing.JList,
             *      java.lang.Object, int, boolean, boolean)
             */
            @Override
            public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean selected, boolean hasFocus) {
                // Clearing the preferred size lets each row size itself to its own content.
                setPreferredSize(null);
                return super.getListCellRendererComponent(list, value, index, selected, hasFocus);
            }

            /*
             * @see org.fife.ui.autocomplete.CompletionCellRenderer#prepareForFunctionCompletion(javax.swing.JList,
             *      org.fife.ui.autocomplete.FunctionCompletion, int, boolean, boolean)
             */
            @Override
            protected void prepareForFunctionCompletion(@SuppressWarnings("rawtypes") JList list, FunctionCompletion fc, int index, boolean selected, boolean hasFocus) {
                super.prepareForFunctionCompletion(list, fc, index, selected, hasFocus);
                if (!selected) {
                    // Function rows get a light grey background unless selected.
                    setBackground(cFunctionBackground);
                }
            }

            /*
             * @see org.fife.ui.autocomplete.CompletionCellRenderer#prepareForOtherCompletion(javax.swing.JList,
             *      org.fife.ui.autocomplete.Completion, int, boolean, boolean)
             */
            @Override
            protected void prepareForOtherCompletion(@SuppressWarnings("rawtypes") JList list, Completion c, int index, boolean selected, boolean hasFocus) {
                if (c instanceof TitleCompletion) {
                    // Heading rows show only their summary, in bold.
                    super.setText("<html><nobr><b>" + c.getSummary() + "</b>");
                } else {
                    super.prepareForOtherCompletion(list, c, index, selected, hasFocus);
                }
            }

            /*
             * @see org.fife.ui.autocomplete.CompletionCellRenderer#prepareForVariableCompletion(javax.swing.JList,
             *      org.fife.ui.autocomplete.VariableCompletion, int, boolean, boolean)
             */
            @Override
            protected void prepareForVariableCompletion(@SuppressWarnings("rawtypes") JList list, VariableCompletion vc, int index, boolean selected, boolean hasFocus) {
                super.prepareForVariableCompletion(list, vc, index, selected, hasFocus);
            }
        });
    }

    /*
     * @see org.fife.ui.autocomplete.DefaultCompletionProvider#isAutoActivateOkay(javax.swing.text.JTextComponent)
     */
    @Override
    public boolean isAutoActivateOkay(JTextComponent comp) {
        // Also activates inside pipes; caret + 1 brings the character at the caret into the state
        // scan.
        if (super.isAutoActivateOkay(comp) || inPipes(comp, comp.getCaretPosition() + 1)) {
            return true;
        }

        return false;
    }

    /**
     * Scans back from offset for the start of the identifier or type name ending there, skipping
     * generic arguments by counting angle brackets. It returns a ClassIdentifier for "new Type("
     * and for names that resolve to a class, a VariableOrMethod otherwise, and cContext when
     * nothing precedes. It returns null on unbalanced brackets or when the target of "new" cannot
     * be resolved.
     */
    private Identifier getIdentifierBefore(JTextComponent comp, int offset) {
        int brackets = 0;
        for (int start = offset; start > 0; --start) {
            switch (getCharacterAt(comp, start - 1)) {
                case ' ':
                    /**
                     * Test for a constructor call.<br>
                     * e.g. new ArrayList()<br>
                     * Look for a preceding "new". If we find it, lex forward to the opening
                     * parenthesis and assume we have a class to which we should be pointed.<br>
                     */
                case '\t':
                    // Only whitespace outside generics, and not at offset itself, can separate
                    // "new" from a class name.
                    if (brackets == 0 && start < offset) {
                        // Look for "new".
                        int s = burnWhitespace(comp, start, false, true);
                        // burnWhitespace returns the last non-blank character before the gap, and
                        // one past it is where the preceding word ends, so "new" occupies s - 3 to
                        // s - 1.
                        s += 1;

                        // s should be < offset if everything is still sane.
                        if (s > 2 && getTextAt(comp, s - 3, s - 1).equals("new")) {
                            // Go forward.
                            s++;
                            // s skips exactly one character after "new"; the class name runs from
                            // there to just before the next '(' at or after offset. Example: in
                            // "new ArrayList(", s becomes 4 and the '(' is at 13, giving
                            // "ArrayList".
                            offset = scanForward(comp, offset - 1, '(');
                            if (offset == -1) {
                                return null;
                            }

                            String name = getTextAt(comp, s, offset - 1);

                            BoundType type = getClassFor(comp, name);
                            if (type == null) {
                                // This is an invalid grouping.
                                return null;
                            }

                            return new ClassIdentifier(name, type, false, s);
                        }
                    }
                default: // Continue testing as if it were a space.
                    // A character that cannot be in an identifier ends the name unless it lies
                    // inside generic brackets, as in "Map<String, List<X>> m". A '(' at offset
                    // marks the name as a call.
                    if (!isValidChar(getCharacterAt(comp, start - 1)) && brackets <= 0) {
                        // We have an identifier and this character is
                        // not valid for an identifier, so return it.
                        if (getCharacterAt(comp, offset) == '(') {
                            return id(comp, offset);
                        }

                        return idClass(comp, start, offset);
                    }
                    break;
                case '.':
                    // A leading dot has nothing before it.
                    if (start == 1) {
                        return null;
                    }

                    // If the previous character is a closing parenthesis,
                    // this is a call on a method result.
                    if (brackets == 0 && getCharacterAt(comp, start - 2) == ')') {
                        return id(comp, offset);
                    }
                    break;
                case '<':
                    // Scanning backwards, '>' opens a generic section and '<' closes it. A '<'
                    // with no '>' after it, as in "a < b", ends the search with null.
                    --brackets;

                    if (brackets < 0) {
                        return null;
                    }
                    break;
                case '>':
                    ++brackets;
                    break;
            }
        }

        // Which should we expect if brackets is still > 0?
        if (brackets == 0) {
            // We're at the beginning of the string at this point.
            return idClass(comp, 0, offset < 0 ? 0 : offset);
        }

        return null;
    }

    /**
     * Looks at the identifier prior to the offset and returns it.
     * 
     * Pre: (offset > 0 && offset < length)
     * 
     * @param comp a text component
     * @param offset a character offset
     * @return the identified identifier
     */
    private Identifier id(JTextComponent comp, int offset) {
        // Returns the identifier ending just before offset, or null when the character before
        // offset is not an identifier character. Example: for "foo.ba" with offset 6 it returns
        // "ba" starting at 4.
        int start = offset;
        while (start > 0 && isValidChar(getCharacterAt(comp, start - 1))) {
            start--;
        }

        if (start == offset) {
            return null;
        }

        return new VariableOrMethod(getTextAt(comp, start, offset - 1), start);
    }

    /**
     * Resolves the text between start and offset. An empty span means nothing precedes the cursor.
     * That is the script context only at the document start or after a character where a new
     * expression begins, and never before a '.' or '?'. A name that resolves to a class becomes a
     * static ClassIdentifier for the type itself; otherwise it is retried as a variable or method
     * name.
     */
    private Identifier idClass(JTextComponent comp, int start, int offset) {
        if (start == offset) {
            // Could be a context by itself.
            if (getCharacterAt(comp, start) == '.' || getCharacterAt(comp, start) == '?' || (start != 0 && !isContextCharacter(getCharacterAt(comp, start - 1)))) {
                // Wait, there could be more here. Don't guess.
                return null;
            }

            return cContext;
        }

        String name = getTextAt(comp, start, offset - 1);

        BoundType type = getClassFor(comp, name);
        if (type == null) {
            // Whoa, so we thought this was a class until now.
            return id(comp, offset);
        }

        return new ClassIdentifier(name, type, true, start);
    }

    /**
     * Characters after which a fresh expression may start, so an empty identifier following one of
     * them refers to the script context.
     */
    private boolean isContextCharacter(char ch) {
        if (Character.isWhitespace(ch)) {
            return true;
        }

        switch (ch) {
            case ',':
            case '(':
            case '[':
            case '{':
            case '=':
            case '!':
            case ';':
            case '+':
            case '-':
            case '*':
            case '/':
            case '%':
            case '^':
            case '&':
                return true;
        }

        return false;
    }

    /**
     * Moves one step before testing, so the character at offset itself is never examined. It
     * returns the first non-whitespace position in the chosen direction, or the boundary it
     * reached. Backwards it stops at 0 or below: 0 is returned untested, and -1 is returned when
     * starting at 0. Forwards it stops at the document length. With includeNewlines false, a '\n'
     * also stops the scan and its position is returned. Example: in "a  b" from offset 3, a
     * backward scan returns 0, the 'a'.
     */
    private int burnWhitespace(JTextComponent comp, int offset, boolean includeNewlines, boolean backwards) {
        do {
            if (backwards) {
                --offset;
                if (offset <= 0) {
                    return offset;
                }
            } else {
                ++offset;

                if (offset >= comp.getDocument().getLength()) {
                    return offset;
                }
            }
        } while (Character.isWhitespace(getCharacterAt(comp, offset)) && (includeNewlines || getCharacterAt(comp, offset) != '\n'));

        return offset;
    }

    /**
     * Returns the first index after offset that holds goal, or -1; the character at offset is
     * never matched.
     */
    private int scanForward(JTextComponent comp, int offset, char goal) {
        char ch;
        // Step forward by one so we won't get what we start from.
        int result = offset + 1;
        while (result < comp.getDocument().getLength()) {
            ch = getCharacterAt(comp, result);
            if (ch == goal) {
                return result;
            }

            ++result;
        }

        return -1;
    }

    /**
     * Returns the close that balances an opener, skipping nested pairs; offset should be on the
     * opener. Example: in "f(a(b))" from the '(' at 1 it returns 6.
     */
    private int scanForward(JTextComponent comp, int offset, char open, char close) {
        int result = offset + 1;

        int nesting = 0;
        while (result < comp.getDocument().getLength()) {
            if (getCharacterAt(comp, result) == open) {
                ++nesting;
            } else if (getCharacterAt(comp, result) == close) {
                if (nesting == 0) {
                    return result;
                }

                --nesting;
            }

            ++result;
        }

        return -1;
    }

    /**
     * Finds goal at depth zero, stepping over bracketed sections. open and close hold matching
     * pairs at the same index, and while inside a section only that bracket kind is counted.
     * Example: searching ',' in "[a, f(b, c), d]" from 0 finds 2 and then 11, never 7.
     */
    private int scanForward(JTextComponent comp, int offset, char goal, String open, String close) {
        int result = offset + 1;

        // What parenthesis type are we waiting for?
        int nestIndex = -1;
        int nesting = 0;
        char ch;
        while (result < comp.getDocument().getLength()) {
            ch = getCharacterAt(comp, result);
            if (nesting > 0) {
                if (ch == open.charAt(nestIndex)) {
                    ++nesting;
                } else if (ch == close.charAt(nestIndex)) {
                    --nesting;
                }

                ++result;
                continue;
            }

            nestIndex = open.indexOf(ch);
            if (nestIndex != -1) {
                ++nesting;
                ++result;
                continue;
            }

            if (ch == goal) {
                return result;
            }

            ++result;
        }

        return -1;
    }

    /**
     * Returns the nearest index before offset that holds goal, or -1.
     */
    private int scanBackwards(JTextComponent comp, int offset, char goal) {
        int result = offset - 1;

        while (result >= 0) {
            if (getCharacterAt(comp, result) == goal) {
                return result;
            }

            --result;
        }

        return -1;
    }

    /**
     * As named, finds the nearest close before offset not balanced by an open in between. Callers
     * pass the opener as close: scanBackwards(comp, i, '(', ')') with i on a ')' returns its
     * matching '('.
     */
    private int scanBackwards(JTextComponent comp, int offset, char close, char open) {
        int result = offset - 1;

        int nesting = 0;
        while (result >= 0) {
            if (getCharacterAt(comp, result) == open) {
                ++nesting;
            } else if (getCharacterAt(comp, result) == close) {
                if (nesting == 0) {
                    return result;
                }

                --nesting;
            }

            --result;
        }

        return -1;
    }

    /**
     * The end is exclusive here, unlike getTextAt.
     */
    private String getString(JTextComponent comp, int start, int end) {
        Document doc = comp.getDocument();
        try {
            doc.getText(start, end - start, seg);

            return seg.toString();
        } catch (BadLocationException ble) {
            throw new RuntimeException(ble);
        }
    }

    /**
     * Any offset outside the document, including -1, surfaces as a RuntimeException, so callers
     * must keep offsets in range.
     */
    private char getCharacterAt(JTextComponent comp, int offset) {
        Document doc = comp.getDocument();

        try {
            doc.getText(offset, 1, seg);

            return seg.first();
        } catch (BadLocationException ble) {
            throw new RuntimeException(ble);
        }
    }

    /**
     * The end is inclusive: getTextAt(comp, 2, 4) reads three characters.
     */
    private String getTextAt(JTextComponent comp, int start, int end) {
        Document doc = comp.getDocument();

        try {
            doc.getText(start, end - start + 1, seg);

            return seg.toString();
        } catch (BadLocationException ble) {
            throw new RuntimeException(ble);
        }
    }

    /**
     * Locate a class by name based on the context of this editor.
     * 
     * @param comp a text component
     * @param name name of the class
     * @return a bound type for the found class
     */
    protected BoundType getClassFor(JTextComponent comp, String name) {
        // First of all, let's go through and get imports.
        String imports = ""; //$NON-NLS-1$
        // Re-reads the whole document on each lookup. A line counts as an import only when
        // "import" is its first word and the rest holds nothing but identifier characters, '.',
        // '*' and whitespace. The matching lines, each with its newline, are passed as import text
        // when resolving name.
        for (int begin = 0; begin < comp.getDocument().getLength(); ++begin) {
            /**
             * Scenario 1: The word "import" is at this position.
             */
            if (identifierIsAt(comp, "import", begin)) {
                // Now make sure that the only things before us are
                // whitespaces.
                int startOfLine = burnWhitespace(comp, begin, false, true);

                if (startOfLine < 0 || getCharacterAt(comp, startOfLine) == '\n') {
                    /**
                     * Scenario 2: Okay, so this *is* an import statement. Let's find a buffer of
                     * allowed symbols.
                     * 
                     * Allowed: identifier characters, Character.isWhitespace, '.', '*'
                     */
                    int location = begin + 6;

                    // Use the next newline as the endpoint.
                    int end = scanForward(comp, begin, '\n');

                    // location starts past the six letters of "import". Only a line followed by a
                    // newline is collected: end is -1 when no newline follows, and the check below
                    // then fails.
                    while (location < end) {
                        char ch = getCharacterAt(comp, location);
                        if (isValidChar(ch) || ch == '.' || ch == '*' || Character.isWhitespace(ch)) {
                            ++location;
                        } else {
                            break;
                        }
                    }

                    /**
                     * Scenario 3: We reached the end of the line without error. Add this to the
                     * import code.
                     */
                    if (location == end) {
                        try {
                            imports += comp.getText(begin, end - begin + 1);
                        } catch (BadLocationException ble) {
                            throw new RuntimeException(ble);
                        }
                    }
                }
            }
        }

        return XGroovyFactory.cInstance.getClassForString(binding, name, new String[] { imports });
    }

    /**
     * Returns the type, if the reference is enclosed...or null.
     * 
     * @param comp a text component
     * @param position a character position
     * @param enclosed is it a completely enclosed statement?
     * @return a <code>ClassIdentifier</code>
     */
    protected ClassIdentifier getTypeAt(JTextComponent comp, int position, boolean enclosed) {
        // With enclosed set, the operand before the immediate type is combined through the
        // operator in front of it. '+' yields String when either side is a String. '-', '*' and
        // '/' use numericCoercion, and ".." or "..<" give a range. The combined identifier starts
        // at the left operand, so a caller can keep scanning left. Example: for "2 * 3.5" the
        // result is Double, starting at "2".
        ClassIdentifier immediateType = getImmediateTypeAt(comp, position);
        if (!enclosed || immediateType == null || immediateType == cContext) {
            return immediateType;
        }

        int prev = burnWhitespace(comp, immediateType.getStart(), false, true);

        // Try and find an operator.
        ClassIdentifier pType = null;
        switch (getCharacterAt(comp, prev)) {
            case '+':
                // Scan backwards.
                pType = getTypeAt(comp, burnWhitespace(comp, prev, false, true) + 1, true);

                if (pType == null) {
                    // Useless to continue.
                    return immediateType;
                }

                // Search for stringy things.
                ClassIdentifier stringCoercion = coerce(String.class, pType, immediateType);
                if (stringCoercion != null) {
                    return stringCoercion;
                }

                // Fall through...
            case '-':
                if (pType == null) {
                    pType = getTypeAt(comp, (prev = burnWhitespace(comp, prev, false, true)) + 1, true);
                }

                // When the left side resolves only to the script context, the operator before it
                // is examined as well.
                if (pType == cContext) {
                    // Scan backwards.
                    pType = getTypeAt(comp, burnWhitespace(comp, prev, false, true) + 1, true);

                    switch (getCharacterAt(comp, prev)) {
                        case '+':
                            if (pType == null) {
                                // Useless to continue.
                                return immediateType;
                            }

                            // Search for stringy things.
                            stringCoercion = coerce(String.class, pType, immediateType);
                            if (stringCoercion != null) {
                                return stringCoercion;
                            }

                            break;
                        case '-':
                        case '*':
                        case '/':
                            break;
                        default:
                            return immediateType;
                    }

                    return numericCoercion(pType, immediateType);
                }

                // Fall through.
            case '/':
            case '*':
                if (pType == null) {
                    pType = getTypeAt(comp, burnWhitespace(comp, prev, false, true) + 1, true);
                }

                return numericCoercion(pType, immediateType);
            case '<':
                // A bare '<' is a comparison and leaves the immediate type; only "..<" falls
                // through.
                if (prev > 0) {
                    if (getCharacterAt(comp, prev - 1) == '.') {
                        --prev;
                    } else {
                        break;
                    }
                }

                // Look for the .. operator. Fall through.
            case '.':
                if (prev > 0 && getCharacterAt(comp, prev - 1) == '.') {
                    pType = getTypeAt(comp, prev - 1, false);
                    if (pType == null) {
                        break;
                    }

                    if (pType == cContext) {
                        break;
                    }

                    // Get the maximal connectivity class.
                    BoundType rangeBinding = autobox(pType).getBoundType().leastCommonSuperClass(immediateType.getBoundType());
                    BoundType rangeType;

                    // Integer bounds give IntRange, and other bounds give a Range of their least
                    // common superclass. Example: "1..5" is IntRange; "'a'..'e'" is a Range of
                    // String.
                    if (Integer.class == rangeBinding.getBaseClass()) {
                        rangeType = BoundType.get(IntRange.class);
                    } else {
                        rangeType = BoundType.get(Range.class, rangeBinding);
                    }

                    return new ClassIdentifier(rangeType, pType.getStart());
                }

                break;
        }

        return immediateType;
    }

    /**
     * Returns the combined classes or null if they don't match up.
     * 
     * @param clazz the class to coerce to
     * @param first the first result
     * @param second the second result
     * @return the coerced types
     */
    private ClassIdentifier coerce(Class<?> clazz, ClassIdentifier first, ClassIdentifier second) {
        // Types are compared after primitives are mapped to wrappers, so double matches Double.
        // The left operand wins. A match on the right is moved to start at the left operand.
        if (first != null && first != cContext && clazz == ObjectUtilities.getWrapperClass(first.getBoundType().getBaseClass())) {
            return first;
        }

        if (second != null && second != cContext && clazz == ObjectUtilities.getWrapperClass(second.getBoundType().getBaseClass())) {
            return (first == null) ? second : second.newStart(first);
        }

        return null;
    }

    /**
     * Prefers Double, then Float, then Long from either side; otherwise it returns the right
     * operand. Example: int * long gives Long; int * int gives the right-hand int.
     */
    private ClassIdentifier numericCoercion(ClassIdentifier first, ClassIdentifier second) {
        // Search for numbers. Double, Float, Long, or the second guy.
        ClassIdentifier num = null;

        num = coerce(Double.class, first, second);

        if (num == null) {
            num = coerce(Float.class, first, second);
        }

        if (num == null) {
            num = coerce(Long.class, first, second);
        }

        return (num == null) ? second : num;
    }

    /**
     * Returns the type without enclosing syntax or process.
     * 
     * @param comp a text component
     * @param position a character position
     * @return a <code>ClassIdentifier</code>
     */
    protected ClassIdentifier getImmediateTypeAt(JTextComponent comp, int position) {
        // Finds the type of the expression ending at position without looking past binary
        // operators. The result is cContext when nothing precedes, a static ClassIdentifier when
        // the text names a type, and null when nothing can be worked out.
        boolean isMethod = false;

        if (position > 0) {
            // Basic types first.
            char c = getCharacterAt(comp, position - 1);

            if (c == '.') {
                // Eat any safe-navigation that might have happened.
                if (--position > 0) {
                    c = getCharacterAt(comp, position - 1);
                } else {
                    c = '\0';
                }

                // Stepping over the '?' of "?." makes "a?.b" resolve like "a.b".
                if (c == '?') {
                    if (--position > 0) {
                        c = getCharacterAt(comp, position - 1);
                    } else {
                        c = '\0';
                    }
                }

                // The spread operator "*." applies to each element, so an Iterable gives its
                // element type. Example: for a List of String, "list*." offers String members.
                if (c == '*') {
                    // Get the last thing.
                    position--;
                    ClassIdentifier type = getImmediateTypeAt(comp, position);
                    if (type == null || type == cContext) {
                        return type;
                    }

                    if (Iterable.class.isAssignableFrom(type.getBoundType().getBaseClass())) {
                        return new ClassIdentifier(type.getBoundType().bindAtLevel(Iterable.class, 0), type.getStart());
                    }
                }
            }

            if (c == ')') {
                // Scan to the open paren. Maybe a method or a cast.
                int close = position - 1;

                position = scanBackwards(comp, position - 1, '(', ')');
                if (position == -1) {
                    // Forget it. This code won't compile.
                    return null;
                }

                // A '(' preceded by an identifier character or '>' belongs to a call; otherwise
                // the parentheses hold a cast or a grouped expression.
                if (position == 0 || (!isValidChar(getCharacterAt(comp, position - 1)) && getCharacterAt(comp, position - 1) != '>')) {
                    // Explicit cast?
                    ClassIdentifier cast = explicitCast(comp, position);
                    if (cast != null) {
                        return cast;
                    }

                    // Otherwise, it's a parenthesized expression.
                    return getTypeAt(comp, close, true);
                }

                // position now sits on the '(', so the name found next ends just before it and is
                // read as a call.
                isMethod = true;
            } else if (c == '|' && position > 1) {
                // This is a Sytalin formulaic reference. Scan back.
                int start = scanBackwards(comp, position - 2, '|');
                if (start == -1) {
                    return null;
                }

                // Find the selection.
                ModelImpl model = (ModelImpl) binding.getVariableValue("model"); //$NON-NLS-1$
                // The name between the two '|' is looked up as a model selection. The class of its
                // current value is used, or the type registered for that name when there is no
                // value. Without a bound "model" the result is null.
                if (model != null) {
                    String name = getString(comp, start + 1, position - 1);

                    Object value;

                    try {
                        value = model.getSelection(name);
                    } catch (InvalidSelectionException e) {
                        value = null;
                    }

                    Class<?> clazz;

                    if (value != null) {
                        clazz = value.getClass();
                    } else {
                        clazz = QSelectionTypeRegistry.cInstance.findSelectionType(name);
                    }

                    if (clazz != null) {
                        return new ClassIdentifier(BoundType.get(clazz), start);
                    }
                }

                return null;
            } else if (c == ']') {
                // Scan back to find the class of the object you're indexing.
                ClassIdentifier arg = getTypeAt(comp, position - 1, true);

                int end = position - 1;

                position = scanBackwards(comp, position - 1, '[', ']');
                if (position == -1) {
                    // Again, this would never compile.
                    return null;
                }

                // Empty? Make it a list.
                int testForEmpty = burnWhitespace(comp, position, true, false);
                // "[]" with only whitespace inside is an empty List.
                if (testForEmpty == end) {
                    return new ClassIdentifier(BoundType.get(List.class), position);
                } else if (getCharacterAt(comp, testForEmpty) == ':' && burnWhitespace(comp, end, true, true) == testForEmpty) {
                    return new ClassIdentifier(BoundType.get(Map.class), position);
                }

                ClassIdentifier type = getImmediateTypeAt(comp, position);

                /**
                 * Check if there's an index operator on an object that supports that. If so, turn
                 * to that. If no such luck, result is null.<br> <br>
                 * Of course, if there is nothing before the brackets, this is a list or map
                 * definition.
                 */
                if (type != null && arg != cContext) {
                    // Nothing before '[' means a literal. Its element type is the least common
                    // superclass of the elements, and any element of unknown type widens it to
                    // Object. Example: "[a: 1, b: 2]" is a Map because a ':' occurs at depth zero
                    // before ']'.
                    if (type == cContext) {
                        // If there's a colon in the values, that's a Map.
                        // If not, that's a list.
                        int start = position;
                        boolean isMap = false;

                        int colon = scanForward(comp, position, ':', "{[(", "}])");
                        // A colon inside nested brackets, as in "[f(x ? a : b)]", does not make a
                        // Map.
                        isMap = (colon != -1 && colon < end);

                        // Grab the class for all of the values and get the common superclass.
                        BoundType valType = (arg == null) ? BoundType.get(Object.class) : autobox(arg).getBoundType();

                        while ((position = scanForward(comp, position, ',', "{[(", "}])")) != -1 && position < end) {
                            ClassIdentifier nextValType = getImmediateTypeAt(comp, burnWhitespace(comp, position, true, true) + 1);
                            if (nextValType == null) {
                                valType = BoundType.get(Object.class);
                            } else {
                                valType = valType.leastCommonSuperClass(nextValType.getBoundType());
                            }
                        }

                        if (isMap) {
                            ClassIdentifier key = getImmediateTypeAt(comp, burnWhitespace(comp, colon, true, true) + 1);

                            // Groovy's literal keys are Strings.
                            BoundType keyType = (key == null) ? BoundType.get(String.class) : autobox(key).getBoundType();

                            while ((colon = scanForward(comp, colon, ':', "{[(", "}])")) != -1 && colon < end) {
                                ClassIdentifier nextKeyType = getImmediateTypeAt(comp, burnWhitespace(comp, colon, true, true) + 1);
                                if (nextKeyType == null) {
                                    nextKeyType = new ClassIdentifier(BoundType.get(String.class), start);
                                }

                                keyType = keyType.leastCommonSuperClass(nextKeyType.getBoundType());
                            }

                            return new ClassIdentifier(BoundType.get(Map.class, keyType, valType), start);
                        }

                        return new ClassIdentifier(BoundType.get(List.class, valType), start);
                    }

                    // An index of unknown type gives null. Otherwise these are tried in order:
                    // getProperty, a quoted lowercase property name, getAt or get taking the index
                    // type, and then a Map's value type.
                    if (arg == null) {
                        return null;
                    }

                    // What do we find with a getProperty or a method?
                    ClassIdentifier result = getTypeFromParent(comp, position, new VariableOrMethod("getProperty", position), type, true);

                    // Are we actually doing property access for a string?
                    if (result == null && arg.getBoundType().getBaseClass().equals(String.class)) {
                        int start = burnWhitespace(comp, position, false, false);
                        int strChar = getCharacterAt(comp, start);
                        if (strChar == '"' || strChar == '\'') {
                            start += 1;

                            end = burnWhitespace(comp, end, false, true);
                            if (getCharacterAt(comp, end) == strChar) {
                                // We've got a string.
                                end -= 1;

                                // It's either method access OR property access. Likely the latter.
                                char sChar = getCharacterAt(comp, start);
                                // Quoted text starting with a lowercase letter is taken as a
                                // property name, as in obj['name'].
                                if (Character.isLowerCase(sChar)) {
                                    // Is there such a property?
                                    if (type.getBoundType().findProperty(getTextAt(comp, start, end)) != null) {
                                        result = new ClassIdentifier(type.getBoundType().findProperty(getTextAt(comp, start, end)).getType(), type.getStart());
                                    }
                                }
                            }
                        }
                    }

                    BoundMethod method = null;
                    if (result == null && ((method = type.getBoundType().findMethod("getAt", arg.getBoundType())) != null //$NON-NLS-1$
                            || ((method = type.getBoundType().findMethod("get", arg.getBoundType())) != null))) { //$NON-NLS-1$
                        return new ClassIdentifier(method.getReturnType(), type.getStart());
                    }

                    // A Map indexed by a key assignable from its key type yields its value type.
                    if (result == null && Map.class.isAssignableFrom(type.getBoundType().getBaseClass()) && autobox(arg).getBoundType().getBaseClass().isAssignableFrom(type.getBoundType().bindAtLevel(Map.class, 0).getBaseClass())) {
                        return new ClassIdentifier(type.getBoundType().bindAtLevel(Map.class, 1), type.getStart());
                    }

                    return result;
                }

                return null;
            } else if (c == '\'' || c == '"') {
                // Scan back again so that we've got our string.
                position--;

                // Walks back to the opening quote, passing over quotes preceded by a backslash.
                // Example: in "a\"b" the escaped quote is skipped.
                do {
                    position = scanBackwards(comp, position, c);

                    if (position <= 0) {
                        break;
                    }
                } while (getCharacterAt(comp, position - 1) == '\\');

                // This is a string.
                if (position == -1) {
                    return null;
                }

                return new ClassIdentifier(BoundType.get(String.class), position);
            } else if (c == '/' && getCodeStateAt(comp, position - 1) == CodeState.SlashyString) {
                position--;

                do {
                    position = scanBackwards(comp, position, c);

                    if (position <= 0) {
                        break;
                    }
                } while (getCharacterAt(comp, position - 1) == '\\');

                return new ClassIdentifier(BoundType.get(String.class), position);
            } else if (identifierIsAt(comp, "true", position - 4)) { //$NON-NLS-1$
                return new ClassIdentifier(BoundType.get(Boolean.class), position - 4);
            } else if (identifierIsAt(comp, "false", position - 5)) { //$NON-NLS-1$
                return new ClassIdentifier(BoundType.get(Boolean.class), position - 5);
            } else if (identifierIsAt(comp, "null", position - 4)) { //$NON-NLS-1$
                // A null literal has no type.
                return null;
            } else if (identifierIsAt(comp, "class", position - 5)) { //$NON-NLS-1$
                // Special form of an expression giving class descriptions.
                ClassIdentifier id = getImmediateTypeAt(comp, position - 6);

                // position - 6 above skips ".class". Example: "String.class" gives a Class of
                // String, starting at "String".
                if (id != null) {
                    return new ClassIdentifier(BoundType.get(Class.class, id.getBoundType()), id.getStart());
                }
            } else if (identifierIsAt(comp, "TYPE", position - 4) && position > 5) { //$NON-NLS-1$
                // Scan to ensure that we're a class with a primitive variant.
                Identifier id = getIdentifierBefore(comp, position - 5);
                // position - 5 skips ".TYPE". Only a name that resolves to a class qualifies, as
                // in "Integer.TYPE".
                if (id == null || id.getKind() != IdentifierKind.Class) {
                    return null;
                }

                // Does this class have a static field called TYPE? If so, we good.
                for (BoundVariable variable : ((ClassIdentifier) id).getBoundType().getPublicStaticVariables()) {
                    if (variable.getName().equals("TYPE")) { //$NON-NLS-1$
                        return new ClassIdentifier(BoundType.get(Class.class, ((ClassIdentifier) id).getBoundType()), id.getStart());
                    }
                }

                return null;
            } else {
                // Treat argument as number.
                ClassIdentifier num = getNumericLiteralBefore(comp, position);
                if (num != null) {
                    return num;
                }
            }
        }

        // Our token is a variable or method. We may also have a class.
        Identifier token = getIdentifierBefore(comp, position);

        // Anything else is a name, possibly the end of a chain such as "a.b.c", which is resolved
        // right to left.
        if (token == null) {
            return null;
        }

        // For a name, the type of what precedes it is found first. A result of cContext means the
        // name stands alone and may be a local variable, a method or a closure parameter.
        switch (token.getKind()) {
            case VariableOrMethod: {
                // Returns an identifier from the middle of the pool or
                // null.
                ClassIdentifier parent = getImmediateTypeAt(comp, position - token.getName().length());

                // If we have a context here.
                if (parent == cContext) {
                    // We could be a local variable or class closure, for instance.
                    ClassIdentifier id = findVariableOrMethodType(comp, (VariableOrMethod) token, position - token.getName().length(), isMethod);

                    if (id != null) {
                        return id;
                    }

                    // Check if the token is "it". If so, search for
                    // an enclosing each statement.
                    if (token.getName().equals("it")) { //$NON-NLS-1$
                        // 2 is the length of "it".
                        return bindIt(comp, position - 2);
                    }
                }

                // Return variable type from the parent, including the context.
                ClassIdentifier id = getTypeFromParent(comp, position, token, parent, isMethod);
                // A primitive instance has no members of its own, so the lookup is retried on its
                // wrapper, such as Integer for int.
                if (id == null && parent != null && parent != cContext && !parent.isStatic() && parent.getBoundType().getBaseClass().isPrimitive()) {
                    id = getTypeFromParent(comp, position, token, autobox(parent), isMethod);
                }

                // It is also possible that we're on a getProperty call that hasn't been altered yet.
                if (id == null && parent != null && parent != cContext && Map.class.isAssignableFrom(parent.getBoundType().getBaseClass())) {
                    // "map.key" is Groovy property access on a Map and yields the value type.
                    return new ClassIdentifier(parent.getBoundType().bindAtLevel(Map.class, 1), parent.getStart());
                }

                return id;
            }
            // A type name or the context is already the answer and is returned as found.
            case Class:
            case Context:
                // If that's what we have, that's what we return. It's a hack.
                return (ClassIdentifier) token;
            default:
                // Nothing to be done.
                return null;
        }
    }

    /**
     * @param comp a text component
     * @param position a character position
     * @param name a method or variable name
     * @param parent a bound parent type
     * @param isMethod is it a method?
     * @return the class identified or <code>null</code> if none
     */
    private ClassIdentifier getTypeFromParent(JTextComponent comp, int position, Identifier name, ClassIdentifier parent, boolean isMethod) {
        // Looks up name as a member of parent. For the context, the order is a bound variable,
        // then a member of Model when "model" is bound, then a member of Sytalin when "sytalin"
        // is bound. For a type with isMethod false, instance properties are tried first, including
        // those of ConcreteTypes (instances only), then public static fields. With isMethod true,
        // methods are searched and the best fit for the call's arguments is chosen.
        if (parent == null) {
            return null;
        }

        if (parent == cContext) {
            // Does a variable with this name exist in the context?
            if (binding.getVariableValue(name.getName()) != null) {
                return new ClassIdentifier(BoundType.get(binding.getVariableType(name.getName())), name.getStart());
            }

            // Maybe it is a property of the model?
            if (binding.getVariableValue("model") != null) { //$NON-NLS-1$
                ClassIdentifier modelIsParent = getTypeFromParent(comp, position, name, new ClassIdentifier(BoundType.get(Model.class), name.getStart()), isMethod);
                if (modelIsParent != null) {
                    return modelIsParent;
                }
            }

            // Maybe it is a property of Sytalin?
            if (binding.getVariableValue("sytalin") != null) { //$NON-NLS-1$
                return getTypeFromParent(comp, position, name, new ClassIdentifier(BoundType.get(Sytalin.class), name.getStart()), isMethod);
            }

            return null;
        }

        // Calculate the class of this element.
        if (!isMethod) {
            // Check for static fields. If it's not a static field, look for
            // a property method.
            if (!parent.isStatic()) {
                // Check for a property directly.
                for (BoundProperty prop : parent.getBoundType().getAllProperties()) {
                    if (prop.getName().equals(name.getName())) {
                        return new ClassIdentifier(prop.getType(), parent.getStart());
                    }
                }

                // Should we search for a concrete type, too?
                if (parent.getBoundType().getBaseClass().getAnnotation(ConcreteTypes.class) != null) {
                    for (Class<?> concreteType : parent.getBoundType().getBaseClass().getAnnotation(ConcreteTypes.class).value()) {
                        for (BoundProperty concreteProp : parent.getBoundType().bind(concreteType).getAllProperties()) {
                            if (concreteProp.getName().equals(name.getName())) {
                                return new ClassIdentifier(concreteProp.getType(), parent.getStart());
                            }
                        }
                    }
                }
            }

            // Check for a public static variable if needed.
            for (BoundVariable variable : parent.getBoundType().getPublicStaticVariables()) {
                if (variable.getName().equals(name.getName())) {
                    return new ClassIdentifier(variable.getType(), parent.getStart());
                }
            }
        } else {
            List<BoundMethod> candidateMethods = CollectionUtilities.createArrayList();

            // Find a function that matches, if so possible.
            if (!parent.isStatic()) {
                candidateMethods.addAll(parent.getBoundType().getAllPublicInstanceMethods());

                if (parent.getBoundType().getBaseClass().getAnnotation(ConcreteTypes.class) != null) {
                    for (Class<?> concreteType : parent.getBoundType().getBaseClass().getAnnotation(ConcreteTypes.class).value()) {
                        candidateMethods.addAll(parent.getBoundType().bind(concreteType).getAllPublicInstanceMethods());
                    }
                }
            }

            candidateMethods.addAll(parent.getBoundType().getPublicStaticMethods());

            BoundMethod best = getBestFitMethod(comp, name, position, candidateMethods);
            if (best != null) {
                return new ClassIdentifier(best.getReturnType(), parent.getStart());
            }
        }

        return null;
    }

    /**
     * Reads the numeric literal ending just before offset and returns its Groovy type, starting at
     * the literal. It returns null when offset is 0, at or past the document end, when the digits
     * are part of an identifier, or when the text does not parse. Unsuffixed integers take the
     * smallest of int, long and BigInteger that fits. Unsuffixed decimals are double, or
     * BigDecimal beyond double's range. The suffixes L, F, D and G select long, float, double and
     * BigInteger or BigDecimal.
     */
    private ClassIdentifier getNumericLiteralBefore(JTextComponent comp, int offset) {
        if (offset >= comp.getDocument().getLength() || offset <= 0) { // greater -> technically an error.
            return null;
        }

        // Scan backwards.
        int startOffset = offset - 1;

        boolean dot = false;
        // At most one '.' is taken; a second one belongs to the range operator, as in "1..5".
        while (startOffset > 0) {
            startOffset--;

            // legal == num || [.ex]
            if (!isLegalNumericCharacter(getCharacterAt(comp, startOffset))) {
                break;
            }

            // Ensure that only one dot is running around out there.
            if (getCharacterAt(comp, startOffset) == '.') {
                // If it's the second one, back down.
                if (dot) {
                    ++startOffset;
                    break;
                }

                dot = true;
            }
        }

        // Verify that we didn't hit nothing.
        if (!isLegalNumericCharacter(getCharacterAt(comp, startOffset))) {
            ++startOffset;
        }

        if (startOffset > 0 && isValidChar(getCharacterAt(comp, startOffset - 1))) {
            // Part of an identifier, not a number.
            return null;
        }

        // After stepping off a second dot, startOffset sits on the second '.' of "..". Example:
        // for "1..5" with offset 4, startOffset ends at 2 and moves here to 3, so only "5" is
        // parsed.
        if (startOffset > 0 && getCharacterAt(comp, startOffset) == '.' && getCharacterAt(comp, startOffset - 1) == '.') {
            ++startOffset;
        }

        // Pull out the text as a number.
        String number = null;
        int radix = 10;
        try {
            int len = offset - startOffset;
            if (len == 0) {
                return null;
            }
            // A trailing non-digit is taken as a type suffix and left out of the parsed text; the
            // switch below reads it. Example: "10L" parses "10" and then selects long.
            if (!Character.isDigit(getCharacterAt(comp, offset - 1))) {
                --len;
            }

            number = comp.getText(startOffset, len);

            radix = getRadix(number);
            if (radix == 16) {
                // Integer.parseInt and its relatives reject a "0x" prefix even with radix 16, so
                // the prefix is removed first.
                number = number.substring(2);
            }
        } catch (BadLocationException ble) {
            throw new RuntimeException(ble);
        }

        // Test for int, long, BigInteger, double.
        Class<?> type = null;

        if (Character.isDigit(getCharacterAt(comp, offset - 1))) {
            try {
                // Example: "3000000000" fails as int and fits long; "3.5" fails every integer
                // parse and becomes double.
                Integer.parseInt(number, radix);
                type = Integer.TYPE;
            } catch (NumberFormatException e) {
                try {
                    Long.parseLong(number, radix);
                    type = Long.TYPE;
                } catch (NumberFormatException nfe) {
                    try {
                        new BigInteger(number, radix);
                        type = BigInteger.class;
                    } catch (NumberFormatException nfe2) {
                        // No such luck.
                        if (radix == 16) {
                            return null;
                        }

                        try {
                            Double d = Double.parseDouble(number);
                            // Double.parseDouble returns Infinity instead of failing for values
                            // such as "1e400", which are then typed as BigDecimal.
                            if (d.isInfinite()) {
                                new BigDecimal(number);
                                type = BigDecimal.class;
                            } else {
                                type = Double.TYPE;
                            }
                        } catch (NumberFormatException nfe3) {
                            // We've exhausted our options.
                        }
                    }
                }
            }

            // If the Java type is null, this doesn't really work.
            return (type == null) ? null : new ClassIdentifier(BoundType.get(type), startOffset);
        }

        // Okay, and also test for the type suffixes.
        try {

            switch (getCharacterAt(comp, offset - 1)) {
                case 'L':
                case 'l':
                    Long.parseLong(number, radix);
                    type = Long.TYPE;
                    break;
                case 'F':
                case 'f':
                    // F and D are not accepted as suffixes on a hex literal; the result is null.
                    if (radix == 16) {
                        return null;
                    }

                    Float.parseFloat(number);
                    type = Float.TYPE;
                    break;
                case 'D':
                case 'd':
                    if (radix == 16) {
                        return null;
                    }

                    Double.parseDouble(number);
                    type = Double.TYPE;
                    break;
                case 'G':
                case 'g':
                    try {
                        new BigInteger(number, radix);
                        type = BigInteger.class;
                    } catch (NumberFormatException nfe) {
                        if (radix == 16) {
                            return null;
                        }

                        new BigDecimal(number);
                        type = BigDecimal.class;
                    }
                    break;
            }
        } catch (NumberFormatException nfe) {
            // A suffixed number that fails to parse leaves type null, so the method returns null.
            ;
        }

        return (type == null) ? null : new ClassIdentifier(BoundType.get(type), startOffset);
    }

    /**
     * Digits plus 'x', 'e' and '.', enough to span "0x1", "1e5" and "3.25". Signs and hex letters
     * other than 'e' end the backward scan.
     */
    private boolean isLegalNumericCharacter(char character) {
        if (Character.isDigit(character)) {
            return true;
        }

        switch (character) {
            case 'x':
            case 'X':
            case 'e':
            case 'E':
            case '.':
                return true;
            default:
                // Fall out.
        }

        return false;
    }

    /**
     * Picks the radix from the text after an optional sign. "0x" or "0X" gives 16, any other
     * leading '0' gives 8, and anything else, including an empty or sign-only string, gives 10.
     * Example: "017" is parsed base 8 as 15. "0.5" is also radix 8, fails every integer parse and
     * reaches Double.parseDouble, which takes no radix.
     */
    private int getRadix(String numString) {
        // Sign?
        if (numString.length() > 0 && (numString.charAt(0) == '-' || numString.charAt(0) == '+')) {
            numString = numString.substring(1);
        }

        if (numString.length() < 1) {
            return 10;
        }

        if (numString.toLowerCase().startsWith("0x")) { //$NON-NLS-1$
            return 16;
        } else if (numString.charAt(0) == '0') {
            return 8;
        } else {
            return 10;
        }
    }

    /**
     * Reads "(Type)" starting at offset. Only a static result, a type name, counts as a cast, and
     * it is returned as an instance. Example: "(String) x" gives String; "(a) + b" with a variable
     * a gives null.
     */
    private ClassIdentifier explicitCast(JTextComponent comp, int offset) {
        offset = burnWhitespace(comp, offset, false, false);

        if (getCharacterAt(comp, offset) != '(') {
            return null;
        }

        int closingIndex = burnWhitespace(comp, scanForward(comp, offset, ')'), false, true);
        if (closingIndex == -1) {
            return null;
        }

        ClassIdentifier cast = getImmediateTypeAt(comp, closingIndex + 1);
        if (cast != null && cast.isStatic()) {
            return cast.asDynamic();
        }

        return null;
    }

    /**
     * Searches back from offset for a declaration of identifier in enclosing code. Brace blocks
     * that close before offset are skipped whole, together with a parenthesized list just before
     * them, so names declared inside earlier methods or closures do not count. For a variable, the
     * nearest assignment found sets assigned. A declared type wins unless assigned is a subtype of
     * it, and "def" returns assigned. For a method, each matching declaration becomes a synthetic
     * candidate, and the best fit is chosen after the scan. If nothing is found, a variable takes
     * its type from the binding.
     */
    private ClassIdentifier findVariableOrMethodType(JTextComponent comp, VariableOrMethod identifier, int offset, boolean isMethod) {
        ClassIdentifier assigned = null;

        List<BoundMethod> methodCandidates = CollectionUtilities.createArrayList();

        for (int position = offset - 1; position >= 0; --position) {
            char ch = getCharacterAt(comp, position);

            if (ch == '}') {
                // Scan back to the start of the brackets and skip past it.
                // We might have a parenthesized section before it, too.
                position = scanBackwards(comp, position, '{', '}');
                position = burnWhitespace(comp, position, true, true);
                if (getCharacterAt(comp, position) == ')') {
                    position = scanBackwards(comp, position, '(', ')');
                }
            } else if (ch == identifier.getName().charAt(0) && identifierIsAt(comp, identifier.getName(), position) && inNormalCode(comp, position)) {
                /**
                 * Scenario 1: We have a function directive. No equals sign after. Scenario 2: We
                 * have a function directive. Equals sign after. Look at the return value if
                 * shorthand '->' sign. Otherwise, return null. Scenario 3: We have an assignment
                 * immediately. Base the declaration on that. If cast, return the cast. If not,
                 * execute the algorithm on the value after the '='. We may operate based on the
                 * assumption that the end of the assignment is either the end of the line or a ';'.
                 */
                // Check first - make sure we aren't after one of the "if else for while" words.
                int lastLineEnd = scanBackwards(comp, position, '\n');
                // A declaration on a line that starts with if, else, while or for and ends in ';'
                // is skipped as that statement's body.
                if (blockStartKeywordIsAt(comp, burnWhitespace(comp, lastLineEnd, false, false))) {
                    // We may be the "free" statement following a block name.
                    int thisLineEnd = scanForward(comp, position, '\n');
                    if (thisLineEnd != -1 && getCharacterAt(comp, thisLineEnd - 1) == ';') {
                        // This statement hits!
                        position = lastLineEnd;
                        continue;
                    }
                }

                // A line directly under an if or for line is also skipped, as the keyword's
                // unbraced body.
                if (lastLineEnd > 0) {
                    int lastLineStart = burnWhitespace(comp, scanBackwards(comp, lastLineEnd, '\n'), false, false);
                    if (blockStartKeywordIsAt(comp, lastLineStart)) {
                        // We're continuing an if or for statement.
                        position = lastLineStart;
                        continue;
                    }
                }

                if (isMethod) {
                    // open is the first non-whitespace character after the name; it must be '('
                    // for a method declaration.
                    int open = burnWhitespace(comp, position + identifier.getName().length() - 1, true, false);

                    if (position > 0) {
                        position = burnWhitespace(comp, position, false, true);
                    }

                    if (getCharacterAt(comp, open) == '(') {
                        // We actually have a method.
                        // What is the return type?
                        ClassIdentifier type = null;
                        // After burnWhitespace, position is the last character of the word before
                        // the name. "def" then spans position - 2 to position, and a declared
                        // return type ends at position.
                        if (!identifierIsAt(comp, "def", position - 2)) {
                            type = getImmediateTypeAt(comp, position + 1);
                        }

                        // Ensure that we actually have a method. Scan forward to the close
                        // parenthesis.
                        int close = scanForward(comp, open, '(', ')');
                        if (close != -1) {
                            // Final type is going to be the return value of the last value within
                            // the braces.
                            ClassIdentifier intuitedType = null;
                            int brace = burnWhitespace(comp, close, true, false);
                            if (brace < comp.getDocument().getLength() && getCharacterAt(comp, brace) == '{') {
                                // Scan to the close brace.
                                brace = scanForward(comp, brace, '{', '}');
                                if (brace != -1) {
                                    // Scan backwards until you find something useful.
                                    int lastLine = burnWhitespace(comp, brace, true, true) + 1;
                                    // The last expression before the closing brace is taken as the
                                    // returned value; a bare type name there becomes a Class of
                                    // that type.
                                    intuitedType = getTypeAt(comp, lastLine, true);

                                    if (intuitedType != null && intuitedType.getKind() == IdentifierKind.Class && intuitedType.isStatic()) {
                                        intuitedType = new ClassIdentifier(BoundType.get(Class.class, intuitedType.getBoundType()), identifier.getStart());
                                    }
                                }
                            }

                            if (type != null && type.isStatic) {
                                type = type.asDynamic();
                            } else {
                                type = null;
                            }

                            // The inferred type replaces the declared one only when it is
                            // assignable to it. Example: a declared Object with a body ending in
                            // 'x' gives String.
                            if (intuitedType != null && intuitedType.getKind() == IdentifierKind.Class && (type == null || type.getBoundType().getBaseClass().isAssignableFrom(autobox(intuitedType).getBoundType().getBaseClass()))) {
                                type = intuitedType;
                            }

                            if (type != null && type.getKind() == IdentifierKind.Class) {
                                // Create a parameter list, too.
                                List<BoundType> parameterTypes = CollectionUtilities.createArrayList();

                                int pos = open;
                                // Each ',' at depth zero in the parameter list ends one parameter;
                                // the last one ends at close.
                                while ((pos = scanForward(comp, pos, ',', "({", ")}")) != -1 && pos < close) {
                                    parameterTypes.add(getParameterType(comp, pos));
                                }

                                // Add the last one in.
                                if (burnWhitespace(comp, close, true, true) > open) {
                                    // Only added when something besides whitespace lies between
                                    // the parentheses.
                                    parameterTypes.add(getParameterType(comp, close));
                                }

                                methodCandidates.add(new BoundMethodSynthetic(null, identifier.getName(), parameterTypes, null, type.getBoundType(), null, false));
                            }
                        }
                    }
                } else {
                    if (assigned == null) {
                        int potentialAssignment = burnWhitespace(comp, position + identifier.getName().length(), false, false);
                        // A cast right after the '=' decides the type. Otherwise the value is
                        // typed up to the end of the line, a ';' or the enclosing ')'.
                        if (isAssignment(comp, position, potentialAssignment) && (assigned = explicitCast(comp, potentialAssignment)) == null) {
                            // Scan to the end of the line, a ';' or the closing parenthesis.
                            int paren = scanForward(comp, position, '(', ')');
                            for (int end = potentialAssignment; end < comp.getDocument().getLength(); ++end) {
                                if (end == paren || getCharacterAt(comp, end) == '\n' || getCharacterAt(comp, end) == ';') {
                                    assigned = getTypeAt(comp, end, true);
                                    if (assigned != null && assigned.getKind() == IdentifierKind.Class) {
                                        // Assigning a bare type name stores a Class of it. "for (x
                                        // : list)" takes the element type. "for (x in 1..5)" gives
                                        // int for an IntRange and the range's bound type
                                        // otherwise.
                                        if (assigned.isStatic()) {
                                            assigned = new ClassIdentifier(BoundType.get(Class.class, assigned.getBoundType()), identifier.getStart());
                                        } else if (getCharacterAt(comp, potentialAssignment) == ':' && Iterable.class.isAssignableFrom(assigned.getBoundType().getBaseClass())) {
                                            // We're in the for (a : b) form.
                                            assigned = new ClassIdentifier(assigned.getBoundType().bindAtLevel(Iterable.class, 0), identifier.getStart());
                                        } else if (identifierIsAt(comp, "in", potentialAssignment) && Range.class.isAssignableFrom(assigned.getBoundType().getBaseClass())) {
                                            // We're intuiting at this point, but least common
                                            // superclass anyone?
                                            if (IntRange.class.isAssignableFrom(assigned.getBoundType().getBaseClass())) {
                                                assigned = new ClassIdentifier(BoundType.get(Integer.TYPE), identifier.getStart());
                                            } else {
                                                assigned = new ClassIdentifier(assigned.getBoundType().bindAtLevel(Range.class, 0), identifier.getStart());
                                            }
                                        }
                                    }

                                    break;
                                }
                            }
                        }
                    }

                    if (position > 0) {
                        position = burnWhitespace(comp, position, false, true);
                    }

                    // With "def" there is no declared type, so the assigned type is the answer.
                    if (identifierIsAt(comp, "def", position - 2)) {
                        return assigned;
                    }

                    ClassIdentifier type = getImmediateTypeAt(comp, position + 1);
                    // A type name before the variable is its declared type; the assigned type
                    // replaces it when it is a subtype.
                    if (type != null && type.getKind() == IdentifierKind.Class && type.isStatic()) {
                        // We were operating on a simple class access and didn't know what was
                        // going on. Redo it for how we were initially called.
                        type = new ClassIdentifier(type.getName(), type.getBoundType(), false, identifier.getStart());
                        if (assigned != null && type.getBoundType().getBaseClass().isAssignableFrom(assigned.getBoundType().getBaseClass())) {
                            return assigned;
                        }

                        return type;
                    } else {
                        // Closure parameters. Search forward for ->. If that's preceded by a {,
                        // then go.
                        int arrow = scanForward(comp, position, '-');

                        // For a closure parameter, the "->" must lie before offset. Only
                        // identifier characters, whitespace, commas and dots may sit between the
                        // "->" and the '{'.
                        if (arrow != -1 && arrow < offset && getCharacterAt(comp, arrow + 1) == '>') {
                            int argScanner = arrow;

                            while (--argScanner >= 0 && getCharacterAt(comp, argScanner) != '{') {
                                char aChar = getCharacterAt(comp, argScanner);
                                if (!(Character.isWhitespace(aChar) || aChar == ',' || aChar == '.' || isValidChar(aChar))) {
                                    break;
                                }
                            }

                            if (getCharacterAt(comp, argScanner) == '{') {
                                // argIndex counts the commas between the '{' and this occurrence,
                                // giving its zero-based place; argNumber is the total parameter
                                // count. Example: in "{ k, v ->" the name v has argIndex 1 and
                                // argNumber 2.
                                int argIndex = 0; // 0-based
                                int argNumber = 1; // 1-based
                                int comma = arrow;
                                while ((comma = scanBackwards(comp, comma, ',')) > argScanner) {
                                    if (comma <= position) {
                                        ++argIndex;
                                    }

                                    ++argNumber;
                                }

                                // A closure with more than two parameters is not resolved.
                                if (argNumber > 2) {
                                    // This might be a param for the block, too.
                                    return null;
                                }

                                // Hopefully we're dealing with a single one of your parameters.
                                position = burnWhitespace(comp, argScanner, true, true);
                                // An opening '(' of the call is skipped, covering both "each { }"
                                // and "each({ })".
                                if (getCharacterAt(comp, position) == '(') {
                                    position = burnWhitespace(comp, position, true, true);
                                }

                                // This should be the method taking the closure.
                                Identifier method = getIdentifierBefore(comp, position + 1);
                                if (method != null && method.getKind() == IdentifierKind.VariableOrMethod && method.getName().startsWith("each")) { //$NON-NLS-1$
                                    // Get the parent type and see if it's iterable.
                                    ClassIdentifier parent = getImmediateTypeAt(comp, position - method.getName().length());

                                    if (parent != null && parent.getKind() == IdentifierKind.Class && !parent.isStatic()) {
                                        if (method.getName().equals("eachWithIndex")) { //$NON-NLS-1$
                                            // In eachWithIndex the second parameter is the Integer
                                            // index and the first is the element.
                                            if (argIndex == 1) {
                                                // Only in eachWithIndex can this parameter be here.
                                                return new ClassIdentifier(BoundType.get(Integer.class), identifier.getStart());
                                            } else {
                                                return getEachParam(parent);
                                            }
                                        } else if (method.getName().equals("each")) { //$NON-NLS-1$
                                            // A two-parameter each over a Map gives the key type
                                            // to the first parameter and the value type to the
                                            // second.
                                            if (argNumber == 2) { // Dual parameter.
                                                // Should be a map.
                                                if (Map.class.isAssignableFrom(parent.getBoundType().getBaseClass())) {
                                                    if (argIndex == 0) {
                                                        return new ClassIdentifier(parent.getBoundType().bindAtLevel(Map.class, 0), identifier.getStart());
                                                    }

                                                    return new ClassIdentifier(parent.getBoundType().bindAtLevel(Map.class, 1), identifier.getStart());
                                                }

                                                return null;
                                            } else {
                                                // Should be some sort of Iterable.
                                                return getEachParam(parent);
                                            }
                                        }
                                    }
                                }

                                return null;
                            }
                        }
                    }
                }
            }
        }

        // Read before the method branch, but only used for a variable when no assignment was
        // found.
        Class<?> contextType = binding.getVariableType(identifier.getName());
        if (isMethod) {
            BoundMethod best = getBestFitMethod(comp, identifier, offset + identifier.getName().length(), methodCandidates);

            if (best != null) {
                return new ClassIdentifier(best.getReturnType(), identifier.getStart());
            }

            // Look for a statically imported method in the preamble.
            BufferedReader reader = new BufferedReader(new StringReader(binding.getPreamble()));
            String line = null;
            // Each preamble line of the form "import static pkg.Cls.name", with exactly this name,
            // resolves to the return type of the first public static method of that name in Cls.
            Pattern staticImportPattern = Pattern.compile("\\s*import static\\s+(.*)[.](" + identifier.getName() + ");?"); //$NON-NLS-1$//$NON-NLS-2$
            Matcher matcher;
            try {
                while ((line = reader.readLine()) != null) {
                    matcher = staticImportPattern.matcher(line);
                    if (matcher.matches()) {
                        BoundType parent = BoundType.get(Class.forName(matcher.group(1)));

                        // Get out the operative Methods. Hope for the best.
                        for (BoundMethod method : parent.getPublicStaticMethods()) {
                            if (method.getName().equals(matcher.group(2))) {
                                return new ClassIdentifier(method.getReturnType(), identifier.getStart());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SoftException.raise(e);
            }

            // No matching method was found.
            return null;
        } else if (assigned == null && contextType != null) {
            // Bind to classes.
            return new ClassIdentifier(BoundType.get(contextType), identifier.getStart());
        }

        return assigned;
    }

    /**
     * Works back from a parameter's end over its name to its type. "String... args" gives
     * String[], a declared type name gives that type, and no type or "def" gives Object.
     */
    private BoundType getParameterType(JTextComponent comp, int position) {
        // Scan back over the parameter name; the type and maybe a ... part precede it.
        for (position = burnWhitespace(comp, position, true, true) + 1; position > 0 && isValidChar(getCharacterAt(comp, position - 1)); --position) {
            // Scan back.
        }

        position = burnWhitespace(comp, position, true, true) + 1;

        // Figure out if we have a vararg.
        if (getCharacterAt(comp, position - 1) == '.' && getCharacterAt(comp, position - 2) == '.' && getCharacterAt(comp, position - 3) == '.') {
            position = burnWhitespace(comp, position - 3, true, true) + 1;

            ClassIdentifier id = getImmediateTypeAt(comp, position);
            return BoundType.getArrayType(id.getBoundType().getBaseClass());
        }

        ClassIdentifier id = getImmediateTypeAt(comp, position);
        if (id != null && id.isStatic()) {
            return id.getBoundType();
        }

        return BoundType.get(Object.class);
    }

    /**
     * The element type seen by each: an Iterable's element, or for a Map the element of
     * entrySet(), a Map.Entry. Other types give null.
     */
    private ClassIdentifier getEachParam(ClassIdentifier parent) {
        // Get the out parameter for each.
        BoundType collection = null;

        if (Iterable.class.isAssignableFrom(parent.getBoundType().getBaseClass())) {
            // From an Iterable, we can get a parameterized Iterable.
            collection = parent.getBoundType();
        } else if (Map.class.isAssignableFrom(parent.getBoundType().getBaseClass())) {
            // Iterate over the entry set.
            collection = parent.getBoundType().findMethod("entrySet").getReturnType(); //$NON-NLS-1$
        } else {
            return null;
        }

        return new ClassIdentifier(collection.bindAtLevel(Iterable.class, 0), parent.getStart());
    }

    /**
     * Whole-word checks, so "iffy" or "format" do not match.
     */
    private boolean blockStartKeywordIsAt(JTextComponent comp, int offset) {
        if (identifierIsAt(comp, "if", offset) //$NON-NLS-1$
                || identifierIsAt(comp, "else", offset) //$NON-NLS-1$
                || identifierIsAt(comp, "while", offset) //$NON-NLS-1$
                || identifierIsAt(comp, "for", offset)) { //$NON-NLS-1$
            return true;
        }

        return false;
    }

    /**
     * "it" counts only inside the nearest unclosed '{' whose call is named exactly "each". It then
     * takes the element type of what each is called on.
     */
    private ClassIdentifier bindIt(JTextComponent comp, int offset) {
        // Scan back and see if we're "it" in a closure passed to "each".
        int position = scanBackwards(comp, offset, '{', '}');
        if (position < 0) {
            // Coincidental "it". :)
            return null;
        }

        position = burnWhitespace(comp, position, true, true);
        if (getCharacterAt(comp, position) == '(') {
            position = burnWhitespace(comp, position, true, true);
        }

        // This should be the method taking the closure.
        Identifier method = getIdentifierBefore(comp, position + 1);
        if (method != null && method.getKind() == IdentifierKind.VariableOrMethod && method.getName().equals("each")) { //$NON-NLS-1$
            // Get the parent type and see if it's iterable.
            ClassIdentifier parent = getImmediateTypeAt(comp, position - method.getName().length());

            if (parent != null && parent.getKind() == IdentifierKind.Class && !parent.isStatic()) {
                return getEachParam(parent);
            }
        }

        // No dice.
        return null;
    }

    /**
     * If the identifier (a complete word - not a substring!) is at the given offset, return
     * <code>true</code>.
     * 
     * @param comp a text component
     * @param id an identifier to check exists at this offset
     * @param offset an index to test for an identifier
     * @return <code>true</code> if it exists, <code>false</code> otherwise
     */
    private boolean identifierIsAt(JTextComponent comp, String id, int offset) {
        // An offset that is negative or too near the end gives false instead of throwing. Example:
        // "if" is not found inside "iffy".
        if (offset >= 0 && offset + id.length() <= comp.getDocument().getLength()) {
            // An identifier character on either side means this is only a substring.
            if (offset != 0 && isValidChar(getCharacterAt(comp, offset - 1))) {
                return false;
            }

            if (offset + id.length() != comp.getDocument().getLength() && isValidChar(getCharacterAt(comp, offset + id.length()))) {
                return false;
            }

            try {
                if (comp.getDocument().getText(offset, id.length()).equals(id)) {
                    return true;
                }
            } catch (BadLocationException ble) {
                throw new RuntimeException(ble);
            }
        }

        return false;
    }

    /**
     * True for '=' but not '==', for "in", and for ':' in a for-each header such as "for (Type x
     * :", "for (def x :" or "for (x :". It returns false when fewer than two characters follow,
     * since the '=' test reads one ahead.
     */
    private boolean isAssignment(JTextComponent comp, int varPosition, int potentialAssignment) {
        if (potentialAssignment > comp.getDocument().getLength() - 2) {
            return false;
        }

        // A plain assignment, or the variable of a for-in or for-each loop.
        if (getCharacterAt(comp, potentialAssignment) == '=' && getCharacterAt(comp, potentialAssignment + 1) != '=') {
            return true;
        }

        if (identifierIsAt(comp, "in", potentialAssignment)) { //$NON-NLS-1$
            return true;
        }

        if (getCharacterAt(comp, potentialAssignment) != ':') {
            return false;
        }

        // This is a ':'. Check for a for-each loop header.
        int pos = burnWhitespace(comp, varPosition, false, true);
        Identifier token = getIdentifierBefore(comp, pos + 1);
        if (token != null) {
            if (token.getKind() != IdentifierKind.Class || !((ClassIdentifier) token).isStatic()) {
                if (!token.getName().equals("def")) { //$NON-NLS-1$
                    return false;
                }
            }

            // Moves pos to the first character of the type word, so the next scan finds what
            // precedes it.
            pos -= (token.getName().length() - 1);
        }

        pos = burnWhitespace(comp, pos, false, true);

        if (getCharacterAt(comp, pos) != '(') {
            return false;
        }

        pos = burnWhitespace(comp, pos, false, true);
        // "for" occupies pos - 2 to pos.
        if (pos > 1 && identifierIsAt(comp, "for", pos - 2)) { //$NON-NLS-1$
            return true;
        }

        return false;
    }

    /**
     * The comparison is strict, so the first candidate wins a tie. When every candidate scores
     * Integer.MAX_VALUE the result is null, so a method with another name is never chosen.
     */
    private BoundMethod getBestFitMethod(JTextComponent comp, Identifier name, int position, Collection<BoundMethod> candidates) {
        BoundMethod bestMethod = null;
        int bestFit = Integer.MAX_VALUE;

        for (BoundMethod method : candidates) {
            int fit = checkMethodFit(comp, method, name, position);
            if (fit < bestFit) {
                bestFit = fit;
                bestMethod = method;
            }
        }

        return bestMethod;
    }

    /**
     * Scores how well method matches the call whose argument list opens at position; lower is
     * better. Integer.MAX_VALUE means a different name. 300 plus the count difference means the
     * argument count cannot fit. Otherwise the score starts at 0 and adds 1 per argument not
     * assignable to its parameter, 200 once for a non-convertible argument, and 100 for using a
     * varargs tail. Arguments whose type cannot be found (null) add nothing. Position must be on
     * the '(' or '[' that opens the list.
     */
    private int checkMethodFit(JTextComponent comp, BoundMethod method, Identifier name, int position) {
        int fit = Integer.MAX_VALUE;

        if (!name.getName().equals(method.getName())) {
            return fit;
        }

        // Find the bounds of the argument list.
        char openCh = getCharacterAt(comp, position);
        char closeCh = (openCh == '(') ? ')' : ']';

        int close = scanForward(comp, position, openCh, closeCh);

        // Create an argument list for this mapping.
        List<ClassIdentifier> args = CollectionUtilities.createArrayList();
        // Commas inside nested parentheses or braces are skipped, so "f(g(a, b), c)" yields two
        // arguments.
        while ((position = scanForward(comp, position, ',', "({", ")}")) != -1 && position < close) { //$NON-NLS-1$//$NON-NLS-2$
            args.add(getImmediateTypeAt(comp, burnWhitespace(comp, position, true, true) + 1));
        }

        // Add the last one in.
        ClassIdentifier lastArg = getImmediateTypeAt(comp, burnWhitespace(comp, close, true, true) + 1);
        // For an empty list such as "()", the last non-whitespace character before the close is
        // the opener itself, so no argument is added.
        if (getCharacterAt(comp, burnWhitespace(comp, close, true, true)) != openCh) {
            args.add(lastArg);
        }

        // A map as the first argument is a poor fit by default.
        if (args.size() > 0 && args.get(0) != null && Map.class.isAssignableFrom(args.get(0).getBoundType().getBaseClass())) {
            // This starting value only matters on the count-mismatch path below, where Math.min
            // keeps the result at 300; a matching count resets fit to 0.
            fit = 300;
        }

        int numMethodParams = method.getParameterTypes().size();

        // A trailing array parameter is treated as varargs.
        boolean varArgs = (numMethodParams > 0) && method.getParameterTypes().get(numMethodParams - 1) != null && method.getParameterTypes().get(numMethodParams - 1).getBaseClass().isArray();

        // With a trailing array parameter, one argument fewer than the parameter count (an empty
        // varargs tail) or any number more is accepted. Example: f(String, Object[]) fits calls
        // with 1, 2 or 5 arguments.
        if (args.size() != numMethodParams && (!varArgs || args.size() < numMethodParams - 1)) {
            fit = Math.min(fit, 300 + Math.abs(args.size() - numMethodParams));

            return fit;
        }

        fit = 0;

        for (int i = 0; i < numMethodParams; ++i) {
            if (i < args.size() && args.get(i) != null) {
                Class<?> paramType = ObjectUtilities.getWrapperClass(method.getParameterTypes().get(i).getBaseClass());
                Class<?> argType = (i < args.size()) ? ObjectUtilities.getWrapperClass(args.get(i).getBoundType().getBaseClass()) : null;

                if (varArgs && i == numMethodParams - 1) {
                    fit += 100;

                    // Take the rest of the arguments and check them vs. the array.
                    Class<?> arrayType = ObjectUtilities.getWrapperClass(method.getParameterTypes().get(i).getBaseClass().getComponentType());
                    while (i < args.size()) {
                        if (args.get(i) == null) {
                            i++;
                            continue;
                        }

                        argType = ObjectUtilities.getWrapperClass(args.get(i).getBoundType().getBaseClass());

                        if (!arrayType.isAssignableFrom(argType)) {
                            ++fit;
                        }

                        ++i;
                    }

                    continue;
                }

                if (!paramType.isAssignableFrom(argType)) {
                    ++fit;

                    // Convertible arguments get a small penalty, others a large one.
                    if (paramType == String.class || (paramType == Double.class && Number.class.isAssignableFrom(argType)) || ((paramType == Float.class) && (Integer.class == argType || Long.class == argType)) || ((paramType == Long.class) && Integer.class == argType)) {
                        ;
                    } else if (fit < 200) {
                        fit += 200;
                    }
                }
            }
        }

        return fit;
    }

    /*
     * @see org.fife.ui.autocomplete.DefaultCompletionProvider#getCompletions(javax.swing.text.JTextComponent)
     */
    @Override
    public List<Completion> getCompletions(JTextComponent comp) {
        return new ArrayList<>(findCompletions(comp));
    }

    private List<? extends Completion> findCompletions(JTextComponent comp) {
        // Pipes are handled first, because their text is not normal code. Strings and comments get
        // nothing. After that, the type before the typed prefix decides which members are offered.
        List<AbstractCompletion> completions = CollectionUtilities.createArrayList();

        int position = comp.getCaretPosition();

        try {
            // Are we special: inside pipes? Different set of non-default values...but,
            // clearly, the same plan since we already have most of this figured out from
            // the identifier.
            if (inPipes(comp, position)) {
                return gatherSytalinCompletions(comp, position, completions);
            }

            // Cleared so getAlreadyEnteredText falls back to the default for ordinary code.
            sytalinVariablePrefix = null;

            if (!inNormalCode(comp, position)) {
                // If we're in a string or comment, don't do anything.
                return completions;
            }

            // And add Groovy goodies to the mix.
            Identifier id = id(comp, position);

            String prefix = (id == null) ? "" : id.getName(); //$NON-NLS-1$

            ClassIdentifier parent = getTypeAt(comp, position - prefix.length(), false);
            // A method returning void leaves nothing to call on.
            if (parent == null || ((parent != cContext) && parent.getBoundType().getBaseClass() == Void.TYPE)) {
                // No type found, or nothing can be called on a void result.
                return completions;
            }

            /**
             * If *nothing* was preceding (and it wasn't '.'), don't do anything. This should nil
             * out the input, ideally.
             */
            if ((parent != cContext) && (getCharacterAt(comp, position - 1) != '.') && id == null) {
                return completions;
            }

            // Get associated values if so possible.
            if (parent != cContext && !parent.isStatic()) {
                // Instances of a primitive type are completed through their wrapper class.
                parent = autobox(parent);
            }

            // Impl classes are presented through their first interface.
            if (parent != cContext && parent.getBoundType().getBaseClass().getSimpleName().endsWith("Impl")) { //$NON-NLS-1$
                // Look for an interface and gather this way.
                if (parent.getBoundType().getInterfaces().size() > 0) {
                    parent = new ClassIdentifier(parent.getBoundType().getInterfaces().get(0), parent.getStart());
                }
            }

            // Now remember all suppressed items...
            Set<String> suppressedMethodNames = CollectionUtilities.createHashSet();

            if (parent == cContext) {
                // Add in any locally-defined closures and variables.
                gatherContextCompletions(prefix, completions, suppressedMethodNames);
            } else if (parent.isStatic()) {
                // Different sort of gathering for static fields vs. goods and their methods.
                gatherStaticCompletions(prefix, parent.getBoundType(), completions);
            } else {
                // Cool. We have a class. Get those methods and get no static.
                gatherCompletions(prefix, parent.getBoundType(), completions, suppressedMethodNames, false);
            }
        } catch (Throwable err) {
            SoftException.raise(err);
        }

        return completions;
    }

    /**
     * Escaped states last for one character and then return to their string state.
     */
    private enum CodeState {
        Normal,
        EscapedInString,
        EscapedInGroovyString,
        EscapedInSlashyString,
        String,
        GroovyString,
        SlashyString,
        LineComment,
        BlockComment,
        Piped
    }

    /**
     * Replays the text from offset 0 on every call, so the cost grows with position. The result
     * describes the text before position, not the character at it. As the names stand, '"' enters
     * String and '\'' enters GroovyString. An Escaped state swallows exactly one character. A
     * newline ends line comments, both quote states and Piped, but never a block comment or a
     * slashy string.
     */
    private CodeState getCodeStateAt(JTextComponent comp, int position) {
        CodeState state = CodeState.Normal;

        for (int location = 0; location < position; ++location) {
            switch (state) {
                case EscapedInString:
                    state = CodeState.String;
                    continue;
                case EscapedInGroovyString:
                    state = CodeState.GroovyString;
                    continue;
                case EscapedInSlashyString:
                    state = CodeState.SlashyString;
                    continue;
            }

            switch (getCharacterAt(comp, location)) {
                case '\n':
                    if (state == CodeState.LineComment || state == CodeState.String || state == CodeState.GroovyString || state == CodeState.Piped) {
                        // Return to normality, we're done.
                        state = CodeState.Normal;
                    }
                    break;
                case '/':
                    switch (state) {
                        case BlockComment:
                            if (getCharacterAt(comp, location - 1) == '*') {
                                state = CodeState.Normal;
                            }
                            break;
                        case SlashyString:
                            state = CodeState.Normal;
                            break;
                        case Normal: {
                            // Are we at the start of a comment?
                            switch (getCharacterAt(comp, location + 1)) {
                                case '*':
                                    state = CodeState.BlockComment;

                                    // Prevent something like a/*/ from tripping us up.
                                    ++location;
                                    break;
                                case '/':
                                    state = CodeState.LineComment;

                                    // Same thing as before.
                                    ++location;
                                    break;
                                default:
                                    // A division follows an operand; otherwise this starts a slashy string.
                                    int lastChar = burnWhitespace(comp, location, false, true);
                                    if (lastChar >= 0) {
                                        char c = getCharacterAt(comp, lastChar);
                                        if (c == ')' || c == ']' || c == '}' || isValidChar(c)) {
                                            // continue leaves the state Normal and moves on to the
                                            // next character.
                                            continue;
                                        }
                                    }

                                    state = CodeState.SlashyString;
                                    break;
                            }
                        }
                    }
                    break;
                case '"':
                    if (state == CodeState.Normal) {
                        state = CodeState.String;
                    } else if (state == CodeState.String) {
                        state = CodeState.Normal;
                    }
                    break;
                case '\'':
                    if (state == CodeState.Normal) {
                        state = CodeState.GroovyString;
                    } else if (state == CodeState.GroovyString) {
                        state = CodeState.Normal;
                    }
                    break;
                case '\\':
                    if (state == CodeState.String) {
                        state = CodeState.EscapedInString;
                    } else if (state == CodeState.GroovyString) {
                        state = CodeState.EscapedInGroovyString;
                    } else if (state == CodeState.SlashyString) {
                        state = CodeState.EscapedInSlashyString;
                    }
                    break;
                case '|':
                    if (state == CodeState.Normal) {
                        state = CodeState.Piped;
                    } else if (state == CodeState.Piped) {
                        state = CodeState.Normal;
                    }
                    break;
            }
        }

        return state;
    }

    private boolean inNormalCode(JTextComponent comp, int position) {
        if (getCodeStateAt(comp, position) == CodeState.Normal) {
            return true;
        }

        return false;
    }

    private boolean inPipes(JTextComponent comp, int position) {
        // Inside a string, the state at an earlier quote character decides, so a quoted name
        // within pipes still counts as piped.
        CodeState state = getCodeStateAt(comp, position);

        switch (state) {
            case String:
                return inPipes(comp, scanBackwards(comp, position, '"'));
            case GroovyString:
                return inPipes(comp, scanBackwards(comp, position, '\''));
            case Piped:
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps the name, static flag and start; null and non-primitive types pass through unchanged.
     */
    private ClassIdentifier autobox(ClassIdentifier type) {
        if (type != null && type.getBoundType().getBaseClass().isPrimitive()) {
            // Let's make a nice wrapper identifier...
            Class<?> wrapper = ObjectUtilities.getWrapperClass(type.getBoundType().getBaseClass());

            return new ClassIdentifier(type.getName(), BoundType.get(wrapper), type.isStatic(), type.getStart());
        }

        return type;
    }

    /**
     * Set by gatherSytalinCompletions to the text being completed inside pipes, and cleared by
     * getCompletions for ordinary code. getAlreadyEnteredText returns it instead of the default,
     * so a chosen completion replaces exactly that text.
     */
    private String sytalinVariablePrefix = null; // VariableCompletions don't get the same convenience methods that their functional cousins do...

    @Override
    public String getAlreadyEnteredText(JTextComponent comp) {
        // Basically a hack.
        if (sytalinVariablePrefix != null) {
            return sytalinVariablePrefix;
        }

        return super.getAlreadyEnteredText(comp);
    }

    private List<? extends Completion> gatherSytalinCompletions(JTextComponent comp, int caret, List<AbstractCompletion> completions) {
        // Inside pipes the text is a comma-separated list of view names, optionally followed by
        // "::" and a reference into the last view. Before any "::", view names are offered. With
        // exactly one view and "::", its parts are offered: Data for a chart grid, cell
        // selections, all cells, formulas on a modeling view, and category, group, item and
        // descriptor references.
        sytalinVariablePrefix = null;
        Model model = (Model) binding.getVariableValue("model"); //$NON-NLS-1$
        if (model == null) {
            // No model, nothing to complete.
            return completions;
        }

        final QModelDocument doc = ((ModelImpl) model).getDocument();

        int pipe = scanBackwards(comp, caret, '|');

        // Gather the view names listed in the pipes.
        List<String> viewNames = CollectionUtilities.createArrayList();

        // The start is the first non-blank character after the pipe, capped at the caret.
        int delineator = gatherListedViewNames(comp, Math.min(caret, burnWhitespace(comp, pipe, false, false)), caret, viewNames);

        // -1 means no "::" before the caret. The last name is the one being typed, and the names
        // before it are excluded from the offers.
        if (delineator == -1) {
            // This is our alreadyEnteredText, and we are omitting it from the viewNames collection.
            String prefix = sytalinVariablePrefix = viewNames.remove(viewNames.size() - 1);

            // Give us the view list. Cull it for the ones already written in the pipes.
            Set<View> views = CollectionUtilities.convertToSet(viewNames, new Converter<String, View>() {
                @Override
                public View convert(String value) {
                    return ViewWrapperRegistry.wrap(doc.getViewNamed(NameQuoter.dequote(value)));
                }
            });

            for (View view : (model).getViews()) {
                if (!views.contains(view)) {
                    // Match. Add.
                    if (StringUtilities.startsWithIgnoreCase(view.getName(), prefix) || StringUtilities.startsWithIgnoreCase(NameQuoter.quotedName(view.getName()), prefix)) {
                        // Offered names are quoted by NameQuoter and labelled with the simple name
                        // of the view's first interface.
                        completions.add(new VariableCompletion(this, NameQuoter.quotedName(view.getName()), view.getClass().getInterfaces()[0].getSimpleName()));
                    }
                }
            }

            return completions;
        }

        // Okay. We can have a delineator past us. Let's see how many views we planted.
        if (viewNames.size() == 1) {
            QDocumentView view = doc.getViewNamed(NameQuoter.dequote(viewNames.get(0)));

            String text = getTextAt(comp, delineator, caret - 1);

            // Chart grids and matrix views both project a matrix.
            if (view instanceof QProjectedView) {
                QProjection projection = ((QProjectedView) view).getProjection();
                QMatrix matrix = projection.getMatrix();

                if (view instanceof QChartGridView) {
                    // "Data" is offered while text is a prefix of it; once "Data::" is typed, the
                    // rest is completed like a matrix view.
                    if (StringUtilities.startsWithIgnoreCase("Data", text)) { //$NON-NLS-1$
                        completions.add(new BasicCompletion(this, "Data", "Data Grid", //$NON-NLS-1$ //$NON-NLS-2$
                                "Select the data grid portion of the chart")); //$NON-NLS-1$
                    } else if (text.startsWith("Data::")) { //$NON-NLS-1$
                        text = text.substring(6);
                    }
                }

                // Check for applicable cell selections.
                if ("<".startsWith(text)) { //$NON-NLS-1$
                    // Offered for an empty text or "<". After a complete "<r, c>", another
                    // selection may be offered below via cCellSelectionPattern.
                    completions.add(new CellSelectionCompletion(matrix, false));
                } else if (text.startsWith("<")) { //$NON-NLS-1$
                    // Maybe the issue is a prefix of a cell selection. Cell selections look like this:
                    // <A, B> - C
                    Matcher expression = cCellSelectionPattern.matcher(text);
                    if (expression.matches()) {
                        if ("<".startsWith(expression.group(1))) { //$NON-NLS-1$
                            // Give us another cell grid reference.
                            completions.add(new CellSelectionCompletion(matrix, true));
                        }
                    }
                }

                // Look for all cells.
                if ("*".startsWith(text)) { //$NON-NLS-1$
                    completions.add(new CellSelectionCompletion.AllCells(matrix));
                }

                // If we're a modeling view, add formulae.
                if (view instanceof QModelingMatrixView) {
                    // Offered while text is a case-insensitive prefix of "Formula::". The whole
                    // text is kept as the prefix, so the "::" is replaced too.
                    if (StringUtilities.startsWithIgnoreCase("Formula::", text)) { //$NON-NLS-1$
                        completions.add(new FormulaCompletion(this, matrix));
                        completions.add(new FormulaCompletion(this, matrix, false));
                        completions.add(new FormulaCompletion(this, matrix, true));

                        // Even the ::s (we shouldn't remove prefixes).
                        sytalinVariablePrefix = text;
                    }

                    // Formulas never have subreferences.
                    if (text.startsWith("Formula:")) { //$NON-NLS-1$
                        return completions;
                    }
                }

                // Node references.
                if (!text.startsWith("<")) { //$NON-NLS-1$
                    int rangeDemarcation = NameQuoter.unquotedIndexOf(text, ".."); //$NON-NLS-1$

                    // Categories that may not be offered.
                    Set<QCategory> constrained = CollectionUtilities.createHashSet();

                    // After "..", the right end may only use categories that the left end
                    // references; all other categories are excluded.
                    if (rangeDemarcation != -1) {
                        // Scan the left side for referenced nodes.
                        constrained.addAll(matrix.getCategories());
                        constrained.removeAll(referencedCategories(text.substring(0, rangeDemarcation), matrix, new ArrayList<QCategory>()));
                    } else {
                        // Without "..", rangeDemarcation becomes -2, so the colon search and
                        // substring arithmetic below start at index 0. Example: for "Year:Q",
                        // prefixDemarcation becomes 4, the prefix is "Q" and "Year" is read as
                        // referenced. With "A..B:C", rangeDemarcation is 1, the prefix is "C" and
                        // "B" is read.
                        rangeDemarcation--;
                    }

                    // Scan to the final colon.
                    int prefixDemarcation = rangeDemarcation + 1;
                    int temp = 0;
                    while ((temp = NameQuoter.unquotedIndexOf(text, ":", prefixDemarcation + 1)) != -1) { //$NON-NLS-1$
                        prefixDemarcation = temp;
                    }

                    String prefix = sytalinVariablePrefix = text.substring(prefixDemarcation + 1);

                    if (prefixDemarcation > rangeDemarcation + 1) {
                        // Exclude the categories already referenced.
                        constrained.addAll(referencedCategories(text.substring(rangeDemarcation + 2, prefixDemarcation), matrix, new ArrayList<QCategory>()));
                    }

                    List<AbstractCompletion> categoryCompletions = CollectionUtilities.createArrayList();
                    List<AbstractCompletion> groupCompletions = CollectionUtilities.createArrayList();
                    List<AbstractCompletion> itemCompletions = CollectionUtilities.createArrayList();
                    List<AbstractCompletion> itemDescriptorCompletions = CollectionUtilities.createArrayList();

                    // Now, add these categories.
                    for (QCategory cat : matrix.getCategories()) {
                        if (!constrained.contains(cat)) {
                            gatherNodeCompletions(matrix, cat, prefix, categoryCompletions, groupCompletions, itemCompletions, itemDescriptorCompletions);
                        }
                    }

                    // Categories are only offered for the first node reference.
                    if (rangeDemarcation >= 0 || prefixDemarcation != -1) {
                    } else {
                        completions.addAll(categoryCompletions);
                    }

                    completions.addAll(groupCompletions);
                    completions.addAll(itemCompletions);

                    // Oh, also Item Descriptors.
                    if (rangeDemarcation > 0) {
                        // Each descriptor completion is given the text left of "..".
                        for (AbstractCompletion idc : itemDescriptorCompletions) {
                            ((ItemDescriptorCompletion) idc).addNodeRangePrefix(text.substring(0, rangeDemarcation));
                        }
                    }

                    completions.addAll(itemDescriptorCompletions);

                    return completions;
                }
            }
        }

        return completions;
    }

    /**
     * @param comp a text component
     * @param position the position to start scanning at
     * @param caret the caret position
     * @param list the list receiving the view names
     * @return the location containing a delineator, -1 if the caret position is unaccounted for in
     *         the range of text preceding the caret.
     */
    private int gatherListedViewNames(JTextComponent comp, int position, int caret, List<String> list) {
        // Splits the pipe text from position into view names at commas, recursing once per comma,
        // and stops at the first "::". It returns the absolute offset just past that "::", or -1
        // when none occurs before caret. The last name, even a partial one, is always added.
        // Example: for "Sheet1::Year" starting at p, the list gets "Sheet1" and p + 8 is returned.
        int comma = -1;
        int delineator = -1;

        // A name in single quotes is read to its closing quote first, so a comma inside it does
        // not split the list.
        if (getCharacterAt(comp, position) == '\'') {
            int close = matchingQuote(comp, position, '\'');
            if (close != -1 && close < caret) {
                comma = scanForward(comp, close, ',');
            }
        } else {
            // Use a comma for things like 'Details,'.
            comma = scanForward(comp, position, ',');
        }

        if (comma != -1 && comma < caret) {
            // Burn whitespace.
            int close = burnWhitespace(comp, comma, false, true);
            String name = getTextAt(comp, position, close);

            // Look for a name+:: in the second view.
            delineator = NameQuoter.unquotedIndexOf(name, "::"); //$NON-NLS-1$
            if (delineator != -1) {
                list.add(name.substring(0, delineator));
                return delineator + 2 + position;
            }

            list.add(name);
            return gatherListedViewNames(comp, burnWhitespace(comp, comma, false, false), caret, list);
        }

        // The last name runs up to the caret.
        String name = getTextAt(comp, position, caret - 1);
        delineator = NameQuoter.unquotedIndexOf(name, "::"); //$NON-NLS-1$
        if (delineator != -1) {
            name = name.substring(0, delineator);
            delineator += (2 + position);
        }
        list.add(name);

        return delineator;
    }

    /**
     * Returns the quote matching the one at position, or -1. An escapeChar followed by the quote
     * is passed over, so with '\'' as escapeChar a doubled quote is literal. Example: in "'It''s'"
     * the last quote is returned.
     */
    private int matchingQuote(JTextComponent comp, int position, char escapeChar) {
        char quoteChar = getCharacterAt(comp, position);

        // Scan based on the quote char.
        int p = position + 1;
        while (p < comp.getDocument().getLength()) {
            // Break on find.
            if (getCharacterAt(comp, p) == escapeChar && p < comp.getDocument().getLength() - 1 && getCharacterAt(comp, p + 1) == quoteChar) {
                ++p;
            } else if (getCharacterAt(comp, p) == quoteChar) {
                return p;
            }

            ++p;
        }

        return -1;
    }

    /**
     * @param nodeList a colon-separated list of node names
     * @param matrix the matrix containing the nodes
     * @param list the list receiving the categories
     * @return the categories of the referenced nodes
     */
    private List<QCategory> referencedCategories(String nodeList, QMatrix matrix, List<QCategory> list) {
        // Scan recursively for name chunks and add the category of each node found.
        int index = NameQuoter.unquotedIndexOf(nodeList, ":"); //$NON-NLS-1$

        // Splits at unquoted ':' recursively and collects the category of each name found in
        // matrix. Unknown names and an empty trailing part add nothing.
        QNode node = null;
        if (index == -1) {
            if ((node = matrix.getNodeNamed(QInternalNode.Util.escapeName(NameQuoter.dequote(nodeList)))) != null) {
                list.add(node.getCategory());
            }
        } else {
            referencedCategories(nodeList.substring(0, index), matrix, list);

            if (index < (nodeList.length() - 1)) {
                referencedCategories(nodeList.substring(index + 1), matrix, list);
            }
        }

        return list;
    }

    /**
     * Gathers completions for a node and its children.
     * 
     * @param matrix the matrix this node is contained within
     * @param node a node
     * @param prefix a prefix for completion name matching
     * @param categoryCompletions accumulated category completions
     * @param groupCompletions accumulated group completions
     * @param itemCompletions accumulated item completions
     * @param itemDescriptorCompletions accumulated item descriptor completions
     */
    private void gatherNodeCompletions(QMatrix matrix, QNode node, String prefix, List<AbstractCompletion> categoryCompletions, List<AbstractCompletion> groupCompletions, List<AbstractCompletion> itemCompletions, List<AbstractCompletion> itemDescriptorCompletions) {
        // If we match the node at hand, sort it by node kind.
        if (prefixMatches(matrix, node, prefix, false) > -1) {
            // A node is offered when one of its names starts with prefix. It is sorted into the
            // category, group or item list so the caller can filter and order the kinds
            // separately.
            NodeCompletion completion = new NodeCompletion(this, node, matrix);

            if (node instanceof QCategory) {
                categoryCompletions.add(completion);
            } else if (node instanceof QGroup) {
                groupCompletions.add(completion);
            } else {
                itemCompletions.add(completion);
            }
        }

        // If the text is the node name followed by '{', offer descriptors.
        int index = prefixMatches(matrix, node, prefix, true);
        // When prefix begins with one of the node's names followed by '{', the rest is a
        // descriptor prefix. Example: "Year{Ti" offers the Year category's descriptors starting
        // with "Ti".
        if (index > -1 && index < prefix.length() && prefix.charAt(index) == '{') {
            String descriptorPrefix = prefix.substring(index + 1);

            // Add descriptors into the descriptor completions structure.
            for (String desc : node.getCategory().getDescriptors()) {
                if (StringUtilities.startsWithIgnoreCase(desc, descriptorPrefix)) {
                    itemDescriptorCompletions.add(new ItemDescriptorCompletion(this, matrix, node, desc));
                }
            }
        }

        // Children are searched at every depth.
        if (node.hasChildren()) {
            // Test child.
            for (QNode child : node.getChildren()) {
                gatherNodeCompletions(matrix, child, prefix, categoryCompletions, groupCompletions, itemCompletions, itemDescriptorCompletions);
            }

            // And that's it.
            return;
        }
    }

    /**
     * Returns the index of the end of the prefix if prefix found - or -1 if not. Can be asked for
     * match-prefix or prefix-match.
     * 
     * @param matrix the matrix containing the node
     * @param node a node to test
     * @param text a prefix for which we search
     * @param reversed search for <code>text.startsWith(node.getName)</code> or for
     *        <code>node.getName.startsWith(text)</code>
     * @return the appropriate index
     */
    private int prefixMatches(QMatrix matrix, QNode node, String text, boolean reversed) {
        // There are four names to consider - minimal, minimal quoted, long and long quoted.
        List<String> attempts = CollectionUtilities.createArrayList(4);
        // Tries the minimal, minimal quoted, full and full quoted names in that order and returns
        // the length of the first match. With reversed set, that length is where the name ends in
        // text.
        attempts.add(node.getMinimalName(matrix, false));
        attempts.add(node.getMinimalName(matrix, true));
        attempts.add(node.getName());
        attempts.add(NameQuoter.quotedName(attempts.get(2)));

        for (String attempt : attempts) {
            if (reversed ? StringUtilities.startsWithIgnoreCase(text, attempt) : StringUtilities.startsWithIgnoreCase(attempt, text)) {
                // Break on match, don't continue. Send back the length.
                return attempt.length();
            }
        }

        return -1;
    }

    /**
     * Lists properties, then methods with Groovy's each placed among them, then ConcreteTypes
     * sections under headings. suppressedMethodNames is shared with the recursive calls and filled
     * as items are listed, so a member shown once is hidden later.
     */
    private void gatherCompletions(String prefix, BoundType parent, List<AbstractCompletion> completions, Set<String> suppressedMethodNames, final boolean child) {
        // Properties and pre-search suppressed.
        for (BoundProperty prop : parent.getAllProperties()) {
            if (StringUtilities.startsWithIgnoreCase(prop.getName(), prefix) && !isSuppressed(parent.getBaseClass(), prop, suppressedMethodNames)) {
                VariableCompletion vc = new VariableCompletion(this, prop.getName(), prop.getType().getSimpleNameHTML() + " <i>" + prop.getAccess() + "</i>") { //$NON-NLS-1$ //$NON-NLS-2$
                    /*
                     * @see org.fife.ui.autocomplete.VariableCompletion#getName()
                     */
                    @Override
                    public String getName() {
                        if (child) {
                            return "* " + super.getName(); //$NON-NLS-1$
                        }

                        return super.getName();
                    };

                    /*
                     * @see org.fife.ui.autocomplete.VariableCompletion#getShortDescription()
                     */
                    @Override
                    public String getShortDescription() {
                        String desc = super.getShortDescription();
                        if (child) {
                            return "<b>" + Messages.getString("SytalinCompletionProvider_SetOnEachElement") + "</b> <br/><br/>" + ((desc == null) ? "" : desc); //$NON-NLS-1$ //$NON-NLS-2$
                        }

                        return desc;
                    };
                };

                vc.setShortDescription(prop.getDocumentation());
                completions.add(vc);
            }

            // In case we're looking for a getter or setter...
            suppressedMethodNames.add("PROP_" + prop.getName()); //$NON-NLS-1$
            // A listed property hides its getter, is-getter and setter, recorded as "PROP_" names
            // for isSuppressed.
            suppressedMethodNames.add("PROP_" + "get" + StringUtilities.capitalize(prop.getName())); //$NON-NLS-1$ //$NON-NLS-2$
            suppressedMethodNames.add("PROP_" + "is" + StringUtilities.capitalize(prop.getName())); //$NON-NLS-1$ //$NON-NLS-2$
            suppressedMethodNames.add("PROP_" + "set" + StringUtilities.capitalize(prop.getName())); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Groovy's each is inserted in alphabetical order among the methods.
        FunctionCompletion eachCompletion = getEachCompletion(parent, prefix);

        // Methods.
        for (BoundMethod method : parent.getAllPublicInstanceMethods()) {
            // each goes in before the first method whose name sorts after "each". Adding "each" to
            // the set marks it placed, so it is added only once.
            if (eachCompletion != null && method.getName().compareTo("each") > 0 && !suppressedMethodNames.contains("each")) { //$NON-NLS-1$ //$NON-NLS-2$
                // Use Groovy's each.
                suppressedMethodNames.add("each"); //$NON-NLS-1$
                completions.add(eachCompletion);
            }

            if (StringUtilities.startsWithIgnoreCase(method.getName(), prefix) && !isSuppressed(parent.getBaseClass(), method, suppressedMethodNames)) {
                FunctionCompletion fc = new SmartFunctionCompletion(this, method) {
                    /*
                     * @see org.fife.ui.autocomplete.SmartFunctionCompletion#getName()
                     */
                    @Override
                    public String getName() {
                        if (child) {
                            return "* " + super.getName(); //$NON-NLS-1$
                        }

                        return super.getName();
                    };

                    /*
                     * @see org.fife.ui.autocomplete.SmartFunctionCompletion#getShortDescription()
                     */
                    @Override
                    public String getShortDescription() {
                        String desc = super.getShortDescription();
                        if (child) {
                            return "<b>" + Messages.getString("SytalinCompletionProvider_PerformedOnEachElement") + "</b> <br/><br/>" + ((desc == null) ? "" : desc); //$NON-NLS-1$ //$NON-NLS-2$
                        }

                        return desc;
                    };
                };

                // Recording the signature hides the same method in later ConcreteTypes sections.
                suppressedMethodNames.add(method.getSignature());
                completions.add(fc);
            }
        }

        // each goes last when no method sorts after it.
        if (eachCompletion != null && !suppressedMethodNames.contains("each")) { //$NON-NLS-1$
            // Each sorts after all the methods.
            completions.add(eachCompletion);
        }

        if (parent.getBaseClass().getAnnotation(ConcreteTypes.class) != null) {
            // Group completions based on the concrete class they apply to.
            for (Class<?> concreteType : parent.getBaseClass().getAnnotation(ConcreteTypes.class).value()) {
                List<AbstractCompletion> additionalCompletions = CollectionUtilities.createArrayList();
                // Each concrete type is gathered into its own list, so its heading is added only
                // when the list has entries.
                gatherCompletions(prefix, parent.bind(concreteType), additionalCompletions, suppressedMethodNames, child);

                if (!additionalCompletions.isEmpty()) {
                    String msg = Printf.format(Messages.getString("SytalinCompletionProvider_IfTheObjectIsA"), new Object[] { concreteType.getSimpleName() }); //$NON-NLS-1$

                    // In English, use "an" before a vowel sound.
                    if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) && StringUtilities.startsWithAVowelSound(concreteType.getSimpleName())) {
                        // The replacement only takes effect when the message has " a " right
                        // before the type name.
                        msg = msg.replace(" a " + concreteType.getSimpleName(), " an " + concreteType.getSimpleName());
                    }

                    completions.add(new TitleCompletion(this, msg));
                    completions.addAll(additionalCompletions);
                }
            }
        }
    }

    /**
     * Offered only when prefix is a case-insensitive prefix of "each" and parent is an Iterable or
     * a Map. Example: for a Map of String to Integer, the description speaks of (String, Integer)
     * items in a map.
     */
    private FunctionCompletion getEachCompletion(BoundType parent, String prefix) {
        FunctionCompletion eachCompletion = null;

        if (StringUtilities.startsWithIgnoreCase("each", prefix) && (Iterable.class.isAssignableFrom(parent.getBaseClass()) || Map.class.isAssignableFrom(parent.getBaseClass()))) { //$NON-NLS-1$
            // Recreate Groovy's each.
            eachCompletion = new FunctionCompletion(this, "each", "void"); //$NON-NLS-1$ //$NON-NLS-2$
            eachCompletion.setParams(Arrays.asList(new ParameterizedCompletion.Parameter("Closure", "block"))); //$NON-NLS-1$ //$NON-NLS-2$

            eachCompletion.setSummary("each(Closure)"); //$NON-NLS-1$
            String itemType = "Object"; //$NON-NLS-1$
            String collectionType = parent.getBaseClass().getSimpleName();

            if (Map.class.isAssignableFrom(parent.getBaseClass())) {
                itemType = "(" + parent.bindAtLevel(Map.class, 0).getSimpleNameHTML() + ", " + parent.bindAtLevel(Map.class, 1).getSimpleNameHTML() + ")"; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                collectionType = "map"; //$NON-NLS-1$
            } else {
                itemType = parent.bindAtLevel(Iterable.class, 0).getSimpleNameHTML();

                if (List.class.isAssignableFrom(parent.getBaseClass()) || SList.class.isAssignableFrom(parent.getBaseClass())) {
                    collectionType = "list"; //$NON-NLS-1$
                } else if (Set.class.isAssignableFrom(parent.getBaseClass())) {
                    collectionType = "set"; //$NON-NLS-1$
                }
            }

            eachCompletion.setShortDescription("Executes the code in <code>block</code> on each " + itemType + " in this " + collectionType + "."); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return eachCompletion;
    }

    private static final Color cFunctionBackground = new Color(245, 245, 245);

    private static HashMap<Class<?>, HashSet<String>> cSuppressMethods = null;

    /**
     * Matches "<row, column>" with an optional '-' after it; group 1 is whatever follows. Example:
     * "<1, 2> - <" gives "<".
     */
    private static final Pattern cCellSelectionPattern = Pattern.compile("<\\d+,\\s*\\d+>\\s*-?\\s*(.*)"); //$NON-NLS-1$

    /**
     * Keys are matched with isAssignableFrom, so the Object entry applies to every class and each
     * other entry to its subtypes. "PROP_" entries name properties; the rest name methods.
     */
    private static void initializeSuppression() {
        cSuppressMethods = CollectionUtilities.createHashMap();
        cSuppressMethods.put(Object.class, CollectionUtilities.createHashSet(new String[] { "equals", "hashCode", "leftShift", "getAt", "notify", "wait", "notifyAll", "getClass", "PROP_class" })); //$NON-NLS-17$
        cSuppressMethods.put(Range.class, CollectionUtilities.createHashSet(new String[] { "add", "addAll", "clear", "remove", "removeAll", "retainAll" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

        cSuppressMethods.put(ViewSelection.class, CollectionUtilities.createHashSet(new String[] { "add", "addAll", "clear", "remove", "removeAll", "retainAll", "set" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

        // Shouldn't operate directly on the Matrix object.
        cSuppressMethods.put(Matrix.class, CollectionUtilities.createHashSet(new String[] { "PROP_matrix" })); //$NON-NLS-1$
    }

    /**
     * Returns whether or not a method should be suppressed from view.
     * 
     * @param clazz the class where the method is found
     * @param method the method at hand
     * @param suppressedMethodNames names and signatures already suppressed
     * @return true if the method should be suppressed, false if otherwise
     */
    public static boolean isSuppressed(Class<?> clazz, BoundMethod method, Collection<String> suppressedMethodNames) {
        // Automatically removed from any listings.
        String methodName = method.getName();
        // A method is hidden in any of these cases: its name contains "XML" or starts with '_';
        // its signature was already listed; it is the no-argument getter or one-argument setter of
        // a listed property; or the table names it for the class or a supertype.
        if (methodName.contains("XML") || methodName.startsWith("_") || suppressedMethodNames.contains(method.getSignature())) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return true;
        }

        // If we are a property method, get out.
        if (suppressedMethodNames.contains("PROP_" + methodName)) { //$NON-NLS-1$
            // Accessor names with other parameter counts stay visible.
            if (methodName.startsWith("set") && method.getParameterTypes().size() == 1) { //$NON-NLS-1$
                return true;
            } else if (method.getParameterTypes().isEmpty()) {
                return true;
            }
        }

        // If we're in the suppressed map, bail.
        if (cSuppressMethods == null) {
            initializeSuppression();
        }

        for (Map.Entry<Class<?>, HashSet<String>> entry : cSuppressMethods.entrySet()) {
            if (entry.getKey().isAssignableFrom(clazz) && entry.getValue().contains(methodName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns whether or not a property should be suppressed from view.
     * 
     * @param clazz the class where the property is found
     * @param prop the property at hand
     * @param suppressedMethodNames names already suppressed
     * @return true if the property should be suppressed, false if otherwise
     */
    public static boolean isSuppressed(Class<?> clazz, BoundProperty prop, Collection<String> suppressedMethodNames) {
        // The check is on "PROP_" plus the name and is case-sensitive, so a property whose name
        // contains "xML" is hidden.
        String propName = "PROP_" + prop.getName();
        if (propName.contains("xML") || suppressedMethodNames.contains(propName)) {
            return true;
        }

        if (cSuppressMethods == null) {
            initializeSuppression();
        }

        for (Map.Entry<Class<?>, HashSet<String>> entry : cSuppressMethods.entrySet()) {
            if (entry.getKey().isAssignableFrom(clazz) && entry.getValue().contains(propName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Static members are shown in italics, and fields are marked read-only.
     */
    private void gatherStaticCompletions(String prefix, BoundType parent, List<AbstractCompletion> completions) {
        // Static variables.
        for (BoundVariable var : parent.getPublicStaticVariables()) {
            if (StringUtilities.startsWithIgnoreCase(var.getName(), prefix)) {
                VariableCompletion vc = new VariableCompletion(this, var.getName(), var.getType().getSimpleNameHTML() + " <i>ro</i>") { //$NON-NLS-1$
                    /*
                     * @see org.fife.ui.autocomplete.VariableCompletion#getName()
                     */
                    @Override
                    public String getName() {
                        return "<i>" + super.getName() + "</i>"; //$NON-NLS-1$ //$NON-NLS-2$
                    };
                };

                vc.setShortDescription(var.getDocumentation());

                completions.add(vc);
            }
        }

        // Static methods.
        for (BoundMethod method : parent.getPublicStaticMethods()) {
            if (StringUtilities.startsWithIgnoreCase(method.getName(), prefix)) {
                FunctionCompletion fc = new SmartFunctionCompletion(this, method) {
                    /*
                     * @see org.fife.ui.autocomplete.SmartFunctionCompletion#getName()
                     */
                    @Override
                    public String getName() {
                        return "<i>" + super.getName() + " </i>"; //$NON-NLS-1$ //$NON-NLS-2$
                    }
                };

                completions.add(fc);
            }
        }
    }

    /**
     * Lists bound variables and closures, except names starting with "__", then statically
     * imported methods from the preamble, then Sytalin and Model members under headings.
     */
    private void gatherContextCompletions(String prefix, List<AbstractCompletion> completions, Set<String> suppressedMethodNames) {
        List<VariableCompletion> contextVars = CollectionUtilities.createArrayList();
        List<FunctionCompletion> contextClosures = CollectionUtilities.createArrayList();
        for (String var : binding.getVariables()) {
            if (StringUtilities.startsWithIgnoreCase(var, prefix)) {
                // Exceptions include anything that begins with __.
                if (!var.startsWith("__")) { //$NON-NLS-1$
                    Class<?> type = binding.getVariableType(var);

                    if (Closure.class.isAssignableFrom(type)) {
                        Closure val = (Closure) binding.getVariableValue(var);

                        FunctionCompletion fc = new FunctionCompletion(this, var, "void"); //$NON-NLS-1$

                        // Closure parameter types fill the parameter list; a null array leaves it
                        // unset.
                        Class[] params = val.getParameterTypes();
                        if (params != null) {
                            List<ParameterizedCompletion.Parameter> list = CollectionUtilities.createArrayList();
                            for (Class<?> param : params) {
                                list.add(new ParameterizedCompletion.Parameter(param.getSimpleName(), null));
                            }

                            fc.setParams(list);
                        }

                        ScriptVisible annotation = type.getAnnotation(ScriptVisible.class);
                        if (annotation != null) {
                            fc.setShortDescription(annotation.doc());
                        }

                        contextClosures.add(fc);
                    } else {
                        VariableCompletion vc = new VariableCompletion(this, var, type.getSimpleName() + " <i>ro</i>"); //$NON-NLS-1$

                        ScriptVisible annotation = type.getAnnotation(ScriptVisible.class);
                        if (annotation != null) {
                            vc.setShortDescription(annotation.doc());
                        }

                        contextVars.add(vc);
                    }
                }
            }
        }

        // Import static closures, too: Scan the import statements.
        BufferedReader reader = new BufferedReader(new StringReader(binding.getPreamble()));
        String line = null;
        // The typed prefix is matched case-insensitively against the imported member name, which
        // may continue with anything but a dot.
        Pattern staticImportPattern = Pattern.compile("\\s*import static\\s+(.*)[.](" + prefix + "(?:[^.]*?));?", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$ //$NON-NLS-2$
        Matcher matcher;
        try {
            while ((line = reader.readLine()) != null) {
                matcher = staticImportPattern.matcher(line);
                if (matcher.matches()) {
                    BoundType parent = BoundType.get(Class.forName(matcher.group(1)));

                    // Get out the operative Methods. Hope for the best.
                    for (BoundMethod method : parent.getPublicStaticMethods()) {
                        if (method.getName().equalsIgnoreCase(matcher.group(2))) {
                            FunctionCompletion fc = new SmartFunctionCompletion(this, method);

                            contextClosures.add(fc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SoftException.raise(e);
        }

        // Sort these.
        Collections.sort(contextVars);
        Collections.sort(contextClosures);

        // Get out the model and sytalin methods, too.
        List<AbstractCompletion> sytalinCompletions = CollectionUtilities.createArrayList();
        List<AbstractCompletion> modelCompletions = CollectionUtilities.createArrayList();

        // Model is gathered before Sytalin and before the variables are added. So a Sytalin
        // member with the same signature is left out, and so is a variable named like a Model or
        // Sytalin property.
        if (binding.getVariableValue("model") != null) { //$NON-NLS-1$
            gatherCompletions(prefix, BoundType.get(Model.class), modelCompletions, suppressedMethodNames, false);
        }
        if (binding.getVariableValue("sytalin") != null) { //$NON-NLS-1$
            gatherCompletions(prefix, BoundType.get(Sytalin.class), sytalinCompletions, suppressedMethodNames, false);
        }

        // Finally, thread these in.
        for (VariableCompletion comp : contextVars) {
            if (!suppressedMethodNames.contains("PROP_" + comp.getName())) {
                completions.add(comp);
            }
        }

        for (FunctionCompletion comp : contextClosures) {
            completions.add(comp);
        }

        // Add headed sections for the Sytalin and model completions.
        if (!sytalinCompletions.isEmpty()) {
            completions.add(new TitleCompletion(this, Messages.getString("SytalinCompletionProvider_SytalinAutocompleteHeading")));
            completions.addAll(sytalinCompletions);
        }

        if (!modelCompletions.isEmpty()) {
            completions.add(new TitleCompletion(this, Messages.getString("SytalinCompletionProvider_ModelAutocompleteHeading")));
            completions.addAll(modelCompletions);
        }
    }

    /**
     * Object to represent an automatic title creation.
     */
    public static class TitleCompletion extends AbstractCompletion {
        /**
         * Constructor.
         * 
         * @param cp the completion provider creating the completion
         * @param title text for the title
         */
        public TitleCompletion(CompletionProvider cp, String title) {
            // A heading row in the list; its empty replacement text means picking it inserts
            // nothing.
            super(cp);
            this.title = title;
        }

        /*
         * @see org.fife.ui.autocomplete.Completion#getReplacementText()
         */
        public String getReplacementText() {
            return "";
        }

        /*
         * @see org.fife.ui.autocomplete.AbstractCompletion#getSummary()
         */
        public String getSummary() {
            return title;
        }

        final String title;
    }

    /**
     * Returns null for every parameter, so no list of parameter choices is offered.
     */
    public ParameterChoicesProvider getParameterChoicesProvider() {
        return new ParameterChoicesProvider() {
            public List<Completion> getParameterChoices(JTextComponent tc, ParameterizedCompletion.Parameter param) {
                return null;
            }
        };
    }
}
