/*
 * Suggests completions while a formula is typed, as a provider for the org.fife autocomplete
 * popup. getCompletions or getCompletionsImpl first runs ensureCache, which parses the lowercased
 * text before the caret with FormulaASTParser. It keeps the syntax tree's last node as the context
 * and cuts the entered text down to the part being typed. getCompletionsImpl then switches on the
 * context type to gather matrices, categories, groups, nodes, functions or recurrence keywords.
 * Each is matched by case-insensitive prefix, sorted, and headed by a TitleCompletion. The
 * justInserted flag, set by insertingCompletion and cleared by insertedCompletion, blocks
 * auto-activation in between.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.iapi.AbstractNodeVisitor;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNamed;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.ui.internal.spreadsheet.formula.FormulaASTParser;
import com.sytalin.ui.internal.spreadsheet.formula.FormulaSyntaxTree;
import com.sytalin.ui.internal.spreadsheet.formula.SyntaxTreeNode;
import com.sytalin.ui.internal.widgets.TitleCompletion;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JList;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.ParameterizedCompletion;
import org.fife.ui.autocomplete.ShorthandCompletion;
import org.slf4j.Logger;

/**
 * FormulaCompletionProvider
 *
 *
 * Completion modes
 *
 * Start expression (not from an [ or .)
 *   Functions, Matrix, Category lists
 *
 * Inside recurrence
 *   FIRST, LAST, NEXT, PREV, THIS, ~NEXT, ~PREV
 *
 * Start Expression from a [
 *   Recurrence Keywords
 *
 * Nodes/ Groups/ Ranges
 *   <Matrix>.<Category>.<NODE>
 *     restricted to within a range [] starts with Matrix.Category if using matrix
 *     for any of the above -select matrix, then choose a category
 *
 */
public class FormulaCompletionProvider extends DefaultCompletionProvider
{
    private static Logger logger = StaticLoggerFactory.getLogger(FormulaCompletionProvider.class);
    /**
     * Read once when the class loads, so changing the log level afterwards does not turn the debug
     * output in getCompletionsImpl and processKeyword on or off.
     */
    private static final boolean sDebug = logger.isDebugEnabled();

    /**
     * The brackets are part of each keyword because gatherRecurrence matches them against "[" plus
     * the entered text. The replacement drops the first character, since the "[" is already in the
     * document: "[FIRST]" inserts "FIRST]".
     */
    static List<String> RECURSION_KEYWORDS = Arrays.asList("[FIRST]", "[LAST]", "[NEXT]", "[PREV]", "[THIS]", "[~NEXT]", "[~PREV]");

    /**
     * Fallback matrix used whenever the syntax tree names no matrix for the current range.
     * gatherMatrixNames also leaves it out of the matrix list.
     */
    private QInternalMatrix targetMatrix;
	private QInternalModel model;
    /**
     * Chooses FormulaASTParser.parseTerm over parse, and makes the default context a TERM rather
     * than an LHS node.
     */
    private boolean inExpression = false;
    /**
     * When true, gatherFunctionNames returns nothing, so only names of model elements are offered.
     */
    private boolean rangesOnly = false;

    /**
     * While true, isAutoActivateOkay returns false. Matrix replacements end in "::", and ':' is an
     * auto-activation character, so inserting one could otherwise reopen the popup at once.
     */
    private transient boolean justInserted = false;

    /**
     * Prefix that candidates are matched against. It is null when the current token cannot be
     * located in the text, and getCompletionsImpl then returns an empty list.
     */
    private transient String   alreadyEnteredText;
    /**
     * Last node of the parsed tree, or a synthetic empty TERM/LHS node. Its type picks the
     * completion mode.
     */
    private transient SyntaxTreeNode context;
    private transient String fullText;
    private transient int caretPosition;
    
    /**
     * Kinds of candidate list. gatherCompletions maps each one to a gather method and a title.
     */
    enum ListGroups
    {
        MATRIX,CATEGORY,GROUP,NODE,FUNCTION,RECURSION,
    }
        
	public FormulaCompletionProvider(QModel model, boolean inExpression)
    {
        this.model = (QInternalModel) model;
        this.inExpression = inExpression;
        // With the first argument true, letters also trigger the popup, in addition to the listed
        // punctuation and digits.
        setAutoActivationRules(true, "':.[#@1234567890~");
        // Function parameters are written as "(a,b)", which matches the "(" and ")" that
        // getFunctionCompletion adds.
        setParameterizedCompletionParams('(', ",", ')');
        // Ordinary items are indented with two non-breaking spaces, while TitleCompletion rows are
        // drawn as bold headers without the indent. This makes each group read as a heading
        // followed by its entries.
        setListCellRenderer(new CompletionCellRenderer() {
			@Override
            public void setText(String txt) {
				super.setText("<html><nobr>&nbsp;&nbsp;" + txt);
			}
			@Override
            protected void prepareForOtherCompletion(JList list,
					Completion c, int index, boolean selected,
					boolean hasFocus) {
				if (c instanceof TitleCompletion)
					super.setText("<html><nobr><b>" +c.getSummary() + "</b>");
				else
					setText(c.toString());
			}
		});
    }
    
    public void setTargetMatrix(QInternalMatrix matrix)
    {
        this.targetMatrix = matrix;
    }
    
    public void setRangesOnly(boolean ro)
    {
        rangesOnly = ro;
    }

    public boolean isRangesOnly()
    {
        return rangesOnly;
    }

    protected void ensureCache(JTextComponent comp)
    {
        // Only the text before the caret is fetched, so anything after the cursor has no effect on
        // the parse.
        int position = comp.getCaretPosition();
        try {
            String string = comp.getText(0, position);
            ensureCache(string,position);
        }
        catch (BadLocationException e) {
            // On a bad caret offset the state is cleared, and a later getCompletionsImpl call
            // returns an empty list.
            e.printStackTrace();
            fullText = null;
            alreadyEnteredText = null;
            return;
        }
    }

    protected void ensureCache(String string,int position)
    {
        FormulaSyntaxTree tree;

        if (Objects.equals(string, fullText) && position == caretPosition)
        {
            // no need to re-parse if we are the same as before
            return;
        }

        // Lowercasing here lets the lastIndexOf search below find the lowercased token. It also
        // means every prefix handed to the gather methods is lowercase.
        String txt = string.toLowerCase();

        // position must not exceed the string length, or substring throws.
        this.alreadyEnteredText = txt.substring(0, position);

        if (inExpression)
            tree = FormulaASTParser.parseTerm((Matrix) targetMatrix, alreadyEnteredText, null);
        else
            tree = FormulaASTParser.parse(null, alreadyEnteredText);

        this.context = tree.getLastNode();
        if (context == null)
        {
            context = new SyntaxTreeNode(inExpression ? SyntaxTreeNode.Type.TERM : SyntaxTreeNode.Type.LHS, "");
        }

        // A null token means nothing is partly typed. The prefix becomes empty, and a zero-length
        // regionMatches accepts every candidate of the chosen groups.
        if (context.getToken() == null)
        {
            this.alreadyEnteredText = "";
            position = 0;
        }
        else if (context.getToken().length() > 0)
        {
            // The token is unescaped and lowercased so it can be found in the lowercased text. For
            // example, with the text "total = sales.rev" and the token "rev", lastIndexOf returns
            // 14 and the prefix becomes "rev".
            String currentToken = QInternalNode.Util.unescapeName(context.getToken().toLowerCase());
            position = alreadyEnteredText.lastIndexOf(currentToken);
            if (position == -1)
            {
                alreadyEnteredText =  null;
                position = 0;
                return;
            }
            // For a KEYWORD context, the keyword itself is then cut off. With the prefix "@" and
            // the token "@", indexOf gives 0 plus length 1, leaving an empty prefix, so everything
            // after the keyword is matched.
            alreadyEnteredText = trimLeft( alreadyEnteredText.substring(position));
            if (context.getType() == SyntaxTreeNode.Type.KEYWORD)
            {
                position = alreadyEnteredText.indexOf(context.getToken()) + context.getToken().length();
                alreadyEnteredText = alreadyEnteredText.substring(position);
            }
        }
    }

    /**
     * Runs the same parsing as getCompletionsImpl and returns the resulting prefix, which may be
     * null.
     */
    public String getAlreadyEnteredText(JTextComponent comp)
    {
        ensureCache(comp);
        return alreadyEnteredText;
    }

    @Override
    public List<ParameterizedCompletion> getParameterizedCompletions(JTextComponent tc)
    {
        // These entry points of the base provider all throw. Completions are served through
        // getCompletions and getCompletionsImpl instead.
        throw new RuntimeException("This method should be avoided");
    }

    @Override
    public List<Completion> getCompletionsAt(JTextComponent comp, Point p) {
        throw new RuntimeException("This method should be avoided");
    }

    @Override
    protected boolean isValidChar(char ch) {
        throw new RuntimeException("This method should be avoided");
    }

    public void insertingCompletion()
    {
        justInserted = true;
    }
    public void insertedCompletion()
    {
        justInserted = false;
    }
    
    @Override
    public boolean isAutoActivateOkay(JTextComponent tc)
    {
        return super.isAutoActivateOkay(tc) && ! justInserted;
    }

	@Override
	public List<Completion> getCompletions(JTextComponent comp)
    {
        return getCompletionsImpl(comp);
	}

    /**
     * Computes the completions for the text up to the caret of the given component.
     */
    public List<Completion> getCompletionsImpl(JTextComponent comp)
    {
        ensureCache(comp);
        return getCompletionsImpl();
    }

    /**
     * Lets the completion logic run on a plain string and caret offset without a text component.
     */
    public List<Completion> getCompletionsImpl(String string,int position)
    {
        ensureCache(string,position);
        return getCompletionsImpl();
    }

    protected List<Completion> getCompletionsImpl()
    {
	    List<Completion> list = new ArrayList<>();

        // Null signals a failed or unlocatable parse, so no suggestions are given.
        if (alreadyEnteredText == null )
            return list;

	    if (sDebug) {
	        logger.debug(Messages.getString("FormulaCompletionProvider.10") + context.getType() + " - " + context.getToken()); //$NON-NLS-1$ //$NON-NLS-2$
	        logger.debug(alreadyEnteredText);
	    }
	    
	    switch (context.getType())
        {
        // A bare name could be the start of any reference or a function call, so all four groups
        // are offered.
        case NAME:
        {
            list.addAll(gatherCompletionsForContext(context, alreadyEnteredText,ListGroups.MATRIX,ListGroups.CATEGORY, ListGroups.NODE,ListGroups.FUNCTION));
            break;
        }
            
        case TERM:
        {
            list.addAll(gatherCompletionsForContext(context, alreadyEnteredText,  
                                ListGroups.MATRIX,ListGroups.CATEGORY, ListGroups.NODE,ListGroups.FUNCTION));
            break;
        }
        case MATRIX_OR_CATEGORY:
        {
            // matrix or category (DateTime.)
            list.addAll(gatherCompletionsForContext(context, alreadyEnteredText,ListGroups.MATRIX,ListGroups.CATEGORY));
            break;
        }
        case LHS:
        case MATRIX:
        {
            // category or node
            list.addAll(gatherCompletionsForContext(context, alreadyEnteredText,ListGroups.CATEGORY,ListGroups.NODE));
            break;
        }
        case RANGE:
        {
            SyntaxTreeNode parent = context.getParent();

            // Which groups fit a range depends on where it sits: index positions allow groups,
            // while dimension info and meta-functions take only matrices and categories.
            if (parent.getType() == SyntaxTreeNode.Type.DIMENSION_INDEX)
            {
                list.addAll(gatherCompletionsForContext(context, alreadyEnteredText,ListGroups.MATRIX,ListGroups.CATEGORY, ListGroups.GROUP));
            }
            else if (parent.getType() == SyntaxTreeNode.Type.DIMENSION_INFO  ||
                     parent.getType() == SyntaxTreeNode.Type.META_FUNCTION)
            {
                list.addAll(gatherCompletionsForContext(context, alreadyEnteredText,ListGroups.MATRIX,ListGroups.CATEGORY));
            }
            else
            {
                list.addAll(gatherCompletionsForContext(context, alreadyEnteredText, 
                                ListGroups.MATRIX,ListGroups.CATEGORY, ListGroups.NODE));
            }
            break;
        }
        case RANGE_REF:
        case NODE_NAME:
        {
            // With no parent, or as the only child, this is the first segment of a reference.
            // Later segments instead list nodes under the preceding named node, which findParent
            // resolves.
            if (context.getParent() == null || context.getParent().getChildCount() == 1)
            {
                // Once the enclosing range starts with a matrix, matrices are not offered again,
                // only categories and nodes inside it.
                if (! rangeHasMatrix(context))
                {
                    // root range
                    list.addAll(gatherCompletionsForContext(context, alreadyEnteredText,ListGroups.MATRIX,ListGroups.CATEGORY, ListGroups.NODE));
                }
                else
                {
                    list.addAll(gatherCompletionsForContext(context, alreadyEnteredText,ListGroups.CATEGORY, ListGroups.NODE));
                }
            }
            else
            {
                list.addAll(gatherRangeNames(context, alreadyEnteredText));
            }
            break;
        }
        case CATEGORY:
        {
            list.addAll(gatherCategoryNames(context, alreadyEnteredText));
            break;
        }
        case RECURRENCE:
        {
            // Climbs past nested RECURRENCE nodes to the owning expression. Keywords are offered
            // only if that expression's first child names a category in the relevant matrix.
            SyntaxTreeNode node = context.getParent();
            while (node != null && node.getType() == SyntaxTreeNode.Type.RECURRENCE)
                node = node.getParent();
            
            if (node != null && node.getChildCount() > 0 && isCategory(node.getChild(0)))
                list.addAll(gatherRecurrence(context, "[" + alreadyEnteredText)); //$NON-NLS-1$
            break;
        }
        case META_FUNCTION:
        {
            // assume that we are in a functions
            list.addAll(gatherFunctionNames(context, "@" + alreadyEnteredText)); //$NON-NLS-1$
            list.addAll(gatherCompletionsForContext(context, alreadyEnteredText,ListGroups.MATRIX,ListGroups.CATEGORY));
            break;
        }
        case KEYWORD:
        {
            processKeyword(context, alreadyEnteredText, list);
            break;
        }
        case COMMENT:
        case LITERAL:
        {
            break;
        }
        default:
            // Any context type not listed yields an empty list and an info log entry.
            logger.info("Formula Token Processed " + context.getType()); //$NON-NLS-1$
        }
        return list;
	}

    /**
     * Determines if a current range has a matrix in it somewhere (could be the current level)
     */
    private boolean rangeHasMatrix(SyntaxTreeNode context)
    {
        // Unlike findMatrix, this keeps climbing past a range without a matrix, so a matrix on any
        // enclosing range counts.
        if (context == null)
            return false;

        if (context.getType() == SyntaxTreeNode.Type.RANGE && 
            context.getChild(0).getType() == SyntaxTreeNode.Type.MATRIX)
        {
            return true;
        }
        return rangeHasMatrix(context.getParent());
    }

    /**
     * Removes leading whitespace only, so "  rev" becomes "rev". The prefix after a keyword can
     * begin with the space that follows it.
     */
    private String trimLeft(String string)
    {
        int i=0;
        while (i < string.length())
        {
            if (!Character.isWhitespace(string.charAt(i)))
                break;
            i++;
        }
        if (i > 0)
            return string.substring(i);
        return string;
    }

    private void processKeyword(SyntaxTreeNode context, final String txt, List<Completion> list) {
        String currentToken = context.getToken().trim();
        if (sDebug)
            logger.debug("Processing keyword: " + currentToken); //$NON-NLS-1$

        // After "@", function names and the matrix or category lists are offered, the same as in a
        // META_FUNCTION context.
        if ("@".equals(currentToken)) //$NON-NLS-1$
        {
            list.addAll(gatherFunctionNames(context, "@" + txt)); //$NON-NLS-1$
            list.addAll(gatherCompletionsForContext(context, txt,ListGroups.MATRIX,ListGroups.CATEGORY));
        }
        else if ("#".equals(currentToken)) //$NON-NLS-1$
        {
            list.addAll(gatherCompletionsForContext(context, txt,ListGroups.MATRIX,ListGroups.CATEGORY, ListGroups.GROUP));
        }
        else if ("[".equals(currentToken)) //$NON-NLS-1$
        {
            // are within square brackets - must be a recurrence
            SyntaxTreeNode parent = context.getParent();
            // A "[" only leads to recurrence keywords when the first child of its parent is a
            // CATEGORY node.
            if (parent != null && parent.getChildCount() > 0 &&
                parent.getChild(0).getType() == SyntaxTreeNode.Type.CATEGORY)
            {
                list.addAll(gatherRecurrence(context, "[" + txt)); //$NON-NLS-1$
            }
        }
        else if (".".equals(currentToken)) //$NON-NLS-1$
        {
            // after a separator - must be a range
            list.addAll(gatherRangeNames(context, txt));
        }
        else if (":".equals(currentToken) || "::".equals(currentToken))
        {
            // unclear what we are doing, except that we're doing it in a range
            SyntaxTreeNode parent = context.getParent().getParent();
            if (parent != null)
            {
                if (parent.getType() == SyntaxTreeNode.Type.DIMENSION_INDEX)
                {
                    list.addAll(gatherCompletionsForContext(context, txt, ListGroups.CATEGORY, ListGroups.GROUP));
                }
                else if (parent.getType() == SyntaxTreeNode.Type.DIMENSION_INFO ||
                         parent.getType() == SyntaxTreeNode.Type.META_FUNCTION)
                {
                    list.addAll(gatherCompletionsForContext(context, txt, ListGroups.CATEGORY));
                }
                else
                {
                    list.addAll(gatherCompletionsForContext(context, txt, ListGroups.CATEGORY, ListGroups.NODE));
                }
            }
        }
        else if ("in".equalsIgnoreCase(currentToken) || "skip".equalsIgnoreCase(currentToken)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            list.addAll(gatherRangeNames(context, txt));
        }
        else if ("using".equalsIgnoreCase(currentToken) || "as".equalsIgnoreCase(currentToken)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            list.addAll(gatherCompletionsForContext(context, txt,ListGroups.MATRIX,ListGroups.CATEGORY, ListGroups.NODE));
        }
        else 
        {
            logger.warn("Bad Keyword " + currentToken); //$NON-NLS-1$
        }
    }

    /**
     * Each requested group is gathered in order and already carries its own title.
     */
    protected List<? extends Completion> gatherCompletionsForContext(SyntaxTreeNode context, String text, ListGroups ... groups)
    {
        int categories=0;
        List<Completion> completions = new ArrayList<>();
        for(ListGroups g : groups)
        {
            List<? extends Completion> list = gatherCompletions(context, text, g);
            if (!list.isEmpty())
            {
                categories++;
                completions.addAll(list);
            }
        }
        // if only one list is not empty, remove the title (no point advising the user of what
        // they already know)
        if (categories == 1)
        {
            // With a single non-empty group, its title is dropped. When two or more groups are
            // present there are at least four entries, so the single-match check below can only
            // fire for one match in one group.
            completions = completions.stream().filter(c -> ! TitleCompletion.class.isInstance(c)).collect(Collectors.toList());
        }
        // Special case of the same one and only element
        if (completions.size() == 1 && completions.get(0).getReplacementText().equalsIgnoreCase(text))
            return Collections.emptyList();

        return completions;
    }

    /**
     * Returns a mutable list, with the title inserted at index 0 only when the list has entries.
     */
    protected List<Completion> gatherCompletions(SyntaxTreeNode context, String text, ListGroups group)
    {
        List<Completion> list;

        switch (group)
        {
        case CATEGORY:
            list = gatherCategoryNames(context,text);
            addTitleIfNeeded(list, Messages.getString("FormulaCompletionProvider.Categories")); //$NON-NLS-1$
            break;
        case MATRIX:
            list = gatherMatrixNames(context, text);
            addTitleIfNeeded(list, Messages.getString("FormulaCompletionProvider.Matrices")); //$NON-NLS-1$
            break;
        case GROUP:
            list = gatherGroupNames(context, text);
            addTitleIfNeeded(list, Messages.getString("FormulaCompletionProvider.Groups"));
            break;
        case NODE:
            list = gatherRangeNames(context, text);
            addTitleIfNeeded(list, Messages.getString("FormulaCompletionProvider.Nodes")); //$NON-NLS-1$
            break;
        case FUNCTION:
            list = gatherFunctionNames(context, text);
            addTitleIfNeeded(list,Messages.getString("FormulaCompletionProvider.Functions")); //$NON-NLS-1$
            break;
        case RECURSION:
            list = gatherRecurrence(context,text);
            addTitleIfNeeded(list,Messages.getString("FormulaCompletionProvider.Keywords")); //$NON-NLS-1$
            break;
        default :
            list = new ArrayList<>();
        }

        return list;
    }

    private void addTitleIfNeeded(List<Completion> list, String title)
    {
        if (!list.isEmpty())
            list.add(0, new TitleCompletion(this,title));
    }

    private List<Completion> gatherRecurrence(SyntaxTreeNode context, final String txt)
    {
        List<Completion> list = new ArrayList<>();

        // regionMatches fails when the text is longer than the keyword. For example "[ne" matches
        // only "[NEXT]", with the replacement "NEXT]".
        int len = txt.length();
        list.addAll(RECURSION_KEYWORDS
            .stream()
            .filter(s -> s.regionMatches(true, 0, txt, 0, len))
            .map(s -> new ShorthandCompletion(this, s, s.toUpperCase().substring(1))) //$NON-NLS-1$
            .sorted(completionComparator)
            .collect(Collectors.toList()));
        return list;
    }

    private List<Completion> gatherFunctionNames(SyntaxTreeNode context, final String txt)
    {
        if (rangesOnly)
            return new ArrayList<>();

        int len = txt.length();

        // Functions come from the model's local registry. Infix operators and names starting with
        // "Unary" are left out.
        List<? extends IFunction> allFunctions = model.getLocalFunctionRegistry().getAllFunctions();

        String unaryPrefix = "Unary"; //$NON-NLS-1$

        List<Completion> completions = allFunctions.stream()
            .filter( f -> !f.isInfix() &&
                          !f.getName().startsWith(unaryPrefix) &&
                          f.getName().regionMatches(true, 0, txt, 0, len))
            .map(this::getFunctionCompletion)
            .collect(Collectors.toList());

        if (!completions.isEmpty())
            completions.sort(completionComparator);

        return completions;
    }

    private List<Completion> gatherRangeNames(SyntaxTreeNode context, final String txt)
    {
        return gatherRangeNamesOfClass(context, txt, QNode.class);
    }

    private List<Completion> gatherGroupNames(SyntaxTreeNode context, final String txt)
    {
        return gatherRangeNamesOfClass(context, txt, QGroup.class);
    }

    private List<Completion> gatherRangeNamesOfClass(SyntaxTreeNode context, final String txt, Class<? extends QNode> clazz)
    {
        List<Completion> list = new ArrayList<>();

        // The matrix named by the enclosing range is used first, and targetMatrix only when there
        // is none.
        QInternalMatrix tempMatrix = findMatrix(context);
        if (tempMatrix == null)
            tempMatrix = targetMatrix;

        final QInternalMatrix searchTable = tempMatrix;

        final int start = 0;
        int len = txt.length();

        // When an earlier segment of the reference names a node, only that node's direct children
        // are candidates. Otherwise every node of every category in the matrix is searched.
        QInternalNode node = findParent(context, searchTable);
        if (node == null)
        {
            for(QInternalCategory cat : searchTable.getCategories())
            {
                cat.visit(new AbstractNodeVisitor() {
                    @Override
                    public void afterChildren(QNode node)
                    {
                        // Skips each category's own root, so category names are not offered as
                        // nodes.
                        if (node.getCategory() != node)
                        {
                            if (clazz.isAssignableFrom(node.getClass()) &&
                                nameStartsWith(txt, (QInternalNode) node, start, len))
                                list.add(new ShorthandCompletion(FormulaCompletionProvider.this,
                                                    QInternalNode.Util.unescapeName(node.getMinimalName(searchTable,false)),
                                                    node.getMinimalName(searchTable, true)));
                        }
                    }
                });
            }
        }
        else if (node.getChildren() != null)
        {
            node.getChildren().stream()
                .filter(n -> clazz.isAssignableFrom(n.getClass()))
                .filter(n -> nameStartsWith(txt, n, start, len))
                .map(n -> new ShorthandCompletion(this, n.getMinimalName(false) , n.getQuotedName()))
                .forEach(list::add);
        }

        if (!list.isEmpty())
            list.sort(completionComparator);

        return list;
    }

    private boolean nameStartsWith(final String txt, QInternalNamed object, final int start, final int len)
    {
        // A prefix that starts with a quote is compared with the quoted name, otherwise with the
        // plain name. The match is case-insensitive and starts at offset start of the prefix.
        return (txt.startsWith("'") ? object.getQuotedName() : object.getName()).regionMatches(true, 0, txt, start, len);
    }

    private QInternalNode findParent(SyntaxTreeNode context, QInternalMatrix matrix)
    {
        SyntaxTreeNode parent = context.getParent();
        SyntaxTreeNode child  = null;

        // Only a RANGE_REF parent with two or more children can hold an earlier segment.
        if (parent != null && parent.getType() == SyntaxTreeNode.Type.RANGE_REF && parent.getChildCount() > 1)
        {
            // The scan starts at the second-to-last child, skipping the last one, and walks back
            // to the nearest NODE_NAME or NAME. With children [NAME a, KEYWORD ., NODE_NAME b], it
            // checks index 1 (the keyword) and then index 0, so it looks up "a".
            for(int ct=parent.getChildCount() - 2; ct >= 0 && child == null; ct--)
            {
                SyntaxTreeNode.Type type = parent.getChild(ct).getType();
                if (type == SyntaxTreeNode.Type.NODE_NAME || type == SyntaxTreeNode.Type.NAME)
                    child = parent.getChild(ct);
            }
        }

        return child != null ? matrix.getNodeNamed(child.getToken()) : null;
    }

    /**
     * Lists the top-level categories of the enclosing range's matrix, or of targetMatrix when the
     * range names none, matched by prefix.
     */
    private List<Completion> gatherCategoryNames(SyntaxTreeNode context, final String txt) {
        QInternalMatrix m = findMatrix(context);
        if (m == null)
            m = targetMatrix;

        List<Completion> list = new ArrayList<>();

        gatherCategoryNames(m.getCategories(), txt, list);

        if (!list.isEmpty())
            list.sort(completionComparator);

        return list;
    }

    private void gatherCategoryNames(Collection<? extends QInternalCategory> categories, final String txt,
                                        List<Completion> list)
    {
        int len = txt.length();
        categories
            .stream()
            .filter(c -> nameStartsWith(txt, c, 0, len))
            .map(c -> new ShorthandCompletion(this, QInternalNode.Util.unescapeName(c.getMinimalName(false)), c.getQuotedName()))
            .forEach(list::add);
    }

    private boolean isCategory(SyntaxTreeNode syntaxTreeNode)
    {
        QInternalMatrix matrix = findMatrix(syntaxTreeNode);
        if (matrix == null)
            matrix = targetMatrix;
        String txt = syntaxTreeNode.getToken();
        // True when the node's token is the name of a category in the matrix found for that node.
        return matrix.getCategoryNamed(txt) != null;
    }

    private QInternalMatrix findMatrix(SyntaxTreeNode context)
    {
        SyntaxTreeNode parent = context;
        // Stops at the nearest RANGE, including the start node itself. If that range does not
        // begin with a MATRIX child, the result is null even when an outer range names a matrix.
        while (parent != null)
        {
            if (parent.getType() == SyntaxTreeNode.Type.RANGE)
            {
                if (parent.getChildCount() > 0 && parent.getChild(0).getType() == SyntaxTreeNode.Type.MATRIX)
                    return model.getMatrixNamed(parent.getChild(0).getToken());
                return null;
            }
            parent = parent.getParent();
        }
        return null;
    }
    
    private List<Completion> gatherMatrixNames(SyntaxTreeNode context, final String txt) {
        int len = txt.length();
        // Every matrix replacement ends in "::", so picking a matrix also types the separator for
        // the next segment.
        String delimiter = "::"; //$NON-NLS-1$
        return (List)
            model.getMatrices()
                .stream()
                .filter(t -> ! t.isHidden())
                .filter(t -> t != targetMatrix)
                .filter(t -> nameStartsWith(txt, t, 0, len))
                .map(t -> new ShorthandCompletion(this,
                            t.getName(),
                            t.getQuotedName() + delimiter))
                .sorted(completionComparator)
                .collect(Collectors.toList());
    }

	/**
	 * Entries with a null input text sort first. All others are ordered by input text, ignoring
	 * case.
	 */
	protected Comparator<Completion> completionComparator = new Comparator<Completion>() {
		@Override
		public int compare(Completion o1, Completion o2) {
		    if (o1.getInputText() == null)
		        return -1;
		    if (o2.getInputText() == null)
		        return 1;
			return o1.getInputText().compareToIgnoreCase(o2.getInputText());
		}
		
	};
	
	public Completion getFunctionCompletion(final IFunction function)
    {
        // The input text always ends in "(". The leading "@" is removed from the replacement
        // because it is already in the document. For example, "@avg" with arguments gets the input
        // "@avg(" and the replacement "avg(".
        String functionName = function.getName() + "("; //$NON-NLS-1$
        String replacement = functionName;
        if (functionName.startsWith("@")) //$NON-NLS-1$
            replacement = replacement.substring(1);
        // A function with no arguments gets the closing ")" right away.
        if (function.getArgumentNames().length == 0)
            replacement += ")"; //$NON-NLS-1$
        ShorthandCompletion c = new ShorthandCompletion(this, functionName, replacement) {
            @Override
            public String toString() { 
                // The popup label adds " )" after the base text, so the entry looks like a call.
                return super.toString()+ " )"; //$NON-NLS-1$
            }
        };
        return c;
    }

}
