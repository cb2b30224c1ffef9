/*
 * Wraps a single Android TextToSpeech engine, kept in a static field, behind static calls such as
 * Speak, Stop and setLanguage. Init creates the engine, and binding finishes later in a callback
 * that selects US English and sets engineInitialized from the status, so calls should wait for
 * isEngineInitialized. The pitch and rate setters return the engine's status codes unchanged.
 */
package com.unity3d.Plugins;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class AndroidTTSActivity extends Activity
{		
	public static TextToSpeech mTts;
	static final String[] texts = {"started", "Arrivederci! A presto.", "Menu principale"};
	/**
	 * Set from the init callback's status and read by isEngineInitialized.
	 */
	public static boolean engineInitialized = false;
	public static int MY_DATA_CHECK_CODE = 1;

	public static void Init(Activity activity){
		 // Binding completes later in onInit; the flag is set only on success. An earlier engine
		 // is shut down first.
		 if(mTts!=null) {
			 mTts.shutdown();
		 }
		 mTts = new TextToSpeech(activity,
			new TextToSpeech.OnInitListener()
			{
				    public void onInit(int status)
					{
					mTts.setLanguage(Locale.US);
					engineInitialized = status == TextToSpeech.SUCCESS;

					}
			}
		);	
	}

	public static int setPitch (float pitch){
		return mTts.setPitch(pitch);		
	}
	
	public static int setSpeechRate (float rate){
		return mTts.setSpeechRate(rate);		
	}

	public static boolean isEngineInitialized(){
		return engineInitialized;
	}
	
	public static int isLanguageAvailable (Locale loc){
		return mTts.isLanguageAvailable(loc);
	}
	
	public static int setLanguage (String language){
		// returned unchanged when the requested language is already set
		int res = -3;
		// Only these exact lowercase words pick US English; anything else, including the empty
		// string, picks Locale.getDefault().
		if(language.contentEquals("inglese")||language.contentEquals("english")) {

			Log.d("TTSengine.setLanguage","inglese "+ language + " called");
			if (mTts.getLanguage() != Locale.US){
	              res = mTts.setLanguage(Locale.US);
	        }	
		} else {

			Log.d("TTSengine.setLanguage","default "+ language + " called");
	        if(mTts.getLanguage() != Locale.getDefault()){
	            
	            res = mTts.setLanguage(Locale.getDefault());
	        }
		}
		return res;
	}
	
	public static String getLanguage (){
	return 	mTts.getLanguage().getDisplayLanguage();
	}
	
	public static String getAllLanguages () {
		Locale[] locCodes = Locale.getAvailableLocales();
		// Starts with a colon and adds a space plus a display name for each supported locale, such
		// as ": English Italian"; if no locale is supported the result is just ":".
		String languages = ":";
		for(int i=0; i < locCodes.length; i++){
			if(mTts.isLanguageAvailable(locCodes[i]) >=  TextToSpeech.LANG_AVAILABLE){
				languages+=" "+locCodes[i].getDisplayLanguage() ;
			}	
		}
		return languages;		
	}
	
	
	public static void Stop (){
		mTts.stop();		
	}	
		
	public static boolean isSpeaking (){
		if(mTts.isSpeaking()) {
			return true;
		} else {
			return false;		
		}
	}
		
	public static void Speak (String phrase){
		mTts.speak(phrase, TextToSpeech.QUEUE_ADD, null);
	}

	@Override
	protected void onDestroy(){
		if(mTts!=null) {
			// Stopping first drops any queued speech before the engine is shut down and released.
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}
}
