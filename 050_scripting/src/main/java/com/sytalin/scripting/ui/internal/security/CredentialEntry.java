/*
 * Represents one editable credential row: a URL field, a user name field, a password field and a
 * toolbar of delete, test and, for locally stored rows, promote actions, all owned by a
 * ScriptingCredentialManagerPane. The pane lays these protected components into its grid and reads
 * the values back through the getters. The row calls back into the pane to re-validate when the
 * URL loses focus, to remove itself, and to add a model copy of itself. Testing snapshots the
 * field values and runs a JDBC or HTTP login through AsyncUtilities, then reports the outcome in a
 * dialog.
 */
package com.sytalin.scripting.ui.internal.security;

import com.sytalin.scripting.core.api.Credentials;
import com.sytalin.scripting.ui.internal.Images;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.auth.SimpleUsernamePasswordAuthContext;
import com.dornelix.general.data.core.iapi.UrlHelper;
import com.dornelix.general.data.core.iapi.jdbc.JDBCUtilities;
import com.dornelix.general.ui.api.actions.swing.VoidInspectorAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.iapi.swing.ToolBar;
import com.dornelix.jdbc.core.api.ConnectionInfo;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URL;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class CredentialEntry {
   /**
    * Where a credential is kept; toString returns the localized label rather than the constant
    * name, so a value can be shown directly as text.
    */
   enum CredentialLocation{
      LOCAL_MACHINE(Messages.getString("CredentialEntry.LocationLocalMachine")), //$NON-NLS-1$
      IN_MODEL(Messages.getString("CredentialEntry.LocationInModel")); //$NON-NLS-1$
      
      private final String label;
      CredentialLocation(String text){
         label=text;
      }
      
      @Override
      public String toString() {
         return label;
      }
   }
   
   /**
    * Icons are loaded once when the class is initialized and are shared by every row.
    */
   private static final Icon TEST_ICON=Images.instance().getIcon("security/TestConnection_16x16_Plug1.png"); //$NON-NLS-1$
   private static final Icon DELETE_ICON=Images.instance().getIcon("security/TrashCan.png"); //$NON-NLS-1$
   private static final Icon PROMOTE_ICON=Images.instance().getIcon("security/MoveDown_16x16.png"); //$NON-NLS-1$

   /**
    * These components are protected because the pane adds and removes them directly as cells of
    * its grid, and a Swing component can sit in only one container at a time.
    */
   protected JTextField urlField;
   protected JTextField userNameField;
   protected JPasswordField passwordField;
   protected ToolBar buttonBar;
   //A blank spacer panel placed after the button bar in each row of the credential list UI
   protected JPanel buffer= new JPanel();
   /**
    * The constructor always overwrites this initializer, so the effective value is the
    * initialLocation argument.
    */
   private CredentialLocation location=CredentialLocation.LOCAL_MACHINE;
   /**
    * Owning pane, used for validation on focus loss, deletion, promotion and as the parent of the
    * progress and result dialogs.
    */
   private ScriptingCredentialManagerPane parent;
   /**
    * Convenience form that splits a map entry into its URL key and credentials value.
    */
   public CredentialEntry(ScriptingCredentialManagerPane owner,Map.Entry<String,Credentials>entry, CredentialLocation location) {
      this(owner,entry.getKey(),entry.getValue(),location);
   }
   
   /**
    * The pane passes null for both url and creds to make a blank row; a null url gives an empty
    * text field, and null creds leave both login fields empty.
    */
   public CredentialEntry(ScriptingCredentialManagerPane owner,String url,Credentials creds,CredentialLocation initialLocation) {
      this.parent=owner;
      urlField= new JTextField(url);
      //Let the parent pane re-validate its entries when the URL has been edited
      urlField.addFocusListener(new FocusAdapter(){
         @Override
         public void focusLost(FocusEvent e) {
            // Re-runs the pane's validation, which refreshes the duplicate URL warning and, with
            // it, whether OK is allowed.
            parent.update();
         }
      });
      userNameField = new JTextField();
      passwordField = new JPasswordField();
      if(creds!=null ) {
         userNameField.setText(creds.getUsername());
         passwordField.setText(new String(creds.getPassword()));
      }
      location=initialLocation;
      
      //Add the action buttons
      buttonBar= new ToolBar("controls"); //$NON-NLS-1$
      VoidInspectorAction deleteAction = new VoidInspectorAction(DELETE_ICON, this::performDeleteAction);
      deleteAction.setTooltip(Messages.getString("CredentialEntry.DeleteButtonTooltip")); //$NON-NLS-1$
      buttonBar.add(deleteAction);
      
      // The third argument is a condition that holds only while the URL field has text, so testing
      // is tied to a non-empty URL.
      VoidInspectorAction testAction = new VoidInspectorAction(TEST_ICON, this::testConnection, ()->!StringUtilities.isNullorEmpty(urlField.getText()));
      testAction.setTooltip(Messages.getString("CredentialEntry.TestButtonTooltip")); //$NON-NLS-1$
      buttonBar.add(testAction);
      //We only provide the option to promote a login stored locally to one embedded in the model
      if(location==CredentialLocation.LOCAL_MACHINE) {
         // isNotInModel turns false once the model section holds a row with exactly this URL,
         // which stops the same URL being promoted twice.
         VoidInspectorAction promoteAction = new VoidInspectorAction(PROMOTE_ICON, this::promoteToModel,this::isNotInModel);
         promoteAction.setTooltip(Messages.getString("CredentialEntry.AddToModelTip")); //$NON-NLS-1$
         buttonBar.add(promoteAction);
      }
      
   }
   
   public String getURL() {
      return urlField.getText();
   }

   public String getUserName() {
      return userNameField.getText();
   }
   
   /**
    * JPasswordField returns a fresh array on each call; the fallback means callers never see null,
    * so isEmpty and the store can read length directly.
    */
   public char[] getPassword() {
      return passwordField.getPassword()!=null ? passwordField.getPassword() : new char[0];
   }
   
   /**
    * True only when the URL, user name and password are all blank; the pane uses this to replace a
    * trailing blank row instead of stacking another one.
    */
   public boolean isEmpty() {
      return StringUtilities.isNullorEmpty(getURL()) && StringUtilities.isNullorEmpty(getUserName()) && getPassword().length==0;
   }
   
   /**
    * This defines where the credential is stored. It defaults to {@link CredentialLocation#LOCAL_MACHINE}.
    * @return the storage location of this credential
    */
   public CredentialLocation getLocation() {
      return location;
   }
   
   /**
    * Removal goes through the pane so that its entry list and its grid stay in step.
    */
   protected void performDeleteAction() {
      this.parent.removeEntryFromPanel(this);
   }
   
   /**
    * Copies the current field values into a new model row, and this local row stays in place. The
    * pane drops a trailing blank model row before adding the copy.
    */
   protected void promoteToModel() {
      parent.addEntryToPanel(new CredentialEntry(parent,getURL(),new Credentials(getUserName(),getPassword()),CredentialLocation.IN_MODEL));
   }
   
   protected boolean isNotInModel() {
      return !parent.containsEntryInScope(getURL(), CredentialLocation.IN_MODEL);
   }
   
   /**
    * Values are read on the calling thread before the task is created, so execute works on this
    * snapshot even if the fields are edited in the meantime.
    */
   protected void testConnection() {
      String url=urlField.getText();
      String username=userNameField.getText();
      char[]password=passwordField.getPassword();
      AsyncUtilities.run(parent, Messages.getString("CredentialEntry.TestingProgressMsg"), new VoidAsyncTask() { //$NON-NLS-1$

         @Override
         public void execute() throws Exception {
            // A JDBC URL is tested by opening and immediately closing a connection, and an http or
            // https URL by fetching its contents. Any other scheme fails with an unsupported-URL
            // error, which exception then shows.
            if(url.startsWith("jdbc:")) { //$NON-NLS-1$
               JDBCUtilities.getConnection(new ConnectionInfo(url), new SimpleUsernamePasswordAuthContext(username,new String(password))).close();
            }else if(url.startsWith("http")) { //$NON-NLS-1$
               UrlHelper.getContents(new URL(url),new SimpleUsernamePasswordAuthContext(username,new String(password)));
            }else {
               throw new RuntimeException(Messages.getString("CredentialEntry.UnsupportedURL")); //$NON-NLS-1$
            }
         }
         
         @Override
         public void exception(Exception e) throws Exception {
            // The root cause is used so the dialog shows the underlying message rather than a
            // wrapper's, and so a cancellation wrapped in another exception is still recognised
            // and produces no dialog.
            Throwable t = ExceptionUtilities.getRootCause(e);
            if(!(t instanceof OperationCanceledException)) {
               SOptionPane.showMessageDialog(parent, Messages.getString("CredentialEntry.FailedConnectionMsg")+t.getMessage(), Messages.getString("CredentialEntry.FailedConnectionTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
            }
         }
         
         @Override
         public void success() {
            SOptionPane.showMessageDialog(parent, Messages.getString("CredentialEntry.Success"), Messages.getString("CredentialEntry.SuccessTitle"), JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
         
         }
         
         @Override
         public boolean isCancelable() {
            //Only JDBC connections can be cancelled
            return url.startsWith("jdbc:"); //$NON-NLS-1$
         }
      });
   
   }
}
