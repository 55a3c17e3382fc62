package com.velvalia.ejttsplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * AudioTrackPlayer, use AudioTrack for playing TTS back.
 */
final class AudioTrackPlayer extends AbstractPlayThread {
    /**
     * log print label
     */
    private final String tag2 = this.getClass().getSimpleName();

    /**
     * AudioTrack object
     */
    private AudioTrack audioTrack = null;

    /**
     * bit depth
     */
    private int bitDepth;

    /**
     * sample Rate
     */
    private int sampleRate;

    public AudioTrackPlayer() {

    }

    @Override
    public final void setup(PlayerCore tplayer, int sampleRate, int bitCount) {
        super.setup(tplayer, sampleRate, bitCount);
        this.sampleRate = sampleRate;
        this.bitDepth = bitCount;
    }

    @Override
    public final int open() {
        int error;
        // create and open AudioTrack
        error = TTSPlayer.TTS_PLAYER_ERROR_NONE;
        int bitPerSample = bitDepth;
        // The output is mono. A depth of 8 selects 8-bit PCM and any other depth is treated as
        // 16-bit. The read buffer gets the minimum size; the track gets four times that, e.g. 4096
        // -> 16384 bytes, so it holds several reads ahead.
        int minBufSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                bitPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT);

        this.allocateBuffer(minBufSize);

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                bitPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT, minBufSize << 2, AudioTrack.MODE_STREAM);

        // init AudioTrack, judge if success
        if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            // On failure the track is released and nulled, so writeData, close and waitForEnd all
            // skip it.
            audioTrack.release();
            // marked the AudioTrack uninitialized, it get memory already
            audioTrack = null;
            System.gc();
            error = TTSPlayer.TTS_PLAYER_ERROR_OPEN_AUDIO_DEVICE_FAIL;
        } else {
            audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        }
        if (error != TTSPlayer.TTS_PLAYER_ERROR_NONE) {
            return TTSPlayer.TTS_PLAYER_ERROR_OPEN_AUDIO_DEVICE_FAIL;
        }
        // The head is reset to 0 and the marker listener registered before play(), so the end
        // marker set in waitForEnd is counted from this start.
        setStartVoicePosition(0);

        if (audioTrack != null) {
            audioTrack.play();
            // a little delay
            byte[] delay = new byte[16];
            // waitForEnd adds these same 16 bytes to the PCM total, so the end marker falls after
            // the real audio.
            audioTrack.write(delay, 0, delay.length);
        }
        return TTSPlayer.TTS_PLAYER_ERROR_NONE;
    }

    /**
     * Reset the playback head and wake the waiter when the end marker is reached.
     */
    private void setStartVoicePosition(int startPosition) {
        if (audioTrack != null) {
            audioTrack.setPlaybackHeadPosition(startPosition);
            audioTrack.getPlaybackHeadPosition();
            audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                public final void onPeriodicNotification(AudioTrack track) {
                }

                public final void onMarkerReached(AudioTrack track) {
                    wakeWaiter();
                }
            });
        }
    }

    @Override
    public final int writeData(byte[] data, int offset, int length) {
        int writelen = 0;
        if (audioTrack != null) {
            writelen = audioTrack.write(data, 0, length);
            audioTrack.getPlaybackHeadPosition();
            // After every write, progress is reported for the text whose bytes have now left the
            // ring buffer.
            checkMarker();
        }
        return writelen;
    }

    @Override
    public final void close() {
        if (audioTrack != null) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
            System.gc();
        }
    }

    @Override
    public final void requestStop() {
        // This also wakes a thread in waitForEnd, so a stop does not sit out the 2-second timeout.
        super.requestStop();
        // release a thread waiting for the end marker
        wakeWaiter();
    }

    @Override
    protected final void waitForEnd(int totalPcmDataSize) {
        if (audioTrack != null) {
            int playPos = audioTrack.getPlaybackHeadPosition();

            // calculate playback position, add 16 bytes buffer
            int notifyPosition = totalPcmDataSize + 16;
            // The head position is counted in frames and the total in bytes. Example: 16-bit,
            // 32000 bytes -> 32016 -> marker at frame 16008. The thread waits only if the head has
            // not yet passed it.
            // open() plays any depth but 8 as 16-bit, so a frame is 1 or 2 bytes
            int frameSize = bitDepth == 8 ? 1 : 2;
            if (notifyPosition > playPos * frameSize) {
                // playback position must be little than voice size
                // set end marker to playing
                audioTrack.setNotificationMarkerPosition(notifyPosition / frameSize);
                // The wait is bounded to 2000 ms, so a marker that never fires cannot hang the
                // play thread.
                waitTimeout();
            }
        }
    }

    /**
     * waitTimeout and wakeWaiter use this player's monitor, so notifies from the marker callback
     * and requestStop reach the waiter.
     */
    private synchronized void wakeWaiter() {
        try {
            notifyAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void waitTimeout() {
        try {
            wait(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
