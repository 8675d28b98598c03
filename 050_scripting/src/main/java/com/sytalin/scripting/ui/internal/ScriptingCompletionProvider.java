package com.sytalin.scripting.ui.internal;

import com.sytalin.canvas.core.api.QMatrixViewCanvasObject;
import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.core.iapi.QSelectionTypeRegistry;
import com.sytalin.scripting.core.sapi.ConcreteTypes;
import com.sytalin.scripting.core.sapi.FormulaSelection;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.MatrixChartOrTableView;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.SytalinScript;
import com.sytalin.scripting.core.sapi.SList;
import com.sytalin.scripting.core.sapi.View;
import com.sytalin.scripting.core.sapi.ViewSelection;
import com.sytalin.scripting.core.sapi.impl.HasPageAxis;
import com.sytalin.scripting.core.sapi.impl.InvalidSelectionException;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.sytalin.scripting.core.sapi.impl.PresentationImpl;
import com.sytalin.scripting.core.sapi.impl.ViewWrapperRegistry;
import com.sytalin.ui.internal.widgets.TitleCompletion;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.scripting.core.api.ScriptVisible;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;
import com.dornelix.scripting.core.iapi.types.BoundMethod;
import com.dornelix.scripting.core.iapi.types.BoundMethodSynthetic;
import com.dornelix.scripting.core.iapi.types.BoundProperty;
import com.dornelix.scripting.core.iapi.types.BoundPropertySynthetic;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.AbstractCompletion;
import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.ParameterChoicesProvider;
import org.fife.ui.autocomplete.ParameterizedCompletion;
import org.fife.ui.autocomplete.VariableCompletion;

public class ScriptingCompletionProvider extends DefaultCompletionProvider {
	/**
	 * Queried on every use, so completions follow the current binding.
	 */
	final Supplier<XGroovyContext> binding;
	private final static Color cFunctionBackground = UIManager.getColor("panelBackground");

	/* Suppression rules */
	private static HashMap<Class<?>, Set<String>> cSuppressMethods = null;
	private static boolean SUPPRESS_DEPRECATION = true;

	/**
	 * The flag is static, so this affects every provider, and nothing here turns it back on.
	 */
	public static void unsuppressDeprecation() {
		SUPPRESS_DEPRECATION = false;
	}

	/**
	 * Method rules hold plain names and property rules hold PROP_ names, both kept in one set per
	 * class. The map is built on first use.
	 */
	private static void initializeSuppression() {
		cSuppressMethods = new HashMap<>();
		// Suppress from Object methods that we see as unhelpful
		cSuppressMethods.put(Object.class, Set.of("equals", "hashCode", "leftShift", "getAt", "notify", "wait",
				"notifyAll", "getClass", "PROP_class"));
		// Suppress mutating methods on Range
		cSuppressMethods.put(Range.class, Set.of("add", "addAll", "clear", "remove", "removeAll", "retainAll"));
		// Suppress mutating methods on ViewSelection
		cSuppressMethods.put(ViewSelection.class, Set.of("add", "addAll", "clear", "remove", "removeAll", "retainAll",
				"removeIf", "set"));
		// Suppress mutating methods on FormulaSelection
		cSuppressMethods.put(FormulaSelection.class, Set.of("add", "addAll", "clear", "remove", "removeAll", "retainAll",
				"removeIf", "set"));
		// Suppress Property couped with "matrix"
		cSuppressMethods.put(Matrix.class, Set.of("PROP_matrix"));
		cSuppressMethods.put(HasPageAxis.class, Set.of("PROP_categorySlicer", "PROP_pageAxis", "addCategoryToSlicer"));
		// Suppress PROP_projection and PROP_fullProjection and PROP_view
		cSuppressMethods.put(MatrixChartOrTableView.class,
				Set.of("PROP_projection", "PROP_fullProjection", "PROP_view"));
		cSuppressMethods.put(Model.class, Set.of("delete"));
	}

	/**
	 * Hides a method when its name contains 'XML' or starts with '_', when the same signature was
	 * already listed, or when it is deprecated while deprecation is suppressed. It also hides a
	 * one-argument setter or no-argument accessor of a listed property, and any name in a class
	 * rule for a supertype of clazz.
	 */
	public static boolean isSuppressed(Class<?> clazz, BoundMethod method, Collection<String> suppressedMethodNames) {
		// Hide specific methods (usually equals, hashCode, and the like)
		String methodName = method.getName();
		if (methodName.contains("XML") || methodName.startsWith("_") || suppressedMethodNames
				.contains(method.getSignature()))
			return true;

		// Hide all deprecated methods
		if (SUPPRESS_DEPRECATION && method.isDeprecated())
			return true;

		// Hide setters and accessors for already-referenced properties
		if (suppressedMethodNames.contains("PROP_" + methodName)) {
			if (methodName.startsWith("set") && method.getParameterTypes().size() == 1)
				return true;
			if (method.getParameterTypes().isEmpty())
				return true;
		}

		// Try all additional, class-specific rules
		if (cSuppressMethods == null)
			initializeSuppression();
		for (Map.Entry<Class<?>, Set<String>> entry : cSuppressMethods.entrySet()) {
			// Rules reach subclasses as well, since the key class is tested with isAssignableFrom.
			if (entry.getKey().isAssignableFrom(clazz) && entry.getValue().contains(methodName))
				return true;
		}

		return false;
	}

	/**
	 * Properties are matched as 'PROP_' plus their name, so only the PROP_ entries of the class
	 * rules apply to them.
	 */
	public static boolean isSuppressed(Class<?> clazz, BoundProperty prop, Collection<String> suppressedMethodNames) {
		// Hide specific methods (usually equals, hashCode, and the like)
		String propName = "PROP_" + prop.getName();
		if (propName.contains("xML") || suppressedMethodNames.contains(propName))
			return true;

		// Hide all deprecated methods
		if (SUPPRESS_DEPRECATION && prop.isDeprecated())
			return true;

		// Try all additional, class-specific rules
		if (cSuppressMethods == null)
			initializeSuppression();
		for (Map.Entry<Class<?>, Set<String>> entry : cSuppressMethods.entrySet()) {
			if (entry.getKey().isAssignableFrom(clazz) && entry.getValue().contains(propName))
				return true;
		}

		return false;
	}

	// CHECKSTYLE:OFF
	public ScriptingCompletionProvider(final Supplier<XGroovyContext> binding) {
		this.binding = binding;
		// Pops up automatically after '.', but not on letters.
		setAutoActivationRules(false, ".");
		setParameterizedCompletionParams('(', ", ", ')');
		setListCellRenderer(new CompletionCellRenderer() {
			// Indent every entry with leading spaces
			@Override
			public void setText(String text) {
				super.setText("<html><nobr>&nbsp;&nbsp;&nbsp;" + text);
			}

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
				// Reset for function completions
				setPreferredSize(null);
				return super.getListCellRendererComponent(list, value, index, selected, hasFocus);
			}

			@Override
			protected void prepareForFunctionCompletion(JList list, FunctionCompletion fc, int index, boolean selected,
					boolean hasFocus) {
				super.prepareForFunctionCompletion(list, fc, index, selected, hasFocus);
				if (!selected) {
					// Make function background color something special
					setBackground(cFunctionBackground);
				}
			}

			@Override
			protected void prepareForOtherCompletion(JList list, Completion c, int index, boolean selected, boolean hasFocus) {
				if (c instanceof TitleCompletion) {
					// Bold concrete type headings
					super.setText("<html><nobr><b>" + c.getSummary() + "</b>");
				} else {
					super.prepareForOtherCompletion(list, c, index, selected, hasFocus);
				}
			}

			@Override
			protected void prepareForVariableCompletion(JList list, VariableCompletion vc, int index, boolean selected,
					boolean hasFocus) {
				super.prepareForVariableCompletion(list, vc, index, selected, hasFocus);
			}
		});
	}

	@Override
	public boolean isAutoActivateOkay(JTextComponent comp) {
		// The pipe state is taken one past the caret so that the character at the caret is
		// included. This lets the popup open while a pipe selection is typed.
		return super.isAutoActivateOkay(comp) || inPipes(comp, comp.getCaretPosition() + 1);
	}

	/*
	 *
	 * Basic context analysis
	 *
	 */

	/**
	 * The kinds of identifier a context-sensitive location in Groovy code can be. This excludes method arguments and the
	 * left side of an assignment.
	 */
	public enum IdentifierKind {
		/**
		 * The identifier is a variable or method
		 */
		VariableOrMethod,
		/**
		 * The identifier is the name of a Java class
		 */
		Class,
		/**
		 * The identifier is the empty string and represents the top-level namespace
		 */
		Context
	}

	/**
	 * Represents an identifier in a context-sensitive location in Groovy code.
	 */
	public abstract class Identifier {
		private String name;
		private int start;

		protected Identifier(final String name, final int start) {
			this.name = name;
			this.start = start;
		}

		/**
		 *
		 * @return the kind of the identifier
		 */
		public abstract IdentifierKind getKind();

		/**
		 *
		 * @return the name of the variable or method
		 */
		public String getName() {
			return name;
		}

		/**
		 *
		 * @return {@code 0}-based inclusive offset of the identifier
		 */
		public int getStart() {
			return start;
		}
	}

	/**
	 * Represents an identifier that is a variable reference or method in a context-sensitive location in Groovy code.
	 */
	public class VariableOrMethod extends Identifier {
		/**
		 * Creates a new VariableOrMethod.
		 */
		public VariableOrMethod(final String name, final int start) {
			super(name, start);
		}

		@Override
		public IdentifierKind getKind() {
			return IdentifierKind.VariableOrMethod;
		}
	}

	/**
	 * Represents an identifier whose type is known in a context-sensitive location in Groovy code.
	 */
	public class ClassIdentifier extends Identifier {
		private BoundType clazz;
		private boolean isStatic;
		private boolean isChild;

		/**
		 * Creates a new ClassIdentifier based on the type simple name.
		 * 
		 * @param clazz
		 *            the class this represents, or {@code null} if unknown
		 * @param start
		 *            {@code 0}-based inclusive offset of class identifier
		 */
		public ClassIdentifier(final BoundType clazz, final int start) {
			// clazz must not be null here, since its simple name is read.
			this(clazz.getSimpleName(), clazz, false, false, start);
		}

		/**
		 * Creates a new ClassIdentifier.
		 * 
		 * @param name
		 *            the text of this class identifier - this may be different than the class simple name
		 * @param clazz
		 *            the class this represents, or {@code null} if unknown
		 * @param isStatic
		 *            {@code true} if this class represents a static path through the hierarchy, {@code false} if it
		 *            represents an object instance
		 * @param isChild
		 *            if this ClassIdentifier represents a path through the class hierarchy, {@code true} indicates that
		 *            it does so through a child link, {@code false} otherwise
		 * @param start
		 *            {@code 0}-based inclusive offset of class identifier
		 */
		public ClassIdentifier(final String name, final BoundType clazz, final boolean isStatic, final boolean isChild, final int start) {
			super(name, start);
			this.clazz = clazz;
			this.isStatic = isStatic;
			this.isChild = isChild;
		}

		@Override
		public IdentifierKind getKind() {
			return IdentifierKind.Class;
		}

		/**
		 *
		 * @return the bound type of this class identifier
		 */
		public BoundType getBoundType() {
			return clazz;
		}

		/**
		 *
		 * @return {@code true} if the class identifier represents a static path through the hierarchy
		 */
		public boolean isStatic() {
			return isStatic;
		}

		/**
		 *
		 * @return {@code true} if the ClassIdentifer represents a path through the class hierarchy through a child link,
		 *         {@code false} otherwise
		 */
		public boolean isChild() {
			return isChild;
		}

		/**
		 * Gets this class identifier as a dynamic (non-static) access to whatever it originally represented.
		 */
		public ClassIdentifier asDynamic() {
			return new ClassIdentifier(getName(), clazz, false, isChild, getStart());
		}

		/**
		 * Gets this class identifier as a child (such as in an explicit cast).
		 */
		public ClassIdentifier asChild() {
			return new ClassIdentifier(getName(), clazz, isStatic, true, getStart());
		}

		/**
		 * Creates a variation of this class identifier with a different start offset
		 *
		 * @param other
		 *            the {@code ClassIdentifier} whose start offset we will use
		 */
		public ClassIdentifier newStart(final ClassIdentifier other) {
			return new ClassIdentifier(getName(), clazz, isStatic, isChild, other.getStart());
		}

	}

	/**
	 * The class identifier representing the top-level context
	 */
	public final Context cContext = new Context();

	/**
	 * Represents the top-level context of the Groovy environment.
	 */
	public class Context extends ClassIdentifier {
		/**
		 * Creates a new Context.
		 */
		public Context() {
			super("", null, false, false, 0);
		}

		/**
		 * {@inheritDoc} This will always be {@link IdentifierKind#Context} for {@link Context} instances.
		 */
		@Override
		public IdentifierKind getKind() {
			return IdentifierKind.Context;
		}
	}

	/**
	 * Finds the identifier ending at offset, walking left. Angle brackets are counted so that
	 * generic arguments such as List<String> stay part of the name, and an unmatched '<' gives
	 * null. 'new Type(' yields the constructed class as an instance. Reaching the document start
	 * with balanced brackets treats everything from 0 as the name.
	 */
	private Identifier getIdentifierBefore(final JTextComponent comp, int offset) {
		int brackets = 0;
		int start;
		for (start = offset; start > 0; start--) {
			switch (getCharacterAt(comp, start - 1)) {
			case '>':
				brackets++;
				break;
			case '<':
				if (--brackets < 0)
					return null;
				break;
			case '.':
				// A dot at offset 0 has no receiver.
				if (start == 1)
					return null;
				if (brackets == 0 && getCharacterAt(comp, start - 2) == ')')
					// Could easily just recurse, but this is not that common a case
					return id(comp, offset);
				break;
			case ' ':
			case '\t':
				if (brackets == 0 && start < offset) {
					// s is one past the last non-blank character before the blank, so the three
					// characters ending at s - 1 are tested for 'new'.
					int s = burnWhitespace(comp, start, false, true) + 1;
					if (s > 2 && getTextAt(comp, s - 3, s - 1).equals("new")) {
						// Steps over one blank after 'new'. The type name runs up to the next '('.
						s++;
						offset = scanForward(comp, offset - 1, '(');
						if (offset == -1)
							return null;
						String name = getTextAt(comp, s, offset - 1);
						BoundType type = getClassFor(comp, name);
						if (type == null)
							return null;
						return new ClassIdentifier(name, type, false, false, s);
					}
				}
			// Falls through on purpose: a blank outside angle brackets ends the identifier like
			// any other non-identifier character.
			default:
				if (!isValidChar(getCharacterAt(comp, start - 1)) && brackets <= 0) {
					// A '(' right after the name makes it a call, which is never resolved as a
					// class.
					if (getCharacterAt(comp, offset) == '(')
						return id(comp, offset);
					return idClass(comp, start, offset);
				}
			}
		}
		if (brackets == 0)
			return idClass(comp, 0, offset < 0 ? 0 : offset);
		return null;
	}

	/**
	 * The run of identifier characters ending at offset, or null when that run is empty.
	 */
	private Identifier id(final JTextComponent comp, final int offset) {
		int start;
		for (start = offset; start > 0 && isValidChar(getCharacterAt(comp, start - 1)); start--) {
			/* Keep going */}
		if (start == offset)
			return null;
		return new VariableOrMethod(getTextAt(comp, start, offset - 1), start);
	}

	/**
	 * Resolves start..offset-1 as a class name, falling back to a variable or method. An empty
	 * name is the top-level context at the document start or after an operator or opening bracket.
	 */
	private Identifier idClass(final JTextComponent comp, final int start, final int offset) {
		if (start == offset) {
			if (getCharacterAt(comp, start) == '.' || getCharacterAt(comp, start) == '?')
				// We're just a "detached" dot - bad syntax.
				return null;
			if (start == 0 || isContextCharacter(getCharacterAt(comp, start - 1)))
				return cContext;
			else
				return null;
		}
		String name = getTextAt(comp, start, offset - 1);
		BoundType type = getClassFor(comp, name);
		return type == null ? id(comp, offset) : new ClassIdentifier(name, type, true, false, start);
	}

	/**
	 * Characters after which an empty name means the top-level namespace rather than a member
	 * access.
	 */
	private boolean isContextCharacter(final char ch) {
		if (Character.isWhitespace(ch))
			return true;
		switch (ch) {
		case '!':
		case '%':
		case '&':
		case '(':
		case '*':
		case '+':
		case ',':
		case '-':
		case '/':
		case ';':
		case '=':
		case '[':
		case '{':
		case '^':
			return true;
		default:
			return false;
		}
	}

	/**
	 * Steps one character in the given direction, then keeps going over blanks, stopping at a
	 * newline unless includeNewlines is set. Returns the first non-blank offset, or the boundary
	 * reached: at most 0 going back, at least the document length going forward. Offset 0 is never
	 * inspected going back. Callers add 1 to reach the start of the following token.
	 */
	private int burnWhitespace(final JTextComponent comp, int offset, final boolean includeNewlines,
			final boolean backwards) {
		do {
			if (backwards) {
				offset--;
				if (offset <= 0)
					return offset;
			} else {
				offset++;
				if (offset >= comp.getDocument().getLength())
					return offset;
			}
		} while (Character.isWhitespace(getCharacterAt(comp, offset)) && (includeNewlines || getCharacterAt(comp, offset) != '\n'));
		return offset;
	}

	/**
	 * Searches strictly after offset; returns -1 if goal is not found before the end.
	 */
	private int scanForward(final JTextComponent comp, final int offset, final char goal) {
		for (int location = offset + 1; location < comp.getDocument().getLength(); location++) {
			if (getCharacterAt(comp, location) == goal)
				return location;
		}
		return -1;
	}

	/**
	 * Returns the first close not matched by an open after offset. For 'f(a(b))' started at the
	 * first '(', it returns the last ')', at index 6.
	 */
	private int scanForward(final JTextComponent comp, final int offset, final char open, final char close) {
		int nesting = 0;
		for (int location = offset + 1; location < comp.getDocument().getLength(); location++) {
			if (getCharacterAt(comp, location) == open)
				nesting++;
			else if (getCharacterAt(comp, location) == close) {
				if (nesting == 0)
					return location;
				nesting--;
			}
		}
		return -1;
	}

	/**
	 * Finds the next goal outside any bracket pair. open and close are paired by index, and while
	 * nested only the outermost bracket kind is counted. In 'f(b, c), d' the comma after ')' is
	 * returned.
	 */
	private int scanForward(final JTextComponent comp, final int offset, final char goal, final String open,
			final String close) {
		int nesting = 0;
		int nestIndex = -1;
		for (int location = offset + 1; location < comp.getDocument().getLength(); location++) {
			char ch = getCharacterAt(comp, location);
			if (nesting > 0) {
				if (ch == open.charAt(nestIndex))
					nesting++;
				else if (ch == close.charAt(nestIndex))
					nesting--;
			} else if ((nestIndex = open.indexOf(ch)) != -1)
				nesting++;
			else if (ch == goal)
				return location;
		}
		return -1;
	}

	/**
	 * Searches strictly before offset; returns -1 if goal is not found.
	 */
	private int scanBackwards(final JTextComponent comp, final int offset, final char goal) {
		for (int location = offset - 1; location >= 0; location--) {
			if (getCharacterAt(comp, location) == goal)
				return location;
		}
		return -1;
	}

	/**
	 * Counts occurrences of open as nesting and returns the first close at nesting zero. Callers
	 * pass '(' as close and ')' as open to find an opening bracket.
	 */
	private int scanBackwards(final JTextComponent comp, final int offset, final char close, final char open) {
		int nesting = 0;
		for (int location = offset - 1; location >= 0; location--) {
			if (getCharacterAt(comp, location) == open)
				nesting++;
			else if (getCharacterAt(comp, location) == close) {
				if (nesting == 0)
					return location;
				nesting--;
			}
		}
		return -1;
	}

	/**
	 * end is exclusive, unlike getTextAt. Both reuse the segment seg and turn a bad offset into a
	 * RuntimeException.
	 */
	private String getString(final JTextComponent comp, final int start, final int end) {
		Document doc = comp.getDocument();
		try {
			doc.getText(start, end - start, seg);
			return seg.toString();
		} catch (BadLocationException ble) {
			throw new RuntimeException(ble);
		}
	}

	/**
	 * Throws a RuntimeException for an offset outside the document, so callers must bound their
	 * offsets first.
	 */
	private char getCharacterAt(final JTextComponent comp, final int offset) {
		Document doc = comp.getDocument();
		try {
			doc.getText(offset, 1, seg);
			return seg.first();
		} catch (BadLocationException ble) {
			throw new RuntimeException(ble);
		}
	}

	/**
	 * end is inclusive, so getTextAt(comp, 2, 4) reads three characters.
	 */
	private String getTextAt(final JTextComponent comp, final int start, final int end) {
		Document doc = comp.getDocument();
		try {
			doc.getText(start, end - start + 1, seg);
			return seg.toString();
		} catch (BadLocationException ble) {
			throw new RuntimeException(ble);
		}
	}

	/*
	 *
	 * Basic type analysis
	 *
	 */

	/**
	 * Get the class to which a particular name is bound.
	 *
	 * @param name
	 *            the name to look up
	 *
	 * @return the bound type, or <code>null</code> if it has not been bound
	 */
	protected BoundType getClassFor(final JTextComponent comp, final String name) {
		String imports = "";
		// find import statements that are valid (have nothing but
		// whitespace before the statement), and add them
		for (int begin = 0; begin < comp.getDocument().getLength(); begin++) {
			if (identifierIsAt(comp, "import", begin)) {
				int startOfLine = burnWhitespace(comp, begin, false, true);
				// A negative start means the import begins the document, which counts as a line
				// start.
				if (startOfLine >= 0 && getCharacterAt(comp, startOfLine) != '\n') {
					continue;
				}
				int location;
				// Only identifier characters, '.', '*' and blanks may follow 'import'; the whole
				// line, newline included, is then added. An import on a last line with no newline
				// is not collected, because scanForward returns -1.
				for (location = begin + 6; location < scanForward(comp, begin, '\n'); location++) {
					char ch = getCharacterAt(comp, location);
					if (!isValidChar(ch) && ch != '.' && ch != '*' && !Character.isWhitespace(ch))
						break;
				}
				if (location == scanForward(comp, begin, '\n')) {
					try {
						imports += comp.getText(begin, scanForward(comp, begin, '\n') - begin + 1);
					} catch (BadLocationException ble) {
						throw new RuntimeException(ble);
					}
				}
			}
		}
		return XGroovyFactory.cInstance.getClassForString(binding.get(), name, new String[] { imports });
	}

	/**
	 * Try to figure out the most enclosed type at the given position in the code.
	 *
	 * @param position
	 *            the position to begin looking
	 * @param enclosed
	 *            {@code true} if we should look to any containing context, {@code false} to just examine the immediate
	 *            type
	 *
	 * @return a {@link ClassIdentifier} representing the type, if one was found.
	 */
	protected ClassIdentifier getTypeAt(final JTextComponent comp, final int position, final boolean enclosed) {
		ClassIdentifier immediateType = getImmediateTypeAt(comp, position);
		if (!enclosed || immediateType == null || immediateType == cContext)
			return immediateType;
		int prev = burnWhitespace(comp, immediateType.getStart(), false, true);
		ClassIdentifier pType = null;
		ClassIdentifier str;
		switch (getCharacterAt(comp, prev)) {
		// When neither side is a String this falls through to '-', so '+' also gets numeric
		// widening.
		case '+':
			// either string concatenation or arithmetic
			pType = getTypeAt(comp, burnWhitespace(comp, prev, false, true) + 1, true);
			if (pType == null)
				return immediateType;
			str = coerce(String.class, pType, immediateType);
			if (str != null)
				return str;
		case '-':
			if (pType == null)
				pType = getTypeAt(comp, (prev = burnWhitespace(comp, prev, false, true)) + 1, true);
			// An empty operand before '-' makes it a unary minus, as in 'x + -3'. The type is then
			// combined with the operand across the operator further left.
			if (pType == cContext) {
				pType = getTypeAt(comp, burnWhitespace(comp, prev, false, true) + 1, true);
				switch (getCharacterAt(comp, prev)) {
				case '+':
					// here on a new type
					if (pType == null)
						return immediateType;
					str = coerce(String.class, pType, immediateType);
					if (str != null)
						return str;
				case '-':
				case '*':
				case '/':
					return numericCoercion(pType, immediateType);
				default:
					return immediateType;
				}
			}
		case '*':
		case '/':
			if (pType == null)
				pType = getTypeAt(comp, burnWhitespace(comp, prev, false, true) + 1, true);
			return numericCoercion(pType, immediateType);
		case '<':
			// it could be a '..<' for a range, hence this fall through and it will
			// rangeify in the '.' case.
			if (prev > 0 && getCharacterAt(comp, prev - 1) == '.')
				prev--;
		case '.':
			if (prev > 0 && getCharacterAt(comp, prev - 1) == '.') {
				pType = getTypeAt(comp, prev - 1, false);
				// Integer bounds give an IntRange; other bounds give a Range bound to their least
				// common superclass.
				if (pType != null && pType != cContext) {
					BoundType rangeBinding = autobox(pType).getBoundType()
							.leastCommonSuperClass(immediateType.getBoundType());
					BoundType rangeType = Integer.class == rangeBinding.getBaseClass()
							? BoundType.get(IntRange.class)
							: BoundType.get(Range.class, rangeBinding);
					return new ClassIdentifier(rangeType, pType.getStart());
				}
			}
		default:
			return immediateType;
		}
	}

	/**
	 * Returns whichever operand has the wrapper type clazz, checking the left one first. A match
	 * on the right is moved to the left operand's start, so the result spans the whole expression.
	 */
	private ClassIdentifier coerce(final Class<?> clazz, final ClassIdentifier first, final ClassIdentifier second) {
		if (first != null && first != cContext
				&& clazz == ObjectUtilities.getWrapperClass(first.getBoundType().getBaseClass()))
			return first;
		if (second != null && second != cContext
				&& clazz == ObjectUtilities.getWrapperClass(second.getBoundType().getBaseClass()))
			return first == null ? second : second.newStart(first);
		return null;
	}

	/**
	 * Double beats Float, which beats Long. With none of these the right operand's type is kept,
	 * so int * int stays int.
	 */
	private ClassIdentifier numericCoercion(final ClassIdentifier first, final ClassIdentifier second) {
		ClassIdentifier num = coerce(Double.class, first, second);
		if (num == null)
			num = coerce(Float.class, first, second);
		if (num == null)
			num = coerce(Long.class, first, second);
		return num == null ? second : num;
	}

	/**
	 * Determines the type of the expression immediately before the given position, such as whatever was just before a dot
	 * character.
	 *
	 * @return {@link ClassIdentifier} representing the type, or <code>null</code> if no identity could be divined
	 */
	protected ClassIdentifier getImmediateTypeAt(final JTextComponent comp, int position) {
		boolean isMethod = false;

		if (position > 0) {
			char c = getCharacterAt(comp, position - 1);
			// '?.' safe navigation and '*.' spread are stepped over to reach the receiver.
			if (c == '.') {
				if (--position > 0)
					c = getCharacterAt(comp, position - 1);
				else
					c = '\0';
				if (c == '?') {
					if (--position > 0)
						c = getCharacterAt(comp, position - 1);
					else
						c = '\0';
				}
				// A spread over an Iterable yields its element type, marked as a child.
				if (c == '*') {
					position--;
					ClassIdentifier type = getImmediateTypeAt(comp, position);
					if (type == null || type == cContext)
						return type;
					if (Iterable.class.isAssignableFrom(type.getBoundType().getBaseClass()))
						return new ClassIdentifier(type.getBoundType().bindAtLevel(Iterable.class, 0), type.getStart()).asChild();
				}
			}

			// A ')' is a call when an identifier or '>' precedes the matching '('. Otherwise it
			// closes a parenthesized expression or a cast.
			if (c == ')') {
				int close = position - 1;
				// From the last ')' of 'f(g(x))', at index 6, this finds the '(' at index 1.
				position = scanBackwards(comp, position - 1, '(', ')');
				if (position == -1)
					return null;
				if (position == 0 || (!isValidChar(getCharacterAt(comp, position - 1))
						&& getCharacterAt(comp, position - 1) != '>')) {
					ClassIdentifier cast = explicitCast(comp, position);
					if (cast != null)
						return cast;
					return getTypeAt(comp, close, true);
				} else {
					isMethod = true;
				}
			} else if (c == '|' && position > 1) {
				int start = scanBackwards(comp, position - 2, '|');
				if (start == -1)
					return null;
				ModelImpl model = (ModelImpl) binding.get().getVariableValue("model");
				if (model != null) {
					String name = getString(comp, start + 1, position - 1);
					Object value;
					try {
						// An invalid selection is not an error here; the registry lookup takes
						// over.
						value = model.getSelection(name);
					} catch (InvalidSelectionException e) {
						value = null;
					}
					Class<?> clazz;
					if (value != null)
						clazz = value.getClass();
					else
						clazz = QSelectionTypeRegistry.cInstance.findSelectionType(name);
					if (clazz != null)
						return new ClassIdentifier(BoundType.get(clazz), start);
				}
				return null;
			} else if (c == ']') {
				ClassIdentifier arg = getTypeAt(comp, position - 1, true);
				int end = position - 1;
				position = scanBackwards(comp, position - 1, '[', ']');
				if (position == -1)
					return null;
				int testForEmpty = burnWhitespace(comp, position, true, false);
				if (testForEmpty == end)
					return new ClassIdentifier(BoundType.get(List.class), position);
				// '[:]' is recognized when the colon is the only non-blank character inside the
				// brackets.
				if (getCharacterAt(comp, testForEmpty) == ':'
						&& burnWhitespace(comp, end, true, true) == testForEmpty)
					return new ClassIdentifier(BoundType.get(Map.class), position);

				ClassIdentifier type = getImmediateTypeAt(comp, position);
				if (type != null && arg != cContext) {
					if (type == cContext) {
						int start = position;
						// Commas and colons inside nested brackets are skipped, so only top-level
						// entries count. A colon before the closing bracket marks a map literal.
						int colon = scanForward(comp, position, ':', "{[(", "}])");
						boolean isMap = colon != -1 && colon < end;
						BoundType valType = arg == null ? BoundType.get(Object.class) : autobox(arg).getBoundType();
						while ((position = scanForward(comp, position, ',', "{[(", "}])")) != -1 && position < end) {
							ClassIdentifier nextValType = getImmediateTypeAt(comp, burnWhitespace(comp, position, true, true) + 1);
							if (nextValType == null)
								// if one of the types in the list can't be figured, we fall back to Object
								valType = BoundType.get(Object.class);
							else
								valType = valType.leastCommonSuperClass(nextValType.getBoundType());
						}
						if (isMap) {
							ClassIdentifier key = getImmediateTypeAt(comp, burnWhitespace(comp, colon, true, true) + 1);
							// Keys that cannot be typed default to String.
							BoundType keyType = key == null ? BoundType.get(String.class) : autobox(key).getBoundType();
							while ((colon = scanForward(comp, colon, ':', "{[(", "}])")) != -1 && colon < end) {
								ClassIdentifier nextKeyType = getImmediateTypeAt(comp, burnWhitespace(comp, colon, true, true) + 1);
								if (nextKeyType == null)
									nextKeyType = new ClassIdentifier(BoundType.get(String.class), start);
								keyType = keyType.leastCommonSuperClass(nextKeyType.getBoundType());
							}
							return new ClassIdentifier(BoundType.get(Map.class, keyType, valType), start);
						}
						return new ClassIdentifier(BoundType.get(List.class, valType), start);
					} else if (arg == null)
						return null;
					ClassIdentifier result = getTypeFromParent(comp, position,
							new VariableOrMethod("getProperty", position), type, true);
					// x['name'] with a lowercase first letter maps to the property of that name.
					if (result == null && arg.getBoundType().getBaseClass().equals(String.class)) {
						int start = burnWhitespace(comp, position, false, false);
						int strChar = getCharacterAt(comp, start);
						if (strChar == '"' || strChar == '\'') {
							start++;
							end = burnWhitespace(comp, end, false, true);
							if (getCharacterAt(comp, end) == strChar) {
								end--;
								char sChar = getCharacterAt(comp, start);
								if (Character.isLowerCase(sChar)
										&& type.getBoundType().findProperty(getTextAt(comp, start, end)) != null)
									result = new ClassIdentifier(type.getBoundType().findProperty(getTextAt(comp, start, end)).getType(),
											type.getStart());
							}
						}
					}

					BoundMethod method = null;
					if (result == null && ((method = type.getBoundType().findMethod("getAt", arg.getBoundType())) != null
							|| (method = type.getBoundType().findMethod("get", arg.getBoundType())) != null)) {
						BoundType childType = method.getReturnType();
						// scripts['abc'] gives that script's own type. The name is read between
						// the quotes, two past the '[' and up to one before the ']'.
						if (childType.getBaseClass() == SytalinScript.class) {
							int close = scanForward(comp, position, '[', ']');
							if (close != -1)
								childType = new SytalinScriptClassType(getString(comp, position + 2, close - 1), binding.get());
						}
						return new ClassIdentifier(childType, type.getStart());
					} else if (result == null && Map.class.isAssignableFrom(type.getBoundType().getBaseClass())
							&& autobox(arg).getBoundType().getBaseClass().isAssignableFrom(
									type.getBoundType().bindAtLevel(Map.class, 0).getBaseClass()))
						return new ClassIdentifier(type.getBoundType().bindAtLevel(Map.class, 1), type.getStart());
					return result;
				} else
					return null;
			} else if (c == '"' || c == '\'') {
				// Scans back to the opening quote, skipping quotes escaped with a backslash.
				position--;
				while ((position = scanBackwards(comp, position, c)) > 0 && getCharacterAt(comp, position - 1) == '\\')
					/* do nothing */;
				if (position == -1)
					return null;
				else
					return new ClassIdentifier(BoundType.get(String.class), position);
			} else if (c == '/' && getCodeStateAt(comp, position - 1) == CodeState.SlashyString) {
				position--;
				while ((position = scanBackwards(comp, position, c)) > 0 && getCharacterAt(comp, position - 1) == '\\')
					/* do nothing */;
				return new ClassIdentifier(BoundType.get(String.class), position);
			} else if (identifierIsAt(comp, "true", position - 4))
				return new ClassIdentifier(BoundType.get(Boolean.class), position - 4);
			else if (identifierIsAt(comp, "false", position - 5))
				return new ClassIdentifier(BoundType.get(Boolean.class), position - 5);
			else if (identifierIsAt(comp, "null", position - 4))
				return null;
			else if (identifierIsAt(comp, "class", position - 5)) {
				// position - 6 is the dot of 'X.class', so the type is resolved from the text
				// before it.
				ClassIdentifier id = getImmediateTypeAt(comp, position - 6);
				if (id != null)
					return new ClassIdentifier(BoundType.get(Class.class, id.getBoundType()), id.getStart());
			} else if (identifierIsAt(comp, "TYPE", position - 4) && position > 5) {
				Identifier id = getIdentifierBefore(comp, position - 5);
				if (id != null && id.getKind() == IdentifierKind.Class) {
					for (BoundVariable var : ((ClassIdentifier) id).getBoundType().getPublicStaticVariables()) {
						if (var.getName().equals("TYPE")) {
							return new ClassIdentifier(BoundType.get(Class.class, ((ClassIdentifier) id).getBoundType()),
									id.getStart());
						}
					}
					return null;
				}
				return null;
			} else {
				ClassIdentifier num = getNumericLiteralBefore(comp, position);
				if (num != null)
					return num;
			}
		}

		Identifier token = getIdentifierBefore(comp, position);
		if (token == null)
			return null;
		switch (token.getKind()) {
		case Class:
		case Context:
			return (ClassIdentifier) token;
		case VariableOrMethod:
			// The receiver is whatever precedes the name. At top level, earlier assignments and
			// declarations are searched first. 'it' then falls back to the element type of the
			// enclosing each closure.
			ClassIdentifier parent = getImmediateTypeAt(comp, position - token.getName().length());
			if (parent == cContext) {
				// If we're at top-level, we check through any enclosing blocks
				ClassIdentifier id = findVariableOrMethodType(comp, (VariableOrMethod) token,
						position - token.getName().length(), isMethod);
				if (id != null)
					return id;
				else if (token.getName().equals("it"))
					return bindIt(comp, position - 2);
			}
			ClassIdentifier id = getTypeFromParent(comp, position, token, parent, isMethod);
			// A primitive receiver is retried as its wrapper.
			if (id == null && parent != null && parent != cContext && !parent.isStatic()
					&& parent.getBoundType().getBaseClass().isPrimitive())
				id = getTypeFromParent(comp, position, token, autobox(parent), isMethod);
			// An unknown name on a Map reads as Groovy key access and gives the value type.
			if (id == null && parent != null && parent != cContext
					&& Map.class.isAssignableFrom(parent.getBoundType().getBaseClass()))
				return new ClassIdentifier(parent.getBoundType().bindAtLevel(Map.class, 1), parent.getStart());
			return id;
		}
		return null;
	}

	/**
	 * Resolves name as a member of parent. At top level a bound variable wins, then members of
	 * Model when a model is bound. Methods are chosen by best fit among instance methods, those of
	 * each concrete type, and static methods. Properties are looked up in the type, then in each
	 * concrete type, then among static fields. Static parents offer no instance members.
	 */
	private ClassIdentifier getTypeFromParent(final JTextComponent comp, final int position, final Identifier name,
			final ClassIdentifier parent, final boolean isMethod) {
		if (parent == null)
			return null;
		if (parent == cContext) {
			if (binding.get().getVariableValue(name.getName()) != null) {
				Class<?> contextType = binding.get().getVariableType(name.getName());
				// SytalinScript variables get a type of their own, keyed by name.
				BoundType type = contextType == SytalinScript.class
						? new SytalinScriptClassType(name.getName(), binding.get())
						: BoundType.get(contextType);
				return new ClassIdentifier(type, name.getStart());
			} else if (binding.get().getVariableValue("model") != null) {
				ClassIdentifier modelIsParent = getTypeFromParent(comp, position, name,
						new ClassIdentifier(BoundType.get(Model.class), name.getStart()), isMethod);
				if (modelIsParent != null)
					return modelIsParent;
			}
		} else {
			if (isMethod) {
				List<BoundMethod> candidateMethods = new ArrayList<>();
				if (!parent.isStatic()) {
					candidateMethods.addAll(parent.getBoundType().getAllPublicInstanceMethods());
					if (parent.getBoundType().getBaseClass().getAnnotation(ConcreteTypes.class) != null) {
						for (Class<?> concreteType : parent.getBoundType().getBaseClass()
								.getAnnotation(ConcreteTypes.class).value()) {
							candidateMethods.addAll(parent.getBoundType().bind(concreteType).getAllPublicInstanceMethods());
						}
					}
				}
				candidateMethods.addAll(parent.getBoundType().getPublicStaticMethods());

				BoundMethod best = getBestFitMethod(comp, name, position, candidateMethods);
				if (best != null)
					return new ClassIdentifier(best.getReturnType(), parent.getStart());
			} else {
				if (!parent.isStatic()) {
					for (BoundProperty prop : parent.getBoundType().getAllProperties()) {
						if (prop.getName().equals(name.getName()))
							return new ClassIdentifier(prop.getType(), parent.getStart());
					}
					if (parent.getBoundType().getBaseClass().getAnnotation(ConcreteTypes.class) != null) {
						for (Class<?> concreteType : parent.getBoundType().getBaseClass()
								.getAnnotation(ConcreteTypes.class).value()) {
							for (BoundProperty prop : parent.getBoundType().bind(concreteType).getAllProperties()) {
								if (prop.getName().equals(name.getName()))
									return new ClassIdentifier(prop.getType(), parent.getStart());
							}
						}
					}
				}
				for (BoundVariable var : parent.getBoundType().getPublicStaticVariables()) {
					if (var.getName().equals(name.getName()))
						return new ClassIdentifier(var.getType(), parent.getStart());
				}
			}
		}
		return null;
	}

	/**
	 * Recognizes a number literal ending just before offset and types it as Groovy does. Plain
	 * digits try int, then long, then BigInteger, then double. A trailing g/G, l/L, d/D or f/F
	 * picks BigInteger or BigDecimal, long, double or float. For example, '42' gives int,
	 * '3000000000' gives long, '42L' gives long and '1.5G' gives BigDecimal. It returns null for
	 * an identifier ending in digits, for text that does not parse, and for an offset at 0 or at
	 * the document end.
	 */
	private ClassIdentifier getNumericLiteralBefore(final JTextComponent comp, final int offset) {
		if (offset >= comp.getDocument().getLength() || offset <= 0)
			return null;

		int startOffset = offset - 1;
		boolean dot = false;
		// Walks left over digits, '.', e/E and x/X. A second '.' belongs to a range operator, so
		// the scan stops on the dot nearer the literal.
		while (startOffset > 0) {
			startOffset--;
			if (!isLegalNumericCharacter(getCharacterAt(comp, startOffset)))
				break;
			if (getCharacterAt(comp, startOffset) == '.') {
				if (dot) {
					startOffset++;
					break;
				}
				dot = true;
			}
		}
		if (!isLegalNumericCharacter(getCharacterAt(comp, startOffset)))
			startOffset++;
		if (startOffset > 0 && isValidChar(getCharacterAt(comp, startOffset - 1)))
			return null;  // This is an identifier "ending in" a number, such as "abc123"
		// For '1..5' the literal resolves to '5' at offset 3.
		if (startOffset > 0 && getCharacterAt(comp, startOffset) == '.' && getCharacterAt(comp, startOffset - 1) == '.')
			// Skip past a range operator, as in 42..24
			startOffset++;
		String number = null;
		int radix = 10;
		try {
			int len = offset - startOffset;
			if (len == 0)
				return null;
			// The last character is either a digit or a one-letter suffix, and a suffix is dropped
			// from the parsed text.
			if (!Character.isDigit(getCharacterAt(comp, offset - 1)))
				len--;
			number = comp.getText(startOffset, len);
			radix = getRadix(number);
			// The '0x' prefix is stripped because the parse calls take bare digits with an
			// explicit radix.
			if (radix == 16)
				number = number.substring(2);
		} catch (BadLocationException ble) {
			throw new RuntimeException(ble);
		}
		Class<?> type = null;
		if (Character.isDigit(getCharacterAt(comp, offset - 1))) {
			try {
				Integer.parseInt(number, radix);
				type = int.class;
			} catch (NumberFormatException intError) {
				try {
					Long.parseLong(number, radix);
					type = long.class;
				} catch (NumberFormatException longError) {
					try {
						new BigInteger(number, radix);
						type = BigInteger.class;
					} catch (NumberFormatException bigIntError) {
						// Hex digits that do not fit BigInteger are not retried as floating point.
						if (radix == 16)
							return null;
						try {
							Double d = Double.parseDouble(number);
							if (d.isInfinite()) {
								new BigDecimal(number);
								type = BigDecimal.class;
							} else
								type = double.class;
						} catch (NumberFormatException doubleError) { /* nothing */
						}
					}
				}
			}
			return type == null ? null : new ClassIdentifier(BoundType.get(type), startOffset);
		}

		try {
			switch (getCharacterAt(comp, offset - 1)) {
			case 'g':
			case 'G':
				try {
					new BigInteger(number, radix);
					type = BigInteger.class;
				} catch (NumberFormatException tryDouble) {
					if (radix == 16)
						return null;
					new BigDecimal(number);
					type = BigDecimal.class;
				}
				break;
			case 'l':
			case 'L':
				Long.parseLong(number, radix);
				type = long.class;
				break;
			case 'd':
			case 'D':
				if (radix == 16)
					return null;
				Double.parseDouble(number);
				type = double.class;
				break;
			case 'f':
			case 'F':
				if (radix == 16)
					return null;
				Float.parseFloat(number);
				type = float.class;
				break;
			}
		} catch (NumberFormatException error) { /* nothing */ }
		return type == null ? null : new ClassIdentifier(BoundType.get(type), startOffset);
	}

	private boolean isLegalNumericCharacter(final char character) {
		if (Character.isDigit(character))
			return true;
		switch (character) {
		case '.':
		case 'E':
		case 'X':
		case 'e':
		case 'x':
			return true;
		default:
			return false;
		}
	}

	/**
	 * An optional sign is ignored. '0x' or '0X' gives 16 and any other leading zero gives 8, so
	 * '017' parses as 15.
	 */
	private int getRadix(String numString) {
		// To accommodate signs
		if (numString.length() > 0 && (numString.charAt(0) == '-' || numString.charAt(0) == '+'))
			numString = numString.substring(1);
		if (numString.length() < 1)
			return 10;
		if (numString.toLowerCase().startsWith("0x"))
			return 16;
		else if (numString.charAt(0) == '0')
			return 8;
		return 10;
	}

	/**
	 * Recognizes a cast whose '(' is the first non-blank character after offset, as in 'x = (Type)
	 * value' or '((Type) value)'. The class found becomes an instance of that class.
	 */
	private ClassIdentifier explicitCast(final JTextComponent comp, int offset) {
		offset = burnWhitespace(comp, offset, false, false);
		if (getCharacterAt(comp, offset) != '(')
			return null;
		int closingIndex = burnWhitespace(comp, scanForward(comp, offset, ')'), false, true);
		if (closingIndex == -1)
			return null;
		ClassIdentifier cast = getImmediateTypeAt(comp, closingIndex + 1);
		if (cast != null && cast.isStatic())
			return cast.asDynamic();
		return null;
	}

	/**
	 * Infers the type of a top-level name from the code before offset, walking backwards. It skips
	 * closure bodies and lines governed by if, else, while and for. It uses a declared type, an
	 * assignment, a method's declared or last-expression type, or a closure parameter of each or
	 * eachWithIndex. Failing those, it uses a static import in the preamble for methods, and the
	 * bound variable type otherwise.
	 */
	private ClassIdentifier findVariableOrMethodType(final JTextComponent comp, final VariableOrMethod identifier,
			final int offset, final boolean isMethod) {
		ClassIdentifier assigned = null;
		List<BoundMethod> methodCandidates = new ArrayList<>();
		// Walk, right to left, looking for assignments or method declarations.
		for (int position = offset - 1; position >= 0; position--) {
			char ch = getCharacterAt(comp, position);
			if (ch == '}') {
				// Skip any enclosed closures - including parameters
				position = scanBackwards(comp, position, '{', '}');
				position = burnWhitespace(comp, position, true, true);
				if (getCharacterAt(comp, position) == ')')
					position = scanBackwards(comp, position, '(', ')');
			} else if (ch == identifier.getName().charAt(0) && identifierIsAt(comp, identifier.getName(), position)
					&& inNormalCode(comp, position)) {
				int lastLineEnd = scanBackwards(comp, position, '\n');
				int idEnd = position + identifier.getName().length();
				// When the name's own line starts with a block keyword and ends in ';', that whole
				// line is skipped.
				if (blockStartKeywordIsAt(comp, burnWhitespace(comp, lastLineEnd, false, false))) {
					// FIXME lots of opportunities for false positives and false negatives here
					int thisLineEnd = scanForward(comp, position, '\n');
					if (thisLineEnd != -1 && getCharacterAt(comp, thisLineEnd - 1) == ';') {
						// This catches when if (<identifier> is on a single line; gross but it works.
						position = lastLineEnd;
						continue;
					}
				}
				if (lastLineEnd > 0) {
					int lastLineStart = burnWhitespace(comp, scanBackwards(comp, lastLineEnd, '\n'), false, false);
					// A match on the line right after one starting with if, else, while or for is
					// skipped.
					if (blockStartKeywordIsAt(comp, lastLineStart)) {
						position = lastLineStart;
						continue;
					}
				}
				if (isMethod) { // The name is directly followed by parens =>
					// we might be declaring or defining a method
					int open = burnWhitespace(comp, position + identifier.getName().length() - 1, true, false);
					if (position > 0)
						position = burnWhitespace(comp, position, false, true);
					if (getCharacterAt(comp, open) == '(') {
						ClassIdentifier type = null;
						// luckily, def does nothing but obscure - we can safely ignore that in the search
						if (!identifierIsAt(comp, "def", position - 2))
							type = getImmediateTypeAt(comp, position + 1);

						// Either this is a definition or an assignment
						int close = scanForward(comp, open, '(', ')');
						if (close != -1) {
							ClassIdentifier intuitedType = null;
							int brace = burnWhitespace(comp, close, true, false);
							if (brace < comp.getDocument().getLength() && getCharacterAt(comp, brace) == '{') {
								brace = scanForward(comp, brace, '{', '}');
								if (brace != -1) {
									// The last expression of the method body gives an inferred
									// return type; a bare class name there becomes Class of that
									// type.
									int lastLine = burnWhitespace(comp, brace, true, true) + 1;
									intuitedType = getTypeAt(comp, lastLine, true);
									if (intuitedType != null && intuitedType.getKind() == IdentifierKind.Class
											&& intuitedType.isStatic())
										intuitedType = new ClassIdentifier(BoundType.get(Class.class, intuitedType.getBoundType()),
												identifier.getStart());
								}
							}
							if (type != null && type.isStatic)
								type = type.asDynamic();
							else
								type = null;

							// The inferred type wins when no type was declared or when it is
							// assignable to the declared one.
							if ((intuitedType != null) && intuitedType.getKind() == IdentifierKind.Class
									&& ((type == null) || type.getBoundType().getBaseClass()
											.isAssignableFrom(autobox(intuitedType).getBoundType().getBaseClass())))
								type = intuitedType;
							if (type != null && type.getKind() == IdentifierKind.Class) {
								List<BoundType> parameterTypes = new ArrayList<>();
								int pos = open;
								// Each top-level comma, and then the closing parenthesis, ends one
								// parameter.
								while ((pos = scanForward(comp, pos, ',', "({", ")}")) != -1 && pos < close) {
									parameterTypes.add(getParameterType(comp, pos));
								}
								if (burnWhitespace(comp, close, true, true) > open)
									parameterTypes.add(getParameterType(comp, close));
								methodCandidates.add(new BoundMethodSynthetic(null, identifier.getName(), parameterTypes, null, null,
										type.getBoundType(), null, false, false));
							}
						}
					}
				} else { // The name isn't directly followed by parens => we're probably an assignment
					// FIXME since we don't check for other assignments, it's possible
					// that we're showing an inaccurate type for a variable. presently
					// the last one found will win. this should be user-selectable as
					// an expected type option, available to be overridden by explicit
					// casts, with a fallback on last assignment.
					if (assigned == null) {
						int potentialAssignment = burnWhitespace(comp, position + identifier.getName().length(), false, false);
						// An explicit cast on the right-hand side settles the type at once.
						if (isAssignment(comp, position, potentialAssignment)
								&& (assigned = explicitCast(comp, potentialAssignment)) == null) {
							int paren = scanForward(comp, position, '(', ')');
							int end = potentialAssignment;
							while (end < offset) {
								// The right-hand side ends at the call's closing parenthesis, a
								// newline or a ';', whichever comes first, and its type is read
								// there.
								if (end == paren || getCharacterAt(comp, end) == '\n' || getCharacterAt(comp, end) == ';') {
									assigned = getTypeAt(comp, end, true);
									// potentialAssignment points at the ':' in for-each syntax.
									// that's how we know if we're going to get a collection or its
									// components.
									if (assigned != null && assigned.getKind() == IdentifierKind.Class) {
										// A bare class name on the right gives Class of it. 'in'
										// over an IntRange gives int, and over another Range gives
										// its element type.
										if (assigned.isStatic()) {
											assigned = new ClassIdentifier(BoundType.get(Class.class, assigned.getBoundType()),
													identifier.getStart());
										} else if (getCharacterAt(comp, potentialAssignment) == ':'
												&& Iterable.class.isAssignableFrom(assigned.getBoundType().getBaseClass())) {
											assigned = new ClassIdentifier(
													assigned.getBoundType().bindAtLevel(Iterable.class, 0), identifier.getStart());
										} else if (identifierIsAt(comp, "in", potentialAssignment)
												&& Range.class.isAssignableFrom(assigned.getBoundType().getBaseClass())) {
											if (IntRange.class.isAssignableFrom(assigned.getBoundType().getBaseClass()))
												assigned = new ClassIdentifier(BoundType.get(int.class), identifier.getStart());
											else
												assigned = new ClassIdentifier(assigned.getBoundType().bindAtLevel(Range.class, 0),
														identifier.getStart());
										}
									}
									break;
								}
								end++;
							}
						}
					}
					if (position > 0)
						position = burnWhitespace(comp, position, false, true);
					// 'def x = ...' has only the assigned type.
					if (identifierIsAt(comp, "def", position - 2))
						return assigned;

					ClassIdentifier type = getImmediateTypeAt(comp, position + 1);
					// A class name before the variable is its declared type, unless the assigned
					// type is a subtype of it and therefore more specific.
					if (type != null && type.getKind() == IdentifierKind.Class && type.isStatic()) {
						// Just a static type access
						type = new ClassIdentifier(type.getName(), type.getBoundType(), false, false, identifier.getStart());
						if (assigned != null && type.getBoundType().getBaseClass()
								.isAssignableFrom(assigned.getBoundType().getBaseClass()))
							return assigned;
						return type;
					}

					// 'name ->' after a '{' is a closure parameter. Only each and eachWithIndex
					// are typed; other each-prefixed methods give null.
					int arrow = scanForward(comp, idEnd - 1, '-');
					if (arrow != -1 && arrow < offset && inNormalCode(comp, arrow)
							&& getTextAt(comp, idEnd, arrow + 1).matches("\\s*->")) {
						int argScanner = arrow;
						while (--argScanner >= 0 && getCharacterAt(comp, argScanner) != '{') {
							char aChar = getCharacterAt(comp, argScanner);
							if (!Character.isWhitespace(aChar) && aChar != ',' && aChar != '.' && !isValidChar(aChar))
								break;
						}
						if (getCharacterAt(comp, argScanner) == '{') {
							// Well, at least we know that this is part of the arguments
							// of a function header with a closure as the last argument
							// Go back to the . or (

							int argIndex = 0;
							int argNumber = 1;
							int comma = arrow;
							// argIndex counts the commas left of the name, so it is the
							// parameter's zero-based index. argNumber is the total parameter
							// count.
							while ((comma = scanBackwards(comp, comma, ',')) > argScanner) {
								if (comma <= position)
									argIndex++;
								argNumber++;
							}
							if (argNumber > 2)
								// More than two closure parameters are not handled
								return null;

							position = burnWhitespace(comp, argScanner, true, true);
							if (getCharacterAt(comp, position) == '(')
								position = burnWhitespace(comp, position, true, true);
							Identifier method = getIdentifierBefore(comp, position + 1);
							if (method != null && method.getKind() == IdentifierKind.VariableOrMethod
									&& method.getName().startsWith("each")) {

								ClassIdentifier parent = getImmediateTypeAt(comp, position - method.getName().length());
								if (parent == null || parent.getKind() != IdentifierKind.Class || parent.isStatic())
									return null;

								if (method.getName().equals("eachWithIndex")) {
									// For eachWithIndex, the second parameter is the Integer index
									// and the first is the element.
									if (argIndex == 1)
										return new ClassIdentifier(BoundType.get(Integer.class), identifier.getStart());
									return getEachParam(parent);
								} else if (method.getName().equals("each")) {
									// each with two parameters applies only to a Map, giving the
									// key and then the value.
									if (argNumber == 2) {
										if (!Map.class.isAssignableFrom(parent.getBoundType().getBaseClass()))
											return null;
										if (argIndex == 0)
											return new ClassIdentifier(parent.getBoundType().bindAtLevel(Map.class, 0),
													identifier.getStart());
										return new ClassIdentifier(parent.getBoundType().bindAtLevel(Map.class, 1), identifier.getStart());
									}
									return getEachParam(parent);
								}
							}

							return null;
						}
					}

				}
			}
		}
		// FIXME Decision: what do we do if we have, say, a class with a static field of type 'x' and
		// a normal variable named 'x' at top-level? Do we rank one higher than the other? Ignore one?
		// Should we make type info have a scope so the '.' can tell if it's higher on the stack? Is
		// there a built-in way to look for this?

		Class<?> contextType = binding.get().getVariableType(identifier.getName());
		if (isMethod) {
			BoundMethod best = getBestFitMethod(comp, identifier, offset + identifier.getName().length(), methodCandidates);
			if (best != null)
				return new ClassIdentifier(best.getReturnType(), identifier.getStart());
			BufferedReader reader = new BufferedReader(new StringReader(binding.get().getPreamble()));
			String line = null;
			// A static import of the same name in the preamble supplies the return type of the
			// first public static method with that name.
			Pattern staticImportPattern = Pattern.compile("\\s*import static\\s+(.*)[.](" + identifier.getName() + ");?");
			try {
				while ((line = reader.readLine()) != null) {
					Matcher matcher = staticImportPattern.matcher(line);
					if (matcher.matches()) {
						BoundType parent = BoundType.get(Class.forName(matcher.group(1)));
						for (BoundMethod method : parent.getPublicStaticMethods()) {
							if (method.getName().equals(matcher.group(2))) {
								return new ClassIdentifier(method.getReturnType(), identifier.getStart());
							}
						}
					}
				}
			} catch (Exception e) {
				SoftException.raise(this.getClass(), e);
			}
			return null;
		} else if (assigned == null && contextType != null) {
			BoundType type = BoundType.get(contextType);
			if (contextType == SytalinScript.class)
				type = new SytalinScriptClassType(identifier.getName(), binding.get());
			return new ClassIdentifier(type, identifier.getStart());
		}
		return assigned;
	}

	/**
	 * Reads the declared type before the parameter name ending at position. 'String s' gives
	 * String and 'int... xs' an array of int. An untyped parameter gives Object.
	 */
	private BoundType getParameterType(final JTextComponent comp, int position) {
		for (position = burnWhitespace(comp, position, true, true) + 1; position > 0
				&& isValidChar(getCharacterAt(comp, position - 1)); position--)
			/* Do nothing */;
		position = burnWhitespace(comp, position, true, true) + 1;
		if (getCharacterAt(comp, position - 1) == '.' && getCharacterAt(comp, position - 2) == '.'
				&& getCharacterAt(comp, position - 3) == '.') {
			position = burnWhitespace(comp, position - 3, true, true) + 1;
			ClassIdentifier id = getImmediateTypeAt(comp, position);
			return BoundType.getArrayType(id.getBoundType().getBaseClass());
		}
		ClassIdentifier id = getImmediateTypeAt(comp, position);
		if (id != null && id.isStatic())
			return id.getBoundType();
		return BoundType.get(Object.class);
	}

	/**
	 * The element type each iterates: the Iterable element, or for a Map the element of
	 * entrySet(). Returns null for anything else.
	 */
	private ClassIdentifier getEachParam(final ClassIdentifier parent) {
		BoundType collection = null;
		if (Iterable.class.isAssignableFrom(parent.getBoundType().getBaseClass()))
			collection = parent.getBoundType();
		else if (Map.class.isAssignableFrom(parent.getBoundType().getBaseClass()))
			collection = parent.getBoundType().findMethod("entrySet").getReturnType();
		else
			return null;
		return new ClassIdentifier(collection.bindAtLevel(Iterable.class, 0), parent.getStart());
	}

	// Whether an if, else, while or for keyword begins at the given offset
	private boolean blockStartKeywordIsAt(final JTextComponent comp, final int offset) {
		if (identifierIsAt(comp, "if", offset) || identifierIsAt(comp, "else", offset)
				|| identifierIsAt(comp, "while", offset) || identifierIsAt(comp, "for", offset)) {
			return true;
		}
		return false;
	}

	/**
	 * Types the implicit 'it' from the nearest unclosed '{' before offset, when that closure is
	 * passed to each.
	 */
	private ClassIdentifier bindIt(final JTextComponent comp, final int offset) {
		int position = scanBackwards(comp, offset, '{', '}');
		if (position < 0)
			return null;
		position = burnWhitespace(comp, position, true, true);
		if (getCharacterAt(comp, position) == '(')
			position = burnWhitespace(comp, position, true, true);
		Identifier method = getIdentifierBefore(comp, position + 1);
		if (method != null && method.getKind() == IdentifierKind.VariableOrMethod && method.getName().equals("each")) {
			ClassIdentifier parent = getImmediateTypeAt(comp, position - method.getName().length());
			if (parent != null && parent.getKind() == IdentifierKind.Class && !parent.isStatic()) {
				return getEachParam(parent);
			}
		}
		return null;
	}

	/**
	 * True only for a whole-word match, so the characters on either side must not be identifier
	 * characters. Offsets outside the document give false rather than an exception.
	 */
	private boolean identifierIsAt(final JTextComponent comp, final String id, final int offset) {
		if (offset < 0 || offset + id.length() > comp.getDocument().getLength())
			return false;
		if (offset != 0 && isValidChar(getCharacterAt(comp, offset - 1)))
			return false;
		if (offset + id.length() != comp.getDocument().getLength()
				&& isValidChar(getCharacterAt(comp, offset + id.length())))
			return false;
		try {
			if (!comp.getDocument().getText(offset, id.length()).equals(id))
				return false;
		} catch (BadLocationException ble) {
			throw new RuntimeException(ble);
		}
		return true;
	}

	/**
	 * True for '=' but not '==', and for 'in'. ':' counts only in 'for (name :', 'for (Type name
	 * :' or 'for (def name :'. Two characters must follow the candidate.
	 */
	private boolean isAssignment(final JTextComponent comp, final int varPosition, final int potentialAssignment) {
		if (potentialAssignment > comp.getDocument().getLength() - 2)
			return false;
		if (getCharacterAt(comp, potentialAssignment) == '=' && getCharacterAt(comp, potentialAssignment + 1) != '=')
			return true;
		if (identifierIsAt(comp, "in", potentialAssignment))
			return true;
		if (getCharacterAt(comp, potentialAssignment) != ':')
			return false;

		int pos = burnWhitespace(comp, varPosition, false, true);
		Identifier token = getIdentifierBefore(comp, pos + 1);
		if (token != null) {
			if ((token.getKind() != IdentifierKind.Class || !((ClassIdentifier) token).isStatic())
					&& !token.getName().equals("def"))
				return false;
			// Steps back over the type or def so that the '(' of the for can be checked.
			pos -= token.getName().length() - 1;
		}
		pos = burnWhitespace(comp, pos, false, true);
		if (getCharacterAt(comp, pos) != '(')
			return false;
		pos = burnWhitespace(comp, pos, false, true);
		if (pos > 1 && identifierIsAt(comp, "for", pos - 2))
			return true;
		return false;
		// FIXME check for ternaries and record keys in context
	}

	/**
	 * Returns the lowest-scoring candidate, and on a tie keeps the earlier one. Candidates with
	 * other names never beat Integer.MAX_VALUE, so a list holding only those yields null.
	 */
	private BoundMethod getBestFitMethod(final JTextComponent comp, final Identifier name, final int position,
			final Collection<BoundMethod> candidates) {
		BoundMethod bestMethod = null;
		int bestFit = Integer.MAX_VALUE;
		for (BoundMethod method : candidates) {
			// TODO if two methods have identical "fit" but different return types, do
			// we narrow the scope of this method's returns?
			int fit = checkMethodFit(comp, method, name, position);
			if (fit < bestFit) {
				bestFit = fit;
				bestMethod = method;
			}
		}
		return bestMethod;
	}

	/**
	 * Scores how well the call at position fits method, where lower is better. A different name
	 * scores Integer.MAX_VALUE. A wrong argument count scores 300 plus the count difference. An
	 * exact match scores 0, and each widened or String parameter adds 1. Any other mismatch lifts
	 * the score to at least 200. Varargs add 100 plus 1 per ill-typed element. For example,
	 * arguments (Integer, Boolean) against parameters (Long, Integer) score 1 for the widening and
	 * then 202.
	 */
	private int checkMethodFit(final JTextComponent comp, final BoundMethod method, final Identifier name,
			int position) {
		int fit = Integer.MAX_VALUE;
		if (!name.getName().equals(method.getName()))
			return fit;
		// position must be on the opening bracket. Only '(' pairs with ')'; any other character is
		// matched against ']'.
		char openCh = getCharacterAt(comp, position);
		char closeCh = openCh == '(' ? ')' : ']';
		int close = scanForward(comp, position, openCh, closeCh);
		List<ClassIdentifier> args = new ArrayList<>();
		while ((position = scanForward(comp, position, ',', "({", ")}")) != -1 && position < close) {
			args.add(getImmediateTypeAt(comp, burnWhitespace(comp, position, true, true) + 1));
		}
		ClassIdentifier lastArg = getImmediateTypeAt(comp, burnWhitespace(comp, close, true, true) + 1);
		// For an empty call such as foo(), the last non-blank character before the close is the
		// opener itself, so no argument is counted.
		if (getCharacterAt(comp, burnWhitespace(comp, close, true, true)) != openCh)
			args.add(lastArg);
		// A Map first argument reads as Groovy named arguments. It keeps any arity mismatch at
		// exactly 300 instead of 300 plus the difference.
		if (args.size() > 0 && args.get(0) != null
				&& Map.class.isAssignableFrom(args.get(0).getBoundType().getBaseClass()))
			fit = 300;

		boolean varArgs;
		int numMethodParams = method.getParameterTypes().size();
		varArgs = numMethodParams > 0 && method.getParameterTypes().get(numMethodParams - 1) != null
				&& method.getParameterTypes().get(numMethodParams - 1).getBaseClass().isArray();
		// A varargs method accepts any argument count of at least one less than its parameter
		// count.
		if (args.size() != numMethodParams && (!varArgs || args.size() < numMethodParams - 1))
			fit = Math.min(fit, 300 + Math.abs(args.size() - numMethodParams));
		else {
			fit = 0;
			for (int i = 0; i < numMethodParams; i++) {
				// An argument whose type could not be found counts as a match.
				if (i >= args.size() || args.get(i) == null)
					continue;
				Class<?> paramType = ObjectUtilities
						.getWrapperClass(method.getParameterTypes().get(i).getBaseClass());
				Class<?> argType = i < args.size()
						? ObjectUtilities.getWrapperClass(args.get(i).getBoundType().getBaseClass())
						: null;
				if ((!varArgs || i != numMethodParams - 1) && paramType.isAssignableFrom(argType))
					continue;

				// The varargs slot takes every remaining argument and ends the scoring.
				if (varArgs && i == numMethodParams - 1) {
					fit += 100;
					Class<?> arrayType = ObjectUtilities.getWrapperClass(
							method.getParameterTypes().get(i).getBaseClass().getComponentType());
					while (i < args.size()) {
						if (args.get(i++) != null) {
							argType = ObjectUtilities
									.getWrapperClass(args.get(i - 1).getBoundType().getBaseClass());
							if (!arrayType.isAssignableFrom(argType))
								fit++;
						}
					}
					break;
				} else {
					fit++;
					// we allow String to allow any param to be replaced by a GString.
					if (paramType == String.class)
						continue;
					// automatic up-coercion
					if ((paramType == Double.class && Number.class.isAssignableFrom(argType))
							|| (paramType == Float.class && (Integer.class == argType || Long.class == argType))
							|| (paramType == Long.class && Integer.class == argType))
						continue;

					// Incompatible parameters add 200 only once; each further one adds 1.
					if (fit < 200)
						fit += 200;
				}
			}
		}

		return fit;
	}

	/*
	 *
	 * Code State
	 *
	 */

	private enum CodeState {
		Normal, EscapedInString, EscapedInGroovyString, EscapedInSlashyString, String, GroovyString, SlashyString,
		LineComment, BlockComment, Piped
	}

	/**
	 * Classifies position by replaying a small lexer from the document start over the characters
	 * before it. A double quote toggles String and a single quote toggles GroovyString. In any
	 * string state a backslash escapes exactly the next character. A newline ends line comments,
	 * both quote states and Piped. '|' toggles Piped only from Normal code.
	 */
	private CodeState getCodeStateAt(final JTextComponent comp, final int position) {
		CodeState state = CodeState.Normal;
		for (int location = 0; location < position; location++) {
			// Though this is O(N^2), it isn't expected to be called too often or on huge files
			switch (state) {
			case EscapedInString:
				state = CodeState.String;
				break;
			case EscapedInGroovyString:
				state = CodeState.GroovyString;
				break;
			case EscapedInSlashyString:
				state = CodeState.SlashyString;
				break;
			default:
				switch (getCharacterAt(comp, location)) {
				case '\\':
					if (state == CodeState.String)
						state = CodeState.EscapedInString;
					else if (state == CodeState.GroovyString)
						state = CodeState.EscapedInGroovyString;
					else if (state == CodeState.SlashyString)
						state = CodeState.EscapedInSlashyString;
					break;
				case '/':
					switch (state) {
					case Normal:
						switch (getCharacterAt(comp, location + 1)) {
						case '*':
							state = CodeState.BlockComment;
							// Both characters of the comment opener are consumed here.
							location++;
							break;
						case '/':
							state = CodeState.LineComment;
							location++;
							break;
						default:
							// A '/' right after ')', ']', '}' or an identifier character is
							// division; anywhere else it opens a slashy string.
							int lastChar = burnWhitespace(comp, location, false, true);
							if (lastChar >= 0) {
								char c = getCharacterAt(comp, lastChar);
								if (c == ')' || c == ']' || c == '}' || isValidChar(c))
									break;
							}
							state = CodeState.SlashyString;
							break;
						}
						break;
					case SlashyString:
						state = CodeState.Normal;
						break;
					case BlockComment:
						// A block comment ends at a '/' preceded by '*'. Without a break this
						// falls through to the empty default.
						if (getCharacterAt(comp, location - 1) == '*')
							state = CodeState.Normal;
					default:
					}
					break;
				case '\n':
					if (state == CodeState.LineComment || state == CodeState.String || state == CodeState.GroovyString
							|| state == CodeState.Piped)
						state = CodeState.Normal;
					break;
				case '\'':
					if (state == CodeState.Normal)
						state = CodeState.GroovyString;
					else if (state == CodeState.GroovyString)
						state = CodeState.Normal;
					break;
				case '"':
					if (state == CodeState.Normal)
						state = CodeState.String;
					else if (state == CodeState.String)
						state = CodeState.Normal;
					break;
				case '|':
					if (state == CodeState.Normal)
						state = CodeState.Piped;
					else if (state == CodeState.Piped)
						state = CodeState.Normal;
					break;
				default:
					break;
				}
			}
		}
		return state;
	}

	private boolean inNormalCode(final JTextComponent comp, final int position) {
		return getCodeStateAt(comp, position) == CodeState.Normal;
	}

	/**
	 * True when position lies between a pair of '|'. In a string state, the check is repeated at
	 * the nearest preceding quote character given in each case. If there is none, scanBackwards
	 * gives -1, which counts as Normal and so returns false.
	 */
	private boolean inPipes(final JTextComponent comp, final int position) {
		CodeState state = getCodeStateAt(comp, position);
		switch (state) {
		case Piped:
			return true;
		case String:
			return inPipes(comp, scanBackwards(comp, position, '"'));
		case GroovyString:
			return inPipes(comp, scanBackwards(comp, position, '\''));
		default:
			return false;
		}
	}

	/**
	 * Primitive types become their wrappers. The name, flags and start are kept, and null passes
	 * through.
	 */
	private ClassIdentifier autobox(final ClassIdentifier type) {
		if (type == null || !type.getBoundType().getBaseClass().isPrimitive())
			return type;
		Class<?> wrapper = ObjectUtilities.getWrapperClass(type.getBoundType().getBaseClass());
		return new ClassIdentifier(type.getName(), BoundType.get(wrapper), type.isStatic(), type.isChild(), type.getStart());
	}

	/**
	 * Gets the appropriate completions for the specified text component.
	 */
	public List<Completion> getCompletions(final JTextComponent comp) {
		List<Completion> completions = new ArrayList<>();
		int position = comp.getCaretPosition();
		try {
			// Pipe text is completed as model names, not as Groovy. This must come before the
			// normal-code test, which fails inside pipes.
			if (inPipes(comp, position))
				return gatherSytalinCompletions(comp, position, completions);

			// Clears the pipe prefix so that getAlreadyEnteredText falls back to identifier text.
			sytalinVariablePrefix = null;

			// If the caret is not in code, we can't help.
			if (!inNormalCode(comp, position))
				return completions;

			Identifier id = id(comp, position);

			// Are we typing an identifier? id can be null here, which just means there's
			// no prefix
			String prefix = id == null ? "" : id.getName();

			// Determine the type of whatever precedes the typed prefix
			ClassIdentifier parent = getTypeAt(comp, position - prefix.length(), false);

			// No completions follow a void call or an unknown type.
			if (parent == null || (parent != cContext && parent.getBoundType().getBaseClass() == void.class))
				return completions;

			// A typed expression offers members only after a '.' or once a name is being typed.
			if (parent != cContext && getCharacterAt(comp, position - 1) != '.' && id == null)
				return completions;

			// Primitive instances offer the completions of their wrapper classes
			if (parent != cContext && !parent.isStatic())
				parent = autobox(parent);

			if (parent != cContext && parent.getBoundType().getBaseClass().getSimpleName().endsWith("Impl"))
				// Implementation classes are presented through their first interface
				if (parent.getBoundType().getInterfaces().isEmpty())
					parent = null;
				else
					parent = new ClassIdentifier(parent.getBoundType().getInterfaces().get(0), parent.getStart());

			// No usable type could be determined
			if (parent == null)
				return completions;

			// Shared with the gatherers so that listed members hide their accessors and
			// duplicates.
			Set<String> suppressedMethodNames = new HashSet<>();
			if (parent == cContext)
				gatherContextCompletions(prefix, completions, suppressedMethodNames);
			else if (parent.isStatic())
				gatherStaticCompletions(prefix, parent.getBoundType(), completions);
			else { // Non-static
				gatherCompletions(prefix, parent.getBoundType(), completions, suppressedMethodNames, parent.isChild());
			}
		} catch (Throwable err) {
			SoftException.raise(this.getClass(), err);
		}
		return completions;
	}

	/**
	 * Matches a started cell range such as '<1, 2> - <'. Group 1 is the text after the first cell
	 * and the dash.
	 */
	private static final Pattern cCellSelectionPattern = Pattern.compile("<\\d+,\\s*\\d+>\\s*-?\\s*(.*)");

	@Override
	public String getAlreadyEnteredText(final JTextComponent comp) {
		if (sytalinVariablePrefix != null) {
			return sytalinVariablePrefix;
		}
		return super.getAlreadyEnteredText(comp);
	}

	private String sytalinVariablePrefix = null;

	/**
	 * Completes text between pipes. Comma-separated view names come first, then after 'View::' a
	 * selection within that single view. Without '::', the last entry is the prefix, views already
	 * listed are left out, and folder names are offered too.
	 */
	private List<Completion> gatherSytalinCompletions(final JTextComponent comp, final int caret,
			final List<Completion> completions) {
		sytalinVariablePrefix = null;
		Model model = (Model) binding.get().getVariableValue("model");
		if (model == null)
			return completions;
		QModelDocument doc = ((ModelImpl) model).getDocument();
		int pipe = scanBackwards(comp, caret, '|');
		List<String> viewNames = new ArrayList<>();
		// Starts at the first non-blank character after the pipe, but never past the caret.
		int delineator = gatherListedViewNames(comp, Math.min(caret, burnWhitespace(comp, pipe, false, false)), caret,
				viewNames);
		if (delineator == -1) {
			// gatherListedViewNames always adds an entry, so the list is never empty here.
			String prefix = sytalinVariablePrefix = viewNames.remove(viewNames.size() - 1);
			Stream<View> viewStream = viewNames.stream().map(NameQuoter::dequote).map(doc::getViewNamed)
					.map(ViewWrapperRegistry::wrap);
			Set<View> views = viewStream.collect(Collectors.toSet());
			for (View view : model.getViews()) {
				if (!views.contains(view)
						&& (StringUtilities.startsWithIgnoreCase(view.getName(), prefix)
								|| StringUtilities.startsWithIgnoreCase(NameQuoter.quotedName(view.getName()), prefix))) {
					completions.add(new VariableCompletion(this, NameQuoter.quotedName(view.getName()),
							view.getClass().getInterfaces()[0].getSimpleName()));
				}
			}
			// Complete folder names
			gatherFolderCompletions(prefix, doc.getRoot(), completions);
		} else if (viewNames.size() == 1) {
			QDocumentView view = doc.getViewNamed(NameQuoter.dequote(viewNames.get(0)));
			String text = getTextAt(comp, delineator, caret - 1);
			if (view instanceof QProjectedView) { // TODO does this support
													// QModelingMatrixView?
				completions.addAll(gatherProjectionCompletions(view, ((QProjectedView) view).getProjection(), text));
			} else if (view instanceof QPresentationView) {
				int delimiterIndex = text.indexOf("::");
				if (delimiterIndex < 0) {
					// TODO highlight for Scripts!
					String prefix = text;
					// Matrix names are offered once each, compared case-insensitively. The canvas
					// itself is not offered as an object.
					Set<String> matrixNames = new HashSet<>();
					((QPresentationView) view).getSytalinCanvas().getXCanvas()
							.findCanvasObjects(QMatrixViewCanvasObject.class).stream()
							.filter(mObj -> StringUtilities.startsWithIgnoreCase(mObj.getMatrixName(), prefix))
							.filter(mObj -> matrixNames.add(mObj.getMatrixName().toLowerCase()))
							.map(this::createMatrixCanvasObjectCompletion)
							.forEach(completions::add);
					((QPresentationView) view).getSytalinCanvas().getXCanvas()
							.findCanvasObjects(XCanvasObject.class).stream()
							.filter(canvasObject -> !(canvasObject instanceof XCanvas))
							.filter(canvasObject -> StringUtilities.startsWithIgnoreCase(canvasObject.getName(), prefix))
							.map(canvasObject -> new VariableCompletion(this,
									NameQuoter.quotedName(canvasObject.getName()),
									PresentationImpl.getSAPIClass(canvasObject)))
							.forEach(completions::add);
					// TODO Support projections, scripts
				} else {
					// 'Object::rest' completes within the projection of that canvas object, if it
					// has one.
					String objName = text.substring(0, delimiterIndex);
					Object obj = new PresentationImpl((QPresentationView) view).getSelection(objName);
					if (obj instanceof IHasProjection)
						completions.addAll(
								gatherProjectionCompletions(view, ((IHasProjection) obj).getProjection(), text.substring(delimiterIndex + 2)));
				}
			}
		}
		return completions;
	}

	protected VariableCompletion createMatrixCanvasObjectCompletion(QMatrixViewCanvasObject mObj) {
		VariableCompletion completion = new VariableCompletion(this, NameQuoter.quotedName(mObj.getMatrixName()),
				PresentationImpl.getSAPIClass(mObj));
		completion.setShortDescription(NameQuoter.quotedName(mObj.getName()));
		return completion;
	}

	private void gatherFolderCompletions(String prefix, QFolderNode parent, List<Completion> completions) {
		// Don't complete the root folder name
		if (parent.getParent() != null) {
			if (StringUtilities.startsWithIgnoreCase(parent.getName(), prefix)
					|| StringUtilities.startsWithIgnoreCase(NameQuoter.quotedName(parent.getName()), prefix)) {
				completions.add(new VariableCompletion(this, NameQuoter.quotedName(parent.getName()), "Folder"));
			}
		}
		for (QModelDocumentNode child : parent.getVisibleChildren()) {
			if (child instanceof QFolderNode) {
				gatherFolderCompletions(prefix, (QFolderNode) child, completions);
			}
		}
	}

	/**
	 * Completes a selection within a projected matrix: 'Data' for charts, cell references starting
	 * with '<', '*' for all cells, 'Formula::' on modeling matrices, and otherwise node names.
	 * Node completions are listed as categories, groups, items and then descriptor forms.
	 */
	protected List<Completion> gatherProjectionCompletions(QDocumentView view, QProjection projection,
			String text) {
		// TODO support '::(C|R)' to allow insertion of target before or after selection.
		// TODO should I use NameQuoter's delimiter(s)?
		List<Completion> completions = new ArrayList<>();
		QMatrix matrix = projection.getMatrix();
		if (view instanceof QChartGridView) {
			// 'Data::' is stripped so that the rest completes against the data grid.
			if (StringUtilities.startsWithIgnoreCase("Data", text))
				completions.add(new BasicCompletion(this, "Data", "Data Grid",
						"Select the data grid portion of the chart"));
			else if (text.startsWith("Data::"))
				text = text.substring(6);
		}
		// '<'.startsWith(text) is also true for empty text, so an empty selection offers a cell
		// reference.
		if ("<".startsWith(text))
			completions.add(new CellSelectionCompletion(matrix, false));
		else if (text.startsWith("<")) {
			Matcher expression = cCellSelectionPattern.matcher(text);
			if (expression.matches() && "<".startsWith(expression.group(1)))
				completions.add(new CellSelectionCompletion(matrix, true));
		}
		if ("*".startsWith(text)) {
			completions.add(new CellSelectionCompletion.AllCells(matrix));
		}
		if (view instanceof QModelingMatrixView) {
			if (StringUtilities.startsWithIgnoreCase("Formula::", text)) {
				// TODO should this be in the formula-support version as well??
				completions.add(new ScriptingFormulaCompletion(this, matrix));
				completions.add(new ScriptingFormulaCompletion(this, matrix, false));
				completions.add(new ScriptingFormulaCompletion(this, matrix, true));
				sytalinVariablePrefix = text;
			}
			// Formula text gets no node completions.
			if (text.startsWith("Formula:"))
				return completions;
		}

		// If not cell reference, the last chunk (if any) is not quoted, so we need to replace the node
		// trails, not just whole nodes
		if (!text.startsWith("<")) {
			int rangeDemarcation = NameQuoter.unquotedIndexOf(text, "..");
			Set<QCategory> constrained = new HashSet<>();

			// After 'start..', only the categories used in the range start are offered.
			if (rangeDemarcation != -1) {
				constrained.addAll(matrix.getCategories());
				constrained.removeAll(
						referencedCategories(text.substring(0, rangeDemarcation), matrix, new ArrayList<QCategory>()));
			} else {
				// With no range this becomes -2, making prefixDemarcation -1 and rangeDemarcation
				// + 2 equal to 0, so the same arithmetic serves both cases.
				rangeDemarcation--;
			}
			int prefixDemarcation = rangeDemarcation + 1;

			// Look for last ':'
			int temp = 0;
			// Finds the last unquoted ':'. For 'A:B:pr' it is 3, and the prefix is 'pr'.
			while ((temp = NameQuoter.unquotedIndexOf(text, ":", prefixDemarcation + 1)) != -1)
				prefixDemarcation = temp;
			String prefix = sytalinVariablePrefix = text.substring(prefixDemarcation + 1);
			if (prefixDemarcation > rangeDemarcation + 1)
				// nodes already named before the prefix constrain their categories
				constrained.addAll(referencedCategories(text.substring(rangeDemarcation + 2, prefixDemarcation), matrix,
						new ArrayList<QCategory>()));

			List<AbstractCompletion> categoryCompletions = new ArrayList<>();
			List<AbstractCompletion> groupCompletions = new ArrayList<>();
			List<AbstractCompletion> itemCompletions = new ArrayList<>();
			List<AbstractCompletion> itemDescriptorCompletions = new ArrayList<>();

			for (QCategory cat : matrix.getCategories()) {
				if (!constrained.contains(cat)) {
					gatherNodeCompletions(matrix, cat, prefix, categoryCompletions, groupCompletions, itemCompletions,
							itemDescriptorCompletions);
				}
			}

			if (rangeDemarcation < 0 && prefixDemarcation == -1) {
				// Categories are only offered at the start of a node list
				completions.addAll(categoryCompletions);
			}
			completions.addAll(groupCompletions);
			completions.addAll(itemCompletions);
			if (rangeDemarcation > 0) {
				// We need to send the range prefix to the items;
				for (AbstractCompletion idc : itemDescriptorCompletions) {
					((ItemDescriptorCompletion) idc).addNodeRangePrefix(text.substring(0, rangeDemarcation));
				}
			}
			completions.addAll(itemDescriptorCompletions);
		}
		return completions;
	}

	/**
	 * Adds each comma-separated name before the caret to list. Returns the absolute offset just
	 * past the first unquoted '::', or -1 if there is none. A quoted name is scanned to its
	 * closing quote first, so its commas are kept. For '|Sales::<' with position on 'S', it adds
	 * 'Sales' and returns position + 7.
	 */
	private int gatherListedViewNames(final JTextComponent comp, final int position, final int caret,
			final List<String> list) {
		int comma = -1;
		int delineator = -1;
		if (getCharacterAt(comp, position) == '\'') {
			int close = matchingQuote(comp, position, '\'');
			if (close != -1 && close < caret)
				comma = scanForward(comp, close, ',');
		} else
			comma = scanForward(comp, position, ',');
		if (comma != -1 && comma < caret) {
			int close = burnWhitespace(comp, comma, false, true);
			String name = getTextAt(comp, position, close);
			delineator = NameQuoter.unquotedIndexOf(name, "::");
			if (delineator != -1) {
				list.add(name.substring(0, delineator));
				return delineator + 2 + position;
			} else {
				list.add(name);
				return gatherListedViewNames(comp, burnWhitespace(comp, comma, false, false), caret, list);
			}
		}
		String name = getTextAt(comp, position, caret - 1);
		delineator = NameQuoter.unquotedIndexOf(name, "::");
		if (delineator != -1) {
			name = name.substring(0, delineator);
			delineator = delineator + 2 + position;
		}
		list.add(name);
		return delineator;
	}

	/**
	 * Finds the quote that closes the one at position. escapeChar followed by the quote is
	 * skipped, so with '\'' the name 'It''s' closes at its last quote.
	 */
	private int matchingQuote(final JTextComponent comp, final int position, final char escapeChar) {
		char quoteChar = getCharacterAt(comp, position);
		for (int p = position + 1; p < comp.getDocument().getLength(); p++) {
			if (getCharacterAt(comp, p) == escapeChar && p < comp.getDocument().getLength() - 1
					&& getCharacterAt(comp, p + 1) == quoteChar)
				p++;
			else if (getCharacterAt(comp, p) == quoteChar)
				return p;
		}
		return -1;
	}

	/**
	 * Collects the category of each node named in a colon-separated list, splitting at unquoted
	 * colons. Names that are not found add nothing.
	 */
	private List<QCategory> referencedCategories(final String nodeList, final QMatrix matrix,
			final List<QCategory> list) {
		int index = NameQuoter.unquotedIndexOf(nodeList, ":");
		QNode node = null;
		if (index == -1) {
			if ((node = matrix.getNodeNamed(QInternalNode.Util.escapeName(NameQuoter.dequote(nodeList)))) != null)
				list.add(node.getCategory());
		} else {
			referencedCategories(nodeList.substring(0, index), matrix, list);
			if (index < nodeList.length() - 1)
				referencedCategories(nodeList.substring(index + 1), matrix, list);
		}
		return list;
	}

	/**
	 * Walks node and its descendants. A node whose name starts with the prefix goes into the
	 * category, group or item list. A prefix starting with a node name followed by '{' offers that
	 * category's descriptors, so 'Q1{Lab' matches descriptors starting with 'Lab'.
	 */
	private void gatherNodeCompletions(final QMatrix matrix, final QNode node, final String prefix,
			final List<AbstractCompletion> categoryCompletions, final List<AbstractCompletion> groupCompletions,
			final List<AbstractCompletion> itemCompletions, final List<AbstractCompletion> itemDescriptorCompletions) {
		if (prefixMatches(matrix, node, prefix, false) > -1) {
			NodeCompletion completion = new NodeCompletion(this, node, matrix);
			if (node instanceof QCategory)
				categoryCompletions.add(completion);
			else if (node instanceof QGroup)
				groupCompletions.add(completion);
			else
				itemCompletions.add(completion);
		}
		int index = prefixMatches(matrix, node, prefix, true);
		if (index > -1 && index < prefix.length() && prefix.charAt(index) == '{') {
			String descriptorPrefix = prefix.substring(index + 1);
			for (String desc : node.getCategory().getDescriptors()) {
				if (StringUtilities.startsWithIgnoreCase(desc, descriptorPrefix))
					itemDescriptorCompletions.add(new ItemDescriptorCompletion(this, matrix, node, desc));
			}
		}
		if (node.hasChildren()) {
			for (QNode child : node.getChildren()) {
				gatherNodeCompletions(matrix, child, prefix, categoryCompletions, groupCompletions, itemCompletions,
						itemDescriptorCompletions);
			}
		}
	}

	/**
	 * Tries the two minimal names, the plain name and the quoted name, in that order, and returns
	 * the length of the first that matches, or -1. reversed tests whether the text starts with the
	 * name, rather than the name with the text.
	 */
	private int prefixMatches(final QMatrix matrix, final QNode node, final String text, final boolean reversed) {
		List<String> attempts = new ArrayList<>(4);
		attempts.add(node.getMinimalName(matrix, false));
		attempts.add(node.getMinimalName(matrix, true));
		attempts.add(node.getName());
		attempts.add(NameQuoter.quotedName(attempts.get(2)));

		for (String attempt : attempts) {
			// NB we permit reversed matches, since we won't modify the description,
			// only the prefix. re-evaluate if we ever start doing automatic
			// prefix replacement.
			if (reversed ? StringUtilities.startsWithIgnoreCase(text, attempt)
					: StringUtilities.startsWithIgnoreCase(attempt, text))
				return attempt.length();
		}
		return -1;
	}

	/*
	 *
	 * Completions
	 *
	 */

	/**
	 * Look up all {@link BoundMethod BoundMethods} and {@link BoundProperty BoundProperties} that belong to an object,
	 * and map them back to {@link Completion Completions}.
	 *
	 * @param parent
	 *            the type of the object
	 * @param completions
	 *            the list to add completions to
	 * @param suppressedMethodNames
	 *            the methods that were directly accessed on the object this one may be representing - and are thus
	 *            suppressed for auto-complete purposes.
	 */
	public void gatherCompletions(final String prefix, final BoundType parent, final List<Completion> completions,
			final Set<String> suppressedMethodNames, final boolean child) {
		for (BoundProperty prop : parent.getAllProperties()) {
			if (StringUtilities.startsWithIgnoreCase(prop.getName(), prefix)
					&& !isSuppressed(parent.getBaseClass(), prop, suppressedMethodNames))
				completions.add(createPropertyCompletion(prop).asChild(child));
			// Every property, listed or not, hides its accessors: isSuppressed matches these PROP_
			// markers against get, is, set and canSet method names.
			suppressedMethodNames.add("PROP_" + prop.getName());
			suppressedMethodNames.add("PROP_get" + StringUtilities.capitalize(prop.getName()));
			suppressedMethodNames.add("PROP_is" + StringUtilities.capitalize(prop.getName()));
			suppressedMethodNames.add("PROP_set" + StringUtilities.capitalize(prop.getName()));
			// canSetX is hidden only for read-only properties.
			if (!prop.getAccess().canWrite())
				suppressedMethodNames.add("PROP_canSet" + StringUtilities.capitalize(prop.getName()));
		}

		// Insert the special each completion in alphabetical order among the methods
		FunctionCompletion eachCompletion = getEachCompletion(parent, prefix);

		for (BoundMethod method : parent.getAllPublicInstanceMethods()) {
			// each goes before the first method whose name sorts after 'each'. The 'each' marker
			// keeps it from being added twice.
			if (eachCompletion != null && method.getName().compareTo("each") > 0
					&& !suppressedMethodNames.contains("each")) {
				suppressedMethodNames.add("each");
				completions.add(eachCompletion);
			}
			if (StringUtilities.startsWithIgnoreCase(method.getName(), prefix)
					&& !isSuppressed(parent.getBaseClass(), method, suppressedMethodNames)) {
				// Recording the signature hides the same method when it is reached again through a
				// concrete type.
				suppressedMethodNames.add(method.getSignature());
				completions.add(new SmartFunctionCompletion(this, method).asChild(child));
			}
		}

		// Otherwise add it at the end
		if (eachCompletion != null && !suppressedMethodNames.contains("each"))
			completions.add(eachCompletion);
		// Each concrete type is gathered with the shared suppression set, so only members not
		// already shown appear. They come under a heading only when some remain.
		if (parent.getBaseClass().getAnnotation(ConcreteTypes.class) != null) {
			for (Class<?> concreteType : parent.getBaseClass().getAnnotation(ConcreteTypes.class).value()) {
				List<Completion> additionalCompletions = new ArrayList<>();
				gatherCompletions(prefix, parent.bind(concreteType), additionalCompletions, suppressedMethodNames,
						child);
				if (!additionalCompletions.isEmpty()) {
					completions.add(new TitleCompletion(this, createConcreteTypeHeading(concreteType)));
					completions.addAll(additionalCompletions);
				}
			}
		}
	}

	/**
	 * Return whether or not the title and definition string should be rendered in separate HTML tags. When working
	 * with the groovy autocompletion, it is clearer if the type string comes on a new line so that the user can discern
	 * the distinction between return values and methods in larger libraries.
	 * 
	 * @return {@code true} to render in separate HTML tags, {@code false} otherwise.
	 */
	protected boolean useSeparateHTMLTags() {
		return true;
	}

	/**
	 * Get the display string that represents this bound type.
	 *
	 * @param type
	 *            the bound type
	 *
	 * @return a simple name HTML string
	 */
	protected String getDisplayString(BoundType type) {
		return type.getSimpleNameHTML();
	}

	/**
	 * Creates the completion that represents the specified property
	 *
	 * @param property
	 *            the property for which to create a completion
	 */
	protected SmartVariableCompletion createPropertyCompletion(BoundProperty property) {
		String typeString = MessageFormat.format("{0} <i>{1}</i>",
				getDisplayString(property.getType()), property.getAccess());
    	return new SmartVariableCompletion(this, property.getName(), typeString)
    			.withDocumentation(property.getDocumentation());
	}

	/**
	 * Create the string to be used as a heading for methods that are associated to a concrete class to which the statically
	 * known type is assignable. This is driven by the {@code gatherCompletions} recursion, so by the time we get here, we
	 * know that the string can be used to access those methods.
	 *
	 * @param concreteType
	 *            that type that will permit access to the following methods
	 *
	 * @return heading string represting the supplied type
	 */
	protected String createConcreteTypeHeading(Class<?> concreteType) {
		String typeLabel = getDisplayString(BoundType.get(concreteType));
		String msg = MessageFormat.format(Messages.getString("SytalinCompletionProvider_IfTheObjectIsA"), typeLabel);
		// Use "an" before type names starting with a vowel sound in English
		if (LocaleResolver.unassessedSystemDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())
				&& StringUtilities.startsWithAVowelSound(concreteType.getSimpleName())) {
			// Takes effect only when the message has ' a ' right before the type label; otherwise
			// the text is left as it is.
			msg = msg.replace(" a " + typeLabel, " an " + typeLabel);
		}
		return msg;
	}

	/**
	 * Get the special each completion.
	 * <p>
	 * This may not be the best spot, but this is the technically correct, but ugly bit of implementation to handle the
	 * 'each' special case.
	 *
	 * @param parent
	 *            the parent type
	 * @param prefix
	 *            the typed prefix
	 *
	 * @return the each completion, or {@code null} if it does not apply.
	 */
	private FunctionCompletion getEachCompletion(BoundType parent, String prefix) {
		// Built only for an Iterable or Map parent, and only when the typed prefix, even an empty
		// one, is a prefix of 'each'.
		FunctionCompletion eachCompletion = null;
		// TODO Lift this up when meta-completions are generalized
		if (StringUtilities.startsWithIgnoreCase("each", prefix)
				&& (Iterable.class.isAssignableFrom(parent.getBaseClass())
						|| Map.class.isAssignableFrom(parent.getBaseClass()))
		   ) {

			// TODO this isn't precisely correct. It can be fixed up to be alphabetized like a normal completion, but if it happens
			// not to be the selection, it could do something bad like inserting an extra space if we don't parameterize by hand
			// which I didn't want to do - and we can't really insert directly because if it happens to be the selection and someone
			// hits enter on it, it'll choose the one above if it does inline parameterization rather than if it just inserts itself.
			// This needs to be a special value on a "metacompletion" that is resolved to the best one in the list after all the work
			// has been done

			// TODO Insert the default formatter logic in here. It's a different interface so we'll have to do a little adaptation
			eachCompletion = new FunctionCompletion(this, "each", "void") {
				@Override
				public String getSummary() {
					return SmartVariableCompletion.wrapDescriptionInDiv(super.getSummary());
				}

				@Override
				public void addDefinitionString(StringBuilder sb) {
					if (useSeparateHTMLTags()) {
						super.addDefinitionString(sb);
					} else {
						sb.append("<b>" + getDefinitionString() + "</b>");
					}
				}
			};
			eachCompletion
					.setParams(Arrays.asList(new ParameterizedCompletion.Parameter(getDisplayString(BoundType.get(Closure.class)), "block")));
			eachCompletion.setSummary("each(Closure)");
			String itemType = "Object";
			String collectionType = parent.getBaseClass().getSimpleName();
			// Map items are described as (key, value) pairs.
			if (Map.class.isAssignableFrom(parent.getBaseClass())) {
				itemType = "(" + parent.bindAtLevel(Map.class, 0).getSimpleNameHTML() + ", "
						+ parent.bindAtLevel(Map.class, 1).getSimpleNameHTML() + ")";
				collectionType = "map";
			} else {
				itemType = parent.bindAtLevel(Iterable.class, 0).getSimpleNameHTML();
				if (List.class.isAssignableFrom(parent.getBaseClass())
						|| SList.class.isAssignableFrom(parent.getBaseClass())) {
					collectionType = "list";
				} else if (Set.class.isAssignableFrom(parent.getBaseClass())) {
					collectionType = "set";
				}

			}
			eachCompletion.setShortDescription("Executes the code in <code>block</code> on each " + itemType + " in this "
					+ collectionType + ".");
		}
		return eachCompletion;
	}

	/**
	 * Get completions that are in the context of the logical <code>this</code>.
	 */
	public void gatherContextCompletions(final String prefix, final List<Completion> completions,
			final Set<String> suppressedMethodNames) {
		List<VariableCompletion> contextVars = new ArrayList<>();
		List<FunctionCompletion> contextClosures = new ArrayList<>();
		for (String var : binding.get().getVariables()) {
			// Names starting with '__' are never offered.
			if (StringUtilities.startsWithIgnoreCase(var, prefix) && !var.startsWith("__")) {
				Class<?> type = binding.get().getVariableType(var);
				// Closure variables are shown as functions with their parameter types.
				if (Closure.class.isAssignableFrom(type)) {
					Closure<?> val = (Closure<?>) binding.get().getVariableValue(var);
					FunctionCompletion fc = new FunctionCompletion(this, var, "void");
					Class<?>[] params = val.getParameterTypes();
					if (params != null) {
						List<ParameterizedCompletion.Parameter> list = new ArrayList<>();
						for (Class<?> param : params) {
							list.add(new ParameterizedCompletion.Parameter(param.getSimpleName(), null));
						}
						fc.setParams(list);
					}
					ScriptVisible annotation = type.getAnnotation(ScriptVisible.class);
					if (annotation != null)
						fc.setShortDescription(annotation.doc());
					contextClosures.add(fc);
				} else {
					String documentation = "";
					ScriptVisible annotation = type.getAnnotation(ScriptVisible.class);
					if (annotation != null) {
						documentation = annotation.doc();
					}
					if (type == SytalinScript.class && var.contains(" ")) {
						documentation += "<br><br>" + MessageFormat.format(
								"<strong>NOTE: </strong>Since this script name contains a space, it is not possible to access its properties and methods without using the <code>scripts</code> variable: <code>scripts[''{0}'']</code>",
								var);
					}
					contextVars.add(createPropertyCompletion(new BoundPropertySynthetic(null, var,
							BoundType.get(type), BoundProperty.Access.ro, documentation, false)));
				}
			}
		}
		BufferedReader reader = new BufferedReader(new StringReader(binding.get().getPreamble()));
		String line = null;
		// Offers preamble static imports whose member name starts with the prefix, ignoring case.
		Pattern staticImportPattern = Pattern
				.compile("\\s*import static\\s+(.*)[.](" + prefix + "(?:[^.]*?));?", Pattern.CASE_INSENSITIVE);
		try {
			while ((line = reader.readLine()) != null) {
				Matcher matcher = staticImportPattern.matcher(line);
				if (matcher.matches()) {
					BoundType parent = BoundType.get(Class.forName(matcher.group(1)));
					for (BoundMethod method : parent.getPublicStaticMethods()) {
						if (method.getName().equalsIgnoreCase(matcher.group(2))) {
							FunctionCompletion fc = new SmartFunctionCompletion(this, method);
							contextClosures.add(fc);
						}
					}
				}
			}
		} catch (Exception e) {
			SoftException.raise(this.getClass(), e);
		}
		// Variables and closures are sorted separately; they come first, followed by the model
		// section under its heading.
		Collections.sort(contextVars);
		Collections.sort(contextClosures);

		List<Completion> sytalinCompletions = new ArrayList<>();
		List<Completion> modelCompletions = new ArrayList<>();
		// Model members are gathered before the variables are added, so a variable named like a
		// model property is hidden.
		if (binding.get().getVariableValue("model") != null) {
			gatherCompletions(prefix, BoundType.get(Model.class), modelCompletions, suppressedMethodNames, false);
		}

		for (VariableCompletion comp : contextVars) {
			if (!suppressedMethodNames.contains("PROP_" + comp.getName()))
				completions.add(comp);
		}

		for (FunctionCompletion comp : contextClosures)
			completions.add(comp);

		if (!sytalinCompletions.isEmpty()) {
			completions.add(
					new TitleCompletion(this, Messages.getString("SytalinCompletionProvider_SytalinAutocompleteHeading")));
			completions.addAll(sytalinCompletions);
		}
		if (!modelCompletions.isEmpty()) {
			completions
					.add(new TitleCompletion(this, Messages.getString("SytalinCompletionProvider_ModelAutocompleteHeading")));
			completions.addAll(modelCompletions);
		}
	}

	/**
	 * Look up all {@link BoundMethod BoundMethods} and {@link BoundVariable BoundVariables} that belong to an class as a
	 * static type, and map them back to {@link Completion Completions}.
	 *
	 * @param parent
	 *            the type of the object
	 * @param completions
	 *            the list to add completions to
	 */
	private void gatherStaticCompletions(final String prefix, final BoundType parent,
			final List<Completion> completions) {
		// FIXME gather constructors and 'class'
		for (BoundVariable variable : parent.getPublicStaticVariables()) {
			// Static fields are shown as read-only properties.
			if (StringUtilities.startsWithIgnoreCase(variable.getName(), prefix))
				completions.add(createPropertyCompletion(
						new BoundPropertySynthetic(variable.getDeclaringType(), variable.getName(),
								variable.getType(), BoundProperty.Access.ro, variable.getDocumentation(),
								variable.isDeprecated()))
								.asStatic());
		}
		for (BoundMethod method : parent.getPublicStaticMethods()) {
			if (StringUtilities.startsWithIgnoreCase(method.getName(), prefix))
				completions.add(new SmartFunctionCompletion(this, method).asStatic());
		}
	}

	@Override
	public ParameterChoicesProvider getParameterChoicesProvider() {
		// No parameter choices are offered
		return (tc, param) -> null;
	}
}
