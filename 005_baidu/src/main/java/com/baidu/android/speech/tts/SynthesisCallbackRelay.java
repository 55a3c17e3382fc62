/*
 * Forwards engine events to the coordinator's progressListener and reads that field at each call,
 * so a listener set, replaced or cleared later applies at once. With no listener, every event is
 * dropped.
 */
package com.baidu.android.speech.tts;

public class SynthesisCallbackRelay {

  public void notifyStart(int byteBufferSize, int bitwidth, int channelCount) {
    if (coordinator.progressListener != null) {
      coordinator.progressListener.start(16000, 2, 1);
    }
  }

  public void notifyAudio(byte[] buffer, int size) {
    if (coordinator.progressListener != null) coordinator.progressListener.audioAvailable(buffer,
        size);
  }

  public void notifyDone() {
    if (coordinator.progressListener != null) {
      coordinator.progressListener.done();
    }
  }

  public void notifyError() {
    if (coordinator.progressListener != null) {
      coordinator.progressListener.error();
    }
  }
  
  /**
   * Package-private, so only code in this package can create a relay bound to a coordinator.
   */
  SynthesisCallbackRelay(SynthesisCoordinator coordinator) {
    this.coordinator = coordinator;
  }
  
  private final SynthesisCoordinator coordinator;
}
