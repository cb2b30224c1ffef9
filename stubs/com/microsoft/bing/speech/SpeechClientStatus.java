/*
 * Replacement for part of Microsoft's speech client, which no registry here serves: only what
 * AzureRecognitionListener calls. MicrophoneRecognitionClient records from the microphone and
 * recognises with Debian's pocketsphinx instead of the online service.
 */
package com.microsoft.bing.speech;

/** Why a recognition failed, as the code that onError gives. */
public enum SpeechClientStatus {
    InternalError(1),
    MicrophoneUnavailable(2);

    private final int value;

    SpeechClientStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The status with that code, or null for a code that is none of them. */
    public static SpeechClientStatus fromInt(int value) {
        for (SpeechClientStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
