/*
 * Non-cancelable dialog shown after a successful daily sign-in, with the coins earned and the
 * current streak. The caller sets the public coinCount and continuousDays before showing it. They
 * are written to and read back from the saved state, so a recreated dialog keeps the same text.
 * onStart fixes the window width once, and the back button is the only way to dismiss.
 */
package com.zallemex.story.mycenter.controllers.mytask;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallemex.story.R;

/**
 * 每日签到，累计签到成功
 */

public class DailySignSuccessDialog extends DialogFragment {

    private TextView titleView;
    private TextView descView;
    private Button backButton;
    /**
     * Guards the width setting so it runs only on the first onStart that has a dialog.
     */
    private boolean sizeApplied;
    public int coinCount;
    public int continuousDays;


    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && !sizeApplied) {
            sizeApplied = true;
            int width = (int) getResources().getDimension(R.dimen.dp_281);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.Theme_Dialog);
        // With cancel disabled, back-press and outside taps do not close the dialog.
        setCancelable(false);
        if (savedInstanceState != null) {
            // If a key is missing, the field keeps its current value.
            coinCount = savedInstanceState.getInt("coinCount", coinCount);
            continuousDays = savedInstanceState.getInt("continuousDays", continuousDays);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("coinCount", coinCount);
        outState.putInt("continuousDays", continuousDays);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mtd_fragment_daily_sign_success, container);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descView = (TextView) view.findViewById(R.id.tv_desc);
        backButton = (Button) view.findViewById(R.id.back_btn);
        backButton.setOnClickListener((v) -> this.onBackClick(v));

        // For example, coinCount 5 gives "签到成功，+5兔币", and continuousDays 3 gives "已连续签到3天".
        titleView.setText("签到成功，+" + this.coinCount + "兔币");
        descView.setText("已连续签到" + this.continuousDays + "天");
        return view;
    }

    private void onBackClick(View view) {
        dismiss();
    }


}
