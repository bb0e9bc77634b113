package com.pellero.dosendev;

/**
 * Forwards loader results to Audio190649 along with the captured audio item.
 */
final class Audio190649$16 implements TrackLoader.Listener {
  final Audio190649 this$0;
  final AudioItem val$audioItem;

  Audio190649$16(Audio190649 this$0, AudioItem val$audioItem) {
    this.this$0 = this$0;
    this.val$audioItem = val$audioItem;
  }
  
  @Override
  public final void onTrackLoaded(TrackResult result) {
    Audio190649.access$3000(this$0, val$audioItem, result);
  }
  
  @Override
  public final void onError(String loaderMessage, int loaderMessageCode) { switch (loaderMessageCode) {
    // Only codes -3 and -1 store the message as errorMessage; every other code is ignored.
    case -3: 
    case -1: 
      this$0.errorMessage = loaderMessage;
      break;
    default:
      break;
    }
  }
}
