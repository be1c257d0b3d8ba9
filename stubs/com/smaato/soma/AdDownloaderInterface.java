// Stand-in for Smaato SOMA's AdDownloaderInterface, an ad service: a plain stand-in; no ad is
// ever loaded.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
