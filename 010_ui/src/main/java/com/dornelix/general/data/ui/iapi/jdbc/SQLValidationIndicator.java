package com.dornelix.general.data.ui.iapi.jdbc;

import com.dornelix.general.data.core.iapi.jdbc.JDBC2DDataSource;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.iapi.swing.SubxScrollableToolTip;
import com.dornelix.general.ui.iapi.swing.SubxToolTipManager;
import com.dornelix.general.ui.iapi.widgets.Images;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToolTip;

/**
 * A presentational interface for indicating the status of SQL validation.
 * 
 *
 */
public class SQLValidationIndicator extends JLabel implements IUpdatable {
    
    private static final Icon WARN_ICON = Images.instance().getIcon("warn.png"); //$NON-NLS-1$

    private static final Icon INFO_ICON = Images.instance().getIcon("info.png"); //$NON-NLS-1$
    
    /**
     * The supplier is called on each use, so the indicator follows whichever source it currently
     * returns.
     */
    private Supplier<JDBC2DDataSource> source;
    
    /**
     * Construct a SQLValidationIndicator for the given source; clicking it
     * opens the SQL validation dialog.
     * 
     * @param source the object to be indicated.
     */
    public SQLValidationIndicator(Supplier<JDBC2DDataSource> source) {
        // Shows the warning icon until the first update() reads the real state.
        super(WARN_ICON);
        this.source = source;
        
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Because this label is IUpdatable, the dialog calls update() after it closes,
                // which refreshes the icon and tool tip.
                SQLValidationDialog.showSQLValidationDialog(SQLValidationIndicator.this, SQLValidationIndicator.this.getSource());
            }
        });
        
    }
    
    /**
     * @return the data source being indicated
     */
    protected JDBC2DDataSource getSource() {
        return source.get();
    }
    
    @Override
    public JToolTip createToolTip() {
        return new SubxScrollableToolTip(250, 125);
    }
    
    @Override
    public void addNotify() {
        // Registered only while the label is displayable and unregistered before the superclass
        // tears it down, so the manager does not keep labels that have been removed.
        super.addNotify();
        // Register as a tool tip component
        SubxToolTipManager.sharedInstance().registerComponent(this);
    }
    
    @Override
    public void removeNotify() {
        // Remove as a tool tip component
        SubxToolTipManager.sharedInstance().unregisterComponent(this);
        super.removeNotify();
    }

    /**
     * 
     * @return the tool tip explanation of the validation state
     */
    protected String getSQLExplanation() {
        return MessageFormat.format(Messages.getString("SQLValidationIndicator.Tooltip"),  //$NON-NLS-1$
                getSource().shouldValidateSQL() ? Messages.getString("SQLValidationIndicator.Enabled") : Messages.getString("SQLValidationIndicator.Disabled")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    
    @Override
    public void update() {
        // The info icon means validation is on, and the warning icon means it is off.
        boolean enabled = source.get().shouldValidateSQL();
        setIcon(enabled ? INFO_ICON : WARN_ICON);
        setToolTipText(getSQLExplanation());
    }

}
