/*
 * Replacement for part of Microsoft's speech client, which no registry here serves: only what
 * AzureRecognitionListener calls. MicrophoneRecognitionClient records from the microphone and
 * recognises with Debian's pocketsphinx instead of the online service.
 */
package com.microsoft.cognitiveservices.speechrecognition;

/** A final response: its status and the phrases recognised. */
public class RecognitionResult {

    public RecognitionStatus RecognitionStatus;

    public RecognizedPhrase[] Results;

    public RecognitionResult(RecognitionStatus status, RecognizedPhrase... results) {
        RecognitionStatus = status;
        Results = results;
    }
}
