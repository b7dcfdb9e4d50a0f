package TalsaVia;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;

/**
 * A tree node stores a file object or a node type.
 * Implementation of the standard Swing TreeNode interface.
 *
 * @see java.io.File
 * @see javax.swing.tree.TreeNode
 * @see javax.swing.tree.MutableTreeNode
 */
public final class TreeNode implements MutableTreeNode {

    // TreeNode types
    /**
     * Root tree node type.
     */
    public static final TreeNodeType ROOT = new TreeNodeType("root");

    /**
     * Parcel tree node type.
     */
    public static final TreeNodeType PARCEL = new TreeNodeType("parcel");

    /**
     * Directory tree node type.
     */
    public static final TreeNodeType DIRECTORY = new TreeNodeType("directory");

    /**
     * A file node with file and file name.
     */
    public static final TreeNodeType FILE = new TreeNodeType("file");

    /**
     * Content tree node type.
     */
    public static final TreeNodeType CONTENT = new TreeNodeType("content");

    /**
     * An output file
     */
    public static final TreeNodeType OUTPUT = new TreeNodeType("output");

    /**
     * TreeNode comparator.
     */
    public static final TreeNodeComparator comparator = new TreeNodeComparator();

    // Members
    private TreeNode parent = null;
    /**
     * Types are compared with ==, so a node must use one of the constants above. TreeNodeType's
     * private constructor means no other instances can be made outside this class.
     */
    private TreeNodeType nodeType = null;
    private File file = null;
    private String name = null;
    private boolean isOpen = false;
    private boolean isDirty = false;
    private boolean isDeleteOnly = false;
    /**
     * TreeNode does not override equals, so indexOf and remove on this list match by identity.
     */
    private java.util.List children = new java.util.ArrayList(10);
    private boolean valid = true;

    /**
     * Constructs a root node.
     */
    public TreeNode() {
        this(TreeNode.ROOT, null, null);
    }

    /**
     * Constructs a parcel node.
     *
     * @param name name of this tree node
     */
    public TreeNode(String name) {
        this(TreeNode.PARCEL, null, name);
    }

    /**
     * Constructs a file node.
     *
     * @param nodeType node type
     * @param file     file object
     */
    public TreeNode(TreeNodeType nodeType, File file) {
        this(nodeType, file, null);
    }

    /**
     * Constructs a content node.
     *
     * @param nodeType node type
     */
    public TreeNode(TreeNodeType nodeType) {
        // A content node carries the fixed label "Contents" and has no file.
        this(nodeType, null, "Contents");
    }

    /**
     * Constructs a file tree node.
     *
     * @param nodeType node type
     * @param file file object
     * @param name name of this tree node
     */
    public TreeNode(TreeNodeType nodeType, File file, String name) {
        this.nodeType = nodeType;
        this.file = file;
        this.name = name;
    }

    /**
     * Construct a parcel tree node
     *
     * @param parcel  the parcel object
     */
    public TreeNode(Parcel parcel) {
        // The checks run in order, and a later match overwrites an earlier one. An sxp file
        // becomes OUTPUT, an office document becomes PARCEL named by its file name, and a parcel
        // directory becomes PARCEL named by its directory name. When nothing matches, type and
        // name stay null, so toString returns "All Parcels".
        this.file = parcel.getFile();

        if (parcel.isParcelFile()) {
            this.nodeType = TreeNode.OUTPUT;
            this.name = this.file.getName();
        }
        if (parcel.isOfficeDocument()) {
            this.nodeType = TreeNode.PARCEL;
            this.name = this.file.getName();
        }
        if (parcel.isParcelDirectory()) {
            this.nodeType = TreeNode.PARCEL;
            this.name = parcel.getParcelName();
        }
    }

    /**
     * Indicates whether this is a delete-only node
     *
     * @param deleteOnly is delete-only
     */
    public void setDeleteOnly(boolean deleteOnly) {
        this.isDeleteOnly = deleteOnly;
    }

    /**
     * Indicates if this is a delete-only node
     *
     * @return  true if delete-only otherwise false
     */
    public boolean isDeleteOnly() {
        return this.isDeleteOnly;
    }

    /**
     * Returns the file object.
     *
     * @return file object
     */
    public File getFile() {
        return this.file;
    }

    public String getPath() {
        return this.file.getAbsolutePath();
    }

    /**
     * Sets the file object.
     *
     * @param file file object
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Returns the tree node name.
     *
     * @return tree node name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the tree node.
     *
     * @param name tree node name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the node type.
     *
     * @return node type
     */
    public TreeNodeType getNodeType() {
        return this.nodeType;
    }

    /**
     * Indicates if this tree node represents the root tree node.
     *
     * @return true, if this tree node is the root tree node
     */
    public boolean isRoot() {
        if (this.getNodeType() == TreeNode.ROOT) {
            return true;
        }
        return false;
    }

    /**
     * Indicates if this tree node represents a content tree node.
     *
     * @return true, if this tree node is a content tree node
     */
    public boolean isContent() {
        if (this.getNodeType() == TreeNode.CONTENT) {
            return true;
        }
        return false;
    }

    /**
     * Indicates if this tree node represents the output tree node.
     *
     * @return true, if this tree node is the output tree node
     */
    public boolean isOutput() {
        if (this.getNodeType() == TreeNode.OUTPUT) {
            return true;
        }
        return false;
    }

    /**
     * Indicates if this tree node represents a parcel tree node.
     *
     * @return true, if this tree node is a parcel tree node
     */
    public boolean isParcel() {
        if (this.getNodeType() == TreeNode.PARCEL) {
            return true;
        }
        return false;
    }

    /**
     * Indicates if this tree node represents a directory tree node.
     *
     * @return true, if this tree node is a directory tree node
     */
    public boolean isDirectory() {
        if (this.getNodeType() == TreeNode.DIRECTORY) {
            return true;
        }
        return false;
    }

    /**
     * Indicates if this tree node represents a file tree node.
     *
     * @return true, if this tree node is a file tree node
     */
    public boolean isFile() {
        if (this.getNodeType() == TreeNode.FILE) {
            return true;
        }
        return false;
    }

    /**
     * Returns the name of the tree node, depending on the node type.
     *
     * @return the node label
     */
    public String toString() {
        // A node whose type matches none of these, the root included, is labelled "All Parcels".
        if (this.isFile() || this.isDirectory() || this.isOutput()) {
            return this.getFile().getName();
        } else if (this.isParcel() || this.isContent()) {
            return this.name;
        }
        return "All Parcels";
    }

    /**
     * Indicates if this tree node has been opened.
     *
     * @return true, if this tree node has been opened
     */
    public boolean isOpen() {
        return this.isOpen;
    }

    /**
     * Sets the opened flag.
     */
    public void opened() {
        this.isOpen = true;
    }

    /**
     * Resets the opened flag.
     */
    public void closed() {
        this.isOpen = false;
    }

    /**
     * Indicates if this tree node's buffer has been changed.
     *
     * @return true, if this tree node's buffer has been changed
     */
    public boolean isDirty() {
        return this.isDirty;
    }

    /**
     * Sets the dirty flag to the parameter isDirty.
     *
     * @param isDirty indicates the dirty state
     */
    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    /**
     * Returns an enumeration of the child nodes of this tree node.
     *
     * @return enumeration of the child nodes
     */
    public Enumeration children() {
        return Collections.enumeration(this.children);
    }

    /**
     * Returns true, if this tree node can have children.
     *
     * @return true, if this tree node can have children
     */
    public boolean getAllowsChildren() {
        // Only FILE and OUTPUT nodes refuse children. Every other type allows them, even when it
        // has none.
        if (this.nodeType == TreeNode.FILE ||
                this.nodeType == TreeNode.OUTPUT) {
            return false;
        }
        return true;
    }

    /**
     * Returns the child node at the specified index.
     *
     * @param i child node index
     * @return child node at the specified index
     */
    public javax.swing.tree.TreeNode getChildAt(int i) {
        // An index past the end yields null instead of throwing. hasOutput relies on this for
        // parcels with fewer than two children.
        if (this.children.size() > i) {
            return (javax.swing.tree.TreeNode) this.children.get(i);
        }
        return null;
    }

    /**
     * Returns TRUE if this node has an output file as its second child
     *
     * @return whether or not the parcel already has outputs
     */
    public boolean hasOutput() {
        TreeNode secondChild = (TreeNode) this.getChildAt(1);
        if (secondChild != null && secondChild.isOutput()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the number of child nodes of this tree node.
     *
     * @return number of child nodes
     */
    public int getChildCount() {
        return this.children.size();
    }


    /**
     * Returns the index of the child node in this tree node.
     *
     * @param node child node
     * @return index of child node or -1
     */
    public int getIndex(javax.swing.tree.TreeNode node) {
        return this.children.indexOf(node);
    }


    /**
     * Returns the index of the child node in this tree node whose file name
     * equals the file name of the given node
     *
     * @param xTreeNode child node
     * @return index of xTreeNode if it's contained in the childlist else -1
     */
    public int findNodeEqualsTo(TreeNode xTreeNode) {

        // Only the last path component is compared, so same-named files in different directories
        // match. Every child checked and xTreeNode itself need a non-null file. The scan stops at
        // the first null entry.
        int t = 0;
        int n = children.size();
        TreeNode currentNode = null;
        while (t < n) {
            currentNode = (TreeNode) children.get(t);
            if (currentNode == null) return -1;
            if (currentNode.getFile().getName().equals(xTreeNode.getFile().getName())) {
                return t;
            }
            t++;
        }
        return -1;
    }

    /**
     * Returns the parent tree node of this tree node.
     *
     * @return parent tree node
     */
    public javax.swing.tree.TreeNode getParent() {
        return this.parent;
    }

    /**
     * Returns true, if this tree node is a file, an output file, or a
     * parcel tree node below a content tree node.
     *
     * @return true, if tree node is a leaf
     */
    public boolean isLeaf() {
        // A parcel is a leaf only when its parent is a content node, so a parcel node must have a
        // parent before this is called.
        if (this.nodeType == TreeNode.FILE ||
            this.nodeType == TreeNode.OUTPUT ||
            (this.nodeType == TreeNode.PARCEL && this.parent.isContent())) {
                return true;
        }
        return false;
    }

    /**
     * Adds the specified child node to this tree node.
     *
     * @param newChild child node
     */
    public void add(MutableTreeNode newChild) {
        // add and insert set the child's parent. The two remove methods leave the child's parent
        // link untouched, and only removeFromParent clears it.
        this.children.add(newChild);
        newChild.setParent(this);
    }

    /**
     * Inserts the child node into this tree node children list at the specified index.
     *
     * @param child child node
     * @param index insert position
     */
    public void insert(MutableTreeNode child, int index) {
        this.children.add(index, child);
        child.setParent(this);
    }

    /**
     * Removes the child node at the specified index from this tree node.
     *
     * @param i child node index to remove
     */
    public void remove(int i) {
        this.children.remove(i);
    }

    /**
     * Removes the specified child node from this tree node.
     *
     * @param child child node to remove
     */
    public void remove(MutableTreeNode child) {
        this.children.remove(child);
    }

    /**
     * Removes all children from this tree node.
     */
    public void removeAllChildren() {
        // The list is replaced, not cleared, so an Enumeration taken earlier from children() still
        // walks the old children.
        this.children = new java.util.ArrayList(10);
    }

    /**
     * Removes this node from the parent tree node.
     */
    public void removeFromParent() {
        // Requires a parent. The child is removed from the parent's list by identity before the
        // link is dropped.
        this.parent.remove(this);
        this.parent = null;
    }

    /**
     * Sets the parent tree node for this tree node.
     *
     * @param parent parent tree node
     */
    public void setParent(MutableTreeNode parent) {
        this.parent = (TreeNode) parent;
    }

    /**
     * Not supported by this implementation.
     *
     * @param object -
     */
    public void setUserObject(Object object) {
        // Any caller that edits a node's value, such as DefaultTreeModel.valueForPathChanged, will
        // get this exception.
        throw new RuntimeException("setUserObject is not supported in the TreeNode class");
    }

    /**
     * Implementation of a TreeNode comparator where the compare method compares two
     * tree node of node type directory and file and sorts them in alphabetical order.
     * The tree node of node type directories are sorted before the tree node of
     * node type file.
     */
    static class TreeNodeComparator
            implements Comparator {

        /**
         * Compares its two arguments for order.
         *
         * @see java.util.Comparator
         *
         * @param node1 first tree node
         * @param node2 second tree node
         * @return negative if node1 < node2, e.g. node1 == DIRECTORY && node2 == FILE
         *         positive if node1 > node2, e.g. node1 == FILE && node2 == DIRECTORY
         *         zero if node1 == node2
         */
        public int compare(Object node1, Object node2) {
            // Both arguments must be TreeNode instances, or the cast throws ClassCastException.
            return compareNodes((TreeNode) node1, (TreeNode) node2);
        }

        private int compareNodes(TreeNode node1, TreeNode node2) {
            // equals is identity here. Two files or two directories sort by file name. A directory
            // sorts before a file, so directory "b" against file "a.txt" gives -1. Two parcels
            // sort by name. Any other pairing, such as a parcel against a file, counts as equal.
            if (node1 == node2 || node1.equals(node2)) {
                return 0;
            } else if ((node1.isFile() && node2.isFile()) ||
                    (node1.isDirectory() && node2.isDirectory())) {
                return node1.getFile().getName().compareTo(node2.getFile().getName());
            } else if (node1.isDirectory() && node2.isFile()) {
                return -1;
            } else if (node1.isFile() && node2.isDirectory()) {
                return 1;
            } else if (node1.isParcel() && node2.isParcel()) {
                return node1.getName().compareTo(node2.getName());
            }

            return 0;
        }
    }

    /**
     * Implementation of the node type of a tree node.
     */
    static class TreeNodeType {
        private String name = null;

        /**
         * Constructor.
         *
         * @param name tree node type name
         */
        private TreeNodeType(String name) {
            // Only code inside TreeNode can create types, which keeps the == checks on the
            // constants complete.
            this.name = name;
        }

        /**
         * Returns the tree node type name.
         *
         * @return tree node type name
         */
        public String getName() {
            return this.name;
        }
    }
}
