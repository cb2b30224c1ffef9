/*
 * Owns one speech recognizer bound to VoiceRecognitionService and drives it for the Unity side.
 * The constructor creates it with a MyRecognitionListener attached, and start, stop, cancel and
 * destroy each post a single call to it. Every recognizer call, creation included, runs inside
 * runOnUiThread, so speechRecognizer stays null until the creation runnable has run.
 */
package com.ixrelia.fs.speechutils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.speech.SpeechRecognizer;

import com.baidu.speech.VoiceRecognitionService;

public class SpeechUtils {

    Activity context;

    private SpeechRecognizer speechRecognizer;


    /**
     * Sent as the "language" extra on each start. The constructor always replaces this default
     * with lang.
     */
    private String language = "en-GB";
    final String FILE_EXT = ".aac";

    public SpeechUtils(Activity context, String lang) {
        this.init(context, lang);
    }

    private void init(Activity ctx, String lang) {

        language = lang;
        this.context = ctx;
        this.context.runOnUiThread(new Runnable() {
            public void run() {

                // 创建语音识别器
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context,
                        new ComponentName(context, VoiceRecognitionService.class));
                //  设置回调
                speechRecognizer.setRecognitionListener(new MyRecognitionListener());

            }
        });

    }

    /**
     * Each start builds a fresh Intent carrying only the language extra.
     */
    public void startRecognition(final String filePath) {

        this.context.runOnUiThread(new Runnable() {
            public void run() {
                System.out.print("startRecognition");
                // 准备识别参数
                Intent intent = new Intent();
                intent.putExtra("language", language);

                // 开始识别
                speechRecognizer.startListening(intent);
                // Sets the static path that the listener appends to its results, so "rec1" becomes
                // "rec1.aac". It is set inside the same runnable, after startListening.
                MyRecognitionListener.audioPath = filePath + FILE_EXT;
            }
        });

    }

    public void stopRecognition() {
        System.out.print("stopRecognition");

        this.context.runOnUiThread(new Runnable() {
            public void run() {
                speechRecognizer.stopListening();
            }
        });

    }

    public void cancelRecognition() {
        System.out.print("cancelRecognition");
        this.context.runOnUiThread(new Runnable() {
            public void run() {
                speechRecognizer.cancel();
            }
        });
    }

    public void destroy() {
        System.out.print("destroy");
        this.context.runOnUiThread(new Runnable() {
            public void run() {
                speechRecognizer.destroy();
            }
        });
    }


}
