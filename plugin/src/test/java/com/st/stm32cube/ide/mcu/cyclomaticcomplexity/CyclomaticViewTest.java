/*
 * Drives the cyclomatic complexity view through the live workbench and checks what it shows. Each
 * test builds three projects from the /demo classpath resources, opens the view, sends synthetic
 * SWT events to its widgets, then pumps the event loop with waitFor until the table or the status
 * label reaches the expected state. setUp reads the view's private table viewer by reflection, and
 * tearDown deletes every workspace project so each test starts clean. The demo data lists check
 * (complexity 100, main.c:6) and helper (12), and adds lost and unused once dead code is shown.
 */
package com.st.stm32cube.ide.mcu.cyclomaticcomplexity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.common.preferences.MCUPreferencesPlugin;
import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.preferences.CyclomaticPreferencePage;
import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.preferences.PreferenceConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The view's jobs, run in the workbench on the sample projects: demo (managed, with .cyclo data),
 * empty (managed, no .cyclo data) and plain (not managed)
 */
public class CyclomaticViewTest {

	private static final String VIEW_ID = "com.st.stm32cube.ide.mcu.cyclomaticcomplexity.CyclomaticView"; //$NON-NLS-1$

	/**
	 * Taken when the test instance is built, so the tests need a workbench with an active window.
	 */
	private final IWorkbenchPage fPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	private IProject fDemo;
	private IProject fEmpty;
	private IProject fPlain;
	private CyclomaticView fView;
	private Table fTable;
	private Label fLabel;

	@BeforeEach
	public void setUp() throws Exception {
		// Resets the ceiling, so a value stored by the preference page test does not leak into
		// later tests; that test expects the default "10".
		MCUPreferencesPlugin.getDefault().getPreferenceStore().setToDefault(PreferenceConstants.FILTER);
		fDemo = project("demo", true, true); //$NON-NLS-1$
		fEmpty = project("empty", true, false); //$NON-NLS-1$
		fPlain = project("plain", false, false); //$NON-NLS-1$
		// Showing the view creates it if needed; the cast fails if the id maps to another class.
		fView = (CyclomaticView) fPage.showView(VIEW_ID);
		// Reads a private field by reflection, so renaming fComplexityList in the view breaks
		// every test here.
		Field list = CyclomaticView.class.getDeclaredField("fComplexityList"); //$NON-NLS-1$
		list.setAccessible(true);
		fTable = ((TableViewer) list.get(fView)).getTable();
		// The first Label found depth-first under the table's parent is taken as the status label;
		// a Label placed earlier in the tree would be picked instead.
		fLabel = find(fTable.getParent(), Label.class).get(0);
	}

	@AfterEach
	public void tearDown() throws Exception {
		fPage.closeAllEditors(false);
		fPage.hideView(fView);
		// Force-deletes every project and its files, not only the three built here.
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, null);
		}
	}

	@Test
	public void showsTheComplexitiesOfTheSelectedProject() {
		showDemo();
		// The label must read "<elf> - <folder> - " followed by text without a hyphen.
		waitFor(() -> fLabel.getText().matches("demo\\.elf - /demo/Debug - [^-]+")); //$NON-NLS-1$
		TableItem first = fTable.getItem(0);
		// Check's location "main.c:6" is the source and line joined by the label provider.
		assertEquals(List.of("check", "main.c:6", "100"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				List.of(first.getText(0), first.getText(1), first.getText(2)));
	}

	@Test
	public void saysWhenNoCycloDataIsBelowTheElf() {
		select(fEmpty);
		// Empty is managed but has no main.cyclo under Debug, so the label ends with the
		// no-information text.
		waitFor(() -> fLabel.getText().endsWith(
				" - " + Messages.CyclomaticComlexityView_No_Cyclomatic_Complexity_information_found)); //$NON-NLS-1$
		assertTrue(fLabel.getText().startsWith("empty.elf - /empty/Debug - ")); //$NON-NLS-1$
	}

	@Test
	public void refusesTheElfOfAProjectThatIsNotManaged() {
		// Plain has no .cproject, so its ELF is refused and the table stays empty.
		select(fPlain.getFile("Debug/plain.elf")); //$NON-NLS-1$
		waitFor(() -> fLabel.getText().endsWith(" - " + Messages.CyclomaticComplexityView_onlyForArm)); //$NON-NLS-1$
		assertEquals(0, fTable.getItemCount());
	}

	@Test
	public void sortsByTheClickedColumnInNaturalOrder() {
		showDemo();
		// 100 before 12 only when the numbers are compared by value
		assertEquals(List.of("check", "helper"), rows()); //$NON-NLS-1$ //$NON-NLS-2$
		// Clicking the complexity column puts helper (12) before check (100).
		fTable.getColumn(2).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("helper", "check"), rows()); //$NON-NLS-1$ //$NON-NLS-2$
		// Each click on the function column flips the order: the first lists helper first, the
		// second check first.
		fTable.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("helper", "check"), rows()); //$NON-NLS-1$ //$NON-NLS-2$
		fTable.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("check", "helper"), rows()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void searchKeepsTheFunctionsWhoseNameHoldsTheText() {
		showDemo();
		Text search = find(fTable.getParent(), Text.class).get(0);
		search.setText("eck"); //$NON-NLS-1$
		// The key-up event is sent because setText raises no key event of its own.
		search.notifyListeners(SWT.KeyUp, new Event());
		assertEquals(List.of("check"), rows()); //$NON-NLS-1$
		// "Eck" matches nothing, so the name match is case-sensitive.
		search.setText("Eck"); //$NON-NLS-1$
		search.notifyListeners(SWT.KeyUp, new Event());
		assertEquals(List.of(), rows());
	}

	@Test
	public void hidesTheFunctionsThatAreNotInTheElf() {
		showDemo();
		uncheckHideDeadCode();
		// Lost and unused are not in the ELF's symbol set, so they show only with dead code shown.
		assertEquals(List.of("check", "lost", "unused", "helper"), rows()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void doubleClickOpensTheSourceAtTheFunctionsLine() {
		showDemo();
		doubleClick(0);
		ITextEditor editor = (ITextEditor) fPage.getActiveEditor();
		assertEquals(fDemo.getFile("Core/Src/main.c"), editor.getEditorInput().getAdapter(IFile.class)); //$NON-NLS-1$
		assertEquals(5, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());
	}

	@Test
	public void doubleClickOnAFunctionWithoutSourceTellsItWasNotFound() {
		showDemo();
		uncheckHideDeadCode();
		List<String> dialog = new ArrayList<>();
		// Queued before the double-click, because the dialog is modal: the click does not return
		// until it closes, and the queued runnable runs in the dialog's event loop.
		closeDialog(dialog, 100);
		// With dead code shown, row 1 is lost, which has no source in the workspace.
		doubleClick(1);
		assertEquals(Messages.CyclomaticComplexityView_UnableToFindSymbol, dialog.get(0));
		// The message names the symbol, here "lost".
		assertTrue(dialog.contains("The symbol lost was not found in your workspace"), dialog.toString()); //$NON-NLS-1$
	}

	@Test
	public void pinKeepsTheViewOnItsElf() {
		showDemo();
		// The pin is taken to be the first item of the view's toolbar.
		IAction pin = ((ActionContributionItem) fView.getViewSite().getActionBars().getToolBarManager().getItems()[0])
				.getAction();
		pin.setChecked(true);
		// setChecked then run mimics a click; run reads the checked state and turns selection
		// handling off.
		pin.run();
		select(fEmpty);
		// The label must still not show empty.elf after two seconds.
		assertFalse(waitFor(() -> fLabel.getText().startsWith("empty.elf"), 2000)); //$NON-NLS-1$
		pin.setChecked(false);
		pin.run();
		// Once unpinned, selecting empty's Debug folder switches the view to empty.elf.
		select(fEmpty.getFolder("Debug")); //$NON-NLS-1$
		waitFor(() -> fLabel.getText().startsWith("empty.elf")); //$NON-NLS-1$
	}

	@Test
	public void reloadsWhenABuildChangesTheElf() throws Exception {
		showDemo();
		// The new .cyclo data lists only check, now with complexity 50.
		fDemo.getFile("Debug/Core/Src/main.cyclo").setContents( //$NON-NLS-1$
				new ByteArrayInputStream("main.c:6:5:check\t50\n".getBytes()), true, false, null); //$NON-NLS-1$
		IFile elf = fDemo.getFile("Debug/demo.elf"); //$NON-NLS-1$
		// Rewrites the ELF with its own bytes so it counts as changed when the build runs.
		elf.setContents(new ByteArrayInputStream(elf.getContents().readAllBytes()), true, false, null);
		ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		// Helper is gone because the rewritten .cyclo data no longer lists it.
		waitFor(() -> rows().size() == 1 && fTable.getItem(0).getText(2).equals("50")); //$NON-NLS-1$
		// Once closed, the view follows neither builds nor selections.
		fPage.hideView(fView);
		Field complexities = CyclomaticView.class.getDeclaredField("funcComplexities"); //$NON-NLS-1$
		complexities.setAccessible(true);
		Object shown = complexities.get(fView);
		elf.setContents(new ByteArrayInputStream(elf.getContents().readAllBytes()), true, false, null);
		ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		select(fEmpty);
		// Pumps events for two seconds so any late reaction to the build or selection can happen.
		waitFor(() -> false, 2000);
		// Same object, so neither the build nor the selection replaced the list after the view
		// closed.
		assertSame(shown, complexities.get(fView));
	}

	@Test
	public void caretInACFileOfAnotherProjectSwitchesToItsElf() throws Exception {
		showDemo();
		ITextEditor editor = (ITextEditor) IDE.openEditor(fPage, fEmpty.getFile("Core/Src/main.c")); //$NON-NLS-1$
		// Moving the caret to offset 20 of empty's main.c gives a text selection in another
		// project's C file.
		editor.selectAndReveal(20, 0);
		waitFor(() -> fLabel.getText().startsWith("empty.elf")); //$NON-NLS-1$
	}

	@Test
	public void preferencePageCeilingRelistsTheTable() {
		showDemo();
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, CyclomaticPreferencePage.PAGE_ID,
				null, null);
		// Non-blocking, so the test goes on while the dialog is open.
		dialog.setBlockOnOpen(false);
		dialog.open();
		CyclomaticPreferencePage page = (CyclomaticPreferencePage) dialog.getSelectedPage();
		Text ceiling = find((Composite) page.getControl(), Text.class).get(0);
		assertEquals("10", ceiling.getText()); //$NON-NLS-1$
		// A non-numeric ceiling makes the page invalid.
		ceiling.setText("ten"); //$NON-NLS-1$
		ceiling.notifyListeners(SWT.KeyUp, new Event());
		assertFalse(page.isValid());
		// 13 leaves out helper (12); 12 keeps it.
		for (String value : List.of("13", "12")) { //$NON-NLS-1$ //$NON-NLS-2$
			ceiling.setText(value);
			ceiling.notifyListeners(SWT.KeyUp, new Event());
			assertTrue(page.isValid());
			// Stores the value, which the view is expected to pick up and relist.
			page.performOk();
			// Under the ceiling is left out, at the ceiling stays.
			waitFor(() -> rows().equals(value.equals("13") ? List.of("check") : List.of("check", "helper"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		dialog.close();
	}

	@Test
	public void tracesTheAnalysisOnlyWhileDebugging() throws Exception {
		BundleContext context = Activator.getDefault().getBundle().getBundleContext();
		DebugOptions options = context.getService(context.getServiceReference(DebugOptions.class));
		File trace = File.createTempFile("trace", ".log"); //$NON-NLS-1$ //$NON-NLS-2$
		// The platform trace is written to a temporary file so the test can read it.
		options.setFile(trace);
		options.setDebugEnabled(true);
		try {
			showDemo();
			// The analyses run one after the other, so demo's has ended once plain's label shows.
			select(fPlain.getFile("Debug/plain.elf")); //$NON-NLS-1$
			waitFor(() -> fLabel.getText().startsWith("plain.elf")); //$NON-NLS-1$
			// The bundle's "/debug" option is not yet on, so the analysis wrote no trace.
			assertFalse(Files.readString(trace.toPath()).contains("Cyclomatic Complexity")); //$NON-NLS-1$
			// "<symbolic name>/debug" is the option that Activator.debugTrace reads.
			options.setOption(Activator.getDefault().getBundle().getSymbolicName() + "/debug", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			showDemo();
			waitFor(() -> read(trace).contains("Cyclomatic Complexity inputChanged completed in ")); //$NON-NLS-1$
		} finally {
			// Runs even when an assertion fails, so later tests do not trace to the file.
			options.setDebugEnabled(false);
			options.setFile(null);
		}
	}

	/**
	 * Managed adds an empty .cproject; every project gets main.c and a copy of demo.elf named
	 * <name>.elf, and cyclo adds main.cyclo under Debug.
	 */
	private static IProject project(String name, boolean managed, boolean cyclo) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		if (managed) {
			create(project.getFile(".cproject"), null); //$NON-NLS-1$
		}
		create(project.getFile("Core/Src/main.c"), "main.c"); //$NON-NLS-1$ //$NON-NLS-2$
		create(project.getFile("Debug/" + name + ".elf"), "demo.elf"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (cyclo) {
			create(project.getFile("Debug/Core/Src/main.cyclo"), "main.cyclo"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return project;
	}

	private static void create(IFile file, String resource) throws Exception {
		// Creates each missing parent folder in turn: "Debug/Core/Src/main.cyclo" gives Debug,
		// Debug/Core and Debug/Core/Src.
		for (int i = 1; i < file.getProjectRelativePath().segmentCount(); i++) {
			IFolder folder = file.getProject().getFolder(file.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
		}
		// A null resource gives an empty file; otherwise the content is copied from
		// /demo/<resource> on the classpath.
		file.create(resource == null ? new ByteArrayInputStream(new byte[0])
				: CyclomaticViewTest.class.getResourceAsStream("/demo/" + resource), true, null); //$NON-NLS-1$
	}

	private void showDemo() {
		select(fDemo);
		// With dead code hidden, demo shows only check and helper.
		waitFor(() -> rows().equals(List.of("check", "helper"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void select(IResource resource) {
		// Selecting in the Project Explorer is how the tests change the workbench selection.
		try {
			((ISetSelectionTarget) fPage.showView(IPageLayout.ID_PROJECT_EXPLORER, null, IWorkbenchPage.VIEW_CREATE))
					.selectReveal(new StructuredSelection(resource));
		} catch (Exception e) {
			// Checked exceptions become a test failure.
			throw new AssertionError(e);
		}
	}

	private void uncheckHideDeadCode() {
		// The first Button under the table's parent is taken as the hide-dead-code check box.
		Button hide = find(fTable.getParent(), Button.class).get(0);
		hide.setSelection(false);
		// setSelection raises no event, so the Selection event is sent by hand.
		hide.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> rows().size() == 4);
	}

	private void doubleClick(int row) {
		fTable.setSelection(row);
		Event event = new Event();
		event.item = fTable.getItem(row);
		// A DefaultSelection event that carries the row's item stands for a double-click.
		fTable.notifyListeners(SWT.DefaultSelection, event);
	}

	/**
	 * Close the dialog that a double-click opens, once it shows, keeping its title and texts
	 */
	private void closeDialog(List<String> texts, int tries) {
		Display.getDefault().asyncExec(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.getText().equals(Messages.CyclomaticComplexityView_UnableToFindSymbol)) {
					texts.add(shell.getText());
					texts.addAll(find(shell, Label.class).stream().map(Label::getText).collect(Collectors.toList()));
					shell.close();
					return;
				}
			}
			// Queues itself again up to tries times; if the dialog never shows, texts stays empty
			// and the caller's get(0) fails.
			if (tries > 0) {
				closeDialog(texts, tries - 1);
			}
		});
	}

	private List<String> rows() {
		// Function names in the order the table now shows them.
		return Arrays.stream(fTable.getItems()).map(item -> item.getText(0)).collect(Collectors.toList());
	}

	private static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (Exception e) {
			// A missing or unreadable trace reads as empty, so the poll keeps going.
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Searches depth-first through nested composites, so results follow the widget tree order.
	 */
	private static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	private static void waitFor(BooleanSupplier condition) {
		// Twenty seconds, enough for the view's background analysis; a timeout fails the test.
		assertTrue(waitFor(condition, 20000), "timed out"); //$NON-NLS-1$
	}

	/**
	 * Run the event loop until the condition holds or the time is up
	 */
	private static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Display.getCurrent is null off the UI thread, so waitFor must run on it.
			if (!Display.getCurrent().readAndDispatch()) {
				// No event was pending, so it sleeps 5 ms (5,000,000 ns) instead of spinning.
				LockSupport.parkNanos(5000000);
			}
		}
		return true;
	}
}
