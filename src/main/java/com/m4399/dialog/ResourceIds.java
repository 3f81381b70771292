/*
 * Groups hard-coded Android resource ids that are used in place of generated R references.
 * StyleIds hold themes and styles, LayoutIds hold layouts to inflate, ViewIds are for
 * findViewById, and ColorIds are for color lookups. The values stay valid only while the app's
 * resource table assigns these same ids, since nothing here resolves them by name. A mismatch
 * makes inflate or getColor fail or pick up a different resource.
 */
package com.m4399.dialog;

/**
 * 资源ID类
 */
public final class ResourceIds {

    /**
     * Theme_Dialog is the theme WithButtonsDialog passes to the Dialog constructor.
     */
    public static final class StyleIds {
        public static final int Theme_Dialog = 2131820948;
        public static final int Dialog_Parent = 2131820752;
        public static final int Dialog_Title = 2131820753;
        public static final int Dialog_Message = 2131820751;
        public static final int Dialog_Button = 2131820750;
    }
    /**
     * m4399_view_dialog_common_base is the frame that FramedDialog inflates;
     * m4399_view_dialog_with_buttons is the body that WithButtonsDialog adds into it.
     */
    public static final class LayoutIds {

        public static final int m4399_view_dialog_one_edittext = 2131492936;
        public static final int m4399_view_dialog_option_item = 2131492937;
        public static final int m4399_view_dialog_single_checkbox_cell = 2131492939;
        public static final int m4399_view_dialog_single_checkbox_with_button = 2131492940;
        public static final int m4399_view_dialog_with_options = 2131492942;


        public static final int m4399_view_dialog_common_base = 2131492935;
        public static final int m4399_view_dialog_with_buttons = 2131492941;
    }

    /**
     * Ids looked up in the inflated layouts; a lookup that finds no view returns null, and the
     * casts and listener calls in WithButtonsDialog would then fail.
     */
    public static final class ViewIds {
        public static final int et_dialog = 2131296487;
        public static final int iv_logo = 2131296743;
        public static final int ll_options = 2131296868;
        public static final int radio_group = 2131296989;
        public static final int tv_content = 2131297214;
        public static final int tv_title = 2131297385;

        public static final int ll_dialog_parent = 2131296861;
        public static final int btn_close = 2131296349;
        public static final int tv_dialog_title = 2131297226;
        public static final int tv_dialog_msg = 2131297225;
        public static final int tv_dialog_content = 2131297224;
        public static final int v_split_button = 2131297537;
        public static final int btn_one = 2131296371;
        public static final int btn_dialog_horizontal_left = 2131296355;
        public static final int btn_dialog_horizontal_right = 2131296356;
        public static final int ll_two_buttons = 2131296885;

        public static final int ll_dialog_content_top = 2131296860;

        public static final int pb_dialog_horizontal_right_loading = 2131296953;

        public static final int v_horizontal_split_line = 2131297464;
    }

    /**
     * Color resource ids; setButtonColors resolves color ids through Resources.getColor.
     */
    public static final class ColorIds {
        public static final int transparent = 2131100003;
        public static final int transparent_alpha_dd = 2131100005;
        public static final int transparent_alpha_de = 2131100006;

        public static final int bai_ffffff = 2131099687;

        public static final int hong_ff6868 = 2131099815;
        public static final int huang_ff9d11 = 2131099827;
        public static final int lv_54ba3d = 2131099894;

        public static final int hui_dadada = 2131099871;
        public static final int hui_e7e7e7 = 2131099874;
        public static final int hui_ececec = 2131099876;
        public static final int hui_959595 = 2131099856;

        public static final int hei_333333 = 2131099789;
        public static final int hei_404040 = 2131099790;
    }

}
