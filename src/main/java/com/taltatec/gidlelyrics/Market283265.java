/*
 * Opens the store page named by the Market283265_sublink string. When IntentLauncher.isAmazon() is
 * true, the sublink is resolved to an app id and opened through a native link with a web fallback.
 * When isPlayStoreUnavailable() is true, one resolved link serves as both target and fallback.
 * Otherwise a market: link is opened, with a web store fallback whose path depends on the sublink
 * prefix.
 */
package com.taltatec.gidlelyrics;

import android.content.Context;
import android.widget.Toast;

public class Market283265 {
    
    public void runIntent(Context context) {
        String sublink = context.getApplicationContext().getResources().getString(R.string.Market283265_sublink);

        if (IntentLauncher.isAmazon()) {
            String amazonId = IntentLauncher.resolveAmazonId(sublink);
            // An empty resolved id shows a toast and opens nothing.
            if (amazonId.length() > 0) {
                String nativeUrl = "amzn://apps/" + amazonId;
                String fallbackUrl = "http://www.amazon.com/gp/mas/dl/" + amazonId;
                IntentLauncher.openWithFallback(context, nativeUrl, fallbackUrl);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (IntentLauncher.isPlayStoreUnavailable()) {
            String marketlink = IntentLauncher.resolveStoreId(context, sublink);

            // A null or empty resolved link opens nothing and shows no message.
            if (marketlink != null && !marketlink.equals("")) {
                IntentLauncher.openWithFallback(context, marketlink, marketlink);
            }
        } else {
            String nativeUrl = "market://" + sublink;
            String fallbackUrl;

            // "details?" and "developer?" sublinks get the apps path over http, and "dev?"
            // sublinks get the apps path over https. Any other sublink, for example "search?q=x",
            // goes under the store root.
            if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
                fallbackUrl = "http://play.google.com/store/apps/" + sublink;
            } else if (sublink.startsWith("dev?")) {
                fallbackUrl = "https://play.google.com/store/apps/" + sublink;
            } else {
                fallbackUrl = "http://play.google.com/store/" + sublink;
            }

            IntentLauncher.openWithFallback(context, nativeUrl, fallbackUrl);
        }
    }
}
