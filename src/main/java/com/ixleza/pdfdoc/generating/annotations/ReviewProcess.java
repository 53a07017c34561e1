package com.ixleza.pdfdoc.generating.annotations;

/**
 * A review workflow of markup annotations: its name and the names of its states.
 */
public abstract class ReviewProcess {
	/**
	 * The array is kept and handed out as given, not copied, so a change by a caller changes the
	 * process's states.
	 */
	private final String[] stateNames;

	protected ReviewProcess(String[] stateNames) {
		this.stateNames = stateNames;
	}

	public abstract String getProcessName();

	public final String[] getStateNames() {
		return stateNames;
	}
}
