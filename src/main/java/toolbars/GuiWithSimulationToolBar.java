package toolbars;

import core.ApplicationController;

import java.awt.event.ActionEvent;

/**
 * Window that holds a simulation toolbar: the application window or a module simulation GUI. The
 * toolbar forwards its buttons and checkbox changes to it.
 */
public interface GuiWithSimulationToolBar {

    ApplicationController getApplicationController();

    /**
     * Builds the toolbar for this window; implementers narrow the return type.
     */
    SimulationToolBar getNewSimulationToolBar();

    SimulationToolBar getSimulationToolBar();

    /**
     * True while the simulated element is in a standby status (Ready, Stopped or Not Ready), the
     * only time the auto-start and master options may be edited.
     */
    boolean isStandby();

    /**
     * Called when a toolbar option has been changed by the user.
     */
    void checkChanges();

    /**
     * Start takes no event, while stop and reset receive the toolbar's action event.
     */
    void startAction();

    void stopAction(ActionEvent evt);

    void resetAction(ActionEvent evt);
}
