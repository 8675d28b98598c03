/*
 * Builds one wizard page of export options and picks one of three layouts (HTML, Excel, or CSV for
 * any other type) from the panel type given at construction. Each control is driven by a widget
 * action. performAction writes the user's choice into the export properties object returned by
 * properties(), and updateAction reads it back into the widget. Every action is added to the
 * inherited updateActions list. Components are added under string names, which the relative-layout
 * constraints then position. When moving forward from the Excel page, transition checks the views
 * to export for conditional formats and may warn, ask the user or veto the move before handing off
 * to the superclass.
 */
package com.sytalin.ui.internal.export.wizard;

import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.file.ExportProperties.CSVExportProperties;
import com.sytalin.core.iapi.file.ExportProperties.ExcelExportProperties;
import com.sytalin.core.iapi.file.ExportProperties.HTMLExportProperties;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.SubxColors;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.ConstantConstraint;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ColorComboBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.ValueConverters;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ExportSetupPane extends ExportWizardPane implements SubxLayoutConstants {

   /**
    * The layout must be installed and exportPanelType assigned before init runs, because init
    * branches on the type and each layout method casts getLayout() to SubxLayout to add its
    * constraints.
    */
   public ExportSetupPane(WizardPane next, int panelType, ExportWizlet exportWizlet) {
      super(exportWizlet);
      setName("ExportSetupPane");
      setLayout(new SubxLayout());
      nextPane = next;
      exportPanelType = panelType;
      init();
   }

   /**
    * Only cHTML and cExcel get their own layouts; cCSV, cXML and any other value fall through to
    * the CSV layout.
    */
   private void init() {
      if (exportPanelType == cHTML) {
         layoutHTMLPanel();
      }
      else if (exportPanelType == cExcel) {
         layoutExcelPanel();
      }
      else {
         layoutCSVPanel();
      }

   }

   /**
    * Panel type codes. They are compared against exportPanelType here and against the type held by
    * FormulaCheckBoxAction.
    */
   public static final int cExcel = 0;
   public static final int cCSV = 1;
   public static final int cHTML = 2;
   public static final int cXML = 3;

   /**
    * Pairs a display label with a delimiter string. toString returns the label so the combo box
    * shows text such as the localized "Tab" rather than the raw character, and only the first
    * character of value is ever used.
    */
   private static class Delimiter {

      String label;
      String value;

      Delimiter(String label, String value) {
         this.label = label;
         this.value = value;
      }
      public String toString() {
         return label;
      }
   }


   /**
    * Built-in delimiter choices, in combo-box order. lookup matches a stored delimiter against the
    * first character of each value.
    */
   private static List<Delimiter> cDefaultDelimiters = Arrays.asList(new Delimiter(Messages.getString("ExportSetupPane_DelimiterLabelComma"), ","),
         new Delimiter(Messages.getString("ExportSetupPane_DelimiterLabelTab"), "\t"),
         new Delimiter(Messages.getString("ExportSetupPane_DelimiterLabelSemi"), ";"), //$NON-NLS-1$
         new Delimiter(Messages.getString("ExportSetupPane_DelimiterLabelPipe"), "|")); //$NON-NLS-1$ //$NON-NLS-2$

   /**
    * Linear search by first character. A match returns the shared list entry; otherwise a new
    * custom Delimiter is built each call, whose label is the custom message formatted with the
    * character. For example, ':' is not in the list and yields a custom entry with value ":".
    */
   private static Delimiter lookup(char ch) {
      for (Iterator iterator = cDefaultDelimiters.iterator(); iterator.hasNext();) {
         Delimiter d = (Delimiter) iterator.next();
         if (d.value.charAt(0) == ch) {
            return d;
         }
      }
      return new Delimiter(Printf.format(Messages.getString("ExportSetupPane_DelimiterLabelCustom"), new Object[]{ch}), Character.toString(ch)); //$NON-NLS-1$
   }

   /**
    * Fixed set of encodings offered in the CSV encoding combo; charSetAction installs it as the
    * option list in its init.
    */
   private static List<Charset> cCharsets = Arrays.asList(Charset.forName("US-ASCII"), Charset.forName("UTF-8"), Charset.forName("UTF-16"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         Charset.forName("UTF-32")); //$NON-NLS-1$

   /**
    * Fixed by the constructor; it selects the layout and is checked again in transition to run the
    * Excel-only conditional-format check.
    */
   private int exportPanelType;

   /**
    * Set only by the CSV layout, or by the Excel layout when the formulas flag is on;
    * mastersOnlyAction needs that flag too, and openExcelAction is created only on Windows, so
    * these may be null.
    */
   private FormulaCheckBoxAction exportFormulasAction;
   private MastersOnlyAction mastersOnlyAction;
   private OpenExcelOptionAction openExcelAction;

   /**
    * Created only by the HTML layout and null for the other panel types.
    */
   private ColorComboBox colorPopup;
   private BackgroundColorAction backgroundColorAction;

   /**
    * Stacks a read-only text area, the delimiter and encoding combos, and a panel of check boxes.
    * All of them read and write CSVExportProperties, so properties() must return that subtype for
    * this panel.
    */
   private void layoutCSVPanel() {
      TextArea area = new TextArea();
      area.setBackground(getBackground());
      area.setText(Messages.getString("ExportSetupPane1"));
      area.setEditable(false);
      add(area, "area");

      // Accepts either a Delimiter picked from the list or another value converted to a string.
      // Only the first character is stored, and a null or empty string leaves the current
      // delimiter unchanged.
      AbstractWidgetAction<Object> delimeterAction = new AbstractWidgetAction<Object>(this) {

         protected void performAction(IWidget<Object> widget) {
            Object object = widget.getValue();
            if (object instanceof Delimiter) {
               ((CSVExportProperties) properties()).delimiter = ((Delimiter) object).value.charAt(0);
            }
            else {
               String value = ObjectUtilities.getStringValue(object);
               if (value != null && value.length() > 0) {
                  ((CSVExportProperties) properties()).delimiter = value.charAt(0);
               }
            }
         }

         @Override
         protected void updateAction() {
            // Maps the stored character back through lookup so a typed delimiter outside the list
            // still shows with a custom label, then reinstalls the default options.
            setCurrentValue(lookup(((CSVExportProperties) properties()).delimiter));
            setCurrentOptions(cDefaultDelimiters);
         }
      };
      updateActions.add(delimeterAction);
      add(new Label(Messages.getString("ExportSetupPane_DelimiterLabel")), "delimiter-label");
      ComboBox<Object> delimiterBox = new ComboBox<Object>(delimeterAction);
      delimiterBox.setValueConverter(ValueConverters.getObjectConverter());
      delimiterBox.setEditable(false);
      // Typing a key on the non-editable combo sets the delimiter to that character directly.
      // Characters of type UNASSIGNED, CONTROL or LINE_SEPARATOR are ignored. Keys with no
      // character report CHAR_UNDEFINED, which is unassigned, and the Tab key gives '\t', a
      // control character, so Tab can only be chosen from the list. After storing the character,
      // the pane's update() is called so the combo shows it.
      delimiterBox.addKeyListener(new KeyListener() {
         @Override
         public void keyPressed(KeyEvent e) {
            char ch = e.getKeyChar();
            int type = Character.getType(ch);
            switch (type) {
            case Character.UNASSIGNED:
            case Character.CONTROL:
            case Character.LINE_SEPARATOR:
               break;
            default:
               ((CSVExportProperties) properties()).delimiter = ch;
               update();
               break;
            }
         }

         @Override
         public void keyReleased(KeyEvent e) {

         }

         @Override
         public void keyTyped(KeyEvent e) {

         }
      });
      add(delimiterBox, "delimiter-combo");

      // The option list is set once in init, and updateAction only reselects the charset stored in
      // the properties.
      AbstractWidgetAction<Charset> charSetAction = new AbstractWidgetAction<Charset>(this) {

         @Override
         protected void init() {
            super.init();
            setCurrentOptions(cCharsets);
         }

         protected void performAction(IWidget<Charset> widget) {
            Charset cs = widget.getValue();
            ((CSVExportProperties) properties()).setCharset(cs);
         }

         @Override
         protected void updateAction() {
            super.updateAction();
            setCurrentValue(((CSVExportProperties) properties()).getCharset());
         }
      };
      add(new Label(Messages.getString("ExportSetupPane_FileEncodingLabel")), "encoding-label");
      add(new ComboBox<Charset>(charSetAction), "encoding");
      updateActions.add(charSetAction);

      // With flowy, MigLayout stacks the check boxes vertically; the "wrap" on the third box
      // starts a new column, so the names and formulas boxes sit to its right.
      JPanel checkBoxes = new JPanel(new MigLayout("insets panel, gap 10px 6px, flowy")); //$NON-NLS-1$
      // The string key matches the actionDoIncludeRowHeaders and actionUpdateIncludeRowHeaders
      // methods below, which read and write the row-header flag.
      SimpleWidgetAction<Boolean> rowAction = new SimpleWidgetAction<Boolean>(Messages.getString("ExportSetupPane5"), //$NON-NLS-1$
            "IncludeRowHeaders", this); //$NON-NLS-1$
      CheckBox box = new CheckBox(rowAction);
      checkBoxes.add(box);
      updateActions.add(rowAction);
      rowAction = new SimpleWidgetAction<Boolean>(Messages.getString("ExportSetupPane8"), //$NON-NLS-1$
            "IncludeColumnHeaders", this); //$NON-NLS-1$ //$NON-NLS-2$
      box = new CheckBox(rowAction);
      checkBoxes.add(box);
      updateActions.add(rowAction);

      // The check box is the inverse of fullPrecision. Checked stores fullPrecision = false, and
      // updateAction negates it back, so both directions must stay inverted together.
      AbstractWidgetAction<Boolean> exportGridValues = new AbstractWidgetAction<Boolean>(this, Messages.getString("ExportSetupPane_CheckBoxLabel")) { //$NON-NLS-1$

         protected void performAction(IWidget<Boolean> widget) {
            ((CSVExportProperties) properties()).fullPrecision = !widget.getValue();
         }

         @Override
         protected void updateAction() {
            setCurrentValue(!((CSVExportProperties) properties()).fullPrecision);
         }
      };
      box = new CheckBox(exportGridValues);
      checkBoxes.add(box, "wrap");
      updateActions.add(exportGridValues);

      ExportNamesAction exportNamesAction = new ExportNamesAction(this);
      updateActions.add(exportNamesAction);
      box = new CheckBox(exportNamesAction);
      checkBoxes.add(box);

      // Constructed with the CSV type, so it reads and writes CSVExportProperties.includeFormulas.
      exportFormulasAction = new FormulaCheckBoxAction(this, exportPanelType);
      updateActions.add(exportFormulasAction);
      box = new CheckBox(exportFormulasAction);
      checkBoxes.add(box);
      add(checkBoxes, "checkBoxes");

      // The text area is pinned 5 pixels inside the container's top, left and right edges;
      // everything else hangs below it.
      SubxLayout subxLayout = ((SubxLayout) getLayout());
      subxLayout.addConstraint("area", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP, 5)); //$NON-NLS-1$
      subxLayout.addConstraint("area", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 5)); //$NON-NLS-1$
      subxLayout.addConstraint("area", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -5));

      // The encoding row sits 15 pixels under the area. The delimiter combo is placed 4 pixels
      // below the encoding combo and shares its left edge, so the two combos form one column with
      // their labels vertically centred beside them.
      subxLayout.addConstraint("encoding-label", cLeft, "area", cLeft, 10);
      subxLayout.addConstraint("encoding-label", cTop, "area", cBottom, 15);
      subxLayout.addConstraint("encoding", cLeft, "encoding-label,delimiter-label", cRight, 4);
      subxLayout.addConstraint("encoding", cVerticalCenter, "encoding-label", cVerticalCenter);
      subxLayout.addConstraint("delimiter-label", cLeft, "encoding-label", cLeft);
      subxLayout.addConstraint("delimiter-label", cVerticalCenter, "delimiter-combo", cVerticalCenter);
      subxLayout.addConstraint("delimiter-combo", cLeft, "encoding", cLeft);
      subxLayout.addConstraint("delimiter-combo", cTop, "encoding", cBottom, 4);

      // The check-box panel spans from the container's left edge and starts 10 pixels below the
      // bottom edges named in the constraint.
      subxLayout.addConstraint("checkBoxes", cLeft, "_container", cLeft);
      subxLayout.addConstraint("checkBoxes", cTop, "encoding-label, delimiter-combo", cBottom, 10);
   }

   /**
    * Reflective targets for the "IncludeRowHeaders" action. The cast means they only work while
    * the properties are CSVExportProperties.
    */
   public void actionDoIncludeRowHeaders(IWidget<Boolean> widget) {
      ((CSVExportProperties) properties()).includeRowHeaders = widget.getValue();
   }

   public void actionUpdateIncludeRowHeaders(SimpleWidgetAction<Boolean> action) {
      action.setCurrentValue(((CSVExportProperties) properties()).includeRowHeaders);
   }

   public void actionDoIncludeColumnHeaders(IWidget<Boolean> widget) {
      ((CSVExportProperties) properties()).includeColumnHeaders = widget.getValue();
   }

   public void actionUpdateIncludeColumnHeaders(SimpleWidgetAction<Boolean> action) {
      action.setCurrentValue(((CSVExportProperties) properties()).includeColumnHeaders);
   }

   /**
    * Windows-only "open Excel" option; the formulas and masters-only boxes appear only when the
    * static ExportProperties.cExportExcelFormulas flag is set.
    */
   private void layoutExcelPanel() {
      boolean openExcel = Platform.isWindows();
      boolean showFormulasCheckBox = ExportProperties.cExportExcelFormulas;
      String previousViewName;
      TextArea area = new TextArea();
      area.setBackground(getBackground());
      area.setText(Messages.getString("ExportSetupPane30"));
      area.setEditable(false);
      add(area, "area");

      // mastersOnlyAction is created with formulas so its enabled state can follow the formulas
      // setting on each update.
      if (showFormulasCheckBox) {
         exportFormulasAction = new FormulaCheckBoxAction(this, exportPanelType);
         updateActions.add(exportFormulasAction);
         CheckBox formulas = new CheckBox(exportFormulasAction);
         add(formulas, "box");

         mastersOnlyAction = new MastersOnlyAction(this);
         updateActions.add(mastersOnlyAction);
         formulas = new CheckBox(mastersOnlyAction);
         add(formulas, "box2");
      }

      AbstractWidgetAction<Boolean> exportCurrentViewOnly = new CurrentPageOnlyAction(this);
      updateActions.add(exportCurrentViewOnly);
      CheckBox formulas = new CheckBox(exportCurrentViewOnly);
      add(formulas, "box3");

      if (openExcel) {
         openExcelAction = new OpenExcelOptionAction(this);
         updateActions.add(openExcelAction);
         formulas = new CheckBox(openExcelAction);
         add(formulas, "box4");
      }

      // previousViewName tracks the lowest stacked component so box3 attaches under it. With the
      // formulas flag on it becomes "box2"; otherwise box3 sits 5 pixels under "area".
      previousViewName = "area";
      SubxLayout subxLayout = ((SubxLayout) getLayout());
      subxLayout.addConstraint("area", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP, 5)); //$NON-NLS-1$
      subxLayout.addConstraint("area", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 5)); //$NON-NLS-1$
      subxLayout.addConstraint("area", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -5));

      if (showFormulasCheckBox) {
         subxLayout.addConstraint("box", AttributeType.LEFT, new AttributeConstraint("area", AttributeType.LEFT));
         subxLayout.addConstraint("box", AttributeType.TOP, new AttributeConstraint("area", AttributeType.BOTTOM, 10));
         // The masters-only box is indented 10 pixels under the formulas box to show it depends on
         // it.
         subxLayout.addConstraint("box2", AttributeType.LEFT, new AttributeConstraint("box", AttributeType.LEFT, 10));
         subxLayout.addConstraint("box2", AttributeType.TOP, new AttributeConstraint("box", AttributeType.BOTTOM));
         previousViewName = "box2";
      }

      subxLayout.addConstraint("box3", AttributeType.LEFT, new AttributeConstraint("area", AttributeType.LEFT));
      subxLayout.addConstraint("box3", AttributeType.TOP, new AttributeConstraint(previousViewName, AttributeType.BOTTOM, 5));

      // box4 exists only on Windows, so its constraints are added only then; constraining an
      // unadded name is avoided.
      if (openExcel) {
         subxLayout.addConstraint("box4", AttributeType.LEFT, new AttributeConstraint("area", AttributeType.LEFT));
         subxLayout.addConstraint("box4", AttributeType.TOP, new AttributeConstraint("box3", AttributeType.BOTTOM, 5));
      }
   }

   /**
    * Stacks, top to bottom, an explanatory area, two format radio buttons, the open-in-browser
    * box, a separator line, and then the name field and background colour rows.
    */
   private void layoutHTMLPanel() {
      LabelLine lineLabel = new LabelLine(Messages.getString("ExportSetupPane50"));
      add(lineLabel, "line");

      JLabel tabs = new JLabel(Messages.getString("ExportSetupPane52"));
      add(tabs, "tlabel");

      AbstractWidgetAction<String> textAction = new TextAction(this);
      updateActions.add(textAction);
      TextField<String> tfield = new TextField<String>(textAction);
      add(tfield, "tfield");

      backgroundColorAction = new BackgroundColorAction(this);
      updateActions.add(backgroundColorAction);
      colorPopup = new ColorComboBox(backgroundColorAction, false);
      JLabel clabel = new JLabel(Messages.getString("ExportSetupPane55")); //$NON-NLS-1$
      add(clabel, "clabel");
      add(colorPopup, "color");

      TextArea area = new TextArea();
      area.setBackground(getBackground());
      area.setText(Messages.getString("ExportSetupPane58"));
      area.setEditable(false);
      add(area, "area2");

      // Two MHTRadioAction instances, one per flag, act as a pair. Each shows selected only when
      // the stored exportMHT equals its own flag, so exactly one appears selected after an update.
      AbstractWidgetAction<Boolean> htmlOption = new MHTRadioAction(this, true);
      RadioButton button = new RadioButton(htmlOption);
      updateActions.add(htmlOption);
      add(button, "mhtbutton");

      htmlOption = new MHTRadioAction(this, false);
      button = new RadioButton(htmlOption);
      updateActions.add(htmlOption);
      add(button, "htmlbutton");

      AbstractWidgetAction<Boolean> openInBrowser = new OpenBrowserAction(this);
      updateActions.add(openInBrowser);
      CheckBox box = new CheckBox(openInBrowser);
      add(box, "openbox");
      // On OS X the box is hidden but still added, because the separator line below is constrained
      // to it.
      if (Platform.isOSX()) {
         box.setVisible(false);
      }

      SubxLayout subxLayout = ((SubxLayout) getLayout());

      subxLayout.addConstraint("area2", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT)); //$NON-NLS-1$
      subxLayout.addConstraint("area2", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT)); //$NON-NLS-1$
      subxLayout.addConstraint("area2", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP)); //$NON-NLS-1$

      subxLayout.addConstraint("mhtbutton", AttributeType.LEFT, new AttributeConstraint("area2", AttributeType.LEFT)); //$NON-NLS-1$
      subxLayout.addConstraint("mhtbutton", AttributeType.TOP, new AttributeConstraint("area2", AttributeType.BOTTOM, 5)); //$NON-NLS-1$

      subxLayout.addConstraint("htmlbutton", AttributeType.LEFT, new AttributeConstraint("mhtbutton", AttributeType.LEFT)); //$NON-NLS-1$
      subxLayout.addConstraint("htmlbutton", AttributeType.TOP, new AttributeConstraint("mhtbutton", AttributeType.BOTTOM, 4)); //$NON-NLS-1$

      subxLayout.addConstraint("openbox", AttributeType.LEFT, new AttributeConstraint("htmlbutton", AttributeType.LEFT)); //$NON-NLS-1$
      subxLayout.addConstraint("openbox", AttributeType.TOP, new AttributeConstraint("htmlbutton", AttributeType.BOTTOM, 5)); //$NON-NLS-1$

      subxLayout.addConstraint("line", AttributeType.TOP, new AttributeConstraint("openbox", AttributeType.BOTTOM, 10)); //$NON-NLS-1$
      subxLayout.addConstraint("line", AttributeType.LEFT, new AttributeConstraint("openbox", AttributeType.LEFT)); //$NON-NLS-1$
      subxLayout.addConstraint("line", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -10)); //$NON-NLS-1$

      subxLayout.addConstraint("tlabel", AttributeType.LEFT, new AttributeConstraint("line", AttributeType.LEFT)); //$NON-NLS-1$
      subxLayout.addConstraint("tlabel", AttributeType.TOP, new AttributeConstraint("line", AttributeType.BOTTOM, 10)); //$NON-NLS-1$

      // The name field shares its left edge with the colour combo so both inputs line up, and it
      // has a fixed width of 160.
      subxLayout.addConstraint("tfield", AttributeType.VERTICAL_CENTER, new AttributeConstraint("tlabel", AttributeType.VERTICAL_CENTER)); //$NON-NLS-1$
      subxLayout.addConstraint("tfield", AttributeType.LEFT, new AttributeConstraint("color", AttributeType.LEFT)); //$NON-NLS-1$
      subxLayout.addConstraint("tfield", AttributeType.WIDTH, new ConstantConstraint(160));

      subxLayout.addConstraint("clabel", AttributeType.TOP, new AttributeConstraint("tlabel", AttributeType.BOTTOM, 10)); //$NON-NLS-1$
      subxLayout.addConstraint("clabel", AttributeType.LEFT, new AttributeConstraint("tlabel", AttributeType.LEFT)); //$NON-NLS-1$
      
      // The colour combo sits 4 pixels right of its label, which in turn fixes where the text
      // field above starts.
      subxLayout.addConstraint("color", AttributeType.VERTICAL_CENTER, new AttributeConstraint("clabel", AttributeType.VERTICAL_CENTER)); //$NON-NLS-1$
      subxLayout.addConstraint("color", AttributeType.LEFT, new AttributeConstraint("clabel", AttributeType.RIGHT, 4)); //$NON-NLS-1$      
   }

   /**
    * This pane never blocks moving forward; any veto happens in transition.
    */
   public boolean canAdvance() {
      return true;
   }

   @Override
   public WizardPane getNextPane() {
      return nextPane;
   }

   /**
    * Serves both CSV and Excel. The type chooses the label and which properties subtype is read
    * and written; any type other than cCSV is treated as Excel.
    */
   private class FormulaCheckBoxAction extends AbstractWidgetAction<Boolean> {
      int type;

      private FormulaCheckBoxAction(IUpdatable updateable, int type) {
         super(updateable);
         this.type = type;
         if (type == cCSV) {
            setName(Messages.getString("ExportSetupPane97")); //$NON-NLS-1$
         }
         else {
            setName(Messages.getString("ExportSetupPane98")); //$NON-NLS-1$
         }
         // Boolean options for the check box, shared by the other toggle actions.
         setCurrentOptions(CollectionUtilities.cBooleans);
      }

      public void performAction(IWidget<Boolean> widget) {
         if (type == cCSV) {
            ((CSVExportProperties) properties()).includeFormulas = widget.getValue();
         }
         else {
            ((ExcelExportProperties) properties()).setIncludeFormulas(widget.getValue());
         }
      }

      @Override
      protected void updateAction() {
         super.updateAction();
         if (type == cCSV) {
            setCurrentValue(((CSVExportProperties) properties()).includeFormulas);
         }
         else {
            setCurrentValue(((ExcelExportProperties) properties()).isIncludeFormulas());
         }
      }
   }

   /**
    * Enabled only while Excel formulas are included. When disabled, its value is not refreshed, so
    * the last shown state remains.
    */
   private class MastersOnlyAction extends AbstractWidgetAction<Boolean> {

      private MastersOnlyAction(IUpdatable updateable) {
         super(updateable);
         setName(Messages.getString("ExportSetupPane99")); //$NON-NLS-1$
         setCurrentOptions(CollectionUtilities.cBooleans);
      }

      public void performAction(IWidget<Boolean> widget) {
         ((ExcelExportProperties) properties()).mastersOnly = widget.getValue();
      }

      @Override
      protected void updateAction() {
         super.updateAction();
         if (!((ExcelExportProperties) properties()).isIncludeFormulas()) {
            setEnabled(false);
         }
         else {
            setEnabled(true);
            setCurrentValue(((ExcelExportProperties) properties()).mastersOnly);
         }
      }
   }

   /**
    * Re-enabled on every update and mirrors ExcelExportProperties.isCurrentPageOnly.
    */
   private class CurrentPageOnlyAction extends AbstractWidgetAction<Boolean> {

      private CurrentPageOnlyAction(IUpdatable updateable) {
         super(updateable);
         setName(Messages.getString("ExportSetupPane_CurrentPageCheckBoxMsg")); //$NON-NLS-1$
         setCurrentOptions(CollectionUtilities.cBooleans);
      }

      public void performAction(IWidget<Boolean> widget) {
         ((ExcelExportProperties) properties()).setCurrentPageOnly(widget.getValue());
      }

      @Override
      protected void updateAction() {
         super.updateAction();
         setEnabled(true);
         setCurrentValue(((ExcelExportProperties) properties()).isCurrentPageOnly());
      }
   }

   /**
    * Toggles ExcelExportProperties.openExcelAfterExport; created only on Windows.
    */
   private class OpenExcelOptionAction extends AbstractWidgetAction<Boolean> {

      private OpenExcelOptionAction(IUpdatable updateable) {
         super(updateable);
         setName(Messages.getString("ExportSetupPane100")); //$NON-NLS-1$
         setCurrentOptions(CollectionUtilities.cBooleans);
      }

      public void performAction(IWidget<Boolean> widget) {
         ((ExcelExportProperties) properties()).openExcelAfterExport = widget.getValue();
      }

      @Override
      protected void updateAction() {
         super.updateAction();
         setCurrentValue(((ExcelExportProperties) properties()).openExcelAfterExport);
      }
   }

   /**
    * Writes includeViewNames on CSVExportProperties; used only by the CSV layout.
    */
   private class ExportNamesAction extends AbstractWidgetAction<Boolean> {

      private ExportNamesAction(IUpdatable updateable) {
         super(updateable);
         setName(Messages.getString("ExportSetupPane101")); //$NON-NLS-1$
         setCurrentOptions(CollectionUtilities.cBooleans);
      }

      public void performAction(IWidget<Boolean> widget) {
         ((CSVExportProperties) properties()).includeViewNames = widget.getValue();
      }

      @Override
      protected void updateAction() {
         super.updateAction();
         setCurrentValue(((CSVExportProperties) properties()).includeViewNames);
      }
   }

   /**
    * Writes modelName on the base properties without a cast, so it would work for any panel type;
    * here only the HTML layout uses it.
    */
   private class TextAction extends AbstractWidgetAction<String> {

      public TextAction(IUpdatable updateable) {
         super(updateable);
      }

      public void performAction(IWidget<String> widget) {
         properties().modelName = widget.getValue();
      }

      protected void updateAction() {
         super.updateAction();
         setCurrentValue(properties().modelName);
      }
   }

   /**
    * Seeds "LastSetValue" with white and offers the shared colour palette; the label is set in
    * init rather than in the constructor.
    */
   private class BackgroundColorAction extends AbstractWidgetAction<Color> {

      private BackgroundColorAction(IUpdatable updateable) {
         super(updateable);
         putValue("LastSetValue", Color.WHITE);
         setCurrentOptions(SubxColors.cColorPalette);
      }

      public void performAction(IWidget<Color> widget) {
         ((HTMLExportProperties) properties()).backgroundColor = widget.getValue();
      }

      @Override
      protected void init() {
         super.init();
         setName(Messages.getString("ExportSetupPane102")); //$NON-NLS-1$

      }

      /**
       * Shows whatever backgroundColor the HTML properties hold.
       */
      @Override
      protected void updateAction() {
         super.updateAction();
         Color lastColor = ((HTMLExportProperties) properties()).backgroundColor;
         setCurrentValue(lastColor);

      }
   }

   /**
    * Radio action for one HTML output form, fixed by the flag passed at construction.
    */
   private class MHTRadioAction extends AbstractWidgetAction<Boolean> {
      private boolean exportMHT;

      public MHTRadioAction(IUpdatable updateable, boolean mht) {
         super(updateable);
         exportMHT = mht;
         if (mht) {
            setName(Messages.getString("ExportSetupPane103")); //$NON-NLS-1$
         }
         else {
            setName(Messages.getString("ExportSetupPane104")); //$NON-NLS-1$
         }
         this.setCurrentOptions(CollectionUtilities.cBooleans);
      }

      /**
       * Ignores the widget value and stores its own flag, so activating either radio button simply
       * selects that format.
       */
      public void performAction(IWidget<Boolean> widget) {
         ((HTMLExportProperties) properties()).exportMHT = exportMHT;
      }

      @Override
      protected void updateAction() {
         super.updateAction();
         setCurrentValue((((HTMLExportProperties) properties()).exportMHT == exportMHT ? Boolean.TRUE : Boolean.FALSE));
      }
   }

   /**
    * Toggles HTMLExportProperties.openInBrowser; its check box is hidden on OS X.
    */
   private class OpenBrowserAction extends AbstractWidgetAction<Boolean> {
      public OpenBrowserAction(IUpdatable updateable) {
         super(updateable);
         setName(Messages.getString("ExportSetupPane3"));
      }

      protected void performAction(IWidget<Boolean> widget) {
         ((HTMLExportProperties) properties()).openInBrowser = widget.getValue();
      }

      protected void updateAction() {
         super.updateAction();

         setCurrentValue(((HTMLExportProperties) properties()).openInBrowser);
      }
   }

   /**
    * Only delegates; kept as an override point.
    */
   @Override
   public void willTransitionTo(boolean next) {
      super.willTransitionTo(next);
   }

   /**
    * Runs only when moving forward from the Excel page and some exportable view exists; otherwise
    * it goes straight to the superclass.
    */
   @Override
   public void transition(boolean next, XWizard.Transition transition) {
      // Warn about conditional formatting if applicable.
      if (next && (exportPanelType == cExcel)) {
         List<?> excelableViews = properties().getExportableViews();
         if (excelableViews.size() > 0) {
            QModelDocument modelDoc = ((QProjectedView) excelableViews.get(0)).getModelDocument(); // We just need our hands on any view to make the initial call.
            // Resolves the actual views to export for the model document, and only those are
            // scanned for conditional formats.
            List<QDocumentView> views = properties().getViewsToExport(modelDoc);
            if (hasConditionalFormats(views)) {
               // result starts as NO_OPTION, so when formulas are included and only the warning is
               // shown, canUseConditionalFormat ends up false.
               int result = JOptionPane.NO_OPTION;
               if (((ExcelExportProperties) properties()).isIncludeFormulas()) {
                  // No choice here; we're already blocking conditional formats, so just warn them
                  JOptionPane.showMessageDialog(this, Messages.getString("ExportSetupPane12"), //$NON-NLS-1$
                        Messages.getString("ExportSetupPane14"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
               }
               else {  // Offer them choices
                  // The three labels map to YES_OPTION (0), NO_OPTION (1) and CANCEL_OPTION (2) by
                  // position; the first label is the default button.
                  String[] labels = {Messages.getString("ExportSetupPane15"), Messages.getString("ExportSetupPane16"), Messages.getString("ExportSetupPane17")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  result = JOptionPane.showOptionDialog(this, Messages.getString("ExportSetupPane13"), //$NON-NLS-1$
                        Messages.getString("ExportSetupPane14"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, //$NON-NLS-1$
                        null, labels, Messages.getString("ExportSetupPane15")); //$NON-NLS-1$
                  
               }
               // Cancel vetoes the transition and returns before super.transition. Closing the
               // dialog returns CLOSED_OPTION (-1), which is not cancel, so it proceeds with
               // conditional formats disallowed.
               if (result == JOptionPane.CANCEL_OPTION) {
                  transition.veto();
                  return;
               }
               
               // Save whether conditional formats may be used
               if(result == JOptionPane.YES_OPTION) {
                  ((ExcelExportProperties) properties()).setCanUseConditionalFormat(true);  
               }
               else ((ExcelExportProperties) properties()).setCanUseConditionalFormat(false);
            }
         }
      }
      // Reached for every transition except a cancelled one.
      super.transition(next, transition);
   }

   /**
    * Returns true at the first view whose projection has conditional formats, and false for an
    * empty list. Each view is cast to QProjectedView and its projection to
    * QInternalFullProjection, so any other type throws ClassCastException.
    */
   private boolean hasConditionalFormats(List<QDocumentView> views) {
      for (QDocumentView qDocumentView : views) {
         QProjectedView projView = (QProjectedView) qDocumentView;
         QInternalFullProjection projection = (QInternalFullProjection) projView.getProjection();
         if (projection.hasConditionalFormats())
            return true;
      }
      return false;
   }

}
