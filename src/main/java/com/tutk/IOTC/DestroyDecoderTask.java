/*
 * Destroys one native FFmpegDecoder handle when run; VideoDecodeThread runs it on a thread of its
 * own once decoding stops.
 */
package com.tutk.IOTC;

import com.android.codec.avc.FFmpegDecoder;

final class DestroyDecoderTask implements Runnable {

    private final long decoder;
    final VideoDecodeThread owner;
    DestroyDecoderTask(VideoDecodeThread owner,long decoder) {
        this.owner = owner;
        this.decoder = decoder;
    }

    @Override
    public final void run() {
        FFmpegDecoder.destroy(decoder);
    }

}
