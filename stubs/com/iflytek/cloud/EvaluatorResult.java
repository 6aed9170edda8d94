package com.iflytek.cloud;

/** Stand-in of the iFlytek MSC SDK: an evaluation result, ISE XML. */
public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
