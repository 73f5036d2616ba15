package com.application.zomato.settings.account.changePassword.network;

import b.ab;

import d.b.a_2;
import d.b.o;
import d.b.u;
import d.b_2;

import java.util.Map;

public interface ChangePasswordApi {

    /**
     * Both the text body and the params map go with the request to "/v2/change_password".
     */
    @o(a = "/v2/change_password")
    b_2<ChangePasswordResponse> changePassword(@a_2 ab text,
                                               @u Map<String, String> params);

}
