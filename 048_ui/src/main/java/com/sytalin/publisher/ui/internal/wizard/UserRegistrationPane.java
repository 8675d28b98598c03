/*
 * Builds a two-column form that collects account details, gates the OK action on the required
 * entries and an acknowledgement checkbox, validates them, and asks the document's Publisher to
 * create an account. The constructor lays out the controls and connects key and checkbox events to
 * the inherited update() call. canPerformOKAction, verifyFields and createMap all read through the
 * same getters, which turn empty text fields into null. performOKAction validates, builds a string
 * map and passes it to createAccount, which calls the publisher directly when a progress panel is
 * already running and through an asynchronous task otherwise. The outcome lands in the created
 * flag, which isCreated exposes.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.widgets.LabelLine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXHyperlink;

public class UserRegistrationPane extends DialogContentPane {

    /**
     * Required entries; each of these six is checked for non-null in canPerformOKAction and
     * registers the shared key listener.
     */
    protected JTextField    firstNameField;
    protected JTextField    lastNameField;
    protected JTextField    usernameField;
    protected JTextField    emailField;
    protected JPasswordField passField;
    protected JPasswordField confirmField;

	/**
	 * Optional entries; when left empty they reach the account map as null values rather than
	 * being omitted.
	 */
	protected JTextField    phoneField;
	protected JTextField    companyField;
	protected JTextField    positionField;
    protected JCheckBox     newsLetterBox;

    /**
     * Both radio buttons share one ButtonGroup, so only one can be selected; createMap sends
     * "Text" whenever the HTML button is not selected.
     */
    protected JRadioButton  htmlRadio;
    protected JRadioButton  textRadio;
    protected ButtonGroup   emailFormatGroup;

    /**
     * Must be ticked before canPerformOKAction returns true; its action listener calls update() on
     * each toggle.
     */
    protected JCheckBox     acknowledgementBox;

    /**
     * Resolved once in the constructor from the frame's document and used for every
     * account-creation call.
     */
    Publisher publisher;

    /**
     * Holds the result of the last publisher.createAccount call; it stays false until a call
     * returns true, and the synchronous path resets it to false when the call throws.
     */
    protected boolean       created = false;

    /**
     * One instance shared by every text and password field, so each key release re-runs the
     * inherited update() while the user types.
     */
    KeyListener listener = new KeyAdapter()
    {
        @Override
        public void keyReleased(KeyEvent e) {
            update();
        }
    };

    public UserRegistrationPane( SubxDialog dialog, QModelDocumentFrame frame) {
        // Components added without constraints take the next cell, so each label falls in the
        // first column and the field after it, added with "wrap", ends the row in the second.
        super( dialog, new MigLayout( "insets dialog, gapy 6") );

        // The publisher is fixed for the pane's lifetime; frame.getDocument() must already be
        // available here.
        this.publisher = Publisher.getPublisher( frame.getDocument() );

        String message = Messages.getString( "UserRegistrationPane_Instructions" );
        JTextArea area = UIUtilities.createNonInteractiveTextArea( this, message );
        // The instructions span both columns and grow both ways; "wmin 20" lets the area shrink
        // instead of forcing a wide dialog.
        add( area, "spanx 2,wmin 20,growx,growy,wrap" );
        
        LabelLine heading = new LabelLine( Messages.getString( "UserRegistrationPane_RequiredLabel" ) );
        
        // One colour and one bold font are reused for all three section headings.
        Color headerColor = new Color( 100, 40, 115 );
        Font headerFont = new JLabel().getFont().deriveFont( Font.BOLD );
        
        heading.setForeground( headerColor );
        heading.setFont( headerFont );

        add( heading, "spanx 2,pushx,growx,wrap" );

        add( new JLabel( Messages.getString( "UserRegistrationPane_FirstNameLabel" ) ) );
        firstNameField = new JTextField( 30 );
        firstNameField.addKeyListener( listener );
        add( firstNameField, "growx,wrap" );
        
        add( new JLabel( Messages.getString( "UserRegistrationPane_LastNameLabel" ) ) );
        lastNameField = new JTextField( 30 );
        lastNameField.addKeyListener( listener );
        add( lastNameField, "growx,wrap" );

        add( new JLabel( Messages.getString( "UserRegistrationPane_UsernameLabel" ) ) );
        usernameField = new JTextField( 30 );
        usernameField.addKeyListener( listener );
        add( usernameField, "growx,wrap" );

        add( new JLabel( Messages.getString( "UserRegistrationPane_EmailLabel" ) ) );
        emailField = new JTextField( 30 );
        emailField.addKeyListener( listener );
        add( emailField, "growx,wrap" );
        
        add( new JLabel( Messages.getString( "UserRegistrationPane_PwdLabel" ) ) );
        passField = new JPasswordField( 30 );
        passField.addKeyListener( listener );
        add( passField, "growx, wrap" );

        add( new JLabel( Messages.getString( "UserRegistrationPane_ConfirmPwdLabel" ) ) );
        confirmField = new JPasswordField( 30 );
        confirmField.addKeyListener( listener );
        add( confirmField, "growx, wrap" );

        heading = new LabelLine( Messages.getString( "UserRegistrationPane_OptionalLabel" ) );
        heading.setForeground( headerColor );
        heading.setFont( headerFont );
        add( heading, "spanx 2,pushx,growx,wrap" );

        add( new JLabel( Messages.getString( "UserRegistrationPane_PhoneLabel" ) ) );
        phoneField = new JTextField( 30 );
        phoneField.addKeyListener( listener );
        add( phoneField, "growx,wrap" );
        
        add( new JLabel( Messages.getString( "UserRegistrationPane_CompanyLabel" ) ) );
        companyField = new JTextField( 30 );
        companyField.addKeyListener( listener );
        add( companyField, "growx,wrap" );

        add( new JLabel( Messages.getString( "UserRegistrationPane_PositionLabel" ) ) );
        positionField = new JTextField( 30 );
        positionField.addKeyListener( listener );
        add( positionField, "growx,wrap" );

        newsLetterBox = new JCheckBox( Messages.getString( "UserRegistrationPane_NewsletterLabel" ) );
        // "skip" leaves the label column empty so the checkbox lines up under the fields.
        add( newsLetterBox, "skip,growx,wrap" );

        add( new JLabel( Messages.getString( "UserRegistrationPane_EmailFormatLabel" ) ) );

        emailFormatGroup = new ButtonGroup();
        htmlRadio = new JRadioButton( Messages.getString( "UserRegistrationPane_EmailFormatOption1" ) );
        emailFormatGroup.add( htmlRadio );
        textRadio = new JRadioButton( Messages.getString( "UserRegistrationPane_EmailFormatOption2" ) );
        emailFormatGroup.add( textRadio );
        // Preselecting HTML means the group always has a selection, so createMap always gets a
        // definite format.
        htmlRadio.setSelected( true );
        // The radio pair sits in its own zero-inset panel so both fit into the single
        // second-column cell.
        JPanel p = new JPanel( new MigLayout( "insets 0" ));
        p.add( htmlRadio );
        p.add( textRadio );
        add( p, "growx,wrap" );

        // A heading with empty text, styled like the others, acts as a separator above the policy
        // link and acknowledgement.
        heading = new LabelLine( "" );
        heading.setForeground( headerColor );
        heading.setFont( headerFont );
        add( heading, "spanx 2,pushx,growx,wrap" );
        
        add( new JXHyperlink( new AbstractSimpleAction( Messages.getString( "UserRegistrationPane_HyperlinkLabel" ) ) {
            @Override
            protected void perform() {
                showPolicyStatement( UserRegistrationPane.this );
            }
        } ), "wrap" );

        acknowledgementBox = new JCheckBox( Messages.getString( "UserRegistrationPane_AcknowledgeLabel" ) );
        acknowledgementBox.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                update();
            }
        } );
        // "split" with "spanx 2" gives the checkbox a row of its own across both columns.
        add( acknowledgementBox, "split,growx,spanx 2,wrap" );
        // The base class's button panel is aligned bottom right and takes spare vertical space
        // through "pushy 1".
        add( createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10" );
        // Runs once after every control exists, so the initial state matches the empty form and
        // the unticked checkbox.
        update();
    }
    


    @Override
    public boolean canPerformOKAction() {
        // Only a presence check; lengths, email syntax and matching passwords are left to
        // verifyFields on OK. Because emptyIsNull tests length only, a field holding just spaces
        // counts as filled here.
        if (!acknowledgementBox.isSelected()) return false;
        if (getFirstName()==null) return false;
        if (getLastName()==null) return false;
        if (getUserName()==null) return false;
        if (getEmail()==null) return false;
        if (getPassword()==null) return false;
        if (confirmField.getPassword()==null) return false;
        return true;
    }

    @Override
    public void performOKAction() {
        // verifyFields shows its own warning and returns false on the first failed rule; then no
        // request is made and the dialog stays open.
        if (verifyFields()) {
            createAccount( createMap() );
        }
    }

    /**
     * Keys are sent exactly as spelled here. Example: newsletter unticked and Text selected give
     * Newsletter=N and EmailFormat=Text, and an empty phone field gives Phone=null.
     */
    private Map<String, String> createMap()
    {
        Map<String,String> map = new HashMap<>();
        map.put( "Email", getEmail() );
        map.put( "Username", getUserName() );
        map.put( "password", getPassword() );
        map.put( "FirstName", getFirstName() );
        map.put( "LastName", getLastName() );
        map.put( "Company", getCompany() );
        map.put( "Position", getPosition() );
        map.put( "Phone", getPhone() );
        map.put( "Newsletter", isNewsletter() ? "Y" : "N" );
        map.put( "EmailFormat", htmlRadio.isSelected() ? "HTML" : "Text" );
        return map;
    }



    protected void createAccount( final Map<String, String> map)
    {
        // When a progress panel around this pane is already running, the call is made
        // synchronously on the current thread instead of starting a second asynchronous task.
        ProgressPanel panel = ProgressPanel.findProgressPanel( this );
        if( panel.isRunning() )
        {
            try
            {
                // A thrown exception and a false return both lead to the error branch below.
                created = publisher.createAccount( map );
            } 
            catch( Exception e )
            {
                created = false;
                // A cancellation, found by its root cause, shows no connection-error dialog.
                // created is still false, though, so the generic failure message below appears
                // anyway, and it also follows the connection error for any other exception.
                if( !(ExceptionUtilities.getRootCause( e ) instanceof OperationCanceledException ) )
                {
                    JOptionPane.showMessageDialog( this, 
                                                   Printf.format( Messages.getString( "UserRegistrationPane_ConnectionErrorMsg"), new Object[] { e.getMessage() } ),
                                                   Messages.getString( "UserRegistrationPane_ConnectionErrorTitle" ), 
                                                   JOptionPane.ERROR_MESSAGE );
                }
            }
            if( created )
            {
                JOptionPane.showMessageDialog( this, 
                                               Messages.getString( "UserRegistrationPane_SuccessMsg" ),
                                               Messages.getString( "UserRegistrationPane_SuccessTitle" ),  
                                               JOptionPane.INFORMATION_MESSAGE );
                // showMessageDialog blocks, so the registration dialog is closed only after the
                // user dismisses the success message.
                dialog.setVisible( false );
                dialog.dispose();

            }
            else
            {
                JOptionPane.showMessageDialog( this, 
                                               Messages.getString( "UserRegistrationPane_ErrorMsg" ),
                                               Messages.getString( "UserRegistrationPane_ErrorTitle" ),  
                                               JOptionPane.ERROR_MESSAGE );
           }
        }
        else
        {
            // The request runs through AsyncUtilities with a connecting message, and the callbacks
            // below handle the outcome.
            AsyncUtilities.run(   this,  
                                  Messages.getString( "UserRegistrationPane_ConnectingProgressMsg" ), 
                                  new AbstractAsyncTask<Boolean>() 
                                  {
                                      @Override
                                      public Boolean run() throws Exception
                                      {
                                          return publisher.createAccount( map );
                                      }
                        
                                      @Override
                                      public void exception( Exception t ) throws Exception
                                      {
                                          // Unlike the synchronous path, this handler neither sets
                                          // created nor shows the generic failure message, so a
                                          // connection error produces only the connection dialog.
                                          if( !(ExceptionUtilities.getRootCause(t) instanceof OperationCanceledException ) )
                                          {
                                              JOptionPane.showMessageDialog(    UserRegistrationPane.this, 
                                                                                Printf.format( Messages.getString( "UserRegistrationPane_ConnectionErrorMsg"), new Object[] { t.getMessage() } ),
                                                                                Messages.getString( "UserRegistrationPane_ConnectionErrorTitle" ), 
                                                                                JOptionPane.ERROR_MESSAGE );
                                          }
                                      }
                                      
                                      @Override
                                      public void success( Boolean value )
                                      {
                                          created = value;
                                          if( created )
                                          {
                                              JOptionPane.showMessageDialog( UserRegistrationPane.this,  
                                                                             Messages.getString( "UserRegistrationPane_SuccessMsg" ), 
                                                                             Messages.getString( "UserRegistrationPane_SuccessTitle"),  
                                                                             JOptionPane.INFORMATION_MESSAGE);
                                              dialog.setVisible( false );
                                              dialog.dispose();
                                          }
                                          else
                                          {
                                              JOptionPane.showMessageDialog( UserRegistrationPane.this,  
                                                                             Messages.getString( "UserRegistrationPane_ErrorMsg" ), 
                                                                             Messages.getString( "UserRegistrationPane_ErrorTitle"),  
                                                                             JOptionPane.ERROR_MESSAGE);
                                          }
                                      }
                                  } );
        }
    }

    /**
     * Maps null and "" to null but keeps whitespace; " " is returned unchanged.
     */
    protected String emptyIsNull(String s)
    {
        return ( s==null || s.length()==0 ) ? null : s;
    }

    protected String getFirstName() {
        return emptyIsNull( firstNameField.getText() );
    }
    protected String getLastName() {
        return emptyIsNull( lastNameField.getText() );
    }
    public String getEmail() {
        return emptyIsNull( emailField.getText() );
    }
    public String getUserName() {
    	return emptyIsNull( usernameField.getText() );
    }
    /**
     * Unlike the text getters, this does not turn an empty entry into null, so a blank password is
     * rejected by verifyFields' minimum-length check.
     */
    public String getPassword() {
        char[] password = passField.getPassword();
        return password == null ? null : new String( password );
    }
    protected String getConfirmPassword() {
        char[] password = confirmField.getPassword();
        return password == null ? null : new String( password );
    }
    protected String getCompany() {
        return emptyIsNull( companyField.getText() );
    }
    protected String getPosition() {
        return emptyIsNull( positionField.getText() );
    }
    protected String getPhone() {
        return emptyIsNull( phoneField.getText() );
    }
    protected boolean isNewsletter() {
        return newsLetterBox.isSelected();
    }

    public boolean isCreated() {
        return created;
    }

    private boolean verifyFields() {
        // The rules run in this order and stop at the first failure, so one OK press shows at most
        // one warning.
        if (getFirstName()==null || getLastName()==null) {
            showValidationErrorMessage( Messages.getString( "UserRegistrationPane_MissingRequiredInfo" ));
            return false;
        }
        // "ab" is rejected and "abc" passes; both reads of getUserName see the same field text.
        if ((getUserName()==null) || (getUserName().length() < 3)) {
            showValidationErrorMessage( Messages.getString( "UserRegistrationPane_UserNameValidationErrorMsg" ) );
            return false;
        }
        if (!isValidEmail( getEmail() )) {
            showValidationErrorMessage( Messages.getString( "UserRegistrationPane_BadEmailMsg" ) );
            return false;
        }
        String password = getPassword();
        // At least six characters: "12345" fails, "123456" passes.
        if (password==null || password.length()<6) {
            showValidationErrorMessage( Messages.getString( "UserRegistrationPane_BadPwdMsg" ) );
            return false;
        }
        // Compared only after the length check, so a short password reports the length message
        // even when the confirmation differs.
        if (!password.equals( getConfirmPassword() )) {
            showValidationErrorMessage( Messages.getString( "UserRegistrationPane_BadConfirmPwdMsg" ) );
            return false;
        }
        return true;
    }



    /**
     * Simple character-based check: a name before a single '@' and a domain
     * containing at least one dot and ending in a letter or digit.
     */
    public static boolean isValidEmail(String email)
    {
        // Letters and digits set hasName before '@' and hasDomain after it. A '.' records seenDot
        // only when a domain character precedes it, then clears hasDomain, so the address must end
        // in a letter or digit.
        boolean valid = false;
        
        if( email != null )
        {
            boolean hasName = false;
            boolean hasDomain = false;
            boolean seenAt = false;
            boolean seenDot = false;
            
            for( int ct=0; ct<email.length(); ct++ )
            {    
                char c = email.charAt( ct );
                // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII
                // ones.
                if ((Character.isLetterOrDigit( c ))) 
                {
                    if (seenAt) {
                        hasDomain = true;
                    } else {
                        hasName = true;
                    }
                } 
                else if (c=='.') 
                {
                    if (hasDomain) {
                        seenDot = true;
                    }
                    hasDomain = false;
                } 
                else if (c=='@') 
                {
                    // A second '@', or an '@' with no name character before it, as in "@x.com",
                    // rejects at once.
                    if (seenAt || !hasName) {
                        return false;
                    } 
                    seenAt = true;
                } 
                else 
                {
                    if (!isValidEmailCharacter( c )) {
                        return false;
                    }
                }
            }
            // Null input and the empty string both give false.
            valid = hasName && seenDot && hasDomain;
        }
        return valid;
    }
            
    /**
     * Blocks until the user dismisses the warning, which always carries the shared validation
     * title.
     */
    public void showValidationErrorMessage(String message) {
        JOptionPane.showMessageDialog( this, 
                                       message, 
                                       Messages.getString( "UserRegistrationPane_ValidationTitle" ),  
                                       JOptionPane.WARNING_MESSAGE );
    }



    private static boolean isValidEmailCharacter( char c )
    {
        // Besides letters, digits, '.' and '@', only these four symbols are accepted.
        if ("_%+-".indexOf( c ) >= 0) return true;
        return false;
    }


    /**
     * Static, so any component can serve as parent; the parent gives both the owner used for
     * centring and the text area's background colour.
     */
    public static void showPolicyStatement( Component parent ) {
        
        final SubxDialog d = SubxDialog.createDialog( parent, Messages.getString( "UserRegistrationPane_QloudNoticeTitle" ), true );
        
        DialogContentPane p = new DialogContentPane( d );
        StringBuilder sb = new StringBuilder();
        // The six message lines are joined with no separator, so any spacing or line breaks must
        // come from the message text itself.
        sb.append(Messages.getString( "UserConnectionPane_NoteLine1") ); //$NON-NLS-1$
        sb.append(Messages.getString( "UserConnectionPane_NoteLine2") ); //$NON-NLS-1$
        sb.append(Messages.getString( "UserConnectionPane_NoteLine3") ); //$NON-NLS-1$
        sb.append(Messages.getString( "UserConnectionPane_NoteLine4") ); //$NON-NLS-1$
        sb.append(Messages.getString( "UserConnectionPane_NoteLine5") ); //$NON-NLS-1$
        sb.append(Messages.getString( "UserConnectionPane_NoteLine6") ); //$NON-NLS-1$
        JTextArea area = new JTextArea( sb.toString() );
        area.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10) );
        area.setBackground( parent.getBackground() );
        area.setWrapStyleWord( true );
        area.setLineWrap( true );
        area.setEditable( false );
        area.setFont( FontPreferences.getDefaultFont() );
        // "Center" and "South" are BorderLayout region names, putting the text above the row
        // holding the OK button.
        p.add( area , "Center" );
        
        JPanel bottom = new JPanel();
        bottom.add( new JButton( new AbstractSimpleAction( Messages.getString( "UserRegistrationPane_OK" ) ) {
            @Override
            protected void perform() {
                // The button only closes and disposes this notice dialog and returns nothing to
                // the caller.
                d.setVisible( false );
                d.dispose();
            }
        }));
        p.add( bottom, "South" );
        
        // A line-wrapping JTextArea's preferred height depends on its width, so giving it a size
        // before pack() lets pack() work out a wrapped height instead of one long line.
        area.setSize( 400,400 );
        
        d.setContentPane( p );
        d.pack();
        d.centerToOwner();
        d.setVisible( true );
    }
    
    
}
