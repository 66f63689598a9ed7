/*
 * Contract for a document page view. Callers register listeners for annotation data, erasing by
 * user, clicks, labels and undo/redo changes, choose annotation tools, colours and sizes, pick how
 * the page is fitted to the view, and step annotations back and forth with undo and redo stacks
 * whose sizes can be read.
 */
package com.gensee.pdu;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.gensee.doc.AnnoInputMode;
import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;

/**
 * A view that shows a document page with its annotations.
 */
public interface IGSDocView {

    void setOnAnnoEraseUserIdListener(OnAnnoEraseUserIdListener eraseUserIdListener);

    void setOnAnnoDataListener(OnAnnoDataListener onAnnoDataListener);

    void setOnDocViewClickedListener(OnDocViewEventListener onDocViewClickedListener);

    void forbidZoomGestrue(boolean forbidden);

    void setTouchforbidden(boolean v);

    /**
     * Passes a touch event from outside the view's own touch handling into the view.
     */
    void setThirdPartyMotionEvent(MotionEvent event);

    void setPaintColor(int color);

    void eraseAll();

    void undo(long userId);

    /**
     * Stroke width is picked from the LINE_SIZE type rather than given as a number, unlike
     * setTextSize.
     */
    void setStrokeWidth(LINE_SIZE type);

    void setTextSize(int size);

    void setAnnoMakeType(DrawMode type);

    DrawMode getAnnoMakeType();

    void setCtrlMode(CtrlMode mode);

    void setAnnoAction(AnnoAction action);

    void showDocPage(PduPage page);

    void showAdaptViewWidthAlignTop();

    void showAdaptViewHeightAlignLeft();

    void showAdaptViewWidth();

    void showAdaptViewHeight();

    void showFillView();

    void showAdaptView();

    void showSourceScall();

    int getShowMode();

    void clear();

    void reset();

    void onUpdate();

    void setDefImg(Bitmap bmp, boolean toBleach);

    /**
     * Whether the page is zoomed or moved away from its fitted position.
     */
    boolean isDragScale();

    void setOnDocLabelListener(DocViewImpl.OnDocLabelListener listener);

    void redoStep();

    void undoStep();

    int getRedoStackSize();

    int getUndoStackSize();

    /**
     * The registered listener's callback carries the redo size before the undo size.
     */
    void setOnReAndUndoListener(OnReAndUndoListener onReAndUndoListener);

    void resetStatus();

    void setEndAnimation(boolean end);

    void setAnnoInputMode(AnnoInputMode inputMode);

    Bitmap getBitmap();

    /**
     * A picture annotation is placed at an x, y point and given by a file path and a name.
     */
    void addPictureAnno(float x, float y, String path, String name);

    void addTextAnno(String text);
}
