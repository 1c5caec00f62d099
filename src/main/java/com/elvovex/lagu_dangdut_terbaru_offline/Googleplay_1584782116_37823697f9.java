package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1584782116_37823697f9 {

    public void runIntent(Context context) {
        String linkPart = context.getApplicationContext().getResources().getString(R.string.Googleplay_1584782116_37823697f9_sublink);

        if (StoreLinks.isAmazonStore()) {
            String asin = StoreLinks.toAmazonLinkPart(linkPart);
            // An empty converted part shows a toast instead of opening anything.
            if (asin.length() > 0) {
                String amazonUrl = "http://www.amazon.com/gp/mas/dl/" + asin;
                String uri = "amzn://apps/" + asin;
                StoreLinks.openLink(context, uri, amazonUrl);
            }
            else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
        else if (StoreLinks.isAlternativeStore()) {
            String uri = StoreLinks.getAlternativeStoreUri(context, linkPart);
            // A null or empty URI opens nothing and shows no message.
            if (uri != null && !uri.equals("")) {
                StoreLinks.openLink(context, uri, uri);
            }
        }
        else {
            String uri, url;

            //Google Play: market:// link plus a web URL
            if (linkPart.startsWith("details?") || linkPart.startsWith("developer?")) {
                uri = "market://" + linkPart;
                url = "http://play.google.com/store/apps/" + linkPart;
            }
            else if (linkPart.startsWith("dev?")) {
                uri = "market://" + linkPart;
                url = "https://play.google.com/store/apps/" + linkPart;
            } else {
                uri = "market://" + linkPart;
                url = "http://play.google.com/store/" + linkPart;
            }

            StoreLinks.openLink(context, uri, url);
        }
    }
}
