/*
 * Provides the common base for launch panels: it builds up to eight recent-file actions from the
 * running document application, a set of shared headings, actions that create or open models,
 * hyperlink widgets and a show-on-startup preference action. Subclasses supply the preferred size
 * and the content component, which setAlpha re-adds and repaints. Every document action forwards
 * to the QInternalApplication instance, while the show preference goes through
 * QInternalLaunchController with the startup flag given at construction.
 */
package com.sytalin.ui.iapi;

import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.QLicenseManager;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;

public abstract class AbstractLaunchPanel extends JComponent implements QLaunchPanel {
  public static final Color cSecondaryTextForeground = new Color(0x4e, 0x4e, 0x3c);

  /**
   * Icons are loaded once, when the class is first initialized, and are shared by every panel.
   */
  protected static final Icon folder = Images.instance().getIcon("folder.png");
  protected static final Icon globe = Images.instance().getIcon("globe.png");
  protected static final Icon q = Images.instance().getIcon("q.png");

  protected float alpha = 1; // default is fully opaque
  protected JComponent content;
  protected boolean startup;
  protected final Rectangle startBounds;
  /**
   * Fetched from the core factory as each panel is created; createLinkAction reads the serial
   * number from it.
   */
  protected QLicenseManager licenseManager = QInternalModelDocumentApplication.cFactory.getInstance().getLicenseManager();
  /**
   * Has eight slots; the constructor fills only the first min(recent file count, 8 or 6) of them
   * and leaves the rest null, so code reading this array must skip null entries.
   */
  protected Action[] recentFileActions = new Action[8];


  protected AbstractLaunchPanel(Rectangle pStartBounds, boolean pStartup) {
    this(pStartBounds, pStartup, false);
  }

  /**
   * The field initializers of this class, such as the headings, actions and license manager, run
   * before this body, so they can use startup only lazily inside their handlers.
   */
  protected AbstractLaunchPanel(Rectangle pStartBounds, boolean pStartup,
      boolean forceRecentFilesSize) {
    startup = pStartup;

    if (pStartBounds != null) {
      startBounds = pStartBounds;
    } else {
      // With no bounds given, the subclass's getPreferredWidth and getPreferredHeight are called
      // here, during superclass construction, before the subclass's own fields are initialized.
      startBounds = new Rectangle(0, 0, getPreferredWidth(), getPreferredHeight());
    }

    // create the actions for recent files
    Arrays.fill(recentFileActions, null);

    List<File> recentFileList = DocumentUIApplication.runningInstance().getRecentFiles();
    // Caps the list at six when forceRecentFilesSize is set and at eight otherwise: with ten
    // recent files and the flag set, slots 0 to 5 get actions and 6 and 7 stay null; with three
    // files only slots 0 to 2 are filled.
    int size = Math.min(recentFileList.size(), forceRecentFilesSize ? 6 : 8);

    for (int ct = 0; ct < size; ct++) {
      final File file = recentFileList.get(ct);
      // Each action captures its own File, uses the file name as its label and the absolute path
      // as its tooltip, and opens that file through the application when fired.
      recentFileActions[ct] = new AbstractAction(file.getName()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          QInternalApplication.cInstance.openDocument(file, false);
        }
      };
      recentFileActions[ct].putValue(Action.SHORT_DESCRIPTION, file.getAbsolutePath());
    }
  }

  public JComponent getComponent() {
    return this;
  }

  public abstract int getPreferredWidth();

  public abstract int getPreferredHeight();

  protected JFrame getFrame() {
    return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
  }

  /** Set the alpha of the component. */
  public void setAlpha(float pValue) {
    if (content != null) {
      add(content);
      doLayout();

    }

    alpha = pValue;

    if (content != null) {
      content.repaint();
    }
  }

  /**
   * A section-title label drawn with the inherited font at 13 points, bold or plain as requested.
   */
  public static class Heading extends JLabel {
    public Heading(String pText) {
      this(pText, null, false);
    }

    public Heading(String pText, Color pFg, boolean bold) {
      super(pText);
      Font font = getFont().deriveFont((bold ? Font.BOLD : Font.PLAIN));
      font = font.deriveFont(13.0f);
      setFont(font);
      // Goes through the overridden setEnabled to apply the enabled colour; a non-null pFg then
      // replaces that colour.
      setEnabled(true);
      if (pFg != null) {
        setForeground(pFg);
      }
    }

    @Override
    public void setEnabled(boolean pEnabled) {
      if (pEnabled) {
        setForeground(new Color(0x6a, 0x14, 0x62));
      } else {
        setForeground(Color.GRAY);
      }
    }
  }

  protected final Heading createHeading = new Heading(Messages.getString("MainMenu_CreateHeading"));
  protected final Heading learningHeading = new Heading(Messages.getString("MainMenu_LearnHeading"));
  protected final Heading openHeading = new Heading(Messages.getString("MainMenuOpen"));
  protected final Heading qloudHeading = new Heading(Messages.getString("LaunchPanel_QloudHeading"));

  protected Action defaultModelAction = new AbstractAction(
      Messages.getString("MainMenuNewDefaultModel")) {
    // Creates the default document through AsyncUtilities with a progress message; the event
    // source is cast to Component, so the action has to be fired from a component.
    public void actionPerformed(ActionEvent pE) {
      AsyncUtilities.run((Component) pE.getSource(),

          Messages.getString("MainMenuCreatingModel"), new AbstractVoidAsyncTask(false) {
            public void execute() throws Exception {
              QInternalApplication.cInstance.createDefaultDocument();
            }
          });
    }
  };

  protected Action fromTemplateAction = new AbstractAction(
      Messages.getString("MainMenuModelFromTemplate")) {
    public void actionPerformed(ActionEvent pE) {
      QInternalApplication.cInstance.createDocumentFromTemplate();
    }
  };

  protected Action sampleModelsAction = new AbstractAction(
      Messages.getString("MainMenuSampleModels")) {
    public void actionPerformed(ActionEvent pE) {
      QInternalApplication.cInstance.showHelpSamplesChooser(AbstractLaunchPanel.this);
    }
  };

  protected Action emptyModelAction = new AbstractAction(
      Messages.getString("MainMenuNewEmptyModel")) {
    // Works like the default-model action, but creates a new empty document instead.
    public void actionPerformed(ActionEvent pE) {
      AsyncUtilities.run((Component) pE.getSource(),

          Messages.getString("MainMenuCreatingModel"), new AbstractVoidAsyncTask(false) {
            public void execute() throws Exception {
              QInternalApplication.cInstance.createNewDocument();
            }
          });
    }
  };

  protected Action browseAction = new AbstractAction(Messages.getString("MainMenuBrowse")) {
    public void actionPerformed(ActionEvent pE) {
      // getFrame returns the JFrame that contains this panel, or null when the panel is not inside
      // one.
      QInternalApplication.cInstance.openDocument(getFrame());
    }
  };

  /**
   * Builds a LinkAction for pUrl; when pAppendSerialNumber is true, '?s=' and the license serial
   * number are appended, so pUrl must not already carry a query string.
   */
  protected Action createLinkAction(String pLabel, String pUrl, boolean pAppendSerialNumber) {
    String url = pUrl;
    if (pAppendSerialNumber) {
      url = pUrl + "?s=" + licenseManager.getSerialNumber();
    }
    return new LinkAction(pLabel, url);
  }

  /**
   * A checkbox-style action that mirrors the show-on-startup preference for this panel's startup
   * flag: performing it writes the current value through setShow, and every setName call reloads
   * the value from isShow.
   */
  protected AbstractInspectorAction<Boolean> showPreferenceAction = new AbstractInspectorAction<Boolean>(
      Messages.getString("MainMenuShowMenuOnStartup")) {
    @Override
    protected void performAction(ActionEvent pE) {
      setShow(getCurrentValue().booleanValue());
    }

    @Override
    public void setName(String pName) {
      super.setName(pName);

      setCurrentValue(Boolean.valueOf(isShow()));
    }
  };

  protected class LinkAction extends AbstractAction {
    String url;

    public LinkAction(String pLabel, String pUrl) {
      super(pLabel);
      url = pUrl;
    }

    @Override
    public void actionPerformed(ActionEvent pE) {
      openInBrowser(url);
    }
  }

  /**
   * Any failure, such as a malformed URI, a platform without Desktop support or an error while
   * browsing, is shown as an error dialog with the exception's message rather than thrown.
   */
  protected void openInBrowser(String pUrl) {
    try {
      Desktop.getDesktop().browse(new URI(pUrl));
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, e.getMessage(), Messages.getString("MainMenuError"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * A hyperlink with an icon, a plain 11-point font and a maximum size of 180 by 25; the
   * two-argument form keeps the default colour and stays focusable.
   */
  public static class Link extends JXHyperlink {
    public Link(Icon pIcon, Action pAction) {
      this(pIcon, pAction, null, true);
    }

    public Link(Icon pIcon, Action pAction, Color pForeground, boolean pFocusable) {
      super(pAction);
      Font font = getFont().deriveFont(Font.PLAIN, 11);
      setFont(font);
      setIcon(pIcon);
      setMaximumSize(new Dimension(180, 25));
      setFocusable(pFocusable);
      if (pForeground != null) {
        setForeground(pForeground);
      }
    }
  }

  /**
   * The controller is queried with this panel's startup flag, and setShow writes with that same
   * flag.
   */
  protected boolean isShow() {
    return QInternalLaunchController.cInstance.isShow(startup);
  }

  protected void setShow(boolean pShow) {
    QInternalLaunchController.cInstance.setShow(startup, pShow);
  }

}
