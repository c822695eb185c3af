/*
 * Provides the shared base for the application's toolbar panels: an opaque, gray group-layout
 * panel with scaled outer spacing, plus a plain button class and a toggle button class. Both
 * button classes are configured through one static routine, setupButton, so their text, icons,
 * tooltip, flat border and text placement match. Icons are all looked up in the same image group.
 * Concrete toolbars must supply checkToolBarChanges.
 */
package toolbars;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Globals;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * This class is responsible for the toolbars used in the GUIs
 */
public abstract class AbstractToolBar extends DynamicGroupLayoutPanel implements Globals {

    /**
     * Image group name passed to getImageIcon for every toolbar icon lookup: enabled, disabled and
     * selected icons.
     */
    protected static final String TOOLBAR_BUTTONS = "toolbarButtons";

    /**
     * Create the panel
     */
    public AbstractToolBar(String toolBarTitle) {
        super(false, true, toolBarTitle);
        setBorderPadding(false);
        // Opacity is needed for the gray background set next to be painted at all, since Swing
        // leaves a non-opaque component's background unfilled.
        setOpaque(true);
        setBackground(AbstractGui.BACKGROUND_GRAY);
    }

    /**
     * Overridden Insets, which create a context-independent empty space around
     * the main panel
     *
     * @return inset object corresponding to certain number of pixels around the
     * panel
     */
    @Override
    public Insets getInsets() {
        // The insets are recomputed on each call through realComponentSize, so the 20, 15, 10 and
        // 15 pixel margins (top, left, bottom, right) follow the GUI's current scaling instead of
        // being fixed once.
        return new Insets(
                AbstractGui.applicationGui.realComponentSize(20),
                AbstractGui.applicationGui.realComponentSize(15),
                AbstractGui.applicationGui.realComponentSize(10),
                AbstractGui.applicationGui.realComponentSize(15));
    }

    /**
     * Applies one common look to any AbstractButton, whether a plain or a toggle button, which
     * lets both nested classes share it.
     */
    static void setupButton(AbstractButton button, String name, String enabledIcon,
                                    String disabledIcon, String toolTip, boolean enabled) {
        // A null name leaves the button's existing text and component name as they are, so a
        // button can be icon-only.
        if (name != null) {
            button.setText(name);
            button.setName(name);
        }
        // When the lookup yields null the icon is not replaced, and any icon set earlier stays;
        // the disabled icon below is handled the same way.
        ImageIcon imageIcon = AbstractGui.applicationGui.getImageIcon(TOOLBAR_BUTTONS, enabledIcon);
        if (imageIcon != null) {
            button.setIcon(imageIcon);
        }
        imageIcon = AbstractGui.applicationGui.getImageIcon(TOOLBAR_BUTTONS, disabledIcon);
        if (imageIcon != null) {
            button.setDisabledIcon(imageIcon);
        }
        button.setToolTipText(toolTip);
        // Zero margin and a one-pixel empty border keep the button tight around its icon and
        // label, without a raised frame.
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        button.setBackground(AbstractGui.BACKGROUND_GRAY);
        // Text is placed centered underneath the icon rather than beside it.
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setEnabled(enabled);
    }

    /**
     * Plain toolbar button; the no-argument constructor leaves it unconfigured so setup can be
     * called later.
     */
    static public class ToolBarButton extends JButton {
        public ToolBarButton(String name, String enabledIcon, String disabledIcon,
                             String toolTip, boolean enabled) {
            setup(name, enabledIcon, disabledIcon, toolTip, enabled);
        }

        public ToolBarButton() {
        }

        public void setup(String name, String enabledIcon, String disabledIcon, String toolTip,
                          boolean enabled) {
            setupButton(this, name, enabledIcon, disabledIcon, toolTip, enabled);
        }
    }

    /**
     * Toggle variant that also takes an icon for the selected state; its setup method, unlike the
     * full constructor, does not set that selected icon.
     */
    static public class ToggleButton extends JToggleButton {
        public ToggleButton(String name, String enabledIcon, String disabledIcon,
                String selectedIcon, String toolTip, boolean enabled) {
            setupButton(this, name, enabledIcon, disabledIcon, toolTip, enabled);
            ImageIcon imageIcon = AbstractGui.applicationGui.getImageIcon(TOOLBAR_BUTTONS, selectedIcon);
            if (imageIcon != null) {
                setSelectedIcon(imageIcon);
            }
        }

        public ToggleButton() {
        }

        public void setup(String name, String enabledIcon, String disabledIcon, String toolTip,
                          boolean enabled) {
            setupButton(this, name, enabledIcon, disabledIcon, toolTip, enabled);
        }
    }

    /**
     * Abstract function to check the values in the toolbar fields for changes
     */
    public abstract void checkToolBarChanges();
}
