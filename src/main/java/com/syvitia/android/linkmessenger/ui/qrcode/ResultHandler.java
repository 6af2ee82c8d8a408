/*
 * Holds the scanning activity together with the parsed result of one decode, both fixed at
 * construction.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import com.google.zxing.client.result.ParsedResult;

/**
 * A decoded code as the scanner shows it: the parsed result of the scan.
 */
final class ResultHandler {
    final CaptureActivity activity;
    final ParsedResult parsedResult;

    ResultHandler(CaptureActivity activity, ParsedResult parsedResult) {
        this.activity = activity;
        this.parsedResult = parsedResult;
    }
}
