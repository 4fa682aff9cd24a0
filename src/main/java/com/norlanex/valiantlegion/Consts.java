package com.norlanex.valiantlegion;

public class Consts
{
	public final static String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
 
	/**
	 * Separate from BuildConfig.DEBUG, which controls billing debug logging.
	 */
	public static final boolean DEBUG = true;
	
	/**
	 * Sender ID (also known as Project Number)
	 */
	public static final String SENDER_ID = "YOUR_SENDER_ID";
}
