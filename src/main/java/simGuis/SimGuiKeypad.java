package simGuis;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import modules.ModuleKeypad;

/**
 * Keypad GUI: a grid of keys, one line of keys per keypad line. A key connects its line to its
 * column while it is held down.
 */
public class SimGuiKeypad extends SimGuiModule {
    // Panel with the keys, rebuilt on each update since the layout may have changed
    private JPanel keysPanel;

    /**
     * Constructor.
     * @param module                The module associated with this simulator GUI.
     */
    public SimGuiKeypad(ModuleKeypad module) {
        super(module);
    }

    /**
     * Initialize simulator GUI components.
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        keysPanel = new JPanel();
        getMainPanel().addComponent(keysPanel);
    }

    /**
     * Gets the module associated with this simulator GUI.
     * @return                      The module associated with this simulator GUI.
     */
    @Override
    public ModuleKeypad getBaseModule() {
        return (ModuleKeypad)super.getBaseModule();
    }

    /**
     * Rebuilds the keys with the current keypad size, numbering, colors and sizes.
     */
    @Override
    public void updateGui() {
        ModuleKeypad keypad = getBaseModule();
        // There is one keypad line per element bit.
        int nLines = keypad.getElementNBits();
        int nColumns = keypad.getNColumns();
        int gap = applicationGui.realComponentSize(keypad.getKeyGap());
        // Any radix setting other than hexadecimal numbers the keys in decimal.
        int radix = keypad.getKeyNumberRadix().equals(HEXADECIMAL_RADIX) ? 16 : 10;
        // Old keys and their listeners are dropped before the new grid is filled.
        keysPanel.removeAll();
        // GridLayout fills cells row by row, which matches the line by line key numbers below.
        keysPanel.setLayout(new GridLayout(nLines, nColumns, gap, gap));
        for (int line = 0; line < nLines; line++) {
            for (int column = 0; column < nColumns; column++) {
                // Keys are numbered line by line, for example key 6 is line 1, column 2 with 4 columns.
                keysPanel.add(getNewKey(line, column, Integer.toString(line*nColumns + column, radix).toUpperCase()));
            }
        }
        super.updateGui();
    }

    /**
     * Gets a new key, which holds the simulator in long polling while it is pressed.
     * @param line                  The keypad line of the key.
     * @param column                The keypad column of the key.
     * @param keyNumber             The text of the key.
     * @return                      The key.
     */
    private JButton getNewKey(int line, int column, String keyNumber) {
        // The listeners capture this module and this line and column, so a key acts on the cell it
        // was built for.
        ModuleKeypad keypad = getBaseModule();
        JButton key = new JButton(keyNumber);
        key.setMargin(new Insets(0, 0, 0, 0));
        key.setPreferredSize(new RealDimension(keypad.getKeyWidth(), keypad.getKeyHeight()));
        // The default color is null, which leaves the look's own color.
        key.setBackground(BasicColors.getColor(keypad.getKeyColor()));
        key.setForeground(BasicColors.getColor(keypad.getKeyNumberColor()));
        key.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                keypad.setKeyPressed(line, column, true);
                // Each press begins one long polling occurrence and each release ends one, so the
                // simulator keeps polling while the key is held.
                getApplicationController().beginLongPollingOccurrence();
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                keypad.setKeyPressed(line, column, false);
                getApplicationController().endLongPollingOccurrence();
            }
        });
        return key;
    }
}
