/*
 * Drives AzureRecognitionListener with a Robolectric activity and checks, in order, the messages
 * it sends to Unity, read from the list Host.unityMessages() returns. Speech from the microphone
 * source Host sets up must give a partial result and then a final result. A failed microphone read
 * must give an error message.
 */
package com.ixrelia.fs.ms.speechutils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import unity.Host;

@RunWith(RobolectricTestRunner.class)
public class AzureRecognitionListenerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> unity = Host.unityMessages();

    @After
    public void unplugMicrophone() {
        // Clears the Robolectric audio source, so the next test's microphone starts only from its
        // own setup.
        ShadowAudioRecord.clearSource();
    }

    private void awaitUnity(int messages) throws Exception {
        // The count is a minimum, so messages that arrive after the wait don't break it.
        Host.await(() -> unity.size() >= messages);
    }

    @Test
    public void unityGetsThePartialAndFinalWordsHeard() throws Exception {
        Host.microphone(Host.goForward());
        AzureRecognitionListener azure = new AzureRecognitionListener(activity, "en-US");
        azure.startRecognition("/sdcard/rec1");

        awaitUnity(2);
        azure.stopRecognition();
        // The phrase keys a map from itself to "0.0-0.0", and ";;" closes the message with nothing
        // after it.
        String words = "{\"go forward ten meters\":{\"go forward ten meters\":\"0.0-0.0\"}};;";
        assertEquals("SpeechToText.onPartialResults: " + words, unity.get(0));
        assertEquals("SpeechToText.onResults: " + words, unity.get(1));
    }

    @Test
    public void aFailureAfterARestartReachesUnity() throws Exception {
        Host.brokenMicrophone();
        AzureRecognitionListener azure = new AzureRecognitionListener(activity, "en-US");
        // A stop comes before any start, and the failure must still reach Unity after the start
        // that follows.
        azure.stopRecognition();
        azure.startRecognition("/sdcard/rec1");

        awaitUnity(1);
        // The text after the prefix ends in the negative result the microphone read returned.
        assertEquals("SpeechToText.onErrorMessage: The microphone failed: -6", unity.get(0));
    }
}
