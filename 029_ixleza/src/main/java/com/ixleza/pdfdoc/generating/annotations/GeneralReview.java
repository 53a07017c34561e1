package com.ixleza.pdfdoc.generating.annotations;

/**
 * Represents a review process with a single state-set with five possible
 * states.
 */
public class GeneralReview extends ReviewProcess {
	private static String[] stateNames = new String[] { "", "",
			"", "", "" };
	private static final String processName = "".intern();

	/**
	 * Initializes a new instance of the GeneralReview class.
	 */
	public GeneralReview() {
		super(stateNames);
	}

	/**
	 * Gets the name of the process.
	 */
	@Override
	public String getProcessName() {
		return processName;
	}

	/**
	 * Gets the index of the 'None' state, where no action has yet been taken
	 * by a reviewer.
	 * 
	 * @return The index of the pre-review state.
	 */
	public static int getNoneStateIndex() {
		return 0;
	}

	/**
	 * Gets the index of the 'Accepted' state.
	 * 
	 * @return The index of the accepted state.
	 */
	public static int getAcceptedStateIndex() {
		return 1;
	}

	/**
	 * Gets the index of the 'Rejected' state.
	 * 
	 * @return The index of the rejected state.
	 */
	public static int getRejectedStateIndex() {
		return 2;
	}

	/**
	 * Gets the index of the 'Cancelled' state.
	 * 
	 * @return The index of the cancelled state.
	 */
	public static int getCancelledStateIndex() {
		return 3;
	}

	/**
	 * Gets the index of the 'Completed' state.
	 * 
	 * @return The index of the completed state.
	 */
	public static int getCompletedStateIndex() {
		return 4;
	}
}
