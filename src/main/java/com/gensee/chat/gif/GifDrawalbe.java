/*
 * Turns a GIF stream into a looping animation drawable and notifies registered listeners at each
 * frame step. The constructor reads the image size, sets scaled bounds, rewinds the stream and
 * decodes every frame with its delay through GifHelper. Each step runs run(), which redraws and
 * calls the listeners, while scheduleSelf posts the next step on this object's handler and stops
 * playback once no listener is registered.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GifDrawalbe extends AnimationDrawable {
    private Context context;
    /**
     * Scale applied to both dimensions for the bounds; a 120-pixel-wide GIF gets a width of 160.
     * Being public and static, a change affects every drawable built afterwards.
     */
    public static double ration = 1.3333333333333333;

    public GifDrawalbe(Context context, InputStream inputStream) {
        this.context = context;
        bParsing.set(false);
        updateUIListenList = new ArrayList<>();
        setOneShot(false);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header size is read, but the stream is still consumed, so it must be rewound
        // before the frames are parsed.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        double w = options.outWidth;
        w *= ration;

        double h = options.outHeight;
        h *= ration;

        setBounds(0, 0, (int) w, (int) h);
        // reset() needs a stream that supports mark/reset; an IOException here is only printed.
        try {
            inputStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        parseFrame(inputStream);

        invalidateSelf();

    }


    private List<UpdateUIListen> updateUIListenList;

    public boolean isParsing() {
        return bParsing.get();
    }

    /**
     * Set to true once frames have been added, which keeps parseFrame from adding them twice.
     */
    private AtomicBoolean bParsing = new AtomicBoolean(false);

    public GifDrawalbe(Context context, int resId) {
        this(context, context.getResources().openRawResource(resId));
    }

    /**
     * 开始播放gif动画
     *
     * @param bStart 是否开始播放
     */
    public void readFrames(boolean bStart) {
        bParsing.get();

        if (bStart) {
            start();
        }
    }

    private void parseFrame(InputStream inputStream) {
        synchronized (GifDrawalbe.this) {
            if (bParsing.get()) {
            } else {
                GifHelper gifHelper = new GifHelper();
                //读取数据流
                gifHelper.read(inputStream);

                // A stream with no frames leaves the drawable empty and the flag false.
                if (gifHelper.getFrameCount() <= 0) {
                    bParsing.set(false);
                    return;
                }

                Resources resources = context.getResources();
                //第一帧
                addFrame(new BitmapDrawable(resources, gifHelper.getImage()),
                        gifHelper.getDelay(0));
                //解析其余每一帧
                for (int i = 1; i < gifHelper.getFrameCount(); i++) {
                    //每一帧显示等待的时间
                    addFrame(new BitmapDrawable(resources, gifHelper.nextBitmap()),
                            gifHelper.getDelay(i));
                }

                bParsing.set(true);
            }

        }
    }


    /**
     * Runs on every frame advance; listeners are called under the object lock, so addListen and
     * removeListen cannot change the list mid-loop.
     */
    @Override
    public void run() {
        super.run();

        invalidateSelf();

        synchronized (GifDrawalbe.this) {
            for (UpdateUIListen updateUIListen : updateUIListenList) {
                updateUIListen.updateUI();
            }
        }
    }

    public void addListen(UpdateUIListen updateUIListen) {
        synchronized (GifDrawalbe.this) {
            if (!updateUIListenList.contains(updateUIListen)) {
                updateUIListenList.add(updateUIListen);
            }
        }
    }

    public void removeListen(UpdateUIListen updateUIListen) {
        synchronized (GifDrawalbe.this) {
            updateUIListenList.remove(updateUIListen);
        }
    }

    /**
     * With no listeners the animation stops instead of posting the next frame.
     */
    @Override
    public void scheduleSelf(Runnable what, long when) {
        synchronized (GifDrawalbe.this) {
            if (updateUIListenList.size() <= 0) {
                stop();
                return;//不用了就停掉
            }
        }
        handler.postAtTime(what, when);
    }

    public interface UpdateUIListen {
        void updateUI();
    }

    /**
     * Bound to the looper of the thread that builds the drawable; a message whose obj is Boolean
     * true starts playback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean bStart = (boolean) msg.obj;
            if (bStart) {
                start();
            }
            return false;
        }
    });

}
