/*
 * Builds a link preview from a web page. parse(Context, url) checks the network, download fetches
 * about the first 256 KB and decodes it with the declared charset, and parse(html, url) pulls the
 * title, description and image addresses into an HtmlBean with regular expressions. Every failure
 * along the way yields null instead of an exception. fetchHtmlInfo and loadHtmlBean are aliases of
 * the first entry point.
 */
package com.syvitia.app.common.storage;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a web page's title, description and images for link previews.
 */
public final class HtmlParser {
    /**
     * Used for both the connect timeout and the read timeout, so each may take up to 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;
    /** Only the head of a long page is read; title, meta tags and first images are near the top. */
    private static final int MAX_BYTES = 256 * 1024;

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    /**
     * Matches both a Content-Type header value and a charset declared in the page, taking letters,
     * digits, underscores and hyphens as the name.
     */
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE);

    /** Downloads the page at url and parses it; null without network or when the page can't be read. */
    public static HtmlBean parse(Context context, String url) {
        if (TextUtils.isEmpty(url) || !NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        String html = download(url);
        return html == null ? null : parse(html, url);
    }

    public static HtmlBean fetchHtmlInfo(Context context, String url) {
        return parse(context, url);
    }

    public static HtmlBean loadHtmlBean(Context context, String url) {
        return parse(context, url);
    }

    /**
     * Parses page source: og:title or the title element, og:description or the description meta
     * tag, og:image or the first image; image addresses are made absolute against url.
     */
    public static HtmlBean parse(String html, String url) {
        if (html == null) {
            return null;
        }
        HtmlBean bean = new HtmlBean();
        bean.url = url;
        bean.host = getHost(url);
        String ogTitle = null, ogImage = null, description = null;
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String tag = meta.group();
            // property is tried before name, so a tag carrying both is keyed by property.
            String key = attribute(tag, "property");
            if (key == null) {
                key = attribute(tag, "name");
            }
            String content = attribute(tag, "content");
            // Tags without a quoted key or a quoted content, such as charset declarations, are
            // skipped.
            if (key == null || content == null) {
                continue;
            }
            key = key.toLowerCase();
            // A later og:title or og:image overwrites an earlier one, while the description keeps
            // its first match: a description "A" followed by an og:description "B" gives "A".
            if (key.equals("og:title")) {
                ogTitle = content;
            } else if (key.equals("og:image")) {
                ogImage = content;
            } else if ((key.equals("og:description") || key.equals("description")) && description == null) {
                description = content;
            }
        }
        if (ogTitle != null) {
            bean.title = text(ogTitle);
        } else {
            Matcher m = TITLE.matcher(html);
            // DOTALL lets a title span several lines. text decodes entities and trims, so "Tom
            // &amp; Jerry" becomes "Tom & Jerry". A page with no title gives an empty string, not
            // null.
            bean.title = m.find() ? text(m.group(1)) : "";
        }
        bean.desc = description == null ? "" : text(description);
        bean.imgUrlList = new ArrayList<String>();
        if (ogImage != null) {
            bean.imgUrlList.add(absolute(url, ogImage));
        }
        Matcher img = IMG.matcher(html);
        while (img.find()) {
            String src = absolute(url, img.group(1));
            // Duplicates are compared after resolving, so a relative and an absolute form of the
            // same image are kept only once, with og:image staying first.
            if (!bean.imgUrlList.contains(src)) {
                bean.imgUrlList.add(src);
            }
        }
        bean.firstImgURL = bean.imgUrlList.isEmpty() ? "" : bean.imgUrlList.get(0);
        return bean;
    }

    /** Host of the address, or null when it has none. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String full = url.contains("://") ? url : "http://" + url;
        return Uri.parse(full).getHost();
    }

    private static String attribute(String tag, String name) {
        // The leading \s stops matches inside longer names such as data-name. Group 2 holds a
        // double-quoted value and group 3 a single-quoted one; unquoted values do not match.
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static String text(String html) {
        return Html.fromHtml(html).toString().trim();
    }

    private static String absolute(String base, String src) {
        try {
            // Relative src values such as ../a.png are resolved against the page address; a
            // malformed base or src falls back to the raw src.
            return new URL(new URL(base.contains("://") ? base : "http://" + base), src).toString();
        } catch (Exception e) {
            return src;
        }
    }

    private static String download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.contains("://") ? url : "http://" + url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            // getResponseCode sends the request; any status outside 200-299 returns null.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The limit is checked before each read, so up to one buffer beyond MAX_BYTES may be
            // kept: at 262,000 bytes, one more 4096-byte read is still made.
            while (bos.size() < MAX_BYTES && (n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            in.close();
            String charset = "UTF-8";
            String type = conn.getContentType();
            Matcher m = CHARSET.matcher(type == null ? "" : type);
            if (m.find()) {
                charset = m.group(1);
            } else {
                // ISO-8859-1 maps every byte to one character, so a charset declared in ASCII
                // inside the page can be found before the real encoding is known.
                m = CHARSET.matcher(new String(bos.toByteArray(), "ISO-8859-1"));
                if (m.find()) {
                    charset = m.group(1);
                }
            }
            // An unknown charset name makes this throw, and the catch below turns that into null.
            return new String(bos.toByteArray(), charset);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
