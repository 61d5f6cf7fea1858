/*
 * Carries a reply as two strings that start null. HttpListener treats null or empty rows as a
 * failed load, while NewUrlAsynTask stores its whole reply in rows.
 */
package com.obravia.tandablue.utils.http;

public class ResponseResult {
    public String dataShape;// 分页信息

    public String rows;// 数据结果的json字符串

    public String getDataShape() {
        return dataShape;
    }

    public void setDataShape(String dataShape) {
        this.dataShape = dataShape;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }
}
