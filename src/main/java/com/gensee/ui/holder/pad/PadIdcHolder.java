/*
 * Lets the user pick a network line (IDC). It reads the current id from GSLive.roomIDCGetCurrent
 * and the choices from PlayerLive.getIdcList, marks the current one and renders them in a
 * RecyclerView, or in pad_ll_idc through the manual builders. Every builder and click handler
 * writes the shared selectIdc string; sure() then switches GSLive to it if it differs, flags
 * isIdcSwitch and hides the panel. show(true) sizes the root to screen width before the superclass
 * shows it.
 */
package com.gensee.ui.holder.pad;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gensee.core.GSLive;
import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.idc.IdcBaseHolder;
import com.gensee.ui.holder.idc.IdcWhiteHolder;
import com.gensee.utils.GenseeUtils;

import java.util.ArrayList;
import java.util.List;

public class PadIdcHolder extends IdcBaseHolder {
    private static final long DURAION = 300;
    private ImageView pad_idc_close;
    private LinearLayout pad_ll_idc;
    private ScrollView pad_sl_idc;

    /**
     * An empty string means no choice; sure() ignores it.
     */
    protected String selectIdc = "";
    private View parentView;
    private PadIdcResultHolder mPadIdcResultHolder;

    public boolean isIdcSwitch() {
        return isIdcSwitch;
    }

    public void setIdcSwitch(boolean idcSwitch) {
        isIdcSwitch = idcSwitch;
    }

    /**
     * Set true by sure() when a switch is requested; within this class only setIdcSwitch clears
     * it.
     */
    private boolean isIdcSwitch;
    private RecyclerView pad_rlv_idc;
    /**
     * Refilled from PlayerLive by selectIdcRlv and setIdSelect; the adapter indexes it by
     * position, so a refill must be followed by notifyDataSetChanged.
     */
    List<IdcWhiteHolder.FastIdc> idcs = new ArrayList<>();
    private PadIdcAdapter padIdcAdapter;

    public PadIdcHolder(View rootView, Object data) {
        super(rootView, data);
        // data must be a PadIdcResultHolder, or this cast throws.
        mPadIdcResultHolder = (PadIdcResultHolder) data;
    }

    private TextView idc_sure;

    @Override
    protected void initComp(Object data) {
        super.initComp(data);
        pad_idc_close = (ImageView) findViewById(R.id.pad_idc_close);
        pad_sl_idc = (ScrollView) findViewById(R.id.pad_sl_idc);
        pad_ll_idc = (LinearLayout) findViewById(R.id.pad_ll_idc);
        idc_sure = (TextView) findViewById(R.id.idc_sure);
        pad_idc_close.setOnClickListener(this);
        idc_sure.setOnClickListener(this);

        pad_rlv_idc = (RecyclerView) findViewById(R.id.pad_rlv_idc);
        pad_rlv_idc.setLayoutManager(new LinearLayoutManager(getContext()));
        padIdcAdapter = new PadIdcAdapter();
        pad_rlv_idc.setAdapter(padIdcAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pad_idc_close:
                show(false);
                break;
            case R.id.idc_sure:
                sure();
                break;
            default:
                break;
        }
    }

    @Override
    public void selectIdc() {
        selectIdcRlv();
        show(true);
    }

    /**
     * Builds rows straight into pad_ll_idc; the current line is green with a check icon. A tap
     * here only records selectIdc, and applying it needs idc_sure.
     */
    private void selectIdcAdd() {
        final List<IdcWhiteHolder.FastIdc> idcs = PlayerLive.getIns().getIdcList();
        pad_ll_idc.removeAllViews();
        if (idcs != null && idcs.size() > 0) {
            String idcId = GSLive.getIns().roomIDCGetCurrent();
            selectIdc = idcId == null ? "" : idcId;

            for (int i = 0; i < idcs.size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.gs_pad_idc_lv_item, null);
                TextView pad_idc_item_tv = (TextView) view.findViewById(R.id.pad_idc_item_tv);
                pad_idc_item_tv.setText(GenseeUtils.filterMedalPraiseNickName(idcs.get(i).name));
                ImageView pad_idc_iv = (ImageView) view.findViewById(R.id.pad_idc_iv);

                // The empty check keeps an empty current id from matching an item whose id is also
                // empty.
                if (!"".equals(selectIdc) && selectIdc.equals(idcs.get(i).id)) {
                    pad_idc_item_tv.setTextColor(Color.parseColor("#28b28b"));
                    pad_idc_iv.setVisibility(View.VISIBLE);
                } else {
                    pad_idc_item_tv.setTextColor(Color.parseColor("#4c4c4c"));
                    pad_idc_iv.setVisibility(View.GONE);
                }

                final int nItemIndex = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectIdc = idcs.get(nItemIndex).id;
                    }
                });

                pad_ll_idc.addView(view);
            }

        }
    }

    /**
     * selectIdc must be set before updaIdcSelect, since that method compares each item against it.
     */
    private void selectIdcRlv() {
        String idcId = GSLive.getIns().roomIDCGetCurrent();
        selectIdc = idcId == null ? "" : idcId;

        idcs.clear();
        List<IdcWhiteHolder.FastIdc> fastIdcs = PlayerLive.getIns().getIdcList();
        if (fastIdcs != null) {
            idcs.addAll(fastIdcs);
        }
        updaIdcSelect();

    }

    /**
     * 填充线路选择数据
     */
    public void setIdSelect() {
        pad_ll_idc.removeAllViews();
        String idcId = GSLive.getIns().roomIDCGetCurrent();
        selectIdc = idcId == null ? "" : idcId;
        idcs.clear();
        List<IdcWhiteHolder.FastIdc> fastIdcs = PlayerLive.getIns().getIdcList();
        if (fastIdcs != null) {
            idcs.addAll(fastIdcs);
        }
        // Each tap applies at once through sure(). A 2 px separator goes before every row but the
        // first, so n rows get n-1 separators.
        for (int i = 0; i < idcs.size(); i++) {

            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.gs_lottery_title_tv));
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.title_height_vertical));
            textView.setText(idcs.get(i).name);
            // A 19 dp right margin, converted to pixels for the current density.
            layoutParams.rightMargin = GenseeUtils.dp2px(getContext(), 19);
            if (!"".equals(selectIdc) && selectIdc.equals(idcs.get(i).id)) {
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setTextColor(Color.parseColor("#ff9799a0"));
            }
            final int nItemIndex = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIdc = idcs.get(nItemIndex).id;
                    sure();
                }
            });
            if (i != 0) {
                View view = new View(getContext());
                view.setBackgroundColor(Color.parseColor("#ff2f2f30"));
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                pad_ll_idc.addView(view, layoutParam);
            }
            pad_ll_idc.addView(textView, layoutParams);
        }
    }

    private class PadIdcViewHolder extends RecyclerView.ViewHolder {
        TextView pad_idc_item_tv;
        ImageView pad_idc_iv;

        public PadIdcViewHolder(View itemView) {
            super(itemView);
            pad_idc_item_tv = (TextView) itemView.findViewById(R.id.pad_idc_item_tv);
            pad_idc_iv = (ImageView) itemView.findViewById(R.id.pad_idc_iv);
        }
    }

    private class PadIdcAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.gs_pad_idc_lv_item, null);

            return new PadIdcViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PadIdcViewHolder holders = (PadIdcViewHolder) holder;
            final IdcWhiteHolder.FastIdc fastIdc = idcs.get(position);
            holders.pad_idc_item_tv.setText(GenseeUtils.formatText(fastIdc.name, 8));
            // isSelect was set by updaIdcSelect, so the colors match selectIdc as of the last
            // refresh.
            holders.pad_idc_item_tv.setTextColor(Color.parseColor(fastIdc.isSelect ? "#ffffffff" : "#ff8c8e8f"));
            holders.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectIdc = fastIdc.id;
                    sure();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Null-safe; the count is 0 when the list is absent.
            return idcs != null && idcs.size() >= 0 ? idcs.size() : 0;
        }
    }


    /**
     * With current "A": a selectIdc of "B" sets isIdcSwitch, calls roomIDCSetCurrent("B") and
     * hides; "A" or "" only hides.
     */
    protected void sure() {
        if (!"".equals(selectIdc) && !selectIdc.equals(GSLive.getIns().roomIDCGetCurrent())) {
            isIdcSwitch = true;
            GSLive.getIns().roomIDCSetCurrent(selectIdc);
        }
        show(false);
    }

    /**
     * Marks only items whose id equals selectIdc, clears every other item, then redraws the
     * adapter.
     */
    public void updaIdcSelect() {
        if (idcs != null && idcs.size() > 0) {
            for (int i = 0; i < idcs.size(); i++) {
                if (idcs.get(i).id.equals(selectIdc)) {
                    idcs.get(i).isSelect = true;
                } else {
                    idcs.get(i).isSelect = false;
                }
            }
        }
        if (padIdcAdapter != null) {
            padIdcAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void show(boolean display) {
        // The layout changes run before super.show, so the view appears already sized.
        if (display) {
            setCenter();//进行居中操作
            setInFrontOfAll();//置于所有View的前面
        }
        super.show(display);
    }

    /**
     * Only the width changes, set to the activity's screen width; this needs a PadReceiverActivity
     * context and RelativeLayout params.
     */
    public void setCenter() {
        PadReceiverActivity contexts = (PadReceiverActivity) getContext();
        RelativeLayout.LayoutParams frameLayout = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        frameLayout.width = contexts.getScreenWidth();
        rootView.setLayoutParams(frameLayout);
    }
}
