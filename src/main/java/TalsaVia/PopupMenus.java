/*
 * Builds the right-click menus for the parcel tree and carries out their actions: adding,
 * creating, renaming and removing parcels, files and directories, running Ant targets, building
 * parcels into SXP archives and deploying them. mousePressed records the clicked node in
 * currentNode and shows a menu built from menu items made once; every action listener then acts on
 * currentNode. Tree changes go through treeModel, so the tree view stays in sync, and open editor
 * buffers are tracked through bufferNodeCache. Parcel nodes keep their content child at index 0
 * and any SXP output node at index 1.
 */
package TalsaVia;

import TalsaVia.options.ScriptingMainOptionDialog;

import console.Console;
import console.Shell;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.InvalidNameException;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.gjt.sp.jedit.BeanShell;
import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.EditPlugin;
import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;
import org.gjt.sp.jedit.search.CurrentBufferSet;
import org.gjt.sp.jedit.search.SearchAndReplace;
import org.gjt.sp.util.Log;
import org.openoffice.idesupport.OfficeDocument;
import org.openoffice.idesupport.SVersionRCFile;
import org.openoffice.idesupport.filter.AllFilesFilter;
import org.openoffice.idesupport.zip.ParcelZipper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PopupMenus extends MouseAdapter{

/**
 * One factory serves both XML parsers here: the Ant build.xml parser in buildAntMenu and the
 * parcel-descriptor.xml parser in getDocumentFromParcel.
 */
private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
/**
 * Supplies the map of installed Office versions to install paths that buildDeployMenu turns into
 * menu entries.
 */
private SVersionRCFile version = new SVersionRCFile();

private TalsaVia scripting = null;
private View view = null;
private JTree fileTree = null;
private FileSystemModel treeModel = null;
/**
 * The node last right-clicked, or the root when a click misses every row or when a parcel is
 * opened or created. Every action listener reads it, so it must be set before any menu item fires.
 */
private TreeNode currentNode = null;
private BufferNodeCache bufferNodeCache = null;

/**
 * One chooser is shared by chooseAFile and the Add File action. Each caller resets the filters and
 * mode before showing it.
 */
private JFileChooser fileChooser = null;

/**
 * Each menu item is created once in setupComponents and gets its listener once in
 * setupEventHandlers. The build*Menu methods then add the same instances to each new popup.
 */
private javax.swing.JMenuItem addExistingParcel = null;
private javax.swing.JMenuItem createWizardParcel = null;
private javax.swing.JMenuItem createTemplateParcel = null;

private javax.swing.JMenuItem addFileItem = null;
private javax.swing.JMenuItem addDirectoryItem = null;

private javax.swing.JMenuItem renameContainerItem = null;
private javax.swing.JMenuItem removeContainerItem = null;

private javax.swing.JMenuItem editAntBuild = null;
private javax.swing.JMenuItem generateAntBuild = null;
private javax.swing.JMenuItem buildParcel = null;
private javax.swing.JMenuItem deployParcel = null;
private javax.swing.JMenuItem removeParcel = null;
private javax.swing.JMenuItem configureParcel = null;

private javax.swing.JMenuItem openFileItem = null;
private javax.swing.JMenuItem closeFileItem = null;
private javax.swing.JMenuItem renameFileItem = null;
private javax.swing.JMenuItem removeFileItem = null;
private javax.swing.JMenuItem refreshParcel = null;
private javax.swing.JMenuItem removeParcelFromDoc = null;

/**
 * Lets through directories and names ending in ".java" in any case, for example "Main.JAVA". Used
 * both for the tree content and for the Add File chooser.
 */
private ExtensionFilter javaFilter = new ExtensionFilter("Java (*.java)",
													new String[]{"java"});

public PopupMenus(TalsaVia scripting)
{
		// The tree, model and buffer cache all come from the owning plugin object, so this class
		// works on the same tree it displays.
		this.scripting = scripting;
		this.view = scripting.getView();
		this.fileTree = scripting.getTree();
		this.treeModel = scripting.getTreeModel();
		this.bufferNodeCache = scripting.getBufferNodeCache();

		// Components must exist before setupEventHandlers attaches listeners to them, so these two
		// calls keep this order.
		setupComponents();
		setupEventHandlers();

		// currentNode is still null here, so createParcelNodes fills the existing top-level nodes
		// in place and does not insert them a second time.
		setupTree();

		fileTree.addMouseListener(this);
}

/**
 * Fills each top-level node already in the model with its content. The root is taken as the first
 * component of the path at row 0.
 */
private void setupTree() {
	TreePath path = fileTree.getPathForRow(0);
	TreeNode root = (TreeNode) path.getPathComponent(0);
	for(int i=0; i < root.getChildCount(); i++){
		TreeNode node = (TreeNode) root.getChildAt(i);
		// Passing the node itself makes createParcelNodes add children to it rather than build a
		// new parcel node, and skip it if it already has children.
		createParcelNodes(node.getFile(),false,node);
	}
}

public void mousePressed(MouseEvent e){

		// Either the platform's popup trigger or a right button press opens a menu, so right-click
		// works even where the trigger fires on release.
		if (e.isPopupTrigger() || ((e.getModifiers() & InputEvent.BUTTON3_MASK) ==  InputEvent.BUTTON3_MASK))
		{
				int nodeRow = fileTree.getRowForLocation(e.getX(), e.getY());
				// A row of -1 means the click landed below or beside every row; that case falls to
				// the root menu in the else branch.
				if (nodeRow != -1)
				{
						// Stored before the menu is shown so that the item the user picks later
						// acts on this node.
						currentNode = (TreeNode) fileTree.getPathForLocation(e.getX(), e.getY()).getLastPathComponent();
						// Node kinds are tested in this order, and the first match wins. A node
						// matching none of them gets no menu.
						if (currentNode.isRoot())
						{
								JPopupMenu menu = buildRootNodeMenu(currentNode);
								menu.show(e.getComponent(), e.getX(), e.getY());
						}
						else if (currentNode.isParcel())
						{
								JPopupMenu menu = buildParcelNodeMenu(currentNode);
								menu.show(e.getComponent(), e.getX(), e.getY());
						}
						else if (currentNode.isDirectory())
						{
								JPopupMenu menu = buildDirectoryNodeMenu(currentNode);
								menu.show(e.getComponent(), e.getX(), e.getY());
						}
						else if (currentNode.isFile())
						{
								JPopupMenu menu = buildFileNodeMenu(currentNode);
								menu.show(e.getComponent(), e.getX(), e.getY());
						}
						else if (currentNode.isOutput())
						{
								JPopupMenu menu = buildOutputNodeMenu(currentNode);
								menu.show(e.getComponent(), e.getX(), e.getY());
						}
				}
				else
				{
						currentNode = (TreeNode)treeModel.getRoot();
						JPopupMenu menu = buildRootNodeMenu(currentNode);
						menu.show(e.getComponent(), e.getX(), e.getY());
				}

		}
}

/**
 * A file node offers Close when its buffer is open and Open otherwise, followed by Rename and
 * Remove.
 */
private JPopupMenu buildFileNodeMenu(TreeNode node)
{
		JPopupMenu menu = new JPopupMenu();
		if (node.isOpen())
		{
				menu.add(closeFileItem);
		}
		else
		{
				menu.add(openFileItem);
		}
		menu.addSeparator();
		menu.add(renameFileItem);
		menu.add(removeFileItem);
		return menu;
}

/**
 * Builds the menu for an SXP output node. An output that sits directly under the root was opened
 * on its own, so removing it only drops the tree entry; one under a parcel deletes the SXP file.
 */
private JPopupMenu buildOutputNodeMenu(TreeNode node){
		JPopupMenu menu = new JPopupMenu();

		JMenu deployMenu = new JMenu("Deploy to");
		// The deploy submenu is rebuilt on every click, so newly found Office versions appear
		// without a restart.
		buildDeployMenu(deployMenu,node.getFile());
		menu.add(deployMenu);

		TreeNode parent = (TreeNode)node.getParent();
		if (parent.isRoot())
		{
				menu.add(removeContainerItem);
		}
		else
		{
				menu.add(removeParcel);
		}
		
		return menu;
}

/**
 * Directory nodes get the same add, rename and remove items as a top-level parcel, without the
 * build entries.
 */
private JPopupMenu buildDirectoryNodeMenu(TreeNode node)
{
		JPopupMenu menu = new JPopupMenu();
		menu.add(addDirectoryItem);
		menu.add(addFileItem);
		menu.addSeparator();
		menu.add(renameFileItem);
		menu.add(removeFileItem);
		return menu;
}

private JPopupMenu buildRootNodeMenu(TreeNode root)
{
		JPopupMenu menu = new JPopupMenu();
		menu.add(addExistingParcel);
		menu.add(createTemplateParcel);
		menu.add(createWizardParcel);
		return menu;
}

/**
 * Three cases: a top-level parcel that is not delete-only gets full editing and build entries, a
 * parcel listed inside an Office document can only be removed from it, and anything else can be
 * reloaded or removed from the tree.
 */
private JPopupMenu buildParcelNodeMenu(TreeNode node)
{
		JPopupMenu menu = new JPopupMenu();

		TreeNode parent = (TreeNode)node.getParent();
		if (parent.isRoot() && (!node.isDeleteOnly()))
		{
				menu.add(addDirectoryItem);
				menu.add(addFileItem);
				menu.addSeparator();
				menu.add(renameContainerItem);
				menu.add(removeContainerItem);
				menu.add(refreshParcel);

				File file = node.getFile();
				// Build entries depend on the directory on disk. A parcel whose directory has
				// vanished shows only the editing items.
				if (file.exists()){
						File buildxml = new File(file,"build.xml");
						menu.addSeparator();
						// Without build.xml only generation is offered. With it, the build file
						// can be edited, its described targets run, and the parcel built and
						// configured.
						if (!buildxml.exists())
						{
								menu.add(generateAntBuild);
						}
						else
						{
								menu.add(editAntBuild);
								buildAntMenu(menu, buildxml);
								menu.addSeparator();
			 					menu.add(buildParcel);
								menu.add(configureParcel);
						}
				}
		}
		else if (parent.isContent())
		{
				menu.add(removeParcelFromDoc);
		}
		else
		{
				menu.add(refreshParcel);
				menu.add(removeContainerItem);
		}
		return menu;
}

/**
 * Adds one entry per installed Office version plus an "Office Doc..." entry for deploying into a
 * chosen document. A failure to read the version list is logged and leaves the menu with whatever
 * it already holds.
 */
private void buildDeployMenu(JMenu menu, final File sxpFile)
{
		try
		{
				Enumeration officeVersions = version.getVersions().keys();
				while (officeVersions.hasMoreElements())
				{
						// This local name hides the version field, which is why the next statement
						// reaches the map through this.version.
						String version = (String) officeVersions.nextElement();

						// ensure there is a 'Scripts/java' directory in the 'User' directory for this
						// office
						String path = this.version.getVersions().get(version)
																+ File.separator + "user"
																+ File.separator + "Scripts/java/";
						// Captured as final so each anonymous listener deploys to its own
						// version's directory.
						final File target = new File(path);
						if (!target.exists()) target.mkdirs();

						JMenuItem versionItem = new JMenuItem (version);
						versionItem.addActionListener(new java.awt.event.ActionListener() {
								public void actionPerformed(ActionEvent e)
								{
										try
										{
												// The decision starts as Yes, so when no overwrite
												// is needed the deploy goes ahead without asking.
												// Only an explicit Yes in the dialog keeps it at Yes
												// afterwards.
												int decision = JOptionPane.YES_OPTION;
												// Asks only when the zipper reports the parcel is
												// already present at the target; a No skips the
												// deploy and its success message.
												if(ParcelZipper.getParcelZipper().isOverwriteNeeded(sxpFile, target)){
														decision = JOptionPane.showConfirmDialog
														(fileTree.getParent().getParent(),
																"Parcel already deployed. Are you sure you want to deploy it again ?",
																"Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
												}
												if (decision == JOptionPane.YES_OPTION){
													ParcelZipper.getParcelZipper().deployParcel(sxpFile, target);
													JOptionPane.showMessageDialog(
													  fileTree.getParent().getParent(),
                            "If you currently have Office running you will need to " +
														"click on the Tools/Refresh Scripts(java) menu item " +
														"in Office so that the scripts in this parcel can be " +
														"detected.", "Deploy Successful", JOptionPane.PLAIN_MESSAGE);
												}
										}
										catch (IOException e1)
										{
												// A failed deploy is only logged, and no error
												// dialog is shown to the user.
												Log.log(Log.ERROR, TalsaVia.class, e1);
										}
								}
						});
						menu.add(versionItem);
				}

				// Add the Other office entry
				JMenuItem versionItem = new JMenuItem ("Office Doc...");

				// Deploys into a single Office document chosen with the shared file chooser, which
				// is limited to Office document types in files-only mode.
				versionItem.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e)
						{
								File target = chooseAFile(
																"Select an Office Document...", JFileChooser.FILES_ONLY,
																"Deploy",false,true,false,false);
								// A cancelled chooser returns null and nothing further happens.
								if (target != null) {
										try
										{
												int decision = JOptionPane.YES_OPTION;
												if(ParcelZipper.getParcelZipper().isOverwriteNeeded(sxpFile, target)){
														decision = JOptionPane.showConfirmDialog
														(fileTree.getParent().getParent(),
																"Parcel already deployed. Are you sure you want to deploy it again ?",
																"Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
												}
												if (decision == JOptionPane.YES_OPTION){
													// This notice comes before deployParcel because the
													// document file is rewritten while the parcel is
													// deployed into it.
													JOptionPane.showMessageDialog(
														fileTree.getParent().getParent(),"If you already have this document open in Office, " +
																"please close it before continuing. Click OK to continue deployment.",
														"Deployment starting", JOptionPane.PLAIN_MESSAGE);

													ParcelZipper.getParcelZipper().deployParcel(sxpFile, target);
													JOptionPane.showMessageDialog(
													  fileTree.getParent().getParent(),
                            "If you currently have Office running you will need to " +
														"click on the Tools/Refresh Scripts(java) menu item " +
														"in Office so that the scripts in this parcel can be " +
														"detected.", "Deploy Successful", JOptionPane.PLAIN_MESSAGE);
												}
										}
										catch (IOException e1)
										{
												Log.log(Log.ERROR, TalsaVia.class, e1);
										}
								}
						}
				});

				menu.add(versionItem);
		}
		catch (IOException e)
		{
				Log.log(Log.ERROR, TalsaVia.class, e);
		}
}

/**
 * Adds one italic item per Ant target that has a non-empty description, after a separator. A root
 * element other than "project" (matched ignoring case) adds nothing, and any parse failure is
 * logged and leaves the menu as it was.
 */
private void buildAntMenu(JPopupMenu menu, final File buildxml)
{
		try
		{
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(buildxml);
				Element node = document.getDocumentElement();

				// The check comes before the separator, so a non-project file leaves no stray
				// separator.
				if (!node.getTagName().equalsIgnoreCase("project"))
					return;
				NodeList targets = node.getElementsByTagName("target");
				menu.addSeparator();
				Font menuItemFont = menu.getFont().deriveFont(Font.ITALIC);
				int numTargets = targets.getLength();
				for(int i=0;i<numTargets;i++){
						// The root variable is reused to walk the targets; getElementsByTagName
						// searches the whole subtree, so nested target elements are included.
						node = (Element) targets.item(i);
						String desc = node.getAttribute("description");
						// DOM returns an empty string for a missing attribute, so the length test
						// is what filters out undescribed targets; this keeps internal helper
						// targets out of the menu.
						if ((desc != null) && (desc.length() != 0)){
							final String targetName = node.getAttribute("name");
							JMenuItem menuItem = new JMenuItem(targetName);
							menuItem.setFont(menuItemFont);
							menuItem.addActionListener(new ActionListener(){
								public void actionPerformed(ActionEvent evt){
										// Backslashes are turned into forward slashes, so
										// "C:\p\build.xml" becomes "C:/p/build.xml" before it is
										// embedded in the console command.
										String buildfilename = buildxml.getPath().replace('\\','/');
										// false means the click returns at once without waiting
										// for the Ant run to finish.
										runAntCommandInConsole(buildfilename, targetName,false);
								}
							});
							menu.add(menuItem);
						}
				}

		}
		catch (ParserConfigurationException e)
		{
				Log.log(Log.ERROR, TalsaVia.class, e);
		}
		catch (SAXException e)
		{
				Log.log(Log.ERROR, TalsaVia.class, e);
		}
		catch (IOException e)
		{
				Log.log(Log.ERROR, TalsaVia.class, e);
		}
}

/**
* This function uses the values in the Option Dialog to generate that Ant
* build.xml file in the selected directory (related to the Parcel). Uses
* the GenerateAntBuild class static function to do all the other work.
*/
public File generateAntBuildFunction(File directory)
{
		// Returns null when either check fails, after a warning dialog; otherwise it returns
		// whatever GenerateAntBuild.generateFile gives back.
		File result = null;
		String officePath = jEdit.getProperty("options.scripting.officedirectory");
		if (officePath == null)
		{
				JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
												"Couldn't generate Ant build. No Office Directory set in the Options",
												"Ant Build Not Generated", JOptionPane.WARNING_MESSAGE);
				return result;
		}

		// A null here means the Office install has no scripting framework jar to compile against.
		String unoil = SVersionRCFile.getPathForUnoil(officePath);
		if (unoil == null)
		{
				JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
												"Couldn't generate Ant build. Scripting Framework Not Installed",
												"Ant Build Not Generated", JOptionPane.WARNING_MESSAGE);
				return result;
		}
		result = GenerateAntBuild.generateFile(directory, officePath, unoil);

		return result;
}


/**
 * Adds a node for every file the filter accepts, recursing into subdirectories. Because the Java
 * filter accepts all directories, every subdirectory appears even when it holds no Java files.
 */
private void addDirectoryContentsToNode( TreeNode node, File[] files, FileFilter fileFilter, boolean clearFirst)
{
		// Removing index 0 as many times as there were children empties the node, since each
		// removal shifts the remaining children down.
		if (clearFirst){
				int numberChildren = node.getChildCount();
				for (int i = 0; i < numberChildren; i++)
				{
					node.remove(0);
				}
		}
		for (int i = 0; i < files.length; i++) {
			if (!fileFilter.accept(files[i])) continue;
			if (files[i].isDirectory())
			{
					TreeNode newChild = new TreeNode(TreeNode.DIRECTORY,files[i]);
					node.add(newChild);
					// New directory nodes start empty, so passing clearFirst down only clears
					// nothing; it has no effect below the first level.
					addDirectoryContentsToNode(newChild,files[i].listFiles(),fileFilter,clearFirst);
			}
			else if (files[i].isFile())
			{
					TreeNode newChild = new TreeNode(TreeNode.FILE,files[i]);
					node.add(newChild);
			}
		}
}

/**
 * Runs the parcel's Ant build, lets the user configure the parcel and
 * zips it into an SXP file. Returns the path of the SXP file, or null.
 */
private String buildParcel() {
  String result = null;
	// Works on currentNode, which must be a parcel directory node; anything else returns null at
	// once.
	Parcel parcel = new Parcel(currentNode.getFile());

	if (!parcel.isParcelDirectory()) return result;
	File directory = parcel.getFile();

	File buildxml = new File(directory,"build.xml");
	if (buildxml.exists()){
		// true makes this wait until the console shell finishes, so the compiled classes exist
		// before the configuration dialog and zip step.
		runAntCommandInConsole(buildxml.getPath().replace('\\','/'),"",true);
	}

	// Create classpath
	String officePath = jEdit.getProperty("options.scripting.officedirectory");
	if (officePath == null)
	{
			JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
											"Couldn't build parcel. No Office Directory set in the Options",
											"Ant Build Not Generated", JOptionPane.WARNING_MESSAGE);
			return result;
	}

	String unoil = SVersionRCFile.getPathForUnoil(officePath);
	if (unoil == null)
	{
			JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
											"Couldn't build parcel. Scripting Framework Not Installed",
											"Ant Build Not Generated", JOptionPane.WARNING_MESSAGE);
			return result;
	}

	// The classpath given to the dialog is the generated Office jars followed by the parcel
	// directory itself, so classes compiled into the parcel can be found.
	Vector classPath = new Vector();
	Enumeration parts = GenerateAntBuild.generateClassPath(officePath, unoil);
	while (parts.hasMoreElements())
	{
		classPath.addElement(parts.nextElement());
	}
	classPath.addElement(directory.getAbsolutePath());
	
	// May be null when the parcel has no usable descriptor; the dialog receives it as is.
	Document document = getDocumentFromParcel(directory.getAbsolutePath());
	ScriptingMainOptionDialog masterOptionDialog = new ScriptingMainOptionDialog(
																				scripting.getView(),
																				directory.getAbsolutePath(),
																				classPath,
																				document);
	// Cancelling the dialog stops the build before anything is zipped, returning null.
	if (masterOptionDialog.wasCancelled()) return result;

	try{
		// With the option set, the zip uses the all-files filter, which also packs source files;
		// otherwise the zipper's default selection is used.
		if (jEdit.getBooleanProperty("options.scripting.includeSourceCode")){
			result = ParcelZipper.getParcelZipper().zipParcel(directory,AllFilesFilter.getInstance());
		}
		else {
			result = ParcelZipper.getParcelZipper().zipParcel(directory);
		}
	}
	catch (IOException e)
	{
			Log.log(Log.ERROR, TalsaVia.class, e);
	}
  return result;
}


/**
 * Runs the parcel wizard, then reads the three properties it leaves behind. Any missing one aborts
 * without changes. On success it creates the parcel directory, copies the chosen files in, adds an
 * empty descriptor and lists the parcel at the top level with a generated build.xml.
 */
public void ShowWizardAndAdd(){
	// Reset to the root so createParcelNodes inserts the new parcel as a top-level node.
	currentNode = (TreeNode) treeModel.getRoot();

	new ScriptingMainOptionDialog(scripting.getView(), 0);
	String outputPath = jEdit.getProperty("TalsaVia.outputpath");
	String parcelName = jEdit.getProperty("TalsaVia.parcelName");
	String filesPath = jEdit.getProperty("TalsaVia.filespath");
	if ((outputPath == null) || (parcelName == null) || (filesPath == null) ){
		return;
	}
	File file = new File(outputPath,parcelName);

	// An existing directory is refused rather than merged, so the wizard never overwrites a
	// parcel.
	if (file.exists()){
		JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
		 "Parcel already Exists","Parcel already Exists",JOptionPane.ERROR_MESSAGE);
		return;
	}

	if (!file.mkdir() ) {
		JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
		 "Could not create the Directory","MkDir Failed",JOptionPane.ERROR_MESSAGE);
		return;
	}

	// The files property is a comma-separated list; "/a/X.java,/b/Y.java" copies X.java and Y.java
	// into the new directory under their own names. A failed copy is not reported here.
	StringTokenizer tokenizer = new StringTokenizer(filesPath,",");
	while (tokenizer.hasMoreTokens()){
		File source = new File(tokenizer.nextToken());
		File target = new File(file.getAbsolutePath(),source.getName());
		CopyFile(source, target);
	}

	// Create parcel-descriptor.xml
	try {
		// The descriptor starts empty; getDocumentFromParcel treats a zero-length file as having
		// no document.
		new File(file.getAbsolutePath(),"parcel-descriptor.xml").createNewFile();
	} catch (IOException e)  {
		Log.log(Log.ERROR, TalsaVia.class, e);
	}
	createParcelNodes(file,true,null);
}

/**
 * Builds the subtree for a parcel directory, SXP file or Office document and inserts it under
 * currentNode. With node given, node itself is filled instead. generateAntBuild also writes a
 * build.xml for a parcel directory. An invalid parcel shows an error and adds nothing.
 */
private void createParcelNodes(File file, boolean generateAntBuild, TreeNode node) {
		Parcel parcel = new Parcel(file);
		if (!parcel.isValid())
		{
				JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
												"Not a valid Parcel",
												"Parcel Not Valid", JOptionPane.ERROR_MESSAGE);
				return;
		}

		TreeNode parcelNode = new TreeNode(parcel);

		if (node != null){
			// A given node that already has children was filled earlier, so filling it again would
			// duplicate its content.
			if (node.getChildCount() > 0) return;
			parcelNode = node;
		} else {
			// A result other than -1 means the parcel is already listed under currentNode.
			if (currentNode.findNodeEqualsTo(parcelNode) != -1)
			{
					// Don't insert twice
					return;
			}
		}

		if (parcel.isParcelDirectory()){
			// The content node is added first, making it child 0; refresh, add-directory and
			// add-file rely on that index.
			TreeNode directory = new TreeNode(TreeNode.CONTENT);
			addDirectoryContentsToNode(directory,file.listFiles(),javaFilter,false);
			parcelNode.add(directory);
			// An existing "<name>.sxp" inside the parcel directory becomes child 1, which the
			// Build action later updates in place.
			File sxp = new File(file, parcel.getParcelName() + "." + "sxp");
			if (sxp.exists()) {
				TreeNode output = new TreeNode(new Parcel(sxp));
				parcelNode.add(output);
			}
			// The build file is generated after the content is listed, so build.xml itself is not
			// among the listed nodes.
			if (generateAntBuild){
				generateAntBuildFunction(file);
			}
		}

		if (parcel.isOfficeDocument()){
			// Parcels inside an office document can only be removed
			parcelNode.setDeleteOnly(true);
			OfficeDocument document = null;
			try {
				document = new OfficeDocument(parcel.getFile());
			} catch (InvalidNameException e) {
				Log.log(Log.ERROR, TalsaVia.class, e);
				// A document that cannot be opened leaves the parcel out of the tree entirely.
				return;
			}

			TreeNode directory = new TreeNode(TreeNode.CONTENT);
			for(Enumeration parcels = document.getParcels(); parcels.hasMoreElements(); )
			{
					String parcelName = (String) parcels.nextElement();
					// Each embedded parcel is shown by name; its File is built from that name
					// alone and does not point at a real path.
					directory.add(new TreeNode(TreeNode.PARCEL,new File(parcelName),parcelName));
			}
			parcelNode.add(directory);

		}
		// Skipped during setupTree, where currentNode is still null and the node is already in the
		// tree.
		if (currentNode != null)
			treeModel.insertNodeInto(parcelNode, currentNode, currentNode.getChildCount());
		
	// Refreshes the parent's subtree so the newly added children appear.
	treeModel.nodeStructureChanged(parcelNode.getParent());
}

/**
 * Creates a starter parcel in parcelDir: writes "<dir name>.java" from the bundled template, adds
 * an empty descriptor, lists the parcel with a generated build.xml, then opens the Java file and
 * renames the template class. For a directory "Hello", the file is Hello.java and every "Empty" in
 * it becomes "Hello".
 */
public void addTemplate(File parcelDir){
	// Create the Java file
	try {
		File outputFile = new File(parcelDir,parcelDir.getName() + ".java");
		// A false result means the output file could not be written; the parcel is then not
		// listed, though its directory stays.
		if (!copyInputStreamtoFile(this.getClass().getResourceAsStream("/TalsaVia/resources/Empty.java_"),
																outputFile) ) {
			JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
											"Couldn't create Parcel. Permission denied, ...","Creating Parcel Failed",
											JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Now create parcel-descriptor.xml
		new File(parcelDir.getAbsolutePath(),"parcel-descriptor.xml").createNewFile();

		createParcelNodes(parcelDir,true,null);

		Buffer buffer = jEdit.openFile(view,
			(parcelDir.getAbsolutePath() + File.separator +
			 parcelDir.getName() + ".java"));

		// These calls change jEdit's shared search settings, so a later Find in the editor starts
		// from this string and current-buffer scope.
		SearchAndReplace.setSearchFileSet(new CurrentBufferSet());
		SearchAndReplace.setSearchString("Empty");
		SearchAndReplace.setReplaceString(parcelDir.getName());

		SearchAndReplace.replaceAll(view);
		// Saving right away keeps the file on disk in step with the renamed class that the Ant
		// build will compile.
		buffer.save(view,null);
	}
	catch (IOException e)
	{
			Log.log(Log.ERROR, TalsaVia.class, e);
	}
}

private File unzipSXPFile(File sxp)
{
		File expanded = null;
		if (expanded == null){
			JOptionPane.showConfirmDialog(fileTree.getParent().getParent(),
											"The Temporary Directory is not set!!",
											"Temporary Directory Not Set ",
											JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
		}
		try
		{
				String path = ParcelZipper.getParcelZipper().deployParcel(sxp, expanded);
				expanded = new File(path);
		}
		catch (IOException e)
		{
				Log.log(Log.ERROR, TalsaVia.class, e);
		}
		return expanded;
}

/**
 * Opens the parcel's build.xml in the editor; a missing directory or build file does nothing.
 */
private void editAntBuildFile(){
		File directory = currentNode.getFile();
		if (!directory.exists()) return;
		File buildxml = new File(directory,"build.xml");
		if (buildxml.exists()){
			jEdit.openFile(view,buildxml.getAbsolutePath());
		}
}

/**
 * Creates each menu item once. Rename and Remove exist twice with the same labels, one pair for
 * parcel containers and one for files and directories, so each pair can carry its own listener.
 */
private void setupComponents(){
		fileChooser = new JFileChooser();

		renameContainerItem = new JMenuItem("Rename");
		removeContainerItem = new JMenuItem("Remove");
		addDirectoryItem = new JMenuItem("Add Directory");
		addFileItem = new JMenuItem("Add File");

		openFileItem = new JMenuItem("Open");
		closeFileItem = new JMenuItem("Close");
		renameFileItem = new JMenuItem("Rename");
		removeFileItem = new JMenuItem("Remove");

		buildParcel = new JMenuItem("Build Parcel SXP");

		addExistingParcel = new JMenuItem("Open...");
		createTemplateParcel = new JMenuItem("New...");
		createWizardParcel = new JMenuItem("Parcel Wizard...");

		configureParcel = new JMenuItem("Configure...");

		deployParcel = new JMenuItem("Deploy SXP...");
		removeParcel = new JMenuItem("Remove SXP");
		removeParcelFromDoc = new JMenuItem("Remove Parcel");

		editAntBuild = new JMenuItem("Edit Build File");
		generateAntBuild = new JMenuItem("Generate build.xml");
		refreshParcel = new JMenuItem("Reload Parcel");
}

/**
 * Wires every menu item to its action. Each listener reads currentNode when it fires, so each acts
 * on the node most recently right-clicked.
 */
private void setupEventHandlers(){
		ActionListener removeSXP = new ActionListener(){
				public void actionPerformed(ActionEvent e){
						// Starts as YES_OPTION. Only file and directory nodes can prompt, so
						// removing an SXP output node never asks and goes straight to deletion.
						int decision = JOptionPane.YES_OPTION;

						// Options are read on each click, so changes in the option pane take
						// effect without rebuilding the menus.
						boolean warnOnRemoveFile = jEdit.getBooleanProperty("options.scripting.warnOnRemoveFile");
						boolean warnOnRemoveDirectory = jEdit.getBooleanProperty("options.scripting.warnOnRemoveDirectory");

						if ((currentNode.isFile() && warnOnRemoveFile) ||
								(currentNode.isDirectory() && warnOnRemoveDirectory))
						{
								decision = JOptionPane.showConfirmDialog
											(fileTree.getParent().getParent(),
												"Are you sure you want to remove the "+
												currentNode.getNodeType().getName() + ": '" +
												currentNode.toString() + "'?",
												"Remove " + currentNode.getNodeType().getName(),
												JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						}

						if (decision == JOptionPane.YES_OPTION){

							File file = currentNode.getFile();
							TreeNode root = (TreeNode) treeModel.getRoot();

							// Delete the SXP File
							if (!file.delete())
							{
								JOptionPane.showMessageDialog(
									fileTree.getParent().getParent(),
									"Unable to delete '" + file.getName(),
									"Remove failed", JOptionPane.ERROR_MESSAGE);
							}

							// Remove From Tree
							treeModel.removeNodeFromParent(currentNode);
							int index = root.findNodeEqualsTo(currentNode);
							if (index != -1) {
									root.remove(index);
							}
							treeModel.nodeStructureChanged(root);

						}
				}
		};
		removeParcel.addActionListener(removeSXP);

		// Removes an embedded parcel from its Office document. Its parent is the document's
		// content node, so the document node is the grandparent.
		ActionListener removeFromDoc = new ActionListener()
		{
				public void actionPerformed(ActionEvent e)
				{
						int decision = JOptionPane.YES_OPTION;

						boolean warnOnRemoveFile = jEdit.getBooleanProperty("options.scripting.warnOnRemoveFile");
						boolean warnOnRemoveDirectory = jEdit.getBooleanProperty("options.scripting.warnOnRemoveDirectory");

						if ((currentNode.isFile() && warnOnRemoveFile) ||
								(currentNode.isDirectory() && warnOnRemoveDirectory))
						{
								decision = JOptionPane.showConfirmDialog
											(fileTree.getParent().getParent(),
												"Are you sure you want to remove the "+
												currentNode.getNodeType().getName() + ": '" +
												currentNode.toString() + "'?",
												"Remove " + currentNode.getNodeType().getName(),
												JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						}

						if (decision == JOptionPane.YES_OPTION){

							TreeNode docNode = (TreeNode)currentNode.getParent().getParent();
							try
							{
									OfficeDocument document = new OfficeDocument(docNode.getFile());
									// The parcel is removed by the node's name, which is the name
									// the document listed when the tree was built.
									document.removeParcel(currentNode.getName());
							}
							catch (InvalidNameException e1)
							{
									Log.log(Log.ERROR,TalsaVia.class,e1);
							}

							// Remove From Tree
							treeModel.removeNodeFromParent(currentNode);
							treeModel.nodeStructureChanged(currentNode.getParent());
						}
				}
		};
		removeParcelFromDoc.addActionListener(removeFromDoc);

		// Only takes the node out of the tree; nothing is deleted on disk. This is used for
		// top-level parcels and for SXP files opened on their own.
		ActionListener removeContainer = new ActionListener(){
				public void actionPerformed(ActionEvent e){
						int decision = JOptionPane.YES_OPTION;

						boolean warnOnRemoveFile = jEdit.getBooleanProperty("options.scripting.warnOnRemoveFile");
						boolean warnOnRemoveDirectory = jEdit.getBooleanProperty("options.scripting.warnOnRemoveDirectory");

						if ((currentNode.isFile() && warnOnRemoveFile) ||
								(currentNode.isDirectory() && warnOnRemoveDirectory))
								{
						decision = JOptionPane.showConfirmDialog
									(fileTree.getParent().getParent(),
										"Are you sure you want to remove the "+
										currentNode.getNodeType().getName() + ": '" +
										currentNode.toString() + "'?",
										"Remove " + currentNode.getNodeType().getName(),
										JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						}

						if (decision == JOptionPane.YES_OPTION){
							treeModel.removeNodeFromParent(currentNode);
							treeModel.nodeStructureChanged(currentNode.getParent());
						}
				}
		};
		removeContainerItem.addActionListener(removeContainer);
		// Deletes a file or directory from disk, then removes its node. A failed delete stops
		// before the tree changes, so the tree keeps matching the disk.
		final ActionListener removeItem = new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
					int decision = JOptionPane.YES_OPTION;

					boolean warnOnRemoveFile = jEdit.getBooleanProperty("options.scripting.warnOnRemoveFile");
					boolean warnOnRemoveDirectory = jEdit.getBooleanProperty("options.scripting.warnOnRemoveDirectory");

					if ((currentNode.isFile() && warnOnRemoveFile) ||
							(currentNode.isDirectory() && warnOnRemoveDirectory))
                      {
						decision = JOptionPane.showConfirmDialog
								(fileTree.getParent().getParent(),
									"Are you sure you want to remove the "+
									currentNode.getNodeType().getName() + ": '" +
									currentNode.toString() + "'?",
									"Remove " + currentNode.getNodeType().getName(),
									JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					}

					if (decision == JOptionPane.YES_OPTION)
					{
							if (currentNode.isFile())
							{
									// An open buffer is closed and dropped from the cache before
									// the file is deleted, so no editor buffer is left pointing at
									// a removed file.
									Buffer buffer = bufferNodeCache.getBufferForNode(currentNode);
									if (buffer != null){
											jEdit.closeBuffer(view,buffer);
											currentNode.closed();
											treeModel.nodeChanged(currentNode);
											bufferNodeCache.purgeBufferFromCache(buffer);
									}

									// Delete the File
									File file = currentNode.getFile();
									if (!file.delete())
									{
										JOptionPane.showMessageDialog(
											fileTree.getParent().getParent(),
											"Unable to delete '" + file.getName(),
											"Remove failed", JOptionPane.ERROR_MESSAGE);
										// if can't delete, don't remove from tree
										return;
									}
							}
							if (currentNode.isDirectory())
							{
									File file = currentNode.getFile();
									// Directories are removed recursively; if any entry cannot be
									// deleted, the directory stays and the node remains.
									if (!deleteDir(file))
									{
										JOptionPane.showMessageDialog(
											fileTree.getParent().getParent(),
											"Unable to delete '" + file.getName(),
											"Remove failed", JOptionPane.ERROR_MESSAGE);
										// if can't delete, don't remove from tree
										return;
									}
							}

							// Remove From Tree
							treeModel.removeNodeFromParent(currentNode);
							treeModel.nodeStructureChanged(currentNode.getParent());
					}
			}
		};
		removeFileItem.addActionListener(removeItem);

		// Shared by the container and file Rename items. The new name is used within the same
		// parent directory, so "Foo.java" renamed to "Bar.java" moves <parent>/Foo.java to
		// <parent>/Bar.java.
		final ActionListener renameItem = new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
					// Rename the File.
					final String newName =
							(String) JOptionPane.showInputDialog(
									fileTree.getParent().getParent(),
									"New name:",
									"Rename node",
									JOptionPane.PLAIN_MESSAGE,
									null, null, currentNode.toString());
					// A null result means the dialog was cancelled; nothing is renamed.
					if (newName == null)
					{
					}
					else if (currentNode.isFile() || currentNode.isDirectory() || currentNode.isParcel())
					{
							File source = currentNode.getFile();
							File target = new File(source.getParent(), newName);

							// The node keeps its old file and name unless the rename on disk
							// succeeds.
							if (!source.renameTo(target))
							{
									JOptionPane.showMessageDialog(
											fileTree.getParent().getParent(),
											"Unable to rename '" + source.getName()
													+ "' to '" + target.getName() + "'.",
											"Rename failed",
											JOptionPane.ERROR_MESSAGE);
							}
							else
							{
									currentNode.setFile(target);
									currentNode.setName(newName);
									treeModel.nodeChanged(currentNode);
							}
					}
			}
		};
		renameContainerItem.addActionListener(renameItem);
		renameFileItem.addActionListener(renameItem);

		addExistingParcel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addExistingParcelFunction();
				}
		});

		refreshParcel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){

						// Reloads the content node at index 0. For an Office document it lists the
						// document's parcels again; for a directory it rebuilds the tree from
						// disk. Child 1, the SXP output, is left as it is.
						Parcel parcel = new Parcel(currentNode.getFile());
						TreeNode directoryNode = (TreeNode) currentNode.getChildAt(0);

						if (parcel.isOfficeDocument()){
							int numberChildren = directoryNode.getChildCount();
							for (int i = 0; i < numberChildren; i++)
							{
								directoryNode.remove(0);
							}
							OfficeDocument document = null;
							try
							{
									document = new OfficeDocument(parcel.getFile());
							}
							catch (InvalidNameException e1)
							{
									Log.log(Log.ERROR, TalsaVia.class, e1);
									return;
							}
							for(Enumeration parcels = document.getParcels(); parcels.hasMoreElements(); )
							{
									String parcelName = (String) parcels.nextElement();
									directoryNode.add(new TreeNode(TreeNode.PARCEL,new File(parcelName),parcelName));
							}
						} else {
								// Reset entire directory tree
								addDirectoryContentsToNode(directoryNode,currentNode.getFile().listFiles(),javaFilter,true);
						}

						treeModel.nodeStructureChanged(currentNode);
				}
		});

		addDirectoryItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				// Only parcel and directory nodes get past this check.
				if (!currentNode.isParcel() && !currentNode.isDirectory()) return;

				// Creates the directory under the node's file; a name that already exists on disk
				// is reused rather than refused.
				File directory = currentNode.getFile();
				String directoryName = JOptionPane.showInputDialog(fileTree.getParent().getParent(),
                                            "Directory Name:","New Directory",JOptionPane.PLAIN_MESSAGE);
				if (directoryName == null) return;
				File newDirectory = new File(directory, directoryName);
				if (!newDirectory.exists()){
					if (!newDirectory.mkdir() ) {
						JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
						 "Could not create the Directory: " + newDirectory.getAbsolutePath(),
						 "MkDir Failed",JOptionPane.ERROR_MESSAGE);
						return;
					}
				}

				TreeNode newNode = new TreeNode(TreeNode.DIRECTORY,newDirectory);
				// A parcel node keeps its files under its content child at index 0, so new entries
				// go there instead of under the parcel itself.
				TreeNode insertAt = currentNode;
				if (!currentNode.isDirectory()){
					 insertAt = (TreeNode) currentNode.getChildAt(0);
				}

				int index = insertAt.findNodeEqualsTo(newNode);
				// An equal node already present means the directory is listed, so nothing is
				// inserted.
				if (index != -1) return;

				treeModel.insertNodeInto(newNode, insertAt, insertAt.getChildCount());
				treeModel.nodeStructureChanged(newNode.getParent());
			}
		});

		// Copies one or more selected Java files into the node's directory and lists each copy. A
		// file whose name already exists in the target directory is skipped, so it is never
		// overwritten.
		addFileItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				fileChooser.setCurrentDirectory(currentNode.getFile());
				fileChooser.setMultiSelectionEnabled(true);
				fileChooser.setDialogTitle("Select a file to add...");
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileChooser.resetChoosableFileFilters();
				fileChooser.addChoosableFileFilter(javaFilter);
				// With the accept-all filter off, only directories and .java files can be picked.
				fileChooser.setAcceptAllFileFilterUsed(false);

				if (fileChooser.showDialog(fileTree.getParent().getParent(), "Add") == JFileChooser.APPROVE_OPTION)
				{
					File[] results = fileChooser.getSelectedFiles();

					int numberFiles = results.length;
					for(int i=0;i<numberFiles;i++){
						File outputFile = new File(currentNode.getFile(),results[i].getName());
						if (outputFile.exists()) continue;
						if ( CopyFile(results[i], outputFile) ) {
							TreeNode newNode = new TreeNode(TreeNode.FILE,outputFile);
							TreeNode insertAt = currentNode;
							if (!currentNode.isDirectory()){
								insertAt = (TreeNode) currentNode.getChildAt(0);
							}
							int index = insertAt.findNodeEqualsTo(newNode);
							if (index != -1) return;
							treeModel.insertNodeInto(newNode, insertAt, insertAt.getChildCount());
						}
					}
				}
				treeModel.nodeStructureChanged(currentNode.getParent());
			}
		});

		openFileItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// This action only sets the tree selection to the node. The selection is cleared
				// first, so a node still selected after Close opens again.
				TreePath path = new TreePath(treeModel.getPathToRoot(currentNode));
				fileTree.clearSelection();
				fileTree.setSelectionPath(path);
			}
		});

		editAntBuild.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){ editAntBuildFile(); }
		});

		closeFileItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				Buffer buffer = bufferNodeCache.getBufferForNode(currentNode);
				if (buffer == null) return;
				jEdit.closeBuffer(view,buffer);
				currentNode.closed();
				treeModel.nodeChanged(currentNode);
				bufferNodeCache.purgeBufferFromCache(buffer);
			}
		});

		// Selects the parcel, runs the build, and records the resulting SXP. With no output child
		// yet a new node is appended, which becomes index 1 after the content node; otherwise
		// child 1 is pointed at the new file.
		buildParcel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				TreePath path = new TreePath(treeModel.getPathToRoot(currentNode));
				fileTree.setSelectionPath(path);
				String name = buildParcel();
				// A null name means the build was stopped or failed, and the tree is left
				// unchanged.
				if (name == null) return;
				File file = new File(name);
        if (!currentNode.hasOutput()){
					TreeNode newNode = new TreeNode(new Parcel(file));
					treeModel.insertNodeInto(newNode, currentNode, currentNode.getChildCount());
					treeModel.nodeStructureChanged(newNode.getParent());
				} else {
					TreeNode output = (TreeNode) currentNode.getChildAt(1);
					output.setFile(file);
					output.setName(file.getName());
					treeModel.nodeChanged(output);
				}
			}
		});

		createTemplateParcel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				createTemplateParcelFunction();
			}
		});

		createWizardParcel.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e){
										ShowWizardAndAdd();
						}
		});
		
		// Opens the same configuration dialog as a build, with the same classpath order, but does
		// not run Ant or zip anything.
		configureParcel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

						// Create classpath
						String officePath = jEdit.getProperty("options.scripting.officedirectory");
						if (officePath == null)
						{
								JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
										"Couldn't generate Ant build. No Office Directory set in the Options",
										"Ant Build Not Generated", JOptionPane.WARNING_MESSAGE);
								return;
						}

						String unoil = version.getPathForUnoil(officePath);
						if (unoil == null)
						{
								JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
										"Couldn't generate Ant build. Scripting Framework Not Installed",
										"Ant Build Not Generated", JOptionPane.WARNING_MESSAGE);
								return;
						}

						Vector classPath = new Vector();
						Enumeration parts = GenerateAntBuild.generateClassPath(officePath, unoil);
						while (parts.hasMoreElements())
						{
							classPath.addElement(parts.nextElement());
						}
						classPath.addElement(currentNode.getFile().getAbsolutePath());
						
						Document document = getDocumentFromParcel(currentNode.getFile().getAbsolutePath());
						new ScriptingMainOptionDialog(
																													scripting.getView(),
																													currentNode.getFile().getAbsolutePath(),
																													classPath, 
																													document);
			}
		});
		
		generateAntBuild.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				generateAntBuildFunction(currentNode.getFile());
			}
		});
		
}


/**
 * Parses "<dir>/parcel-descriptor.xml" with the shared factory; parse errors are logged and yield
 * null.
 */
private Document getDocumentFromParcel(String parcelDirectory){
	DocumentBuilder builder = null;
	Document document = null;
	try {
		builder = factory.newDocumentBuilder();
		File xml = new File(parcelDirectory + File.separator + "parcel-descriptor.xml");
		// Returns null when the descriptor is missing, empty or unparsable.
		if (xml.exists() && (xml.length() > 0)) {
			document = builder.parse(xml);
		}
	}
	catch (ParserConfigurationException e)	{
			Log.log(Log.ERROR, TalsaVia.class, e);
	}
	catch (SAXException e)	{
			Log.log(Log.ERROR, TalsaVia.class, e);
	}
	catch (IOException e) {
			Log.log(Log.ERROR, TalsaVia.class, e);
	}
	return document;
}


/**
 * Opens an existing parcel directory, SXP file or Office document at the top level. Cancelling the
 * chooser adds nothing.
 */
public void addExistingParcelFunction() { 
	currentNode = (TreeNode) treeModel.getRoot(); 

	File result = chooseAFile("Select a Parcel to open...",JFileChooser.FILES_AND_DIRECTORIES,
	                      "Open",false,true,true,true);
	if (result != null) createParcelNodes(result, false, null);
}

/**
 * Configures the shared chooser and returns the picked file, or null on cancel. Filters are
 * cleared first, so filters from an earlier call never carry over; they are then added in the
 * order Java, parcel, Office, with the accept-all filter only when asked for.
 */
private File chooseAFile(String dialogTitle, int selectionMode, String buttonLabel,
												 boolean includeJava, boolean includeOffice, boolean includeParcel, boolean includeAllFiles)
{
		File result = null;
		fileChooser.setDialogTitle(dialogTitle);
		fileChooser.setFileSelectionMode(selectionMode);
		fileChooser.resetChoosableFileFilters();

		if (includeJava) fileChooser.addChoosableFileFilter(javaFilter);
		if (includeParcel)
		{
				ExtensionFilter parcelFilter = new ExtensionFilter("Parcel (*.sxp)",
																															new String[]{"sxp"});
				fileChooser.addChoosableFileFilter(parcelFilter);
		}
		if (includeOffice)
		{
				ExtensionFilter officeFilter = new ExtensionFilter("Office Document (*.sxw,*.sxc)",
																																new String[]{"sxc","sxw"});
				fileChooser.addChoosableFileFilter(officeFilter);
		}

		fileChooser.setAcceptAllFileFilterUsed(includeAllFiles);


		if (fileChooser.showDialog(fileTree.getParent().getParent(), buttonLabel) == JFileChooser.APPROVE_OPTION)
		{
				result = fileChooser.getSelectedFile();
		}
		return result;
}

/**
 * Asks for a name and a base directory, creates "<base>/<name>" and fills it through addTemplate.
 * A cancelled prompt or chooser stops quietly, and an existing directory is refused.
 */
public void createTemplateParcelFunction() {	
	currentNode = (TreeNode) treeModel.getRoot();
	String parcelName = JOptionPane.showInputDialog(fileTree.getParent().getParent(),
                                            "Parcel Name:","New Parcel",JOptionPane.PLAIN_MESSAGE);
	if (parcelName == null) return;

	File baseDir = chooseAFile("Select output directory for New Parcel...",JFileChooser.DIRECTORIES_ONLY,
	                      "Select",false,true,true,true);
	if (baseDir == null) return;

	File createDir = new File (baseDir, parcelName);
	if (createDir.exists()){
		JOptionPane.showMessageDialog(fileTree.getParent().getParent(), "Parcel already Exists",
		 "Parcel already Exists",JOptionPane.ERROR_MESSAGE);
		return;
	}

	if (createDir.mkdir()) {
		addTemplate(createDir);
	} else {
		JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
		 "Could not create the Directory: " + createDir.getAbsolutePath(),
		 "MkDir Failed",JOptionPane.ERROR_MESSAGE);
	}
}

/**
 * Returns false for a missing source or any copy failure. The opened stream is handed to
 * copyInputStreamtoFile, which closes it.
 */
private boolean CopyFile(File source, File target){
		if (!source.exists()) return false;
		try {
			InputStream inputStream = new FileInputStream(source);
			return copyInputStreamtoFile(inputStream,target);
		} catch (java.io.FileNotFoundException e) {
			Log.log(Log.ERROR, TalsaVia.class, e);
			return false;
		}
}

/**
 * Copies in 1024-byte chunks and closes both streams, whether or not the copy succeeds. It returns
 * false if the output cannot be opened or any read or write fails.
 */
private boolean copyInputStreamtoFile(InputStream inputStream, File outputFile){

	// Both resources are closed in reverse order when the block ends, even when a read or write
	// throws.
	try (InputStream input = inputStream;
			OutputStream outputStream = new FileOutputStream(outputFile)) {
		byte[] buf = new byte[1024];
		int len;
		while ((len = input.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
		}

	}
	catch (FileNotFoundException e)
	{
			Log.log(Log.ERROR, TalsaVia.class,
							"File " + outputFile.getAbsolutePath() + " Not Found");
			return false;
	}
	catch (IOException e)
	{
			Log.log(Log.ERROR, TalsaVia.class, e);
			return false;
	}
	return true;
}

/**
 * Deletes depth-first: children first, then the directory itself. It stops at the first entry that
 * cannot be deleted and returns false, which may leave the tree partly deleted.
 */
private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
}

/**
 * This function runs the specified command in the Ant console.
 *
 */
private void runAntCommandInConsole(String buildfilename, String targetName, boolean wait)
{
		// check if AntFarm is installed buddy!
		EditPlugin antfarm = jEdit.getPlugin("antfarm.AntFarmPlugin");
		if (antfarm == null)
		{
				JOptionPane.showMessageDialog(fileTree.getParent().getParent(),
												"You must install the AntFarm plugin to use this feature.",
												"Ant Task", JOptionPane.WARNING_MESSAGE);
				return;
		}

		// Two console commands are sent, one with the build file after "+" and one with the target
		// name after "!". For "C:/p/build.xml" and target "jar" these are "+C:/p/build.xml" and
		// "!jar".
		String script =
				"runCommandInConsole(view, \"Ant\", \"+" + escapeScriptString(buildfilename) + "\");\n" +
				"runCommandInConsole(view, \"Ant\", \"!" + escapeScriptString(targetName) + "\");";

		// The script runs in jEdit's BeanShell with the current view bound as "view", which the
		// script text refers to.
		BeanShell.runScript(view, null, new StringReader(script), true);

		// The loop repeats until the shell's waitFor returns true, so the caller blocks until the
		// console command ends.
		if (wait){
			Console dockable = (Console)view.getDockableWindowManager().getDockable("console");
			Shell shell = dockable.getShell();
			while (true){
				if (shell.waitFor(dockable)) break;
			}
		}
		// The plugin's own dock is shown again afterwards, since running in the console may have
		// brought the console forward.
		view.getDockableWindowManager().showDockableWindow("TalsaVia.dock");
}

// Escapes a value so it can be placed inside a BeanShell string literal
private static String escapeScriptString(String value)
{
		// Backslashes must be doubled before quotes are escaped; in the other order the
		// backslashes added for quotes would be doubled as well. For example, a"b becomes a\"b and
		// a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
}


/**
 * Runs once when the class loads, so the zipper has its manifest parser before any build or
 * deploy.
 */
static
{
		ParcelZipper.setXMLParser(ManifestParser.getManifestParser());
}

/**
 * Matches files by extension, ignoring the file's case. The listed extensions must be lowercase to
 * match. Directories always pass so the chooser can be navigated.
 */
static class ExtensionFilter extends javax.swing.filechooser.FileFilter{
		private String description;
		private String[] extensions;

		/**
		 * Private, so only this class creates filters; the array is kept as given rather than
		 * copied.
		 */
		private ExtensionFilter(String desc, String[] exts){
			description = desc;
			extensions = exts;
		}

			/**
		 * Returns the human readable description of this filter. For
		 * example: "JPEG and GIF Image Files (*.jpg, *.gif)"
		 *
		 * @see javax.swing.filechooser.FileFilter#getDescription()
		 * @see javax.swing.JFileChooser#addChoosableFileFilter(FileFilter)
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * Returns <code>true</code> if this file should be displayed
		 * in a file chooser.
		 *
		 * @param f the File to test
		 * @return true if the file ends with one of the matching
		 * extensions.
		 * @see javax.swing.filechooser.FileFilter#accept(File)
		 * @see javax.swing.JFileChooser#setFileFilter(FileFilter)
		 */
		public boolean accept(File f) {
			// Passing directories also makes addDirectoryContentsToNode recurse into every
			// subdirectory.
			if (f.isDirectory()) return true;

			String extension = getExtension(f);
			if (extension != null)
			{
				for (int i=0;i<extensions.length;i++){
					if(extension.equals(extensions[i])){
						return true;
					}
				}
			} else {
				// A file with no extension never matches, whatever extensions are listed.
				return false;
			}
			return false;
		}

		/**
		* Returns the extension for the passed file.
		*/
		private String getExtension(File f)
		{
			String ext = null;
			String s = f.getName();
			// The dot must not be first or last: ".bashrc" and "notes." give null, while "A.Java"
			// gives "java".
			int i = s.lastIndexOf('.');
			if (i > 0 &&  i < s.length() - 1)
			{
				ext = s.substring(i + 1).toLowerCase();
			}
			return ext;
		}
}


}
