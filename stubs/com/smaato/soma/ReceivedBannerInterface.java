// Stand-in for Smaato SOMA's ReceivedBannerInterface, an ad service: a plain stand-in; no ad is
// ever loaded.
package com.smaato.soma;

public interface ReceivedBannerInterface {
    ErrorCode getErrorCode();
}
