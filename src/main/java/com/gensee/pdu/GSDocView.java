/*
 * Hosts a paged document and its annotations as an Android view by forwarding every call to a
 * DocViewImpl built in the constructor. The view passes itself to that helper both as the host
 * view and as its listener. In one direction, size changes, touch events, drawing and the pen,
 * page and display-mode settings flow into the helper. In the other, the helper calls back into
 * drawDocPage, isDrawAnnos, onDocBound and invalidateDraw to render page bitmaps and request
 * redraws.
 */
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.doc.AnnoInputMode;
import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;

public class GSDocView extends View implements DocViewImpl.onDocViewImplListener, IGSDocView {
    /**
     * Created in the three-argument constructor, which the other two constructors chain to, so it
     * is set once construction finishes.
     */
    protected DocViewImpl docViewImpl;

    public GSDocView(Context context) {
        // Chains through the two-argument constructor to the three-argument one, so each
        // constructor ends up creating the helper.
        this(context, null);
    }

    public GSDocView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The helper is given this view, and the next line registers the view as its listener, so
        // callbacks from the helper come back into this object.
        docViewImpl = new DocViewImpl(context, this);
        docViewImpl.setOnDocViewImplListener(this);
    }

    public GSDocView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setOnAnnoEraseUserIdListener(OnAnnoEraseUserIdListener eraseUserIdListener) {
        docViewImpl.setOnAnnoEraseUserIdListener(eraseUserIdListener);
    }

    @Override
    public void setOnAnnoDataListener(OnAnnoDataListener onAnnoDataListener) {
        docViewImpl.setOnAnnoDataListener(onAnnoDataListener);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Passes the new width and height so the helper can recompute its layout before the next
        // draw.
        docViewImpl.sizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips super.onDraw, so everything painted on top of the background comes from the
        // helper's drawAnnos.
        docViewImpl.drawAnnos(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The helper is told the colour first, and then the view's own background is set, so both
        // hold the same value.
        docViewImpl.setBackgroundColor(color);
        super.setBackgroundColor(color);
    }

    @Override
    public void setOnDocViewClickedListener(OnDocViewEventListener onDocViewClickedListener) {
        docViewImpl.setOnDocViewClickedListener(onDocViewClickedListener);
    }

    /**
     * 屏蔽缩放手势
     *
     * @param forbidden 是否屏蔽
     */
    @Override
    public void forbidZoomGestrue(boolean forbidden) {
        docViewImpl.forbidZoomGestrue(forbidden);
    }

    /**
     * 屏蔽触摸手势
     *
     * @param v 是否屏蔽
     */
    @Override
    public void setTouchforbidden(boolean v) {
        docViewImpl.setTouchforbidden(v);
    }

    /**
     * 第三方手势插入
     *
     * @param event .
     */
    @Override
    public void setThirdPartyMotionEvent(MotionEvent event) {
        // Third-party gestures are forwarded only in the ALL or HAND input modes; in any other
        // mode the event is silently dropped.
        if (docViewImpl.getAnnoInputMode() == AnnoInputMode.ALL ||
                docViewImpl.getAnnoInputMode() == AnnoInputMode.HAND) {
            docViewImpl.setThirdPartyMotionEvent(event);
        }
    }

    /**
     * 触摸事件交给文档视图处理，返回 -1 时交由父类处理
     *
     * @param event .
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper's int result decides the return value: -1 falls back to the standard View
        // handling, 0 returns false (not consumed), and any other value, for example 1, returns
        // true.
        int result = docViewImpl.setTouchScreenEvent(event);

        if (result == -1) {
            return super.onTouchEvent(event);
        }

        return result != 0;
    }

    /**
     * blur 模糊滤镜
     */
    public void setBlurMaskFilter() {
        docViewImpl.setBlurMaskFilter();
    }


    /**
     * 3D滤镜
     */
    public void setEmbossmMaskFilter() {
        docViewImpl.setEmbossmMaskFilter();
    }

    /**
     * 设置color
     *
     * @param color color
     */
    @Override
    public void setPaintColor(int color) {
        docViewImpl.setPaintColor(color);
    }


    /**
     * Delegates the switch to erasing, which the helper applies to later touch input.
     */
    public void setErase() {
        docViewImpl.setErase();
    }

    @Override
    public void eraseAll() {
        docViewImpl.eraseAll();
    }

    @Override
    public void undo(long userId) {
        docViewImpl.undo(userId);
    }


    /**
     * 指示线类型
     */
    public void setIndicate() {
        // Delegates the switch to the indicator line type, with no other state changed here.
        docViewImpl.setIndicate();
    }

    /**
     * 线粗
     *
     * @param type 线粗
     */
    @Override
    public void setStrokeWidth(LINE_SIZE type) {
        docViewImpl.setStrokeWidth(type);
    }

    /**
     * 设置文本大小
     *
     * @param size 大小
     */
    @Override
    public void setTextSize(int size) {
        docViewImpl.setTextSize(size);
    }

    /**
     * 画笔类型
     *
     * @param type .
     */
    @Override
    public void setAnnoMakeType(DrawMode type) {
        docViewImpl.setAnnoMakeType(type);
    }

    @Override
    public DrawMode getAnnoMakeType() {
        return docViewImpl.getAnnoMakeType();
    }

    /**
     * 设置高亮
     *
     * @param type 高亮类型
     */
    public void setHLType(int type) {
        docViewImpl.setHLType(type);
    }

    /**
     * 控制模式
     *
     * @param mode CtrlMode
     */
    @Override
    public void setCtrlMode(CtrlMode mode) {
        docViewImpl.setCtrlMode(mode);
    }


    /**
     * 设置涂画
     *
     * @param action AnnoAction
     */
    @Override
    public void setAnnoAction(AnnoAction action) {
        docViewImpl.setAnnoAction(action);
    }

    /**
     * 匹配模式显示
     *
     * @param page 文档页面
     */
    @Override
    public void showDocPage(PduPage page) {
        // Unlike setDocPage below, this goes through the helper's showDocPage path for displaying
        // the page.
        docViewImpl.showDocPage(page);
    }

    /**
     * 设置页面
     *
     * @param page 文档页面
     */
    public void setDocPage(PduPage page) {
        docViewImpl.setDocPage(page);
    }

    /**
     * 获取当前doc page
     *
     * @return PduPage
     */
    public PduPage getDocPage() {
        return docViewImpl.getDocPage();
    }

    /**
     * 匹配窗口宽，顶部对齐
     */
    @Override
    public void showAdaptViewWidthAlignTop() {
        docViewImpl.showAdaptViewWidthAlignTop();
    }

    /**
     * 匹配窗口高，左侧对齐
     */
    @Override
    public void showAdaptViewHeightAlignLeft() {
        docViewImpl.showAdaptViewHeightAlignLeft();
    }

    /**
     * 匹配窗口宽
     */
    @Override
    public void showAdaptViewWidth() {
        docViewImpl.showAdaptViewWidth();
    }

    /**
     * 匹配窗口高
     */
    @Override
    public void showAdaptViewHeight() {
        docViewImpl.showAdaptViewHeight();
    }

    /**
     * 填充显示
     */
    @Override
    public void showFillView() {
        docViewImpl.showFillView();
    }


    @Override
    public void showAdaptView() {
        docViewImpl.showAdaptView();
    }

    @Override
    public void showSourceScall() {
        docViewImpl.showSourceScall();
    }

    /**
     * 获取显示模式
     */
    @Override
    public int getShowMode() {
        return docViewImpl.getShowMode();
    }


    /**
     * 清除
     */
    @Override
    public void clear() {
        docViewImpl.clear();
    }

    @Override
    public void reset() {
        docViewImpl.reset();
    }

    /**
     * onAnnoAdd and onAnnoDel hand one annotation object to the helper.
     */
    public void onAnnoAdd(AbsAnno anno) {
        docViewImpl.onAnnoAdd(anno);
    }

    public void onAnnoDel(AbsAnno anno) {
        docViewImpl.onAnnoDel(anno);
    }

    @Override
    public void onUpdate() {
        docViewImpl.onUpdate();
    }

    @Override
    public boolean isDrawAnnos() {
        // Always answers true when the helper asks whether annotations should be drawn on this
        // view.
        return true;
    }

    @Override
    public void drawDocPage(PduPage docPage, Canvas canvas, int bitmapDpi) {
        // Renders the page bitmap straight onto the given canvas at the requested dpi, using this
        // view's context.
        docPage.drawBitmap(canvas, getContext(), bitmapDpi);
    }

    @Override
    public void setDefImg(Bitmap bmp, boolean toBleach) {
        docViewImpl.setDefImg(bmp, toBleach);
    }

    /**
     * Left empty, so the reported document rectangle and bitmap size are ignored unless a subclass
     * overrides this.
     */
    @Override
    public void onDocBound(RectF rectF, int bitmapWidth, int bitmapHeight) {
    }

    @Override
    public boolean isDragScale() {
        return docViewImpl.isDragScale();
    }


    @Override
    public Handler getHandler() {
        // Overrides View.getHandler to return the helper's handler instead of the one the view
        // gets when attached to a window.
        return docViewImpl.getHandler();
    }


    @Override
    public void invalidateDraw() {
        // invalidate may only be called on the main thread, so callbacks arriving on other threads
        // use postInvalidate, which queues the redraw for the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    @Override
    public void postinvalidateDraw() {
        // Shares invalidateDraw's thread check, so callers get the same behaviour from either
        // name.
        invalidateDraw();
    }


    @Override
    public void setOnDocLabelListener(DocViewImpl.OnDocLabelListener listener) {
        docViewImpl.setOnDocLabelListener(listener);
    }

    @Override
    public void redoStep() {
        docViewImpl.redoStep();
    }

    @Override
    public void undoStep() {
        docViewImpl.undoStep();
    }

    @Override
    public int getRedoStackSize() {
        // getRedoStackSize and getUndoStackSize report the sizes of the helper's redo and undo
        // stacks, which callers can use to enable or disable redo and undo controls.
        return docViewImpl.getRedoStackSize();
    }

    @Override
    public int getUndoStackSize() {
        return docViewImpl.getUndoStackSize();
    }

    @Override
    public void setOnReAndUndoListener(OnReAndUndoListener onReAndUndoListener) {
        docViewImpl.setOnReAndUndoListener(onReAndUndoListener);
    }

    @Override
    public void resetStatus() {
        docViewImpl.resetStatus();
    }

    @Override
    public void setEndAnimation(boolean end) {
        docViewImpl.setEndAnimation(end);
    }

    @Override
    public void setAnnoInputMode(AnnoInputMode inputMode) {
        docViewImpl.setAnnoInputMode(inputMode);
    }


    /**
     * 获取bitmap
     * @return bitmap
     */
    @Override
    public Bitmap getBitmap() {
        // Returns null when the helper is null instead of throwing; otherwise it returns whatever
        // bitmap the helper has.
        return docViewImpl == null ? null : docViewImpl.getBitmap();
    }
    
    /**
     * 添加图片批注
     *
     * @param x .
     * @param y .
     * @param path .
     * @param name .
     */
    @Override
    public void addPictureAnno(float x, float y, String path, String name) {
        // Picture annotations are placed at the given x and y with the image path and name, and
        // the call does nothing when the helper is null.
        if (docViewImpl != null)
            docViewImpl.addPictureAnno(x, y, path, name);
    }

    /**
     * 添加文字批注
     *
     * @param text .
     */
    @Override
    public void addTextAnno(String text) {
        // Like addPictureAnno, the call is skipped when the helper is null.
        if (docViewImpl != null)
            docViewImpl.addTextAnno(text);
    }
    
}
