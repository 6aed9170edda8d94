package com.beltadex.magicen.adr;

import android.app.Application;
import android.content.Context;

import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: holds the app context for code that takes none, and sets up what the app
 * needs at launch.
 */
public class App extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Fresco.initialize(this);
        // Without an answer the config stays null; its readers allow that.
        ApiClient.fetchAppConfig(new ApiCallback<Messages.APP_CONFIG>() {
            @Override
            public void onSuccess(Messages.APP_CONFIG result) {
                AppConfigHolder.getInstance().setAppConfig(result.data);
            }

            @Override
            public void onError(ApiError error) {
            }
        });
    }
}
