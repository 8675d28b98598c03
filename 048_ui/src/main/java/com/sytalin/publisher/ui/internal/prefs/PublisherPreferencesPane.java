/*
 * Preferences pane with a single text field for the publisher URL, bound to the shared
 * PublisherPreferences. The widget panel and the preferences reference are created together on the
 * first getPane call. The field edits the preferences object directly: commit makes the edits
 * permanent, while cancel and reset roll them back.
 */
package com.sytalin.publisher.ui.internal.prefs;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class PublisherPreferencesPane extends AbstractPreferencesPane
{

  /**
   * Both fields stay null until getPane first runs. reset checks panel, while commit and cancel
   * check preferences, so all three do nothing before then.
   */
  protected PublisherPreferences preferences;
  protected WidgetPanel panel;
  
  @Override
  public void reset()
  {
    if (panel != null)
    {
      // Rolling back first discards pending edits, so that panel.update reads the stored URL back
      // into the field.
      preferences.rollBack();
      panel.update();
    }
  }

  public JComponent getPane()
  {
    if (panel == null)
    {
      preferences = Publisher.getPublisherPreferences();
      panel = new WidgetPanel(new MigLayout("insets panel")); //$NON-NLS-1$
      panel.add(new JLabel(Messages.getString("PublisherPreferencesPane_UrlLabel")), "wrap"); //$NON-NLS-1$
      // The inspector action reads and writes the preferences object itself, so a typed URL stays
      // pending until commit or rollBack.
      panel.add(new TextField(new AbstractSimpleInspectorAction<String>()
      {
        @Override
        public String getValue()
        {
          return preferences.getPublisherURL();
        }
        @Override
        public void setValue(String value)
        {
          preferences.setPublisherURL(value);
        }
        @Override
        public boolean getIsEnabled()
        {
          // The field is editable in every edition except Academic.
          if (QModelDocumentApplication.cFactory.getInstance().getEdition() != QModelDocumentApplication.Edition.Academic)
          {
            return true;
          }
          return false;
        }
      }), "width 100:300:360,growx,wrap"); //$NON-NLS-1$
    }
    // The panel is refreshed on every call, not just on creation, so a pane shown again displays
    // the current values.
    panel.update();
    return panel;
  }

  public void commit()
  {
    // In the Academic edition commit writes nothing; this matches the field being disabled there.
    if (preferences != null && QModelDocumentApplication.cFactory.getInstance().getEdition() != QModelDocumentApplication.Edition.Academic)
    {
      preferences.commit();
    }
  }

  public void cancel()
  {
    if (preferences != null)
    {
      preferences.rollBack();
    }
  }

}
