/*
 * Modal page setup dialog that edits a clone of the source's shared page format and writes it back
 * only when OK is chosen. The page tab appears only when the source supplies setup panes; the
 * header/footer and margins tabs are always added, and each panel gets the dialog so it can reach
 * the working format. OK runs commit through the model document's undo manager, which commits the
 * page panel and then installs the working format on the source. Cancel rolls back the page panel
 * and drops the clone. Both buttons dispose the dialog.
 */
package com.sytalin.ui.iapi.print;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.PageableSource;
import com.sytalin.core.iapi.print.QSharedPageFormat;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.print.setup.PageSetupInnerPane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.inspector.TabPanel;
import com.sytalin.ui.internal.print.PageSetupHeaderFooterPanel;
import com.sytalin.ui.internal.print.PageSetupMarginPanel;
import com.sytalin.ui.internal.print.PageSetupPagePanel;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.TabbedPane;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.PlatformDefaults;
import net.miginfocom.swing.SwingComponentWrapper;
import net.miginfocom.swing.SwingContainerWrapper;

/**
 * The Page Setup dialog.
 *
 */
public class PageSetupDialog extends SubxDialog {

	/**
	 * Working copy edited by the panels; it reaches the source only in commit.
	 */
	QSharedPageFormat workingSharedPageFormat;
	
	PageableSource source;
	
	JPanel contentPane;
	TabbedPane tabbedPane;
	ModelFrame modelFrame;
	
	/**
	 * Null when the source has no setup panes, which is why commit and rollback check it.
	 */
	private PageSetupPagePanel pagePanel;
	/**
	 * After construction this holds the margin panel, because the field is reassigned when the
	 * margins tab is built.
	 */
	TabPanel headerFooterPanel;
	
	public final int layoutIndent = 4;
	public final int dialogWidth = 415;
	public final int dialogHeight = 300;
	public final int buttonWidth = 70;
	public final int buttonShim = 10;
	/**
	 * Pixel size of the platform's dialog inset, computed once in the constructor and used on all
	 * four sides of the content border.
	 */
	public final int borderWidth;

	/**
	 * PageSetupDialog constructor.
	 * @param modelFrame the corresponding input frame.
	 * @param source the corresponding main component.
	 */
	public PageSetupDialog(QModelDocumentFrame modelFrame, PageableSource source) {
		super(modelFrame.getFrame(), Messages.getString("PageSetupDialog0"), true);
		
		// The frame must be a ModelFrame, or the cast throws ClassCastException.
		borderWidth = PlatformDefaults.getDialogInsets(1).getPixels(getWidth(), new SwingContainerWrapper((ModelFrame)modelFrame), new SwingComponentWrapper(this));
		
		this.modelFrame = (ModelFrame)modelFrame;
		
		this.source = source;
		// A clone, so edits leave the live page format untouched until commit.
		workingSharedPageFormat = source.getPageFormatSource().getSharedPageFormat().clone();
		
		// Closing the window this way neither commits nor calls rollback.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		setResizable(false);
		
		contentPane = new JPanel();
		contentPane.setName("ContentPane"); //$NON-NLS-1$
		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
		setContentPane(contentPane);
		
		tabbedPane = new TabbedPane();
		tabbedPane.setName("TabPane"); //$NON-NLS-1$
		tabbedPane.setBorder(new EmptyBorder(0, 0, 10, 0));
		contentPane.add(tabbedPane, BorderLayout.NORTH);
		
		List<PageSetupInnerPane> panes = source.getPageSetupPanes();
		
		if (panes != null && panes.size() > 0) {
		    pagePanel = new PageSetupPagePanel(this, panes);
		    tabbedPane.addTab(Messages.getString("PageSetupDialog3"), pagePanel); //$NON-NLS-1$
        }

		headerFooterPanel = new PageSetupHeaderFooterPanel(this);
		tabbedPane.addTab(Messages.getString("PageSetupDialog4"), headerFooterPanel); //$NON-NLS-1$
		
		headerFooterPanel = new PageSetupMarginPanel(this);
		tabbedPane.addTab(Messages.getString("PageSetupDialog5"), headerFooterPanel); //$NON-NLS-1$

		// These action fields are initialized before the constructor body runs, so neither is null
		// here.
		AbstractWidgetAction actions[] = {okAction, cancelAction};
		
		MigButtonPanel.HorizontalButtonPanel buttonPanel = new MigButtonPanel.HorizontalButtonPanel(actions, 6, false, "ok, cancel");
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		// Packs to the panels' preferred sizes before centering, since the dialog cannot be
		// resized.
		pack();
		centerToOwner(this);
	}

	/**
	 * Copies the data from the working sharedPageFormat into the real one.
	 */
	protected void commit() {
		// We perform the commit inside a transaction.
		modelFrame.getModelDocument().getUndoManager().perform(
			Messages.getString("PageSetupDialog6"), //$NON-NLS-1$
			new VoidOperation() {
				// The page panel commits first, then the working format replaces the source's
				// format, both under the undo manager's named operation.
				public void execute() {
					
					if (pagePanel != null)
                        pagePanel.commit();
                     
					source.getPageFormatSource().setSharedPageFormat(workingSharedPageFormat);
				}
			}
		);
	}

	/**
	 * Only the page panel needs an explicit rollback; the working format is simply discarded.
	 */
	protected void rollback() {
		if (pagePanel != null)
            pagePanel.rollback();
	}
	
	protected PageableSource getPageableSource() {
		return source;
	}
	
	AbstractWidgetAction<Void> okAction = new AbstractWidgetAction<Void>() {
		@Override
        protected void init() {
			setName(Messages.getString("PageSetupDialog7")); //$NON-NLS-1$
		}
		
		public void performAction(IWidget<Void> widget) {
			commit();
			dispose();
		}
		
	};
	
	AbstractWidgetAction<Void> cancelAction = new AbstractWidgetAction<Void>() {
		@Override
		protected void init() {
			setName(Messages.getString("PageSetupDialog8")); //$NON-NLS-1$
		}

		public void performAction(IWidget<Void> widget) {
			rollback();
			dispose();
		}
	};
	
    public AbstractInspectorAction<Void> getAction() {
		return null;
	}

	public IPageFormatSource getPageFormatSource() {
		return source.getPageFormatSource();
	}
	
	public QSharedPageFormat getWorkingSharedPageFormat() {
		return workingSharedPageFormat;
	}

	public QModelDocument getModelDocument() {
		return modelFrame.getModelDocument();
	}
	
	public QModelDocumentFrame getModelFrame() {
		return modelFrame;
	}
}
