/*
 * Wraps a single UserInfo under the JSON key "value"; Gson sets the field directly rather than
 * through the accessors.
 */
package com.zenvetia.ppoutlook365support.remote.retrofit.result;

import com.zenvetia.ppoutlook365support.remote.retrofit.model.UserInfo;

public class UserInfoResult {
    private UserInfo value;

    public UserInfo getValue() {
        return value;
    }

    public void setValue(UserInfo value) {
        this.value = value;
    }
}
