// Small working replacement for zxing-library's image decoding (com.yzq.zxinglibrary), written from the app's calls:
// the outcome of decoding a QR image file.
package com.yzq.zxinglibrary.decode;

import com.google.zxing.Result;

public interface DecodeImgCallback {

    void onImageDecodeSuccess(Result result);

    void onImageDecodeFailed();
}
