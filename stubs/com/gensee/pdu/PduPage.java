// Stand-in for the document engine's page object (the real one holds a decoded document page).
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * One document page: which document and page it is and its size. Drawing fills the page area
 * with white and writes its page number, as a placeholder for the decoded page image.
 */
public class PduPage {
    private final int docId;
    private final int pageId;
    private final int width;
    private final int height;

    public PduPage(int docId, int pageId, int width, int height) {
        this.docId = docId;
        this.pageId = pageId;
        this.width = width;
        this.height = height;
    }

    public int getDocId() {
        return docId;
    }

    public int getPageId() {
        return pageId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void drawBitmap(Canvas canvas, Context context, int bitmapDpi) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(Color.GRAY);
        paint.setTextSize(Math.max(12, height / 20f));
        canvas.drawText(String.valueOf(pageId), width / 2f, height / 2f, paint);
    }
}
