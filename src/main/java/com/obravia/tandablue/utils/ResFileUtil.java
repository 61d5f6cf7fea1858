/*
 * Reads strings, colors and dimensions from the application resources, returning fallbacks instead
 * of nulls, and builds formatted price, sales and styled text from them. The string getters return
 * "" rather than null and log a warning. The color and dimension getters return -1 when the lookup
 * throws. getPrice and getSales feed switchTwoDecimal or String.valueOf into the format overloads.
 * Each span helper wraps one string in one span across its whole length.
 */
package com.obravia.tandablue.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.utils.Logger;
import com.smile.applibrary.utils.StringTxtUtil;
import com.obravia.tandablue.R;

import java.util.Locale;

public class ResFileUtil {
    /***
     * 获取的String
     *
     * @param resId
     * @return
     */
    public static String getStringByResId(int resId) {
        // Resources.getString throws NotFoundException for an unknown id, so this branch only
        // handles a resource that resolves to an empty value.
        String result = AppContext.appContext.getResources().getString(resId);
        if (StringTxtUtil.isNULL(result)) {
            result = "";
            Logger.w("utls", "BaseActivity.java-getStringByResId参数不对");
        }
        return result;
    }

    /***
     * 获取的String
     *
     * @param resId
     * @return
     */
    public static String getStringByResId(int resId, String value) {
        // An empty or null value becomes "" before formatting, so its %s slot prints nothing
        // rather than "null".
        if (StringTxtUtil.isNULL(value)) {
            value = "";
            Logger.w("utls", "BaseActivity.java-getStringByResId参数不对");
        }
        String result = (String.format(AppContext.appContext.getResources()
                .getString(resId), value));
        if (StringTxtUtil.isNULL(result)) {
            result = "";
            Logger.w("utls", "BaseActivity.java-getStringByResId参数不对");
        }
        return result;
    }

    /***
     * 获取的String
     *
     * @param resId
     * @return
     */
    public static String getStringByResId(int resId, String value, String value1) {
        // Only the first argument is normalised; later ones are passed as given, and a null prints
        // as "null". Example: "%s of %s" with "a" and null gives "a of null".
        if (StringTxtUtil.isNULL(value)) {
            value = "";
            Logger.w("utls", "BaseActivity.java-getStringByResId参数不对");
        }
        String result = (String.format(AppContext.appContext.getResources()
                .getString(resId), value, value1));
        if (StringTxtUtil.isNULL(result)) {
            result = "";
            Logger.w("utls", "BaseActivity.java-getStringByResId参数不对");
        }
        return result;
    }

    /***
     * 获取的String
     *
     * @param resId
     * @return
     */
    public static String getStringByResId(int resId, String value, String value1,
                                          String value2) {
        if (StringTxtUtil.isNULL(value)) {
            value = "";
            Logger.w("utls", "BaseActivity.java-getStringByResId参数不对");
        }
        String result = (String.format(AppContext.appContext.getResources()
                .getString(resId), value, value1, value2));
        if (StringTxtUtil.isNULL(result)) {
            result = "";
            Logger.w("utls", "BaseActivity.java-getStringByResId参数不对");
        }
        return result;
    }

    /***
     * 获取颜色值
     *
     * @param resId
     * @return
     */
    public static int getColorByResId(int resId) {
        // -1 read as an ARGB int is 0xFFFFFFFF, so a failed lookup and opaque white return the
        // same value.
        int resultId = -1;
        try {
            resultId = AppContext.appContext.getResources().getColor(resId);
        } catch (Exception e) {
            Logger.w("utls", "BaseActivity.java-getStringByResId参数不对");
        }
        return resultId;
    }

    /***
     * 获取尺寸像素值
     *
     * @param resId
     * @return
     */
    public static int getDimenByResId(int resId) {
        int resultId = -1;
        try {
            // getDimensionPixelSize rounds to whole pixels, giving at least 1 for any non-zero
            // dimension.
            resultId = AppContext.appContext.getResources()
                    .getDimensionPixelSize(resId);
        } catch (Exception e) {
            Logger.w("utls", "BaseActivity.java-getStringByResId参数不对");
        }
        return resultId;
    }

    /**
     * 两位小数
     *
     * @param number
     * @return
     */
    public static String switchTwoDecimal(Double number) {
        // Formats the first argument with two decimals and a minimum width of 3. Locale.CHINA
        // fixes '.' as the separator. Example: 3.14159 gives "3.14" and 5.0 gives "5.00"; a null
        // Double prints as "null".
        return String.format(Locale.CHINA, "%1$3.2f", number);
    }

    /**
     * 两位小数
     *
     * @param number
     * @return
     */
    public static String switchTwoDecimal(String number) {
        // Double.parseDouble throws NumberFormatException for text that is not a number and
        // NullPointerException for null.
        return String.format(Locale.CHINA, "%1$3.2f",
                Double.parseDouble(number));
    }

    /**
     * 获取销量
     *
     * @param number
     * @return
     */
    public static String getSales(String number) {
        // The percent sign is appended after formatting, outside the resource string.
        return ResFileUtil.getStringByResId(R.string.store_sales, number)
                + "%";
    }

    /**
     * 获取销量
     *
     * @param number
     * @return
     */
    public static String getSales(int number) {
        return getSales(String.valueOf(number));
    }

    /**
     * 获取价格
     *
     * @param number
     * @return
     */
    public static String getPrice(String number) {
        // The two-decimal text fills the store_price placeholder. Example: "12.5" becomes "12.50"
        // first.
        String price = switchTwoDecimal(number);
        return ResFileUtil.getStringByResId(R.string.store_price, price);
    }

    /**
     * 获取价格
     *
     * @param number
     * @return
     */
    public static String getPrice(Double number) {
        String price = switchTwoDecimal(number);
        return ResFileUtil.getStringByResId(R.string.store_price, price);
    }

    public static SpannableString getColorContent(String content, int colorId) {
        SpannableString s = new SpannableString(content);
        // colorId is used directly as a color value, not resolved as a resource id.
        // EXCLUSIVE_INCLUSIVE extends the color to text inserted at the end but not at the start.
        ForegroundColorSpan span = new ForegroundColorSpan(colorId);
        s.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return s;
    }

    public static SpannableString getColorContent(int contentId, int colorId) {
        String content = ResFileUtil.getStringByResId(contentId);
        return getColorContent(content, colorId);
    }

    public static SpannableString getSizeContent(String content, int textSize) {
        SpannableString s = new SpannableString(content);
        // AbsoluteSizeSpan(int) takes pixels, and INCLUSIVE_INCLUSIVE lets text inserted at either
        // edge take the size.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(textSize);
        s.setSpan(span, 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }

    /****************************
     * 粗斜体文字
     *
     * @param content
     * @return
     */
    public static SpannableString getBOLDContent(String content) {
        SpannableString s = new SpannableString(content);
        // BOLD_ITALIC applies bold and italic together. EXCLUSIVE_EXCLUSIVE leaves text inserted
        // at either edge unstyled.
        StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD_ITALIC);
        s.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

}
