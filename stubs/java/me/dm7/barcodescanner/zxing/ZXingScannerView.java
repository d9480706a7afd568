// Stand-in for the dm7 barcode scanner's me.dm7.barcodescanner.zxing.ZXingScannerView: a plain view
// with no camera; startCamera hands the text of the setting stub.scan.text, when set, to the result
// handler as a QR-code Result, posted on the main thread.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            String text = System.getProperty("stub.scan.text");
            if (resultHandler != null && text != null && !text.isEmpty()) {
                resultHandler.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
            }
        }
    };

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        mainHandler.removeCallbacks(deliver);
        if (System.getProperty("stub.scan.text") != null) {
            mainHandler.post(deliver);
        }
    }

    /**
     * Cancels a result not yet delivered.
     */
    public void stopCamera() {
        mainHandler.removeCallbacks(deliver);
    }
}
