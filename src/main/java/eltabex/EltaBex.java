package eltabex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import eltabex.gui.CheckForUpdatesDlg;
import eltabex.io.fds.FDSRenderProps;
import eltabex.mv.ModelView;
import eltabex.treeview.PyroTreeView;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.guiFrame;
import thunderheadeng.util.TeciProps;

/**
 * The EltaBex application: the model being edited, the user's preferences and unit system,
 * and the main window with the navigation tree, the model view and the menus.
 * <p>
 * {@link #main} starts it only under a licence: it asks the licence manager first and, when
 * the licence is refused, shows why and ends.
 */
public class EltaBex extends Application
{
	/**
	 * Whether the FDS 7 features (immersed boundary geometry) are offered; this version is
	 * designed for FDS 6 ({@link Version#FDS_DESIGN}).
	 */
	public static final boolean FSD7 = false;

	private static final Filenames s_filenames = new Filenames();

	static
	{
		// the formula views of the reaction and material editors (JEuclid) read the XSL
		// transformer stored in JEuclid's jar, which Java 17 refuses to read by default
		System.setProperty("jdk.xml.enableTemplatesImplDeserialization", "true");
	}

	private final String d_appName;
	private final String d_installDir;
	private final JFrame d_hostFrame;
	private final TeciProps d_prefs;
	private final PyroMod d_mediator;
	private final UnitSystem d_unitSystem;
	private final FDSRenderProps d_renderProps = new FDSRenderProps();
	private final EltaBexColors d_colors = new EltaBexColors();
	private guiFrame d_mainFrame;
	private PyroTreeView d_treeView;
	private ModelView d_modelView;
	private JPanel d_viewBars;
	private File d_modelFile;

	/**
	 * Makes the application with the user's stored preferences.
	 */
	public EltaBex()
	{
		this(true);
	}

	/**
	 * @param storedPrefs	whether to use the preferences stored for the user; if false (as in
	 * 						tests), the defaults are used and changes are kept apart
	 */
	public EltaBex(boolean storedPrefs)
	{
		this(Version.APP_NAME, null, null, storedPrefs);
	}

	/**
	 * Makes the application inside a host program (see io.extloader.DataStore).
	 * @param installDir	where EltaBex is installed
	 * @param activeFrame	the host's window, the owner of EltaBex's dialogs
	 */
	public EltaBex(String appName, String installDir, JFrame activeFrame)
	{
		this(appName, installDir, activeFrame, true);
	}

	private EltaBex(String appName, String installDir, JFrame activeFrame, boolean storedPrefs)
	{
		d_appName = appName;
		d_installDir = installDir;
		d_hostFrame = activeFrame;
		d_prefs = loadPrefs(storedPrefs);
		d_unitSystem = SIUS.getInstance();
		d_mediator = new PyroMod(true);
	}

	private static TeciProps loadPrefs(boolean stored)
	{
		try
		{
			if (stored)
				return new TeciProps(new File(System.getProperty("user.home"), ".eltabex" + File.separator + "eltabex.properties"));
			File f = File.createTempFile("eltabex", ".properties");
			f.deleteOnExit();
			return new TeciProps(f);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(Intl.intl("Unable to read the preferences: ") + e.getMessage(), e);
		}
	}

	public static EltaBex getApp()
	{
		return (EltaBex) Application.getApp();
	}

	/**
	 * @return whether this Java runs as a 64 bit program
	 */
	public static boolean is64Bit()
	{
		return System.getProperty("os.arch", "").contains("64");
	}

	public static EltaBexLM getLicenseManager()
	{
		return EltaBexLM.getInstance();
	}

	/**
	 * The file choosers of the application, which remember the last folder.
	 */
	public static Filenames getFilenames()
	{
		return s_filenames;
	}

	/**
	 * Asks the licence manager for the licence of EltaBex.
	 * @return	null if it was granted, else why it was refused
	 */
	public static String checkoutLicense()
	{
		EltaBexLM lm = getLicenseManager();
		if (lm.checkout(null))
			return null;
		return String.format(Intl.intl("EltaBex could not get a license: %s"), lm.getLastError());
	}

	/**
	 * Starts EltaBex: opens the main window if a licence is granted; else shows the refusal
	 * (in a message box when there is a display) and ends.
	 */
	public static void main(String[] args)
	{
		String refusal = checkoutLicense();
		if (refusal != null)
		{
			if (GraphicsEnvironment.isHeadless())
				System.err.println(refusal);
			else
				JOptionPane.showMessageDialog(null, refusal, Version.FULL_APP_NAME, JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				EltaBex app = new EltaBex();
				app.openMainWindow();
				if (PyroPrefs.getBoolean(PyroPrefs.PREF_CHECKLATEST))
				{
					CheckForUpdatesDlg dlg = new CheckForUpdatesDlg();
					if (dlg.isConnected() && !dlg.isUpToDate())
					{
						dlg.doModal();
						PyroPrefs.set(PyroPrefs.PREF_CHECKLATEST, Boolean.valueOf(dlg.isCheckOnStart()));
					}
				}
			}
		});
	}

	/**
	 * Opens the main window: the navigation tree and the model view of the model, with the
	 * menus of {@link Actions}.
	 */
	public void openMainWindow()
	{
		d_mainFrame = new guiFrame(getTitle());
		d_treeView = new PyroTreeView(d_mediator);
		d_modelView = new ModelView(d_mediator, d_colors);
		d_modelView.enter3DMode();

		JToolBar treeBar = new JToolBar();
		treeBar.setFloatable(false);
		treeBar.add(d_treeView.getExpandAllButton());
		treeBar.add(d_treeView.getCollapseAllButton());
		treeBar.add(d_treeView.getAutoExpandButton());
		JPanel treePnl = new JPanel(new BorderLayout());
		treePnl.add(treeBar, BorderLayout.NORTH);
		treePnl.add(new JScrollPane(d_treeView), BorderLayout.CENTER);
		treePnl.setPreferredSize(new Dimension(260, 500));

		JPanel bars = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		bars.add(d_modelView.getEditToolbar());
		d_viewBars = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		showViewToolbars();
		bars.add(d_viewBars);
		bars.add(d_modelView.getViewOptionsToolbar());
		// a second row, since a FlowLayout hides what does not fit in one
		JPanel bars2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		bars2.add(d_modelView.getFloorToolbar());
		bars2.add(d_modelView.getGroupToolbar());
		bars2.add(d_modelView.getFilterToolbar());
		JPanel rows = new JPanel(new BorderLayout());
		rows.add(bars, BorderLayout.NORTH);
		rows.add(bars2, BorderLayout.SOUTH);
		JToolBar createBar = d_modelView.getCreateToolbar();
		createBar.setOrientation(JToolBar.VERTICAL);

		JPanel viewPnl = new JPanel(new BorderLayout());
		viewPnl.add(createBar, BorderLayout.WEST);
		viewPnl.add(d_modelView.getRenderComp(), BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePnl, viewPnl);
		d_mainFrame.getContentPane().add(rows, BorderLayout.NORTH);
		d_mainFrame.getContentPane().add(split, BorderLayout.CENTER);
		d_mainFrame.getContentPane().add(d_modelView.getStatusBar(), BorderLayout.SOUTH);
		d_mainFrame.setJMenuBar(Actions.createMenuBar(this));
		d_mainFrame.setSize(1100, 750);
		d_mainFrame.setLocationRelativeTo(null);
		d_mainFrame.setVisible(true);
	}

	/**
	 * Shows the model in 2D (plan and elevations) or in 3D; the camera and mesh toolbars of the
	 * main window follow the view.
	 */
	public void setViewMode(boolean twoD)
	{
		if (twoD)
			d_modelView.enter2DMode();
		else
			d_modelView.enter3DMode();
		showViewToolbars();
	}

	private void showViewToolbars()
	{
		d_viewBars.removeAll();
		d_viewBars.add(d_modelView.getViewToolbar());
		d_viewBars.add(d_modelView.getGridFilterToolbar());
		d_viewBars.revalidate();
		d_viewBars.repaint();
	}

	public PyroMod getMediator()
	{
		return d_mediator;
	}

	public UnitSystem getUnitSystem()
	{
		return d_unitSystem;
	}

	public TeciProps getPrefs()
	{
		return d_prefs;
	}

	public FDSRenderProps getFDSRenderProps()
	{
		return d_renderProps;
	}

	public EltaBexColors getColorManager()
	{
		return d_colors;
	}

	@Override
	public JFrame getMainFrame()
	{
		return (d_mainFrame != null) ? d_mainFrame : d_hostFrame;
	}

	@Override
	public String getInstallDir()
	{
		return (d_installDir != null) ? d_installDir : super.getInstallDir();
	}

	public PyroTreeView getTreeView()
	{
		return d_treeView;
	}

	public ModelView getModelView()
	{
		return d_modelView;
	}

	/**
	 * @return the file the model was opened from or last saved to, or null
	 */
	public File getModelFile()
	{
		return d_modelFile;
	}

	/**
	 * Sets the file of the model, shown in the main window's title.
	 */
	public void setModelFile(File f)
	{
		d_modelFile = f;
		if (d_mainFrame != null)
			d_mainFrame.setTitle((f == null) ? getTitle() : f.getName() + " - " + getTitle());
	}

	private String getTitle()
	{
		return String.format(Intl.intl("%s - Version %s"), d_appName, Version.REVISION);
	}

	/**
	 * Asks the user for files to open or save. The filters are given as pairs of an extension
	 * and a description ({"fds", "FDS Files", ...}); extensions with the same description are
	 * one filter.
	 */
	public static class Filenames
	{
		private File d_dir;

		/**
		 * @param current	the file to start from, or null
		 * @return	the file chosen, or null if the user cancelled
		 */
		public File getOpenFile(Component parent, File current, String[] filters)
		{
			JFileChooser fc = newChooser(filters);
			if (current != null)
				fc.setSelectedFile(current);
			if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
				return null;
			d_dir = fc.getCurrentDirectory();
			return fc.getSelectedFile();
		}

		/**
		 * @return	the file chosen, with the extension of the chosen filter, or null if the user
		 * 			cancelled or would not overwrite the file
		 */
		public File getSaveFile(Component parent, String[] filters)
		{
			JFileChooser fc = newChooser(filters);
			if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
				return null;
			d_dir = fc.getCurrentDirectory();
			File f = fc.getSelectedFile();
			if (fc.getFileFilter() instanceof FileNameExtensionFilter && !fc.getFileFilter().accept(f))
				f = new File(f.getPath() + "." + ((FileNameExtensionFilter) fc.getFileFilter()).getExtensions()[0]);
			if (f.exists() && JOptionPane.showConfirmDialog(parent,
				String.format(Intl.intl("%s already exists. Replace it?"), f.getName()),
				Intl.intl("Save"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return null;
			return f;
		}

		private JFileChooser newChooser(String[] filters)
		{
			JFileChooser fc = new JFileChooser(d_dir);
			Map<String, List<String>> byDesc = new LinkedHashMap<String, List<String>>();
			for (int i = 0; i + 1 < filters.length; i += 2)
			{
				List<String> exts = byDesc.get(filters[i + 1]);
				if (exts == null)
				{
					exts = new ArrayList<String>();
					byDesc.put(filters[i + 1], exts);
				}
				exts.add(filters[i]);
			}
			for (Map.Entry<String, List<String>> e : byDesc.entrySet())
				fc.addChoosableFileFilter(new FileNameExtensionFilter(e.getKey(), e.getValue().toArray(new String[0])));
			if (!byDesc.isEmpty())
				fc.setFileFilter(fc.getChoosableFileFilters()[1]);
			return fc;
		}
	}
}
