/*
 * Replacement for part of Microsoft's speech client, which no registry here serves: only what
 * AzureRecognitionListener calls. MicrophoneRecognitionClient records from the microphone and
 * recognises with Debian's pocketsphinx instead of the online service.
 */
package com.microsoft.cognitiveservices.speechrecognition;

/** One phrase of a recognition result. */
public class RecognizedPhrase {

    public String DisplayText;

    public RecognizedPhrase(String displayText) {
        DisplayText = displayText;
    }
}
