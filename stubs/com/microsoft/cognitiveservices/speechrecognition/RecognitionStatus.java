/*
 * Replacement for part of Microsoft's speech client, which no registry here serves: only what
 * AzureRecognitionListener calls. MicrophoneRecognitionClient records from the microphone and
 * recognises with Debian's pocketsphinx instead of the online service.
 */
package com.microsoft.cognitiveservices.speechrecognition;

/** What a final response is: a phrase recognised, or the end of the dictation. */
public enum RecognitionStatus {
    /**
     * Microsoft's enum has more values, such as NoMatch and InitialSilenceTimeout; this one has
     * three.
     */
    RecognitionSuccess,
    EndOfDictation,
    DictationEndSilenceTimeout
}
