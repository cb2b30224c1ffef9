package unity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The parts of Android that Robolectric does not play by itself, shared by the example and the
 * tests: the speech engine's side of TextToSpeech, and reading back what the SDKs keep on disk.
 */
public class Host {

    /** The engine answers getLanguage with the language last set, as a bound engine does. */
    @Implements(TextToSpeech.class)
    public static class TextToSpeechEngine extends ShadowTextToSpeech {
        @Implementation
        protected Locale getLanguage() {
            return getCurrentLanguage();
        }
    }

    /** The engine has bound: Android calls the listener given to the TextToSpeech. */
    public static void engineReady(TextToSpeech tts) {
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** Waits up to 10 s until some condition holds, letting the main looper run meanwhile. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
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
        return events;
    }

    /** Whether Segment's disk queue holds a payload for the event (its name and what may follow it). */
    public static boolean segmentQueue(Context context, String event) throws InterruptedException {
        File queue = context.getDir("segment-disk-queue", Context.MODE_PRIVATE);
        return await(() -> {
            File[] files = queue.listFiles();
            for (File file : files == null ? new File[0] : files) {
                try {
                    if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
                            .contains("\"event\":\"" + event)) {
                        return true;
                    }
                } catch (java.io.IOException unreadable) {
                    return false;
                }
            }
            return false;
        });
    }
}
