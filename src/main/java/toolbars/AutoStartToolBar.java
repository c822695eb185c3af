package toolbars;

import core.DynamicGroupLayoutPanel;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Toolbar with an auto-start option, shared by the design and simulation toolbars
 */
public abstract class AutoStartToolBar extends AbstractToolBar {

    /** Tool tip for the auto-start option. */
    public static final String AUTO_START_TOOL_TIP =
            "Starts automatically (editable only when in a standby status: Ready, Stopped, or Not Ready)";

    /**
     * Both stay null until initAutoStartToolBarComponents runs.
     */
    protected JLabel autoStartLabel;
    protected JCheckBox autoStartCheckBox;

    /**
     * Create the panel
     */
    public AutoStartToolBar(String title) {
        super(title);
    }

    /**
     * Adds the auto-start label and checkbox to the given container, which may be this toolbar or
     * one of its sub-panels. Clicking the checkbox asks the toolbar to check its changes.
     */
    protected void initAutoStartToolBarComponents(DynamicGroupLayoutPanel container, boolean autoStart) {
        autoStartLabel = new JLabel("Auto start");
        autoStartLabel.setToolTipText(AUTO_START_TOOL_TIP);
        container.addComponent(autoStartLabel);
        container.addHorizontalGap(5);

        autoStartCheckBox = new JCheckBox();
        // setSelected fires no action event, so the initial value does not trigger
        // checkToolBarChanges.
        autoStartCheckBox.setSelected(autoStart);
        autoStartCheckBox.setToolTipText(AUTO_START_TOOL_TIP);
        // Only a click or doClick fires this; setAutoStartSelected relies on that to avoid a
        // check.
        autoStartCheckBox.addActionListener((e) -> checkToolBarChanges());
        container.addComponent(autoStartCheckBox);
    }

    /**
     * Returns null before initAutoStartToolBarComponents has run.
     */
    public JCheckBox getAutoStartCheckBox() {
        return autoStartCheckBox;
    }

    /**
     * Sets the checkbox without checking changes. The checkbox is null until
     * initAutoStartToolBarComponents has run, and the call is then ignored.
     */
    public void setAutoStartSelected(boolean autoStart) {
        if (autoStartCheckBox != null) {
            autoStartCheckBox.setSelected(autoStart);
        }
    }

    /**
     * Sets the checkbox and checks the toolbar changes, as a user click would.
     */
    public void changeAutoStart(boolean autoStart) {
        setAutoStartSelected(autoStart);
        // The checkbox is set first so the check sees the new value.
        checkToolBarChanges();
    }
}
