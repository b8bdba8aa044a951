/*
 * Generic envelope for API responses. T is the type of the data payload, and error carries a code
 * and a message for a failed call.
 */
package com.garmenia.muniu.doctor.bean;

/**
 * 接口返回的外层结构: {"result":1,"data":{...},"error":{"code":"..","msg":".."}}
 */
public class ResultBean<T> {

    /**
     * Check this before trusting data, since the envelope shape is the same on success and
     * failure.
     */
    private int result;
    private T data;
    private Error error;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    /**
     * 失败时的错误信息
     */
    public static class Error {
        /**
         * The code is a string, so compare it with equals, not as a number.
         */
        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
