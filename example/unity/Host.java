package unity;

import static org.robolectric.Shadows.shadowOf;

import android.content.AttributionSource;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioRecord;
import android.os.Bundle;
import android.speech.IRecognitionListener;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.baidu.replacement.BaiduServer;
import com.baidu.speech.EventManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The parts of Android that Robolectric does not play by itself, shared by the example and the
 * tests: the speech engine's side of TextToSpeech, the microphone, the binding of a recognition
 * service, what Unity receives, and reading back what the SDKs keep on disk.
 */
public class Host {

    /** The engine answers getLanguage with the language last set, as a bound engine does. */
    @Implements(TextToSpeech.class)
    public static class TextToSpeechEngine extends ShadowTextToSpeech {
        /**
         * Hands back the language the shadow stored on the last setLanguage, so a read after a set
         * sees the change.
         */
        @Implementation
        protected Locale getLanguage() {
            return getCurrentLanguage();
        }
    }

    /** The engine has bound: Android calls the listener given to the TextToSpeech. */
    public static void engineReady(TextToSpeech tts) {
        // Robolectric keeps this listener but never calls it. Call this after Init has made the
        // TextToSpeech and before anything that needs a ready engine.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** Waits up to 30 s until some condition holds, letting the main looper run meanwhile. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 3000 polls with a 10 ms sleep each, about 30 s plus the time the looper and the
        // condition take. Idling the main looper lets posted handlers run meanwhile.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked once more, so a condition that came true during the last sleep still counts.
        return condition.getAsBoolean();
    }

    /** Whether the tag has logged a line that holds the text. */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** The events that Mixpanel has stored for sending, once there are at least {@code count}. */
    public static List<String> mixpanelEvents(Context context, int count) throws InterruptedException {
        List<String> events = new ArrayList<>();
        File db = context.getDatabasePath("mixpanel");
        await(() -> {
            // Each poll rereads the whole table, so rows must not pile up from earlier polls.
            events.clear();
            if (db.exists()) {
                try (SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                     Cursor rows = sql.rawQuery("SELECT data FROM events ORDER BY _id", null)) {
                    while (rows.moveToNext()) {
                        events.add(rows.getString(0));
                    }
                } catch (RuntimeException notYetCreated) {
                    events.clear();
                }
            }
            return events.size() >= count;
        });
        // May hold fewer than count rows if 30 s pass first.
        return events;
    }

    /** Whether Segment's disk queue holds a payload for the event (its name and what may follow it). */
    public static boolean segmentQueue(Context context, String event) throws InterruptedException {
        // listFiles gives null when the directory cannot be listed. That is read as no files.
        File queue = context.getDir("segment-disk-queue", Context.MODE_PRIVATE);
        return await(() -> {
            File[] files = queue.listFiles();
            for (File file : files == null ? new File[0] : files) {
                try {
                    // ISO-8859-1 turns every byte into one char, so any file decodes. The closing
                    // quote is left off, so "Level Up" also matches an event whose name starts
                    // with it.
                    if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
                            .contains("\"event\":\"" + event)) {
                        return true;
                    }
                } catch (java.io.IOException unreadable) {
                    // An unreadable file ends this poll with false. await polls again.
                    return false;
                }
            }
            return false;
        });
    }

    /** Debian's pocketsphinx-testdata recording: "go forward ten meters", 16 kHz 16-bit mono. */
    public static byte[] goForward() throws IOException {
        // Fixed path. An IOException comes if the file is not there.
        return Files.readAllBytes(Paths.get("/usr/share/pocketsphinx/test/data/goforward.raw"));
    }

    /**
     * The microphone that AudioRecord reads: the audio, then silence, one stream however many
     * recordings read it, delivered as fast as a real one records 16 kHz 16-bit mono.
     * ShadowAudioRecord.clearSource() takes it away.
     */
    public static void microphone(byte[] audio) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long opened;
            private long position;

            @Override
            public synchronized int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                // position only grows, so the clock starts at the first read and never again.
                if (position == 0) {
                    opened = System.nanoTime();
                }
                // 32000 bytes per second, 16000 samples of 2 bytes. For example, the first read of
                // 3200 bytes is due 100 ms after opened.
                long due = opened + (position + length) * 1_000_000_000L / 32000 - System.nanoTime();
                if (due > 0) {
                    // A reader that is already late gets its bytes at once, so it catches up to
                    // real time.
                    LockSupport.parkNanos(due);
                }
                for (int i = 0; i < length; i++, position++) {
                    // Past the end of the audio, every byte is 0, silence without end. Call
                    // microphone again to start the audio over.
                    buffer[offset + i] = position < audio.length ? audio[(int) position] : 0;
                }
                // Always the full length asked for. The blocking flag is ignored.
                return length;
            }
        });
    }

    /** A microphone whose every read fails, as when another app holds it. */
    public static void brokenMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                // A negative count, which EventManagerAsrWrapper turns into an audio error.
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
    }

    /** After a run with Baidu's servers' replacement: stops it, and unplugs its proxy and the microphone. */
    public static void stopBaidu(BaiduServer server) {
        server.stop();
        // Clears the JVM-wide HTTP proxy, so later connections go direct.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ShadowAudioRecord.clearSource();
    }

    /** Records each event of the manager as "name params", printing it too. */
    public static List<String> events(EventManager manager) {
        // Listeners may run on the manager's threads while the test thread streams the list.
        List<String> events = new CopyOnWriteArrayList<>();
        manager.registerListener((name, params, data, offset, length) -> {
            System.out.println("event " + name + " " + params);
            events.add(name + " " + params);
        });
        return events;
    }

    /** The event of that name, once it has come (null if it has not within 30 s). */
    public static String event(List<String> events, String name) throws InterruptedException {
        // The trailing space makes the name match whole, so "asr.end" does not match "asr.endx
        // ...".
        await(() -> events.stream().anyMatch(event -> event.startsWith(name + " ")));
        return events.stream().filter(event -> event.startsWith(name + " ")).findFirst().orElse(null);
    }

    /**
     * Kept so each unityMessages wraps the real console, not the previous wrapper. After a new
     * call, the earlier list stops growing.
     */
    private static final PrintStream console = System.out;

    /** What Unity receives from now on, as the UnityPlayer stand-in prints it. */
    public static List<String> unityMessages() {
        List<String> received = new CopyOnWriteArrayList<>();
        // Only println(String) is looked at. Other print calls pass through unrecorded.
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                if (line.startsWith("Unity <- ")) {
                    received.add(line.substring("Unity <- ".length()));
                }
                super.println(line);
            }
        });
        return received;
    }

    /**
     * Android's part when a SpeechRecognizer binds its RecognitionService: the service gets the
     * recognizer's calls, and the recognizer's listener gets the service's callback calls.
     */
    public static class BoundService {
        private final SpeechRecognizer recognizer;
        private final RecognitionService service;
        private final RecognitionService.Callback callback;

        public BoundService(SpeechRecognizer recognizer, Class<? extends RecognitionService> type) {
            this.recognizer = recognizer;
            // Built through Robolectric, so the service's onCreate has run.
            service = Robolectric.buildService(type).create().get();
            // The listener is read once, reflectively, from the shadow's state. The recognizer's
            // listener must already be set before this constructor runs.
            Object state = ReflectionHelpers.callInstanceMethod(shadowOf(recognizer), "getState");
            RecognitionListener listener = ReflectionHelpers.getField(state, "recognitionListener");
            // Each call goes straight to the listener, on the thread that made it.
            IRecognitionListener binder = new IRecognitionListener.Stub() {
                public void onReadyForSpeech(Bundle params) { listener.onReadyForSpeech(params); }
                public void onBeginningOfSpeech() { listener.onBeginningOfSpeech(); }
                public void onRmsChanged(float rmsdB) { listener.onRmsChanged(rmsdB); }
                public void onBufferReceived(byte[] buffer) { listener.onBufferReceived(buffer); }
                public void onEndOfSpeech() { listener.onEndOfSpeech(); }
                public void onError(int error) { listener.onError(error); }
                public void onResults(Bundle results) { listener.onResults(results); }
                public void onPartialResults(Bundle results) { listener.onPartialResults(results); }
                public void onSegmentResults(Bundle results) { listener.onSegmentResults(results); }
                public void onEndOfSegmentedSession() { listener.onEndOfSegmentedSession(); }
                public void onLanguageDetection(Bundle results) { listener.onLanguageDetection(results); }
                public void onEvent(int eventType, Bundle params) { listener.onEvent(eventType, params); }
            };
            // Built reflectively with these three parameter types, so the constructor must have
            // this signature in the Android version in use.
            callback = ReflectionHelpers.callConstructor(RecognitionService.Callback.class,
                    ClassParameter.from(RecognitionService.class, service),
                    ClassParameter.from(IRecognitionListener.class, binder),
                    ClassParameter.from(AttributionSource.class, service.getAttributionSource()));
        }

        /** After the recognizer's startListening: the service starts with the recognizer's intent. */
        public void startListening() {
            // Call this only after the recognizer's startListening. Before that, there is no
            // intent to pass.
            call("onStartListening", ClassParameter.from(Intent.class, shadowOf(recognizer).getLastRecognizerIntent()));
        }

        public void stopListening() {
            call("onStopListening");
        }

        public void cancel() {
            call("onCancel");
        }

        private void call(String method, ClassParameter<?>... intent) {
            // The callback always goes last. For example, startListening passes (intent, callback)
            // and cancel passes (callback).
            ClassParameter<?>[] params = Arrays.copyOf(intent, intent.length + 1);
            params[intent.length] = ClassParameter.from(RecognitionService.Callback.class, callback);
            // The method is looked up on RecognitionService, where it is declared. The call still
            // runs the subclass's override.
            ReflectionHelpers.callInstanceMethod(RecognitionService.class, service, method, params);
        }
    }
}
