/*
 * Opens a non-modal dialog where the user enters one or more cell ranges that will generate the
 * items of a projection category. The expression widget wraps the typed text in a function call,
 * so a valid entry parses to a function term whose arguments are all range terms. That check
 * drives the OK button through the updatable panel. An existing range generator on the category
 * pre-fills the expression and both checkboxes. On OK, the ranges are turned into node ranges and
 * installed as the category's new structure advisor inside an asynchronous operation.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.range.QProjectionCategory;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.api.spreadsheet.QExpressionWidget;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class RangeCategoryItemGenerationAction extends AbstractContextAction
{
	@Override
	public void performAction(IActionContext context, XActionEvent event)
	{
		final QProjectionCategory category=context.getInterface(QProjectionCategory.class);
		QModelDocumentFrame parent=QActionUtils.cInstance.getModelFrame(context);
		showRangeSetupDialog(parent, category);
	}

	@Override
	protected boolean isEnabled(IActionContext context)
	{
		QProjectionCategory category=context.getInterface(QProjectionCategory.class);
		// Enablement depends on canSetName of the underlying category, not on its current
		// structure advisor.
		if(category!=null&&category.getCategory().canSetName())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean runInTransaction()
	{
		// The action makes no model change itself; the change is made later by the operation
		// started from the OK button, so no transaction is opened here.
		return false;
	}

	@Override
	public boolean runSynchronously()
	{
		return true;
	}

	public void showRangeSetupDialog(QModelDocumentFrame parent,QProjectionCategory category)
	{
		// The widget parses expressions against the projection's matrix, so range references
		// resolve within that matrix.
		QExpressionWidget tool=QExpressionWidget.cFactory.create(parent,category.getProjection().getMatrix());
		QCellRangeCategoryItemGenerator oldGenerator=null;
		// Only an advisor that already is a cell-range generator pre-fills the dialog; any other
		// advisor leaves the fields empty.
		if(category.getCategory().getCategoryStructureAdvisor() instanceof QCellRangeCategoryItemGenerator)
		{
			oldGenerator=(QCellRangeCategoryItemGenerator) category.getCategory().getCategoryStructureAdvisor();
		}
		tool.setAdvisor(new QExpressionWidget.ExpressionWidgetAdvisorAdapter()
		{
			@Override
			public String advise(String unmodified)
			{
				// For typed input x, y the widget parses internalconcatenate(x, y), which lets
				// isValid check each piece as one argument of a single function term.
				return "internalconcatenate("+unmodified+")";
			}

			@Override
			public boolean isValid(QExpressionWidget widget)
			{
				QTerm term=widget.getTerm();
				//Oh be sneeky! Use the fact that we are wrapping term around a functional wrapper.
				if(term instanceof QFunctionTerm)
				{
					List<QTerm> argumentTerms=((QFunctionTerm)term).getArgumentTerms();
					// An empty argument list means no range was entered, which is rejected.
					if(argumentTerms.size()==0)
					{
						return false;
					}
					//We cannot have any items in this list that are not a range term.
					for(QTerm child:argumentTerms)
					{
						if(!(child instanceof QRangeTerm))
						{
							return false;
						}
					}
					return true;
				}
				// Any term that is not a function term, including a null one, is invalid.
				return false;
			}

		});
		// Calling pane.update() on each expression change, through the listener below, lets the
		// wired OK action's updateAction follow tool.isError().
		final UpdatablePanel pane=new UpdatablePanel(new MigLayout("","[fill]"));
		tool.addListener(new QExpressionWidget.UpdateListener()
		{
			@Override
			public void expressionUpdated(QExpressionWidget sender)
			{
				pane.update();
			}

		});
		// The final false makes the dialog non-modal, so this method returns right after
		// setVisible and OK or Cancel run later from their buttons.
		final JDialog dialog=new JDialog(parent.getFrame(),Messages.getString("RangeCategoryItemGenerationAction_DialogTitle"),false);
		JLabel label=new JLabel(Messages.getString("RangeCategoryItemGenerationAction_Directions"));
		label.setBorder(new EmptyBorder(2,2,2,2));
		pane.add(label,"wrap");
		Border border=new CompoundBorder(new EmptyBorder(2,2,2,2),LineBorder.createBlackLineBorder());
		JComponent c=tool.getComponent();
		c.setBorder(border);
		pane.add(c,"wrap");
		final JCheckBox readOnlyBox=new JCheckBox(Messages.getString("RangeCategoryItemGenerationAction_CheckBoxLabel1"));
		final JCheckBox sortedBox=new JCheckBox(Messages.getString("RangeCategoryItemGenerationAction_CheckBoxLabel2"));
		pane.add(readOnlyBox,"wrap");
		pane.add(sortedBox,"wrap");
		if(oldGenerator!=null)
		{
			//We need to turn the old ranges into an expression.
			StringBuilder b=new StringBuilder();
			// Ranges are joined with ", " to form an argument list; two ranges r1 and r2 give "r1,
			// r2", which the advisor then wraps as internalconcatenate(r1, r2).
			for(QNodeRange nr:oldGenerator.getRanges())
			{
				if(b.length()>0)
				{
					b.append(", ");
				}
				b.append(nr.toString(true));
			}
			tool.setString(b.toString());
			// The checkbox means read-only, so it shows the inverse of the generator's writable
			// flag.
			readOnlyBox.setSelected(!oldGenerator.isWritable());
			sortedBox.setSelected(oldGenerator.isSorted());
		}
		JPanel buttons=new JPanel(new MigLayout());
		JButton ok=new JButton();
		ok.setAction(pane.wire(new AbstractSimpleAction(Messages.getString("RangeCategoryItemGenerationAction_OK"))
		{
			@Override
			protected void perform()
			{
				// When the expression is in error nothing is applied, but the dialog still closes
				// below.
				if(!tool.isError())
				{
					//We can actually make this change.
					final boolean writable=!readOnlyBox.isSelected();
					final boolean sorted=sortedBox.isSelected();
					AsyncUtilities.runOperation(parent.getFrame(),Messages.getString("RangeCategoryItemGenerationAction_OperationMsg"),parent,new VoidOperation()
					{
						@Override
						public void execute()
						{
							// The cast, and the range-term cast below, assume the advisor's
							// isValid rule: a function term whose arguments are all range terms.
							QFunctionTerm fTerm=(QFunctionTerm) tool.getTerm();
							List<QTerm> argumentTerms=fTerm.getArgumentTerms();
							if(argumentTerms.size()>0)
							{
								//We need to convert this into an array of ranges to create a new generator with.
								List<QNodeRange> ranges=CollectionUtilities.createArrayList(argumentTerms.size());
								for(QTerm term:argumentTerms)
								{
									QRangeTerm rt=(QRangeTerm)term;
									// Each range term is rebuilt as a node range on its own
									// matrix; a null result is skipped, so the generator may get
									// fewer ranges than there were arguments.
									QNodeRange range=QNodeRange.cFactory.create(rt.getRange().getMatrix(),rt.getRange().generateExpressionRange());
									if(range!=null)
									{
										ranges.add(range);
									}
								}
								//Finally we can make the generator.
								((QInternalCategory)category.getCategory()).setCategoryStructureAdvisor(QCellRangeCategoryItemGenerator.cFactory.create(ranges,writable,sorted));
							}
						}
					});
				}
				// The dialog is hidden right after the operation is started, without waiting for
				// it to finish.
				dialog.setVisible(false);
			}

			@Override
			protected void updateAction()
			{
				// OK is enabled only while the widget reports no error, re-checked each time
				// pane.update() runs.
				setEnabled(!tool.isError());
			}

		}));
		buttons.add(ok,"tag ok");
		JButton cancel=new JButton();
		cancel.setAction(pane.wire(new AbstractSimpleAction(Messages.getString("RangeCategoryItemGenerationAction_Cancel"))
		{
			@Override
			protected void perform()
			{
				dialog.setVisible(false);
			}

		}));
		buttons.add(cancel,"tag cancel");
		pane.add(buttons,"pushy, growx 0, alignx right");
		// An initial update sets OK's enabled state for the pre-filled or empty expression before
		// the dialog appears.
		pane.update();
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.setLocationRelativeTo(parent.getFrame());
		dialog.setVisible(true);
	}

}
