package com.obrovan.dashycrashy.util;

/**
 * The outcome of a billing request: the billing service's response code
 * (0 is success) and a description.
 */

public class IabResult {
    private int m_response;
    private String m_message;

    public IabResult(int response, String message) {
        m_response = response;
        m_message = message;
    }

    public int getResponse() { return m_response; }
    public boolean isSuccess() { return m_response == 0; }
    public boolean isFailure() { return !isSuccess(); }

    public String toString() {
        return "IabResult(" + m_response + ": " + m_message + ")";
    }
}
