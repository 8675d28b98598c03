/*
 * Lets the user tick native library files in a directory tree under a given root, showing only
 * directories and names ending in .dll in any letter case. The static entry point shows a dialog
 * holding this pane, which starts from a copy of the caller's list, and returns the chosen files
 * only when the dialog ends with OK. The checkbox tree writes its selection into nativeFiles
 * through a ValueAction. An updatable hook reports an empty selection or two chosen files sharing
 * a file name, and such a clash also blocks OK. The tree model lists each directory lazily and
 * caches the result.
 */
package com.dornelix.jdbc.ui.internal;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.swing.TreeModelAdapter;
import com.dornelix.general.ui.iapi.widgets.AbstractMultipleWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class SelectNativeLibrariesPane extends DialogContentPane {

	public static List<File> getNativeLibraryFiles(Component parent, List<File> nativeLibs, File root) {

		SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("SelectNativeLibrariesPane.Title"), true); //$NON-NLS-1$
		SelectNativeLibrariesPane panel = new SelectNativeLibrariesPane(dialog, nativeLibs, root);
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.centerToOwner();
		dialog.setVisible(true);

		// Any result other than OK yields an empty list, the same as an OK with nothing ticked.
		if (dialog.getDialogState().result == ReturnState.State.OK) {
			return panel.nativeFiles;
		}

		return Collections.emptyList();
	}

	/**
	 * Current selection; the tree's setter replaces it with a fresh list copied from whatever
	 * collection it passes.
	 */
	List<File> nativeFiles = new ArrayList<File>();

	public SelectNativeLibrariesPane(SubxDialog dialog, List<File> nativeLibs, File root) {
		JPanel contents = new JPanel(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
		this.nativeFiles = new ArrayList<File>(nativeLibs);
		// If the starting list already holds two files with the same name, the selection starts
		// empty instead of carrying the clash forward.
		if (hasDuplicates()) {
			nativeFiles.clear();
		}

		String message = Messages.getString("SelectNativeLibrariesPane.Message1"); //$NON-NLS-1$
		JTextArea label = UIUtilities.createNonInteractiveTextArea(message);
		label.setSize(320, 100);
		contents.add(label, "push,grow, wrap"); //$NON-NLS-1$

		// Now create a tree widget with a checkbox for each file
		FileCheckBoxTree tree = new FileCheckBoxTree(
				new ValueAction<Collection<File>>(() -> nativeFiles, v -> nativeFiles = new ArrayList<File>(v)), root,
				f -> f.isDirectory() || f.getName().toLowerCase().endsWith(".dll")); //$NON-NLS-1$
		contents.add(new JScrollPane(tree), "hmin 200, push,grow, wrap"); //$NON-NLS-1$

		JLabel messageLabel = new JLabel();
		// Empty selection shows the no-files message, a name clash shows the duplicate message,
		// and otherwise the label is cleared.
		addUpdatable(() -> {
			if (nativeFiles.isEmpty()) {
				messageLabel.setText(Messages.getString("SelectNativeLibrariesPane.NoFilesMsg")); //$NON-NLS-1$
			} else {
				if (hasDuplicates()) {
					messageLabel.setText(Messages.getString("SelectNativeLibrariesPane.DuplicateFilesMsg")); //$NON-NLS-1$
				} else {
					messageLabel.setText(null);
				}
			}
		});
		contents.add(messageLabel, "pushx, growx, growy, hmin 20,wrap"); //$NON-NLS-1$
		contents.add(createOKCancelButtons(), "gapy 12, pushx, growx"); //$NON-NLS-1$

		add(contents, BorderLayout.CENTER);

		// Runs the updatable once so the message matches the starting selection before the dialog
		// appears.
		update();

	}

	/**
	 * Compares file names, not paths: a/x.dll and b/x.dll reduce to one name, a set size of 1
	 * against a list size of 2, so this returns true.
	 */
	private boolean hasDuplicates() {
		Set<String> names = nativeFiles.stream().map(File::getName).collect(Collectors.toSet());

		return names.size() != nativeFiles.size();
	}

	@Override
	public boolean canPerformOKAction() {
		return !this.hasDuplicates();
	}

	/**
	 * The ticked files live in the files set, which the renderer reads to draw each box and the
	 * mouse listener toggles.
	 */
	static class FileCheckBoxTree extends AbstractMultipleWidget<File> {
		Set<File> files = new HashSet<File>();
		JTree tree;

		FileCheckBoxTree(AbstractInspectorAction<Collection<File>> action, File root, FileFilter filter) {
			super(action);

			setLayout(new BorderLayout());
			tree = new JTree();
			tree.setModel(new FileTreeModel(root, filter));
			tree.setCellRenderer(new TreeCellRenderer() {

				JCheckBox box = new JCheckBox();
				JLabel label = new JLabel();

				@Override
				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
						boolean expanded, boolean leaf, int row, boolean hasFocus) {
					File file = (File) value;
					// A path that is neither a file nor a directory, for example one that no
					// longer exists, falls through to a plain label of its path.
					if (file.isFile()) {
						box.setText(file.getName());
						box.setSelected(files.contains(file));
						return box;
					} else if (file.isDirectory()) {
						label.setText(file.getName());

						// get the icon the system uses for this directory
						Icon defaultIcon = FileSystemView.getFileSystemView().getSystemIcon(file);
						label.setIcon(defaultIcon);
						return label;
					} else {
						label.setText(Objects.toString(file));
						return label;
					}
				}
			});

			tree.addMouseListener(new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent e) {
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					if (path != null) {
						File node = (File) path.getLastPathComponent();
						if (node.isFile()) {
							// remove returns false when the file was not ticked, so one press
							// toggles it. A press on a directory changes nothing but still
							// consumes the event, fires the action and repaints.
							if (!files.remove(node)) {
								files.add(node);
							}
						}
						e.consume();
						fireAction();
						tree.repaint();
					}
				}
			});
			add(tree, BorderLayout.CENTER);

			SwingUtilities.invokeLater(this::expandAll);
		}

		public void expandAll() {
			// getRowCount is read again on each pass, so rows revealed by expanding row i are
			// reached and expanded too, opening the whole tree.
			for (int i = 0; i < this.tree.getRowCount(); i++) {
				this.tree.expandRow(i);
			}
		}

		@Override
		public Collection<File> getValues() {
			return this.files;
		}

		@Override
		public void setValues(Collection<File> v) {
			// A null collection keeps the current set; anything else replaces it with a copy.
			if (v != null) {
				this.files = new HashSet<File>(v);
			}
		}

		@Override
		public Collection<? extends File> getValueOptions() {
			return Collections.emptySet();
		}

		@Override
		public void setValueOptions(Collection<? extends File> values) {

		}

	}

	/**
	 * Tree model over the files below a root directory that pass the filter
	 * 
	 */
	private static class FileTreeModel extends TreeModelAdapter {
		File root;
		FileFilter filter;
		private Map<File, List<File>> cache = new HashMap<File, List<File>>();

		public FileTreeModel(File root, FileFilter filter) {
			this.root = root;
			this.filter = filter;
		}

		@Override
		public Object getRoot() {
			return root;
		}

		/**
		 * Gets the filtered children of a directory, leaving out directories
		 * without matching files. Results are cached.
		 * 
		 * @param parent - the directory
		 * @return the child files
		 */
		private List<File> getChildren(File parent) {
			if (parent.isFile()) {
				return Collections.emptyList();
			} else {
				List<File> files = cache.get(parent);
				if (files == null) {
					files = new ArrayList<File>();
					// listFiles returns null when the path cannot be listed, and that case is
					// cached as an empty list.
					File[] filesArr = parent.listFiles(filter);
					if (filesArr == null) {

						files = Collections.emptyList();
					} else {
						for (File f : filesArr) {
							// A subdirectory stays only if its own filtered children are
							// non-empty. This recursion drops folders whose subfolders hold no
							// .dll files and also fills the cache for each subfolder.
							if (f.isFile() || !getChildren(f).isEmpty()) {
								files.add(f);
							}
						}
					}
					cache.put(parent, files);
				}
				return files;
			}
		}

		@Override
		public Object getChild(Object parent, int index) {
			return getChildren((File) parent).get(index);

		}

		@Override
		public int getChildCount(Object parent) {
			return getChildren((File) parent).size();
		}

		@Override
		public boolean isLeaf(Object node) {
			// Leaf status comes from the file system, so any directory, even the root with no
			// matching files, is shown as expandable.
			return ((File) node).isFile();
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			// List.indexOf gives -1 when the child is not among the cached children.
			return getChildren((File) parent).indexOf(child);
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
			fireTreeNodesChanged(this, path.getPath(), new int[] {}, new Object[] {});
		}
	}

}
