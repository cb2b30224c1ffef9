/*
 * Tests the static text-to-speech plug-in AndroidTTSActivity on Robolectric's TextToSpeech shadow,
 * with Host.TextToSpeechEngine added through @Config. Init makes the engine mTts, and
 * Host.engineReady is called on it before any use. Later calls speak, set languages and list them
 * through that one static engine. Destroying an AndroidTTSActivity built afterwards stops and
 * shuts that engine down. The com.unity3d.Plugin copy of the class must list languages the same
 * way.
 */
package com.unity3d.Plugins;

import unity.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TextToSpeechEngine.class)
public class AndroidTTSActivityTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void speaksInEnglishAndShutsTheEngineDownWithTheActivity() {
        AndroidTTSActivity.Init(activity);
        Host.engineReady(AndroidTTSActivity.mTts);
        assertTrue(AndroidTTSActivity.isEngineInitialized());
        assertEquals("English", AndroidTTSActivity.getLanguage());

        AndroidTTSActivity.Speak("Menu principale");
        ShadowTextToSpeech engine = shadowOf(AndroidTTSActivity.mTts);
        assertEquals("Menu principale", engine.getLastSpokenText());
        // QUEUE_ADD puts the text after anything already being spoken instead of cutting it off.
        assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());

        Robolectric.buildActivity(AndroidTTSActivity.class).setup().destroy();
        assertTrue(engine.isStopped() && engine.isShutdown());
    }

    @Test
    public void englishIsSetOnlyWhenAnotherLanguageIsSetAndOtherWordsSetTheDefault() {
        AndroidTTSActivity.Init(activity);
        Host.engineReady(AndroidTTSActivity.mTts);
        assertEquals(-3, AndroidTTSActivity.setLanguage("english"));

        // Makes the default locale available to the shadow engine, so a word that names no known
        // language can fall back to it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        AndroidTTSActivity.setLanguage("italiano");
        assertEquals(Locale.getDefault(), shadowOf(AndroidTTSActivity.mTts).getCurrentLanguage());
        assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, AndroidTTSActivity.setLanguage("inglese"));
    }

    @Test
    public void bothCopiesListTheLastAvailableLocaleToo() {
        // The last locale is used, so the listing has to reach the array's final entry.
        Locale[] locales = Locale.getAvailableLocales();
        Locale last = locales[locales.length - 1];
        // another country of the last locale's language: the engine has that language, not its country
        ShadowTextToSpeech.addLanguageAvailability(new Locale(last.getLanguage(), last.getCountry().isEmpty() ? "US" : ""));
        AndroidTTSActivity.Init(activity);
        long listed = Arrays.stream(locales)
                .filter(l -> AndroidTTSActivity.isLanguageAvailable(l) >= TextToSpeech.LANG_AVAILABLE).count();
        // Only the last locale's language is available, so each listed locale adds the same name:
        // two English locales give ": English English".
        String expected = ":" + (" " + last.getDisplayLanguage()).repeat((int) listed);

        assertEquals(expected, AndroidTTSActivity.getAllLanguages());
        com.unity3d.Plugin.AndroidTTSActivity.Init(activity);
        assertEquals(expected, com.unity3d.Plugin.AndroidTTSActivity.getAllLanguages());
    }
}
