/*
 * Streams microphone speech to the Microsoft cognitive services recognizer and forwards the text
 * to a Unity game object named "SpeechToText". The constructor builds the microphone client from
 * the locale and string resources, and startRecognition opens the microphone. The SDK then calls
 * back into this listener: partial text goes to onPartialResults, final text to onResults and
 * error text to onErrorMessage, with the JSON results followed by ";;". The mode is fixed to long
 * dictation, so the session ends on an end-of-dictation or silence-timeout status, or when the
 * microphone stops recording.
 */
package com.ixrelia.fs.ms.speechutils;

import android.app.Activity;

import com.microsoft.bing.speech.SpeechClientStatus;
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents;
import com.microsoft.cognitiveservices.speechrecognition.MicrophoneRecognitionClient;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionResult;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;
import com.microsoft.cognitiveservices.speechrecognition.SpeechRecognitionMode;
import com.microsoft.cognitiveservices.speechrecognition.SpeechRecognitionServiceFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class AzureRecognitionListener implements ISpeechRecognitionServerEvents {


    public enum FinalResponseStatus {NotReceived, OK, Timeout}

    private String language = "en-US";
    private MicrophoneRecognitionClient micClient = null;
    private String audioPath = "";
    Activity context = null;
    /**
     * Becomes OK once the end-of-dictation message arrives.
     */
    FinalResponseStatus isReceivedResponse = FinalResponseStatus.NotReceived;

    public AzureRecognitionListener(Activity ctx, String lang) {
        language = lang;
        context = ctx;
        initMicClient(context);


    }

    public void initMicClient(Activity context) {

        micClient = SpeechRecognitionServiceFactory.createMicrophoneClient(context, getMode(), getDefaultLocale(), this, context.getString(R.string.primaryKey));
        micClient.setAuthenticationUri(context.getString(R.string.authenticationUri));

    }



    /**
     * Rebuilds the client when stopRecognition has cleared it.
     */
    public void startRecognition(String filePath) {

        if (micClient == null)
            initMicClient(context);
        // Start speech recognition
        System.out.println("Azure startRecognition:");
        micClient.startMicAndRecognition();


    }



    /**
     * Clearing micClient makes the next startRecognition build a fresh client; a second call does
     * nothing.
     */
    public void stopRecognition() {
        if (micClient != null) {
            micClient.endMicAndRecognition();
            micClient = null;
        }

    }

    @Override
    public void onFinalResponseReceived(RecognitionResult response) {
        boolean isFinalDictationMessage = false;
        try {

            // Because getMode always returns LongDictation, only these two statuses mark the final
            // message.
            if ((getMode() == SpeechRecognitionMode.LongDictation) &&
                    (response.RecognitionStatus == RecognitionStatus.EndOfDictation ||
                            response.RecognitionStatus == RecognitionStatus.DictationEndSilenceTimeout)) {
                isFinalDictationMessage = true;
            } else {
                isFinalDictationMessage = false;
            }

            // With the microphone in use, the final result means it can be stopped now.
            if ((null != micClient) && (getUseMicrophone())
                    && ((getMode() == SpeechRecognitionMode.ShortPhrase) || isFinalDictationMessage)) {
                micClient.endMicAndRecognition();
            }



            if (isFinalDictationMessage) {
                isReceivedResponse = FinalResponseStatus.OK;
            }

            if (!isFinalDictationMessage)
            {

                JSONObject valTocSharp = new JSONObject();

                // Each phrase maps to an object holding itself with a fixed "0.0-0.0" value, e.g.
                // "hello world" gives {"hello world":{"hello world":"0.0-0.0"}}; a repeated phrase
                // overwrites the earlier entry.
                for (int i = 0; i < response.Results.length; i++) {
                    String word = response.Results[i].DisplayText;
                    JSONObject wordData = new JSONObject();
                    wordData.put(word, "0.0-0.0");
                    valTocSharp.put(word, wordData);
                }

                System.out.println("Azure res1:" + valTocSharp.toString());

                // Nothing is sent when the response holds no results.
                if (response.Results.length > 0)
                    UnityPlayer.UnitySendMessage("SpeechToText", "onResults", valTocSharp.toString() + ";;");


            }


        } catch (Exception e) {
            // Any exception is printed, and this response never reaches Unity.
            System.out.println(e.getMessage());
        }


    }

    @Override
    public void onIntentReceived(String payload) {
        WriteLine("onIntentReceived:" + payload);
    }

    @Override
    public void onPartialResponseReceived(String response) {
        try {

            // Same JSON shape as the final results, sent for each interim hypothesis.
            JSONObject valTocSharp = new JSONObject();
            JSONObject wordData = new JSONObject();
            wordData.put(response, "0.0-0.0");
            valTocSharp.put(response, wordData);


            System.out.println("Azure res0:" + valTocSharp.toString());

            UnityPlayer.UnitySendMessage("SpeechToText", "onPartialResults", valTocSharp.toString() + ";;");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        WriteLine("onPartialResponseReceived:" + response);
    }

    @Override
    public void onError(int errorCode, String response) {
        // Unity gets only the response text; the numeric code is logged with its
        // SpeechClientStatus name.
        UnityPlayer.UnitySendMessage("SpeechToText", "onErrorMessage", response);
        WriteLine("Error code: " + SpeechClientStatus.fromInt(errorCode) + " " + errorCode);
        WriteLine("Error text: " + response);

    }

    @Override
    public void onAudioEvent(boolean recording) {
        WriteLine("********* Microphone status: " + recording + " *********");
        if (recording) {
            WriteLine("Please start speaking.");
        }

        // When recording stops, the session is ended even if no final message has arrived.
        if (!recording && micClient != null) {
            micClient.endMicAndRecognition();
        }

    }

    private void WriteLine(String text) {

        System.out.println(text);

    }

    /**
     * Gets the current speech recognition mode.
     *
     * @return The speech recognition mode.
     */
    private SpeechRecognitionMode getMode() {

        // The final-response handling above relies on this always being LongDictation.
        return SpeechRecognitionMode.LongDictation;

    }


    private Boolean getUseMicrophone() {
        return true;

    }


    private String getDefaultLocale() {
        return language;
    }


}
