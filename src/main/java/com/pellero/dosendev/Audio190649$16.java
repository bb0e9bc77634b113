package com.pellero.dosendev;

/**
 * Forwards loader results to Audio190649 along with the captured audio item.
 */
final class Audio190649$16 implements TrackLoader.Listener {
  final Audio190649 screen;
  final AudioItem audioItem;

  Audio190649$16(Audio190649 screen, AudioItem audioItem) {
    this.screen = screen;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void onTrackLoaded(TrackResult result) {
    Audio190649.onTrackResult(screen, audioItem, result);
  }
  
  @Override
  public final void onError(String loaderMessage, int loaderMessageCode) { switch (loaderMessageCode) {
    // Only codes -3 and -1 store the message as errorMessage; every other code is ignored.
    case -3: 
    case -1: 
      screen.errorMessage = loaderMessage;
      break;
    default:
      break;
    }
  }
}
