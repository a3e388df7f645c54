/* Stand-in for the iFlytek speech SDK's RecognizerResult (com.iflytek.cloud): not a copy; the result text
   (never produced by the stand-in recognizer). */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
