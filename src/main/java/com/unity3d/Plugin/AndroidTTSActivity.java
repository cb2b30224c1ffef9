/*
 * Exposes one shared Android TextToSpeech engine through static methods, so callers need no
 * instance of this activity. Init builds the engine, and its callback switches to US English and
 * records success in a static flag. Most other methods forward to the engine in mTts, so they need
 * Init to have run first and should wait for isEngineInitialized. onDestroy stops and releases the
 * engine.
 */
package com.unity3d.Plugin;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class AndroidTTSActivity extends Activity
{		
	/**
	 * Shared by all the static methods; Init replaces it and onDestroy releases it.
	 */
	public static TextToSpeech mTts;
	static final String[] texts = {"started", "Arrivederci! A presto.", "Menu principale"};
	public static boolean engineInitialized = false;
	public static int MY_DATA_CHECK_CODE = 1;

	public static void Init(Activity activity){
		 // The engine binds asynchronously, so callers must poll isEngineInitialized before
		 // speaking; the flag is set only when status reports success. An earlier engine is
		 // shut down first.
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
		// The match is case-sensitive: "english" or "inglese" selects US English, while "English"
		// or any other string falls through to the device default locale.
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
		String languages = ":";
		for(int i=0; i < locCodes.length; i++){
			// Any non-negative support level passes, so country and variant matches count too. A
			// display name repeats once per matching locale, which gives a result such as ":
			// English English Italian".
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
		// QUEUE_ADD plays the phrase after any phrases already queued.
		mTts.speak(phrase, TextToSpeech.QUEUE_ADD, null);
	}

	@Override
	protected void onDestroy(){
		if(mTts!=null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}
}
