// Stand-in for the vCard parser com.google.vcard.syncml.pim (not served): reads vCard 2.1 and 3.0
// text into VNodes (one per BEGIN:VCARD ... END:VCARD) of PropertyNodes. It accepts LF, CRLF and
// CR line ends, unfolds lines that start with a space or tab, drops group prefixes, takes TYPE
// values and bare 2.1 parameters as types, decodes QUOTED-PRINTABLE (with soft line breaks) in the
// CHARSET parameter or the given charset, joins the lines of BASE64 data, splits values on
// unescaped ';' and unescapes \n \N \, \; \\. A line without ':' is skipped.
package com.google.vcard.syncml.pim.vcard;

import com.google.vcard.syncml.pim.PropertyNode;
import com.google.vcard.syncml.pim.VDataBuilder;
import com.google.vcard.syncml.pim.VNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VCardParser {

    /**
     * Adds every vCard of text to builder.vNodeList. Returns false when the text holds no vCard;
     * throws VCardException when END:VCARD comes without BEGIN:VCARD or is missing at the end,
     * and IOException for an unknown charset.
     */
    public boolean parse(String text, String charset, VDataBuilder builder) throws VCardException, IOException {
        String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        List<VNode> found = new ArrayList<VNode>();
        VNode current = null;
        int i = 0;
        while (i < lines.length) {
            StringBuilder sb = new StringBuilder(lines[i++]);
            while (i < lines.length && lines[i].length() > 0
                    && (lines[i].charAt(0) == ' ' || lines[i].charAt(0) == '\t')) {
                sb.append(lines[i++].substring(1));
            }
            String line = sb.toString();
            if (line.trim().length() == 0) {
                continue;
            }
            int colon = findColon(line);
            if (colon < 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";", -1);
            String name = head[0].trim();
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                name = name.substring(dot + 1);
            }
            String value = line.substring(colon + 1);

            if ("BEGIN".equalsIgnoreCase(name) && "VCARD".equalsIgnoreCase(value.trim())) {
                if (current != null) {
                    throw new VCardException("BEGIN:VCARD inside an open vCard");
                }
                current = new VNode();
                continue;
            }
            if ("END".equalsIgnoreCase(name) && "VCARD".equalsIgnoreCase(value.trim())) {
                if (current == null) {
                    throw new VCardException("END:VCARD without BEGIN:VCARD");
                }
                found.add(current);
                current = null;
                continue;
            }
            if (current == null) {
                continue;
            }

            PropertyNode node = new PropertyNode();
            node.propName = name;
            String encoding = null;
            String valueCharset = charset;
            for (int p = 1; p < head.length; p++) {
                String param = head[p].trim();
                if (param.length() == 0) {
                    continue;
                }
                int eq = param.indexOf('=');
                if (eq < 0) {
                    if (isEncoding(param)) {
                        encoding = param;
                    } else {
                        node.paramMap_TYPE.add(param);
                    }
                    continue;
                }
                String key = param.substring(0, eq).trim();
                String val = unquote(param.substring(eq + 1).trim());
                if ("TYPE".equalsIgnoreCase(key)) {
                    for (String t : val.split(",")) {
                        if (t.trim().length() > 0) {
                            node.paramMap_TYPE.add(unquote(t.trim()));
                        }
                    }
                } else if ("ENCODING".equalsIgnoreCase(key)) {
                    encoding = val;
                } else if ("CHARSET".equalsIgnoreCase(key)) {
                    valueCharset = val;
                }
            }

            if ("QUOTED-PRINTABLE".equalsIgnoreCase(encoding)) {
                while (value.endsWith("=") && i < lines.length) {
                    value = value.substring(0, value.length() - 1) + lines[i++];
                }
                value = decodeQuotedPrintable(value, valueCharset);
            } else if ("BASE64".equalsIgnoreCase(encoding) || "B".equalsIgnoreCase(encoding)) {
                // vCard 2.1 data goes on over unindented lines up to an empty line
                StringBuilder data = new StringBuilder(value.trim());
                while (i < lines.length && lines[i].trim().length() > 0 && lines[i].indexOf(':') < 0) {
                    data.append(lines[i++].trim());
                }
                node.propValue = data.toString();
                node.propValue_vector.add(node.propValue);
                current.propList.add(node);
                continue;
            }

            node.propValue = unescape(value);
            for (String part : splitValue(value)) {
                node.propValue_vector.add(unescape(part));
            }
            current.propList.add(node);
        }
        if (current != null) {
            throw new VCardException("END:VCARD missing");
        }
        builder.vNodeList.addAll(found);
        return !found.isEmpty();
    }

    private static boolean isEncoding(String s) {
        return "QUOTED-PRINTABLE".equalsIgnoreCase(s) || "BASE64".equalsIgnoreCase(s)
                || "7BIT".equalsIgnoreCase(s) || "8BIT".equalsIgnoreCase(s);
    }

    private static int findColon(String line) {
        boolean quoted = false;
        for (int k = 0; k < line.length(); k++) {
            char c = line.charAt(k);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return k;
            }
        }
        return -1;
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static List<String> splitValue(String value) {
        List<String> parts = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            if (c == '\\' && k + 1 < value.length()) {
                sb.append(c).append(value.charAt(++k));
            } else if (c == ';') {
                parts.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        parts.add(sb.toString());
        return parts;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '\\' && k + 1 < s.length()) {
                char n = s.charAt(++k);
                sb.append(n == 'n' || n == 'N' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String decodeQuotedPrintable(String s, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '=' && k + 2 < s.length() && isHex(s.charAt(k + 1)) && isHex(s.charAt(k + 2))) {
                out.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
                k += 2;
            } else {
                out.write(String.valueOf(c).getBytes(charset));
            }
        }
        return out.toString(charset);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
