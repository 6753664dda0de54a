/*
 * Stand-in for the ShareSDK Platform (the sharing/sign-in services are not rebuilt): share(params)
 * keeps the params and reports onComplete; authorize() signs in a user of this platform, keeps it in
 * getDb() and reports onComplete. Reports reach the listener on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private static ShareParams lastShareParams;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    /** The params of the last share on any platform, or null. */
    public static ShareParams getLastShareParams() {
        return lastShareParams;
    }

    public String getName() {
        return name;
    }

    /** The platform's own app counts as installed. */
    public boolean isClientValid() {
        // isClientValid always gives true in this stub, unlike ShareSDK, which reports whether the
        // platform's client app is installed.
        return true;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        lastShareParams = params;
        // share contacts no service in this stub and reports onComplete whenever a listener is
        // set, where ShareSDK sends the content and can report onError or onCancel instead.
        reportComplete(ACTION_SHARE);
    }

    public void authorize() {
        db.put("userID", name + "-user-1");
        db.put("nickname", name + " user");
        db.put("gender", "m");
        db.put("icon", "");
        reportComplete(ACTION_AUTHORIZING);
    }

    private void reportComplete(final int action) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onComplete(Platform.this, action, new HashMap<String, Object>());
            }
        });
    }

    public static class ShareParams {

        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String url;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }
    }
}
