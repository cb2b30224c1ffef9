/*
 * Runs SpeechUtils end to end. BaiduServer, set as the JVM's HTTP proxy, answers the requests
 * meant for Baidu's hosts and recognises the audio from the microphone source Host sets up. The
 * test checks what reaches Unity: recognition ends in an onResults or onErrorMessage message, and
 * the first message is the partial result.
 */
package com.ixrelia.fs.speechutils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.baidu.replacement.BaiduServer;
import com.baidu.speech.VoiceRecognitionService;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import unity.Host;

@RunWith(RobolectricTestRunner.class)
public class SpeechUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BaiduServer server;
    private final List<String> unity = Host.unityMessages();

    public SpeechUtilsTest() throws Exception {
        // The proxy settings are JVM-wide system properties, so plain HTTP requests from the whole
        // test process go to this server.
        server = new BaiduServer().useAsProxy();
        Host.microphone(Host.goForward());
    }

    @After
    public void stopServerAndMicrophone() {
        Host.stopBaidu(server);
    }

    /** What Unity gets last, once the recognition has ended. */
    private String recognize(String path) throws Exception {
        SpeechUtils speech = new SpeechUtils(activity, "en-GB");
        // This picks the latest recognizer, so it must come after the SpeechUtils constructor and
        // before listening starts.
        Host.BoundService service = new Host.BoundService(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), VoiceRecognitionService.class);
        speech.startRecognition(path);
        service.startListening();
        // Either a final result or an error ends the wait; partial messages before them don't.
        Host.await(() -> unity.stream().anyMatch(message -> message.matches("SpeechToText.on(Results|ErrorMessage):.*")));
        speech.destroy();
        return unity.get(unity.size() - 1);
    }

    @Test
    public void unityGetsTheRecognisedWordsAndTheAudioPath() throws Exception {
        // The final result adds the path given to startRecognition, plus ".aac", after ";;".
        assertEquals("SpeechToText.onResults: {\"go forward ten meters\":{\"go forward ten meters\":\"0.0-0.0\"}};;/sdcard/rec1.aac",
                recognize("/sdcard/rec1"));
        assertEquals("SpeechToText.onPartialResults: [go forward ten meters];;/sdcard/rec1.aac", unity.get(0));
    }

    @Test
    public void anUnreachableServerIsANetworkErrorForUnity() throws Exception {
        // Closing the port makes the proxied request fail, which Unity sees as ERROR_NETWORK.
        server.stop();

        assertEquals("SpeechToText.onErrorMessage: ERROR_NETWORK", recognize("/sdcard/rec1"));
    }
}
