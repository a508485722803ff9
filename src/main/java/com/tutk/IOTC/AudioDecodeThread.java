/*
 * Runs a background loop that pops audio frames from a MediaChannel's audioQueue, decodes each one
 * with the codec named by its codec id, and writes the samples to the Camera's audioTrack. The
 * Camera's audio codec is set up once, from the first recognised frame that arrives while audio is
 * not muted, using the sample rate, channel and quality bits in the frame flags. It is released on
 * exit only if that setup succeeded. After each write the thread sleeps for about one chunk's
 * playback time, so decoding keeps pace with playback. stopDecoding clears the flag that keeps the
 * loop running.
 */
package com.tutk.IOTC;

import android.util.Log;

import com.decoder.util.DecADPCM;
import com.decoder.util.DecG726;
import com.decoder.util.DecMp3;
import com.decoder.util.DecSpeex;

final class AudioDecodeThread extends Thread {

    Camera camera;
    /**
     * Set true at the start of run and cleared by stopDecoding; the loop checks it once per pass,
     * so a stop takes effect only after the current frame and its pacing sleep.
     */
    private boolean running;
    private MediaChannel channel;

    AudioDecodeThread(Camera camera, MediaChannel channel) {
        this.camera = camera;
        this.channel = channel;
    }

    public final void stopDecoding() {
        this.running = false;
    }

    @Override
    final public void run() {

        // Output buffers are reused across frames: MP3 decodes into 65535 bytes, Speex into 160
        // samples, ADPCM into 640 bytes, and G.726 and both G.711 variants into 2048 bytes.
        byte[] decodeAudioOut = new byte[65535];
        short[] linear = new short[160];
        byte[] audioADPCMOut = new byte[640];
        byte[] G726_output = new byte[2048];
        // Single-element array used as an out parameter through which g726_decode reports the
        // decoded length.
        long[] g726_size = new long[1];
        AVFrame avFrame = null;
        // First stays true until a frame with a listed audio codec arrives while audio is unmuted,
        // so the codec is set up from the first such frame after an unmute.
        boolean First = true, isInit = false;
        short codecId = -1;
        int nSampleRate = -1, nChannel = -1, nQuality = -1, nChannelCount = -1, bytePerSec = 0, framesPerSec = 0;
        this.running = true;

        while (this.running) {
            if (channel.audioQueue.getCount() > 0) {

                avFrame = channel.audioQueue.pop();
                // A frame is skipped when it has no data or its stated size is not between 1 and
                // the array length, so the decoders never read past the array.
                if (avFrame.frmData == null || avFrame.getFrmSize() <= 0
                        || avFrame.getFrmSize() > avFrame.frmData.length) {
                    continue;
                }
                codecId = avFrame.getCodecId();

                if (First && !camera.audioMuted) {
                    if (codecId == AVFrame.MEDIA_CODEC_AUDIO_SPEEX
                            || codecId == AVFrame.MEDIA_CODEC_AUDIO_MP3
                            || codecId == AVFrame.MEDIA_CODEC_AUDIO_ADPCM
                            || codecId == AVFrame.MEDIA_CODEC_AUDIO_PCM
                            || codecId == AVFrame.MEDIA_CODEC_AUDIO_G726
                            || codecId == AVFrame.MEDIA_CODEC_AUDIO_G711U
                            || codecId == AVFrame.MEDIA_CODEC_AUDIO_G711A) {
                        First = false;
                        nSampleRate = avFrame.getSamplerate(avFrame.getFlags());
                        // Flag bit 0x02 selects 16-bit quality (1) over 8-bit (0), and bit 0x01
                        // selects stereo.
                        nQuality = ((avFrame.getFlags() & (0x02)) == (0x02)) ? 1 : 0;
                        nChannel = (avFrame.getFlags() & 0x01);

                        isInit = camera.initAudioCodec(nSampleRate, nChannel, nQuality, codecId);
                        if (isInit == false) {
                            // A failed codec setup ends the loop; isInit stays false, so no
                            // release is attempted after it.
                            break;
                        }
                    }
                }

                nChannelCount = (nChannel == 0) ? 1 : 2;
                // Example: 8000 Hz, mono, quality 1 gives 16 * (8000 * 1) / 8 = 16000 bytes per
                // second.
                bytePerSec = (nQuality == 0 ? 8 : 16) * (nSampleRate * nChannelCount) / 8;

                // framesPerSec = how many decoded chunks of this size are played per second
                if (codecId == AVFrame.MEDIA_CODEC_AUDIO_SPEEX) {
                    DecSpeex.Decode(avFrame.frmData, avFrame.getFrmSize(), linear);
                    camera.audioTrack.write(linear, 0, 160);
                    // With 16000 bytes per second this is 16000 / 160 = 100 chunks, so the sleep
                    // below lasts 1000 / 100 = 10 ms.
                    framesPerSec = bytePerSec / 160;
                } else if (codecId == AVFrame.MEDIA_CODEC_AUDIO_MP3) {
                    int outSize = DecMp3.Decode(avFrame.frmData, avFrame.getFrmSize(), decodeAudioOut);
                    if (outSize > 0 && outSize <= decodeAudioOut.length) {
                        camera.audioTrack.write(decodeAudioOut,
                                0, outSize);
                        framesPerSec = bytePerSec / outSize;
                    } else {
                        framesPerSec = 0;
                    }
                } else if (codecId == AVFrame.MEDIA_CODEC_AUDIO_ADPCM) {
                    DecADPCM.Decode(avFrame.frmData, avFrame.getFrmSize(), audioADPCMOut);
                    camera.audioTrack.write(audioADPCMOut,
                            0, 640);
                    // At 16000 bytes per second, 640-byte chunks give 25 per second and a 40 ms
                    // sleep.
                    framesPerSec = bytePerSec / 640;
                } else if (codecId == AVFrame.MEDIA_CODEC_AUDIO_PCM) {
                    camera.audioTrack.write(avFrame.frmData, 0, avFrame.getFrmSize());
                    framesPerSec = bytePerSec / avFrame.getFrmSize();
                } else if (codecId == AVFrame.MEDIA_CODEC_AUDIO_G726) {
                    // Decode G726 to PCM
                    DecG726.g726_decode(avFrame.frmData, avFrame.getFrmSize(), G726_output, g726_size);
                    Log.i("IOTCamera", "G726 decode size:" + g726_size[0]);
                    camera.audioTrack.write(G726_output, 0, (int) g726_size[0]);
                    // Pacing assumes 640-byte chunks here rather than the size reported in
                    // g726_size.
                    framesPerSec = bytePerSec / 640;
                } else if (codecId == AVFrame.MEDIA_CODEC_AUDIO_G711A) {
                    // The last argument selects the G.711 variant: 0 in this A-law branch, 1 in
                    // the μ-law branch below; the result is written only when it fits in the
                    // output buffer.
                    int ret = DecG726.g711_decode(G726_output, avFrame.frmData, avFrame.getFrmSize(), 0);
                    Log.i("IOTCamera", "G711A decode size:" + ret);
                    if (ret > 0 && ret <= G726_output.length) {
                        camera.audioTrack.write(G726_output, 0, ret);
                    }
                    framesPerSec = bytePerSec / avFrame.getFrmSize();
                } else if (codecId == AVFrame.MEDIA_CODEC_AUDIO_G711U) {
                    int ret = DecG726.g711_decode(G726_output, avFrame.frmData, avFrame.getFrmSize(), 1);
                    Log.i("IOTCamera", "G711U decode size:" + ret);
                    if (ret > 0 && ret <= G726_output.length) {
                        camera.audioTrack.write(G726_output, 0, ret);
                    }
                    framesPerSec = bytePerSec / avFrame.getFrmSize();
                }

                if (framesPerSec > 0) {
                    try {
                        // Integer division; when framesPerSec is zero or negative no sleep happens
                        // and the next frame is taken at once.
                        Thread.sleep(1000 / framesPerSec);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

            } else {
                try {
                    // When the queue is empty the thread polls again every 4 ms.
                    Thread.sleep(4);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (isInit) {
            camera.releaseAudioCodec(codecId);
        }
        Log.i("IOTCamera", "===ThreadDecodeAudio exit===");
    }
}
