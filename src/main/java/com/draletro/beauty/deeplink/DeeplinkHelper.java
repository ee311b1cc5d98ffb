/*
 * Maps an incoming deeplink Uri to one of three parsers, chosen by the Uri's host, and lets
 * callers either ask for the target page label or run that parser's action. The constructor picks
 * the parser once. getTargetPage and dispatch both read that parser and the stored Uri, and
 * neither does anything when no parser was chosen.
 */
package com.draletro.beauty.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.activity.DeepLinkWebViewActivity;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.deeplink.DeeplinkParser.PageType;

import java.util.HashMap;

public class DeeplinkHelper {
    HashMap<String, DeeplinkParser> parsers;
    private DeeplinkParser currentParser;
    private Uri uri;

    public DeeplinkHelper(Uri uri) {
        currentParser = null;
        // The anonymous parser fields below are instance initializers, and those run before the
        // constructor body, so all three are already non-null when they are put into the map here.
        parsers = new HashMap<String, DeeplinkParser>();
        parsers.put("web", webParser);
        parsers.put("unknown", unknownParser);
        parsers.put("main",mainParser);

        this.uri = uri;
        // A null Uri or an empty host leaves currentParser null. A non-empty host missing from the
        // map, such as "share", falls back to the unknown parser.
        if(this.uri!=null&&!CommonUtil.isNullOrEmpty(this.uri.getHost())){
            Logger.d("DeeplinkHelper","mUri.getHost() = "+this.uri.getHost());
            currentParser = parsers.get(this.uri.getHost());
            if (currentParser == null) {
                currentParser = parsers.get("unknown");
            }
        }
    }

    public String getTargetPage() {
        if (null == currentParser) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        // Traced: host "main" with path "/filter" gives FILTER, so this returns "filter". Host
        // "web" with a non-empty url query parameter gives "H5". Any other host gives "unknown".
        PageType type = currentParser.parse(uri);
        if (null != type) {
            return type.getLabel();
        }
        Logger.i("DeeplinkHelper", "getTargetPage: mParser.parseUriPage(mUri) == null, mUri=" + uri.toString());
        return null;
    }

    public void dispatch(Activity activity, MultiCameraFragment cameraFragment) {
        if (currentParser != null) {
            // With the unknown parser this writes arguments onto cameraFragment, so the fragment
            // must be non-null for such hosts. The main parser's handle does nothing.
            currentParser.handle(activity, uri,cameraFragment);
        }
    }

    DeeplinkParser webParser = new DeeplinkParser(){

        @Override
        public PageType parse(Uri uri) {
            if (uri != null && !CommonUtil.isNullOrEmpty(uri.getQueryParameter("url"))) {
                pageType = PageType.H5;
                return pageType;
            }
            return null;
        }

        @Override
        public void handle(Activity activity, Uri uri,MultiCameraFragment cameraFragment) {
            if (null == uri)
                return;
            Intent intent = new Intent(activity, DeepLinkWebViewActivity.class);
            // The whole Uri is passed under "uri_cmd_full", not just its url parameter, and the
            // activity is started with request code 14.
            intent.putExtra("uri_cmd_full", uri);
            activity.startActivityForResult(intent, 14);

        }
    };
    DeeplinkParser mainParser = new DeeplinkParser(){
        @Override
        public PageType parse(Uri uri) {
            if (uri == null)
                return null;
            String path = uri.getPath();
            // Only "/effect" and "/filter" set pageType. Any other path returns whatever this
            // parser stored on an earlier call, which is null on the first call.
            if("/effect".equals(path)){
                pageType = PageType.EFFECT;
            }else if("/filter".equals(path)){
                pageType = PageType.FILTER;
            }
            return pageType;
        }

        @Override
        public void handle(Activity activity, Uri uri, MultiCameraFragment cameraFragment) {

        }
    };
    DeeplinkParser unknownParser = new DeeplinkParser(){
        @Override
        public PageType parse(Uri uri) {
            if (uri == null)
                return null;
            pageType = PageType.UNKNOWN;
            return pageType;
        }

        @Override
        public void handle(Activity activity, Uri uri,MultiCameraFragment cameraFragment) {
            Bundle bundle = new Bundle();
            // Replaces the fragment's arguments with a new bundle holding only app_invalid_notify
            // set to true.
            bundle.putBoolean("app_invalid_notify",true);
            cameraFragment.setArguments(bundle);
        }
    };
}
