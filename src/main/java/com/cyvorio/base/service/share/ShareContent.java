/*
 * Holds the same share field under several public names and resolves each of title, URL and
 * description to the first non-empty name in a fixed order.
 */
package com.cyvorio.base.service.share;

import android.text.TextUtils;

/**
 * 分享的内容。同一项有多个字段名：a/url/titleUrl/targetUrl/shareUrl/linkUrl/webpageUrl 与 g 为链接，
 * b/imageUrl 为图片地址，h/imagePath 为本地图片，c/text/shareText/summary/description/comment 为描述，
 * d/title/shareTitle/timelineTitle 为标题，e/site/siteName/siteTitle 为站点名，f/siteUrl 为站点地址，
 * j/miniProgramUserName 与 k/miniProgramPath 为小程序。
 */
public class ShareContent {
    public String a, b, c, d, e, f, g, h, j, k;
    public String url, titleUrl, targetUrl, shareUrl, linkUrl, webpageUrl;
    public String imageUrl, imagePath;
    public String text, shareText, summary, description, comment;
    public String title, shareTitle, timelineTitle;
    public String site, siteName, siteTitle, siteUrl;
    public String miniProgramUserName, miniProgramPath;

    /**
     * TextUtils.isEmpty treats null and "" alike; when every value is empty, the result is "",
     * never null.
     */
    private static String first(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    public String getTitle() {
        // Site names serve as the title when no title field is set.
        return first(d, title, shareTitle, timelineTitle, e, site, siteName, siteTitle);
    }

    public String getUrl() {
        // g wins over a and every other URL name; the site address is the last fallback.
        return first(g, a, url, titleUrl, targetUrl, shareUrl, linkUrl, webpageUrl, f, siteUrl);
    }

    public String getDescription() {
        return first(c, text, shareText, summary, description, comment);
    }

    /** 描述与链接 */
    public String getShareText() {
        String description = getDescription();
        String url = getUrl();
        // Example: description "Hi" and URL "u" give "Hi u". With only one of them set, that one
        // is returned alone; with neither, the result is "".
        return TextUtils.isEmpty(description) ? url : (TextUtils.isEmpty(url) ? description : description + " " + url);
    }
}
