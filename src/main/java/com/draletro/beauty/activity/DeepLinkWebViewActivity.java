package com.draletro.beauty.activity;

import com.draletro.beauty.webjs.WebJSActivity;

/**
 * The web page a faceu://web?url= deeplink opens (extra "uri_cmd_full"): WebJSActivity reads
 * the url from that Uri, and its result (the page's deepLink groupId) goes to the opener.
 */
public class DeepLinkWebViewActivity extends WebJSActivity {
}
