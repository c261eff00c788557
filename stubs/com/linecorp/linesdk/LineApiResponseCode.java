// Stand-in for the LINE SDK v4's com.linecorp.linesdk.LineApiResponseCode.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    /**
     * Only three codes here; the LINE SDK also has server, network and authentication-agent
     * errors.
     */
    SUCCESS, CANCEL, INTERNAL_ERROR
}
