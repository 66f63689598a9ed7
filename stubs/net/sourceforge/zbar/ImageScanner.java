// Stand-in for the ZBar bar code reader's ImageScanner. The native ZBar library can't be had: the
// luminance bytes are handed to zxing (PlanarYUVLuminanceSource -> QRCodeReader), which reads QR codes.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /**
     * zxing always reads every row and column, so the densities need no setting.
     */
    public void setConfig(int symbology, int config, int value) {
    }

    /**
     * @return the number of codes found
     */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<Symbol>();
        if ("Y800".equals(image.format) && image.data != null && image.data.length >= image.width * image.height) {
            // A crop outside the frame (or empty) scans the whole frame.
            int left = Math.max(0, image.cropX);
            int top = Math.max(0, image.cropY);
            int width = Math.min(image.cropWidth, image.width - left);
            int height = Math.min(image.cropHeight, image.height - top);
            if (width <= 0 || height <= 0) {
                left = 0;
                top = 0;
                width = image.width;
                height = image.height;
            }
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    left, top, width, height, false);
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            try {
                Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
                found.add(new Symbol(Symbol.QRCODE, result.getText()));
            } catch (ReaderException e) {
                // no code in this frame
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
