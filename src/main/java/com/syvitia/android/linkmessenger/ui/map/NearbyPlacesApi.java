/*
 * Queries the Google Places web service for places near a location, either by proximity or by a
 * text query, and turns each JSON reply into a NearLocationData holding NearLocationBean entries,
 * a next-page token and a status flag. It also builds URLs for static map images. Both search
 * methods build a request URL and pass it to fetch to get the raw body. On a non-OK status they
 * advance a shared key index and call themselves again with the next key. Every public method is
 * synchronized on the instance, so searches on one instance run one at a time and update that
 * index in turn.
 */
package com.syvitia.android.linkmessenger.ui.map;

import android.text.TextUtils;

import com.syvitia.android.linkmessenger.model.NearLocationBean;
import com.syvitia.android.linkmessenger.model.NearLocationData;
import com.syvitia.utils.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NearbyPlacesApi {

    /**
     * Position in API_KEYS used for the next search request. It stays on the last key that got an
     * OK reply, so later calls start there, and it wraps back to 0 once every remaining key has
     * been rejected.
     */
    private int keyIndex = 0;

    /** Where the Places requests go; tests point it at this machine. */
    public static String placesUrl = "https://maps.googleapis.com/maps/api/place/";

    private int spareKeyIndex = 0;

    /**
     * Keys tried in array order by both search methods; the array length bounds how many retries
     * one call can make.
     */
    private static final String[] API_KEYS = {"YOUR_API_KEY_1",
            "YOUR_API_KEY_2", "YOUR_API_KEY_3",
            "YOUR_API_KEY_4", "YOUR_API_KEY_5"};

    private final static String[] SPARE_API_KEYS = {"YOUR_API_KEY_1",
            "YOUR_API_KEY_2"};

    /**
     * Runs a proximity search around locations, which is put into the URL as given without
     * encoding, within radius, optionally continuing from pageToken. Any result whose name equals
     * selectedLocationBean's non-empty name is left out of the list.
     */
    public final synchronized NearLocationData nearbySearch(final String locations,
                                                            final int radius,
                                                            final String pageToken,
                                                            final NearLocationBean selectedLocationBean) {
        String requestString = "";
        final StringBuffer url = new StringBuffer();
        url.append(placesUrl + "nearbysearch/json");
        url.append("?location=" + locations);
        url.append("&radius=" + radius);
        url.append("&sensor=true");
        // Language is sent as language_country from the default locale, so an English-US locale
        // gives "en_US".
        url.append("&language=" + Locale.getDefault().getLanguage() + "_"
                + Locale.getDefault().getCountry());
        url.append("&key=" + API_KEYS[keyIndex]);
        // A null token requests the first page; a nextPageToken from an earlier reply asks for the
        // following page.
        if (pageToken != null) {
            url.append("&pagetoken=" + pageToken);
        }
        NearLocationData mLocationData = new NearLocationData();
        requestString = fetch(url.toString());
        // An empty body, which fetch returns on any connection or read failure, yields status 0
        // without trying another key.
        if (!TextUtils.isEmpty(requestString)) {
            try {
                final JSONObject jsonObject = new JSONObject(requestString);
                final String status = jsonObject.getString("status");
                if ("OK".equalsIgnoreCase(status)) {
                    // optString with a null fallback leaves nextPageToken null when the reply has
                    // no further page.
                    mLocationData.nextPageToken = jsonObject.optString("next_page_token", null);
                    final JSONArray resultArray = jsonObject.getJSONArray("results");
                    NearLocationBean mLocationBean;
                    final int count = resultArray.length();
                    for (int i = 0; i < count; i++) {
                        mLocationBean = new NearLocationBean();
                        final JSONObject child = resultArray.getJSONObject(i);
                        // Each field here is required: a result missing any of them throws
                        // JSONException and ends parsing of the whole reply.
                        mLocationBean.address = child.getString("vicinity");
                        mLocationBean.name = child.getString("name");
                        mLocationBean.id = child.getString("id");
                        mLocationBean.latitude = child.getJSONObject("geometry")
                                                     .getJSONObject("location")
                                                     .getDouble("lat");
                        mLocationBean.longitude = child.getJSONObject("geometry")
                                                       .getJSONObject("location")
                                                       .getDouble("lng");
                        mLocationBean.isSelected = false;
                        if (selectedLocationBean != null
                                && !TextUtils.isEmpty(selectedLocationBean.name)
                                && selectedLocationBean.name.equals(mLocationBean.name)) {
                            // Skipped results still count toward count but add nothing, so the
                            // list can be shorter than the reply's results array.
                            continue;
                        }
                        mLocationData.list.add(mLocationBean);
                    }
                    mLocationData.status = 1;
                    return mLocationData;
                }
                // Request rejected: retry with the next API key until all were tried
                keyIndex++;
                // Starting from index 0 with five keys, five rejected replies in a row end the
                // retries: the fifth increment reaches 5, the index resets to 0 and status 0 is
                // returned. The recursive call re-enters this synchronized method on the lock it
                // already holds, which Java allows.
                if (keyIndex >= API_KEYS.length) {
                    mLocationData.status = 0;
                    keyIndex = 0;
                    return mLocationData;
                }
                return nearbySearch(locations, radius, pageToken, selectedLocationBean);
            } catch (final JSONException e) {
                e.printStackTrace();
                AppLogger.e("NearbysearchLoactionMng", e.getMessage());
            }
        } else {
            mLocationData.status = 0;
        }
        return mLocationData;
    }

    /**
     * Runs a free-text query, with key URL-encoded as UTF-8, biased to locations and radius.
     * Paging, key rotation and status handling match nearbySearch, but each address comes from
     * formatted_address and no result is filtered out.
     */
    public final synchronized NearLocationData textSearch(final String locations,
                                                          final int radius,
                                                          final String pageToken,
                                                          final String key) {
        final NearLocationData mLocationData = new NearLocationData();
        final StringBuffer url = new StringBuffer();
        url.append(placesUrl + "textsearch/json");
        url.append("?location=" + locations);
        url.append("&radius=" + radius);
        url.append("&sensor=true");
        // Unlike nearbySearch, only the language code is sent, for example "en".
        url.append("&language=" + Locale.getDefault().getLanguage());
        url.append("&key=" + API_KEYS[keyIndex]);
        if (pageToken != null) {
            url.append("&pagetoken=" + pageToken);
        }
        // A null key sends no query parameter. UTF-8 is a charset every Java runtime supports, so
        // the catch below does not run in practice.
        if (key != null) {
            try {
                url.append("&query=" + URLEncoder.encode(key, "utf-8"));
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String requestString = "";
        requestString = fetch(url.toString());
        if (!TextUtils.isEmpty(requestString)) {
            try {
                final JSONObject jsonObject = new JSONObject(requestString);
                final String status = jsonObject.getString("status");
                if ("OK".equalsIgnoreCase(status)) {
                    mLocationData.nextPageToken = jsonObject.optString("next_page_token", null);
                    final JSONArray resultArray = jsonObject.getJSONArray("results");
                    final int count = resultArray.length();
                    for (int i = 0; i < count; i++) {
                        final NearLocationBean mLocationBean = new NearLocationBean();
                        final JSONObject child = resultArray.getJSONObject(i);
                        mLocationBean.address = child.getString("formatted_address");
                        mLocationBean.name = child.getString("name");
                        mLocationBean.id = child.getString("id");
                        mLocationBean.latitude = child.getJSONObject("geometry")
                                                     .getJSONObject("location")
                                                     .getDouble("lat");
                        mLocationBean.longitude = child.getJSONObject("geometry")
                                                       .getJSONObject("location")
                                                       .getDouble("lng");
                        mLocationBean.isSelected = false;

                        mLocationData.list.add(mLocationBean);

                    }
                    mLocationData.status = 1;
                    return mLocationData;
                } else {
                    // keyIndex is shared with nearbySearch, so a key rejected here is also skipped
                    // by the next nearbySearch call on this instance.
                    keyIndex++;
                    if (keyIndex >= API_KEYS.length) {
                        keyIndex = 0;
                        mLocationData.status = 0;
                        return mLocationData;
                    } else {
                        return textSearch(locations, radius, pageToken, key);
                    }

                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            mLocationData.status = 0;
        }

        return mLocationData;
    }

    /**
     * Returns a URL for a map image centred on the point with no marker, by delegating to
     * buildStaticMapUrl with destFlag false.
     */
    public final synchronized String getStaticMapUrl(final double latitude,
                                                     final double longitude,
                                                     final int width,
                                                     final int height) {
        return buildStaticMapUrl(latitude, longitude, width, height, false);
    }

    /**
     * With destFlag the point is drawn as a marker; without it the point only sets the map centre.
     * For example, 31.2, 121.5 at 300x200 without destFlag appends
     * "&center=31.2,121.5&size=300x200".
     */
    public final synchronized String buildStaticMapUrl(final double latitude,
                                                       final double longitude,
                                                       final int width,
                                                       final int height,
                                                       final boolean destFlag) {
        final StringBuilder url = new StringBuilder();
        // Zoom level 15 and JPEG format are fixed; only the language, the point and the size vary
        // between calls.
        url.append("http://maps.google.com/maps/api/staticmap?zoom=15&format=jpg&sensor=false&mobile=true");
        url.append("&language=" + Locale.getDefault().getLanguage());
        if (destFlag) {
            // Doubles are appended with Java's default formatting, so 31.2 stays "31.2" while very
            // small values such as 0.0001 appear as "1.0E-4".
            url.append("&markers=" + latitude + "," + longitude);
        } else {
            url.append("&center=" + latitude + "," + longitude);
        }
        url.append("&size=" + width + "x" + height);
        return url.toString();
    }

    /**
     * Returns the reply body as one string with line breaks removed, which is harmless for JSON.
     * On any exception it returns whatever was read so far, usually an empty string, which both
     * search methods treat as failure.
     */
    private synchronized String fetch(final String url) {
        URL serverUrl = null;
        HttpURLConnection con = null;
        BufferedReader br = null;
        final StringBuffer requestContent = new StringBuffer();
        InputStream ins = null;
        try {
            serverUrl = new URL(url);
            con = (HttpURLConnection)serverUrl.openConnection();
            // Only the connect phase is limited to 30 seconds; no read timeout is set, so reading
            // the reply can wait indefinitely.
            con.setConnectTimeout(30000);
            // Enabling output and writing a body makes the connection send the request as a
            // POST rather than a GET.
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            final OutputStream outs = con.getOutputStream();
            outs.write("request content".getBytes("utf-8"));
            outs.flush();
            outs.close();
            con.connect();
            ins = con.getInputStream();
            // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
            br = new BufferedReader(new InputStreamReader(ins));
            String line = "";
            while ((line = br.readLine()) != null) {
                requestContent.append(line);
            }

        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own catch, so a failure closing one resource still lets the
            // others run, and disconnect releases the connection last.
            if (ins != null) {
                try {
                    ins.close();
                } catch (final IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return requestContent.toString();
    }
}
