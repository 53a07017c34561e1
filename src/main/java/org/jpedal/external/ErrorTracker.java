package org.jpedal.external;

/**
 * told of pages that could not be decoded; set on the decoder with addExternalHandler(tracker, 31)
 */
public interface ErrorTracker {

    /** handler type of an ErrorTracker */
    int TYPE = 31;

    /** a page failed to decode, for the reason given */
    void addPageFailureMessage(int page, String message);
}
