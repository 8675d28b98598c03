/*
 * First wizard step for aggregated data sources. The user either picks a source type to create or
 * picks an existing source from the library, and the matching type-specific wizlet is spliced into
 * the wizard chain right after this step. The single inner pane builds its widgets from actions
 * whose getValue and setValue read and write the outer fields source and nextWizletFactory and the
 * pane's create flag. setSource and setFactory keep these fields in step: choosing a source looks
 * up its factory, and each factory change unlinks the previously inserted wizlet before linking a
 * new one. The selected source is the wizard state on finish.
 */
package com.sytalin.aggregation.ui.internal.wizard;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceLibrary;
import com.sytalin.aggregation.ui.api.wizard.QAggregatedDataSourceWizlet;
import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.plugin.IRegisteredExtensionObject;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.wizard.AbstractWizlet;
import com.dornelix.general.ui.api.wizard.IWizlet;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class AggregatedDataSourceSelectionWizlet extends AbstractWizlet {
	
	private AggregatedDataSourceWizletFactoryRegistry registry = AggregatedDataSourceWizletFactoryRegistry.instance();
	private IAggregatedDataSource source;
	/**
	 * Factory of the wizlet currently linked after this step. It is non-null exactly while such a
	 * wizlet is linked, and remove relies on that.
	 */
	private QAggregatedDataSourceWizlet.Factory nextWizletFactory;
	
	private class LibraryPane extends WizardPane {
		
		/**
		 * True in create mode, false when choosing an existing source.
		 */
		boolean	create;

		/**
		 * Cache of first panes per factory, filled on the first getNextPanes call.
		 */
		private transient HashMap<IRegisteredExtensionObject, WizardPane>	panes;

		public LibraryPane(AggregatedDataSourceSelectionWizlet wizlet) {
			setWizardContext(wizlet);
			// Copy of the library's sources, sorted by label. The same list backs the
			// existing-source list and is edited when a source is deleted.
			final List<IAggregatedDataSource> sources = CollectionUtilities.createArrayList(XAggregatedDataSourceLibrary.cInstance.getAllSources());
			QuickSort.sort(sources, new Comparator<IAggregatedDataSource>() {

				public int compare(IAggregatedDataSource dataSource1, IAggregatedDataSource dataSource2) {
					return dataSource1.getLabel().compareTo(dataSource2.getLabel());
				}

			});
			
			final List<QAggregatedDataSourceWizlet.Factory> wizletFactories = CollectionUtilities.createArrayList(registry.getAllEntries());
			QuickSort.sort(wizletFactories, new Comparator<QAggregatedDataSourceWizlet.Factory>() {
				
				public int compare(QAggregatedDataSourceWizlet.Factory factory1, QAggregatedDataSourceWizlet.Factory factory2) {
					return factory1.getLabel().compareTo(factory2.getLabel());
				}
				
			});
			
			// With an empty library the pane starts in create mode, and the radio button for
			// existing sources stays disabled.
			create = sources.size() == 0;

			setBorder(new EmptyBorder(0, 0, 10, 0));
			setLayout(new MigLayout("insets 0", "[]10[]"));
			add(new RadioButton((AbstractInspectorAction) wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("AggregatedDataSourceSelectionWizlet_CreateActionLabel")) {

				public Boolean getValue() {
					return create;
				}

				public void setValue(Boolean value) {
					// The value is ignored: selecting this button always switches to create mode
					// and clears the chosen source, and setSource(null) also clears the factory.
					create = true;
					AggregatedDataSourceSelectionWizlet.this.setSource(null);
				}

			})), "wrap");

			SingleListWidget<QAggregatedDataSourceWizlet.Factory> typeList = new SingleListWidget((AbstractInspectorAction) wire(new AbstractSimpleInspectorAction<QAggregatedDataSourceWizlet.Factory>() {

				public QAggregatedDataSourceWizlet.Factory getValue() {
					// A type is shown only in create mode. In the other mode the factory comes
					// from the chosen source, and this list shows no selection.
					return create ? nextWizletFactory : null;
				}

				public void setValue(final QAggregatedDataSourceWizlet.Factory extension) {
					// Choosing a type links its wizlet after this step.
					setFactory(extension);
				}

				@Override
				public boolean getIsEnabled() {
					return create;
				}

				public Collection<? extends QAggregatedDataSourceWizlet.Factory> getOptions() {
					return wizletFactories;
				}

			}), false, new Converter<QAggregatedDataSourceWizlet.Factory, String>() {

				public String convert(QAggregatedDataSourceWizlet.Factory factory) {
					return factory.getLabel();
				}

			});
			typeList.setDoubleClickAction(new AbstractAction() {

				@Override
				public void actionPerformed(ActionEvent event) {
					// A double click advances only when a type has been chosen.
					if (canAdvance()) AggregatedDataSourceSelectionWizlet.this.advance();
				}
			});

			add(new JScrollPane(typeList), "gap 25px, grow");

			TextArea factoryDescription = (TextArea) getHelpArea("", 300, getBackground());
			factoryDescription.setAction((Action) wire(new AbstractSimpleUpdater<String>() {

				@Override
				public String getValue() {
					// Stays blank until a type is chosen in create mode.
					if (nextWizletFactory == null || !create) return "";
					return nextWizletFactory.getDescription();
				}
				
			}));

			add(factoryDescription, "grow,pushx,wrap");

			add(new RadioButton((AbstractInspectorAction) wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("AggregatedDataSourceSelectionWizlet_AddActionLabel")) {

					public Boolean getValue() {
						return !create;
					}

					public void setValue(Boolean value) {
						// Switching modes clears the factory, which unlinks any inserted wizlet.
						// The source stays null until one is picked from the list.
						create = false;
						setFactory(null);
					}

					@Override
					public boolean getIsEnabled() {
						if (sources.size() > 0) return true;
						return false;
					}
					
				})), "wrap");

			
			SingleListWidget<IAggregatedDataSource> list = new SingleListWidget((AbstractInspectorAction) wire(new AbstractSimpleInspectorAction<IAggregatedDataSource>() {

				public IAggregatedDataSource getValue() {
					return source;
				}

				public void setValue(final IAggregatedDataSource source) {
					// Picking a source also links the wizlet of the first factory whose canEdit
					// accepts it.
					AggregatedDataSourceSelectionWizlet.this.setSource(source);
				}

				@Override
				public boolean getIsEnabled() {
					return !create;
				}

				public Collection<? extends IAggregatedDataSource> getOptions() {
					return sources;
				}

			}), false, new Converter<IAggregatedDataSource, String>() {

				public String convert(IAggregatedDataSource dataSource) {
					return dataSource.getLabel();
				}

			});
			list.setDoubleClickAction(new AbstractAction() {

				@Override
				public void actionPerformed(ActionEvent event) {
					// A double click finishes the wizard from this step, with the picked source as
					// state.
					getWizard().finish(AggregatedDataSourceSelectionWizlet.this);
				}
			});

			add(new JScrollPane(list), "gap 25px,grow, spany 2");
			add(new Label("", (AbstractInspectorAction) wire(new AbstractSimpleUpdater<String>() {

				@Override
				public String getValue() {
					// Shows the label in bold followed by the description as HTML.
					if (source == null || create) return "";
					else return "<html><b>" + source.getLabel() + "</b><br/>" 
							+ Field.Utilities.toHTML(source.getDescription());
				}

			})), "ay top,pushx,pushy,wrap");
			add(new JButton((Action) wire(new AbstractSimpleAction(Messages.getString("AggregatedDataSourceSelectionWizlet_DeleteActionLabel")) {

				@Override
				protected void perform() {
					// The source is removed from the user-scope library, then from the local list,
					// and the selection is cleared last.
					XAggregatedDataSourceLibrary.cInstance.removeSource(ConfigurationScope.UserScope, source);
					sources.remove(source);
					AggregatedDataSourceSelectionWizlet.this.setSource(null);
				}

				@Override
				protected boolean getIsEnabled() {
					if (source != null) return true;
					else return false;
				}

			})));
		}
		
		/**
		 * The pane can advance only once a factory has been chosen.
		 */
		public boolean canAdvance() {
			return nextWizletFactory != null;
		}
		
		@Override
		public boolean canFinish() {
			return source != null;
		}
		
		@Override
		public WizardPane getNextPane() {
			return null;
		}

		/**
		 * On first call, builds a map from each registered factory to the first pane of a fresh
		 * wizlet it creates. Factories whose wizlet has no first pane are left out, and the result
		 * is cached.
		 */
		protected HashMap<IRegisteredExtensionObject, WizardPane> getNextPanes() {
			if (panes == null) {
				HashMap<IRegisteredExtensionObject, WizardPane> newPanes = new HashMap<IRegisteredExtensionObject, WizardPane>();
				for (QAggregatedDataSourceWizlet.Factory wizletFactory : registry.getAllEntries()) {
					WizardPane p = wizletFactory.create().getFirst();
					if (p != null) newPanes.put(wizletFactory, p);
				}
				panes = newPanes;
			}
			return panes;
		}
		
		public WizardPane[] getAllNextPanes() {
			HashMap<IRegisteredExtensionObject, WizardPane> nextPanes = getNextPanes();
			// The array order follows HashMap iteration, not the sorted labels.
			return nextPanes.values().toArray(new WizardPane[nextPanes.size()]);
		}
	}
	
	public AggregatedDataSourceSelectionWizlet(XWizard wizard) {
		super(wizard);
		setInitialPane(new LibraryPane(this));
	}
	
	private void setSource(IAggregatedDataSource source) {
		this.source = source;
		// Every source change resets the factory. A null source, or one no factory accepts, gives
		// a null factory and so unlinks the current wizlet.
		setFactory(registry.findWizletFactory(source));
	}
	
	@Override
	public IAggregatedDataSource getState() {
		return source;
	}
	
	@Override
	public boolean canFinish() {
		if (source != null) return true;
		return false;
	}

	@Override
	public void finish() {
		getWizard().finish(this);
	}
	
	public void setFactory(QAggregatedDataSourceWizlet.Factory factory) {
		
		// The old wizlet is unlinked before the new one is linked, so at most one type wizlet sits
		// after this step.
		if (nextWizletFactory != null) {
			remove();
		}
		
		nextWizletFactory = factory;
		
		if (nextWizletFactory != null) {
			QAggregatedDataSourceWizlet wizlet = nextWizletFactory.create(getWizard());
			insert(wizlet);
		}
		
	}
	
	/**
	 * Links the wizlet between this step and its current successor. For example, this → naming
	 * becomes this → wizlet → naming.
	 */
	public void insert(QAggregatedDataSourceWizlet wizlet) {
		
		IWizlet nextWizlet = getNext();
		if (nextWizlet != null) {
			nextWizlet.setPrevious(wizlet);
			wizlet.setNext(nextWizlet);
		}
		wizlet.setPrevious(this);
		setNext(wizlet);
	}
	
	/**
	 * Unlinks the wizlet directly after this step and reconnects that wizlet's successor to this
	 * step. setFactory calls this only while a factory, and so a linked wizlet, exists.
	 */
	public void remove() {		
		IWizlet w = getNext();
		setNext(w.getNext());
		if (getNext() != null) getNext().setPrevious(this);
		w.setNext(null);
		w.setPrevious(null);
	}
}
