/* Stand-in for the ShareSDK SinaWeibo platform: a stand-in Platform named "SinaWeibo". */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
