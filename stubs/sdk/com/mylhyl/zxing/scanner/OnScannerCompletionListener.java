/** Stand-in for mylhyl's zxing scanner (not served): handed the decode result; result is null when nothing was found. */
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {

    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
