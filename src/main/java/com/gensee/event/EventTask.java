package com.gensee.event;

/**
 * One request of the event extension: where it goes, what it sends and, once done, the result
 * code (200 = accepted; other values are the server's code, an HTTP status or a negative local
 * failure as AbsHttpAction reports it).
 */
public class EventTask {
    private final String url;
    private final String body;
    private int code;
    private String result;

    public EventTask(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "EventTask [url=" + url + ", code=" + code + ", result=" + result + "]";
    }
}
