/*
 * Keeps the parcel tree for Swing and replaces DefaultTreeModel's insert and remove notifications
 * so that every listener receives a TreeNodesEvent. DefaultTreeModel helpers such as
 * insertNodeInto and removeNodeFromParent reach these fire methods, so their events take this form
 * too.
 */
package TalsaVia;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tree model of the parcels. Insert and remove events hand out their children as a
 * TreeNode[], which TreeModelListener casts them to.
 */
public class FileSystemModel extends DefaultTreeModel {

    public FileSystemModel(TreeNode root) {
        super(root);
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent event = new TreeNodesEvent(source, path, childIndices, children);
        javax.swing.event.TreeModelListener[] listeners = getTreeModelListeners();
        // One event object is shared by all listeners, which are called from the last added to the
        // first.
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].treeNodesInserted(event);
        }
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent event = new TreeNodesEvent(source, path, childIndices, children);
        javax.swing.event.TreeModelListener[] listeners = getTreeModelListeners();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].treeNodesRemoved(event);
        }
    }

    /**
     * An event whose getChildren answers a TreeNode[].
     */
    static class TreeNodesEvent extends TreeModelEvent {

        TreeNodesEvent(Object source, Object[] path, int[] childIndices, Object[] children) {
            super(source, path, childIndices, children);
        }

        public Object[] getChildren() {
            // A new array is made on each call, so a listener can change it without touching the
            // event; a child that is not a TreeNode makes arraycopy throw ArrayStoreException.
            TreeNode[] nodes = new TreeNode[children.length];
            System.arraycopy(children, 0, nodes, 0, children.length);
            return nodes;
        }
    }
}
