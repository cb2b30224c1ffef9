/*
 * Replacement for part of Microsoft's speech client, which no registry here serves: only what
 * AzureRecognitionListener calls. MicrophoneRecognitionClient records from the microphone and
 * recognises with Debian's pocketsphinx instead of the online service.
 */
package com.microsoft.cognitiveservices.speechrecognition;

/** What the client reports while it listens and recognises. */
public interface ISpeechRecognitionServerEvents {

    void onPartialResponseReceived(String response);

    void onFinalResponseReceived(RecognitionResult response);

    void onIntentReceived(String payload);

    void onError(int errorCode, String response);

    void onAudioEvent(boolean recording);
}
