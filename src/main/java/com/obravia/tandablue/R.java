package com.obravia.tandablue;

/** This file holds the first portion of the resource index class R. It declares the
 * styleable and style resource constants and their index arrays, and the rest of the
 * class is defined elsewhere. */
public final class R {
    public static final class styleable {
        public static final int AbstractWheelPicker_wheel_data=0x00000000;
        public static final int AbstractWheelPicker_wheel_direction=0x00000002;
        public static final int AbstractWheelPicker_wheel_item_count=0x00000005;
        public static final int AbstractWheelPicker_wheel_item_index=0x00000003;
        public static final int AbstractWheelPicker_wheel_item_same_size=0x00000004;
        public static final int AbstractWheelPicker_wheel_item_space=0x00000006;
        public static final int AbstractWheelPicker_wheel_style=0x00000001;
        public static final int AbstractWheelPicker_wheel_text_color=0x00000008;
        public static final int AbstractWheelPicker_wheel_text_color_current=0x00000009;
        public static final int AbstractWheelPicker_wheel_text_size=0x00000007;
        public static final int AddBuyView_addHeight=0x00000001;
        public static final int AddBuyView_addSrc=0x00000002;
        public static final int AddBuyView_addWidth=0x00000000;
        public static final int AddBuyView_cutSrc=0x00000003;
        public static final int AddBuyView_numberWidth=0x00000004;
        public static final int ArcLayout_childSize=0x00000000;
        public static final int ArcLayout_fromDegrees=0x00000001;
        public static final int ArcLayout_toDegrees=0x00000002;
        public static final int BannerView_bannerAutoFling=0x0000000b;
        public static final int BannerView_bannerCircleBottomMargin=0x00000006;
        public static final int BannerView_bannerCircleGap=0x00000004;
        public static final int BannerView_bannerCircleIsShowCircle=0x0000000a;
        public static final int BannerView_bannerCircleNumber=0x00000000;
        public static final int BannerView_bannerCircleRightMargin=0x00000007;
        public static final int BannerView_bannerCircleSrcCurrent=0x00000002;
        public static final int BannerView_bannerCircleSrcDefault=0x00000001;
        public static final int BannerView_bannerCircleTopMargin=0x00000009;
        public static final int BannerView_bannerCircleWidth=0x00000003;
        public static final int BannerView_bannerCircleleftMargin=0x00000008;
        public static final int BannerView_bannerDefaultDrawable=0x00000005;
        public static final int CircleFlowIndicatorView_circleGap=0x00000004;
        public static final int CircleFlowIndicatorView_circleNumber=0x00000000;
        public static final int CircleFlowIndicatorView_circleSrcCurrent=0x00000002;
        public static final int CircleFlowIndicatorView_circleSrcDefault=0x00000001;
        public static final int CircleFlowIndicatorView_circleWidth=0x00000003;
        public static final int LoadListView_emptyBg=0x00000000;
        public static final int LoadListView_refreshBg=0x00000001;
        public static final int LoadSelfRefLayout_emptyLayoutBackground=0x00000000;
        public static final int LoadSelfRefLayout_emptyLayoutCompound=0x00000003;
        public static final int LoadSelfRefLayout_progressLayoutBackground=0x00000002;
        public static final int LoadSelfRefLayout_refreshLayoutBackground=0x00000001;
        public static final int LoadSelfRefListView_emptyCompound=0x00000003;
        public static final int LoadSelfRefListView_emptySelfRefBg=0x00000000;
        public static final int LoadSelfRefListView_progressSelfRefBg=0x00000002;
        public static final int LoadSelfRefListView_refreshSelfRefBg=0x00000001;
        public static final int PullToRefresh_ptrAdapterViewBackground=0x00000010;
        public static final int PullToRefresh_ptrAnimationStyle=0x0000000c;
        public static final int PullToRefresh_ptrDrawable=0x00000006;
        public static final int PullToRefresh_ptrDrawableBottom=0x00000012;
        public static final int PullToRefresh_ptrDrawableEnd=0x00000008;
        public static final int PullToRefresh_ptrDrawableStart=0x00000007;
        public static final int PullToRefresh_ptrDrawableTop=0x00000011;
        public static final int PullToRefresh_ptrHeaderBackground=0x00000001;
        public static final int PullToRefresh_ptrHeaderSubTextColor=0x00000003;
        public static final int PullToRefresh_ptrHeaderTextAppearance=0x0000000a;
        public static final int PullToRefresh_ptrHeaderTextColor=0x00000002;
        public static final int PullToRefresh_ptrListViewExtrasEnabled=0x0000000e;
        public static final int PullToRefresh_ptrMode=0x00000004;
        public static final int PullToRefresh_ptrOverScroll=0x00000009;
        public static final int PullToRefresh_ptrRefreshableViewBackground=0x00000000;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=0x0000000f;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=0x0000000d;
        public static final int PullToRefresh_ptrShowIndicator=0x00000005;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=0x0000000b;
        public static final int RayLayout_leftHolderWidth=0x00000000;
        public static final int SearchHintView_searchBtnBottomPadding=0x00000003;
        public static final int SearchHintView_searchBtnLeftPadding=0x00000000;
        public static final int SearchHintView_searchBtnRightPadding=0x00000002;
        public static final int SearchHintView_searchBtnSrc=0x00000004;
        public static final int SearchHintView_searchBtnText=0x00000005;
        public static final int SearchHintView_searchBtnTextColor=0x00000006;
        public static final int SearchHintView_searchBtnTextSize=0x00000007;
        public static final int SearchHintView_searchBtnTopPadding=0x00000001;
        public static final int SearchHintView_searchCancleBtnBottomPadding=0x00000014;
        public static final int SearchHintView_searchCancleBtnLeftPadding=0x00000011;
        public static final int SearchHintView_searchCancleBtnRightPadding=0x00000013;
        public static final int SearchHintView_searchCancleBtnText=0x0000000e;
        public static final int SearchHintView_searchCancleBtnTextColor=0x0000000f;
        public static final int SearchHintView_searchCancleBtnTextSize=0x00000010;
        public static final int SearchHintView_searchCancleBtnTopPadding=0x00000012;
        public static final int SearchHintView_searchClearBtnBottomPadding=0x0000000b;
        public static final int SearchHintView_searchClearBtnLeftPadding=0x00000008;
        public static final int SearchHintView_searchClearBtnRightPadding=0x0000000a;
        public static final int SearchHintView_searchClearBtnSrc=0x0000000c;
        public static final int SearchHintView_searchClearBtnTopPadding=0x00000009;
        public static final int SearchHintView_searchIconSrc=0x0000000d;
        public static final int SwitchPageLineView_lineBackground=0x00000000;
        public static final int SwitchPageLineView_tabNormalColor=0x00000002;
        public static final int SwitchPageLineView_tabSectecledColor=0x00000001;
        public static final int ValidationCode_BackGround=0x00000004;
        public static final int ValidationCode_CodeCount=0x00000000;
        public static final int ValidationCode_CodeTextSize=0x00000003;
        public static final int ValidationCode_LineNumber=0x00000002;
        public static final int ValidationCode_PointNumber=0x00000001;
        public static final int com_smile_appview_CornersImageView_corners=0x00000000;
        public static final int com_smile_appview_LoadSelfRefGridView_emptyGridBackground=0x00000000;
        public static final int com_smile_appview_LoadSelfRefGridView_emptyGridCompound=0x00000003;
        public static final int com_smile_appview_LoadSelfRefGridView_progressGridBackground=0x00000002;
        public static final int com_smile_appview_LoadSelfRefGridView_refreshGridBackground=0x00000001;
        public static final int roundedimageview_border_inside_color=0x00000001;
        public static final int roundedimageview_border_outside_color=0x00000002;
        public static final int roundedimageview_border_thickness=0x00000000;
        public static final int[] AbstractWheelPicker={0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c};
        public static final int[] AddBuyView={0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011};
        public static final int[] ArcLayout={0x7f010000, 0x7f010001, 0x7f010002};
        public static final int[] BannerView={0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
                0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d};
        public static final int[] CircleFlowIndicatorView={0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022};
        public static final int[] LoadListView={0x7f010023, 0x7f010024};
        public static final int[] LoadSelfRefLayout={0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028};
        public static final int[] LoadSelfRefListView={0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c};
        public static final int[] PullToRefresh={0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
                0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039,
                0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f};
        public static final int[] RayLayout={0x7f010040};
        public static final int[] SearchHintView={0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
                0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d,
                0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055};
        public static final int[] SwitchPageLineView={0x7f010056, 0x7f010057, 0x7f010058};
        public static final int[] ValidationCode={0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d};
        public static final int[] com_smile_appview_CornersImageView={0x7f01005e};
        public static final int[] com_smile_appview_LoadSelfRefGridView={0x7f01005f, 0x7f010060, 0x7f010061,
                0x7f010062};
        public static final int[] roundedimageview={0x7f010063, 0x7f010064, 0x7f010065};
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int DialogEdit=0x7f070002;
        public static final int MyDialog=0x7f070003;
        public static final int MyDialogStyle=0x7f070004;
        public static final int Theme_UMDefault=0x7f070005;
        public static final int Theme_UMDialog=0x7f070006;
        public static final int dialog_taker_pc_sure_btn=0x7f070007;
        public static final int loading_dialog=0x7f070008;
        public static final int umeng_socialize_action_bar_item_im=0x7f070009;
        public static final int umeng_socialize_action_bar_item_tv=0x7f07000a;
        public static final int umeng_socialize_action_bar_itemlayout=0x7f07000b;
        public static final int umeng_socialize_dialog_anim_fade=0x7f07000c;
        public static final int umeng_socialize_dialog_animations=0x7f07000d;
        public static final int umeng_socialize_divider=0x7f07000e;
        public static final int umeng_socialize_edit_padding=0x7f07000f;
        public static final int umeng_socialize_list_item=0x7f070010;
        public static final int umeng_socialize_popup_dialog=0x7f070011;
        public static final int umeng_socialize_popup_dialog_anim=0x7f070012;
        public static final int umeng_socialize_shareboard_animation=0x7f070013;
    }
}
