package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.codec.avc.FFmpegDecoder;
import com.tutk.Logger.Glog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

final class VideoDecodeThread extends Thread {
    final Camera camera;
    /**
     * Set true at the start of run and cleared by stopDecoding; the loop checks it once per pass.
     */
    private boolean isRunning = false;
    private MediaChannel channel = null;
    /**
     * Chosen from the first H.264 or MPEG-4 frame when the decoder is created; later frames of
     * either codec use that same decoder.
     */
    private int codecId;

    public VideoDecodeThread(Camera camera, MediaChannel channel) {
        super();
        this.camera = camera;
        this.channel = channel;
    }

    public final void stopDecoding() {
        isRunning = false;
    }

    @Override
    final public void run() {
        long nFrameCount = 0;
        System.gc();

        camera.decodedFrames = 0;


        long nPreviousTimeStamp = 0, nPreviousTimeEnd = 0;
        long nBaseTimeStamp = 0, nBaseTimeStampEnd = 0;
        // How far display lags the schedule in milliseconds, set to the negated delay after each
        // shown frame; it drives the frame dropping below.
        long nTimeGap = 0;
        AVFrame avFrame = null;
        int width = 0, height = 0;
        Bitmap bmp = null;
        boolean isIFrame = false, isSkipFrame = false;

        // -1 means no decoder has been created; create2 returns 0 on failure.
        long decoder = -1;

        // Input staging buffer for the native decoder; frames larger than its 524288 bytes are not
        // decoded.
        ByteBuffer mDecoderdirectBuffer = ByteBuffer.allocateDirect(0x80000); //524288

        int frameWidth[] = new int[1], frameHeight[] = new int[1], outputSize[] = new int[1];
        // Becomes true once a decoder has been created; until then each H.264 or MPEG-4 frame
        // tries again.
        boolean isSet = false;

        channel.decodedCount = 0;

        isRunning = true;
        System.gc();

        ByteBuffer decodeOutputBuffer = null;

        while (isRunning) {
            if (decodeOutputBuffer == null) {
                try {
                    // Sized for 1920x1080 at 2 bytes per RGB_565 pixel (4147200 bytes); after an
                    // OutOfMemoryError the allocation is retried on the next pass, before any
                    // frame is taken.
                    decodeOutputBuffer = ByteBuffer.allocateDirect(1920 * 1080 * 2);
                } catch (OutOfMemoryError e) {
                    Glog.D("decodeOutputBuffer allocateDirect", "decodeOutputBuffer OutOfMemoryError" + e);
                    System.gc();
                    continue;
                }

            }
            if (channel.VideoFrameQueue.getCount() > 0) {

                avFrame = channel.VideoFrameQueue.pop();

                if (avFrame != null) {

                    if (avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_MJPEG && nTimeGap > 1000) {
                        System.gc();
                    }

                    // && binds tighter than ||, so this drops any non-I frame, and any MJPEG
                    // frame, once the lag passes 2000 ms. Example: lag 2500 and a P frame 40 ms
                    // after the previous one gives a new lag of 2460.
                    if (avFrame.isIFrame() == false && nTimeGap > 2000 || avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_MJPEG && nTimeGap > 2000) {
                        long nTimeDiff = avFrame.getTimeStamp() - nPreviousTimeStamp;

                        Glog.I("IOTCamera", "case 1. low decode performance, drop " + (avFrame.isIFrame() ? "I" : "P") + " frame, skip time: " + (avFrame.getTimeStamp() - nPreviousTimeStamp) + ", total skip: " + nTimeDiff);
                        nPreviousTimeStamp = avFrame.getTimeStamp();
                        isSkipFrame = true;
                        nTimeGap -= nTimeDiff;
                        continue;
                    } else if (avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_MJPEG && nTimeGap <= 1000) {
                        isSkipFrame = false;
                    }

                    if (avFrame.isIFrame() == false && isSkipFrame || avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_MJPEG && isSkipFrame) {

                        long nTimeDiff = avFrame.getTimeStamp() - nPreviousTimeStamp;

                        Glog.I("IOTCamera", "case 2. low decode performance, drop " + (avFrame.isIFrame() ? "I" : "P") + " frame, skip time: " + (avFrame.getTimeStamp() - nPreviousTimeStamp) + ", total skip: " + nTimeDiff);
                        nPreviousTimeStamp = avFrame.getTimeStamp();
                        nTimeGap -= nTimeDiff;
                        continue;
                    }

                    int iFrmSize = avFrame.getFrmSize();

                    if (iFrmSize > 0) {
                        // Zeroed so that a frame for which the decoder reports no picture leaves
                        // outputSize at 0 and is not displayed.
                        frameWidth[0] = frameHeight[0] = outputSize[0] = 0;

                        Glog.I("IOTCamera", "decode frame: " + (avFrame.isIFrame() ? "I" : "P"));

                        if (avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_H264 || avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_MPEG4) {
                            if (isSet == false) {
                                if (avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_MPEG4) {
                                    codecId = FFmpegDecoder.CODEC_ID_MPEG4;
                                } else {
                                    codecId = FFmpegDecoder.CODEC_ID_H264;
                                }

                                try {
                                    synchronized (camera.decoderLock) {
                                        // Creation is done under camera.decoderLock; any exception
                                        // leaves decoder unchanged.
                                        decoder = FFmpegDecoder.create2(1920, 1080, 16, 4, codecId);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (decoder == 0) {
                                    // A negative decoderIndex blocks decoding below; isSet stays
                                    // false, so creation is tried again on the next H.264 or
                                    // MPEG-4 frame.
                                    channel.decoderIndex = -1;
                                    Glog.E("IOTCamera", "InitDecoderV2 failed! ErrCode:" + decoder + "L");
                                } else {
                                    channel.decoderIndex = 0;

                                    Glog.D("MultiView", "[" + channel.index + "] InitDecoderV2 idx:" + channel.decoderIndex + " retVal:" + decoder + "L");
                                    isSet = true;
                                }

                            }

                            if (channel.decoderIndex >= 0 && avFrame.frmData != null
                                    && avFrame.frmData.length <= mDecoderdirectBuffer.capacity()) {
                                // clear resets the position so the whole frame is copied from
                                // offset 0, which is the offset passed to decodeToBuffer.
                                mDecoderdirectBuffer.clear();
                                mDecoderdirectBuffer.put(avFrame.frmData);

                                // The decoder writes the picture into decodeOutputBuffer and its
                                // size into frameWidth[0] and frameHeight[0].
                                FFmpegDecoder.decodeToBuffer(decoder, mDecoderdirectBuffer, 0, avFrame.frmData.length, decodeOutputBuffer, frameWidth, frameHeight);

                            }
                        } else if (avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_MJPEG) {
                            bmp = BitmapFactory.decodeByteArray(avFrame.frmData, 0, iFrmSize);
                            if (bmp == null) {
                                isSkipFrame = false;
                                // An MJPEG frame that BitmapFactory cannot decode is dropped, and
                                // dropping stops.
                                continue;
                            }

                            try {
                                // A fixed 32 ms pause after each MJPEG decode, on top of the
                                // timestamp pacing below.
                                Thread.sleep(32);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_H264 || avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_MPEG4) {
                            // Output size (RGB_565) for both decoder codecs, H.264 and MPEG4.
                            outputSize[0] = frameWidth[0] * frameHeight[0] * 2;
                        }

                        // MJPEG frames always pass this check. For them width and height stay 0,
                        // which only the H.264 and MPEG-4 paths use.
                        if ((outputSize[0] > 0 && frameWidth[0] > 0 && frameHeight[0] > 0) || avFrame.getCodecId() == AVFrame.MEDIA_CODEC_VIDEO_MJPEG) {

                            width = frameWidth[0];
                            height = frameHeight[0];
                            // Only the undithered decoder path, which draws into a new bitmap below:
                            // an MJPEG bitmap was just decoded, and a dithered frame makes its own.
                            if (avFrame.getCodecId() != AVFrame.MEDIA_CODEC_VIDEO_MJPEG && !camera.mEnableDither
                                    && avFrame.isIFrame() && bmp != null && !bmp.isRecycled() && isIFrame) {
                                bmp.recycle();
                                System.gc();
                                bmp = null;
                                isIFrame = false;
                            }


                            // With dithering on, each H.264 frame gets a new bitmap and the
                            // previous one is not recycled here; MPEG-4 frames always take the
                            // branch below.
                            if (camera.mEnableDither && avFrame.getCodecId() != AVFrame.MEDIA_CODEC_VIDEO_MPEG4) {

                                if (avFrame.getCodecId() != AVFrame.MEDIA_CODEC_VIDEO_MJPEG) {
                                    System.gc();

                                    try {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPurgeable = true;

                                        try {
                                            Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
                                            field.setBoolean(options, true);
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        } catch (NoSuchFieldException e) {
                                            e.printStackTrace();
                                        }

                                        // On OutOfMemoryError bmp keeps the previous bitmap, which
                                        // then receives this frame's pixels.
                                        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                                    } catch (OutOfMemoryError e) {
                                        Glog.D("createBitmap 264", "OutOfMemoryError" + e);
                                        System.gc();
                                    }
                                }
                            } else if (avFrame.getCodecId() != AVFrame.MEDIA_CODEC_VIDEO_MJPEG) {

                                if (bmp != null) {
                                    // The old bitmap is recycled before a new one is made; if
                                    // creation then fails, bmp is a recycled bitmap and the copy
                                    // below is skipped by its isRecycled check.
                                    bmp.recycle();
                                }

                                try {
                                    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                } catch (OutOfMemoryError e) {
                                    Glog.D("createBitmap MPEG4", "OutOfMemoryError" + e);
                                    System.gc();
                                }

                            }
                            if (avFrame.getCodecId() != AVFrame.MEDIA_CODEC_VIDEO_MJPEG) {
                                if (bmp != null && !bmp.isRecycled()) {
                                    if (decodeOutputBuffer != null) {
                                        // copyPixelsFromBuffer reads from the buffer's current
                                        // position, so it is reset to 0 first.
                                        decodeOutputBuffer.rewind();

                                        bmp.copyPixelsFromBuffer(decodeOutputBuffer);
                                    }


                                }
                            }


                            // A timestamp or time of 0 means no base is set yet; the first shown
                            // frame takes the else branch and sets the base below.
                            if (avFrame != null && nBaseTimeStamp != 0 && nBaseTimeStampEnd != 0) {

                                nPreviousTimeEnd = System.currentTimeMillis();

                                // time left until this frame is due, measured from the base timestamp
                                long nDelay = (avFrame.getTimeStamp() - nBaseTimeStamp) + nBaseTimeStampEnd - nPreviousTimeEnd;

                                nTimeGap = nDelay * (-1);

                                if (nDelay >= 0) {
                                    // A jump of more than 1000 ms between frame timestamps moves
                                    // the base to this frame and to the current wall time, and
                                    // caps the sleep at 33 ms. Otherwise the old wall-clock anchor
                                    // is kept.
                                    if ((avFrame.getTimeStamp() - nPreviousTimeStamp) > 1000) {
                                        nBaseTimeStamp = avFrame.getTimeStamp();
                                        Log.i("IOTCamera", "RESET base timestamp");
                                        if (nDelay > 1000) {
                                            nDelay = 33; //30 fps
                                        }
                                    } else {
                                        nPreviousTimeEnd = nBaseTimeStampEnd;
                                    }

                                    if (nDelay > 1000) {
                                        // No single pacing sleep lasts more than one second.
                                        nDelay = 1000;
                                    }

                                    try {
                                        Thread.sleep(nDelay);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // When the frame is already late the base is kept, so lag goes
                                    // on building up against the same anchor.
                                    nPreviousTimeEnd = nBaseTimeStampEnd;
                                }
                                nPreviousTimeStamp = avFrame.getTimeStamp();

                            } else {
                                nPreviousTimeEnd = nBaseTimeStampEnd;
                            }

                            if (nBaseTimeStamp == 0 || nPreviousTimeEnd == 0) {
                                nPreviousTimeStamp = avFrame.getTimeStamp();
                                nPreviousTimeEnd = System.currentTimeMillis();
                                nBaseTimeStamp = nPreviousTimeStamp;
                            }
                            // The wall-clock side of the base stays unchanged unless it was reset
                            // above, so later delays are still measured from the same anchor.
                            nBaseTimeStampEnd = nPreviousTimeEnd;

                            channel.decodedCount++;
                            camera.nFlow_total_FPS_count++;
                            camera.nFlow_total_FPS_count_noClear++;

                            camera.decodedFrames++;

                            synchronized (camera.listeners) {
                                for (int i = 0; i < camera.listeners.size(); i++) {
                                    // Listeners are called on this thread while camera.listeners
                                    // is locked; bmp may be null if no bitmap could be created.
                                    camera.listeners.get(i).receiveFrameData(camera, channel.getSessionId(), bmp);
                                }
                            }

                            if (bmp != null) {
                                isIFrame = true;
                            }

                            if (camera.snapshotPending) {

                                // The same bitmap is also passed to listeners and stored as
                                // lastBitmap, so its owners share one object.
                                camera.snapshotBitmap = bmp;

                                if (camera.consumeSnapshot(camera.snapshotBitmap)) {
                                    camera.snapshotListener.OnSnapshotComplete();
                                }

                                // The snapshot request is reset whether or not consumeSnapshot
                                // accepted the bitmap.
                                camera.resetSnapshot();
                            }

                            channel.lastBitmap = bmp;

                            long now = System.currentTimeMillis();
                            // nFrameCount holds the wall time of the last reset and starts at 0,
                            // so the first shown frame also resets the counters.
                            if (now - nFrameCount > 60000) //reset after one minute
                            {
                                camera.decodedFrames = 0;
                                camera.displayedFrames = 0;

                                nFrameCount = now;
                            }
                            isSkipFrame = false;
                        } else {
                            isSkipFrame = false;
                        }
                    }

                    if (avFrame != null) {
                        // The frame's data reference is cleared once it has been handled.
                        avFrame.frmData = null;
                        avFrame = null;
                    }
                }

            } else {
                try {
                    Thread.sleep(4);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (decoder != -1) {
            // Native teardown runs on a new thread that is not joined, so this thread goes on to
            // exit without waiting for it.
            Thread t = new Thread(new DestroyDecoderTask(this, decoder));
            t.start();
        }

        Method cleanerMethod = null;
        ByteBuffer byteBuffer = decodeOutputBuffer;
        try {
            // Reflection calls the buffer's cleaner to free its native memory at once, not when it
            // is garbage collected. A missing method, or a null buffer or cleaner, is only
            // printed.
            cleanerMethod = byteBuffer.getClass().getMethod("cleaner");
            cleanerMethod.setAccessible(true);
            Object cleaner;
            try {
                cleaner = cleanerMethod.invoke(byteBuffer);
                Method realCleanerMethod = cleaner.getClass().getMethod("clean");
                realCleanerMethod.setAccessible(true);
                realCleanerMethod.invoke(cleaner);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {

                e.printStackTrace();
            } catch (InvocationTargetException e) {

                e.printStackTrace();
            }

        } catch (NoSuchMethodException e) {

            e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();

        }


        if (camera.snapshotBitmap != null) {
            // The last snapshot bitmap is recycled on exit and the camera's reference to it is
            // cleared.
            camera.snapshotBitmap.recycle();
            camera.snapshotBitmap = null;
        }

        Log.i("IOTCamera", "===ThreadSoftwareDecodeVideo exit===");
    }


}
