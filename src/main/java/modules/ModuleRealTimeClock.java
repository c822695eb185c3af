/*
 * Drives a clock output pin from a background thread that measures wall-clock time. The pin rises
 * at the start of each period and falls once half the period has elapsed. startModuleWithToolBar
 * calls startClock, which either creates a daemon thread running getClockTask or wakes a thread
 * already parked on clockThreadLock. Pause and suspend requests set clockPaused and interrupt the
 * thread so it parks on the lock, while stop requests interrupt and join it. The thread and its
 * callers share clockEnabled, clockPaused, stepMode, elapsedTimeNanos and remainingTimeMillis, and
 * the thread feeds elapsed time and cycle counts to the GUI.
 */
package modules;

import JSON.JsonObjectValue;

import core.ModuleWithInternalClock;
import core.SimulationStatusInformation;

import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import javax.swing.SwingUtilities;

public class ModuleRealTimeClock extends ModuleAbstractClock  {
	
	
	
	/**
	 * Periods are in milliseconds, because the clock task compares them with elapsed nanoseconds
	 * divided by 1,000,000.
	 */
	private static final int DEFAULT_REAL_TIME_CLOCK_PERIOD = 1000;
	private static final int MIN_REAL_TIME_CLOCK_PERIOD = 100;
	private static final String MODULE_REAL_TIME_CLOCK_NAME = "Real-time clock";
	
	
	protected Thread realTimeClockThread;
	/**
	 * Nanoseconds accumulated in the current period; set to 0 at each rising edge and when the
	 * task ends.
	 */
	protected long elapsedTimeNanos;
	/**
	 * Monitor the clock thread waits on while paused; startClock notifies it to resume.
	 */
	public Object clockThreadLock;
	/**
	 * Milliseconds left in the current period, recomputed after every sleep as clockPeriod minus
	 * elapsed time and never below 0.
	 */
	int remainingTimeMillis;


	public ModuleRealTimeClock(String moduleName, boolean placeable,
			boolean containsCircuitSimGui, int clockPeriod) {
		
		super(moduleName, placeable, containsCircuitSimGui, clockPeriod);
		
	}
	
	
	
	public ModuleRealTimeClock() {
		
		this(MODULE_REAL_TIME_CLOCK_NAME, true, false, DEFAULT_REAL_TIME_CLOCK_PERIOD);
	
	}
	
	public ModuleRealTimeClock(JsonObjectValue moduleJSON) throws SJsonParserException {
		
		super (moduleJSON);
		
	}
	
	
	
	@Override
	protected void initTransientData() {
		
		super.initTransientData();
		
		// Threads and clock flags
		
		this.realTimeClockThread = null;
		
		// The lock must exist before startClock or the task synchronize on it; resetSim keeps the
		// existing lock.
		this.clockThreadLock = new Object();
		
		this.clockPaused = false;
		
		this.elapsedTimeNanos = 0;
		
		this.remainingTimeMillis = this.clockPeriod;
		
	}
	
	
	
	@Override 
	public void resetSim() {
		
		super.resetSim();
		
		//Threads and clock flags
		
		this.realTimeClockThread = null;
			
		this.clockPaused = false;
		
		this.elapsedTimeNanos = 0;
		
		this.remainingTimeMillis = this.clockPeriod;
			
	}



	@Override
	public void prepareAndStartElement(boolean resuming) {
		
		super.prepareAndStartElement(resuming);
		
	}


	
	@Override
	public void startModuleWithToolBar(boolean enableModuleThread) {
		
		super.startModuleWithToolBar(enableModuleThread);
		
		this.startClock(enableModuleThread);
		
	}
	
	
	
	/**
	 * Each outer pass is one period, and each inner pass sleeps at most 100 ms, so pauses, stops
	 * and GUI elapsed-time updates take effect within that slice.
	 */
	protected Runnable getClockTask() {
		
	    return () -> {
	    	
	        long markTimeNanos = System.nanoTime();
	        
	        this.clockEnabled = true;
	        
	        this.clockPaused = false;
	        
	        this.changeClockValueNow(0);
	        
	        while(this.clockEnabled) {
	        
	        	this.remainingTimeMillis = this.clockPeriod;
	        	
	        	tickLoop: while (this.remainingTimeMillis > 0 && this.clockEnabled) {
	            	
	    	        // An interrupt from pauseClock leaves clockEnabled set, so the loop carries on
	    	        // and parks in the wait on the next pass; only a cleared clockEnabled breaks
	    	        // out.
	    	        try {
	    	        	
	    	        	synchronized(this.clockThreadLock) {
	    	        		
	    	        		// The condition is rechecked after every wake or interrupt, so the
	    	        		// thread leaves only when unpaused or when clockEnabled is cleared.
	    	        		while (this.clockEnabled && this.clockPaused) {
	    	        			
	    	        			try {this.clockThreadLock.wait();} catch (InterruptedException e) {}
	    	        			
	    	        		}
	    	        		
	    	        	}
	       
	    	        	if (this.clockEnabled) {
	    	        		
	    	        		//Rising edge at the start of the period, falling edge once half of the period has elapsed
	    	        		
	    	        		if (this.remainingTimeMillis == this.clockPeriod && !this.isClockUp()) {
	    	        			
	    	        			// The half-period test for the falling edge measures from this
	    	        			// rising edge.
	    	        			this.elapsedTimeNanos = 0;
	    	        			
	    	        			this.changeClockValueNow(1);
	    	        			
	    	        		} else {if (this.elapsedTimeNanos/1000000 >= this.clockPeriod >>> 1 && this.isClockUp()) {
	    	        			
	    	        			this.changeClockValueNow(0);
	    	        			
	    	        		}};
	        	        
	    	        		// With period 1000 and the clock up, remaining 520 gives min(20, 100)
	    	        		// = 20, ending the sleep at the half period; once low, remaining 500
	    	        		// gives 100.
	    	        		int sleepTimeMillis = Math.min(this.remainingTimeMillis - (this.isClockUp() ? this.clockPeriod >>> 1 : 0), 100);
	    	        					
	    	        		// The mark is reset after any pause wait, so time spent paused is kept
	    	        		// out of elapsedTimeNanos.
	    	        		markTimeNanos = System.nanoTime();
	        			
	    	        		if (sleepTimeMillis > 0) Thread.sleep(sleepTimeMillis);
	    	        		
	    	        	}
	    	        
	    	        }  catch(InterruptedException e) {if (!this.clockEnabled) {break tickLoop;}}
	            	
	    	        // This also runs after an interrupted sleep, so the part of a sleep that did
	    	        // pass still counts.
	    	        this.elapsedTimeNanos += System.nanoTime() - markTimeNanos;
	    	        
	        		// Elapsed 1003 ms in a 1000 ms period gives max(0, -3) = 0, which ends the
	        		// inner loop.
	        		this.remainingTimeMillis = Math.max(0, this.clockPeriod - (int)(this.elapsedTimeNanos/1000000));
	        		
	        		if (this.getTrueSimGui() != null) this.getSimGui().showElapsedTime(this.clockPeriod - this.remainingTimeMillis);
	            	
	        	}
	        	
	        	if (this.clockEnabled) {
	        		
	        		// A cycle counts only when the period ran to its end with the clock still
	        		// enabled.
	        		this.cycles++;
	        		
			    	if (this.getTrueSimGui() != null) {
			    		
						// The cycle counter is redrawn on the Swing event thread.
						SwingUtilities.invokeLater(() -> this.getSimGui().updateCycles());
						
			    	}
	        		
	        	}
	        	
	        	
	        	if (this.stepMode || !this.clockEnabled) {
	        	
		    		if (this.stepMode) {
	
		    			// In step mode the thread pauses itself after one full cycle, leaving the
		    			// output low, and waits at the start of the next period.
		    			this.clockPaused = true;
		    			
		    			this.stepMode = false;
		    			
		    			this.changeClockValueNow(0);
		    			
		    			this.setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
		    			
		    			if (this.isCurrentSimulationMaster()) {this.applicationController.suspendModulesWithToolBar(this);}
		        	}
	        	
	        	}
	        	
	        //End of while(this.clockEnabled)
	        }
	        
	        // Leaves the output low once the loop ends; the stop or reset that ended it clears the thread reference.
	        this.changeClockValueNow(0);

	        // Leaves the elapsed time at 0, so getElapsedTime reads 0 after the thread ends.
	        this.elapsedTimeNanos = 0;
	        
	    };
	    
	}
	
	
	
	@Override
	public void setNextClockEvent() {
		
		return; //The method has no effect on this implementation of the clock module 
		
	}
	
	
	
	/**
	 * With enableModuleThread true, the existing thread is woken instead of a new one being
	 * created; in step mode a full low period is re-armed first.
	 */
	protected void startClock(boolean enableModuleThread) {
		
		this.clockEnabled = true;
		
		this.clockPaused = false;
		
		if (enableModuleThread) {
			
			if (this.stepMode) {
				
				this.remainingTimeMillis = this.clockPeriod;
				
				this.changeClockValueNow(0);
				
			}
				
			// The clock thread is the waiter on this lock.
			synchronized(this.clockThreadLock) {this.clockThreadLock.notify();}
			
		} else {
			
			// A daemon thread does not keep the JVM alive.
			this.realTimeClockThread = new Thread(this.getClockTask());
			
			this.realTimeClockThread.setDaemon(true);
			
			this.realTimeClockThread.start();
		}

	}
			
	
		
	@Override
	protected void stopClock() {
		
		super.stopClock();
		
   		if (this.realTimeClockThread != null) {
   			
    		//Wait for a while to ensure that the clock fully stops 
   			this.realTimeClockThread.interrupt();
   			
    		// The join waits at most 500 ms, and the reference is cleared whether or not the
    		// thread has ended.
    		try {this.realTimeClockThread.join(500L);} catch (InterruptedException e1) {}
    		
    		this.realTimeClockThread = null;
    	
   		}
		
    }

	
	
   	protected void pauseClock() {
		
		if (this.realTimeClockThread != null)
   			
   		{
			
			// The flag is set before the interrupt, so the woken thread finds clockPaused and
			// waits on the lock.
			this.clockPaused = true;
			
			this.realTimeClockThread.interrupt();
			
			}
	
	}

   		
	
	@Override
	public int getMinimumPeriod() {return ModuleRealTimeClock.MIN_REAL_TIME_CLOCK_PERIOD;}
	
	
	
	@Override
	public int getDefaultPeriod() {return ModuleRealTimeClock.DEFAULT_REAL_TIME_CLOCK_PERIOD;}
	
	
	
	@Override
	public ModuleWithInternalClock.ClockPeriodUnitsTypes getClockPeriodUnits() {return ModuleWithInternalClock.ClockPeriodUnitsTypes.REAL_TIME_UNITS;}
	
	
	
	@Override
	public synchronized long getElapsedTime() {

		// The result is clamped to the period: elapsed 1040 ms with period 1000 returns 1000.
		return (this.elapsedTimeNanos/1000000 > this.clockPeriod? this.clockPeriod : this.elapsedTimeNanos/1000000);
		
	}
	
	
	
	@Override
	public synchronized void update() throws SException {
		
		//Nothing to do in this implementation of the clock module, the algorithm gets managed in another thread of execution
		
	}

	
	
	@Override
	public void clockHasChanged(int clockState) throws SException {
		
		// The pin is set immediately, at the moment the clock thread changes the value.
		this.clockOutPin.setPinValueNow(clockState);
		
	}
	
	
	
	@Override
	public void beginPauseRequest(PauseOperationEvent event) {

		this.pauseClock();
		
		super.beginPauseRequest(event);
		
	}



	@Override 
	public void whenPauseRequestFinishes(PauseOperationEvent event, boolean result) {
		
		super.whenPauseRequestFinishes(event, result);
		
	}
	
	
	
	@Override
	public void beginSuspendRequest(SuspendOperationEvent event) {
		
		this.pauseClock();
		
		super.beginSuspendRequest(event);
		
	}
	
	
	
	@Override
	public void whenSuspendRequestFinishes(SuspendOperationEvent event, boolean result) {
		
		super.whenSuspendRequestFinishes(event, result);
		
	}
	
	
	
	@Override
	public void beginStopRequest(StopOperationEvent event) {

		this.stopClock();

		super.beginStopRequest(event);

	}
	
	
	
	@Override	
	public void whenStopRequestFinishes(StopOperationEvent event, boolean result) {

		super.whenStopRequestFinishes(event, result);
		
	}
	

}
