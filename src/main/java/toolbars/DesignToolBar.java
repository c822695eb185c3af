/*
 * Builds the circuit design editor's toolbar and wires its controls to the application GUI, its
 * application controller and editing actions from the GEF library. Buttons for file handling,
 * deleting, reordering and printing come first, followed by a lock toggle, a zoom scale field and
 * a grid check box that write their values to the controller. The zoom field recolors itself while
 * typing but only commits on Enter or loss of focus. initToolbar copies the controller's current
 * state back into the controls.
 */
package toolbars;

import core.AbstractGui;
import core.ApplicationController;
import core.Element;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.tigris.gef.base.DeleteFromModelAction;
import org.tigris.gef.base.PrintAction;
import org.tigris.gef.base.ReorderAction;

import simGuis.NumberField;

/**
 * Toolbar of the circuit design editor
 */
public class DesignToolBar extends AutoStartToolBar {

    /**
     * Buttons are created as field initializers, before the constructor body runs; the file and
     * print buttons start enabled, while delete and the four reorder buttons start disabled until
     * enableSelectedActionButtons turns them on.
     */
    protected ToolBarButton newButton = new ToolBarButton(
            "New", "new.png", "newDisabled.png", "New circuit", true);
    protected ToolBarButton loadButton = new ToolBarButton(
            "Load", "open.png", "openDisabled.png", "Open and load circuit", true);
    protected ToolBarButton saveButton = new ToolBarButton(
            "Save", "save.png", "saveDisabled.png", "Save circuit", true);
    protected ToolBarButton saveAsButton = new ToolBarButton(
            "SaveAs", "saveAs.png", "saveAsDisabled.png", "Save circuit as", true);
    protected ToolBarButton deleteButton = new ToolBarButton(
            "Delete", "delete.png", "deleteDisabled.png", "Delete selected elements", false);
    protected ToolBarButton bringToFrontButton = new ToolBarButton(
            "Front ", "bringToFront.png", "bringToFrontDisabled.png", "Bring to front", false);
    protected ToolBarButton sendToBackButton = new ToolBarButton(
            "Back ", "sendToBack.png", "sendToBackDisabled.png", "Send to back", false);
    protected ToolBarButton bringForwardButton = new ToolBarButton(
            "Fwd", "bringForward.png", "bringForwardDisabled.png", "Bring forward", false);
    protected ToolBarButton sendBackwardButton = new ToolBarButton(
            "Bwd", "sendBackward.png", "sendBackwardDisabled.png", "Send backward", false);
    protected ToolBarButton printButton = new ToolBarButton(
            "Print", "print.png", "printDisabled.png", "Print circuit", true);
    protected ToggleButton lockButton;
    protected JTextField zoomScaleTextField;
    protected JCheckBox gridCheckBox;

    /**
     * Create the panel
     */
    public DesignToolBar(boolean autoStart) {
        super("Design toolbar");

        addComponent(newButton);
        addHorizontalGap(10);
        addComponent(loadButton);
        addHorizontalGap(10);
        addComponent(saveButton);
        addHorizontalGap(10);
        addComponent(saveAsButton);
        newButton.addActionListener((e) ->
                AbstractGui.applicationGui.newCircuit()
        );
        loadButton.addActionListener((e) ->
                AbstractGui.applicationGui.loadCircuit()
        );
        saveButton.addActionListener((e) ->
                AbstractGui.applicationGui.saveCircuit()
        );
        saveAsButton.addActionListener((e) ->
                AbstractGui.applicationGui.saveCircuitAs()
        );
        addHorizontalGap(20);

        addComponent(deleteButton);
        deleteButton.addActionListener(new DeleteFromModelAction(null));
        addHorizontalGap(20);
        addComponent(bringToFrontButton);
        addHorizontalGap(5);
        addComponent(sendToBackButton);
        addHorizontalGap(5);
        addComponent(bringForwardButton);
        addHorizontalGap(5);
        addComponent(sendBackwardButton);
        // reorder modes of the GEF ReorderAction
        bringToFrontButton.addActionListener(new ReorderAction(null, 2));
        sendToBackButton.addActionListener(new ReorderAction(null, 1));
        bringForwardButton.addActionListener(new ReorderAction(null, 4));
        sendBackwardButton.addActionListener(new ReorderAction(null, 3));
        addHorizontalGap(20);

        addComponent(printButton);
        printButton.addActionListener(new PrintAction());
        addHorizontalGap(20);

        // The toggle shows the unlocked icon normally and the locked icon when selected. Because
        // it is not focusable, clicking it does not pull focus out of the zoom field, so it does
        // not trigger that field's focusLost commit.
        lockButton = new ToggleButton(
                "Lock editor", "unlocked.png", "unlockedDisabled.png",
                "locked.png", "If locked, the circuit layout cannot be changed", true);
        lockButton.setFocusable(false);
        // Toggling both sets the controller's lock state and marks the circuit as changed, so the
        // lock state is treated as an edit of the circuit.
        lockButton.addActionListener((e) -> {
            AbstractGui.applicationGui.getApplicationController().setEditorLocked(lockButton.isSelected());
            AbstractGui.applicationGui.getApplicationController().markCircuitChanged();
        });
        addComponent(lockButton);
        addHorizontalGap(20);

        addLabel("Scale");
        // The field is initialized from the controller's current zoom scale.
        zoomScaleTextField = new NumberField(
                AbstractGui.applicationGui.getApplicationController().getZoomScale(), 10, 3, JTextField.RIGHT);
        // Every insert, removal or attribute change of the text reruns the check, so the field's
        // colors follow each keystroke; the controller's stored scale is not touched by typing.
        zoomScaleTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                checkZoomScaleChanges();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkZoomScaleChanges();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                checkZoomScaleChanges();
            }
        });
        // Enter and losing focus are the two ways a typed scale is committed; both go through
        // assumeNewZoomScale, which drops invalid values.
        zoomScaleTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        zoomScaleTextField.getActionMap().put("enter", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                assumeNewZoomScale();
            }
        });
        zoomScaleTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent focusEvent) {
            }

            @Override
            public void focusLost(FocusEvent focusEvent) {
                assumeNewZoomScale();
            }
        });
        addHorizontalGap(5);
        addComponent(zoomScaleTextField);
        addHorizontalGap(5);
        addLabel("%");

        // The grid starts checked here; initToolbar later overwrites that with the controller's
        // setting, and each click pushes the new state to the controller.
        gridCheckBox = new JCheckBox();
        gridCheckBox.setSelected(true);
        gridCheckBox.addActionListener((e) ->
                AbstractGui.applicationGui.getApplicationController().updateGridVisible(gridCheckBox.isSelected())
        );
        addHorizontalGap(20);
        addLabel("Grid");
        addHorizontalGap(5);
        addComponent(gridCheckBox);
        addHorizontalGap(20);

        initAutoStartToolBarComponents(this, autoStart);
    }

    @Override
    public void checkToolBarChanges() {
        AbstractGui.applicationGui.checkChanges();
    }

    /**
     * Delete and the four reorder buttons share one enabled state; passing false disables all
     * five.
     */
    public void enableSelectedActionButtons(boolean componentsSelected) {
        deleteButton.setEnabled(componentsSelected);
        bringToFrontButton.setEnabled(componentsSelected);
        sendToBackButton.setEnabled(componentsSelected);
        bringForwardButton.setEnabled(componentsSelected);
        sendBackwardButton.setEnabled(componentsSelected);
    }

    public void setLockButtonEnabled(boolean enabled) {
        lockButton.setEnabled(enabled);
    }

    /**
     * Reads the field as an int and hands it to the controller only when the controller accepts it
     * as valid. An invalid entry stays in the field and keeps its invalid coloring. After a commit
     * the recheck sees typed and stored values equal, so the field is recolored with changed set
     * to false.
     */
    public void assumeNewZoomScale() {
        int newZoomScale = AbstractGui.getIntTextField(zoomScaleTextField);
        if (AbstractGui.applicationGui.getApplicationController().isZoomScaleValid(newZoomScale)) {
            AbstractGui.applicationGui.getApplicationController().updateZoomScale(newZoomScale);
            checkZoomScaleChanges();
        }
    }

    /**
     * Setting the text fires the document listener, so the field's colors are rechecked against
     * the controller at once.
     */
    public void updateZoomScale(int newZoomScale) {
        zoomScaleTextField.setText(String.valueOf(newZoomScale));
    }

    /**
     * Passes checkComponentColors two flags: whether the typed value differs from the controller's
     * stored scale, and whether it is valid. For example, stored 100 and typed 150 that the
     * controller accepts gives changed true and valid true.
     */
    public void checkZoomScaleChanges() {
        ApplicationController applicationController = Element.getApplicationController();
        int newZoomScale = AbstractGui.getIntTextField(zoomScaleTextField);
        AbstractGui.checkComponentColors(
                zoomScaleTextField,
                applicationController.getZoomScale() != newZoomScale,
                applicationController.isZoomScaleValid(newZoomScale));
    }

    /**
     * Resyncs every control from the controller: selection buttons always start disabled, and the
     * lock toggle is enabled only for a non-empty circuit. Calling setSelected on the lock toggle
     * and grid box fires no action event, so loading these values does not write them back to the
     * controller or mark the circuit changed.
     */
    public void initToolbar() {
        ApplicationController applicationController = Element.getApplicationController();
        enableSelectedActionButtons(false);
        setLockButtonEnabled(!applicationController.isCircuitEmpty());
        lockButton.setSelected(applicationController.isEditorLocked());
        updateZoomScale(applicationController.getZoomScale());
        gridCheckBox.setSelected(applicationController.getGridVisible());
        setAutoStartSelected(applicationController.isAutoStart());
    }
}
