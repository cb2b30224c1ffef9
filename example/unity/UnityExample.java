package unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixrelia.fs.mixpanelutils.MixpanelUtils;
import com.lorvovio.chongchongeats.WechatPaymentUtils;
import com.lorvovio.chongchongeats.backend.OrderBackend;
import com.ixrelia.fs.segmentutils.SegmentUtils;
import com.segment.analytics.Analytics;
import com.unity3d.Plugins.AndroidTTSActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Plays Unity's part: opens an activity, calls each plug-in as the game does and prints what comes
 * back. Run it with {@code mvn -q test -Dtest=UnityExample}. Where Robolectric lacks what Android
 * does (granting a declared permission, the speech engine calling onInit), it does that host's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TextToSpeechEngine.class)
public class UnityExample {

    @Test
    public void unityPlaysItsPart() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        textToSpeech(activity);
        mixpanel(activity);
        segment(activity);
        wechat(activity);
    }

    static void textToSpeech(Activity activity) {
        System.out.println("== text-to-speech");
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALY);
        AndroidTTSActivity.Init(activity);
        Host.engineReady(AndroidTTSActivity.mTts);
        System.out.println("initialized: " + AndroidTTSActivity.isEngineInitialized());
        System.out.println("language: " + AndroidTTSActivity.getLanguage());
        System.out.println("setLanguage(english): " + AndroidTTSActivity.setLanguage("english"));
        System.out.println("setLanguage(italiano): " + AndroidTTSActivity.setLanguage("italiano"));
        System.out.println("languages available:" + AndroidTTSActivity.getAllLanguages().substring(1));
        System.out.println("Italian available: " + AndroidTTSActivity.isLanguageAvailable(Locale.ITALIAN));
        System.out.println("setPitch: " + AndroidTTSActivity.setPitch(1.2f) + ", setSpeechRate: " + AndroidTTSActivity.setSpeechRate(0.9f));
        AndroidTTSActivity.Speak("Menu principale");
        ShadowTextToSpeech engine = shadowOf(AndroidTTSActivity.mTts);
        System.out.println("spoken: " + engine.getLastSpokenText() + ", speaking: " + AndroidTTSActivity.isSpeaking());
        AndroidTTSActivity.Stop();
        Robolectric.buildActivity(AndroidTTSActivity.class).setup().destroy();
        System.out.println("engine shut down: " + engine.isShutdown());
    }

    static void mixpanel(Activity activity) throws Exception {
        System.out.println("== Mixpanel");
        MixpanelUtils mixpanel = new MixpanelUtils();
        mixpanel.mixpanelSetToken(activity, "example-token");
        mixpanel.mixpanelSetSuperProperties(activity, "platform*##*build", "android*##*42");
        mixpanel.mixpanelTrack(activity, "Game Started");
        mixpanel.mixpanelTrackWithProps(activity, "Level Up", "level*##*score", "3*##*1200");
        mixpanel.mixpanelTrackWithProps(activity, "Level Up", "level*##*score", "3");
        mixpanel.mixpanelUpdateProfile(activity, "player-7", "name*##*coins", "Mei*##*50");
        mixpanel.mixpanelSetPushToken(activity, "push-token-1");
        System.out.println("super properties: " + MixpanelUtils.mixpanel.getSuperProperties());
        System.out.println("distinct id: " + MixpanelUtils.mixpanel.getDistinctId());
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
        System.out.println("queued Level Up: " + Host.segmentQueue(activity, "Level Up"));
        Host.await(() -> "player-7".equals(Analytics.with(activity).getAnalyticsContext().traits().userId()));
        System.out.println("traits: " + Analytics.with(activity).getAnalyticsContext().traits());
    }

    static void wechat(Activity activity) throws Exception {
        System.out.println("== WeChat payment");
        OrderBackend backend = new OrderBackend();
        new WechatPaymentUtils(activity).PurchaseProduct("{\"id\":\"coins_100\",\"name\":\"100 coins\",\"price\":600}", backend.url());
        Host.await(() -> Host.logged("PayUtil", "WeChat took"));
        backend.stop();
        System.out.println("== WeChat registration");
        activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        ShadowLooper.idleMainLooper();
    }
}
