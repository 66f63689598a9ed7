/*
 * Shows a full-screen consent dialog whose policy text turns two bracketed titles into tappable
 * links that open web pages, with one button to agree and one to decline. The static show builds
 * the dialog and attaches the listener before displaying it, and the constructor inflates the
 * layout, styles the links and wires both buttons. Agreeing dismisses the dialog and then notifies
 * the listener. Declining dismisses it and also exits the app when the context is a BaseActivity.
 */
package com.gensee.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.webview.WebViewJumpUtils;

public class PrivacyPolicyDialog extends Dialog {
    private OnPolicyAgreeListener agreeListener;

    public void setAgreeListener(OnPolicyAgreeListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    /**
     * The dialog is made non-cancelable, so back presses and outside taps cannot close it, and the
     * user must press one of the two buttons.
     */
    public static void show(Context context, OnPolicyAgreeListener listener) {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(context, R.style.privacyDialogFullScreen);
        dialog.setCancelable(false);
        dialog.setAgreeListener(listener);
        dialog.show();
    }

    public PrivacyPolicyDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.privacy_policy_dialog_layout);

        TextView textView = (TextView) findViewById(R.id.privacy_policy_tv);
        ClickableSpan serviceAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewJumpUtils.jumpServiceAgreement(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super drops both the underline and the default link
                // color, so the color comes only from the ForegroundColorSpan set below.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewJumpUtils.jumpPrivacyPolicy(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The string must contain the 《》 brackets, because all four span ranges come from their
        // indexes. If it holds only one pair, the first and last indexes match and both links
        // cover the same title.
        String policyContentText = context.getResources().getString(R.string.textvalue);
        SpannableString spannable = new SpannableString(policyContentText);
        // The first bracket pair marks the service agreement. Taking "请阅读《A》和《B》", 《 is at 3 and 》
        // is at 5, so the clickable range 4..5 covers just "A", while the color range 3..6 also
        // includes both brackets.
        spannable.setSpan(serviceAgreementSpan, policyContentText.indexOf("《") + 1, policyContentText.indexOf("》"), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_base_bg)), policyContentText.indexOf("《"), policyContentText.indexOf("》") + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last bracket pair marks the privacy policy. In the same example, 《 is at 7 and 》 is
        // at 9, so the link covers 8..9 ("B") and the color covers 7..10.
        spannable.setSpan(privacyPolicySpan, policyContentText.lastIndexOf("《") + 1, policyContentText.lastIndexOf("》"), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_base_bg)), policyContentText.lastIndexOf("《"), policyContentText.lastIndexOf("》") + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // A transparent highlight keeps a tapped link from flashing a background behind its text.
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod is what routes touches to the ClickableSpan onClick handlers; without
        // it the titles are colored but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.privacy_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (agreeListener != null) {
                    agreeListener.onAgreed();
                }
            }
        });
        findViewById(R.id.privacy_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Exiting the app happens only for a BaseActivity host; any other context just
                // sees the dialog close.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).exitApp();
                }
            }
        });
    }

    /**
     * The callback is invoked only from the agree button, after the dialog has been dismissed.
     */
    public interface OnPolicyAgreeListener {
        void onAgreed();
    }
}
