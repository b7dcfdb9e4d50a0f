package TalsaVia;

import org.gjt.sp.jedit.EditPlugin;

/**
 * The plugin as jEdit loads it. Every TalsaVia panel shows the one tree model kept here, so a
 * parcel opened in one view is listed in all of them.
 */
public class TalsaViaPlugin extends EditPlugin {
    private static FileSystemModel treeModel = null;

    /**
     * Returns the shared tree model, whose root reads "All Parcels".
     */
    public static FileSystemModel getTreeModel() {
        if (treeModel == null) {
            treeModel = new FileSystemModel(new TreeNode());
        }
        return treeModel;
    }
}
