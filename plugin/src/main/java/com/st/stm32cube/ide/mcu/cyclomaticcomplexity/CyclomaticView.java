/*
 * An Eclipse view that lists the cyclomatic complexity of each function for one ELF picked from
 * the workbench. selectionChanged and resourceChanged map an editor, explorer element or rebuilt
 * artifact to an ELF IFile through the getFile overloads. They then call inputChanged on a
 * background thread. inputChanged is serialized on fInputChangedSyncObj and skips an unchanged
 * file. It parses the .cyclo files found under the ELF's directory, disassembles the ELF into a
 * call graph whose symbol set goes to the content provider, and pushes the rows to the table on
 * the UI thread. A double-click maps a row back to a source file to open. createPartControl builds
 * the widgets and registers every listener, so it must run before any event is handled.
 */
package com.st.stm32cube.ide.mcu.cyclomaticcomplexity;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.preferences.MCUPreferencesPlugin;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.ui.exposed.UiHelper;
import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.common.utils.ProjectHelper;
import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.common.utils.strings.NaturalOrderComparator;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model.CallGraph;
import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model.CallGraphNode;
import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model.CyclomaticComplexityParser;
import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model.CyclomaticComplexityParser.FunctionComplexity;
import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model.CyclomaticComplexityParser.SymbolFileMapping;
import com.st.stm32cube.ide.mcu.utils.assembly.Disassembler;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IArchive;
import org.eclipse.cdt.core.model.IArchiveContainer;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.model.ITranslationUnitHolder;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the cyclomatic complexity of the functions of the selected ELF
 */
public class CyclomaticView extends ViewPart implements ISelectionListener, IResourceChangeListener {

	public static final boolean PROFILE = false;	/** make it true to profile code */

	/**
	 * The ID of the project explorer view.
	 */
	public static final String PROJECT_EXPLORER_ID = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$
	/**
	 * Part id passed to addPostSelectionListener so selections made in C editors also reach
	 * selectionChanged.
	 */
	private static final String C_EDITOR_ID = "org.eclipse.cdt.ui.editor.CEditor"; //$NON-NLS-1$

	/**
	 * Replaced wholesale by inputChanged on a background thread with the parser result. It is read
	 * on the UI thread whenever the table input is reset.
	 */
	private List<FunctionComplexity> funcComplexities = new ArrayList<>();
	private Label fPathLabel;
	private Button fToggleDeadCode;

	private TableViewer fComplexityList;
	/**
	 * Together with fLastTimestamp this identifies what is currently shown, so inputChanged can
	 * skip reloading the same, unmodified ELF.
	 */
	private IFile fCurrentElf;
	/**
	 * Lock held for the whole of inputChanged so that overlapping background reloads run one after
	 * another instead of interleaving parser results.
	 */
	private Object fInputChangedSyncObj = new Object();

	private long fLastTimestamp = 0L;

	/**
	 * When false, inputChanged returns at once for every request, including post-build reloads,
	 * which freezes the view on the current ELF.
	 */
	private boolean fHandleSelectionChanged = true;

	private CycloViewContentProvider cycloViewContentProvider;
	private CallGraph fCallGraph;
	/**
	 * Keyed by the complexity function name; only read by the double-click handler when a call
	 * graph node is resolved to a table row.
	 */
	private Map<String, FunctionComplexity> fMapUsage = new HashMap<>();
	/**
	 * Keyed by call graph symbol; maps a node to the name under which its complexity entry is
	 * stored in fMapUsage.
	 */
	private Map<String, SymbolFileMapping> fSymbolMappings = new HashMap<>();
	private IPropertyChangeListener fPreferenceListener;
	/**
	 * Assigned at the end of createPartControl, so getInstance returns null until a view has built
	 * its controls.
	 */
	private static CyclomaticView statInstance;

	public static CyclomaticView getInstance() {
		return statInstance;
	}

	/**
	 * Comparator on label provider
	 */
	private class LabelProviderBasedViewComparator extends ViewerComparator {
		/**
		 * Current column index
		 */
		private int fColumn = 0;

		/**
		 * Directions are 1 (descending) and 0 (ascending), so 1 - fDirection toggles between them.
		 */
		private static final int DESCENDING = 1;

		/**
		 * Sort direction. 1 means down <br>
		 * 0 means up.
		 */
		private int fDirection = DESCENDING; // default is going down

		/**
		 * The label provider
		 */
		private final ITableLabelProvider fLabelProvider;

		/**
		 * Construct
		 *
		 * @param labelProvider
		 *            label provider of a viewer
		 */
		public LabelProviderBasedViewComparator(ITableLabelProvider labelProvider) {
			super();
			this.fLabelProvider = labelProvider;
		}

		/**
		 * Get the sort direction for the SWT API <br>
		 * This can be used to set the sort direction on the current sort column
		 *
		 * @return SWT code for sort.
		 */
		public int getDirection() {
			// Translates the internal 0/1 direction into the SWT constant the table uses to draw
			// the header arrow.
			return fDirection == DESCENDING ? SWT.DOWN : SWT.UP;
		}

		/**
		 * Set current column
		 *
		 * @param column
		 *            new column index
		 */
		public void setColumn(int column) {
			// Clicking the same header again flips the order, for example descending 1 becomes 1 -
			// 1 = 0, ascending. A different header always starts descending.
			if (column == this.fColumn) {
				// Same column as last sort; toggle the direction
				fDirection = 1 - fDirection;
			} else {
				// New column; do a descending sort
				this.fColumn = column;
				fDirection = DESCENDING;
			}
		}

		/**
		 * Sorts by the displayed text of the current column rather than by model values, so any
		 * column the label provider renders can be sorted.
		 */
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// current column value of e1
			String label1 = this.fLabelProvider.getColumnText(e1, this.fColumn);
			// current column value of e2
			String label2 = this.fLabelProvider.getColumnText(e2, this.fColumn);
			int rc = 0;
			// Before the descending flip, a missing label sorts after a present one. After the
			// flip, which is the default, null labels come first.
			if (label1 == null && label2 == null) {
				rc = 0;
			} else if (label1 == null && label2 != null) {
				rc = 1;
			} else if (label1 != null && label2 == null) {
				rc = -1;
			} else {
				// return in rc result of compare in natural order:
				// boo 1 will be before boo 2
				// foo 1 will be after boo 2 but before foo 2
				rc = NaturalOrderComparator.getInstance().compare(label1, label2);
			}
			// If descending order, flip the direction
			if (fDirection == DESCENDING) {
				// Negating the comparison reverses the order, so in descending mode the complexity
				// "12" sorts above "9" under natural ordering.
				rc = -rc;
			}
			return rc;
		}
	}

	/**
	 * Create a column with a comparator
	 *
	 * @param viewer
	 *            table viewer
	 * @param table
	 *            table of the table viewer
	 * @param style
	 *            columns style
	 * @param index
	 *            columns index
	 * @param comparator
	 *            comparator to set on the viewer when this column is selected
	 * @return the column
	 */
	private TableColumn createTableColumn(final ColumnViewer viewer, final Table table, int style, final int index,
			final LabelProviderBasedViewComparator comparator) {
		final TableColumn column = new TableColumn(table, style, index);
		// Each header click updates the shared comparator, shows the new sort column and direction
		// on the table, and refreshes the viewer so it re-sorts.
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comparator.setColumn(index);
				int dir = comparator.getDirection();
				table.setSortDirection(dir);
				table.setSortColumn(column);
				viewer.refresh();
			}
		});
		return column;
	}

	/**
	 * Open a file (double click on one line)
	 */
	private final IDoubleClickListener doubleClickToOpenFile = new IDoubleClickListener() {

		@Override
		public void doubleClick(DoubleClickEvent event) {
			// Tries to open sources in a fixed order. For a FunctionComplexity it uses the
			// recorded source line. For a CallGraphNode it first goes through the symbol mappings
			// and then falls back to the node's address. If nothing opened, it tells the user
			// which symbol was not found.
			ISelection sel = event.getSelection();
			String name = null;
			if (sel != null) {
				// TreeSelection is checked before the more general IStructuredSelection because it
				// is a subtype, and it is the only branch that can carry CallGraphNode elements.
				if (sel instanceof TreeSelection) {
					TreeSelection treeSel = (TreeSelection) sel;
					Object first = treeSel.getFirstElement();
					if (first != null) {
						if (first instanceof FunctionComplexity) {
							FunctionComplexity fcyclo = (FunctionComplexity) first;
							name = fcyclo.function;
							if (openFileFromFCyclo(fcyclo)) {
								return;
							}
						} else if (first instanceof CallGraphNode) {
							CallGraphNode cgn = (CallGraphNode) first;
							name = cgn.functionDemangled;
							// A call graph symbol is mapped to a complexity entry first so the
							// editor opens at the line recorded in the .cyclo data. The address
							// lookup is only the last resort.
							SymbolFileMapping mapping = fSymbolMappings.get(cgn.function);
							if (mapping != null) {
								FunctionComplexity fcyclo = fMapUsage.get(mapping.cycloFunctionName);
								if (fcyclo != null) {
									name = fcyclo.function;
									if (openFileFromFCyclo(fcyclo)) {
										return;
									}
								}
							}
							if (openFileOnAddress(cgn.address)) {
								return;
							}
						}
					}
				} else if (sel instanceof IStructuredSelection) {
					IStructuredSelection sSel = (IStructuredSelection) sel;
					Object first = sSel.getFirstElement();
					if (first != null && first instanceof FunctionComplexity) {
						FunctionComplexity fcyclo = (FunctionComplexity) first;
						name = fcyclo.function;
						if (openFileFromFCyclo(fcyclo)) {
							return;
						}
					}
				}

				/* dialog box */
				if (name != null) {
					String title = Messages.CyclomaticComplexityView_UnableToFindSymbol;
					String body = NLS.bind(Messages.CyclomaticComlexityView_TheSymbolXXXWasNotFoundInYourWorkspace,
							name);
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, body);
				}
			}
			MCULoggerPlugin.logWarningMessage("com.st.stm32cube.ide.mcu.cyclomaticcomplexity", //$NON-NLS-1$
					"Failed to open file for " + name); //$NON-NLS-1$

		}

		// Asks the helper to locate the address within the ELF using the project's default
		// configuration. Any missing project, build info or location yields false.
		private boolean openFileOnAddress(long address) {
			if (fCurrentElf != null) {
				IProject proj = fCurrentElf.getProject();
				if (proj != null) {
					IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(proj);
					if (buildInfo != null) {
						IPath elfPath = fCurrentElf.getLocation();
						if (elfPath != null) {
							IConfiguration active = buildInfo.getDefaultConfiguration();
							if (UiHelper.openEditorOnAddressInElf(active, elfPath.toOSString(), address)) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}

		/**
		 * Open the file editor on the function
		 *
		 * @param fcyclo
		 *            complexity info
		 * @return true if an editor was opened
		 */
		private boolean openFileFromFCyclo(FunctionComplexity fcyclo) {

			// Requires both a source name and a line. Entries missing either cannot be opened and
			// return false without logging.
			if (fcyclo != null && fcyclo.source != null && fcyclo.sourceLine != null) {

				if (fCurrentElf != null) {
					IProject proj = fCurrentElf.getProject();
					if (proj != null) {
						IPath projLoc = proj.getLocation();
						// The origin path recorded by the parser decides where the source is
						// looked for: inside the project (include-path search) or below the ELF
						// directory (library search).
						IPath cycloPath = Path.fromOSString(fcyclo.origin);
						if (projLoc != null && cycloPath != null) {
							IConfiguration config = ProjectHelper.getConfigFromProject(proj);

							/* search along include paths - local sources */
							{

								// The local search runs only when the origin is relative or lies
								// inside the project folder. Otherwise the include-path candidates
								// would not apply to this project.
								if (!cycloPath.isAbsolute() || projLoc.isPrefixOf(cycloPath)) {

									List<String> paths = new ArrayList<>();
									// Example: project /ws/proj with origin
									// /ws/proj/Debug/Core/Src/main.cyclo becomes
									// Debug/Core/Src/main.cyclo, then Core/Src/main.cyclo once the
									// first segment is dropped, then Core/Src. That directory is
									// the first place searched.
									IPath cycloFilePath = cycloPath.makeRelativeTo(projLoc);
									cycloFilePath = cycloFilePath.removeFirstSegments(1);
									cycloFilePath = cycloFilePath.removeLastSegments(1);
									paths.add(cycloFilePath.toString());

									// If the include paths cannot be read, the stack trace is
									// printed and the search still tries the directory derived
									// from the origin.
									try {

										paths.addAll(BuildSetupUtilities.getCIncludePaths(config));
										paths.addAll(BuildSetupUtilities.getASMIncludePaths(config));

									} catch (CoreException | BuildException e) {
										e.printStackTrace();
									}

									for (String pathitem : paths) {
										IPath filePath = new Path(pathitem);
										filePath = filePath.append(fcyclo.source);
										// Relative include entries such as "../Drivers/Inc" are
										// resolved against the first segment of the ELF's
										// project-relative path. For Debug/app.elf the candidate
										// becomes Debug/../Drivers/Inc/<source>.
										if (filePath.segment(0).contentEquals("..") //$NON-NLS-1$
												|| filePath.segment(0).contentEquals(".")) { //$NON-NLS-1$
											filePath = fCurrentElf.getProjectRelativePath().uptoSegment(1)
													.append(filePath);
										}
										// The first candidate that exists in the project is opened
										// at the recorded line. Order therefore matters: the
										// origin directory first, then C includes, then assembler
										// includes.
										IFile fileToOpen = proj.getFile(filePath);
										if (fileToOpen.exists()) {

											UiHelper.openEditor(fileToOpen, fcyclo.sourceLine.intValue());

											return true;
										}
									}
								}
							}

							{
								/* search along library path */

								IPath elfLoc = fCurrentElf.getLocation().removeLastSegments(1);
								// Library search: for an origin under the ELF directory, it tries
								// the same relative subdirectory below the ELF directory and then
								// below its parent. For example, with elfLoc /ws/lib/Debug and
								// origin /ws/lib/Debug/Src/a.cyclo, it tries
								// /ws/lib/Debug/Src/<source> and /ws/lib/Src/<source>.
								if (elfLoc != null && elfLoc.isPrefixOf(cycloPath)) {
									IPath cycloFilePath = cycloPath.makeRelativeTo(elfLoc);
									cycloFilePath = cycloFilePath.removeLastSegments(1);
									for (int i = 0; i < 2; i++) {
										IPath filePath = elfLoc.removeLastSegments(i);
										filePath = filePath.append(cycloFilePath).append(fcyclo.source);
										if (UiHelper.openEditor(filePath.toFile(), fcyclo.sourceLine.intValue())) {
											return true;
										}
									}
								}
							}
						}
					}
				} else {
					MCULoggerPlugin.logWarningMessage("com.st.stm32cube.ide.mcu.cyclomaticcomplexity", //$NON-NLS-1$
							"Failed to open file because we currently don't know which elf is used"); //$NON-NLS-1$

				}
				return false;
			}
			return false;
		}
	};

	/**
	 * Builds a three-column grid with a path label, a dead-code checkbox and a search field above
	 * the table. It wires providers and the comparator, adds the pin action, processes the current
	 * selection once, and only then registers the selection, resource and preference listeners
	 * that drive later reloads.
	 */
	public void createPartControl(Composite parent) {
		Composite baseComposite = new Composite(parent, SWT.NONE);
		baseComposite.setLayout(new GridLayout(3, false));
		baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		fPathLabel = new Label(baseComposite, SWT.WRAP);
		fPathLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_LINK_FOREGROUND));
		fPathLabel.setFont(SWTResourceManager.getFont(Activator.getDefault().getBundle(), "Segoe UI", 10, SWT.BOLD)); //$NON-NLS-1$
		GridData gd_label = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		fPathLabel.setLayoutData(gd_label);

		fToggleDeadCode = new Button(baseComposite, SWT.CHECK);
		fToggleDeadCode.setText(Messages.CyclomaticComplexityView_Hide_Dead_Code);
		// Starts checked, so the content provider is told to show only the call graph's symbol set
		// from the first input onwards.
		fToggleDeadCode.setSelection(true);
		fToggleDeadCode.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		fToggleDeadCode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The refresh is posted asynchronously so the content provider sees the new flag
				// before the viewer re-queries its rows.
				cycloViewContentProvider.setShowOnlySymbolSet(fToggleDeadCode.getSelection());

				ThreadHelper.runInUiThreadAsync(() -> {
					fComplexityList.refresh();
				});
			}
		});

		final Text simpleFilter = new Text(baseComposite, SWT.SEARCH);
		simpleFilter.setMessage(Messages.CyclomaticComplexityView_Search_Function_Name);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(simpleFilter);

		// Case-sensitive substring match on the function name. While the filter text is non-empty,
		// elements that are not FunctionComplexity rows are hidden.
		ViewerFilter myFilter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {

				String filter = simpleFilter.getText();
				if (filter == null || filter.isEmpty()) {
					return true;
				}

				if (element instanceof FunctionComplexity) {
					FunctionComplexity fcyclo = (FunctionComplexity) element;
					return fcyclo.function.contains(filter);
				}

				return false;
			}
		};

		// Every key release re-runs the filter over the whole table, so typing filters live
		// without a separate apply step.
		simpleFilter.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				fComplexityList.refresh();
			}

			public void keyPressed(KeyEvent e) {
				// Not Necessary
			}
		});

		MCUPreferencesPlugin prefPlugin = MCUPreferencesPlugin.getDefault();
		IPreferenceStore store = prefPlugin.getPreferenceStore();
		// Any preference change resets the table input from the current list on the UI thread. The
		// disposed check covers a view that was closed before the async runnable executes.
		fPreferenceListener = event -> {

			ThreadHelper.runInUiThreadAsync(() -> {

				if (!fComplexityList.getTable().isDisposed()) {
					fComplexityList.setInput(funcComplexities.toArray(new FunctionComplexity[0]));
				}

			});
		};
		store.addPropertyChangeListener(fPreferenceListener);

		// SWT.VIRTUAL lets the table create items lazily, which matters for ELFs with many
		// functions.
		fComplexityList = new TableViewer(baseComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
		fComplexityList.setFilters(new ViewerFilter[] { myFilter });

		CycloViewLabelProvider cycloViewLabelProvider = new CycloViewLabelProvider();
		cycloViewContentProvider = new CycloViewContentProvider();
		LabelProviderBasedViewComparator viewComparator = new LabelProviderBasedViewComparator(cycloViewLabelProvider);

		final Table table = fComplexityList.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		TableColumn tblclmnFunction = this.createTableColumn(fComplexityList, table, SWT.NONE, 0, viewComparator);
		tblclmnFunction.setText(Messages.CyclomaticComplexityView_COLUMN_FUNCTION);
		tblclmnFunction.setWidth(250);

		TableColumn tblclmnLocation = this.createTableColumn(fComplexityList, table, SWT.NONE, 1, viewComparator);
		tblclmnLocation.setText(Messages.CyclomaticComplexityView_COLUMN_LOCATION);
		tblclmnLocation.setWidth(250);

		TableColumn tblclmnComplexity = createTableColumn(fComplexityList, table, SWT.NONE, 2, viewComparator);
		tblclmnComplexity.setText(Messages.CyclomaticComplexityView_COLUMN_COMPLEXITY);
		tblclmnComplexity.setWidth(250);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Column 2 differs from the initial column 0, so this selects the complexity column in
		// descending order, putting the most complex functions first.
		viewComparator.setColumn(2);

		cycloViewContentProvider.setShowOnlySymbolSet(fToggleDeadCode.getSelection());
		fComplexityList.setContentProvider(cycloViewContentProvider);
		fComplexityList.setLabelProvider(cycloViewLabelProvider);

		fComplexityList.setComparator(viewComparator);

		fComplexityList.addDoubleClickListener(doubleClickToOpenFile);

		// funcComplexities is still the empty initial list here, so the table starts empty until a
		// selection triggers inputChanged.
		fComplexityList.setInput(funcComplexities.toArray());

		IgnoreSelectionChangedAction actionIgnore = new IgnoreSelectionChangedAction(
				Messages.CyclomaticComplexityView_IGNORE_SELECTION_CHANGED);
		actionIgnore.setImageDescriptor(ImageDescriptor.createFromImage(SWTResourceManager.getOssImage("pin.gif"))); //$NON-NLS-1$
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager toolBarManager = bars.getToolBarManager();
		toolBarManager.add(actionIgnore);

		// Processes whatever is already selected so the view is filled when opened. With a null
		// part only the tree-selection branch can match.
		this.selectionChanged(null, this.getSite().getWorkbenchWindow().getSelectionService().getSelection());

		/* prepare for project explorer selection */
		statInstance = this;

		// Post-selection listeners are limited to the project explorer and the C editor, so
		// selections in other views never change the displayed ELF.
		getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(PROJECT_EXPLORER_ID, this);
		getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(C_EDITOR_ID, this);

		// POST_BUILD limits resource notifications to the end of builds, which is when the ELF and
		// the .cyclo files are regenerated.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_BUILD);

	}

	@Override
	public void dispose() {
		// Removes exactly the listeners added in createPartControl; otherwise the workbench would
		// keep calling into a disposed view.
		getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(PROJECT_EXPLORER_ID, this);
		getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(C_EDITOR_ID, this);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		MCUPreferencesPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(fPreferenceListener);
		super.dispose();
	}

	@Override
	public void setFocus() {
		// do nothing
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Reloads only when the build delta contains the displayed ELF. The file is captured
		// locally because fCurrentElf may change before the background task runs.
		if (fCurrentElf != null) {
			IResourceDelta delta = event.getDelta();
			if (delta != null) {
				IFile elfFile = fCurrentElf;
				IPath path = elfFile.getFullPath();
				if (path != null) {
					IResourceDelta our = delta.findMember(path);
					if (our != null) {
						/* reload file from scratch */
						ThreadHelper.runInBackground(() -> {
							inputChanged(elfFile);
						});
					}
				}
			}
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// For an editor, a reload happens only if no ELF is loaded yet or the editor's project
		// differs. Switching between files of the same project keeps the current ELF.
		if (part instanceof ITranslationUnitHolder) {
			ITranslationUnitHolder ith = (ITranslationUnitHolder) part;
			ITranslationUnit translationUnit = ith.getTranslationUnit();
			if (translationUnit != null) {
				IFile editorFile = translationUnit.getFile();
				if (editorFile != null) {
					IProject project = editorFile.getProject();
					if (fCurrentElf == null || (!fCurrentElf.getProject().equals(project))) {
						IFile file = getFile(project);
						ThreadHelper.runInBackground(() -> {
							inputChanged(file);
						});
						return;
					}
				}
			}
		} else if (selection instanceof ITreeSelection) {
			// Each selected element is reduced to an ELF file: a project or folder yields the
			// project's build artifact, and a binary yields its own resource. A file with an .elf
			// extension (any case) is used directly; any other file yields its project's artifact.
			ITreeSelection treeSel = (ITreeSelection) selection;
			Object element = treeSel.getFirstElement();
			IFile file = null;
			if (element instanceof IProject) {
				file = getFile((IProject) element);
			} else if (element instanceof IBinary) {
				file = getFile((IBinary) element);
			} else if (element instanceof IBinaryContainer) {
				file = getFile((IBinaryContainer) element);
			} else if (element instanceof IFolder) {
				file = getFile(((IFolder) element).getProject());
			} else if (element instanceof ICProject) {
				file = getFile(((ICProject) element).getProject());
			} else if (element instanceof ICElement) {
				ICProject cProject = ((ICElement) element).getCProject();
				if (cProject != null) {
					file = getFile(cProject.getProject());
				}
			} else if (element instanceof IArchive) {
				file = getFile((IArchive) element);
			} else if (element instanceof IArchiveContainer) {
				file = getFile((IArchiveContainer) element);
			} else if (element instanceof IFile) {
				String fileExt = ((IFile) element).getFileExtension();
				if (fileExt != null && fileExt.equalsIgnoreCase("elf")) { //$NON-NLS-1$
					file = (IFile) element;
				} else {
					file = getFile(((IFile) element).getProject());
				}
			}

			if (file != null) {
				IFile finalFile = file;

				ThreadHelper.runInBackground(() -> {
					inputChanged(finalFile);
				});

				return;
			}
		}
	}

	/**
	 * First resolves the artifact path from the default configuration's build macros; the empty
	 * string and space are the values used for undefined macros and as list delimiter. It returns
	 * the workspace file at that location if it exists, and otherwise falls back to the CDT binary
	 * container, then the archive container.
	 */
	private IFile getFile(final IProject project) {
		if (project == null) {
			return null;
		}
		final IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		if (buildInfo != null) {
			final IConfiguration active = buildInfo.getDefaultConfiguration();
			try {
				final String realFileName = ManagedBuildManager.getBuildMacroProvider().resolveValue(
						"${PWD}/${BuildArtifactFilePrefix}${BuildArtifactFileName}", "", " " //$NON-NLS-1$//$NON-NLS-2$
						, IBuildMacroProvider.CONTEXT_CONFIGURATION, active);

				final IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IPath location = Path.fromOSString(realFileName);
				// getFileForLocation returns null for locations outside the workspace, which is
				// why the null check comes before exists.
				IFile file = workspace.getRoot().getFileForLocation(location);
				if (file != null && file.exists()) {
					return file;
				}

			} catch (BuildMacroException e) {
				// Don't care
			}

			final ICProject cProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
			if (cProject != null) {
				IFile file = null;
				try {
					// The container is passed to the ICElement overload, so this succeeds only
					// when the container's underlying resource is itself a file.
					file = getFile(cProject.getBinaryContainer());
					if (file != null && file.exists()) {
						return file;
					}
				} catch (CModelException e) {
					// Don't care
				}

				try {
					file = getFile(cProject.getArchiveContainer());
					if (file != null && file.exists()) {
						return file;
					}
				} catch (CModelException e1) {
					// Don't care
				}
			}
		}
		return null;
	}

	/**
	 * Returns the element's resource only when it is a file. Folders, projects or a null resource
	 * give null, which callers treat as "no ELF".
	 */
	private IFile getFile(final ICElement element) {
		IResource res = element.getResource();
		if (res instanceof IFile) {
			return (IFile) res;
		}
		return null;
	}

	/**
	 * @param file
	 *            - ELF file to parse
	 */
	private void inputChanged(IFile file) {
		// Reload pipeline run off the UI thread: validate and de-duplicate, clear the table, parse
		// .cyclo files, build the call graph, then publish rows and a status label.
		synchronized (fInputChangedSyncObj) {
			if (!fHandleSelectionChanged) {
				return;
			}

			long t1 = System.currentTimeMillis();

			if (file == null || !file.exists()) {
				return;
			}

			/* prevent reload same file more often - local timestamp - hopefully ok over network */
			if (fCurrentElf != null && file.equals(fCurrentElf) && file.getLocalTimeStamp() == fLastTimestamp) {
				return;
			}

			// The current file and timestamp are recorded before the slow work, so a duplicate
			// request queued on the lock returns early once this run finishes.
			fCurrentElf = file;
			fLastTimestamp = file.getLocalTimeStamp();

			// Clearing synchronously guarantees that no rows from the previous ELF stay visible
			// while the new one is analysed.
			ThreadHelper.runInUiThreadSync(() -> {
				if (!fComplexityList.getTable().isDisposed()) {
					fComplexityList.setInput(new FunctionComplexity[0]);
				}
			});

			IProject project = file.getProject();
			if (project != null) {
				// Non-MCU projects get only an explanatory label and an empty table; no parsing or
				// disassembly is attempted.
				if (!ProjectHelper.isMCUProject(project.getName())) {
					setLabelText(file, " - " + Messages.CyclomaticComplexityView_onlyForArm); //$NON-NLS-1$
					return;
				}
			}

			setLabelText(file, " - " + Messages.CyclomaticComplexityView_progressAnalyzingSources); //$NON-NLS-1$

			/* .cyclo files are searched below the directory of the ELF */
			IPath buildDir = file.getLocation().removeLastSegments(1);
			File directory = buildDir.toFile();
			final CyclomaticComplexityParser p = new CyclomaticComplexityParser();
			// Every file ending in .cyclo anywhere below the ELF's directory is fed to one parser,
			// which accumulates entries across all files.
			FileUtils.findFilesRecursively(directory, Pattern.compile(".*\\.cyclo")) //$NON-NLS-1$
					.stream()
					/* find cyclo and parse contents */
					.forEach(path -> p.parseFile(buildDir, path));
			funcComplexities = p.getParsedComplexities();

			setLabelText(file, " - " + Messages.CyclomaticComplexityView_progressPresenting); //$NON-NLS-1$

			try {
				long subt1 = System.currentTimeMillis();
				// Failures from here on, including missing build info, are only traced. The table
				// is still filled with the parsed complexities afterwards.
				IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
				IConfiguration config = buildInfo.getDefaultConfiguration();
				Disassembler d = new Disassembler(config, fCurrentElf.getLocation().toOSString());

				long subt2 = System.currentTimeMillis();

				fCallGraph = CallGraph.fromInstructions(d.getInstrRecords());

				long subt3 = System.currentTimeMillis();

				// The call graph's symbol set is what the content provider uses when the dead-code
				// checkbox restricts rows to reachable symbols.
				cycloViewContentProvider.setSymbolSet(fCallGraph.getSymbolSet());

				TRACE("Cyclomatic Complexity inputChanged inspected in " + (subt2 - subt1) + "ms"); //$NON-NLS-1$//$NON-NLS-2$

				TRACE("Cyclomatic Complexity inputChanged created call graph in " //$NON-NLS-1$
						+ (subt3 - subt2) + "ms"); //$NON-NLS-1$

			} catch (Exception e) {
				TRACE("Cyclomatic Complexity failed to analyze input", e); //$NON-NLS-1$
			}

			// The final list is copied into an array on the UI thread. The disposed check covers a
			// view closed during analysis.
			ThreadHelper.runInUiThreadAsync(() -> {
				if (!fComplexityList.getTable().isDisposed()) {

					long ui1 = System.currentTimeMillis();

					fComplexityList.setInput(funcComplexities.toArray(new FunctionComplexity[0]));

					long ui2 = System.currentTimeMillis();

					TRACE("Cyclomatic Complexity inputChanged simple list ui update in " + (ui2 - ui1) + "ms"); //$NON-NLS-1$//$NON-NLS-2$

				}
			});

			StringBuilder sb = new StringBuilder();

			// The suffix stays empty when entries were found, so the label then shows only name,
			// directory and timestamp.
			if (this.funcComplexities == null || this.funcComplexities.isEmpty()) {
				sb.append(" - " + Messages.CyclomaticComlexityView_No_Cyclomatic_Complexity_information_found); //$NON-NLS-1$
			}

			setLabelText(file, sb.toString());

			long t2 = System.currentTimeMillis();

			TRACE("Cyclomatic Complexity inputChanged completed in " + (t2 - t1) + "ms"); //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	/**
	 * Show details at the top in the label
	 *
	 * @param file
	 *            ELF file
	 * @param text
	 *            extra text
	 */
	private void setLabelText(final IFile file, final String text) {
		// Builds the header on the UI thread as "name - /binDir - timestamp" followed by the
		// suffix. For a project at /ws/proj and ELF /ws/proj/Debug/app.elf, binDir is
		// "/proj/Debug", giving "app.elf - /proj/Debug - <timestamp>" plus the text.
		if (file == null || text == null) {
			return;
		}
		ThreadHelper.runInUiThreadAsync(() -> {

			String binDir = ""; //$NON-NLS-1$

			/* try to determine binary dir */
			IProject project = file.getProject();
			if (project != null) {
				IPath projLoc = project.getLocation();
				if (projLoc != null) {
					IPath projParentLoc = projLoc.removeLastSegments(1);
					IPath fileLoc = file.getLocation();
					if (fileLoc != null) {
						binDir = "/" + fileLoc.removeLastSegments(1).makeRelativeTo(projParentLoc); //$NON-NLS-1$
					}
				}
			}

			String label = file.getName() + " - " + binDir + " - " + //$NON-NLS-1$//$NON-NLS-2$
					DateFormat.getDateTimeInstance().format(new Date(file.getLocalTimeStamp())) + text;
			if (!this.fPathLabel.isDisposed()) {
				fPathLabel.setText(label);
			}
		});
	}

	public boolean getHandleSelectionChangedEvents() {
		return fHandleSelectionChanged;
	}

	/**
	 * Setting false makes inputChanged ignore every request, pinning the view on the currently
	 * shown ELF until it is set true again.
	 */
	public void setHandleSelectionChangedEvents(boolean handle) {
		fHandleSelectionChanged = handle;
	}

	/**
	 * Trace routine
	 *
	 * @param msg
	 *            message
	 * @param throwables
	 *            optional exceptions
	 */
	private void TRACE(String msg, Throwable... throwables) {
		// Only the first throwable is forwarded to the debug trace; any others passed are ignored.
		if (throwables.length == 0) {
			Activator.debugTrace("com.st.stm32cube.ide.mcu.cyclomaticcomplexity", msg); //$NON-NLS-1$
		} else {
			Activator.debugTrace("com.st.stm32cube.ide.mcu.cyclomaticcomplexity", throwables[0], msg); //$NON-NLS-1$
		}
	}
}
