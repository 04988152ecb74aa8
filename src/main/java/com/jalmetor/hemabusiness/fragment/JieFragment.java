/*
 * Shows two rows, one for unsettled and one for settled payment periods, and opens WeijieActivity
 * or YijieActivity when the matching row is tapped. onCreateView inflates the layout, finds both
 * rows and gives each its own click listener. The intent field is simply reassigned by whichever
 * row was tapped last.
 */
package com.jalmetor.hemabusiness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.activity.WeijieActivity;
import com.jalmetor.hemabusiness.activity.YijieActivity;

/**
 * 结款界面
 */
public class JieFragment extends Fragment {
    private RelativeLayout rlwei;//未结款账期
    private RelativeLayout rlyi;//已结款账期


    /**
     * Rebuilt on every click and used at once, so it carries nothing from one click to the next.
     */
    private Intent intent;//跳转的intent

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_jie_fragment, container, false);


        //实例化的控件
        rlwei = (RelativeLayout) view.findViewById(R.id.rlwei);
        rlyi = (RelativeLayout) view.findViewById(R.id.rlyi);
        rlwei.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                intent = new Intent(getActivity(), WeijieActivity.class);
                startActivity(intent);
            }
        });
        rlyi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                intent = new Intent(getActivity(), YijieActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

}
