/*
 * Saves the data URI of an incoming VIEW intent in the app's private shared preferences, under a
 * key chosen by the subclass, then starts AndroidPlugin and finishes itself. Any other action
 * stores an empty string. Pressing back does nothing while this activity is shown.
 */
package com.norlanex.valiantlegion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.onevcat.uniwebview.AndroidPlugin;

import java.lang.ref.WeakReference;

public class IntentReceiveActivity extends Activity {
	public IntentReceiveActivity(String sharedPreferencesKey){
		super();
		this.sharedPreferencesKey = sharedPreferencesKey;
	}
    private String sharedPreferencesKey;
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
        Context context = this.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String intentStr = "";
        if(android.content.Intent.ACTION_VIEW.equals(getIntent().getAction())){
        	intentStr = getIntent().getData().toString();
        }
        // The same key is written on every launch, so an earlier link is replaced, or cleared when
        // the action is not VIEW.
        editor.putString(sharedPreferencesKey, intentStr);
		// commit writes synchronously, so the value is saved before the next activity is started
		// and can read it.
		editor.commit();
		
		mThisActivity = new WeakReference<Activity>(this);

		// The move happens about 10 ms later, through the static handler below.
		mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);
	}
	
	private static WeakReference<Activity> mThisActivity;
	
	// Moves on to the web view activity shortly after the intent was stored
	private static Handler mMoveActivityHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// The weak reference is empty once this activity has been collected, and then nothing
			// is launched.
			if(mThisActivity.get() != null){
				Intent i = new Intent(mThisActivity.get().getApplication(), AndroidPlugin.class);
		    	mThisActivity.get().startActivity(i);
		    	mThisActivity.get().finish();
			}
		}
	};
	
	@Override
	public void onBackPressed() {
	}
}
