/*
 * Holds the state of one media upload, keyed by the picture property id given as requestId;
 * uploaders fill it in and post it on the event bus.
 */
package com.brilalor.datingapp.manager.userprofile.event;

import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.net.error.AppError;

public class MediaUploadEvent {

    public final String requestId;
    public UserMedia media;
    public double progress = -1D;
    public boolean finished = false;
    public boolean hasErrors = false;

    public AppError error;

    public MediaUploadEvent(String requestId) {
        this.requestId = requestId;
    }
}
