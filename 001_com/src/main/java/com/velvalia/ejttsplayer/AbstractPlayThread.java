package com.velvalia.ejttsplayer;

import java.util.Arrays;

/**
 * Drains the ring buffer to the device on its own thread. run() nulls player and ringBuffer at the
 * end, so setup must be called again before each run.
 */
abstract class AbstractPlayThread implements Runnable {
    private final String tag = this.getClass().getSimpleName();

    private PlayerCore player;

    private RingBuffer ringBuffer;

    private byte[] buffer;

    private volatile boolean running;

    private TrackEntry lastMarker;

    /**
     * Indicated whether some data was ever written to the device.
     */
    private boolean dataWritten = false;

    protected abstract int open();

    protected abstract int writeData(byte[] buffer, int offset, int length);

    protected abstract void close();

    protected abstract void waitForEnd(int totalPcmDataSize);

    public final void allocateBuffer(int size) {
        buffer = new byte[size];
    }

    /**
     * The marker is looked up by total bytes read. Progress is dispatched only when it differs
     * from the last one, so each text span is reported once.
     */
    public final void checkMarker() {
        int readPos = ringBuffer.getTotalRead();
        TrackEntry found = TrackEntry.findTrack(ringBuffer.getListeners(), readPos);
        if (found != null && !found.isSameAs(lastMarker)) {
            // new different marker found
            lastMarker = found;
            player.dispatchProgress(new PlayerEvent(3), found.getTextStart(), found.getLength());
        }
    }

    public void requestStop() {
        running = false;
    }

    public void setup(PlayerCore tplayer, int sampleRate, int bitCount) {
        this.player = tplayer;
        this.ringBuffer = player.getOutputBuffer();
        this.running = true;
    }

    @Override
    public void run() {
        lastMarker = null;
        dataWritten = false;

        int result = this.open();
        SynthTask task;
        // 0 means a success result
        if (result == 0) {
            // a pause made while the device opened stays
            if (player.getState() != TTSPlayer.PLAYER_STATE_PAUSE)
                player.setState(TTSPlayer.PLAYER_STATE_PLAYING);
            player.dispatchEvent(new PlayerEvent(0));
            while (running) {
                // player pause operation
                while (player.getState() == TTSPlayer.PLAYER_STATE_PAUSE && running) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // clear the buffer before reading into it
                Arrays.fill(buffer, 0, buffer.length, (byte) 0);
                int nread = ringBuffer.read(buffer, this.buffer.length);
                if (nread == -4) {
                    // the ring buffer has been stopped
                    break;
                } else if (nread == -3) {
                    // re-check for running state
                    continue;
                } else if (nread == -1) {
                    // we've probably gone past the end of stream
                    // -- Get the synth object, it will report errors
                    task = player.getSynthTask();
                    if (task == null) {
                        // task doesn't exist any more
                        break;
                    }
                    // -- synthesizer has raised a runtime error !
                    int synthState = task.getStatus();
                    // When the buffer is empty, status 7 reports the engine error and exits.
                    // Status 6 waits for the device to finish the tail, then exits. Any other
                    // status loops and reads again.
                    if (synthState == 7) {
                        result = task.getErrorCode();
                        player.dispatchError(new PlayerEvent(PlayerEvent.SYNTH_ERROR), result);
                        break;
                    } else if (synthState == 6) {
                        // -- Synthesizer stopped normally
                        this.waitForEnd(ringBuffer.getTotalWritten());
                        break;
                    } else {
                        // Set after every write, so event 4 fires once per underrun that follows
                        // written data.
                        if (dataWritten) {
                            // -- data ran out after some was written, tell the player
                            dataWritten = false;
                            this.player.dispatchEvent(new PlayerEvent(4));
                        }
                    }
                } else {
                    // -- Data was however passed so write it
                    this.writeData(buffer, 0, nread);
                    dataWritten = true;
                }
            } // while (running)
        } else {
            // open audio device failed
            player.dispatchError(new PlayerEvent(PlayerEvent.PLAY_ERROR), result);
        }

        // The order matters: the task is cancelled, then signalAll releases a producer blocked in
        // writeBlocking, and only then is the device closed and IDLE published.
        task = player.getSynthTask();
        if (task != null) {
            task.cancel();
        }
        // tell the ringbuffer it can let go
        ringBuffer.signalAll();

        this.close();
        // The fields are dropped before the end is published: a listener may start the next play,
        // whose setup sets them again.
        PlayerCore ended = player;
        ringBuffer = null;
        player = null;
        ended.setState(TTSPlayer.PLAYER_STATE_IDLE);
        ended.dispatchEvent(new PlayerEvent(PlayerEvent.SUCCESS));
    }
}
