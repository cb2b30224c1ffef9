/*
 * Replacement for part of Microsoft's speech client, which no registry here serves: only what
 * AzureRecognitionListener calls. MicrophoneRecognitionClient records from the microphone and
 * recognises with Debian's pocketsphinx instead of the online service, so the key, the
 * authentication URI and the language (pocketsphinx hears US English) are kept but not used.
 */
package com.microsoft.cognitiveservices.speechrecognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.microsoft.bing.speech.SpeechClientStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import pocketsphinx.PocketSphinx;

/**
 * Records 16 kHz 16-bit mono audio and cuts it into phrases where the speaker pauses (half a
 * second under a loudness threshold). Each phrase is recognised and reported as a partial, then a
 * final response; the dictation ends on endMicAndRecognition, after two seconds of silence, or
 * after one phrase in ShortPhrase mode, with a final EndOfDictation response.
 */
public class MicrophoneRecognitionClient {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHUNK_BYTES = 3200;
    private static final double SPEECH_RMS = 200;
    private static final int PAUSE_CHUNKS = 5;
    private static final int END_SILENCE_CHUNKS = 20;

    private final SpeechRecognitionMode mode;
    private final String language;
    private final ISpeechRecognitionServerEvents events;
    private final String primaryKey;
    private String authenticationUri;
    private volatile boolean recording;

    MicrophoneRecognitionClient(SpeechRecognitionMode mode, String language, ISpeechRecognitionServerEvents events, String primaryKey) {
        this.mode = mode;
        this.language = language;
        this.events = events;
        this.primaryKey = primaryKey;
    }

    public void setAuthenticationUri(String authenticationUri) {
        this.authenticationUri = authenticationUri;
    }

    public void startMicAndRecognition() {
        recording = true;
        new Thread(this::dictate, "MicrophoneRecognitionClient").start();
    }

    public void endMicAndRecognition() {
        recording = false;
    }

    private void dictate() {
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, CHUNK_BYTES * 4);
        try {
            record.startRecording();
            events.onAudioEvent(true);
            ByteArrayOutputStream phrase = new ByteArrayOutputStream();
            int quiet = 0;
            boolean heard = false;
            while (recording && quiet < END_SILENCE_CHUNKS && !(heard && mode == SpeechRecognitionMode.ShortPhrase)) {
                byte[] chunk = new byte[CHUNK_BYTES];
                int read = record.read(chunk, 0, chunk.length);
                if (read < 0) {
                    events.onError(SpeechClientStatus.MicrophoneUnavailable.getValue(), "The microphone failed: " + read);
                    return;
                }
                quiet = loud(chunk, read) ? 0 : quiet + 1;
                if (quiet == 0 || phrase.size() > 0) {
                    phrase.write(chunk, 0, read);
                }
                if (phrase.size() > 0 && quiet >= PAUSE_CHUNKS) {
                    heard |= report(phrase.toByteArray());
                    phrase.reset();
                }
            }
            if (phrase.size() > 0) {
                report(phrase.toByteArray());
            }
            events.onFinalResponseReceived(new RecognitionResult(RecognitionStatus.EndOfDictation));
        } catch (IOException e) {
            events.onError(SpeechClientStatus.InternalError.getValue(), "Recognition failed: " + e.getMessage());
        } finally {
            record.release();
            recording = false;
            events.onAudioEvent(false);
        }
    }

    /** Recognises the phrase and reports what was heard; false if nothing was. */
    private boolean report(byte[] pcm) throws IOException {
        List<String> heard = PocketSphinx.recognize(pcm);
        for (String text : heard) {
            events.onPartialResponseReceived(text);
            events.onFinalResponseReceived(new RecognitionResult(RecognitionStatus.RecognitionSuccess, new RecognizedPhrase(text)));
        }
        return !heard.isEmpty();
    }

    private static boolean loud(byte[] chunk, int length) {
        double energy = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8));
            energy += sample * sample;
        }
        return Math.sqrt(energy / Math.max(1, length / 2)) > SPEECH_RMS;
    }
}
