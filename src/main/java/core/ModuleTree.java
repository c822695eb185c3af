/*
 * Shows the available modules as a Swing tree grouped into named levels. The tree is built by a
 * sequence of enterLevel, addNode and exitLevel calls that move a cursor, currentLevelNode,
 * through the nodes. Module leaves carry a ModuleTreeNode as user object, which the nested
 * renderer uses for icon and tooltip. Only one node can be selected at a time. Double-clicking a
 * module opens its help page, and dragging one exports its simple class name as text.
 * getModuleDescription searches from the root wherever the cursor stands.
 */
package core;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ModuleTree extends JTree {

	DefaultMutableTreeNode rootNode;
	/**
	 * Cursor for building: new levels and modules are added under this node, starting at the root.
	 */
	DefaultMutableTreeNode currentLevelNode;

	public ModuleTree(DefaultMutableTreeNode rootTreeNode) {
		super(rootTreeNode);
		this.rootNode = rootTreeNode;
		currentLevelNode = rootTreeNode;
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setShowsRootHandles(true);
		setEditable(false);
		setRootVisible(true);
		setOpaque(true);
		setBackground(AbstractGui.BACKGROUND_GRAY);
		setCellRenderer(new ModuleTreeNodeRenderer());
		// The press of a double click has already selected the row under the mouse, so
		// getSelectedNode yields the clicked entry; level nodes give null and are ignored.
		addMouseListener(new MouseAdapter() {
								@Override public void mouseClicked(MouseEvent e) {
									if (e.getClickCount() == 2) {
										ModuleTreeNode node = getSelectedNode();
										if (node != null) {
											AbstractGui.applicationGui.activateHelp("Module " + node.getDescription());;
										}
									}
								}
							});
		setDragEnabled(true);
		setTransferHandler(new ModuleTreeDragAndDropExporter());
	}

	public ModuleTree(String rootLevelName, String toolTipText) {
		this(new DefaultMutableTreeNode(rootLevelName));
		setToolTipText(toolTipText);
	}

	/**
	 * Adds a child level under the cursor and moves the cursor into it; each call is matched by a
	 * later exitLevel. Nodes are added directly without tree model events, so a tree already on
	 * screen does not refresh from them by itself.
	 */
	public void enterLevel(String levelName) {
		DefaultMutableTreeNode newLevelNode = new DefaultMutableTreeNode(levelName);
		currentLevelNode.add(newLevelNode);
		currentLevelNode = newLevelNode;
	}

	/**
	 * Moves the cursor back to the parent; calling it more often than enterLevel leaves the cursor
	 * null.
	 */
	public void exitLevel() {
		currentLevelNode = (DefaultMutableTreeNode)currentLevelNode.getParent();
	}

	public void addNode(String simpleClassName, String iconFileName, String description, String toolTip) {
		currentLevelNode.add(new DefaultMutableTreeNode(new ModuleTreeNode(simpleClassName, iconFileName, description, toolTip)));
	}

	/**
	 * Row 0 is the root because the root is visible, so this opens the first level of categories.
	 */
	public void expandTopLevel() {
		expandPath(this.getPathForRow(0));
	}

	/**
	 * Returns null when nothing is selected or when the selection is a level node, whose user
	 * object is a plain String.
	 */
	public ModuleTreeNode getSelectedNode() {
		TreePath path = getSelectionPath();
		if (path != null) {
			Object nodeObject = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
			if ((nodeObject != null) && (ModuleTreeNode.class.isAssignableFrom(nodeObject.getClass()))) {
				return (ModuleTreeNode)nodeObject;
			}
		}
		return null;
	}

	/**
	 * Walks breadth-first from the root, so if two modules share a class name the shallower one
	 * wins; returns null when none matches.
	 */
	public String getModuleDescription(String moduleClassName) {
		ModuleTreeNode moduleTreeNode;
		Enumeration<TreeNode> e = rootNode.breadthFirstEnumeration();
		Object obj;
		DefaultMutableTreeNode node;

		while (e.hasMoreElements()) {
			node = (DefaultMutableTreeNode)e.nextElement();
			obj = node.getUserObject();
			if ((obj instanceof ModuleTreeNode) && (moduleClassName.equals((moduleTreeNode = ((ModuleTreeNode)obj)).getSimpleClassName()))) {
					return moduleTreeNode.getDescription();
			}
		}
		return null;
	}

	protected class ModuleTreeNodeRenderer extends DefaultTreeCellRenderer {

		public ModuleTreeNodeRenderer() {
			setBackgroundNonSelectionColor(AbstractGui.BACKGROUND_GRAY);
			setBackgroundSelectionColor(Globals.LIGHT_YELLOW);
			setTextSelectionColor(Color.RED);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			// Level nodes keep the default icons and tooltip; only module entries get their own
			// icon and a tooltip that mentions help.
			if ((value != null) && (DefaultMutableTreeNode.class.isAssignableFrom(value.getClass()))) {
				Object obj = ((DefaultMutableTreeNode)value).getUserObject();
				if (ModuleTreeNode.class.isAssignableFrom(obj.getClass())) {
					ModuleTreeNode modTreeNode = (ModuleTreeNode)obj;
					setIcon(modTreeNode.getIcon());
					setToolTipText(modTreeNode.getToolTip() + " (Double click for Help page)");
				}
			}
			return this;
		}
	}

	protected class ModuleTreeDragAndDropExporter extends TransferHandler {

		@Override
		protected Transferable createTransferable(JComponent comp) {
			// When a level node or nothing is selected, this returns null and no drag starts.
			ModuleTreeNode moduleTreeNode = ((ModuleTree)comp).getSelectedNode();
			if (moduleTreeNode != null) {
				setDragImage(moduleTreeNode.getIcon().getImage());
				setDragImageOffset(new Point(AbstractGui.applicationGui.realComponentSize(15), AbstractGui.applicationGui.realComponentSize(15)));
				return new StringSelection(moduleTreeNode.getSimpleClassName());
			}
			return null;
		}

		@Override
		public int getSourceActions(JComponent comp) {
			// Lets the drop side take the dragged class name as either a copy or a move.
			return COPY_OR_MOVE;
		}
	}
}
