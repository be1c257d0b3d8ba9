// Stand-in for Smaato SOMA's AdSettings, the settings behind BaseView.getAdSettings(), part of an
// ad service: a plain stand-in; no ad is ever requested, so the settings are not kept.
package com.smaato.soma;

public class AdSettings {

    public void setPublisherId(long publisherId) {
    }

    public void setAdspaceId(long adspaceId) {
    }

    public void setAdDimension(AdDimension adDimension) {
    }
}
