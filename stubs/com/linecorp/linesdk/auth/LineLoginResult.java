// Stand-in for the LINE SDK v4's com.linecorp.linesdk.auth.LineLoginResult.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final String userId;
    private final String token;

    LineLoginResult(LineApiResponseCode responseCode, String userId, String token) {
        this.responseCode = responseCode;
        this.userId = userId;
        this.token = token;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineCredential getLineCredential() {
        // Never null here, even after a failed login; the LINE SDK gives null unless the login
        // succeeded.
        return new LineCredential(new LineAccessToken(token));
    }

    public LineProfile getLineProfile() {
        return new LineProfile(userId);
    }

    public LineApiError getErrorData() {
        return new LineApiError(responseCode.name());
    }
}
