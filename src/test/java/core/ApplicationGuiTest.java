/*
 * Drives the one main window shared by the whole test run, with every Swing access made through
 * Bench.edt and every asynchronous result waited for with Bench.await. Before each test the
 * program is started once and put back in the Design tab. The tests check the menu, the tabs, the
 * palette and the settings file, a font change that replaces AbstractGui.applicationGui with a new
 * window, a double click in the palette that opens the PDF manual at the module's section, and a
 * save question closed without an answer. Since later tests reuse the window and the configuration
 * file, each test puts back the settings or flags it changed.
 */
package core;

import static modules.Bench.await;
import static modules.Bench.components;
import static modules.Bench.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JSON.JsonObjectValue;
import JSON.SJsonParser;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import modules.Bench;

import org.icepdf.core.pobjects.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The main window as the program starts it: its parts, the settings file and the contextual help.
 * The window is shared with the other tests of the run, so the configuration file is wherever the
 * first of them pointed the user home.
 */
class ApplicationGuiTest {

	/**
	 * Reassigned in the settings test, because a font change builds a new window and the old one
	 * is hidden.
	 */
	ApplicationGui gui;

	@BeforeEach
	void start() throws Exception {
		// Bench.start launches the program only the first time, and later it only waits for the
		// window to show.
		Bench.start();
		gui = AbstractGui.applicationGui;
		edt(() -> {
			// A previous test may have left the Simulation tab active.
			gui.activateDesign();
			return null;
		});
	}

	@Test
	void startBuildsTheMainWindow() throws Exception {
		edt(() -> {
			JMenu menu = gui.getJMenuBar().getMenu(0);
			assertEquals("Settings About Exit", menu.getItem(0).getText() + " " + menu.getItem(1).getText() + " " + menu.getItem(2).getText());
			JTabbedPane tabs = gui.applicationTabbedPane;
			assertEquals("Design Simulation Help", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2));
			// The walk visits every node, category nodes included, and the filter keeps only the
			// module entries, which number 33 as in PaletteModulesTest.
			List<TreeNode> entries = Collections.list(((DefaultMutableTreeNode) gui.moduleTree.getModel().getRoot()).depthFirstEnumeration());
			assertEquals(33, entries.stream().filter(node -> ((DefaultMutableTreeNode) node).getUserObject() instanceof ModuleTreeNode).count());
			// isShowing is true only when the component and its ancestors are visible on a
			// displayed window, so this also shows that the Design tab is active.
			assertTrue(gui.designToolBar.isShowing() && gui.applicationController.isShowing() && gui.circuitInformationPanel.isShowing());
			return null;
		});
		// The configuration file is written at start, so it exists before any setting is changed.
		assertTrue(new File(ApplicationGui.SIMULATOR_CONFIGURATION_PATH_NAME).isFile());
	}

	@Test
	void settingsDialogSavesTheFileAndAFontChangeRebuildsTheWindow() throws Exception {
		edt(() -> {
			// Resetting and clearing first makes the AND dropped next the only module, so get(0)
			// finds it.
			gui.resetSimulatorSettings();
			gui.clearCircuit();
			return null;
		});
		Point position = edt(() -> {
			// The palette drop is reproduced by class name, and the position is kept to compare
			// after the window is rebuilt.
			gui.getApplicationController().createModuleFromDragAndDrop("modules.ModuleAND", new Point(400, 300));
			Module module = gui.getApplicationController().circuitModules.get(0);
			return new Point(module.getPositionX(), module.getPositionY());
		});
		// invokeLater does not wait for settings to return, so the test thread stays free to wait
		// for the dialog and operate it.
		SwingUtilities.invokeLater(gui::settings);
		await(() -> gui.configGuiApplicationSettings != null && gui.configGuiApplicationSettings.isShowing());
		edt(() -> {
			Container dialog = gui.configGuiApplicationSettings;
			// The font combo is the one of integers, the size combo is of floats
			components(dialog, JComboBox.class).stream().filter(combo -> combo.getItemAt(0) instanceof Integer).findFirst().get().setSelectedItem(2);
			components(dialog, AbstractButton.class).stream().filter(button -> "Apply & close".equals(button.getText())).findFirst().get().doClick();
			return null;
		});
		ApplicationGui old = gui;
		// The condition holds only once a different window has replaced the old one: the new one
		// showing and the old one hidden.
		await(() -> AbstractGui.applicationGui != old && AbstractGui.applicationGui.isShowing() && !old.isShowing());
		// configuration() parses the file again from disk, so this shows that the value was saved
		// and not only held in memory.
		assertEquals(2, configuration().getIntFieldValue(ApplicationGui.FIELD_FONT_SIZE_ADJUSTMENT));
		gui = AbstractGui.applicationGui;
		// The module placed before is still an unsaved change
		assertTrue(edt(gui.getApplicationController()::isCircuitChanged));
		// The circuit is carried over where it was, as the component size did not change
		Module module = gui.getApplicationController().circuitModules.get(0);
		assertEquals(position, new Point(module.getPositionX(), module.getPositionY()));
		// The file is read back as at the next start
		Method load = ApplicationGui.class.getDeclaredMethod("loadInitialSimulatorConfiguration");
		// loadInitialSimulatorConfiguration is private, so it is called through reflection, and it
		// returns true when the file was read.
		load.setAccessible(true);
		edt(() -> {
			assertTrue((Boolean) load.invoke(gui));
			assertEquals(2, gui.getFontSizeAdjustment());
			// Defaults are put back and saved, so later tests in the run start from the standard
			// font.
			gui.resetSimulatorSettings();
			gui.saveSimulatorConfigurationFile();
			return null;
		});
	}

	@Test
	void doubleClickOnAPaletteEntryOpensTheManualAtItsModule() throws Exception {
		for (String description : new String[] {"Toggle buttons", "NOT gate"}) {
			edt(() -> {
				gui.activateDesign();
				// Expanding a row adds its children below it, so getRowCount grows during the loop
				// and nested entries are reached in the same pass.
				for (int row = 0; row < gui.moduleTree.getRowCount(); row++) {
					gui.moduleTree.expandRow(row);
					Object node = ((DefaultMutableTreeNode) gui.moduleTree.getPathForRow(row).getLastPathComponent()).getUserObject();
					if (node instanceof ModuleTreeNode && ((ModuleTreeNode) node).getDescription().equals(description)) {
						gui.moduleTree.setSelectionRow(row);
						Rectangle bounds = gui.moduleTree.getRowBounds(row);
						// A click count of 2 with BUTTON1, five pixels inside the row's bounds,
						// stands for the user's double click.
						gui.moduleTree.dispatchEvent(new MouseEvent(gui.moduleTree, MouseEvent.MOUSE_CLICKED, 0, 0,
								bounds.x + 5, bounds.y + 5, 2, false, MouseEvent.BUTTON1));
					}
				}
				return null;
			});
			await(() -> gui.helpPdfReader.isHelpDocumentOpened());
			Document manual = gui.helpPdfReader.getDocument();
			int page = 0;
			// The first page whose text contains "Module " followed by the description is taken as
			// the section the viewer should reach.
			while (!manual.getPageText(page).toString().contains("Module " + description)) {
				page++;
			}
			// The page is copied into a final local so the lambda below can read it.
			int sectionPage = page;
			// The search clears itself once it has moved to the page
			await(() -> gui.helpPdfReader.getDocumentViewController().getCurrentPageIndex() == sectionPage
					&& gui.helpPdfReader.getDocumentSearchController().getSearchModel().getSearchTerms().isEmpty());
		}
	}

	@Test
	void closingTheSaveQuestionCancelsTheOperation() throws Exception {
		// Stays null until saveIfChanged returns, so the test thread can tell a pending call from
		// a finished one.
		AtomicReference<Boolean> goOn = new AtomicReference<>();
		edt(() -> {
			// Without a pending change, saveIfChanged would not ask at all.
			gui.getApplicationController().markCircuitChanged();
			return null;
		});
		// The call is queued instead of waited on, because it stays pending until the question is
		// answered.
		SwingUtilities.invokeLater(() -> goOn.set(gui.saveIfChanged()));
		await(() -> Arrays.stream(Window.getWindows()).anyMatch(ApplicationGuiTest::isSaveQuestion));
		edt(() -> {
			Window dialog = Arrays.stream(Window.getWindows()).filter(ApplicationGuiTest::isSaveQuestion).findFirst().get();
			// WINDOW_CLOSING is the event the window's close button sends.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		await(() -> goOn.get() != null);
		// false tells the caller to abandon the operation that asked to save.
		assertFalse(goOn.get());
		edt(() -> {
			// The flag is cleared so that no later test in the run is asked to save.
			gui.getApplicationController().clearCircuitChanged();
			return null;
		});
	}

	private static boolean isSaveQuestion(Window window) {
		// The question is recognised only as a showing JDialog titled Warning.
		return window instanceof JDialog && window.isShowing() && "Warning".equals(((JDialog) window).getTitle());
	}

	static JsonObjectValue configuration() throws Exception {
		// A fresh parser reads the file as it is now, and it is closed once the object has been
		// built from it.
		SJsonParser parser = new SJsonParser(new File(ApplicationGui.SIMULATOR_CONFIGURATION_PATH_NAME));
		JsonObjectValue configuration = new JsonObjectValue(parser);
		parser.close();
		return configuration;
	}
}
