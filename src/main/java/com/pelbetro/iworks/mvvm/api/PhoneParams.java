/*
 * Builds the JSON request body holding the logged-in account's phone number, read from the
 * AppManager singleton each time buildParams runs.
 */
package com.pelbetro.iworks.mvvm.api;

import com.alnonor.frame.mvvm.params.BaseParams;
import com.google.gson.JsonObject;
import com.pelbetro.iworks.manager.AppManager;

public class PhoneParams extends BaseParams {
    @Override
    public final JsonObject buildParams() {
        final JsonObject params = new JsonObject();
        final String phone = AppManager.Companion.getInstance().getLoginAccount();
        // With no logged-in account the result is an empty JSON object, with no phone property at
        // all.
        if (phone != null) {
            params.addProperty("phone", phone);
        }
        return params;
    }
}
