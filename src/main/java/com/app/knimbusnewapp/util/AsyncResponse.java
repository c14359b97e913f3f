package com.app.knimbusnewapp.util;

/**
 * Told the result of a background job; the download task hands over the size of the file it found.
 */
public interface AsyncResponse {
    public void processFinish(int output);
}
