/*
 * Drives each plug-in in turn from one Robolectric test and prints what each returns or stores, so
 * a run reads as a transcript. The sections run in a fixed order inside unityPlaysItsPart. The
 * speech sections share one local server object and the static microphone source that Host
 * installs, so they run inside a try whose finally clears both even if a section throws. All
 * waiting goes through Host.await, which gives up after about 30 s, so a section that never sees
 * its event prints what it has and moves on.
 */
package unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.replacement.BaiduServer;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.VoiceRecognitionService;
import com.ixrelia.fs.mixpanelutils.MixpanelUtils;
import com.ixrelia.fs.ms.speechutils.AzureRecognitionListener;
import com.ixrelia.fs.segmentutils.SegmentUtils;
import com.ixrelia.fs.speechutils.SpeechUtils;
import com.lorvovio.chongchongeats.WechatPaymentUtils;
import com.lorvovio.chongchongeats.backend.OrderBackend;
import com.segment.analytics.Analytics;
import com.unity3d.Plugins.AndroidTTSActivity;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Plays Unity's part: opens an activity, calls each plug-in as the game does and prints what comes
 * back. Run it with {@code mvn -q test -Dtest=UnityExample}. Where Robolectric lacks what Android
 * does (granting a declared permission, the speech engine calling onInit, binding the recognition
 * service, the microphone), it does that host's part through {@link Host}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TextToSpeechEngine.class)
public class UnityExample {

    @Test
    public void unityPlaysItsPart() throws Exception {
        // Sends every android.util.Log line to the console, so the plug-ins' own logging
        // interleaves with the printed results.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        textToSpeech(activity);
        mixpanel(activity);
        segment(activity);
        wechat(activity);
        // Created before the first speech section because slotUpload reads the words it kept, and
        // baiduToUnity stops it partway to make the recognition server unreachable.
        BaiduServer baidu = new BaiduServer().useAsProxy();
        try {
            slotUpload(activity, baidu);
            recognition(activity);
            wakeUp(activity);
            otherManagers(activity);
            baiduToUnity(activity, baidu);
            microsoftToUnity(activity);
        } finally {
            // setSource is static in ShadowAudioRecord, so the microphone is cleared here;
            // otherwise it would outlive this test.
            ShadowAudioRecord.clearSource();
            baidu.stop();
        }
    }

    static void textToSpeech(Activity activity) {
        System.out.println("== text-to-speech");
        // Registers an Italian locale before Init, so the later setLanguage("italiano") and
        // isLanguageAvailable calls have one registered.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALY);
        AndroidTTSActivity.Init(activity);
        // Delivers onInit(SUCCESS) only after Init has set mTts, because Robolectric never makes
        // that call itself.
        Host.engineReady(AndroidTTSActivity.mTts);
        System.out.println("initialized: " + AndroidTTSActivity.isEngineInitialized());
        System.out.println("language: " + AndroidTTSActivity.getLanguage());
        System.out.println("setLanguage(english): " + AndroidTTSActivity.setLanguage("english"));
        System.out.println("setLanguage(italiano): " + AndroidTTSActivity.setLanguage("italiano"));
        System.out.println("languages available:" + AndroidTTSActivity.getAllLanguages().substring(1));
        System.out.println("Italian available: " + AndroidTTSActivity.isLanguageAvailable(Locale.ITALIAN));
        System.out.println("setPitch: " + AndroidTTSActivity.setPitch(1.2f) + ", setSpeechRate: " + AndroidTTSActivity.setSpeechRate(0.9f));
        AndroidTTSActivity.Speak("Menu principale");
        // The shadow is taken before the activity is destroyed, so isShutdown is read from this
        // same engine afterwards.
        ShadowTextToSpeech engine = shadowOf(AndroidTTSActivity.mTts);
        System.out.println("spoken: " + engine.getLastSpokenText() + ", speaking: " + AndroidTTSActivity.isSpeaking());
        AndroidTTSActivity.Stop();
        Robolectric.buildActivity(AndroidTTSActivity.class).setup().destroy();
        System.out.println("engine shut down: " + engine.isShutdown());
        // Repeats Init, onInit and Speak on the class in com.unity3d.Plugin, which keeps its own
        // static mTts and so needs its own engineReady.
        com.unity3d.Plugin.AndroidTTSActivity.Init(activity);
        Host.engineReady(com.unity3d.Plugin.AndroidTTSActivity.mTts);
        com.unity3d.Plugin.AndroidTTSActivity.Speak("Arrivederci! A presto.");
        System.out.println("the older copy spoke: " + shadowOf(com.unity3d.Plugin.AndroidTTSActivity.mTts).getLastSpokenText());
    }

    static void mixpanel(Activity activity) throws Exception {
        System.out.println("== Mixpanel");
        MixpanelUtils mixpanel = new MixpanelUtils();
        mixpanel.mixpanelSetToken(activity, "example-token");
        // Keys and values are passed as two parallel strings split on *##*.
        mixpanel.mixpanelSetSuperProperties(activity, "platform*##*build", "android*##*42");
        mixpanel.mixpanelTrack(activity, "Game Started");
        mixpanel.mixpanelTrackWithProps(activity, "Level Up", "level*##*score", "3*##*1200");
        // Passes two keys but only one value, so the transcript also shows how the plug-in treats
        // an uneven count.
        mixpanel.mixpanelTrackWithProps(activity, "Level Up", "level*##*score", "3");
        mixpanel.mixpanelUpdateProfile(activity, "player-7", "name*##*coins", "Mei*##*50");
        mixpanel.mixpanelSetPushToken(activity, "push-token-1");
        System.out.println("super properties: " + MixpanelUtils.mixpanel.getSuperProperties());
        System.out.println("distinct id: " + MixpanelUtils.mixpanel.getDistinctId());
        // Polls the SDK's events table until it holds at least five rows; after about 30 s it
        // returns the rows it read, which may be fewer.
        for (String event : Host.mixpanelEvents(activity, 5)) {
            System.out.println("stored event: " + event);
        }
    }

    static void segment(Activity activity) throws Exception {
        System.out.println("== Segment");
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.INTERNET);
        SegmentUtils segment = new SegmentUtils();
        segment.analyticsSetToken(activity, "example-write-key");
        segment.analyticsTrack(activity, "Game Started");
        segment.analyticsTrackWithProps(activity, "Level Up", "level*##*score", "3*##*1200");
        segment.analyticsUpdateProfile(activity, "player-7", "name*##*coins", "Mei*##*50");
        // True once a queue file contains "event":"Level Up; false if no file does within about 30
        // s.
        System.out.println("queued Level Up: " + Host.segmentQueue(activity, "Level Up"));
        // The traits are printed only after their userId reads player-7 or the wait runs out,
        // because the profile update may land after the call returns.
        Host.await(() -> "player-7".equals(Analytics.with(activity).getAnalyticsContext().traits().userId()));
        System.out.println("traits: " + Analytics.with(activity).getAnalyticsContext().traits());
    }

    static void wechat(Activity activity) throws Exception {
        System.out.println("== WeChat payment");
        OrderBackend backend = new OrderBackend();
        new WechatPaymentUtils(activity).PurchaseProduct("{\"id\":\"coins_100\",\"name\":\"100 coins\",\"price\":600}", backend.url());
        // Success shows only in the PayUtil log, so the backend is stopped only after a line
        // containing "WeChat took" appears or the wait ends.
        Host.await(() -> Host.logged("PayUtil", "WeChat took"));
        backend.stop();
        System.out.println("== WeChat registration");
        // sendBroadcast only queues the intent; idling the main looper delivers it.
        activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        ShadowLooper.idleMainLooper();
    }

    static void slotUpload(Activity activity, BaiduServer baidu) throws Exception {
        System.out.println("== Baidu slot upload");
        EventManager slot = EventManagerFactory.create(activity, "slot");
        List<String> events = Host.events(slot);
        slot.send("slot.start", "{\"name\":\"dishes\",\"words\":\"noodles,dumplings,fried rice\",\"pid\":\"1536\",\"uid\":\"\"}", null, 0, 0);
        Host.event(events, "slot.finish");
        System.out.println("the words server kept: " + baidu.slots);
    }

    static void recognition(Activity activity) throws Exception {
        System.out.println("== Baidu recognition of goforward.raw");
        // Feeds the recording and then endless zero bytes, paced at 16000 samples × 2 bytes =
        // 32000 bytes per second.
        Host.microphone(Host.goForward());
        EventManager asr = EventManagerFactory.create(activity, "asr");
        List<String> events = Host.events(asr);
        asr.send("asr.start", "{\"language\":\"en-US\"}", null, 0, 0);
        // Waits for asr.exit rather than asr.finish because the manager publishes exit last on
        // every path, including errors.
        Host.event(events, "asr.exit");
    }

    static void wakeUp(Activity activity) throws Exception {
        System.out.println("== Baidu wake-up on \"forward\"");
        // A new source starts again at byte 0; the previous one had already been read past the
        // speech.
        Host.microphone(Host.goForward());
        EventManager wp = EventManagerFactory.create(activity, "wp");
        List<String> events = Host.events(wp);
        wp.send("wp.start", "{\"words\":\"forward,back\"}", null, 0, 0);
        // Waits only for the first wp.data event, then stops; idling the looper lets events posted
        // by the stop be printed.
        Host.event(events, "wp.data");
        wp.send("wp.stop", null, null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    static void otherManagers(Activity activity) {
        System.out.println("== the factory's other answers");
        System.out.println("no context: " + EventManagerFactory.create(null, "asr"));
        System.out.println("empty name: " + EventManagerFactory.create(activity, ""));
        EventManager tts = EventManagerFactory.create(activity, "tts");
        tts.send("start", "{}", null, 0, 0);
        System.out.println("tts: " + tts.getClass().getName() + " (does nothing)");
    }

    static void baiduToUnity(Activity activity, BaiduServer baidu) throws Exception {
        System.out.println("== Baidu speech-to-text to Unity");
        Host.microphone(Host.goForward());
        // From here on, System.out keeps lines that start with "Unity <- ". Each call wraps the
        // original console, so a later call stops this list from growing.
        List<String> unity = Host.unityMessages();
        SpeechUtils speech = new SpeechUtils(activity, "en-GB");
        Host.BoundService service = new Host.BoundService(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), VoiceRecognitionService.class);
        speech.startRecognition("/sdcard/rec1");
        // Must follow startRecognition, because BoundService passes the recognizer's last intent
        // to onStartListening.
        service.startListening();
        Host.await(() -> unity.stream().anyMatch(message -> message.startsWith("SpeechToText.onResults")));
        speech.stopRecognition();
        service.stopListening();
        speech.cancelRecognition();
        service.cancel();

        System.out.println("-- with the recognition server unreachable");
        // With the server stopped, the request for this round fails, so the wait is for
        // onErrorMessage instead of results.
        baidu.stop();
        Host.microphone(Host.goForward());
        speech.startRecognition("/sdcard/rec2");
        service.startListening();
        Host.await(() -> unity.stream().anyMatch(message -> message.startsWith("SpeechToText.onErrorMessage")));
        speech.destroy();
    }

    static void microsoftToUnity(Activity activity) throws Exception {
        System.out.println("\n== Microsoft speech-to-text to Unity");
        Host.microphone(Host.goForward());
        // A fresh list, so the onResults awaited next cannot be one left over from the previous
        // section.
        List<String> unity = Host.unityMessages();
        AzureRecognitionListener azure = new AzureRecognitionListener(activity, "en-US");
        azure.startRecognition("/sdcard/rec3");
        Host.await(() -> unity.stream().anyMatch(message -> message.startsWith("SpeechToText.onResults")));
        azure.stopRecognition();

        System.out.println("-- again, with a microphone that fails");
        // From now on every read returns AudioRecord.ERROR_DEAD_OBJECT.
        Host.brokenMicrophone();
        azure.startRecognition("/sdcard/rec4");
        Host.await(() -> unity.stream().anyMatch(message -> message.startsWith("SpeechToText.onErrorMessage")));
        azure.stopRecognition();
    }
}
