/*
 * Generic envelope for an API reply: a numeric code, a message and a data payload whose type each
 * subclass fixes.
 */
package com.seltezo.beautycontest.v2model.response;

public class BaseResponse<T> {

    int code;

    String message;

    T data;

    @Override
    public String toString() {
        return "c=" + code + ", m=" + message;
    }

    public T getData() {
        return data;
    }

    /**
     * Only code 200 counts as success, so getData is meaningful after this returns true.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    public String getErrorMessage() {
        // Returns fixed text for 301, 302 and 500, and reports any other code, for example 404,
        // with the code appended.
        switch (code) {
            case 301:
                return "token失效";
            case 302:
                return "参数错误";
            case 500:
                return "系统异常";
            default:
                return "unknow error type" + ", code=" + code;
        }
    }
}
