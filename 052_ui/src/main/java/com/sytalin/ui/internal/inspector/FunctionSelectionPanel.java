/*
 * A Swing panel for picking a formula function from a function registry: a category list drives a
 * function list beneath it, and choosing a function renders its HTML description into a read-only
 * editor pane on the right. The registry is either the one passed in or the shared singleton, and
 * a registry listener rebuilds the categories whenever functions register or unregister. The
 * chosen function is kept in currentSelectedFunction and returned by getValue; a double click
 * resolves the selected name and fires the panel's action. Index 0 of categories is an added "all
 * functions" entry, so registry category i appears at list index i + 1, an offset the sample
 * lookup depends on.
 */
package com.sytalin.ui.internal.inspector;

import com.sytalin.core.iapi.Globals;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QFunctionRegistry;
import com.sytalin.engine.iapi.formula.QFunction;
import com.sytalin.ui.internal.Branding;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.ArrayUtilities;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.EditorPane;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.AccessController;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class FunctionSelectionPanel extends PanelWidget<IFunction> {

	/* Built-in Function Libraries */
	public static String[] sampleModels = { "Financial", "DateTime", "Math",
			"Trigonometric", "Lookup", "Logical", "Statistical",
			"ProbabilityDistribution", "Text", "Information" };

	/**
	 * Read once when the class loads, from the named boolean system property under
	 * AccessController.doPrivileged; when true, getSampleDescription always returns an empty
	 * string.
	 */
	private static final boolean sHideSampleReferences = AccessController
			.doPrivileged(Priv
					.getBooleanSystemProperty("com.sytalin.ui.inspector.FunctionDescription.HideSampleModelReferences"));

	protected Label categoryLabel;
	protected Label functionLabel;
	protected SingleListWidget<String> categoryList;
	protected SingleListWidget<String> functionList;
	protected JEditorPane infoPane;
	/**
	 * Set by the function list listener, selectAndInsert and setValue; stays null until a function
	 * is chosen.
	 */
	protected IFunction currentSelectedFunction = null;
	/**
	 * The registry's categories with the all-functions label inserted at index 0.
	 */
	protected List<String> categories;
	static final int sInfoWidth = 340;

	/**
	 * Remembered list positions that initLists restores; the category index falls back to 0 when
	 * the category list shrinks below it.
	 */
	private int lastCategoryIndex = 0;
	private int lastFunctionIndex = 0;
	protected QFunctionRegistry registry;

	public FunctionSelectionPanel(
			AbstractInspectorAction<IFunction> doubleClickAction,
			IUpdatable selectionUpdater) {
		this(null, doubleClickAction, selectionUpdater);
	}

	public FunctionSelectionPanel(QFunctionRegistry r,
			AbstractInspectorAction<IFunction> doubleClickAction,
			IUpdatable selectionUpdater) {
		super(doubleClickAction);

		// A null registry argument, as from the two-argument constructor, selects the shared
		// singleton registry.
		if (r == null) {
			registry = QFunctionRegistry.cSingleton.getInstance();
		} else {
			registry = r;
		}
		registry.addListener(WeakReferenceListener.create(registryListener));
		setLayout(new MigLayout("insets 0"));

		JSplitPane primaryPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		// One column at least 80 wide, stacked vertically: category label, category list, function
		// label, function list.
		JPanel leftPanel = new JPanel(new MigLayout(
				"insets 0, flowy"
				, "[fill,80::]",
				"[][fill][][fill]"));
		JPanel rightPanel = new JPanel(new MigLayout("insets 0"));

		// fill the category list from the registry
		updateCategories();

		categoryLabel = new Label(Messages.getString("DetailedFunctionPickerPane1"));
		// A category click runs CategoryChangeAction, which reloads the function list.
		categoryList = new SingleListWidget(
				(AbstractInspectorAction) wire(new CategoryChangeAction()));
		categoryList.setBorder(null);
		categoryList.setName("CategoryList");
		SubxScrollPane categoryPane = new SubxScrollPane(categoryList,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		functionLabel = new Label(Messages.getString("DetailedFunctionPickerPane2"));
		// The function list gets no action of its own; selection is handled by the listener below
		// and double clicks by the mouse listener.
		functionList = new SingleListWidget(null);
		// Category 0 is the all-functions entry, so the list starts with every registered
		// function.
		functionList.setListData(getFunctionsForCategory(lastCategoryIndex));

		functionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				String fnName = (String) functionList.getSelectedValue();
				// The selected value is null while the selection is cleared, for example after
				// updateCategories calls clearSelection or new list data is set.
				if (fnName == null) {
					return;
				}
				lastFunctionIndex = functionList.getSelectedIndex();
				// The lookup can return null if the name is no longer registered; then the
				// previous function and info text stay, but update still runs.
				IFunction function = registry.getFunctionNamed(fnName);
				if (function != null) {
					currentSelectedFunction = function;
					infoPane.setText(new FunctionWriter(function)
							.generateHtmlEntry(lastCategoryIndex, getFont()));
					// Scrolls the description back to its top for each new function.
					infoPane.setCaretPosition(0);
				}

				FunctionSelectionPanel.this.update();
			}
		}

		);

		functionList.setBorder(null);
		functionList.setName("FunctionList");
		functionList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// Only a double (or higher count) click inserts; a single click just selects.
				if (evt.getClickCount() > 1) {
					selectAndInsert();
				}
			}
		});
		SubxScrollPane functionPane = new SubxScrollPane(functionList,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		infoPane = new EditorPane();
		infoPane.setBackground(getBackground());
		infoPane.setEditable(false);
		infoPane.setContentType("text/html");
		infoPane.setToolTipText(Messages.getString("DetailedFunctionPickerPane10"));

		SubxScrollPane infoPane2 = new SubxScrollPane(infoPane,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		infoPane2.setPreferredSize(new Dimension(200, 300));
		
		// The category pane takes growy 50 against the function pane's pushy 100, so the function
		// list gets the larger share of height.
		leftPanel.add(categoryLabel, "gap 2, growy 0");
		leftPanel.add(categoryPane, "growx, growy 50");
		leftPanel.add(functionLabel, "gap 2, growy 0");
		leftPanel.add(functionPane, "growx, pushx, pushy 100");

		rightPanel.add(infoPane2, "grow, push");

		primaryPanel.setLeftComponent(leftPanel);
		primaryPanel.setRightComponent(rightPanel);
		add(primaryPanel, "grow, push");

		// Runs only once all widgets exist, restoring the remembered category and function
		// positions (both 0 for a new panel).
		initLists();

		if (selectionUpdater != null) {
			addUpdatable(selectionUpdater);
		}

	}

	/**
	 * Rebuilds categories and prepends the all-functions label; the returned list is modified in
	 * place, so getCategories must return a mutable list. Example: with lastCategoryIndex 10 and
	 * only 8 registry categories left, size is 9, so 10 >= 9 resets the index to 0.
	 */
	private void updateCategories() {
		categories = registry.getCategories();
		categories.add(0, Messages.getString("FunctionToolPane_AllFunctionsLabel"));

		if (lastCategoryIndex >= categories.size()) {
			lastCategoryIndex = 0;
			if (categoryList != null) {
				categoryList.setSelectedIndex(0);
			}
		}
		// The function list is reloaded for the (possibly reset) category and its selection
		// cleared, so the listener ignores the change until a new pick.
		if (functionList != null) {
			functionList.clearSelection();
			if (lastCategoryIndex < categories.size()) {
				functionList.setListData(getFunctionsForCategory(lastCategoryIndex));
			}
		}
		update();
	}

	protected void initLists() {
		// inits the panel to the area of the last function selected
		if (categoryList == null || functionList == null) {
			return;
		}
		// Copied first because selecting the category can, through the category action, reload the
		// function list and select its first entry, which resets lastFunctionIndex.
		int initialLastFunctionIndex = lastFunctionIndex;
		categoryList.setSelectedIndex(lastCategoryIndex);
		categoryList.ensureIndexIsVisible(lastCategoryIndex);
		functionList.setSelectedIndex(initialLastFunctionIndex);
		functionList.ensureIndexIsVisible(initialLastFunctionIndex);

	}

	/**
	 * Reads the selected name again rather than trusting currentSelectedFunction, then fires the
	 * panel's action; a null lookup result is still stored and fired.
	 */
	protected void selectAndInsert() {
		String fnName = functionList.getValue();
		if (fnName == null) {
			return;
		}
		currentSelectedFunction = registry.getFunctionNamed(fnName);
		fireAction();
	}

	public class CategoryChangeAction extends AbstractInspectorAction<String> {

		@Override
		protected void performAction(ActionEvent e) {
			int index = categoryList.getSelectedIndex();
			// An index of -1 means no category is selected and leaves both lists unchanged.
			if (index >= 0) {
				lastCategoryIndex = index;

				String[] fns = getFunctionsForCategory(index);
				functionList.setListData(fns);

				// Selecting the first function triggers the list listener, refreshing the info
				// pane; an empty category leaves the list empty and the old description shown.
				if (fns.length > 0) {
					functionList.setSelectedValue(fns[0], true);
				}
			}
		}

		@Override
		protected void updateAction() {
			// Supplies the category names, including the all-functions entry, as the action's
			// options.
			setCurrentOptions(categories);
		}

	}

	/**
	 * Index 0 maps every registered function to its name; other indexes look up the category by
	 * name. Example: index 3 gives categories.get(3), which is registry category 2.
	 */
	private String[] getFunctionsForCategory(int index) {
		String[] fns;
		if (index == 0) {
			final List<String> list = CollectionUtilities.convertToList(
					registry.getAllFunctions(),
					new Converter<IFunction, String>() {
						public String convert(IFunction value) {
							return value.getName();
						}
					});
			fns = list.toArray(new String[list.size()]);
		} else {
			fns = registry.getFunctionsInCategory(categories.get(index));
		}
		return fns;
	}

	/* Build a string containing HTML tags to describe the function */
	private class FunctionWriter {

		private IFunction function;

		public FunctionWriter(IFunction function) {
			this.function = function;
		}

		/**
		 * Builds one HTML document: a bold table with the name in one cell and the arguments in
		 * the next, the trimmed HTML-encoded description, the argument list and the sample
		 * reference, all using the given font's family.
		 */
		public String generateHtmlEntry(int catIndex, Font sigFont) {
			SignatureStrings sig = getSigStrings();

			return "<html><body style=\"font-size:11; " + "font-family:"
					+ sigFont.getFamily() + "\">" +

					"<div style=\"font-size:11; font-weight:bold; "
					+ "font-family:" + sigFont.getFamily() + "\">"
					+ "<TABLE cellspacing=\"0\" cellpadding=\"0\"><TR><TD nowrap valign=\"top\">"
					+ sig.namePart
					+ "</TD><TD align=\"left\">"
					+ (sig.argsPart == null ? "" : sig.argsPart)
					+ "</TD></TR></TABLE></div>\r\n"
					+ "<div style=\"margin-top:4\">"
					+ HTMLUtilities
							.HTMLEncode(function.getDescription() != null ? function
									.getDescription().trim() : "")
					+ "</div>" + getHtmlArgDescriptions()
					+ getSampleDescription(catIndex);

		}

		/**
		 * Example: catIndex 3 gives sampleModels[2], "Math"; for catIndex 0 the registry
		 * categories are scanned in order and the first one that contains the function and lies
		 * within the first sampleModels.length categories wins.
		 */
		private String getSampleDescription(int catIndex) {
			// For the list of all functions, use the first known category containing the function.
			String sampleModel = null;
			if (catIndex == 0) {
				List<String> categories = registry.getCategories();
				for (int ct = 0; ct < categories.size(); ct++) {
					if (ct < sampleModels.length
							&& ArrayUtilities.contains(registry
									.getFunctionsInCategory(categories.get(ct)),
									function.getName())) {
						sampleModel = sampleModels[ct];
						break;
					}
				}
			} else if ((catIndex - 1) < sampleModels.length) {
				sampleModel = sampleModels[catIndex - 1];
			}
			// A reference is produced only when the function has a sample matrix, a sample model
			// was found and references are not hidden.
			if (getSampleMatrix(function) != null && sampleModel != null
					&& !sHideSampleReferences) {
				// The formatted message receives, in order, the application short name, the sample
				// model, the file extension and the sample matrix.
				return "<div style=\"margin-top:6; text-decoration:underline; font-size:11\">"
						+ Messages.getString("DetailedFunctionPickerPane65")
						+ "</div>"
						+ "<div style=\"margin-top:4\">"
						+ Messages.getString("DetailedFunctionPickerPane66")
						+ HTMLUtilities.HTMLEncode(" > ")
						+ Printf
								.format(
										Messages.getString("DetailedFunctionPickerPane67"),
										new Object[] { Branding.cApplicationShortName,
										sampleModel, Globals.cFileExtension,
										getSampleMatrix(function) }) +
						"</div></body></html>";
			} else {
				return "";
			}

		}

		/**
		 * Only QFunction carries a sample matrix; any other IFunction yields null, which
		 * suppresses the reference.
		 */
		private String getSampleMatrix(IFunction function) {
			if (function instanceof QFunction) {
				return ((QFunction) function).getSampleMatrix();
			}
			return null;
		}

		/* List of arguments with their descriptions */
		private String getHtmlArgDescriptions() {
			String result = "";
			// Without argument docs no argument section is shown, even when argument names exist.
			if (function.getArgumentDocs() == null) {
				return "";
			}
			for (int i = 0; i < function.getArgumentNames().length; i++) {
				/*
				 * Ignore variable arrays in argument lists
				 */
				if (function.getArgumentNames()[i].equals("...")) {
					// Skipping "..." keeps the variable-argument marker out of the described list.
					continue;
				}

				// Names beyond the docs array get an empty description: with three names and two
				// docs, the third name's text is empty.
				result += "<div style=\"font-weight:bold; margin-top:4\">"
						+ HTMLUtilities.HTMLEncode(function.getArgumentNames()[i])
						+ "</div>\r\n"
						+ "<div style=\"margin-left:8\">"
						+ HTMLUtilities
								.HTMLEncode(i < function.getArgumentDocs().length ? function
										.getArgumentDocs()[i]
										: "") + "</div>\r\n";

			}
			return result;

		}

		/*
		 * The raw strings making up a function signature
		 */
		private class SignatureStrings {
			/**
			 * argsPart stays null when there are no arguments, and generateHtmlEntry renders it as
			 * empty.
			 */
			String namePart = null;
			String argsPart = null;

		}

		/**
		 * Example: for {"a", "b"}, index 0 gives "a, " and index 1 gives "b)".
		 */
		String elem(String[] argArr, int i) {
			return argArr[i] + ((i == (argArr.length - 1)) ? ")" : ", ");
		}

		/*
		 * Get a SignatureStrings object describing the signature
		 */
		SignatureStrings getSigStrings() {
			// Example: a non-infix SUM with arguments {"number", "..."} gives namePart "SUM (" and
			// argsPart "number, ...)"; with no arguments the name part alone becomes "NOW ( )";
			// infix names get no opening parenthesis.
			SignatureStrings sig = new SignatureStrings();
			String[] argArr = function.getArgumentNames();
			StringBuilder b = new StringBuilder(function.getName());
			if (!function.isInfix()) {
				b.append(" (");
				if (argArr.length == 0) {
					b.append(" )");//$NON-NLS-1$
				}
			}
			sig.namePart = HTMLUtilities.HTMLEncode(b.toString());
			if (argArr.length > 0) {
				String args = "";
				for (int i = 0; i < argArr.length; i++) {
					args += elem(argArr, i);
				}
				sig.argsPart = HTMLUtilities.HTMLEncode(args);
			}
			return sig;
		}

	}

	// refreshes the categories and functions when the registry changes
	private QFunctionRegistry.Listener registryListener = new QFunctionRegistry.ListenerAdapter() {
		// Both events rebuild the categories and reload the current category's functions, clearing
		// the function selection.
		public void functionDidRegister(QFunctionRegistry sender, IFunction function) {
			updateCategories();
		}

		public void functionDidUnregister(QFunctionRegistry sender, IFunction function) {
			updateCategories();
		}
	};

	@Override
	public IFunction getValue() {
		return currentSelectedFunction;
	}

	@Override
	public void setValue(IFunction value) {
		// A null value restores the remembered list positions; a non-null value only replaces the
		// stored function, leaving the list selection and description unchanged.
		if (value == null) {
			initLists();
		} else {
			currentSelectedFunction = value;
		}
		update();
	}

}
