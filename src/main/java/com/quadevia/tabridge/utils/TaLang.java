/*
 * Maps a language identifier to a Locale, applies it to an Android context's resources, and
 * reports whether the language is written right to left. changeLang and isRTL both go through
 * getLanguage, so they accept the same string forms. Unknown strings fall back to an English
 * locale chosen by the device's current country.
 */
package com.quadevia.tabridge.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

public class TaLang {
    /**
     * Changes the process default locale and the context's resource configuration, then returns a
     * wrapper around the same context.
     */
    public static ContextWrapper changeLang(Context context, String langCode) {
        return updateResources(context, getLanguage(langCode));
    }
    public static boolean isRTL(String langCode){
        return isLocaleRTL(getLanguage(langCode));
    }
    /**
     * Takes the locale's name as written in its own language and checks the direction of its first
     * character; for "ar" that name begins with an Arabic letter, giving RIGHT_TO_LEFT_ARABIC and
     * so true.
     */
    private static boolean isLocaleRTL(Locale locale) {
        final int directionality = Character.getDirectionality(locale.getDisplayName(locale).charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
            directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }
    private static ContextWrapper updateResources(Context context, Locale locale) {
        // Setting the default first keeps later Locale.getDefault calls consistent with the
        // resources being updated.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        resources.getConfiguration().setLocale(locale);
        // The configuration is changed in place and then applied, so resources loaded afterwards
        // come from the new locale.
        resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
        return new ContextWrapper(context);
    }
    /**
     * language must not be null, because it is lowercased before matching.
     */
    public static Locale getLanguage(String language) {

        Log.d("UTILS LANG","set language -> "+language);

        Locale locale = null;

        // Matching ignores case and accepts a numeric code, an English name or a tag; for example
        // "DE" becomes "de" and yields Locale.GERMANY, while "fr" is not listed and falls to the
        // default branch.
        switch (language.toLowerCase()) {
            case "1":
            case  "italian":
            case "it"       :   locale = Locale.ITALY  ;   break;
            case "2":
            case  "german":
            case "de"       :   locale = Locale.GERMANY     ;break;
            case "3":
            case "french":
            case "fr-fr"    :   locale = Locale.FRANCE  ;    break;
            case "4":
            case  "dutch":
            case "nl-nl"    :   locale = new Locale("nl", "NL") ;    break;
            case "5":
            case  "spanish":
            case "es-es"    :   locale = new Locale("es", "ES")   ;break;
            case "6":
            case "romanian":
            case "ro-ro"    :   locale = new Locale("ro", "RO") ;    break;
            case "7":
            case "swedish":
            case "sv"       :   locale = new Locale("sv", "SE") ; break;
            case "8":
            case "danish":
            case "da"       :   locale = new Locale("da", "DK") ;    break;
            case "9":
            case "portuguese":
            case "pt-pt"    :   locale = new Locale("pt", "PT") ; break;
            case "10":
            case "brasilian":
            case "pt-br"    :   locale = new Locale("pt", "BR") ; break;
            case "11":
            case "nl-be"    :   locale = new Locale("nl", "BE") ;    break;
            case "12":
            case "norwey":
            case "nn-no"    :   locale = new Locale("nn", "NO") ; break;
            case "13":
            case "nb-no"    :   locale = new Locale("nb", "NO") ; break;
            case "14":
            case  "arabic":
            case "ar"       :   locale = new Locale("ar", "")   ;  break;
            default:
                try
                {
                    // getDisplayCountry gives the country name in the default display language,
                    // and it is compared with English names; Australia and the United Kingdom get
                    // their English variants, and any other country gets en_US.
                    switch (Locale.getDefault().getDisplayCountry())
                    {
                        case "Australia"            :   locale = new Locale("en", "AU") ;   break;
                        case "United Kingdom"       :   locale = new Locale("en", "GB") ;   break;
                        default                     :   locale = new Locale("en", "US") ;   break;
                    }
                }
                catch(Exception e)
                {
                    // Any failure while reading the country gives plain English with no country.
                    locale = Locale.ENGLISH;
                }
                break;
        }
        return  locale;
    }
}
