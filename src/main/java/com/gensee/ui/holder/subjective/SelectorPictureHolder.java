/*
 * Lets the student pick an answer picture from the album or take one with the camera, then
 * compresses it and hands the result to the picture commit holder. A click starts PhotoHelper. The
 * activity's result and permission callbacks must be passed into onActivityResult and
 * onRequestPermissionsResult. A ready photo goes through compressFile to
 * SubjectivePictureCommitHolder.subjectivePhotoPath. setSubjectivePictureCommitHolder must be
 * called before any photo comes back, and each show call makes the owning question holder
 * recompute its panel layout.
 */
package com.gensee.ui.holder.subjective;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.eschool.R;
import com.gensee.permission.PermissionsHelper;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.view.RoundCornerButton;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PhotoHelper;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SelectorPictureHolder extends BaseHolder {

    private String TAG = "SelectorPictureHolder";

    private RelativeLayout subjective_picture_item_ly,
            subjective_photo_item_ly;
    private RoundCornerButton btnSubjectiveItemCancel;

    private SubjectiveQuestionHolder subjectiveQuestionHolder;


    private BaseActivity baseActivity;

    private PhotoHelper photoHelper;

    private SubjectivePictureCommitHolder subjectivePictureCommitHolder;

    /**
     * obj must be the owning SubjectiveQuestionHolder; initComp casts it, and every show call
     * calls back into it.
     */
    public SelectorPictureHolder(View root, Object obj) {
        super(root, obj);
    }

    public void setSubjectivePictureCommitHolder(SubjectivePictureCommitHolder subjectivePictureCommitHolder) {
        this.subjectivePictureCommitHolder = subjectivePictureCommitHolder;
    }

    @Override
    protected void initComp(Object obj) {
        subjectiveQuestionHolder = (SubjectiveQuestionHolder) obj;
        // The host activity must be a BaseActivity, since permission denials are reported through
        // its showCancelErrMsg.
        baseActivity = (BaseActivity) getActivity();

        subjective_picture_item_ly = (RelativeLayout) findViewById(R.id.subjective_picture_item_ly);
        subjective_photo_item_ly = (RelativeLayout) findViewById(R.id.subjective_photo_item_ly);

        btnSubjectiveItemCancel = (RoundCornerButton) findViewById(R.id.btnSubjectiveItemCancel);

        subjective_picture_item_ly.setOnClickListener(this);
        subjective_photo_item_ly.setOnClickListener(this);
        btnSubjectiveItemCancel.setOnClickListener(this);


        photoHelper = PhotoHelper.getInstance(baseActivity);

    }

    @Override
    protected void initData(Object obj) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gs_btn_commit) {

        } else if (id == R.id.subjective_picture_item_ly) {
            subjectiveChooseAlbums();
        } else if (id == R.id.subjective_photo_item_ly) {
            photoHelper.takePhoto();
        } else if (id == R.id.btnSubjectiveItemCancel) {
            // Cancel only hides the picker, and the overridden show then asks the question holder
            // to re-place its panel.
            show(false);
        }
    }

    public void subjectiveChooseAlbums() {
        photoHelper.choosePhoto();
    }

    /**
     * Results reach this holder only through this method, so the activity must forward them. Both
     * the camera path and the album path end in compressFile, and an error is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        photoHelper.onActivityResult(requestCode, resultCode, data, new PhotoHelper.OnPictureReadyListener() {
            @Override
            public void onTakePhotoOK(File file) {
                GenseeLog.i(TAG, "onTakePhotoOK file=" + file);
                compressFile(file);
            }

            @Override
            public void onChoosePhotoOK(File file) {
                GenseeLog.i(TAG, " onChoosePhotoOK file=" + file);
                compressFile(file);
            }

            @Override
            public void onError() {
                GenseeLog.w(TAG, "photoHelper.onActivityResult onError");
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // When a permission that PhotoHelper asked for is granted, the matching action is run
        // again, so the user does not have to tap a second time. Any other request code is ignored
        // on success.
        PermissionsHelper.requestPermissionResult(baseActivity, requestCode, permissions, new PermissionsHelper.OnRequestPermissionListener() {

            @Override
            public void onSucceedPermission(Object o, int i) {
                if (i == photoHelper.REQUEST_PERMISSIONS_CHOOSE_PHOTO) {
                    photoHelper.choosePhoto();
                } else if (i == photoHelper.REQUEST_PERMISSIONS_TAKE_PHOTO) {
                    photoHelper.takePhoto();
                }
            }

            @Override
            public void onFailuredPremission(Object o, int i) {
                // A denied camera request shows the camera message, and any other denied code
                // falls through to the storage-read message.
                if (i == photoHelper.REQUEST_PERMISSIONS_TAKE_PHOTO) {
                    baseActivity.showCancelErrMsg(getString(R.string.package_no_camera_perssmion),
                            getString(R.string.gs_i_known));
                } else {
                    baseActivity.showCancelErrMsg(getString(R.string.package_no_read_perssmion),
                            getString(R.string.gs_i_known));
                }
            }
        });
    }

    /**
     * Luban compresses the file in the background into PhotoHelper.saveImageDir, and files under
     * the ignoreBy threshold of 1999 are not compressed. On error nothing reaches the commit
     * holder, so the picker stays as it was.
     */
    private void compressFile(File file) {
        Luban.with(getContext()).load(file.getAbsolutePath())
                .ignoreBy(1999)
                .setTargetDir(PhotoHelper.saveImageDir)
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {

                    }

                    // A null file is passed on as an empty string, which makes subjectivePhotoPath
                    // fall back to the last path it kept, or hide itself when it has none.
                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        subjectivePictureCommitHolder.subjectivePhotoPath(file != null ? file.getPath() : "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        GenseeLog.w(TAG, "compressFile onError " + e);
                    }
                }).launch();
    }

    /**
     * Opening or closing the picker changes where the question panel sits, so its layout is
     * recomputed on every call.
     */
    @Override
    public void show(boolean isShow) {
        super.show(isShow);
        subjectiveQuestionHolder.setSubjectivePramas();
    }

}
