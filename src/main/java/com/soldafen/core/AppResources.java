package com.soldafen.core;

/** The app's resources as the update checker reads them. */
public class AppResources {
    public static class StringResources {
        public static final int json_path = R.string.json_path;
        public static final int log_path = R.string.log_path;
        public static final int apk_path = R.string.apk_path;
    }

    public static class LayoutResources {
        public static final int alert_dailog = R.layout.alert_dailog;
    }

    public static class IdResources {
        public static final int webview = R.id.webview;
    }
}
