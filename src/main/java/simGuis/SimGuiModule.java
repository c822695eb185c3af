package simGuis;

import core.AbstractGui;
import core.Globals;
import core.ModuleExtension;
import core.ModuleWithSimGui;

import java.util.Vector;

/**
 * Class representing a graphic user interface regarding an abstract module
 */
@SuppressWarnings("serial")
public abstract class SimGuiModule extends AbstractGui {

	public SimGuiModule(ModuleWithSimGui module, boolean horizontallyCentered, boolean verticallyCentered, boolean centeredWhenResizing) {
		super(module, false, horizontallyCentered, verticallyCentered, centeredWhenResizing);
	}

	public SimGuiModule(ModuleWithSimGui module) {
		// The default layout centres the window horizontally and keeps it centred when resized.
		this(module, true, false, true);
	}

	public ModuleWithSimGui getBaseModule() {
		return (ModuleWithSimGui) getBaseElement();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

        // Init the panels corresponding to possible module extensions
		Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
		// A module without extensions may return a null vector, so every extension loop checks for
		// it first.
		if(extensionVector != null)
			for(ModuleExtension extension : extensionVector)
				extension.initExtensionSimComponents(this);
	}
	
	public void updateAbsoluteLocation() {
		setAbsoluteLocation(getBaseModule().getSimGuiXRelative(), getBaseModule().getSimGuiYRelative(), false);
	}
	
	/**
	 * Update the visibility of the simulation GUI store somewhere in the modules, since it is only important in simulation context
	 * @param becomeVisible to update the simulation visibility
	 */
	public void setVisibleInSimulation(boolean becomeVisible) {
		getBaseModule().setSimGuiVisibleInSimulation(becomeVisible);
	}
	
	@Override
	public void setVisible(boolean becomeVisible) {
		// If opening the GUI in simulation time
		if(getApplicationController().getApplicationMode() == Globals.ApplicationMode.SIMULATION)
			setVisibleInSimulation(becomeVisible); // Update visibility
		
		super.setVisible(becomeVisible);
	}
	
	/**
	 * Closes the module's simulation GUI by hiding it without changing its visibility in simulation.
	 */
	public void closeSimGui() {
		// Hide the GUI
		super.setVisible(false);
	}

	@Override
	public void updateGui() {
		// Set the title of the window according to the name of the module
		setTitle(getBaseModule().getName());
		
		// Update GUI location
		updateAbsoluteLocation();

		// Updates the corresponding panels of the possible module extensions
		Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
		if(extensionVector != null)
			for(ModuleExtension extension : extensionVector)
				extension.updateExtensionSimGui();

		// Extensions are refreshed before the base update, and refreshGuiComponents runs last so
		// that subclasses see the final state.
		super.updateGui();
		
		refreshGuiComponents(true); // ensure all components are updated
	}

	/**
	 * Does nothing here; subclasses can override it.
	 */
	public void refreshGuiComponents(boolean ensureUpdate) {
	}
	
	@Override
	public void cancelGuiChanges() {

		// Cancels changes memorized in the possible module extensions
		Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
		if(extensionVector != null)
			for(ModuleExtension extension : extensionVector)
				extension.cancelExtensionSimGuiChanges();
	}
	
	public void resetSimGui() {
		// Reset GUI of the possible module extensions
		Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
		if(extensionVector != null)
			for(ModuleExtension extension : extensionVector)
				extension.resetExtensionSimGui();
	}

	@Override
	protected boolean updateElementData() {
		// Updates possible module extensions to render changes in existing components
		Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
		if(extensionVector != null)
			for(ModuleExtension extension : extensionVector)
				extension.updateExtensionSimData();

		return super.updateElementData();
	}
	
	@Override
	public void checkChanges() {
		// Checks for changes to the possible module extensions
		Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
		if(extensionVector != null)
			for(ModuleExtension extension : extensionVector)
				extension.checkExtensionSimChanges();
		
		super.checkChanges();
	}
	
	@Override
	protected boolean areThereChanges() {
		boolean extensionsChanged = false;
		// Checks if the extensions detected any changes
		Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
		if(extensionVector != null)
			for(ModuleExtension extension : extensionVector)
				extensionsChanged = extensionsChanged || extension.areThereExtensionSimChanges();
		return super.areThereChanges() || extensionsChanged;
	}
	
	@Override
	protected boolean areChangesValid() {
		boolean extensionChangesValid = true;
		// Checks if the new changes in the possible extensions are allowed
		Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
		if(extensionVector != null)
			for(ModuleExtension extension : extensionVector)
				extensionChangesValid = extensionChangesValid && extension.areExtensionSimChangesValid();
		return super.areChangesValid() && extensionChangesValid;
	}
}
