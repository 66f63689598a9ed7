// Stand-in for the document engine's view implementation (the real one renders document pages
// and annotations received from the live room). This one keeps the page, the show mode, the
// annotations and the drawing settings, draws the page placeholder, and turns taps on the host
// view into the listener's single and double clicks.
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.doc.AnnoInputMode;
import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocViewImpl {

    /** show modes, as returned by getShowMode */
    public static final int SHOW_ADAPT = 0;
    public static final int SHOW_ADAPT_WIDTH = 1;
    public static final int SHOW_ADAPT_HEIGHT = 2;
    public static final int SHOW_ADAPT_WIDTH_TOP = 3;
    public static final int SHOW_ADAPT_HEIGHT_LEFT = 4;
    public static final int SHOW_FILL = 5;
    public static final int SHOW_SOURCE = 6;

    /**
     * The host view: told when to redraw and asked to draw the page.
     */
    public interface onDocViewImplListener {
        boolean isDrawAnnos();

        void drawDocPage(PduPage docPage, Canvas canvas, int bitmapDpi);

        void onDocBound(RectF rectF, int bitmapWidth, int bitmapHeight);

        void invalidateDraw();

        void postinvalidateDraw();
    }

    /**
     * Told of the label (document name / page) of the page shown.
     */
    public interface OnDocLabelListener {
        void onDocLabel(int docId, int pageId);
    }

    private final Context context;
    private final View hostView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector detector;

    private onDocViewImplListener implListener;
    private OnDocViewEventListener eventListener;
    private OnAnnoDataListener annoDataListener;
    private OnAnnoEraseUserIdListener eraseUserIdListener;
    private OnDocLabelListener labelListener;
    private OnReAndUndoListener reAndUndoListener;

    private PduPage page;
    private Bitmap defImg;
    private int backgroundColor = Color.WHITE;
    private int width;
    private int height;
    private int showMode = SHOW_ADAPT;
    private float scale = 1f;
    private boolean zoomForbidden;
    private boolean touchForbidden;
    private boolean endAnimation = true;
    private AnnoInputMode inputMode = AnnoInputMode.NONE;
    private CtrlMode ctrlMode = CtrlMode.PAGE;
    private DrawMode drawMode = DrawMode.FREEPEN;
    private AnnoAction annoAction = AnnoAction.ADD;
    private int paintColor = Color.RED;
    private LINE_SIZE strokeWidth = LINE_SIZE.M;
    private int textSize = 16;
    private int hlType;
    private final List<AbsAnno> annos = new ArrayList<AbsAnno>();
    private final List<AbsAnno> undoStack = new ArrayList<AbsAnno>();
    private final List<AbsAnno> redoStack = new ArrayList<AbsAnno>();

    public DocViewImpl(Context context, View hostView) {
        this.context = context;
        this.hostView = hostView;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return eventListener != null && eventListener.onSingleClicked((IGSDocView) DocViewImpl.this.hostView);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return eventListener != null && eventListener.onDoubleClicked((IGSDocView) DocViewImpl.this.hostView);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // a drag moves a zoomed page; an unzoomed page cannot move
                return scale != 1f;
            }
        });
    }

    public void setOnDocViewImplListener(onDocViewImplListener listener) {
        implListener = listener;
    }

    public void setOnAnnoEraseUserIdListener(OnAnnoEraseUserIdListener l) {
        eraseUserIdListener = l;
    }

    public void setOnAnnoDataListener(OnAnnoDataListener l) {
        annoDataListener = l;
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener l) {
        eventListener = l;
    }

    public void setOnDocLabelListener(OnDocLabelListener l) {
        labelListener = l;
    }

    public void setOnReAndUndoListener(OnReAndUndoListener l) {
        reAndUndoListener = l;
    }

    public void sizeChanged(int w, int h) {
        width = w;
        height = h;
        redraw();
    }

    public void drawAnnos(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (implListener == null) {
            return;
        }
        if (page != null) {
            canvas.save();
            canvas.scale(scale, scale);
            implListener.drawDocPage(page, canvas, 160);
            canvas.restore();
            implListener.onDocBound(new RectF(0, 0, page.getWidth() * scale, page.getHeight() * scale),
                    page.getWidth(), page.getHeight());
        } else if (defImg != null) {
            canvas.drawBitmap(defImg, (width - defImg.getWidth()) / 2f, (height - defImg.getHeight()) / 2f, null);
        }
        if (implListener.isDrawAnnos()) {
            for (AbsAnno anno : annos) {
                anno.draw(canvas);
            }
        }
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void forbidZoomGestrue(boolean forbidden) {
        zoomForbidden = forbidden;
    }

    public void setTouchforbidden(boolean v) {
        touchForbidden = v;
    }

    public AnnoInputMode getAnnoInputMode() {
        return inputMode;
    }

    public void setAnnoInputMode(AnnoInputMode mode) {
        inputMode = mode;
    }

    public void setThirdPartyMotionEvent(MotionEvent event) {
        setTouchScreenEvent(event);
    }

    /**
     * -1 leaves the event to the view, 0 means not consumed, 1 consumed.
     */
    public int setTouchScreenEvent(MotionEvent event) {
        if (touchForbidden) {
            return -1;
        }
        return detector.onTouchEvent(event) ? 1 : 0;
    }

    public void setBlurMaskFilter() {
    }

    public void setEmbossmMaskFilter() {
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setErase() {
        drawMode = DrawMode.ERASER;
    }

    public void eraseAll() {
        annos.clear();
        redraw();
    }

    public void undo(long userId) {
        Iterator<AbsAnno> it = annos.iterator();
        while (it.hasNext()) {
            if (it.next().getOwner() == userId) {
                it.remove();
            }
        }
        if (eraseUserIdListener != null) {
            eraseUserIdListener.onAnnoEraseUserId(userId);
        }
        redraw();
    }

    public void setIndicate() {
        drawMode = DrawMode.POINTER;
    }

    public void setStrokeWidth(LINE_SIZE type) {
        strokeWidth = type;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setAnnoMakeType(DrawMode type) {
        drawMode = type;
    }

    public DrawMode getAnnoMakeType() {
        return drawMode;
    }

    public void setHLType(int type) {
        hlType = type;
    }

    public void setCtrlMode(CtrlMode mode) {
        ctrlMode = mode;
    }

    public void setAnnoAction(AnnoAction action) {
        annoAction = action;
    }

    public void showDocPage(PduPage page) {
        setDocPage(page);
        showAdaptView();
    }

    public void setDocPage(PduPage page) {
        this.page = page;
        annos.clear();
        if (page != null && labelListener != null) {
            labelListener.onDocLabel(page.getDocId(), page.getPageId());
        }
        redraw();
    }

    public PduPage getDocPage() {
        return page;
    }

    private void show(int mode) {
        showMode = mode;
        scale = 1f;
        redraw();
    }

    public void showAdaptViewWidthAlignTop() {
        show(SHOW_ADAPT_WIDTH_TOP);
    }

    public void showAdaptViewHeightAlignLeft() {
        show(SHOW_ADAPT_HEIGHT_LEFT);
    }

    public void showAdaptViewWidth() {
        show(SHOW_ADAPT_WIDTH);
    }

    public void showAdaptViewHeight() {
        show(SHOW_ADAPT_HEIGHT);
    }

    public void showFillView() {
        show(SHOW_FILL);
    }

    public void showAdaptView() {
        show(SHOW_ADAPT);
    }

    public void showSourceScall() {
        show(SHOW_SOURCE);
    }

    public int getShowMode() {
        return showMode;
    }

    /**
     * Zooms the page by the given factor (a pinch would do this); 1 is the fitted size.
     */
    public void zoom(float factor) {
        if (!zoomForbidden) {
            scale = factor;
            redraw();
        }
    }

    public void clear() {
        page = null;
        annos.clear();
        undoStack.clear();
        redoStack.clear();
        redraw();
    }

    public void reset() {
        scale = 1f;
        redraw();
    }

    public void onAnnoAdd(AbsAnno anno) {
        annos.add(anno);
        undoStack.add(anno);
        redoStack.clear();
        if (annoDataListener != null) {
            annoDataListener.onAnnoData(anno);
        }
        stacksChanged();
        redraw();
    }

    public void onAnnoDel(AbsAnno anno) {
        annos.remove(anno);
        redraw();
    }

    public void onUpdate() {
        redraw();
    }

    public void setDefImg(Bitmap bmp, boolean toBleach) {
        defImg = bmp;
        redraw();
    }

    public boolean isDragScale() {
        return scale != 1f;
    }

    public Handler getHandler() {
        return handler;
    }

    public void redoStep() {
        if (!redoStack.isEmpty()) {
            AbsAnno anno = redoStack.remove(redoStack.size() - 1);
            annos.add(anno);
            undoStack.add(anno);
            stacksChanged();
            redraw();
        }
    }

    public void undoStep() {
        if (!undoStack.isEmpty()) {
            AbsAnno anno = undoStack.remove(undoStack.size() - 1);
            annos.remove(anno);
            redoStack.add(anno);
            stacksChanged();
            redraw();
        }
    }

    public int getRedoStackSize() {
        return redoStack.size();
    }

    public int getUndoStackSize() {
        return undoStack.size();
    }

    public void resetStatus() {
        drawMode = DrawMode.FREEPEN;
        ctrlMode = CtrlMode.PAGE;
        inputMode = AnnoInputMode.NONE;
    }

    public void setEndAnimation(boolean end) {
        endAnimation = end;
    }

    public Bitmap getBitmap() {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawAnnos(new Canvas(bmp));
        return bmp;
    }

    public void addPictureAnno(float x, float y, String path, String name) {
    }

    public void addTextAnno(String text) {
    }

    private void stacksChanged() {
        if (reAndUndoListener != null) {
            reAndUndoListener.onReAndUndo(redoStack.size(), undoStack.size());
        }
    }

    private void redraw() {
        if (implListener != null) {
            implListener.invalidateDraw();
        }
    }
}
