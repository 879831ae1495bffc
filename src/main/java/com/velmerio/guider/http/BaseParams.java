/*
 * Request parameters that start with a creator entry holding the given user's username.
 */
package com.velmerio.guider.http;

import com.loopj.android.http.RequestParams;
import com.velmerio.guider.db.model.User;

public class BaseParams extends RequestParams {

    public BaseParams(User user) {
        add("creator", user.getUsername());
    }

}
