/*
 * Two unrelated helpers. setText applies a font that is loaded once from the assets and cached for
 * every later view. isBlocked checks the proxy system properties and the network interfaces.
 */
package info.elvivio.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class FontUtils {
    private static Typeface typeface;

    /**
     * Shows text in view with the app font.
     */
    public static void setText(AssetManager assets, TextView view, String text) {
        // Loads the font on first use only; later calls ignore their assets argument.
        if (typeface == null)
            typeface = Typeface.createFromAsset(assets, "DejaVuSans.ttf");
        view.setTypeface(typeface);
        view.setText(text);
    }

    /**
     * True when traffic goes through a proxy or a VPN interface (tun, ppp) is up.
     */
    public static boolean isBlocked() {
        // Either proxy property counts as soon as it is set, whatever its value.
        if (System.getProperty("http.proxyHost") != null || System.getProperty("https.proxyHost") != null)
            return true;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down don't count, even with a matching name.
                if (nif.isUp() && (nif.getName().startsWith("tun") || nif.getName().startsWith("ppp")))
                    return true;
            }
        } catch (SocketException e) {
            // Failing to list the interfaces reports not blocked.
            return false;
        }
        return false;
    }
}
