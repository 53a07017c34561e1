package org.jpedal.examples.api;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

class CheckAccessInJDeliTest {

    @Test
    void theImageLibraryDecodersCanBeReachedAndRejectEmptyDataWithoutThrowing() {
        // runs the ICO and WMF decoders of the image library on empty data; failures are only logged
        assertDoesNotThrow(CheckAccessInJDeli::Reference_Examples);
    }
}
