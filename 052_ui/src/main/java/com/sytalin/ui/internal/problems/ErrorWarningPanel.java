/*
 * A collapsible, pale yellow banner that tells the user the document has errors. A hyperlink with
 * an error icon carries a message chosen for the viewer or the editing application, and a close
 * button sits on the right. Either control collapses the banner; outside the viewer, the link also
 * brings up the problems tool pane.
 */
package com.sytalin.ui.internal.problems;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.QInternalApplication;
import com.sytalin.ui.internal.general.Images;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXHyperlink;

public class ErrorWarningPanel extends JXCollapsiblePane
{

    private final JXHyperlink warning = new JXHyperlink();
    private static final Color warningBackground = new Color(255, 255, 192);

    public ErrorWarningPanel(final QModelDocumentFrame frame)
    {
        setName("error-panel");
        getContentPane().setLayout(new BorderLayout());
        ((JComponent)getContentPane()).setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        getContentPane().setBackground(warningBackground);
        add(warning, "Center");
        if(QInternalApplication.cInstance.isViewerApplication())
            warning.setText(Messages.getString("ErrorWarningPanel_ViewerErrorMessage"));
        else
            warning.setText(Messages.getString("ErrorWarningPanel_ErrorMessage"));
        warning.setIcon(Images.instance().getIcon("ProblemError24.png"));
        warning.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Collapses the banner, then hides and reshows the problems tool pane so that it
                // ends up showing; in the viewer, the pane is left alone.
                setCollapsed(true);
                if(!QInternalApplication.cInstance.isViewerApplication())
                {
                    frame.setToolPaneShowing(false, "problems-toolpane");
                    frame.setToolPaneShowing(true, "problems-toolpane");
                }
            }
        });
        final CloseButton closeBtn = new CloseButton();
        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCollapsed(true);
            }

        });
        // The close button only collapses the panel; unlike the link, it leaves the tool pane
        // untouched.
        add(closeBtn, "East");
    }
}
