/*
 * Offers play-timer options in a bottom sheet and applies the chosen one through PlayTimeLimiter.
 * Each row index maps to a stored value: row 0 is 0, rows 1 to 3 are 10, 20 and 30, and rows 4 to
 * 6 are -3, -5 and -10. The value is saved in ConfigManager as the jump index, and
 * selectOptionFromConfig maps it back to a row when the dialog is built, so reopening shows the
 * last choice checked. Picking a different row resets or starts the limiter, shows its end tip,
 * dismisses the sheet and posts the value on the bus.
 */
package com.zallemex.story.listen.controllers;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.listen.helper.PlayTimeLimiter;

import java.util.Arrays;
import java.util.List;

/**
 * 播放定时，开始时间后结束
 */

public class PlayTimeDialog extends BottomSheetDialog {

    private RecyclerView recyclerView;

    private Button cancelButton;

    /**
     * Row checked on opening; stays 0 when the stored value matches no case.
     */
    private int selectedOption = 0;

    public PlayTimeDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = View.inflate(context, R.layout.mtd_view_set_play_time, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        // Row order in this string array must match both index-to-value switches in this file.
        String[] data = context.getResources().getStringArray(R.array.play_time_option);

        selectOptionFromConfig();
        PlayTimeAdapter adapter = new PlayTimeAdapter(recyclerView, Arrays.asList(data), this, selectedOption);
        recyclerView.setAdapter(adapter);
        setContentView(contentView);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The content only has a parent after setContentView; that parent is the sheet container
        // carrying the BottomSheetBehavior, whose peek height comes from an integer resource in dp
        // converted to pixels.
        View parentView = (View) contentView.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parentView);
        behavior.setPeekHeight(DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_412)));

        // Places the sheet container at the top, centred horizontally, within its
        // CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parentView).getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parentView.setLayoutParams(params);
    }

    /**
     * 根据配置结果显示
     */
    private void selectOptionFromConfig() {
        // Inverse of the click mapping: 10 gives row 1, -3 row 4, -5 row 5; any unlisted value,
        // including 0, leaves row 0.
        switch (ConfigManager.getInstance().getJumpIndex()) {
            case 10:
                selectedOption = 1;
                break;
            case 20:
                selectedOption = 2;
                break;
            case 30:
                selectedOption = 3;
                break;
            case -5:
                selectedOption = 5;
                break;
            case -3:
                selectedOption = 4;
                break;
            case -10:
                selectedOption = 6;
                break;
        }
    }

    /**
     * Row view holding the option label, its check box and a divider line.
     */
    private static class PlayTimeViewHolder extends RecyclerQuickViewHolder {

        private TextView timeText;

        private CheckBox checkBox;

        private View splitLine;

        public PlayTimeViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView() {
            timeText = (TextView) findViewById(R.id.tv_play_time);
            checkBox = (CheckBox) findViewById(R.id.cb_play_time);
            splitLine = findViewById(R.id.v_split_line);
        }

        public void bindText(String text) {
            timeText.setText(text);
        }

        public void bindChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        public void setSplitVisible(boolean visible) {
            setVisible(splitLine, visible);
        }
    }


    private static class PlayTimeAdapter extends RecyclerQuickAdapter<String, PlayTimeViewHolder> {

        /**
         * Same list passed to super, used here for labels and the last-row test.
         */
        private List<String> options;

        /**
         * Row currently checked; changes only when a different row is tapped.
         */
        private int selectedIndex = 0;

        /**
         * Dialog dismissed once a choice is made.
         */
        private PlayTimeDialog owner;

        public PlayTimeAdapter(RecyclerView recyclerView, List<String> options, PlayTimeDialog owner, int selectedIndex) {
            super(recyclerView, options);
            this.selectedIndex = selectedIndex;
            this.options = options;
            this.owner = owner;
        }

        @Override
        protected PlayTimeViewHolder createItemViewHolder(View itemView, int viewType) {
            return new PlayTimeViewHolder(getContext(), itemView);
        }

        @Override
        protected int getItemLayoutID(int viewType) {
            return R.layout.mtd_cell_play_time;
        }

        @Override
        protected int getViewType(int position) {
            // All rows share one layout, so one view type serves them.
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerQuickViewHolder holder, int position, List<Object> payloads) {
            PlayTimeViewHolder viewHolder = (PlayTimeViewHolder) holder;
            // An empty payload means a full bind; the payload 0 sent through notifyItemChanged
            // only refreshes the check box, and the divider is hidden on the last row.
            if (payloads.isEmpty()) {
                viewHolder.bindText(options.get(position));
                viewHolder.bindChecked(selectedIndex == position);
                viewHolder.setSplitVisible(position != options.size() - 1);
            } else {
                viewHolder.bindChecked(selectedIndex == position);
            }

            // The listener captures the bind-time position; tapping the already checked row does
            // nothing.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex != position) {
                        // The tapped row is checked directly and the old row is rebound with a
                        // payload so only its check box clears.
                        viewHolder.bindChecked(true);
                        if (selectedIndex != -1) {
                            notifyItemChanged(selectedIndex, 0);
                        }
                        selectedIndex = position;
                        int selectedValue = 0;

                        // Row to value, the inverse of selectOptionFromConfig: row 0 keeps 0, and
                        // row 5 gives -5, for example.
                        switch (position) {
                            case 1:
                                selectedValue = 10;
                                break;
                            case 2:
                                selectedValue = 20;
                                break;
                            case 3:
                                selectedValue = 30;
                                break;
                            case 4:
                                selectedValue = -3;
                                break;
                            case 5:
                                selectedValue = -5;
                                break;
                            case 6:
                                selectedValue = -10;
                                break;
                        }
                        // 0 resets the limiter; a positive value starts it with 2 and the value, a
                        // negative one with 1 and its magnitude, so row 5 calls start(1, 5).
                        if ( selectedValue ==0){
                            PlayTimeLimiter.getInstance().reset();
                        }else if(selectedValue >0 ) {
                            PlayTimeLimiter.getInstance().start(2, selectedValue);
                        }else {
                            PlayTimeLimiter.getInstance().start(1, Math.abs(selectedValue));
                        }

                        // Saved so selectOptionFromConfig restores this row the next time the
                        // dialog opens.
                        ConfigManager.getInstance().setJumpIndex(selectedValue);

                        if (selectedValue != 0) {
                            // The end tip is read after the limiter has been started with the new
                            // value; no toast is shown when the timer is cleared.
                            Toaster.showToast(getContext(), PlayTimeLimiter.getInstance().getEndTip());
                        }
                        owner.dismiss();

                        // Other components get the new value through this bus tag.
                        RxBus.get().post("tag.play.time.option", selectedValue);
                        UMengEventUtils.onEvent("timed_time_list_click", options.get(position));
                    }
                }
            });
        }

        @Override
        protected void onBindItemViewHolder(PlayTimeViewHolder viewHolder, int position, int itemType, boolean checkHeightMode) {

        }

    }
}
