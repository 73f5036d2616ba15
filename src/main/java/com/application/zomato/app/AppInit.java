package com.application.zomato.app;

import com.application.zomato.upload.UploadStore;
import com.application.zomato.user.UserDraftStore;

public class AppInit {
    /**
     * All initializations go here
     */
    public static void init() {
        ZomatoApp app = ZomatoApp.getInstance();
        UploadStore.init(app);
        UserDraftStore.init(app);
    }
}
