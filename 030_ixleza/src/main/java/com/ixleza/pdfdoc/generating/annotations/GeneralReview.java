package com.ixleza.pdfdoc.generating.annotations;

/**
A review process with five states: None, Accepted, Rejected, Cancelled and Completed.
*/
public class GeneralReview extends ReviewProcess
{
	private static String[] stateNames = new String[]{decode(""),decode(""),decode(""),decode(""),decode("")};
	private final static String processName = decode("");

	// Reverses the XOR encoding of the stored strings.
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 97;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 46;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public GeneralReview()
        {
            super(stateNames);
        }
        
	//* <summary>
	//* Get the name of the state machine that this object represents
	//* </summary>
	@Override
	public String getProcessName()
	{
		return processName;
	}
	//* <summary>
	//* The index for None.
	//* </summary>
	public static int getNoneStateIndex ()
	{
		return 0;
	}
	//* <summary>
	//* The index for Accepted.
	//* </summary>
	public static int getAcceptedStateIndex ()
	{
		return 1;
	}
	//* <summary>
	//* The index for Rejected.
	//* </summary>
	public static int getRejectedStateIndex ()
	{
		return 2;
	}
	//* <summary>
	//* The index for Cancelled.
	//* </summary>
	public static int getCancelledStateIndex ()
	{
		return 3;
	}
	//* <summary>
	//* The index for Completed.
	//* </summary>
	public static int getCompletedStateIndex ()
	{
		return 4;
	}		
}
