/*
 * Shows the compressed answer photo, uploads it and submits its image URLs as the answer to the
 * current vote. subjectivePhotoPath loads and displays the photo, and the commit button uploads
 * the file through ImageUploadHelper. The returned thumbnail and original URLs are cached before
 * SubjectiveQuestionHolder.subjectiveCommit sends them. The question holder reports back through
 * subjectCommitResult. The cached URLs are kept after a failed answer, so a retry resubmits
 * without uploading again.
 */
package com.gensee.ui.holder.subjective;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.upload.ImageUploadHelper;
import com.gensee.upload.UploadResultBean;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.upload.FileUploader;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class SubjectivePictureCommitHolder extends BaseHolder {

    private String TAG = "SubjectivePictureCommitHolder";

    private SubjectiveQuestionHolder subjectiveQuestionHolder;

    private ImageView gs_iv_back;
    private TextView gs_btn_commit;
    private PhotoView gs_subjective_iv;
    /**
     * Last non-empty photo path received; a later call with an empty path keeps it.
     */
    private String mPhotoPath;

    /**
     * When both URLs are empty, nothing has been uploaded for the current photo; submitSubjective
     * checks this to decide whether to upload.
     */
    private String thumbnail;//String 缩略图上传地址
    private String imgsrc;//String 图片地址


    public SubjectivePictureCommitHolder(View root, Object obj) {
        super(root, obj);
    }

    @Override
    protected void initComp(Object obj) {
        subjectiveQuestionHolder = (SubjectiveQuestionHolder) obj;

        gs_iv_back = (ImageView) findViewById(R.id.gs_iv_back);
        gs_btn_commit = (TextView) findViewById(R.id.gs_btn_commit);
        gs_iv_back.setOnClickListener(this);
        gs_btn_commit.setOnClickListener(this);
        gs_subjective_iv = (PhotoView) findViewById(R.id.gs_subjective_iv);
    }

    @Override
    protected void initData(Object obj) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gs_iv_back) {
            show(false);
        } else if (id == R.id.gs_btn_commit) {
            submitSubjective();
        }
    }


    private void submitSubjective() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showProgressDialog("");
        // Stays disabled until the upload fails or subjectCommitResult reports the outcome,
        // blocking duplicate submissions.
        gs_btn_commit.setEnabled(false);
        // Example: the first tap finds empty URLs and uploads mPhotoPath. If the upload succeeds
        // but the answer fails, the URLs remain, so the next tap skips the upload and only
        // resubmits.
        if (TextUtils.isEmpty(thumbnail) && TextUtils.isEmpty(imgsrc)) {
            uploadImage(new File(mPhotoPath));
        } else {
            subjectiveQuestionHolder.subjectiveCommit(thumbnail, imgsrc);
        }
    }

    private void sendVoteCommit(String thumbnail, String imgsrc) {

        this.thumbnail = thumbnail;
        this.imgsrc = imgsrc;

        subjectiveQuestionHolder.subjectiveCommit(thumbnail, imgsrc);

    }

    private void uploadImage(File file) {
        // Clearing first means a failed upload leaves no URLs from an earlier photo that a later
        // tap could resubmit.
        restImagePath();

        ImageUploadHelper imageUploadHelper = new ImageUploadHelper();
        imageUploadHelper.uploadImage(false, file, 0, 0, new FileUploader.OnUploadListener() {
            @Override
            public void onUpload(String result) {
                post(() -> {
                    GenseeLog.i(TAG, "result =[" + result + "]");

                    UploadResultBean uploadResultBean = ImageUploadHelper.parse(result);

                    // The URLs are cached before the commit, so a failed answer can be retried
                    // without another upload.
                    sendVoteCommit(uploadResultBean.thumbUrl, uploadResultBean.originalUrl);
                });
            }

            @Override
            public void onProgress(long total, long current) {

            }

            @Override
            public void onFail() {
                // An upload failure undoes what submitSubjective set up: the dialog is dismissed,
                // the commit button is enabled again and an error toast is shown.
                post(() -> {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    gs_btn_commit.setEnabled(true);
                    GenseeToast.showToast(getContext(), getString(R.string.gs_subjective_commit_error));
                });
            }
        });

    }


    /**
     * Entry point from SelectorPictureHolder after compression. An empty path keeps the previous
     * photo, and if there is none the holder hides. A file that fails to decode leaves the
     * previous image in the view, but the holder is still shown.
     */
    public void subjectivePhotoPath(String photoPath) {

        GenseeLog.i(TAG, "subjectivePhotoPath photoPath=[" + photoPath + "]");

        if (!TextUtils.isEmpty(photoPath)) {
            mPhotoPath = photoPath;
        }
        if (TextUtils.isEmpty(mPhotoPath)) {
            show(false);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath);
        if (bitmap != null) {
            gs_subjective_iv.setImageBitmap(bitmap);
        }
        show(true);
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);
        subjectiveQuestionHolder.setSubjectivePramas();

        // Hiding drops the cached URLs, so the next photo shown here is uploaded afresh.
        if (!isShow) {
            restImagePath();
        }
    }

    public void restImagePath() {
        thumbnail = "";
        imgsrc = "";
    }

    /**
     * On success the URLs are cleared; on failure they stay for the retry path in
     * submitSubjective.
     */
    public void subjectCommitResult(boolean success) {
        gs_btn_commit.setEnabled(true);
        if (success) {
            restImagePath();
        }
    }


}
