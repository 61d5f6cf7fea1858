/*
 * Converts design-unit sizes into device pixels and applies them to views. Nearly every method
 * passes its numbers through ScreenAdapter.getIntance().computeWidth before writing them into
 * layout params, margins, padding, text size or drawable bounds. Network images go through the
 * three-argument formatNetImage, which the other image helpers call after appending an imageView2
 * query to the URL; it falls back to a default resource when the path is empty. Many setters
 * change the view's existing MarginLayoutParams in place without calling setLayoutParams, so their
 * change shows on the next layout pass. The setText helpers skip empty strings so existing text
 * survives.
 */
package com.obravia.tandablue.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageView;
import com.smile.applibrary.appview.PullToRefresh.PullToRefreshBase.Mode;
import com.smile.applibrary.appview.PullToRefresh.PullToRefreshListView;
import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.screenadapter.ScreenAdapter;
import com.smile.applibrary.utils.StringTxtUtil;

/******************************
 * 代码的宽度的修改
 ******************************/
public class LayoutUtil {

    /****************************
     * 格式化代码尺寸
     *
     * @param integer
     */
    public static int format(int integer) {
        // This is the scaling step shared by every helper here. Heights, margins and font sizes
        // also go through computeWidth, not a separate height computation.
        return ScreenAdapter.getIntance().computeWidth(integer);
    }

    /****************************
     * 装置图片
     *
     * @param network_img
     * @param path
     * @param defaultPic
     * @param w
     * @param h
     */
    public static void formatNetImage(NetworkImageView network_img,
                                      String path, int defaultPic, int w, int h) {
        // Both dimensions use computeWidth, but only the scaled width goes into the thumbnail
        // query; the height only sizes the view. Example: if computeWidth(200) returned 300,
        // "a.jpg" becomes "a.jpg?imageView2/2/w/300".
        int width = ScreenAdapter.getIntance().computeWidth(w);
        int height = ScreenAdapter.getIntance().computeWidth(h);
        String thumb = "?imageView2/" + "2/w/" + width;
        // When isNULL(path) is true, the path is passed on without the query, so the
        // default-picture branch of the three-argument overload still fires.
        LayoutUtil.formatNetImage(network_img, StringTxtUtil.isNULL(path) ? path : path + thumb, defaultPic);
        // The params are written in place with no setLayoutParams call, and a view with no layout
        // params yet fails here with a NullPointerException. FIT_XY then stretches the loaded
        // bitmap to exactly this box.
        network_img.getLayoutParams().width = width;
        network_img.getLayoutParams().height = height;
        network_img.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public static void formatNetImage(NetworkImageView network_img,
                                      String path, int defaultPic) {
        // Loads the URL through the shared AppContext.imageLoader, or shows defaultPic when the
        // path is empty. Any exception from either branch is caught and discarded without logging,
        // leaving the view in whatever state it had reached.
        try {
            if (StringTxtUtil.isNULL(path)) {
                // The fallback is applied as a background resource rather than through
                // setImageUrl.
                network_img.setBackgroundResource(defaultPic);
            } else {
                network_img.setImageUrl(path, AppContext.imageLoader);
            }
        } catch (Exception e) {
        }
    }

    public static void formatNetImageScale(NetworkImageView network_img,
                                           String path, int defaultPic, int width, int height) {
        // Unlike the five-argument formatNetImage, width and height go into the query unscaled,
        // and the view's own size is left untouched. Example: width 100 and height 80 append
        // "?imageView2/2/w/100/h/80".
        String thumb = "?imageView2/" + "2/w/" + width + "/h/" + height;
        LayoutUtil.formatNetImage(network_img, StringTxtUtil.isNULL(path) ? path : path + thumb, defaultPic);
    }

    public static void formatNetImageCutWidth(NetworkImageView network_img,
                                              String path, int defaultPic, int width) {
        // This and formatNetImageCutHeight use the "1/" form of the query with one raw dimension.
        // Example: width 150 appends "?imageView2/1/w/150".
        String thumb = "?imageView2/" + "1/w/" + width;
        LayoutUtil.formatNetImage(network_img, StringTxtUtil.isNULL(path) ? path : path + thumb, defaultPic);
    }

    public static void formatNetImageCutHeight(NetworkImageView network_img,
                                               String path, int defaultPic, int height) {
        String thumb = "?imageView2/" + "1/h/" + height;
        LayoutUtil.formatNetImage(network_img, StringTxtUtil.isNULL(path) ? path : path + thumb, defaultPic);
    }

    /****************************
     * 尺寸
     *
     * @param view
     * @param widthAndHeight
     */
    public static void formatCommonSize(View view, int widthAndHeight) {
        // Passes the same value as both width and height, so the view comes out square in design
        // units.
        formatCommonSize(view, widthAndHeight, widthAndHeight);
    }

    public static void formatCommonSize(View view, int width, int height) {
        // The cast throws ClassCastException if the params are not MarginLayoutParams. Null params
        // pass the cast but fail on the first write.
        MarginLayoutParams params = (MarginLayoutParams) view
                .getLayoutParams();
        System.out.println("params--->" + params);
        // A width or height of zero or less leaves that dimension as it was, so callers can pass 0
        // to change only the other one. Nothing requests a layout here, so the new size shows on
        // the next layout pass.
        if (width > 0) {
            params.width = ScreenAdapter.getIntance().computeWidth(width);
        }
        if (height > 0) {
            params.height = ScreenAdapter.getIntance().computeWidth(height);
        }
    }

    /****************************
     * 宽度
     *
     * @param view
     * @param width
     */
    public static void formatCommonSizeW(View view, int width) {
        MarginLayoutParams params = (MarginLayoutParams) view
                .getLayoutParams();
        // This uses the same positive-only guard as formatCommonSize; only the width is touched,
        // and formatCommonSizeH does the same for the height.
        if (width > 0) {
            params.width = ScreenAdapter.getIntance().computeWidth(width);
        }
    }

    /****************************
     * 高度
     *
     * @param view
     * @param height
     */
    public static void formatCommonSizeH(View view, int height) {
        MarginLayoutParams params = (MarginLayoutParams) view
                .getLayoutParams();
        if (height > 0) {
            params.height = ScreenAdapter.getIntance().computeWidth(height);
        }
    }

    /****************************
     * 上间距
     *
     * @param view
     * @param defaultMargin
     */
    public static void formatCommonMarginTop(View view, int defaultMargin) {
        MarginLayoutParams marginParams = (MarginLayoutParams) view
                .getLayoutParams();
        // There is no guard here: a margin of 0 is scaled and written like any other value, so the
        // existing top margin is always replaced. The right, bottom and left setters below behave
        // the same way.
        marginParams.topMargin = ScreenAdapter.getIntance().computeWidth(
                defaultMargin);
    }

    /****************************
     * 右间距
     *
     * @param view
     * @param defaultMargin
     */
    public static void formatCommonMarginRight(View view, int defaultMargin) {
        MarginLayoutParams marginParams = (MarginLayoutParams) view
                .getLayoutParams();
        marginParams.rightMargin = ScreenAdapter.getIntance().computeWidth(
                defaultMargin);
    }

    /****************************
     * 下间距
     *
     * @param view
     * @param defaultMargin
     */
    public static void formatCommonMarginBottom(View view, int defaultMargin) {
        MarginLayoutParams marginParams = (MarginLayoutParams) view
                .getLayoutParams();
        marginParams.bottomMargin = ScreenAdapter.getIntance().computeWidth(
                defaultMargin);
    }

    /****************************
     * 左间距
     *
     * @param view
     * @param defaultMargin
     */
    public static void formatCommonMarginLeft(View view, int defaultMargin) {
        MarginLayoutParams marginParams = (MarginLayoutParams) view
                .getLayoutParams();
        marginParams.leftMargin = ScreenAdapter.getIntance().computeWidth(
                defaultMargin);
    }

    /****************************
     * 四边间距
     *
     * @param view
     * @param leftMargin
     * @param topMargin
     * @param rightMargin
     * @param bottomMargin
     */
    public static void formatCommonMargin(View view, int leftMargin,
                                          int topMargin, int rightMargin, int bottomMargin) {
        MarginLayoutParams marginParams = (MarginLayoutParams) view
                .getLayoutParams();
        // Each side is scaled separately and all four are written at once, so equal values here
        // match formatCommonMargin(view, margin).
        marginParams.setMargins(
                ScreenAdapter.getIntance().computeWidth(leftMargin),
                ScreenAdapter.getIntance().computeWidth(topMargin),
                ScreenAdapter.getIntance().computeWidth(rightMargin),
                ScreenAdapter.getIntance().computeWidth(bottomMargin));
    }

    /****************************
     * 四边间距
     *
     * @param view
     * @param margin
     */
    public static void formatCommonMargin(View view, int margin) {
        LayoutUtil.formatCommonMargin(view, margin, margin, margin, margin);
    }

    /****************************
     * 内边距
     *
     * @param view
     * @param leftP
     * @param topP
     * @param rightP
     * @param bottomP
     */
    public static void formatCommonPadding(View view, int leftP, int topP,
                                           int rightP, int bottomP) {
        // Padding goes through View.setPadding, so unlike the size and margin helpers this needs
        // no particular layout params type.
        view.setPadding(ScreenAdapter.getIntance().computeWidth(leftP),
                ScreenAdapter.getIntance().computeWidth(topP),
                ScreenAdapter.getIntance().computeWidth(rightP),
                ScreenAdapter.getIntance().computeWidth(bottomP));
    }

    public static void formatCommonClickPadding(View view, int w, int h, int leftp, int topp) {
        // If the view has no layout params, nothing happens at all, padding included. leftp sets
        // both left and right and topp sets both top and bottom. Example: w=80, h=80, leftp=10,
        // topp=10 gives a scaled 80 by 80 box with 10 units of padding all round.
        if (view.getLayoutParams() != null) {
            view.getLayoutParams().width = ScreenAdapter.getIntance().computeWidth(w);
            view.getLayoutParams().height = ScreenAdapter.getIntance().computeWidth(h);
            view.setPadding(ScreenAdapter.getIntance().computeWidth(leftp),
                    ScreenAdapter.getIntance().computeWidth(topp),
                    ScreenAdapter.getIntance().computeWidth(leftp),
                    ScreenAdapter.getIntance().computeWidth(topp));
        }
    }

    /****************************
     * 内边距
     *
     * @param view
     * @param padding
     */
    public static void formatCommonPadding(View view, int padding) {
        LayoutUtil.formatCommonPadding(view, padding, padding, padding, padding);
    }

    /****************************
     * 列表内容
     *
     * @param listView
     * @param dividerHeight
     * @param defaultMargin
     * @param defaultPadding
     */
    public static void formatCommonListView(PullToRefreshListView listView,
                                            int dividerHeight, int defaultMargin, int defaultPadding) {
        // Margins and padding are applied only when positive, and then equally on all four sides.
        // The divider height is written on every call.
        if (defaultMargin > 0) {
            int defaultMarginF = ScreenAdapter.getIntance().computeWidth(
                    defaultMargin);
            MarginLayoutParams marginParams = (MarginLayoutParams) listView
                    .getLayoutParams();
            marginParams.setMargins(defaultMarginF, defaultMarginF,
                    defaultMarginF, defaultMarginF);
        }
        if (defaultPadding > 0) {
            int defaultPaddingF = ScreenAdapter.getIntance().computeWidth(
                    defaultPadding);
            listView.setPadding(defaultPaddingF, defaultPaddingF,
                    defaultPaddingF, defaultPaddingF);
        }
        // getRefreshableView returns the inner list, which owns the divider. Mode.BOTH then turns
        // on pulling from both ends of the list.
        listView.getRefreshableView().setDividerHeight(
                ScreenAdapter.getIntance().computeWidth(dividerHeight));
        listView.setMode(Mode.BOTH);
    }

    /****************************
     * 文本尺寸
     *
     * @param textView
     * @param textSizeFont
     */
    public static void formatCommonTextView(TextView textView,
                                            int textSizeFont, int textColorId) {
        // COMPLEX_UNIT_PX makes the value count as raw pixels, so the already-scaled size is not
        // scaled again as sp. textColorId is a color resource id, resolved through the application
        // context.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ScreenAdapter.getIntance().computeWidth(textSizeFont));
        textView.setTextColor(AppContext.appContext.getResources().getColor(
                textColorId));
    }

    /****************************
     * 文本尺寸
     *
     * @param textView
     * @param font
     */
    public static void formatCommonTextView(TextView textView, int font) {
        // Only the size changes here; the current text color is kept.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ScreenAdapter.getIntance().computeWidth(font));
    }

    /*************************
     * 图片尺寸变化
     *
     * @param imageView
     * @param width
     * @param height
     */
    public static void formatCommonImageView(ImageView imageView, int width,
                                             int height) {
        MarginLayoutParams params = (MarginLayoutParams) imageView
                .getLayoutParams();
        // This uses the same positive-only guard as formatCommonSize, but setLayoutParams is
        // called afterwards, which also requests a new layout.
        if (width > 0) {
            params.width = ScreenAdapter.getIntance().computeWidth(width);
        }
        if (height > 0) {
            params.height = ScreenAdapter.getIntance().computeWidth(height);
        }
        imageView.setLayoutParams(params);
    }

    /*************************
     * 输入框尺寸变化
     *
     * @param editText
     * @param bgResId
     * @param textSizeFont
     * @param width
     * @param height
     */
    public static void formatCommonEditText(EditText editText, int bgResId,
                                            int textSizeFont, int width, int height) {
        // The background is replaced only for an id above zero. The text size is written on every
        // call, without the guard that width and height have.
        if (bgResId > 0) {
            editText.setBackgroundResource(bgResId);
        }
        MarginLayoutParams params = (MarginLayoutParams) editText
                .getLayoutParams();
        if (width > 0) {
            params.width = ScreenAdapter.getIntance().computeWidth(width);
        }
        if (height > 0) {
            params.height = ScreenAdapter.getIntance().computeWidth(height);
        }
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter
                .getIntance().computeWidth(textSizeFont));
        editText.setLayoutParams(params);
    }

    /*************************
     * 自定义按钮
     *
     * @param button
     * @param bgResId
     * @param textSizeFont
     * @param width
     * @param height
     */
    public static void formatCommonButton(Button button, int bgResId,
                                          int textSizeFont, int width, int height) {
        // These are the same steps as formatCommonEditText, applied to a Button.
        if (bgResId > 0) {
            button.setBackgroundResource(bgResId);
        }
        MarginLayoutParams params = (MarginLayoutParams) button
                .getLayoutParams();
        if (width > 0) {
            params.width = ScreenAdapter.getIntance().computeWidth(width);
        }
        if (height > 0) {
            params.height = ScreenAdapter.getIntance().computeWidth(height);
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter
                .getIntance().computeWidth(textSizeFont));
        button.setLayoutParams(params);
    }

    /*************************
     * 文本左边图标
     *
     * @param tv
     * @param resId
     * @param width
     * @param height
     * @param padding
     */
    public static void formatCompoundDrawablesLeft(TextView tv, int resId,
                                                   int width, int height, int padding) {
        // The drawable's bounds and its gap to the text are both scaled. Passing null for the
        // other three sides removes any drawable already there, so only one side can be set
        // through these helpers at a time.
        int paddingF = ScreenAdapter.getIntance().computeWidth(padding);
        Drawable drawable = AppContext.appContext.getResources().getDrawable(
                resId);
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0,
                ScreenAdapter.getIntance().computeWidth(width),
                ScreenAdapter.getIntance().computeWidth(height));
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setCompoundDrawablePadding(paddingF);
    }

    /*************************
     * 文本右边图标（尺寸和间距不做适配）
     *
     * @param tv
     * @param resId
     * @param width
     * @param height
     * @param padding
     */
    public static void formatCompoundDrawablesRight(TextView tv, int resId,
                                                    int width, int height, int padding) {
        // Unlike the left, top and bottom variants, width, height and padding are used as raw
        // pixels. Example: width 40 gives a 40-pixel-wide icon on every screen.
        Drawable drawable = AppContext.appContext.getResources().getDrawable(
                resId);
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, width, height);
        tv.setCompoundDrawables(null, null, drawable, null);
        tv.setCompoundDrawablePadding(padding);
    }

    /*************************
     * 文本上边图标
     *
     * @param tv
     * @param resId
     * @param width
     * @param height
     * @param padding
     */
    public static void formatCompoundDrawablesTop(TextView tv, int resId,
                                                  int width, int height, int padding) {
        int paddingF = ScreenAdapter.getIntance().computeWidth(padding);
        Drawable drawable = AppContext.appContext.getResources().getDrawable(
                resId);
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0,
                ScreenAdapter.getIntance().computeWidth(width),
                ScreenAdapter.getIntance().computeWidth(height));
        tv.setCompoundDrawables(null, drawable, null, null);
        tv.setCompoundDrawablePadding(paddingF);
    }

    /*************************
     * 文本下边图标
     *
     * @param tv
     * @param resId
     * @param width
     * @param height
     * @param padding
     */
    public static void formatCompoundDrawablesBottom(TextView tv, int resId,
                                                     int width, int height, int padding) {
        int paddingF = ScreenAdapter.getIntance().computeWidth(padding);
        Drawable drawable = AppContext.appContext.getResources().getDrawable(
                resId);
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0,
                ScreenAdapter.getIntance().computeWidth(width),
                ScreenAdapter.getIntance().computeWidth(height));
        tv.setCompoundDrawables(null, null, null, drawable);
        tv.setCompoundDrawablePadding(paddingF);
    }

    /*************************
     * 文本下边图标（尺寸取自dimen资源）
     *
     * @param tv
     * @param resId
     * @param widthId
     * @param heightId
     * @param paddingId
     */
    public static void formatCompoundDrawablesBottomD(TextView tv, int resId,
                                                      int widthId, int heightId, int paddingId) {
        // The sizes come from dimension resources in pixels. If a lookup fails, getDimenByResId
        // returns -1, and that value goes straight into setBounds and setCompoundDrawablePadding.
        Drawable drawable = AppContext.appContext.getResources().getDrawable(
                resId);
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0,
                ResFileUtil.getDimenByResId(widthId),
                ResFileUtil.getDimenByResId(heightId));
        tv.setCompoundDrawables(null, null, null, drawable);
        tv.setCompoundDrawablePadding(ResFileUtil.getDimenByResId(paddingId));
    }

    /**
     * A null or empty value is skipped, so the view keeps its previous text instead of being
     * cleared.
     */
    public static void setText(TextView txtView, String value) {
        if (!TextUtils.isEmpty(value)) {
            txtView.setText(value);
        }
    }

    public static void setText(ToggleButton txtView, String value) {
        if (!TextUtils.isEmpty(value)) {
            txtView.setText(value);
            // The same label is used for the on and off states, so the button shows this text
            // whatever its checked state.
            txtView.setTextOn(value);
            txtView.setTextOff(value);
        }
    }
}
