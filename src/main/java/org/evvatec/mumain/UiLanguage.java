/*
 * Picks the interface language for the launcher screens and returns text in it. of prefers a
 * Locale entry from the [UI] section of config.ini and otherwise uses the device language.
 * supported maps either one to one of three codes, defaulting to English. text then returns the
 * caller's Vietnamese argument, a Tagalog string looked up in TAGALOG_TEXTS by the exact English
 * text, or the English text itself.
 */
package org.evvatec.mumain;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Translates the launcher/updater UI text into English, Vietnamese or Tagalog.
 * Unknown strings keep their English source, so the call sites stay readable.
 *
 * <p>{@link #of} reads the [UI] Locale from config.ini in the app's external
 * files dir; without one, the device language is used.
 */
final class UiLanguage {

    /**
     * Codes returned by of and ofDevice and compared in text.
     */
    static final String ENGLISH = "en";
    static final String VIETNAMESE = "vi";
    static final String TAGALOG = "tl";

    // English source string -> Tagalog. Unknown strings keep their English
    // source (see text() below) rather than failing.
    static final Map<String, String> TAGALOG_TEXTS = new HashMap<>();

    static {
        // Keys must match the English passed to text character for character, including trailing
        // spaces, colons and the ellipsis character; any other string falls back to English.
        TAGALOG_TEXTS.put("Enter the server's address (the PC running the game server).", "Ilagay ang address ng server (ang PC na nagpapatakbo ng game server).");
        TAGALOG_TEXTS.put("The game's data (about 750 MB) is downloaded once; later only updates.", "Isang beses lang dina-download ang data ng laro (mga 750 MB); pagkatapos, mga update na lang.");
        TAGALOG_TEXTS.put("Server", "Server");
        TAGALOG_TEXTS.put("Connect", "Kumonekta");
        TAGALOG_TEXTS.put("Find", "Hanapin");
        TAGALOG_TEXTS.put("Try again", "Subukang muli");
        TAGALOG_TEXTS.put("Play without updating", "Maglaro nang hindi nag-a-update");
        TAGALOG_TEXTS.put("Could not update: ", "Hindi ma-update: ");
        TAGALOG_TEXTS.put("the server does not answer. Is the address right and the server on?", "hindi sumasagot ang server. Tama ba ang address at naka-on ba ang server?");
        TAGALOG_TEXTS.put("Checking for updates\u2026", "Tinitingnan ang mga update\u2026");
        TAGALOG_TEXTS.put("Checking the game's data\u2026", "Sinusuri ang data ng laro\u2026");
        TAGALOG_TEXTS.put("Starting the game\u2026", "Sinisimulan ang laro\u2026");
        TAGALOG_TEXTS.put("the server's data index is missing or unknown", "wala o hindi kilala ang listahan ng data ng server");
        TAGALOG_TEXTS.put("the server's data index is empty", "walang laman ang listahan ng data ng server");
        TAGALOG_TEXTS.put("not enough free space: ", "kulang ang libreng espasyo: ");
        TAGALOG_TEXTS.put("Downloading the game's data\u2026", "Dina-download ang data ng laro\u2026");
        TAGALOG_TEXTS.put("files", "file");
        TAGALOG_TEXTS.put("packs", "pakete");
        TAGALOG_TEXTS.put("Looking for the server on the network\u2026", "Hinahanap ang server sa network\u2026");
        TAGALOG_TEXTS.put("Server found: ", "Nahanap ang server: ");
        TAGALOG_TEXTS.put(". Tap Connect.", ". I-tap ang Kumonekta.");
        TAGALOG_TEXTS.put("Update", "I-update");
        TAGALOG_TEXTS.put("Later", "Mamaya");
        TAGALOG_TEXTS.put("A new version of the game is available: ", "May bagong bersyon ng laro: ");
        TAGALOG_TEXTS.put("Your data stays; only the app is replaced.", "Mananatili ang iyong data; ang app lang ang papalitan.");
        TAGALOG_TEXTS.put("Downloading the new version\u2026", "Dina-download ang bagong bersyon\u2026");
        TAGALOG_TEXTS.put("Could not download the new version: ", "Hindi ma-download ang bagong bersyon: ");
        TAGALOG_TEXTS.put("the download is damaged (checksum)", "sira ang na-download (checksum)");
        TAGALOG_TEXTS.put("Allow \"MU Online\" to install apps, then come back.", "Payagan ang \"MU Online\" na mag-install ng app, saka bumalik.");
        TAGALOG_TEXTS.put("Installing the new version\u2026", "Ini-install ang bagong bersyon\u2026");
        TAGALOG_TEXTS.put("Confirm the installation when Android asks.", "Kumpirmahin ang pag-install kapag nagtanong ang Android.");
        TAGALOG_TEXTS.put("Could not install the new version: ", "Hindi ma-install ang bagong bersyon: ");
        TAGALOG_TEXTS.put("Updated. Open the game again.", "Na-update na. Buksan muli ang laro.");
        TAGALOG_TEXTS.put("The update was cancelled.", "Kinansela ang update.");
        TAGALOG_TEXTS.put("Installing the new version needs that permission.", "Kailangan ang pahintulot na iyon para ma-install ang bagong bersyon.");
        TAGALOG_TEXTS.put("No server found on this network. Enter the PC's address (e.g. 192.168.1.20).", "Walang nahanap na server sa network na ito. Ilagay ang address ng PC (hal. 192.168.1.20).");
    }

    /**
     * Holds static helpers only; no instances.
     */
    private UiLanguage() {}

    /**
     * The launcher/updater UI language from config.ini's [UI] Locale. Absent
     * Locale = the device language.
     */
    static String of(Context context) {
        // A config value overrides the device language. Both go through supported, so an unknown
        // config code also ends up as English.
        String code = gameLocale(context);
        return supported(code != null ? code : Locale.getDefault().getLanguage());
    }

    /** The language of the phone itself; anything unsupported stays English. */
    static String ofDevice() {
        return supported(Locale.getDefault().getLanguage());
    }

    private static String supported(String code) {
        if (code == null) return ENGLISH;
        // Lowercasing and prefix matching accept region and case variants: "VI-vn" gives vi, and
        // both "tl" and "fil-PH" give tl.
        code = code.toLowerCase(Locale.ROOT);
        if (code.startsWith(VIETNAMESE)) return VIETNAMESE;
        if (code.startsWith(TAGALOG) || code.startsWith("fil")) return TAGALOG;
        return ENGLISH;
    }

    private static String gameLocale(Context context) {
        // config.ini lives in the per-app external files dir.
        File ini = null;
        // getExternalFilesDir can return null when shared storage is unavailable; in that case
        // there is no config to read.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) ini = new File(externalFilesDir, "config.ini");
        if (ini == null || !ini.isFile()) return null;
        try {
            boolean inUi = false;
            for (String rawLine : Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8)) {
                String line = rawLine.trim();
                // Each section header switches inUi on or off, so a Locale key under any other
                // section is ignored; the header test ignores case.
                if (line.startsWith("[")) {
                    inUi = line.equalsIgnoreCase("[UI]");
                } else if (inUi && line.startsWith("Locale=")) {
                    String code = line.substring("Locale=".length()).trim();
                    // An empty value counts as unset, so the device language is used. For example,
                    // "[UI]" followed by "Locale=fil-PH" returns "fil-PH", which supported maps to
                    // tl.
                    return code.isEmpty() ? null : code;
                }
            }
        } catch (IOException ignored) { /* fall back to the device language */ }
        // Reached when the file has no [UI] Locale line or reading it threw IOException.
        return null;
    }

    /** Vietnamese or Tagalog text for those languages, otherwise the English source. */
    static String text(String lang, String english, String vietnamese) {
        // Vietnamese comes straight from the caller's argument, so it needs no table.
        if (VIETNAMESE.equals(lang)) return vietnamese;
        if (TAGALOG.equals(lang)) {
            // For example, "Starting the game…" gives "Sinisimulan ang laro…"; a string missing
            // from the table drops through to English.
            String translated = TAGALOG_TEXTS.get(english);
            if (translated != null) return translated;
        }
        return english;
    }
}
