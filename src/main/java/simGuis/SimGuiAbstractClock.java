/*
 * Provides the settings panel for a clock module, where the user edits the clock period and
 * watches the count of completed cycles and the time elapsed in the current cycle. initComponents
 * builds these fields, and refreshGuiComponents copies the module's values into them. The period
 * text is compared, validated and committed by checkChanges, areThereChanges, areChangesValid and
 * updateElementData, each checking it against the module's minimum period before deferring to the
 * superclass. While suspended, the period field is read-only.
 */
package simGuis;

import core.DynamicGroupLayoutPanel;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import modules.ModuleAbstractClock;

import toolbars.SimulationToolBarModule;

public class SimGuiAbstractClock extends SimGuiModuleToolBar {
            
   private static final String START_CLOCK_BUTTON_TOOL_TIP = "Start or resume clock";
   private static final String RESTART_CLOCK_BUTTON_TOOL_TIP = "Restart clock";
   private static final String RESUME_CLOCK_BUTTON_TOOL_TIP = "Resume clock";
   private static final String PAUSE_CLOCK_BUTTON_TOOL_TIP = "Pause clock";
   private static final String ONE_SHOT_CLOCK_BUTTON_TOOL_TIP = "One shot clock cycle";
   private static final String STOP_CLOCK_BUTTON_TOOL_TIP = "Stop clock";
   private static final String RESET_CLOCK_BUTTON_TOOL_TIP = "Reset clock";

   protected JTextField periodTextField;
   protected JLabel periodLabel, periodUnitsLabel;
   protected JLabel cyclesLabel;
   protected JTextField cyclesTextField;
   protected DynamicGroupLayoutPanel timeStatusGroup;
   protected JLabel elapsedTimeTextLabel;
   protected JTextField elapsedTimeTextField;

   public SimGuiAbstractClock( ModuleAbstractClock module) {
      super( module, false);
   }

   @Override public ModuleAbstractClock getBaseModule() {
      return (ModuleAbstractClock) super.getBaseModule();
   }

   @Override
   public SimulationToolBarModule getNewSimulationToolBar() {
      // The seven tool tip strings are passed by position, so their order must match the
      // SimulationToolBarModule constructor's parameter order.
      return new SimulationToolBarModule( this, START_CLOCK_BUTTON_TOOL_TIP, RESTART_CLOCK_BUTTON_TOOL_TIP, STOP_CLOCK_BUTTON_TOOL_TIP, 
                                             RESET_CLOCK_BUTTON_TOOL_TIP, ONE_SHOT_CLOCK_BUTTON_TOOL_TIP, PAUSE_CLOCK_BUTTON_TOOL_TIP, 
                                             RESUME_CLOCK_BUTTON_TOOL_TIP);
   }
   
   @Override
   protected boolean hasApplyCancelPanel() {
      return true;
   }

   @Override
   protected void initComponents() {
      super.initComponents(); 
      // The minimum period is read only once here, so this label keeps the value it had when the
      // components were built.
      periodLabel = new JLabel( "Clock period (>= " + getBaseModule().getMinimumPeriod() + ")");
      periodTextField = createCheckedDecimalField( 6, JTextField.RIGHT);
      periodUnitsLabel = new JLabel( getBaseModule().getClockPeriodUnits().getClockPeriodUnitsName());
      getMainPanel().addComponent( periodLabel);
      getMainPanel().addComponent( periodTextField, 80);
      getMainPanel().addComponent( periodUnitsLabel);
      getMainPanel().gotoNextLine();

      cyclesLabel = new JLabel( "Cycles:");
      cyclesLabel.setToolTipText( "Number of completed clock cycles until now");
      cyclesTextField = new JTextField();
      cyclesTextField.setEditable( false);
      cyclesTextField.setHorizontalAlignment( JTextField.RIGHT);
      cyclesTextField.setToolTipText( cyclesLabel.getToolTipText());
      getMainPanel().addComponent( cyclesLabel);
      getMainPanel().addComponent( cyclesTextField, 80);

      getMainPanel().addHorizontalSeparator();
      timeStatusGroup = new DynamicGroupLayoutPanel( false, true, false);
      elapsedTimeTextLabel = new JLabel( "Elapsed:");
      elapsedTimeTextLabel.setToolTipText( "Elapsed time in this clock cycle until now");
      elapsedTimeTextField = new JTextField();
      elapsedTimeTextField.setEditable( false);
      elapsedTimeTextField.setHorizontalAlignment( JTextField.RIGHT);
      elapsedTimeTextField.setToolTipText( elapsedTimeTextLabel.getToolTipText());
      timeStatusGroup.addComponent( elapsedTimeTextLabel);
      timeStatusGroup.addComponent( elapsedTimeTextField, 80);
      getMainPanel().addComponent( timeStatusGroup);
   }

   @Override 
   public void updateGui() {
      // Module values are loaded into the fields before the superclass update runs.
      refreshGuiComponents( true);
      super.updateGui(); 
   }

   @Override
   public void refreshGuiComponents( boolean fullRefresh) {
      // Overwrites the period field with the module's value, so a typed but unapplied period is
      // lost on every refresh.
      periodTextField.setText( String.valueOf( getBaseModule().getClockPeriod()));
      updateCycles();
      showElapsedTime( getBaseModule().getElapsedTime());
   }

   @Override
   public void setSuspended( boolean suspend) {
      super.setSuspended( suspend);
      // A suspended panel blocks period edits by making the field read-only.
      periodTextField.setEditable( !suspend);
   }

   @Override
   public void cancelGuiChanges() {
      periodTextField.setText( String.valueOf( getBaseModule().getClockPeriod()));
      super.cancelGuiChanges();
   }

   @Override
   public boolean updateElementData() {
      ModuleAbstractClock module;

      module = getBaseModule();
      // Commits the period only when the text passes the minimum-period check; for example, with a
      // minimum of 10 and text 5 it returns false without calling the superclass, so nothing is
      // applied.
      if ( isValidIntTextField( periodTextField, getBaseModule().getMinimumPeriod())) {
         module.setClockPeriod( getIntTextField( periodTextField));
         return super.updateElementData();
      }

      return false; 
   }

   public void updateCycles() {
      cyclesTextField.setText( String.valueOf( getBaseModule().getCycles()));
   }

   public void showElapsedTime( long elapsedTime) {
      // The update is queued on the Swing event thread, so callers on other threads are allowed,
      // but the field changes only after this method returns.
      SwingUtilities.invokeLater( () -> {
         timeStatusGroup.setVisible( true);
         elapsedTimeTextField.setText( String.valueOf( elapsedTime));
      });
   }

   public void hideElapsedTime() {
      timeStatusGroup.setVisible( false);
   }

   @Override
   public void resetSimGui() {
      super.resetSimGui();
      // After a reset the elapsed-time group is shown again with a value of 0.
      showElapsedTime( (long) 0);
   }
   
   protected boolean hasPeriodChanged() {
      int currentPeriod;

      currentPeriod = getIntTextField( periodTextField);

      // Only a positive period that differs from the module's counts as a change; for example,
      // with a module period of 100, the text 100 gives false, 250 gives true, and 0 gives false.
      return ( currentPeriod > 0 && getBaseModule().getClockPeriod() != currentPeriod);
   }

   @Override
   public void checkChanges() {
      checkComponentColors( periodTextField, hasPeriodChanged(), isValidIntTextField( periodTextField, getBaseModule().getMinimumPeriod()));
      super.checkChanges();
   }

   @Override
   public boolean areThereChanges() {
      return hasPeriodChanged() || super.areThereChanges();
   }

   @Override
   protected boolean areChangesValid() {
      // Empty text is rejected before any numeric parsing.
      if ( periodTextField.getText().equals( "")) 
         return false;
      if ( !isValidIntTextField( periodTextField, getBaseModule().getMinimumPeriod())) 
         return false;
      else
         return super.areChangesValid() && getIntTextField( periodTextField) >= getBaseModule().getMinimumPeriod();
   }
}
