/*
 * Fetches dictionary entries and translations from two online services with blocking HTTP GET
 * requests, and maps the app's language ids and codes to each service's codes and to string
 * resource ids. The Google paths build a URL, read the whole page into one string, cut text out
 * between fixed markers and decode a few HTML entities. The Baidu path maps the target language,
 * fetches a JSON body through getWebSearchResult and hands it to BaiDuParser, which renders
 * dictionaryString as HTML and falls back to the plain machine translation. Every member is static
 * except the parser's per-instance result fields, so calls share no mutable state. Caught I/O and
 * JSON failures are printed and end in an empty string rather than an exception.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.bcr.worldcard.outlook365.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebDictUtil.java
 * 
 * This class implements all function for WebDictionary operation
 * 
 */

public class WebDictUtil {

    /**
     * Milliseconds, used as both the connect timeout and the read timeout. The two limits apply
     * separately: a request may wait up to 15 s to connect and then up to 15 s for each read, so a
     * slow body can take longer than 15 s in total.
     */
    private static final int NETWORK_CONNECT_TIMEOUT = 15000;
    /**
     * Language codes compared in MappingLangForBaidu. Several share a value with a RECOG_LANG_
     * constant, for example TRANS_LANG_JAP and RECOG_LANG_JAP are both "ja", so a test against
     * either one matches the same input.
     */
    public static final String TRANS_LANG_JAP = "ja";
    public static final String TRANS_LANG_TRAD_CHINESE = "zh-TW";
    public static final String TRANS_LANG_SIMP_CHINESE = "zh-CN";
    public static final String TRANS_LANG_ENGLISH = "en";
    public static final String TRANS_LANG_GERMAN = "de";
    public static final String TRANS_LANG_FRENCH = "fr";
    public static final String TRANS_LANG_ITALIAN = "it";
    public static final String TRANS_LANG_SPANISH = "es";
    public static final String TRANS_LANG_NORWEGIAN = "no";
    public static final String TRANS_LANG_HUNGARIAN = "hu";
    public static final String TRANS_LANG_POLISH = "pl";
    public static final String TRANS_LANG_SWEDISH = "sv";
    public static final String TRANS_LANG_DUTCH = "nl";
    public static final String TRANS_LANG_TURKISH = "tr";
    public static final String TRANS_LANG_RUSSIAN = "ru";
    public static final String TRANS_LANG_KOREAN = "ko";
    public static final String TRANS_LANG_DANISH = "da";
    public static final String TRANS_LANG_FINNISH = "fi";
    public static final String TRANS_LANG_PORTUGUESE = "pt";
    public static final String TRANS_LANG_GREEK = "el";
    public static final String TRANS_LANG_CZECH = "cs";
    public static final String TRANS_LANG_SLOVAK = "sk";
    public static final String TRANS_LANG_ARABIC = "ar";
    public static final String TRANS_LANG_AFRIKAANS = "af";
    public static final String TRANS_LANG_ALBANIAN = "sq";
    public static final String TRANS_LANG_ARMENIAN = "hy";
    public static final String TRANS_LANG_AZERBAIJANI = "az";
    public static final String TRANS_LANG_BASQUE = "eu";
    public static final String TRANS_LANG_BELARUSIAN = "be";
    public static final String TRANS_LANG_BENGALI = "bn";
    public static final String TRANS_LANG_BULGARIAN = "bg";
    public static final String TRANS_LANG_CATALAN = "ca";
    public static final String TRANS_LANG_CROATIAN = "hr";
    public static final String TRANS_LANG_ESTONIAN = "et";
    public static final String TRANS_LANG_FILIPINO = "tl";
    public static final String TRANS_LANG_GALICIAN = "gl";
    public static final String TRANS_LANG_GEORGIAN = "ka";
    public static final String TRANS_LANG_GUJARATI = "gu";
    public static final String TRANS_LANG_HAITIANCREOLE = "ht";
    public static final String TRANS_LANG_HEBREW = "iw";
    public static final String TRANS_LANG_HINDI = "hi";
    public static final String TRANS_LANG_ICELANDIC = "is";
    public static final String TRANS_LANG_INDONESIAN = "id";
    public static final String TRANS_LANG_IRISH = "ga";
    public static final String TRANS_LANG_KANNADA = "kn";
    public static final String TRANS_LANG_LATIN = "la";
    public static final String TRANS_LANG_LATVIAN = "lv";
    public static final String TRANS_LANG_LITHUANIAN = "lt";
    public static final String TRANS_LANG_MACEDONIAN = "mk";
    public static final String TRANS_LANG_MALAY = "ms";
    public static final String TRANS_LANG_MALAYALAM = "ml";
    public static final String TRANS_LANG_MALTESE = "mt";
    public static final String TRANS_LANG_MARATHI = "mr";
    public static final String TRANS_LANG_PERSIAN = "fa";
    public static final String TRANS_LANG_ROMANIAN = "ro";
    public static final String TRANS_LANG_SERBIAN = "sr";
    public static final String TRANS_LANG_SLOVENIAN = "sl";
    public static final String TRANS_LANG_SWAHILI = "sw";
    public static final String TRANS_LANG_TAMIL = "ta";
    public static final String TRANS_LANG_TELUGU = "te";
    public static final String TRANS_LANG_THAI = "th";
    public static final String TRANS_LANG_UKRAINIAN = "uk";
    public static final String TRANS_LANG_URDU = "ur";
    public static final String TRANS_LANG_VIETNAMESE = "vi";
    public static final String TRANS_LANG_WELSH = "cy";
    public static final String TRANS_LANG_YIDDISH = "yi";
    public static final String TRANS_LANG_INTERLINGUA = "eo";
    public static final String TRANS_LANG_BASA_SUNDA = "su";
    public static final String TRANS_LANG_JAVANESE = "jw";
    public static final String TRANS_LANG_MYANMAR = "my";
    public static final String TRANS_LANG_CEBUANO = "ceb";
    public static final String TRANS_LANG_HMONG = "hmn";
    public static final String TRANS_LANG_MAORI = "mi";
    public static final String TRANS_LANG_NEPALESE = "ne";
    public static final String TRANS_LANG_IGBO = "ig";
    public static final String TRANS_LANG_CHICHEWA = "ny";
    public static final String TRANS_LANG_ISIZULU = "zu";
    public static final String TRANS_LANG_KAZAKH = "kk";
    public static final String TRANS_LANG_PANJABI = "pa";
    public static final String TRANS_LANG_UZBEK = "uz";
    public static final String TRANS_LANG_MOGOLIAN = "mn";
    public static final String TRANS_LANG_BOSNIAN = "bs";
    public static final String TRANS_LANG_SOMALI = "so";
    public static final String TRANS_LANG_MALAGASY = "mg";
    public static final String TRANS_LANG_TAJIK = "tg";
    public static final String TRANS_LANG_SESOTHO = "st";
    public static final String TRANS_LANG_HAUSA = "ha";
    public static final String TRANS_LANG_KHMER = "km";
    public static final String TRANS_LANG_SINHALA = "si";
    public static final String TRANS_LANG_YORUBA = "yo";
    public static final String TRANS_LANG_LAO = "lo";

    /**
     * Recognition language codes. The -Ver and -Hor variants add a suffix to the base code, and
     * MappingLangForBaidu folds all three forms of Japanese, Traditional Chinese and Simplified
     * Chinese into a single Baidu code.
     */
    public static final String RECOG_LANG_JAP = "ja";
    public static final String RECOG_LANG_JAP_VER = "ja-Ver";
    public static final String RECOG_LANG_JAP_HOR = "ja-Hor";
    public static final String RECOG_LANG_TRAD_CHINESE = "zh-TW";
    public static final String RECOG_LANG_TRAD_CHINESE_VER = "zh-TW-Ver";
    public static final String RECOG_LANG_TRAD_CHINESE_HOR = "zh-TW-Hor";
    public static final String RECOG_LANG_SIMP_CHINESE = "zh-CN";
    public static final String RECOG_LANG_SIMP_CHINESE_VER = "zh-CN-Ver";
    public static final String RECOG_LANG_SIMP_CHINESE_HOR = "zh-CN-Hor";
    public static final String RECOG_LANG_ENGLISH = "en";
    public static final String RECOG_LANG_GERMAN = "de";
    public static final String RECOG_LANG_FRENCH = "fr";
    public static final String RECOG_LANG_ITALIAN = "it";
    public static final String RECOG_LANG_SPANISH = "es";
    public static final String RECOG_LANG_NORWEGIAN = "no";
    public static final String RECOG_LANG_HUNGARIAN = "hu";
    public static final String RECOG_LANG_POLISH = "pl";
    public static final String RECOG_LANG_SWEDISH = "sv";
    public static final String RECOG_LANG_DUTCH = "nl";
    public static final String RECOG_LANG_TURKISH = "tr";
    public static final String RECOG_LANG_RUSSIAN = "ru";
    public static final String RECOG_LANG_KOREAN = "ko";
    public static final String RECOG_LANG_DANISH = "da";
    public static final String RECOG_LANG_FINNISH = "fi";
    public static final String RECOG_LANG_PORTUGUESE = "pt";
    public static final String RECOG_LANG_GREEK = "el";
    public static final String RECOG_LANG_CZECH = "cs";
    public static final String RECOG_LANG_SLOVAK = "sk";
    public static final String RECOG_LANG_ARABIC = "ar";
    public static final String RECOG_LANG_CROATIAN = "hr";
    public static final String RECOG_LANG_ROMANIAN = "ro";
    public static final String RECOG_LANG_SLOVENIAN = "sl";
    public static final String RECOG_LANG_INDONESIAN = "id";
    public static final String RECOG_LANG_VIETNAMESE = "vi";

    /**
     * baidu language mapping table
     * 
     * @param langID the lang id
     * @return language string
     */
    public static String queryLangByBaidu(Byte langID) {
        // langID is a boxed Byte, so the switch unboxes it and a null argument throws
        // NullPointerException. Ids 0, 1 and 2 all become "zh", and ids 19 and 21 both become
        // "pt".
        switch (langID) {
            case 0:
            case 1:
            case 2:
                return "zh";
            case 3:
                return "en";
            case 4:
                return "de";
            case 5:
                return "fra";
            case 6:
                return "it";
            case 7:
                return "spa";
            case 14:
                return "ru";
            case 15:
                return "jp";
            case 16:
                return "kor";
            case 19:
            case 21:
                return "pt";
            case 25:
                return "ara";
            case 26:
                return "th";
            // Reached for ids 8–13, 17, 18, 20 and 22–24, and for any negative id or any id above
            // 26. Each of these asks the service to detect the language itself.
            default:
                return "auto"; // use auto check
        }
    }

    /**
     * google language mapping table
     * 
     * @param langID the lang id
     * @return language string
     */
    public static String queryLangByGoogle(Byte langID) {
        // Same id numbering as queryLangByBaidu, but it returns Google codes and has more entries.
        // Ids 0 and 1 give Traditional Chinese and id 2 gives Simplified Chinese. Passing a null
        // Byte throws NullPointerException when the switch unboxes it.
        switch (langID) {
            case 0:
            case 1:
                return "zh-TW";
            case 2:
                return "zh-CN";
            case 3:
                return "en";
            case 4:
                return "de";
            case 5:
                return "fr";
            case 6:
                return "it";
            case 7:
                return "es";
            case 8:
                return "no";
            case 9:
                return "hu";
            case 10:
                return "pl";
            case 11:
                return "sv";
            case 12:
                return "nl";
            case 13:
                return "tr";
            case 14:
                return "ru";
            case 15:
                return "ja";
            case 16:
                return "ko";
            case 17:
                return "da";
            case 18:
                return "fi";
            case 19:
                return "pt";
            case 20:
                return "el";
            // Id 21 gives the same code as id 19, so both ids produce identical requests.
            case 21:
                return "pt";
            // Id 22 gives the same code as id 7.
            case 22:
                return "es";
            case 23:
                return "cs";
            case 24:
                return "sk";
            case 25:
                return "ar";
            case 26:
                return "th";
            // Covers any id outside 0–26, including negative byte values.
            default:
                return "auto"; // use auto check
        }
    }

    /**
     * Turns a Google language code into the string resource id of its display name, for example
     * "sv" gives R.string.Lang_SE. "en" and any unmatched code fall through to R.string.Lang_EN.
     */
    public static int queryLangResourceIDByGoogle(String language) {
        // The comparison ignores case, so "ZH-tw" also matches. A null language throws
        // NullPointerException on this first call.
        if (language.equalsIgnoreCase("zh-TW"))
            return R.string.Lang_B5;
        else if (language.equalsIgnoreCase("zh-CN"))
            return R.string.Lang_GB;
        else if (language.equalsIgnoreCase("de"))
            return R.string.Lang_DE;
        else if (language.equalsIgnoreCase("fr"))
            return R.string.Lang_FR;
        else if (language.equalsIgnoreCase("it"))
            return R.string.Lang_IT;
        else if (language.equalsIgnoreCase("es"))
            return R.string.Lang_ES;
        else if (language.equalsIgnoreCase("no"))
            return R.string.Lang_NO;
        else if (language.equalsIgnoreCase("hu"))
            return R.string.Lang_HU;
        else if (language.equalsIgnoreCase("pl"))
            return R.string.Lang_PL;
        else if (language.equalsIgnoreCase("sv"))
            return R.string.Lang_SE;
        else if (language.equalsIgnoreCase("nl"))
            return R.string.Lang_NL;
        else if (language.equalsIgnoreCase("tr"))
            return R.string.Lang_TR;
        else if (language.equalsIgnoreCase("ru"))
            return R.string.Lang_RU;
        else if (language.equalsIgnoreCase("ja"))
            return R.string.Lang_JP;
        else if (language.equalsIgnoreCase("ko"))
            return R.string.Lang_KS;
        else if (language.equalsIgnoreCase("da"))
            return R.string.Lang_DK;
        else if (language.equalsIgnoreCase("fi"))
            return R.string.Lang_FI;
        else if (language.equalsIgnoreCase("pt"))
            return R.string.Lang_PT;
        else if (language.equalsIgnoreCase("el"))
            return R.string.Lang_GR;
        else if (language.equalsIgnoreCase("pt"))
            return R.string.Lang_BR;
        else if (language.equalsIgnoreCase("es"))
            return R.string.Lang_MX;
        else if (language.equalsIgnoreCase("cs"))
            return R.string.Lang_CZ;
        else if (language.equalsIgnoreCase("sk"))
            return R.string.Lang_SK;
        else if (language.equalsIgnoreCase("ar"))
            return R.string.Lang_AR;
        else
            return R.string.Lang_EN;
    }

    /**
     * Takes Google-style codes such as "ja" and "ko", not the Baidu codes produced by
     * MappingLangForBaidu such as "jp" and "kor", so those Baidu codes fall through to
     * R.string.Lang_EN. Both Chinese variants give the same R.string.Lang_ZH. Null input throws
     * NullPointerException.
     */
    public static int queryLangResourceIDByBaidu(String language) {
        if (language.equalsIgnoreCase("zh-TW"))
            return R.string.Lang_ZH;
        else if (language.equalsIgnoreCase("zh-CN"))
            return R.string.Lang_ZH;
        else if (language.equalsIgnoreCase("de"))
            return R.string.Lang_DE;
        else if (language.equalsIgnoreCase("es"))
            return R.string.Lang_ES;
        else if (language.equalsIgnoreCase("ja"))
            return R.string.Lang_JP;
        else if (language.equalsIgnoreCase("ko"))
            return R.string.Lang_KS;
        else if (language.equalsIgnoreCase("fr"))
            return R.string.Lang_FR;
        else if (language.equalsIgnoreCase("pt"))
            return R.string.Lang_PT;
        else if (language.equalsIgnoreCase("it"))
            return R.string.Lang_IT;
        else if (language.equalsIgnoreCase("ru"))
            return R.string.Lang_RU;
        else if (language.equalsIgnoreCase("ar"))
            return R.string.Lang_AR;
        else
            return R.string.Lang_EN;
    }

    /**
     * search query string on the google dict with specific languages
     * 
     * @param fromLang source language
     * @param toLang target language
     * @param query word to look up
     * @return string
     */
    public static String searchGoogleDic(String fromLang, String toLang, String query) {
        // Stays empty unless the page was read and the marker was found, so a timeout, a bad URL
        // or a missing marker all return "".
        String result = "";

        // For example fromLang "en", toLang "ja" and query "red car" give
        // ".../m?hl=ja&sl=en&tl=ja&ie=UTF-8&q=red+car" appended to the chosen server.
        String googleUrl = getSearchGooglePath(fromLang, toLang, query);

        // run url
        HttpURLConnection client = null;
        try {
            URL url = new URL(googleUrl);
            // The cast holds for http and https URLs. An unknown scheme already fails in the URL
            // constructor with MalformedURLException, which the catch below handles.
            client = (HttpURLConnection) url.openConnection();

            if (client != null) {
                // Without these limits a stalled connection would block the calling thread with no
                // time limit.
                client.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
                client.setReadTimeout(NETWORK_CONNECT_TIMEOUT);
                client.setRequestMethod("GET");
                // set user agent header
                client.setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) "
                                + "Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");

                // 開始連線
                client.connect();
                // 得到輸入流
                InputStream inputStream = client.getInputStream();
                // getInputStream throws IOException for an HTTP error status, so that path ends in
                // the IOException catch and returns "".
                if (inputStream != null) {
                    StringBuffer buffer = new StringBuffer();
                    // InputStreamReader without a charset decodes the bytes with the platform
                    // default charset.
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

                    String str;

                    // readLine removes line terminators, so the page is joined into one line with
                    // no separators. Markup split across lines therefore joins with no whitespace
                    // between the pieces.
                    while ((str = br.readLine()) != null)
                        buffer.append(str);

                    // Closing the reader also closes inputStream, so the second close below has no
                    // further effect.
                    br.close();
                    inputStream.close();

                    StringBuilder stringBuilder = new StringBuilder("");

                    // With exTag true only the text between the opening div and the first
                    // following "</div>" is returned. Nested markup inside that div is cut at its
                    // first closing div.
                    stringBuilder.append(findHtmlStringByTag(buffer.toString(),
                            "<div dir=\"ltr\" class=\"t0\">", "</div>", true));

                    String stringDiv = stringBuilder.toString().replaceAll("</div>", "");

                    if (stringDiv != null) {
                        // Only &amp;, &apos;, &#39; and &nbsp; are decoded. Any other entity stays
                        // in the returned text.
                        result = quickMsString(stringDiv);
                    }

                }
            }
        } catch (SocketTimeoutException e) {
            // Each catch only prints the trace, so the caller cannot tell a failure from an empty
            // result.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the exception paths, so the connection is released
            // once the request ends.
            if (client != null) {
                client.disconnect();
            }
        }

        return result;
    }

    /**
     * hl and tl both take toLang, so the page itself is requested in the target language.
     * URLEncoder.encode without a charset encodes the query with the platform default charset.
     */
    private static String getSearchGooglePath(String fromLang, String toLang, String query) {
        // The setting webdict.google (a system property), when given, names the server in place
        // of the one below, e.g. a stand-in on this machine.
        return System.getProperty("webdict.google", "https://translate.google.com") + String
                .format("/m?hl=%s&sl=%s&tl=%s&ie=UTF-8&q=%s",
                        toLang, fromLang, toLang, URLEncoder.encode(query));
    }

    /**
     * Returns the first span of command that starts at startTagName and ends at the next
     * endTagName. With exTag true only the inner text is returned, for example command "a<b>x</b>"
     * with tags "<b>" and "</b>" gives "x". With exTag false it gives substring(1, 5 + 4 - 1) =
     * "<b>x</b", which stops one character before the end of the end tag. A missing start or end
     * tag gives "".
     */
    private static String findHtmlStringByTag(String command, String startTagName,
            String endTagName, boolean exTag) {
        int startIndex = command.indexOf(startTagName);
        if (startIndex != -1) {
            // The search for the end tag starts at the start tag, so an end tag that appears
            // earlier in the text is ignored.
            int endIndex = command.indexOf(endTagName, startIndex);
            // The end search begins at startIndex, so a found endIndex is never below it. It
            // equals startIndex only when the end tag starts at the same spot as the start tag,
            // and that case returns "" like a missing tag.
            if (endIndex > startIndex) {
                String webAddress;

                if (exTag)
                    webAddress = command.substring(startIndex + startTagName.length(), endIndex);
                else
                    webAddress = command.substring(startIndex, endIndex + endTagName.length() - 1);

                return webAddress;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Decodes only these four entities. Any other entity, such as &lt; or &quot;, is returned
     * unchanged. "&amp;" is replaced first, so "&amp;nbsp;" becomes "&nbsp;" and then a space.
     * Reordering the replacements changes the result for such input.
     */
    private static String quickMsString(String content) {
        return content.replace("&amp;", "&").replace("&apos;", "'").replace("&#39;", "'")
                .replace("&nbsp;", " ");
    }

    /**
     * search query string on the baidu dict with specific languages
     * 
     * @param fromLang source language
     * @param toLang target language
     * @param query word to look up
     * @return string
     */
    public static String searchBaiduDic(String fromLang, String toLang, String query) {
        // Stays "" when the request fails, because the parser then receives an empty body.
        String result = "";
        // baidu
        String localUrl = getSearchBaiduPath(fromLang, toLang, query);

        // Never null. On failure it holds whatever text was read before the error, often nothing.
        StringBuilder webResultStr = getWebSearchResult(localUrl);

        // An empty or non-JSON body leaves dictionaryString as "" after parse.
        BaiDuParser baiDuParser = new BaiDuParser(webResultStr.toString());
        // parse is private to the nested class, but code in the enclosing class may still call it.
        // It must run before the result field is read, otherwise the field keeps its initial "".
        baiDuParser.parse();
        // Holds HTML, or the plain machine translation used as a fallback. translatedString is not
        // returned here.
        result = baiDuParser.dictionaryString;

        return result;
    }

    /**
     * Only toLang goes through MappingLangForBaidu, and fromLang is sent as given. For example
     * from "en", to "ja-Ver" and query "red car" give
     * "...from=en&to=jp&query=red+car&translatetype=realtime".
     */
    private static String getSearchBaiduPath(String fromLang, String toLang, String query) {
        return String
                .format("https://fanyi.baidu.com/v2transapi?from=%s&to=%s&query=%s&translatetype=realtime",
                        fromLang, MappingLangForBaidu(toLang), URLEncoder.encode(query));
    }

    /**
     * Fetches webPath with GET and returns the body as one string, with line terminators removed
     * by readLine. Every exception, including runtime ones, is caught and printed, so the result
     * is always a non-null builder that may be empty or partly filled.
     */
    private static StringBuilder getWebSearchResult(String webPath) {
        // create string builder
        StringBuilder stringBuilder = new StringBuilder();

        HttpURLConnection client = null;
        try {
            URL url = new URL(webPath);
            client = (HttpURLConnection) url.openConnection();
            // Same limits as searchGoogleDic: up to 15 s to connect and up to 15 s for each read.
            client.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
            client.setReadTimeout(NETWORK_CONNECT_TIMEOUT);
            client.setRequestMethod("GET");
            // set user agent header
            client.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) "
                            + "Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");

            // 開始連線
            client.connect();

            // An HTTP error status makes getInputStream throw IOException, which leaves the
            // builder empty. Bytes are decoded with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
            String str;

            // A timeout during reading keeps the lines already appended, so a partial body can
            // reach the JSON parser and fail to parse there.
            while ((str = br.readLine()) != null) {
                stringBuilder.append(str);
            }

            br.close();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection on both the success path and the failure path.
            if (client != null) {
                client.disconnect();
            }
        }

        // The builder is returned rather than a String, so the caller calls toString itself.
        return stringBuilder;
    }

    /**
     * Maps an app code to the code Baidu expects. The comparison is case-sensitive, so "JA" is
     * returned unchanged. A null lang throws NullPointerException on the first equals call.
     */
    public static String MappingLangForBaidu(String lang) {
        // For Online Dic, mapping from our lang to baidu lang; unknown languages are returned unchanged

        String tempLang;

        // The plain code and the -Hor and -Ver recognition variants all map to "jp", for example
        // "ja-Hor" gives "jp".
        if (lang.equals(RECOG_LANG_JAP) || lang.equals(RECOG_LANG_JAP_HOR)
                || lang.equals(RECOG_LANG_JAP_VER) || lang.equals(TRANS_LANG_JAP)) {
            tempLang = "jp";
        } else if (lang.equals(RECOG_LANG_TRAD_CHINESE)
                || lang.equals(RECOG_LANG_TRAD_CHINESE_HOR)
                || lang.equals(RECOG_LANG_TRAD_CHINESE_VER)
                || lang.equals(TRANS_LANG_TRAD_CHINESE) || lang.equals(RECOG_LANG_SIMP_CHINESE)
                || lang.equals(RECOG_LANG_SIMP_CHINESE_HOR)
                || lang.equals(RECOG_LANG_SIMP_CHINESE_VER)
                || lang.equals(TRANS_LANG_SIMP_CHINESE)) {
            // Traditional and Simplified Chinese, in every variant, give the same "zh", so the two
            // scripts cannot be told apart in the request.
            tempLang = "zh";
        } else if (lang.equals(TRANS_LANG_ARABIC) || lang.equals(TRANS_LANG_ARABIC)) {
            // Arabic, Spanish, Korean and French become the three-letter Baidu codes "ara", "spa",
            // "kor" and "fra", matching the codes in queryLangByBaidu.
            tempLang = "ara";
        } else if (lang.equals(TRANS_LANG_SPANISH) || lang.equals(TRANS_LANG_SPANISH)) {
            tempLang = "spa";
        } else if (lang.equals(TRANS_LANG_KOREAN) || lang.equals(TRANS_LANG_KOREAN)) {
            tempLang = "kor";
        } else if (lang.equals(TRANS_LANG_FRENCH) || lang.equals(TRANS_LANG_FRENCH)) {
            tempLang = "fra";
        } else if (lang.equals(TRANS_LANG_RUSSIAN) || lang.equals(TRANS_LANG_RUSSIAN)) {
            // Russian, German, Portuguese, Italian, English and Thai keep their two-letter codes
            // unchanged.
            tempLang = "ru";
        } else if (lang.equals(TRANS_LANG_GERMAN) || lang.equals(TRANS_LANG_GERMAN)) {
            tempLang = "de";
        } else if (lang.equals(TRANS_LANG_PORTUGUESE) || lang.equals(TRANS_LANG_PORTUGUESE)) {
            tempLang = "pt";
        } else if (lang.equals(TRANS_LANG_ITALIAN) || lang.equals(TRANS_LANG_ITALIAN)) {
            tempLang = "it";
        } else if (lang.equals(TRANS_LANG_ENGLISH) || lang.equals(TRANS_LANG_ENGLISH)) {
            tempLang = "en";
        } else if (lang.equals(TRANS_LANG_THAI)) {
            tempLang = "th";
        } else {
            // Unmatched codes pass through unchanged, for example "vi" stays "vi".
            tempLang = lang;
        }

        return tempLang;
    }

    /**
     * Turns a Baidu JSON reply into display HTML. The constructor only stores the text, and all
     * the work happens in parse, which fills the two public result fields. The other private
     * methods each render one JSON fragment into HTML and are called only from parse and from each
     * other.
     */
    static public class BaiDuParser {

        /**
         * After parse this holds one of four things: the rendered dictionary HTML, the error HTML,
         * the empty wrapper div, or a copy of translatedString when no dictionary entry was
         * rendered.
         */
        public String dictionaryString = ""; // 辭典結果(html)
        /**
         * The first "dst" value from trans_result.data. It stays "" when that path is missing and
         * is set to "" on a parse failure or an error reply.
         */
        public String translatedString = ""; // 機械翻譯結果(html)
        /**
         * The raw server body. A null or empty value makes parse produce empty results.
         */
        private String jsonString = "";

        /**
         * Does no parsing here, so a malformed body is only noticed when parse runs.
         */
        public BaiDuParser(String serverReturnString) {
            jsonString = serverReturnString;
        }

        /**
         * Reads jsonString and sets dictionaryString and translatedString. An "error" key selects
         * the error rendering. Otherwise trans_result and dict_result are read independently, and
         * the dictionary HTML falls back to the translation.
         */
        private void parse() {
            JSONObject json = null;

            // The empty check avoids the JSONException that an empty string would cause. A
            // non-JSON body still fails in the constructor, leaving json null.
            if (jsonString != null && !jsonString.isEmpty()) {
                try {
                    json = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both results are cleared when there is nothing to parse, so a failed request shows
            // no text.
            if (json == null) {
                translatedString = dictionaryString = "";
            } else {
                // An error reply is handled on its own, and any translation data in the same
                // object is ignored.
                if (json.has("error")) {
                    String errorCode = null;
                    String msg = null;
                    String from = null;
                    String to = null;
                    String query = null;

                    try {
                        // If "error" cannot be read as a string, errorCode stays null and the bare
                        // wrapper below is used instead of the error text.
                        errorCode = json.getString("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (json.has("msg")) {
                        try {
                            msg = json.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // from, to and query are read below but are not used in the HTML that is
                    // built.
                    if (errorCode != null) {

                        if (json.has("from")) {
                            try {
                                from = json.getString("from");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (json.has("to")) {
                            try {
                                to = json.getString("to");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (json.has("query")) {
                            try {
                                query = json.getString("query");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        String msgMapping;
                        // Only these four codes have a mapped message. Any other code gets an
                        // empty mapping, so the display becomes the msg followed by " : ".
                        if (errorCode.equalsIgnoreCase("52001")) {
                            msgMapping = "逾時, 請調整文本字符長度";
                        } else if (errorCode.equalsIgnoreCase("52002")) {
                            msgMapping = "翻譯系統錯誤";
                        } else if (errorCode.equalsIgnoreCase("52003")) {
                            msgMapping = "未授權的用戶【請檢查是否將 api key 輸入錯誤】";
                        } else if (errorCode.equalsIgnoreCase("999")) {
                            msgMapping = "Missing Internet Service";
                        } else {
                            msgMapping = "";
                        }

                        String displayTitle = "error code : " + errorCode;
                        // The message line appears only when msg is present, so the mapped text is
                        // dropped when msg is absent. For example {"error":"52003","msg":"X"}
                        // renders the title "error code : 52003" followed by "X : " and the mapped
                        // message.
                        String displayMsg = (msg != null) ? msg + " : " + msgMapping : "";
                        String displayString = "";
                        displayString = "<div class=\"dictionary-title clearfix\"><h3 class=\"strong\">"
                                + displayTitle
                                + "</h3>"
                                + displayMsg
                                + "</div>";

                        translatedString = "";
                        // The error block is wrapped in the same four nested divs used for a
                        // dictionary entry.
                        dictionaryString = "<div class=\"output-mod dictionary-wrap\"><div class=\"simple-dict\"><div class=\"output-bd\"><div class=\"dictionary-output\">"
                                + displayString + "</div></div></div></div>";
                    } else {
                        // The wrapper is not empty, so the fallback to translatedString further
                        // down is never reached on this path.
                        dictionaryString = "<div class=\"output-mod dictionary-wrap\"><div class=\"simple-dict\"><div class=\"output-bd\"><div class=\"dictionary-output\"></div></div></div></div>";
                    }
                } else {

                    // from and to default to "" so that stringByDictResult can compare them
                    // without a null check when trans_result lacks them.
                    JSONObject transResultObjectTmp = null;
                    String from = "";
                    String to = "";

                    // A missing or non-object trans_result leaves translatedString at its previous
                    // value, "" for a new parser.
                    if (json.has("trans_result")) {
                        try {
                            transResultObjectTmp = json.getJSONObject("trans_result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (transResultObjectTmp != null) {
                        if (transResultObjectTmp.has("from")) {
                            try {
                                from = transResultObjectTmp.getString("from");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (transResultObjectTmp.has("to")) {
                            try {
                                to = transResultObjectTmp.getString("to");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (transResultObjectTmp.has("data")) {
                            JSONArray dataArray = null;

                            try {
                                dataArray = transResultObjectTmp.getJSONArray("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only the first element of data is used, and any later segments of
                            // the translation are ignored.
                            if (dataArray != null && dataArray.length() > 0) {
                                JSONObject dataObject = null;

                                try {
                                    dataObject = dataArray.getJSONObject(0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (dataObject != null && dataObject.has("dst")) {
                                    try {
                                        // The value is the raw dst string, with no HTML escaping
                                        // before it is later used as dictionaryString.
                                        translatedString = dataObject.getString("dst");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // When dict_result is absent, dictionaryString keeps its initial "", which
                    // triggers the fallback below.
                    if (json.has("dict_result")) {
                        Object dictResult = null;

                        try {
                            dictResult = json.get("dict_result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // dict_result may be a single object or an array. For an array only the
                        // first element is rendered, and only when it is an object.
                        if (dictResult != null && dictResult instanceof JSONObject) {
                            dictionaryString = stringByDictResult((JSONObject) dictResult, from, to);
                        } else if (dictResult != null && dictResult instanceof JSONArray) {
                            Object object = null;

                            // An empty array leaves object null, which sets dictionaryString to
                            // null and so falls back to the translation.
                            if (((JSONArray) dictResult).length() > 0) {
                                try {
                                    object = ((JSONArray) dictResult).get(0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (object != null && object instanceof JSONObject) {
                                dictionaryString = stringByDictResult((JSONObject) object, from, to);
                            } else if (object != null) {
                                dictionaryString = null;
                            } else {
                                dictionaryString = null;
                            }
                        } else {
                            dictionaryString = null;
                        }

                    }

                    // Null or empty dictionary output, for example from an empty dict_result
                    // object or one without simple_means, is replaced by the machine translation.
                    if (dictionaryString == null || dictionaryString.isEmpty()) {
                        dictionaryString = translatedString; // 使用機械翻譯結果
                    }
                }
            }
        }

        /**
         * Chooses the renderer from the language pair: when either from or to equals "jp",
         * ignoring case, the Japanese layout is used. Otherwise simple_means is rendered. The
         * result is "" when simple_means is missing, and can be null from jpStringByDictResult.
         */
        private String stringByDictResult(JSONObject dictResult, String from, String to) {
            String htmlString = "";

            if (from.equalsIgnoreCase("jp") || to.equalsIgnoreCase("jp")) {
                htmlString = jpStringByDictResult(dictResult);
            } else {
                JSONObject simpleMeans = null;

                // A missing or non-object simple_means keeps htmlString as "", which makes parse
                // fall back to the translation.
                if (dictResult.has("simple_means")) {
                    try {
                        simpleMeans = dictResult.getJSONObject("simple_means");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (simpleMeans != null) {
                        htmlString = stringBySimpleMeans(simpleMeans);
                    }
                }
            }

            return htmlString;
        }

        /**
         * Renders a Japanese dictionary entry: a title from "src", phonetics from "voice" and
         * meanings from "content", each optional. It returns null for a null or empty object, and
         * parse then treats that as no dictionary result.
         */
        private String jpStringByDictResult(JSONObject dictResult) {
            if (dictResult != null && dictResult.length() > 0) {
                String src = null;

                try {
                    // A missing key only prints a trace, and src stays null, so the title omits
                    // the word.
                    src = dictResult.getString("src");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray voiceArray = null;

                try {
                    voiceArray = dictResult.getJSONArray("voice");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // spellString stays null when voice is missing or yields no spans, and the title
                // then holds only the word.
                String spellString = null;
                if (voiceArray != null) {
                    spellString = jpPhoneticHtmlByDictResultVoice(voiceArray);
                }

                JSONArray jsonArray = null;
                try {
                    jsonArray = dictResult.getJSONArray("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even when content is missing, in which case it returns "" and only the
                // title is shown.
                String meaningString = meaningHtmlByDictResultContent(jsonArray);

                // The title div is added only when there is a word or a phonetic string. This
                // layout also adds an empty output-hd div and no source line.
                return "<div class=\"output-mod dictionary-wrap\"><div class=\"simple-dict\"><div class=\"output-bd\"><div class=\"dictionary-output\">" +
                        ((src != null || spellString != null) ? ("<div class=\"dictionary-title clearfix\"><h3 class=\"strong\">" + (src == null ? "" : src) + "</h3>" + (spellString == null ? "" : spellString) + "</div>") : "") +
                        meaningString +
                        "</div></div><div class=\"output-hd clearfix\"></div></div></div>";
            }

            // Reached for a null or empty dictResult.
            return null;
        }

        /**
         * Renders simple_means: a title from word_name and each symbol's phonetics, the meanings
         * of every symbol in order, and then the optional word forms from exchange. It returns ""
         * when symbols is missing or empty.
         */
        private String stringBySimpleMeans(JSONObject simpleMeans) {
            String htmlString = "";

            if (simpleMeans == null) {
                htmlString = "";
            } else {
                JSONArray symbols = null;

                try {
                    symbols = simpleMeans.getJSONArray("symbols");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With no symbols nothing is rendered, even if word_name exists.
                if (symbols != null && symbols.length() > 0) {
                    String wordName = null;
                    try {
                        wordName = simpleMeans.getString("word_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    int symbolCount = symbols.length();
                    String spellString = null;
                    String meaningString = "";
                    // Phonetics from all symbols are joined into one spell string and all meanings
                    // into one meaning string. A symbol contributes no phonetics when neither
                    // pinyin nor English readings are present.
                    for (int i = 0; i < symbolCount; ++i) {
                        JSONObject symbol = null;
                        try {
                            symbol = symbols.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The null check keeps a symbol with no readings from adding the text
                        // "null" to the spell string.
                        String symbolSpell = zhPhoneticHtmlBySimpleMeansSymbol(symbol);
                        if (symbolSpell != null)
                            spellString = (spellString == null ? "" : spellString) + symbolSpell;
                        meaningString = meaningString + meaningHtmlBySimpleMeansSymbol(symbol);
                    }

                    // The title is built only when there is a word or at least one reading. For
                    // example word_name "car" with no readings gives an h3 holding "car" and
                    // nothing after it.
                    String titleHtmlString = (wordName == null && spellString == null) ? ""
                            : ("<div class=\"dictionary-title clearfix\"><h3 class=\"strong\">" + (wordName == null ? "" : wordName) + "</h3>" + (spellString == null ? "" : spellString) + "</div>");

                    String exchangeHtmlString = "";
                    // A missing or non-object exchange value leaves the word-forms block out
                    // entirely.
                    if (simpleMeans.has("exchange")) {
                        try {
                            exchangeHtmlString = stringBySimpleMeansExchanges(simpleMeans
                                    .getJSONObject("exchange"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            exchangeHtmlString = "";
                        }
                    }

                    // exchangeHtmlString goes after the dictionary-output div closes but inside
                    // the output-bd div, and a fixed source note is added at the end.
                    htmlString = "<div class=\"output-mod dictionary-wrap\"><div class=\"simple-dict\"><div class=\"output-bd\"><div class=\"dictionary-output\">" + titleHtmlString + meaningString + "</div>" +
                            exchangeHtmlString +
                            "</div><div class=\"output-hd clearfix\"><div class=\"output-tip\">以上结果来自<a href=\"http://cp.iciba.com/\">金山词霸</a></div></div></div></div>";
                }
            }

            return htmlString;
        }

        /**
         * Turns voice entries into phonetic spans. A "phonic" value is shown alone, for example
         * {"phonic":"akai"} gives a span holding "akai". Any other key is shown as a label in
         * brackets followed by its value in bold. It returns null when no span was produced.
         */
        private String jpPhoneticHtmlByDictResultVoice(JSONArray voiceArray) {
            String htmlString = null;

            if (voiceArray == null) {
                htmlString = null;
            } else {
                // Label table for the non-phonic keys. A key that is not listed fails the lookup
                // and gets an empty label, shown as "[]".
                JSONObject voiceSymbolDictionary = new JSONObject();
                try {
                    voiceSymbolDictionary.put("phonic", "");
                    voiceSymbolDictionary.put("en_phonic", "英");
                    voiceSymbolDictionary.put("us_phonic", "美");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String spellString = "";
                int voiceCount = voiceArray.length();
                for (int i = 0; i < voiceCount; ++i) {
                    JSONObject voiceObject = null;

                    try {
                        voiceObject = voiceArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (voiceObject != null) {
                        // Keys are rendered in the order voiceObject.keys() yields them, and every
                        // key in each entry produces a span.
                        Iterator<String> keys = voiceObject.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            // A phonic value that cannot be read as a string becomes an empty span
                            // instead of being skipped.
                            if (key.equals("phonic")) {
                                String value = null;

                                try {
                                    value = voiceObject.getString(key);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String keyWord = value == null ? "" : value;

                                spellString = spellString + "<span class=\"phonetic-transcription\"><span>" + keyWord + "</span></span>";
                            } else {
                                // For example {"en_phonic":"x"} gives the label found in the table
                                // for that key, in brackets, followed by "<b>x</b>".
                                String keyWord = null;
                                try {
                                    keyWord = voiceSymbolDictionary.getString(key);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String value = null;
                                try {
                                    value = voiceObject.getString(key);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                keyWord = keyWord == null ? "" : keyWord;
                                value = value == null ? "" : value;

                                spellString = spellString + "<span class=\"phonetic-transcription\"><span>[" + keyWord + "]</span><b>" + value + "</b></span>";
                            }
                        }
                    }

                }

                // An empty voice array, or entries that cannot be read, give null rather than an
                // empty div.
                htmlString = (spellString.length() > 0) ? ("<div class=\"dictionary-spell\">" + spellString + "</div>") : null;
            }

            return htmlString;
        }

        /**
         * Renders content[].mean[] entries. Each readable mean starts a paragraph, shows "pre" in
         * bold when present, and then lists the key names of its "cont" object, each followed by
         * "; &nbsp;". The values in cont are not shown. It returns "" when contentArray is null or
         * nothing was rendered.
         */
        private String meaningHtmlByDictResultContent(JSONArray contentArray) {
            String htmlString = "";

            if (contentArray != null) {
                String meaningString = "";
                int contentCount = contentArray.length();
                for (int i = 0; i < contentCount; ++i) {
                    JSONObject contentObject = null;
                    try {
                        contentObject = contentArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (contentObject != null) {
                        JSONArray meanArray = null;
                        try {
                            meanArray = contentObject.getJSONArray("mean");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A missing mean array counts as zero entries, so that content item adds
                        // nothing.
                        int meanCount = (meanArray != null) ? meanArray.length() : 0;
                        for (int j = 0; j < meanCount; ++j) {
                            JSONObject meanObject = null;
                            try {
                                meanObject = meanArray.getJSONObject(j);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (meanObject != null) {
                                // The paragraph is opened before cont is read, and it is closed
                                // only inside the cont branch below.
                                meaningString = meaningString + "<p>";
                                String preString = null;
                                try {
                                    preString = meanObject.getString("pre");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A pre value that cannot be read is left out, and the paragraph
                                // starts directly with the cont keys.
                                if (preString != null)
                                    meaningString = meaningString + "<b>" + preString + "</b>";

                                JSONObject contObject = null;
                                try {
                                    contObject = meanObject.getJSONObject("cont");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (contObject != null) {
                                    // Each key is followed by "; &nbsp;", so the last item also
                                    // ends with a separator.
                                    Iterator<String> iterator = contObject.keys();

                                    if (iterator != null) {
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            meaningString = meaningString +
                                                    "<span>" + key + "</span>" +
                                                    "; &nbsp;";
                                        }
                                    }

                                    // For example cont {"akai":..} with pre "adj." gives
                                    // "<p><b>adj.</b><span>akai</span>; &nbsp;</p>".
                                    meaningString = meaningString + "</p>";
                                }

                            }
                        }
                    }
                }

                // The comment div is added only when at least one paragraph was opened.
                htmlString = (meaningString.length() > 0) ? ("<div class=\"dictionary-comment\">" + meaningString + "</div>") : htmlString;
            }

            return htmlString;
        }

        /**
         * Builds the reading line for one simple_means symbol: word_symbol as a bracketed pinyin
         * span, then each of ph_en and ph_am that is present, with its label in brackets and its
         * value in bold brackets. It returns null when none of the three keys can be read. A null
         * symbol throws NullPointerException on the first has call.
         */
        private String zhPhoneticHtmlBySimpleMeansSymbol(JSONObject symbol) {
            String htmlString = null;

            String pinyinString = null;

            if (symbol.has("word_symbol")) {
                try {
                    pinyinString = symbol.getString("word_symbol");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // For example word_symbol "hong" gives a span holding "[hong]". A missing key leaves
            // the string empty.
            String spellString = pinyinString == null ? "" : ("<span class=\"phonetic-transcription\"><span>[" + pinyinString + "]</span></span>");

            // The label table is built only when at least one English reading key exists, so the
            // lookup loop below is skipped for symbols without them.
            if (symbol.has("ph_en") || symbol.has("ph_am")) {
                JSONObject voiceSymbolDictionary = new JSONObject();

                try {
                    voiceSymbolDictionary.put("ph_en", "英");
                    voiceSymbolDictionary.put("ph_am", "美");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Iterator<String> iterator = voiceSymbolDictionary.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();

                    String value = null;

                    try {
                        value = symbol.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A key that is absent from symbol fails getString, leaves value null and adds
                    // no span. This allows ph_en to be present without ph_am.
                    if (value != null) {
                        String keyWord = null;
                        try {
                            keyWord = voiceSymbolDictionary.getString(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        spellString = spellString + "<span class=\"phonetic-transcription\"><span>[" + keyWord + "]</span><b>[" + value + "]</b></span>";
                    }
                }

            }

            // An empty spell string returns null, which the caller checks so that it does not
            // append the text "null".
            if (spellString.length() > 0)
                htmlString = "<div class=\"dictionary-spell\">" + spellString + "</div>";

            return htmlString;
        }

        /**
         * Renders a symbol's parts: for each part a paragraph with the part of speech in bold,
         * followed by each meaning and ";&nbsp;". For example
         * {"part":"adj.","means":["red","crimson"]} gives
         * "<p><b>adj.</b><span>red</span>;&nbsp;<span>crimson</span>;&nbsp;</p>" inside a
         * dictionary-comment div. It returns "" when nothing was rendered.
         */
        private String meaningHtmlBySimpleMeansSymbol(JSONObject symbol) {
            String htmlString = "";

            JSONArray partsArray = null;

            try {
                partsArray = symbol.getJSONArray("parts");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A missing parts array counts as zero, and the method then returns "".
            int partsCount = (partsArray != null) ? partsArray.length() : 0;

            String meaningString = "";
            for (int i = 0; i < partsCount; ++i) {
                JSONObject partObject = null;
                try {
                    partObject = partsArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (partObject != null) {
                    meaningString = meaningString + "<p>";
                    String partOfSpeech = null;
                    // "part" is tried first, and "part_name" is used only when "part" is missing
                    // or cannot be read.
                    if (partObject.has("part")) {
                        try {
                            partOfSpeech = partObject.getString("part");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (partOfSpeech == null && partObject.has("part_name")) {
                        try {
                            partOfSpeech = partObject.getString("part_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (partOfSpeech != null) {
                        meaningString = meaningString + "<b>" + partOfSpeech + "</b>";
                    }

                    JSONArray meansArray = null;
                    try {
                        meansArray = partObject.getJSONArray("means");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (meansArray != null) {
                        int meansCount = meansArray.length();

                        // means entries may be objects carrying word_mean or plain strings.
                        // Entries of any other type are skipped without output.
                        innerloop:
                        for (int j = 0; j < meansCount; ++j) {
                            Object meansContent;
                            try {
                                meansContent = meansArray.get(j);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Stops reading this part's means at the first unreadable entry.
                                // The closing paragraph tag is still added, and later parts are
                                // still processed.
                                break innerloop;
                            }

                            String wordMean = null;

                            if (meansContent instanceof JSONObject) {
                                try {
                                    wordMean = ((JSONObject) meansContent).getString("word_mean");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break innerloop;
                                }
                            } else if (meansContent instanceof String) {
                                // A plain string entry is used as the meaning directly.
                                wordMean = (String) meansContent;
                            }

                            if (wordMean != null) {
                                meaningString = meaningString + "<span>" + wordMean + "</span>;&nbsp;";
                            }
                        }

                        // The paragraph closes only when means existed. A part without means
                        // leaves its paragraph open.
                        meaningString = meaningString + "</p>";
                    }

                }
            }

            // The div is added whenever any paragraph text was produced, even a part that has only
            // a part of speech.
            htmlString = (meaningString.length() > 0) ? ("<div class=\"dictionary-comment\">" + meaningString + "</div>") : htmlString;

            return htmlString;
        }

        /**
         * Renders word forms: each array-valued key of exchangeJSON adds one span per element,
         * holding the key's label followed by the word. For example {"word_pl":["cars"]} gives a
         * span holding the plural label and then "cars". Non-array values are skipped.
         */
        private String stringBySimpleMeansExchanges(JSONObject exchangeJSON) {
            String htmlString = "";

            // Label table keyed by the exchange field names. A key that is not listed gets an
            // empty label, so only the word is shown.
            JSONObject exchangeWords = new JSONObject();
            try {
                exchangeWords.put("word_third", "第三人称单数：");
                exchangeWords.put("word_done", "过去分词：");
                exchangeWords.put("word_pl", "复数：");
                exchangeWords.put("word_est", "最高级：");
                exchangeWords.put("word_ing", "现在进行时：");
                exchangeWords.put("word_er", "比较级：");
                exchangeWords.put("word_past", "过去式：");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A non-null exchange object always produces the wrapper div, even when no key has an
            // array value, so the div may be empty.
            if (exchangeJSON != null) {
                htmlString = "<div class=\"dictionary-exchange\">";

                Iterator<String> iterator = exchangeJSON.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();

                    Object exchangeWord = null;
                    try {
                        exchangeWord = exchangeJSON.get(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Scalar values, such as an empty string for a form that does not exist, are
                    // not rendered.
                    if (exchangeWord instanceof JSONArray) {
                        JSONArray exchangeWordArray = (JSONArray) exchangeWord;
                        int count = exchangeWordArray.length();
                        for (int i = 0; i < count; ++i) {
                            String exchangeWordStr = null;
                            try {
                                exchangeWordStr = exchangeWordArray.getString(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (exchangeWordStr == null)
                                exchangeWordStr = "";

                            String keyDescription = null;
                            try {
                                keyDescription = exchangeWords.getString(key);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The label is looked up once per element, so an array of three words
                            // repeats the same label three times.
                            if (keyDescription == null)
                                keyDescription = "";

                            htmlString = htmlString + "<span>" + keyDescription + exchangeWordStr + "</span>";
                        }
                    }
                }

                // Closes the wrapper that was opened when exchangeJSON was non-null.
                htmlString = htmlString + "</div>";
            }

            return htmlString;
        }
    }

    /**
     * Fetches the Google translation page for aKey from aSrc to aDest and returns the text of the
     * first matching result span, decoded by quickMsString. It returns "" when the request fails
     * or when a marker is missing. aContext is not read here.
     */
    public static String searchGoogleTran(Context aContext, String aSrc, String aDest, String aKey) {

        // The interface language is fixed by hl=zh-tw, and only sl, tl and q change.
        // URLEncoder.encode uses the platform default charset.
        String googleUrl = String.format("https://translate.google.com/?hl=zh-tw&oe=UTF8&sl=%s&tl=%s&q=%s",
                aSrc, aDest, URLEncoder.encode(aKey));
        String googleString = "";

        // run url
        HttpURLConnection client = null;
        try {
            URL url = new URL(googleUrl);
            client = (HttpURLConnection) url.openConnection();
            client.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
            client.setReadTimeout(NETWORK_CONNECT_TIMEOUT);
            client.setRequestMethod("GET");
            // set user agent header
            client.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");

            // 開始連線
            client.connect();

            // 得到輸入流
            InputStream inputStream = client.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer googleStringBuffer = new StringBuffer();
            String str;
            int index_start = -1;
            int index_title_end = -1;
            int index_end = -1;
            while ((str = br.readLine()) != null)
                googleStringBuffer.append(str);

            br.close();

            // The title span is tried first, and the result_box span is used only when no title
            // span exists. The whole page is searched as one joined line.
            index_start = googleStringBuffer.indexOf("<span title=");

            if (index_start == -1) {
                // The return statements inside try still run the finally block, so the connection
                // is disconnected on these early exits too.
                index_start = googleStringBuffer.indexOf("<span id=result_box");
                if (index_start == -1) {
                    return "";
                }
            }

            // Skips past the attributes of the opening span. For example in `<span
            // title="hello">hi</span>` the text starts after the '>' that follows the title value.
            index_title_end = googleStringBuffer.indexOf(">", index_start);
            if (index_title_end == -1) {
                return "";
            }
            // The search ends at the first "</span>" after the opening tag, so a nested span cuts
            // the result at its own closing tag.
            index_end = googleStringBuffer.indexOf("</span>", index_title_end);

            if (index_end == -1)
                return "";

            // For the example above this gives "hi", the text between the tag's '>' and "</span>".
            googleString = googleStringBuffer.substring(index_title_end + 1, index_end);
            googleStringBuffer.delete(0, googleStringBuffer.length());
            // The char array copy gives a String equal to the decoded text.
            googleString = String.valueOf(quickMsString(googleString).toCharArray());
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so it must be caught first for
            // the code to compile. MalformedURLException falls into the IOException catch.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success, on the early "" returns and on exceptions.
            if (client != null) {
                client.disconnect();
            }
        }

        return googleString;
    }
    
    /**
     * Normalises an app code to a Google code. The match ignores case and returns the canonical
     * form, for example "ZH_tw" gives "zh-TW" and "JA" gives "ja". An unmatched code, including
     * "en" itself, gives "en". A null input throws NullPointerException.
     */
    public static String MappingLangForGoogle(String inputLang) {
        // For Online Dic, mapping from our lang to google lang
        String tempLang = "en";

        // Both the hyphen and the underscore forms of the Chinese codes are accepted and always
        // return the hyphen form.
        if (inputLang.equalsIgnoreCase("zh-TW") || inputLang.equalsIgnoreCase("zh_TW")) {
            tempLang = "zh-TW";
        } else if (inputLang.equalsIgnoreCase("zh-CN") || inputLang.equalsIgnoreCase("zh_CN")) {
            tempLang = "zh-CN";
        } else if (inputLang.equalsIgnoreCase("ja")) {
            tempLang = "ja";
        } else if (inputLang.equalsIgnoreCase("ko")) {
            tempLang = "ko";
        } else if (inputLang.equalsIgnoreCase("fr")) {
            tempLang = "fr";
        } else if (inputLang.equalsIgnoreCase("de")) {
            tempLang = "de";
        } else if (inputLang.equalsIgnoreCase("it")) {
            tempLang = "it";
        } else if (inputLang.equalsIgnoreCase("es")) {
            tempLang = "es";
        } else if (inputLang.equalsIgnoreCase("pt")) {
            tempLang = "pt";
        } else if (inputLang.equalsIgnoreCase("no")) {
            tempLang = "no";
        } else if (inputLang.equalsIgnoreCase("fi")) {
            tempLang = "fi";
        } else if (inputLang.equalsIgnoreCase("cs")) {
            tempLang = "cs";
        } else if (inputLang.equalsIgnoreCase("sv")) {
            tempLang = "sv";
        } else if (inputLang.equalsIgnoreCase("af")) {
            tempLang = "af";
        } else if (inputLang.equalsIgnoreCase("sq")) {
            tempLang = "sq";
        } else if (inputLang.equalsIgnoreCase("ar")) {
            tempLang = "ar";
        } else if (inputLang.equalsIgnoreCase("hy")) {
            tempLang = "hy";
        } else if (inputLang.equalsIgnoreCase("az")) {
            tempLang = "az";
        } else if (inputLang.equalsIgnoreCase("eu")) {
            tempLang = "eu";
        } else if (inputLang.equalsIgnoreCase("be")) {
            tempLang = "be";
        } else if (inputLang.equalsIgnoreCase("bn")) {
            tempLang = "bn";
        } else if (inputLang.equalsIgnoreCase("bg")) {
            tempLang = "bg";
        } else if (inputLang.equalsIgnoreCase("ca")) {
            tempLang = "ca";
        } else if (inputLang.equalsIgnoreCase("hr")) {
            tempLang = "hr";
        } else if (inputLang.equalsIgnoreCase("da")) {
            tempLang = "da";
        } else if (inputLang.equalsIgnoreCase("nl")) {
            tempLang = "nl";
        } else if (inputLang.equalsIgnoreCase("et")) {
            tempLang = "et";
        } else if (inputLang.equalsIgnoreCase("tl")) {
            tempLang = "tl";
        } else if (inputLang.equalsIgnoreCase("gl")) {
            tempLang = "gl";
        } else if (inputLang.equalsIgnoreCase("ka")) {
            tempLang = "ka";
        } else if (inputLang.equalsIgnoreCase("el")) {
            tempLang = "el";
        } else if (inputLang.equalsIgnoreCase("gu")) {
            tempLang = "gu";
        } else if (inputLang.equalsIgnoreCase("ht")) {
            tempLang = "ht";
        } else if (inputLang.equalsIgnoreCase("iw")) {
            tempLang = "iw";
        } else if (inputLang.equalsIgnoreCase("hi")) {
            tempLang = "hi";
        } else if (inputLang.equalsIgnoreCase("hu")) {
            tempLang = "hu";
        } else if (inputLang.equalsIgnoreCase("is")) {
            tempLang = "is";
        } else if (inputLang.equalsIgnoreCase("id")) {
            tempLang = "id";
        } else if (inputLang.equalsIgnoreCase("ga")) {
            tempLang = "ga";
        } else if (inputLang.equalsIgnoreCase("kn")) {
            tempLang = "kn";
        } else if (inputLang.equalsIgnoreCase("la")) {
            tempLang = "la";
        } else if (inputLang.equalsIgnoreCase("lv")) {
            tempLang = "lv";
        } else if (inputLang.equalsIgnoreCase("lt")) {
            tempLang = "lt";
        } else if (inputLang.equalsIgnoreCase("mk")) {
            tempLang = "mk";
        } else if (inputLang.equalsIgnoreCase("ms")) {
            tempLang = "ms";
        } else if (inputLang.equalsIgnoreCase("ml")) {
            tempLang = "ml";
        } else if (inputLang.equalsIgnoreCase("mt")) {
            tempLang = "mt";
        } else if (inputLang.equalsIgnoreCase("mr")) {
            tempLang = "mr";
        } else if (inputLang.equalsIgnoreCase("fa")) {
            tempLang = "fa";
        } else if (inputLang.equalsIgnoreCase("pl")) {
            tempLang = "pl";
        } else if (inputLang.equalsIgnoreCase("ro")) {
            tempLang = "ro";
        } else if (inputLang.equalsIgnoreCase("ru")) {
            tempLang = "ru";
        } else if (inputLang.equalsIgnoreCase("sr")) {
            tempLang = "sr";
        } else if (inputLang.equalsIgnoreCase("sk")) {
            tempLang = "sk";
        } else if (inputLang.equalsIgnoreCase("sl")) {
            tempLang = "sl";
        } else if (inputLang.equalsIgnoreCase("sw")) {
            tempLang = "sw";
        } else if (inputLang.equalsIgnoreCase("ta")) {
            tempLang = "ta";
        } else if (inputLang.equalsIgnoreCase("te")) {
            tempLang = "te";
        } else if (inputLang.equalsIgnoreCase("th")) {
            tempLang = "th";
        } else if (inputLang.equalsIgnoreCase("tr")) {
            tempLang = "tr";
        } else if (inputLang.equalsIgnoreCase("uk")) {
            tempLang = "uk";
        } else if (inputLang.equalsIgnoreCase("ur")) {
            tempLang = "ur";
        } else if (inputLang.equalsIgnoreCase("vi")) {
            tempLang = "vi";
        } else if (inputLang.equalsIgnoreCase("cy")) {
            tempLang = "cy";
        } else if (inputLang.equalsIgnoreCase("yi")) {
            tempLang = "yi";
        } else if (inputLang.equalsIgnoreCase("eo")) {
            tempLang = "eo";
        } else if (inputLang.equalsIgnoreCase("jw")) {
            tempLang = "jw";
        } else if (inputLang.equalsIgnoreCase("km")) {
            tempLang = "km";
        } else if (inputLang.equalsIgnoreCase("lo")) {
            tempLang = "lo";
        } else if (inputLang.equalsIgnoreCase("bs")) {
            // Three-letter codes such as "ceb" and "hmn" are matched as whole strings like the
            // two-letter ones.
            tempLang = "bs";
        } else if (inputLang.equalsIgnoreCase("ceb")) {
            tempLang = "ceb";
        } else if (inputLang.equalsIgnoreCase("hmn")) {
            tempLang = "hmn";
        } else if (inputLang.equalsIgnoreCase("mi")) {
            tempLang = "mi";
        } else if (inputLang.equalsIgnoreCase("ne")) {
            tempLang = "ne";
        } else if (inputLang.equalsIgnoreCase("ne")) {
            tempLang = "ne";
        } else if (inputLang.equalsIgnoreCase("ig")) {
            tempLang = "ig";
        } else if (inputLang.equalsIgnoreCase("su")) {
            tempLang = "su";
        } else if (inputLang.equalsIgnoreCase("ny")) {
            tempLang = "ny";
        } else if (inputLang.equalsIgnoreCase("zu")) {
            tempLang = "zu";
        } else if (inputLang.equalsIgnoreCase("kk")) {
            tempLang = "kk";
        } else if (inputLang.equalsIgnoreCase("pa")) {
            tempLang = "pa";
        } else if (inputLang.equalsIgnoreCase("uz")) {
            tempLang = "uz";
        } else if (inputLang.equalsIgnoreCase("so")) {
            tempLang = "so";
        } else if (inputLang.equalsIgnoreCase("mg")) {
            tempLang = "mg";
        } else if (inputLang.equalsIgnoreCase("tg")) {
            tempLang = "tg";
        } else if (inputLang.equalsIgnoreCase("st")) {
            tempLang = "st";
        } else if (inputLang.equalsIgnoreCase("mn")) {
            tempLang = "mn";
        } else if (inputLang.equalsIgnoreCase("ha")) {
            tempLang = "ha";
        } else if (inputLang.equalsIgnoreCase("my")) {
            tempLang = "my";
        } else if (inputLang.equalsIgnoreCase("si")) {
            tempLang = "si";
        } else if (inputLang.equalsIgnoreCase("yo")) {
            tempLang = "yo";
        }

        // tempLang starts as "en", so the result is never null and never an unrecognised code.
        return tempLang;
    }
    
    
}
