// Stand-in for the live engine's GL capture with beauty and logo on the Camera2 API
// (com.gensee.view.beauty.GSVideoCamera2Capture). Same stand-in as GSVideoCapture; it is only
// chosen when VideoCapture.isUseCamera2() is true, which the stand-in never is.
package com.gensee.view.beauty;

import android.content.Context;

public class GSVideoCamera2Capture extends GSVideoCapture {
    public GSVideoCamera2Capture(Context context, IGSLocalVideoViewImp previewView) {
        super(context, previewView);
    }
}
