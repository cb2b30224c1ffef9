/*
 * Replacement for part of Microsoft's speech client, which no registry here serves: only what
 * AzureRecognitionListener calls. MicrophoneRecognitionClient records from the microphone and
 * recognises with Debian's pocketsphinx instead of the online service.
 */
package com.microsoft.cognitiveservices.speechrecognition;

import android.app.Activity;

public class SpeechRecognitionServiceFactory {

    public static MicrophoneRecognitionClient createMicrophoneClient(Activity activity, SpeechRecognitionMode mode,
            String language, ISpeechRecognitionServerEvents events, String primaryKey) {
        return new MicrophoneRecognitionClient(mode, language, events, primaryKey);
    }
}
