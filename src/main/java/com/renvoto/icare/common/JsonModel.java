package com.renvoto.icare.common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed reply of HttpPostAsyncTask: the server's result code and message, plus "liststr",
 * "objstr", "url" and "number" when the reply carries them.
 */
public class JsonModel {
    // 服务器返回的result
    public int status;
    // 服务器返回的message
    public String msg;
    // liststr解析出的列表
    public JSONArray list;
    // objstr解析出的对象
    public JSONObject data;
    public String url;
    public String number;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
