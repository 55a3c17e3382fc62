/*
 * Fixed 64 KiB byte ring shared by a consumer calling read and a producer calling writeBlocking,
 * all under the instance monitor. A producer that finds too little space stores what fits, then
 * waits until reads drain the ring to half or signalAll stops it. allocate then clear must run
 * first, since only clear sets running to 1; otherwise both calls return -4.
 */
package com.velvalia.ejttsplayer;

import java.util.ArrayList;

final class RingBuffer {
    private byte[] data = null;
    private int capacity = 0;
    private int available = 0;
    private int readIndex = 0;
    private int writeIndex = 0;
    /**
     * 1 while active; 0 from construction and after stopWaiting, which makes read and
     * writeBlocking return -4.
     */
    private int running = 0;
    /**
     * Set to 1 while a producer waits for space in writeBlocking; read clears it and wakes the
     * producer.
     */
    private int waiting = 0;
    private int pending = 0;
    private ArrayList listeners = new ArrayList();
    /**
     * Byte counts since the last clear; unlike the indices they do not wrap at capacity.
     */
    private int totalWritten = 0;
    private int totalRead = 0;

    public final int getTotalRead() {
        return totalRead;
    }

    public final int getTotalWritten() {
        return totalWritten;
    }

    protected final void addListener(TrackEntry obj) {
        synchronized (listeners) {
            if (listeners != null) {
                listeners.add(obj);
            } else {
                listeners = new ArrayList();
                listeners.add(obj);
            }
        }
    }

    protected final ArrayList getListeners() {
        return listeners;
    }

    /**
     * The size argument is ignored and capacity is always 65536; running and the totals are left
     * untouched, so clear is still needed.
     */
    public final int allocate(int size) {
        this.capacity = 65536;
        this.available = 0;
        this.data = new byte[65536];
        this.readIndex = 0;
        this.writeIndex = 0;
        this.waiting = 0;
        this.pending = 0;
        return 0;
    }

    public final synchronized void signalAll() {
        this.stopWaiting();
        this.notifyAll();
    }

    public final synchronized void clear() {
        this.available = 0;
        this.waiting = 0;
        this.readIndex = 0;
        this.writeIndex = 0;
        this.pending = 0;
        this.running = 1;
        this.totalWritten = 0;
        this.totalRead = 0;
        // A new list, so one fetched earlier through getListeners keeps the old entries.
        this.listeners = new ArrayList();
    }

    /**
     * With running 0, later read and writeBlocking calls return -4. A blocked producer is woken so
     * it can see this.
     */
    private synchronized void stopWaiting() {
        this.running = 0;
        if (this.waiting != 0) {
            this.waiting = 0;
            this.notifyAll();
        }
    }

    public final synchronized int read(byte[] buf, int len) {
        int result;
        if (this.running != 1) {
            result = -4;
        } else if (this.available > len) {
            this.readFrom(buf, len);
            // Example: 40000 stored, reading 4096 leaves 35904, no wake; the next read leaves
            // 31808, at most 32768, so the producer is woken.
            if (this.waiting == 1 && this.available <= this.capacity / 2) {
                this.waiting = 0;
                this.notifyAll();
            }

            result = len;
        } else if (this.available <= 0) {
            if (this.waiting == 2) {
                this.waiting = 0;
                this.notifyAll();
            }

            // -1 means empty, not stopped; the caller decides whether the stream has ended.
            result = -1;
        } else {
            result = this.available;
            this.readFrom(buf, this.available);
            if (this.waiting == 1 && this.available <= this.capacity / 2) {
                this.waiting = 0;
                this.notifyAll();
            }

        }
        return result;
    }

    /**
     * Writes the data into the buffer, waiting while the buffer is full.
     */
    public final synchronized int writeBlocking(byte[] buf, int len) {
        int result = 0;
        if (this.running != 1) {
            result = -4;
        } else {

            while (len > 0) {
                int space = this.capacity - this.available;
                // Example: 60000 stored and len 10000, so 5536 bytes are written now and the other
                // 4464 are copied to a new array for after the wake-up.
                if (space < len) {
                    byte[] newbuf;
                    if (space > 0) {
                        this.writeFrom(buf, space);
                        newbuf = new byte[len - space];
                        System.arraycopy(buf, space, newbuf, 0, len - space);
                        len -= space;
                        buf = newbuf;
                    }

                    this.waiting = 1;
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // An interrupt or plain wake-up just rechecks the space; on a stop the bytes
                    // already stored stay and the rest are dropped.
                    if (this.running == 0) {
                        result = -4;
                        break;
                    }
                } else {
                    this.writeFrom(buf, len);
                    len = 0;
                }
            }

            return result;
        }
        return result;
    }

    /**
     * Caller must pass len at most available. Example: readIndex 65000, len 1000 copies 536 bytes
     * from the end and 464 from the start, leaving readIndex 464.
     */
    private void readFrom(byte[] buf, int len) {
        if (this.readIndex + len > this.capacity) {
            int space = this.capacity - this.readIndex;
            System.arraycopy(this.data, this.readIndex, buf, 0, space);
            System.arraycopy(this.data, 0, buf, space, len - space);
        } else {
            System.arraycopy(this.data, this.readIndex, buf, 0, len);
        }

        this.readIndex = (this.readIndex + len) % this.capacity;
        this.available -= len;
        this.totalRead += len;
    }

    /**
     * Caller must pass len at most capacity minus available; a write past the end is split into
     * two copies as in readFrom.
     */
    private void writeFrom(byte[] buf, int len) {
        if (this.writeIndex + len > this.capacity) {
            int space = this.capacity - this.writeIndex;
            System.arraycopy(buf, 0, this.data, this.writeIndex, space);
            System.arraycopy(buf, space, this.data, 0, len - space);
        } else {
            System.arraycopy(buf, 0, this.data, this.writeIndex, len);
        }

        this.writeIndex = (this.writeIndex + len) % this.capacity;
        this.available += len;
        this.totalWritten += len;
    }
}
