package com.baidu.speech;

import android.content.Context;

import org.json.JSONObject;

/**
 * Voice activity detection in Java for EventManagerVad: 16 kHz 16-bit samples are cut into 10 ms
 * frames, and a frame is loud when its RMS passes a threshold. Speech starts with a run of loud
 * frames and ends after a pause of quiet ones. Each detect call answers "spSt=..&spEd=.." in ms
 * from the start, -1 while unknown; once an end is answered the next call looks for new speech.
 */
class EnergyVad implements EventManagerVad.VadInterface {

    /**
     * 160 samples at 16 kHz make 10 ms.
     */
    private static final int FRAME_SAMPLES = 160;
    private static final int FRAME_MS = 10;
    /**
     * Compared with the RMS of raw 16-bit sample values.
     */
    private static final double SPEECH_RMS = 200;
    /**
     * 3 loud frames make 30 ms of sound. 50 quiet frames make a 500 ms pause.
     */
    private static final int SPEECH_FRAMES = 3;
    private static final int PAUSE_FRAMES = 50;

    private final short[] frame = new short[FRAME_SAMPLES];
    private int frameFill;
    private long frames;
    private int loudRun;
    private int quietRun;
    private long speechStart;
    private long speechEnd;

    @Override
    public int AudioSegInitial(Context context, JSONObject params) {
        return AudioSegReset();
    }

    @Override
    public int AudioSegReset() {
        frameFill = 0;
        frames = 0;
        loudRun = 0;
        quietRun = 0;
        speechStart = -1;
        speechEnd = -1;
        return 0;
    }

    @Override
    public String AudioSegDetect(short[] data, int length, boolean isLastSamples) {
        return AudioSegDetectWithPause(data, length, isLastSamples);
    }

    @Override
    public String AudioSegDetectWithPause(short[] data, int length, boolean isLastSamples) {
        // The end was answered by the last call. frames is not reset, so later times still count
        // from the first sample.
        if (speechEnd != -1) {
            speechStart = -1;
            speechEnd = -1;
        }
        for (int i = 0; i < length; i++) {
            // Samples short of a full frame wait in frame for the next call. A last call does not
            // flush them.
            frame[frameFill++] = data[i];
            if (frameFill == FRAME_SAMPLES) {
                frameFill = 0;
                frame();
            }
        }
        if (isLastSamples && speechStart != -1 && speechEnd == -1) {
            // Speech still running at the last samples ends at the last whole frame.
            speechEnd = frames * FRAME_MS;
        }
        return "spSt=" + speechStart + "&spEd=" + speechEnd;
    }

    private void frame() {
        double energy = 0;
        for (short sample : frame) {
            // At most 32768 squared, 1073741824, which fits in an int. The sum is kept as a
            // double.
            energy += sample * sample;
        }
        boolean loud = Math.sqrt(energy / FRAME_SAMPLES) > SPEECH_RMS;
        frames++;
        loudRun = loud ? loudRun + 1 : 0;
        quietRun = loud ? 0 : quietRun + 1;
        if (speechStart == -1 && loudRun >= SPEECH_FRAMES) {
            // Dated back to the run's first loud frame. For example, frames 12 and loudRun 3 give
            // 90 ms.
            speechStart = (frames - loudRun) * FRAME_MS;
        } else if (speechStart != -1 && speechEnd == -1 && quietRun >= PAUSE_FRAMES) {
            // Dated back to the first quiet frame. For example, frames 200 and quietRun 50 give
            // 1500 ms.
            speechEnd = (frames - quietRun) * FRAME_MS;
        }
    }

    @Override
    public int AudioSegFree() {
        return AudioSegReset();
    }
}
