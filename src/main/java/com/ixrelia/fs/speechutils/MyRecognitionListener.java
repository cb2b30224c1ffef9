/*
 * Receives callbacks from the speech recognizer, logs each stage to standard output and forwards
 * results to the Unity object "SpeechToText" as strings of the form payload;;audioPath. Final
 * results are rebuilt from the recognizer's "origin_result" JSON, partial results are sent as a
 * bracketed list, and only network-related errors reach Unity. audioPath is static so that
 * SpeechUtils can set it for each recognition without holding a reference to the listener.
 */
package com.ixrelia.fs.speechutils;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRecognitionListener implements RecognitionListener {

    /**
     * The recording path appended to every result message. SpeechUtils.startRecognition sets it to
     * the given path plus ".aac".
     */
    public static String audioPath = "";
    /**
     * The time of the last end of speech in milliseconds, -1 until onEndOfSpeech runs. onResults
     * subtracts it from the current time.
     */
    private long speechEndTime = -1;
    private final int EVENT_ERROR = 11;

    public MyRecognitionListener() {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        //当识别引擎准备就绪，可以开始听用户说话时被调用
        print("onReadyForSpeech");
    }

    @Override
    public void onBeginningOfSpeech() {
        //用户已经开始说话，当监听器侦测到语音的第一声时被调用
        print("onBeginningOfSpeech");
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        //更新输入语音的方均根值（Root Mean Square）RMS，即音量大小
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        //更多的声音通过缓冲区传递给听者，不会在这个方法中处理耗时操作
    }

    @Override
    public void onEndOfSpeech() {
        speechEndTime = System.currentTimeMillis();
        print("onEndOfSpeech");

    }

    @Override
    public void onError(int error) {
        //当出现错误时才会调用
        StringBuilder sb = new StringBuilder();
        // Every listed code gets its name logged, but only the two network codes are also sent to
        // Unity's onErrorMessage. An unlisted code falls through with no name and gets only the
        // numeric suffix below.
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                sb.append("ERROR_AUDIO");
                break;
            case SpeechRecognizer.ERROR_SERVER:
                sb.append("ERROR_SERVER");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                sb.append("ERROR_CLIENT");
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                sb.append("ERROR_SPEECH_TIMEOUT");
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                sb.append("ERROR_NO_MATCH");
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                sb.append("ERROR_RECOGNIZER_BUSY");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                sb.append("ERROR_INSUFFICIENT_PERMISSIONS");
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                sb.append("ERROR_NETWORK_TIMEOUT");
                UnityPlayer.UnitySendMessage("SpeechToText", "onErrorMessage", sb.toString());
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                sb.append("ERROR_NETWORK");
                UnityPlayer.UnitySendMessage("SpeechToText", "onErrorMessage", sb.toString());
                break;
        }
        // This is appended after the send, so Unity receives just the name, such as
        // "ERROR_NETWORK", while the log shows the name followed by ":" and the numeric code.
        sb.append(":" + error);
        print("onError：" + sb.toString());//onError：ERROR_AUDIO
    }

    @Override
    public void onResults(Bundle results) {
        long end2finish = System.currentTimeMillis() - this.speechEndTime;
        ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        print("onResults：" + Arrays.toString(nbest.toArray(new String[nbest.size()])));

        // The final text comes from the recognizer's raw JSON under "origin_result", not from the
        // nbest list, which is only logged.
        String json_res = results.getString("origin_result");
        try {
            JSONObject jsonObject = new JSONObject(json_res);

            print("origin_result=\n" + jsonObject.toString());


            JSONObject valTocSharp = new JSONObject();

            JSONArray item = jsonObject.getJSONObject("content").getJSONArray("item");

            // Each string in content.item becomes a key whose value is an object mapping that same
            // string to "0.0-0.0". Items ["hi","there"] give
            // {"hi":{"hi":"0.0-0.0"},"there":{"there":"0.0-0.0"}}, and a repeated item overwrites
            // its earlier entry.
            for (int i = 0; i < item.length(); i++) {
                String word = item.getString(i);
                JSONObject wordData = new JSONObject();
                wordData.put(word, "0.0-0.0");
                valTocSharp.put(word, wordData);
            }

            print("origin_result1=\n" + valTocSharp.toString());

            UnityPlayer.UnitySendMessage("SpeechToText", "onResults", valTocSharp.toString() + ";;" + audioPath);



        } catch (Exception e) {

            // Any exception while parsing, including a missing "content" or "item", is only
            // logged, and nothing is sent to Unity.
            print("origin_result=[warning: bad json]\n" + json_res);
        }

    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        //もしよかったら、最終認識結果を途中で取得できます
        ArrayList<String> nbest = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // An empty candidate list sends nothing. Otherwise Arrays.toString joins the candidates,
        // as in "[hello, hello there]".
        if (nbest.size() > 0) {

            String res = Arrays.toString(nbest.toArray(new String[0]));
            print("onPartialResults：" + res);
            UnityPlayer.UnitySendMessage("SpeechToText", "onPartialResults", res + ";;" + audioPath);
        }
    }



    @Override
    public void onEvent(int eventType, Bundle params) {
        //その他のイベント処理を予約するために使えます
        print("onEvent, " + eventType);
        switch (eventType) {

            // Both handled events are only logged, and any other event type passes through without
            // action.
            case EVENT_ERROR:
                String reason = params.get("reason") + "";
                print("EVENT_ERROR, " + reason);


                break;

            case 12: // engine switch event
                int type = params.getInt("engine_type");
                print("EVENT_ENGINE_SWITCH, " + type);


                break;
        }
    }

    private void print(String msg) {
        System.out.println("print:" + msg);
    }


}
