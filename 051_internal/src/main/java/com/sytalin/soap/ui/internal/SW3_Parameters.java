/*
 * Wizard page that lists the input parts of the chosen SOAP operation as table rows and lets the
 * user enter a value for each one. On a forward move into the page, willTransitionTo finds the
 * operation from the source's service, port and operation names, reads its ordered parts, and
 * builds a Xerces schema model from the schemas embedded in the WSDL definition handed over by the
 * previous pane. The table model, editor and renderer all read the shared parts list, and the
 * model asks the schema to describe each part's type, including a list of one simple element found
 * by getSimpleArrayType. Values are stored on the data source by part name, and moving forward
 * first commits any open edit and then requires the source to produce its metadata.
 */
package com.sytalin.soap.ui.internal;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.ui.iapi.xml.XW2_MetaDataPane;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.editors.ErrorCellRenderer;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.DateTimeWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Component;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;

import org.apache.xerces.xs.LSInputList;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSImplementation;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;
import org.w3c.dom.Element;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSSerializer;

public class SW3_Parameters extends SoapWizletPane
{
  JTable table;
  Model model;
  Operation operation;
  /**
   * Ordered input parts of the current operation; table row i always shows parts.get(i).
   */
  List<?> parts;
  /**
   * Stays null until the first forward transition loads the schemas, so type lookups return null
   * before then.
   */
  XSModel schema;  

  SW3_Parameters()
  {
    setNextPane(new XW2_MetaDataPane());

    SubxLayout layout = new SubxLayout();
    setLayout(layout);

    add(getHelpArea(Messages.getString("SW3_Parameters0")), sHelpArea); //$NON-NLS-1$

    model = new Model();
    
    table = new JTable(model);

    // Column 0 holds only an error flag, which the model always reports as false, so it is kept a
    // fixed 15 pixels wide.
    table.getColumnModel().getColumn(0).setHeaderValue(" "); //$NON-NLS-1$
    table.getColumnModel().getColumn(0).setCellRenderer(new ErrorCellRenderer());
    table.getColumnModel().getColumn(0).setMaxWidth(15);
    table.getColumnModel().getColumn(0).setMinWidth(15);
    
    table.getColumnModel().getColumn(1).setHeaderValue(Messages.getString("SW3_Parameters2")); //$NON-NLS-1$
    table.getColumnModel().getColumn(2).setHeaderValue(Messages.getString("SW3_Parameters3")); //$NON-NLS-1$
    // Only the value column is editable, and it gets its own editor and renderer so dates and
    // lists are shown in a readable form.
    table.getColumnModel().getColumn(2).setCellEditor(new ValueEditor());
    table.getColumnModel().getColumn(2).setCellRenderer(new ValueRenderer());
    table.getColumnModel().getColumn(3).setHeaderValue(Messages.getString("SW3_Parameters4")); //$NON-NLS-1$
    
    add(new JScrollPane(table), "parameter-table"); //$NON-NLS-1$
    
    layoutHelpArea(layout);
    layout.addConstraint("parameter-table", cLeft, sHelpArea, cLeft); //$NON-NLS-1$
    layout.addConstraint("parameter-table", cRight, sHelpArea, cRight); //$NON-NLS-1$
    layout.addConstraint("parameter-table", cTop, sHelpArea, cBottom, 5); //$NON-NLS-1$
    // The table fills all space below the help area down to the container's bottom edge.
    layout.addConstraint("parameter-table", cBottom, "_container", cBottom); //$NON-NLS-1$ //$NON-NLS-2$
    
    update();
  }
  
  public void willTransitionTo(boolean next)
  {
    if (next)
    {
      // The service, port and operation names come from choices already stored on the data source,
      // so a name that no longer matches the definition fails here.
      Service service = definition.getService(new QName(getSource().getServiceNamespace(), getSource().getServiceName()));
      
      Port port = service.getPort(getSource().getPortName());
  
      operation = port.getBinding().getBindingOperation(getSource().getOperationName(),
        null, null).getOperation();
      
      // Row count and cell values are read from this list, so the table must be refreshed after it
      // is replaced.
      parts = operation.getInput().getMessage().getOrderedParts(null);

      model.fireTableDataChanged();      
      
      
      InputList list = new InputList();

      if (definition.getTypes() != null)
      {
        // Each schema embedded in the WSDL types section becomes one string input for the schema
        // loader.
        for (Iterator<?> iter = definition.getTypes().getExtensibilityElements().iterator(); iter.hasNext();)
        {
          Schema schemaElement = (Schema) iter.next();
          Element element = schemaElement.getElement();
          
          String schemaText = "<?xml version=\"1.0\"?>"; //$NON-NLS-1$
          
          Map<?, ?> namespaces = definition.getNamespaces();
          // Prefixes are usually declared on the WSDL root rather than the schema element, so they
          // are copied onto the schema element to keep its prefixed type references resolvable
          // once it is parsed on its own; an empty prefix is skipped.
          for (Iterator<?> jter = namespaces.keySet().iterator(); jter.hasNext(); )
          {
            String prefix = (String) jter.next();
            String namespace = (String) namespaces.get(prefix);
            if (prefix != null && prefix.length() > 0)
              element.setAttribute("xmlns:" + prefix, namespace); //$NON-NLS-1$
          }
          LSSerializer serializer = ((DOMImplementationLS) element.getOwnerDocument().getImplementation()).createLSSerializer();
          // The declaration is already written by hand at the start of schemaText, so the
          // serializer must not add a second one.
          serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE); //$NON-NLS-1$
          // The declarations copied above are plain attributes; namespace fixup would declare them twice.
          serializer.getDomConfig().setParameter("namespaces", Boolean.FALSE); //$NON-NLS-1$
          schemaText += serializer.writeToString(element);
          
          list.add(new StringInput(schemaText));
        }
      }
        
      // Save off the old one
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      
      try
      {
        // Temporarily set us as the context classloader, so that Xerces picks up on us
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        // Go fetch Xerces
        DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
        // Asks the registry for an implementation with the XS-Loader feature, which is cast to
        // Xerces' XSImplementation to create a schema loader.
        XSImplementation impl = (XSImplementation) registry.getDOMImplementation("XS-Loader"); //$NON-NLS-1$
        XSLoader schemaLoader = impl.createXSLoader(null);
        // Pairs the SOAP encoding namespace with a schema location, so schemas that refer to SOAP
        // encoded types can load that namespace.
        schemaLoader.getConfig().setParameter("http://apache.org/xml/properties/schema/external-schemaLocation", //$NON-NLS-1$
            "http://schemas.xmlsoap.org/soap/encoding/ http://schemas.xmlsoap.org/soap/encoding/"); //$NON-NLS-1$
        schema = schemaLoader.loadInputList(list);

        // And then restore the old one
        Thread.currentThread().setContextClassLoader(cl);
      }
      catch (ClassNotFoundException e)
      {
        // The registry reports loader and reflection failures as checked exceptions, and this
        // override cannot declare them, so they are rethrown unchecked.
        throw new RuntimeException(e);
      }
      catch (IllegalAccessException e)
      {
        throw new RuntimeException(e);
      }
      catch (InstantiationException e)
      {
        throw new RuntimeException(e);
      }
    }
    
    // Runs in both directions, and on a forward move only after the parts and schema are in place.
    super.willTransitionTo(next);
  }
  
 
  
  /**
   * A part declared by element instead of by type has no type name, so it gets null here and is
   * shown as an unknown type.
   */
  public XSTypeDefinition getTypeDefinition(QName typeName)
  {
    if (schema != null && typeName != null)
      return schema.getTypeDefinition(typeName.getLocalPart(), typeName.getNamespaceURI());
    else
      return null;
  }

  /**
   * Returns the simple element type if the complex type is a plain unbounded list of one simple element,
   * otherwise null.
   */
  public XSSimpleTypeDefinition getSimpleArrayType(XSComplexTypeDefinition complexType)
  {
    // Walks down nested particles until it reaches one element, following each model group only
    // when it has exactly one child; the loop ends only through a return.
    XSParticle p = complexType.getParticle();

    boolean doneModelGroup = false;
    do
    {
      int minOccurs = p.getMinOccurs();      
      int maxOccurs = p.getMaxOccurs();
      
      boolean doneMultiple = !((minOccurs == 1) && (maxOccurs == 1));

      if (doneModelGroup && doneMultiple)
      {
        // We've been at this before, and it's a multiple element, and we're seeing something else that occurs
        // multiple times -- we can't really resolve this (since we don't really know which one to pick)
        return null;
      }
      // Remembers only whether the particle just checked repeats; a repeat seen here plus another
      // one on the next particle means two candidate lists, and null is returned.
      doneModelGroup = doneMultiple;
      
      
      // A repeated particle must be 0..unbounded (-1), otherwise give up
      if (doneMultiple && (minOccurs != 0 || maxOccurs != -1))
      {
        return null;
      }
      
      if (p.getTerm() instanceof XSModelGroup)
      {
        XSModelGroup group = (XSModelGroup) p.getTerm();
        
        XSObjectList particles = group.getParticles();
        
        if (particles.getLength() == 1)
        {
          p = (XSParticle ) particles.item(0);
        }
        else
        {
          return null;
        }
      }
      else if (p.getTerm() instanceof XSWildcard)
      {
        return null;
      }
      else if (p.getTerm() instanceof XSElementDeclaration)
      {
        XSElementDeclaration element = (XSElementDeclaration) p.getTerm();
        
        if (element.getTypeDefinition() instanceof XSSimpleTypeDefinition)
        {
          return (XSSimpleTypeDefinition) element.getTypeDefinition();
        }
        else
        {
          // A type that is not simple is complex, so the nested type is checked again, with the
          // repeat flag starting afresh in the new call.
          return getSimpleArrayType((XSComplexTypeDefinition) element.getTypeDefinition() );                    
        }
      }
    }
    while (true);
  }
  
  
  
  public void transition(boolean next, XWizard.Transition transition)
  {
    // Commits a value still being edited through setValueAt, so the metadata check below sees it.
    table.editingStopped(new ChangeEvent(this));

    if (next)
    {
      try
      {
        // Called only as a check that the entered parameters work; the result is not kept.
        getSource().getMetaData();
      }
      catch (TwoDimensionalDataSourceException e)
      {
        Throwable t = ExceptionUtilities.getRootCause(e);
        
        JOptionPane.showMessageDialog(this, Printf.format(Messages.getString("SW3_Parameters16"), new Object[] {t.getMessage()}),  //$NON-NLS-1$
            Messages.getString("SW3_Parameters17"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        // Vetoing keeps the wizard on this page after showing the root cause's message.
        transition.veto();
        return;
      }
    }
    
    super.transition(next, transition);
  }
  
  
  

  private class Model extends AbstractTableModel
  {
    public int getColumnCount()
    {
      return 4;
    }
    public int getRowCount()
    {
      // With no wizard context the table is empty.
      if (getWizardContext() == null)
        return 0;
      return parts.size();
    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Part part = (Part) parts.get(rowIndex);
      
      switch (columnIndex)
      {
        case 0:
          return Boolean.FALSE;
        
        case 1:
          return StringUtilities.getHumanReadableLabel(part.getName());  
        
        case 2:
          return getSource().getParameter(part.getName());
          
        case 3:
          // Column 3 describes the type: a complex type that wraps a simple list shows as a list
          // of that type, any other complex type as complex, a simple type by its name, and no
          // type as unknown.
          XSTypeDefinition type = getTypeDefinition(part.getTypeName());
          
          if (type instanceof XSComplexTypeDefinition)
          {
            XSSimpleTypeDefinition elementType = getSimpleArrayType((XSComplexTypeDefinition) type);
            
            if (elementType == null)
              return "Complex type";  //$NON-NLS-1$
            
            return "List of " + elementType.getName() + "s";  //$NON-NLS-1$//$NON-NLS-2$
          }
          else
          {
            if (type != null)
              return type.getName();
          }
          return "Unknown type";  //$NON-NLS-1$
          
        default:
          throw new RuntimeException(Printf.format(Messages.getString("SW3_Parameters18"), new Object[] {new Integer(columnIndex)})); //$NON-NLS-1$
      }
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      if (columnIndex == 2)
      {
        return true;
      }
      return false;
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      if (columnIndex == 2)
        getSource().setParameter(((Part) parts.get(rowIndex)).getName(), aValue);
    }
  }
  
  
  private class ValueEditor extends AbstractCellEditor implements TableCellEditor
  {
    Component currentEditor;
    
    public Component getTableCellEditorComponent(JTable theTable, 
        Object value, boolean isSelected, int row, int column)
    {
      // Cleared on every call, because getCellEditorValue decides what to return by the editor
      // built last.
      currentEditor = null;
      
      String name = ((Part) parts.get(row)).getName();
      Part part = operation.getInput().getMessage().getPart(name);
      XSTypeDefinition type = getTypeDefinition(part.getTypeName());
      
      if (type != null)
      {
        if (type instanceof XSComplexTypeDefinition)
        {
          getSimpleArrayType((XSComplexTypeDefinition) type);
        }
        else if ("date".equals(type.getName().toLowerCase())) //$NON-NLS-1$
        {
          currentEditor = new DateTimeWidget();
          ((DateTimeWidget) currentEditor).setFormatString("yyyy-MM-dd"); //$NON-NLS-1$
          // An earlier edit stores the Date that getCellEditorValue returns.
          if (value instanceof Date)
            ((DateTimeWidget) currentEditor).setDateValue((Date) value);
          else
            ((DateTimeWidget) currentEditor).setValue((Double) value);
        }
      }
      
      // Complex, unknown and other simple types all fall back to a borderless text field showing
      // the formatted value.
      if (currentEditor == null)
      {
        TextField<String> editor = new TextField<String>();
        currentEditor = editor;
        editor.setBorder(new EmptyBorder(0,0,0,0));
        editor.setValue(getFormattedValue(value));
      }

      return currentEditor;
    }

    public Object getCellEditorValue()
    {
      // The date widget is checked first so a date cell returns a Date, which the renderer and a
      // later edit can format again.
      DateTimeWidget dateEditor = AdaptableUtilities.getInterface(currentEditor, DateTimeWidget.class);
      if (dateEditor != null)
        return dateEditor.getDateValue();
      
      IWidget<?> editor = IWidget.Utilities.getAsWidget(currentEditor);
      return editor.getValue();
    }
  }

  private class ValueRenderer implements TableCellRenderer
  {
    /**
     * One shared field draws every value cell; its border and value are set again on each call.
     */
    TextField<String> field = new TextField<String>();
    
    public Component getTableCellRendererComponent(JTable theTable, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
      field.setBorder(new EmptyBorder(0,0,0,0));
      field.setValue(getFormattedValue(value));
      return field;
    }
    
  }
  
  /**
   * Uses the same pattern as the date editor, so dates look the same when shown and when edited.
   */
  static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
  
  /**
   * Dates use sFormat, lists are joined by comma and space (a list of 1 and 2 gives "1, 2"), null
   * gives an empty string, and anything else uses toString.
   */
  protected String getFormattedValue(Object value)
  {
    String string;
    if (value instanceof Date)
      string = sFormat.format((Date) value);
    else if (value instanceof List<?>)
      string = StringUtilities.join((List<?>) value, ", "); //$NON-NLS-1$
    else if (value == null)
      string = ""; //$NON-NLS-1$
    else
      string = value.toString();
    return string;
  }
  
  /**
   * Exposes the collected schema inputs through the LSInputList interface that loadInputList
   * takes; item assumes every entry is an LSInput.
   */
  private class InputList extends ArrayList implements LSInputList
  {
    private static final long serialVersionUID = 1L;

    public int getLength()
    {
      return size();
    }

    public LSInput item(int index)
    {
      return (LSInput) get(index);
    }
  }
  
  
  
  
  /**
   * Feeds one serialized schema to the loader from memory; the setters ignore their arguments, so
   * the loader sees only this string.
   */
  private class StringInput implements LSInput
  {
    String input;
    
    StringInput(String src)
    {
      input = src;
    }
    
    public Reader getCharacterStream()
    {
      // A new reader is made on each call, so the text can be read more than once.
      return new StringReader(input);
    }

    public void setCharacterStream(Reader characterStream) {}

    public InputStream getByteStream()
    {
      return null; 
    }

    public void setByteStream(InputStream byteStream){}

    public String getStringData()
    {
      return input;
    }

    public void setStringData(String stringData){}

    public String getSystemId()
    {
      return null;
    }

    public void setSystemId(String systemId){}

    public String getPublicId()
    {
      return null;
    }

    public void setPublicId(String publicId){}

    public String getBaseURI()
    {
      return null;
    }

    public void setBaseURI(String baseURI){}

    public String getEncoding()
    {
      return null;
    }

    public void setEncoding(String encoding){}

    public boolean getCertifiedText()
    {
      return false;
    }

    public void setCertifiedText(boolean certifiedText){}
    
  }
}
