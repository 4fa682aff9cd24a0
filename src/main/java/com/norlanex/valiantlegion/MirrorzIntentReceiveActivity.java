/*
 * Intent receiver that stores incoming links under the ExecParameter preference key.
 */
package com.norlanex.valiantlegion;

public class MirrorzIntentReceiveActivity extends IntentReceiveActivity {
	public MirrorzIntentReceiveActivity(){
		super("ExecParameter");
	}
}
