/*
 * Adds step-over stepping and an optional side panel to the processor simulation window.
 * initComponents asks the getNewAdditionalPanelView hook for a panel and adds it to the main panel
 * if one is returned; moreAction then shows or hides it, resizes the window and tells the cache.
 * Step-over mode is a flag kept on the base module: stepSimulation clears it, stepOverSimulation
 * sets it from prepareForStepOver, and autoStepSimulation reads it to choose which kind of step to
 * take. Status and suspension changes reach the cache only when a panel exists.
 */
package simGuis;

import core.ModuleMultiClockCycleProcessor;
import core.SimulationStatusInformation;

import extensions.memories.ModuleExtensionDirectMappedCache;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import toolbars.SimulationToolBarMultiCycleProcessor;

public abstract class SimGuiModuleMultiCycleProcessor extends SimGuiModuleProcessor {
	
	/**
	 * Panel representing additional simulator interface information related to the processor.
	 */
	JPanel additionalPanel;

	public SimGuiModuleMultiCycleProcessor(ModuleMultiClockCycleProcessor module) {
		super(module);
	}

	@Override
	public ModuleMultiClockCycleProcessor getBaseModule() {
		return (ModuleMultiClockCycleProcessor) super.getBaseModule();
	}

	@Override
	public SimulationToolBarMultiCycleProcessor getNewSimulationToolBar() {
		return new SimulationToolBarMultiCycleProcessor(this);
	}

	@Override
	public SimulationToolBarMultiCycleProcessor getSimulationToolBar() {
		return (SimulationToolBarMultiCycleProcessor) super.getSimulationToolBar();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		
		// Create additional panel view
		additionalPanel = getNewAdditionalPanelView();
		if(additionalPanel != null)
			getMainPanel().add(additionalPanel, BorderLayout.AFTER_LINE_ENDS);
	}
	
	/**
	 * Returns null by default, so no panel is added and moreAction returns at once; subclasses
	 * override this to supply the panel.
	 */
	public JPanel getNewAdditionalPanelView() {
		return null;
	}

	@Override
	public void stepSimulation() {
		// Clearing the flag makes a following autoStepSimulation take plain steps instead of
		// step-over steps.
		getBaseModule().setStepOverMode(false);
		super.stepSimulation();
	}
	
	public void stepOverSimulation() {
		ModuleMultiClockCycleProcessor processor = getBaseModule();
		// autoStepSimulation keeps calling this method while the flag stays true.
		processor.setStepOverMode(processor.prepareForStepOver());
		super.stepSimulation();
	}

	@Override
	public void autoStepSimulation() {
		if(getBaseModule().isStepOverMode())
			stepOverSimulation();
		else
			super.autoStepSimulation();
	}

	public void pauseStepOverAction(ActionEvent evt) {
		// The button's name holds its state: while it is named "Pause" a press pauses the
		// simulation, otherwise the press performs a step over.
		if(getSimulationToolBar().getPauseStepOverButton().getName().equals("Pause"))
			pauseSimulation();
		else
			stepOverSimulation();
	}

	public void moreAction(ActionEvent evt, boolean selected) {
		if(additionalPanel == null)
			return;

		additionalPanel.setVisible(selected);
		
		int newWidth;
		if(selected) {
			// The width changes by the panel's preferred width: a 600 px window with a 200 px
			// panel becomes 800 px when the panel is shown and 600 px again when it is hidden.
			newWidth = this.getWidth() + (int) additionalPanel.getPreferredSize().getWidth();
		} else {
			newWidth = this.getWidth() - (int) additionalPanel.getPreferredSize().getWidth();
		}
		setPreferredSize(new Dimension(newWidth, this.getHeight()));
		
		updateSizeProgramFilePathScrollPane();
		
		// Notify the cache that its panel visibility changed
		ModuleExtensionDirectMappedCache cache = getBaseModule().getCache();
		if(cache != null)
			cache.cachePanelVisibilityChanged(getBaseModule().isRunning(), getBaseModule().isSuspended(), selected);

		updateGui();
	}
	
	public boolean isAdditionalPanelVisible() {
		return additionalPanel != null && additionalPanel.isVisible();
	}
	
	@Override
	public void statusHasChanged(SimulationStatusInformation.SimulationStatus oldStatus, SimulationStatusInformation.SimulationStatus newStatus) {
		ModuleExtensionDirectMappedCache cache = getBaseModule().getCache();
		if(cache != null && additionalPanel != null)
			cache.controlAccessesUpdateTimer(getBaseModule().isRunning(), oldStatus != SimulationStatusInformation.SimulationStatus.PAUSED, additionalPanel.isVisible());
		super.statusHasChanged(oldStatus, newStatus);
	}
	
	@Override
	public void setSuspended(boolean suspend) {
		super.setSuspended(suspend);
		// Suspension is passed on to the cache only while the panel is shown.
		if(additionalPanel != null && additionalPanel.isVisible()) {
			ModuleExtensionDirectMappedCache cache = getBaseModule().getCache();
			if(cache != null)
				cache.setSuspended(suspend);
		}
	}
}
