// Stand-in for Smaato SOMA's AdDimension, an ad service: a plain stand-in; no ad is ever loaded.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT
}
