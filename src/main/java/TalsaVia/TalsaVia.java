/*
 * Builds a jEdit panel with an action pane stacked above a scrolling tree of the tree model from
 * TalsaViaPlugin. The constructor sets layout, then init stores the view and action pane, and
 * initUI wires the tree, renderer, buffer-node cache, selection and model listeners. The four
 * button actions are created lazily and hand work to PopupMenus. Bus and model listeners are
 * attached only while the panel is displayed, and a busy flag lets callers mark that an event is
 * being handled.
 */
package TalsaVia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;

import org.gjt.sp.jedit.EBComponent;
import org.gjt.sp.jedit.EBMessage;
import org.gjt.sp.jedit.EditBus;
import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.help.HelpViewer;
import org.gjt.sp.util.Log;

public class TalsaVia extends JPanel implements EBComponent {
    // Members
    private View view = null;
    private TalsaViaActionPane actionPanel = null;
    private JScrollPane scpTreePane = null;
    private JTree fileTree = null;
    private BufferNodeCache bufferNodeCache = null;
    private TreeCellRenderer treeCellRenderer = null;
    private PopupMenus popupMenus = null;
    private ActionListener newAction = null;
    private ActionListener addAction = null;
    private ActionListener wizardAction = null;
    private FileSystemModel fileSystemModel = null;
    private ActionListener showHelpAction = null;
    private TreeModelListener treeModelListener = null;
    private TreeSelectionListener treeSelectionListener = null;
    private EditBusListener editBusListener = null;
    /**
     * Set and cleared only through handlingEvent and doneHandlingEvent; a caller that skips
     * doneHandlingEvent leaves isHandlingEvent returning true.
     */
    private boolean busy = false;

    private File tempDirectory = null;
    private File SXPDirectory = null;

    public TalsaVia(View view) {
        super();
        this.setBorder(new EmptyBorder(5,8,8,8));
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Border and vertical BoxLayout are set first so the two children added in initUI stack
        // top to bottom.
        init(view);
    }

    private void init(View view) {
        this.view = view;
        // initUI adds and sizes actionPanel, so it must exist before initUI runs.
        this.actionPanel = new TalsaViaActionPane(this);
        initUI();
    }

    public View getView() {
        return this.view;
    }

    public JTree getTree() {
        return this.fileTree;
    }

    public FileSystemModel getTreeModel() {
        return this.fileSystemModel;
    }

    public BufferNodeCache getBufferNodeCache() {
        return this.bufferNodeCache;
    }

    private void initUI() {
        // Clears earlier children so a repeated initUI does not add the action pane and scroll
        // pane twice.
        this.removeAll();

        this.fileSystemModel = TalsaViaPlugin.getTreeModel();
        this.fileTree = new JTree(this.fileSystemModel);
        this.bufferNodeCache = new BufferNodeCache(this);
        // The TreeModelListener constructor reads getTreeModel() and getBufferNodeCache(), so both
        // fields must already be set here or it would keep nulls.
        this.treeModelListener = new TreeModelListener(this);
        this.popupMenus = new PopupMenus(this);
        this.treeSelectionListener = new TreeSelectionListener(this);
        this.fileTree.addTreeSelectionListener(this.treeSelectionListener);

        this.treeCellRenderer = new TreeCellRenderer();
        this.fileTree.setCellRenderer(this.treeCellRenderer);
        // The "Angled" line style is a client property read by the Metal look and feel to draw
        // connecting lines between nodes.
        this.fileTree.putClientProperty("JTree.lineStyle", "Angled");

        this.editBusListener = new EditBusListener(this);

        scpTreePane = new JScrollPane(fileTree);
        // BoxLayout honours maximum size, so capping the height at 50 leaves all spare vertical
        // space to the tree scroll pane.
        actionPanel.setMaximumSize(new Dimension(400, 50));

        this.add(actionPanel);
        this.add(scpTreePane);

    }

    /**
     * Each getter creates its listener once and returns the same instance afterwards, so a
     * listener added and later removed by reference matches.
     */
    public ActionListener getNewAction() {
        if (this.newAction == null) {
            this.newAction =
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            showNew();
                        }
                    };
        }
        return this.newAction;
    }

    public ActionListener getAddAction() {
        if (this.addAction == null) {
            this.addAction =
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            addExistingParcel();
                        }
                    };
        }
        return this.addAction;
    }

    public ActionListener getWizardAction() {
        if (this.wizardAction == null) {
            this.wizardAction =
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            wizardParcel();
                        }
                    };
        }
        return this.wizardAction;
    }

    public ActionListener getShowHelpAction() {
        if (this.showHelpAction == null) {
            this.showHelpAction =
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            showHelp();
                        }
                    };
        }
        return this.showHelpAction;
    }

    private void showHelp() {
        // The leading slash resolves the name from the classpath root, not from this class's
        // package; a missing resource yields null and is only logged.
        URL helpURL =
                TalsaVia
                        .class
                        .getResource("/index.html");
        if (helpURL == null) {
            Log.log(Log.NOTICE, this, "Help URL is null, cannot display help");
        } else {
            // this version uses jEdit's help viewer
            new HelpViewer(helpURL.toString());
        }
    }

    /**
     * These three delegates rely on popupMenus, which initUI creates during construction.
     */
    private void wizardParcel() {
        popupMenus.ShowWizardAndAdd();
    }

    private void showNew() {
        popupMenus.createTemplateParcelFunction();
    }

    private void addExistingParcel() {
        popupMenus.addExistingParcelFunction();
    }

    // EBComponent implementation
    public void addNotify() {
        // Registration follows the component's display lifetime, for the panel and for its buffer
        // and tree model listeners. removeNotify takes them off again, so a panel that is no longer
        // shown stops receiving messages and tree model events.
        super.addNotify();
        EditBus.addToBus(this);
        this.editBusListener.startListening();
        this.fileSystemModel.addTreeModelListener(this.treeModelListener);
    }

    public void removeNotify() {
        super.removeNotify();
        EditBus.removeFromBus(this);
        EditBus.removeFromBus(this.editBusListener);
        this.fileSystemModel.removeTreeModelListener(this.treeModelListener);
    }

    /**
     * The panel joins the bus in addNotify but drops every message it receives here.
     */
    public void handleMessage(EBMessage message) {
    }

    public boolean isHandlingEvent() {
        return busy;
    }

    public void handlingEvent() {
        busy = true;
    }

    public void doneHandlingEvent() {
        busy = false;
    }

}
