package TalsaVia;

import javax.swing.tree.DefaultTreeModel;

/**
 * The tree model of the parcels. Insert and remove events carry their children as a TreeNode[],
 * which TreeModelListener casts them to.
 */
public class FileSystemModel extends DefaultTreeModel {

    public FileSystemModel(TreeNode root) {
        super(root);
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        super.fireTreeNodesInserted(source, path, childIndices, toTreeNodes(children));
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        super.fireTreeNodesRemoved(source, path, childIndices, toTreeNodes(children));
    }

    private static TreeNode[] toTreeNodes(Object[] children) {
        TreeNode[] nodes = new TreeNode[children.length];
        System.arraycopy(children, 0, nodes, 0, children.length);
        return nodes;
    }
}
