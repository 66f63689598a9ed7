/*
 * Shows a picker of IDC entries and switches the live room to the one the user taps. selectIdc
 * rebuilds the list from PlayerLive's IDC list each time it opens, marks the room's current IDC in
 * green, and shows the panel. Tapping an entry stores its id in the selectIdc field and calls
 * sure, which applies it through GSLive only when it differs from the current one, then hides the
 * panel. Tapping the blank area hides the panel without changing anything. initComp must have
 * bound the views before selectIdc runs.
 */
package com.gensee.ui.holder.idc;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.GSLive;
import com.gensee.core.PlayerLive;
import com.gensee.utils.ResManager;

import java.util.List;

public class IdcBlackHolder extends IdcBaseHolder{

    private static final long DURAION = 300L;

    protected LinearLayout idcAllContent;
    protected LinearLayout lyIdcContent;
    protected LinearLayout lyIdcNoData;
    protected View idcBlankArea;
    /**
     * Id of the IDC chosen in the picker. The empty string means none, and both the highlight
     * check and sure skip it.
     */
    protected String selectIdc = "";


    public IdcBlackHolder(View rootView, Object param) {
        super(rootView, param);
    }


    @Override
    public void selectIdc() {
        List<IdcWhiteHolder.FastIdc> idcs = PlayerLive.getIns().getIdcList();
        // Clearing first keeps a repeated opening from stacking a second copy of the list.
        lyIdcContent.removeAllViews();

        if (idcs == null || idcs.size() <= 0) {
            lyIdcNoData.setVisibility(View.VISIBLE);
        } else {
            lyIdcNoData.setVisibility(View.GONE);

            String idc = GSLive.getIns().roomIDCGetCurrent();
            // A null current IDC becomes "", so no row is highlighted.
            selectIdc = idc != null ? idc : "";

            int len = idcs.size();
            for (int i = 0; i < len; i++) {

                TextView tvIdc = new TextView(getContext());
                tvIdc.setGravity(Gravity.CENTER);

                tvIdc.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("gs_idc_item_text_size")));

                tvIdc.setSingleLine();
                tvIdc.setEllipsize(TextUtils.TruncateAt.END);

                LinearLayout.LayoutParams idcParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("gs_idc_item_height")));
                tvIdc.setText(idcs.get(i).name);

                // Only the row whose id equals the room's current IDC gets the accent color; every
                // other row stays white.
                if (!"".equals(selectIdc) && selectIdc.equals(idcs.get(i).id)) {
                    tvIdc.setTextColor(Color.parseColor("#28b28b"));
                } else {
                    tvIdc.setTextColor(Color.WHITE);
                }

                // The loop index is copied into a final local so the listener knows which entry
                // was tapped.
                final int nItemIndex = i;
                tvIdc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectIdc = (idcs.get(nItemIndex)).id;
                        sure();
                    }
                });

                // A 2 px divider goes before every row but the first, so three entries lay out as
                // row, line, row, line, row.
                if (i != 0) {
                    View view = new View(getContext());
                    view.setBackgroundResource(ResManager.getColorId("pure_idc_line_color"));
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    lyIdcContent.addView(view, lineParams);
                }
                lyIdcContent.addView(tvIdc, idcParams);
            }
        }
        // The panel is shown even when the list is empty; in that case only the no-data layout is
        // visible.
        show(true);
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == ResManager.getId("gs_idc_blank_area")){
            show(false);
        }
    }


    protected void sure(){
        // Nothing is switched while no IDC is picked, and picking the current one again makes no
        // set call. The panel hides either way.
        if (!"".equals(selectIdc)) {
            if (!selectIdc.equals(GSLive.getIns().roomIDCGetCurrent())) {
                GSLive.getIns().roomIDCSetCurrent(selectIdc);
            }
        }
        show(false);
    }


    @Override
    protected void initComp(Object param) {
        lyIdcContent = (LinearLayout) findViewById(ResManager.getId("gs_idc_content_ly"));
        lyIdcNoData = (LinearLayout) findViewById(ResManager.getId("idc_no_data_ly"));

        idcBlankArea = findViewById(ResManager.getId("gs_idc_blank_area"));
        idcBlankArea.setOnClickListener(this);
        idcAllContent = (LinearLayout)findViewById(ResManager.getId("gs_idc_all_content"));

    }

    @Override
    protected void initData(Object param) {

    }

}
