// Stand-in for the fax app's REST server, for local runs and tests: a small parser for the
// multipart/form-data bodies the app sends (OkHttp 3 MultipartBody, whose parts carry
// Content-Disposition: form-data; name="..."[; filename="..."]). As a server's form parser, it
// reads no form fields from other multipart types such as multipart/mixed.
package faxserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Multipart {
    private Multipart() {}

    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static boolean isFormData(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data");
    }

    /** Parts by name, in body order; a repeated name keeps its first part. */
    static Map<String, Part> parse(String contentType, byte[] body) throws IOException {
        String boundary = param(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) {
            throw new IOException("multipart body without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) throw new IOException("multipart boundary not found");
        pos += delimiter.length;
        while (true) {
            if (startsWith(body, pos, "--")) return parts; // closing delimiter
            int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (lineEnd < 0) throw new IOException("truncated multipart body");
            int start = lineEnd + 2;
            int end = indexOf(body, nextDelimiter, start);
            if (end < 0) throw new IOException("multipart body without closing boundary");

            Part part = readPart(body, start, end);
            if (part.name != null && !parts.containsKey(part.name)) {
                parts.put(part.name, part);
            }
            pos = end + nextDelimiter.length;
        }
    }

    private static Part readPart(byte[] body, int start, int end) {
        int headersEnd;
        int dataStart;
        if (startsWith(body, start, "\r\n")) { // no headers at all
            headersEnd = start;
            dataStart = start + 2;
        } else {
            headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > end) {
                headersEnd = end;
                dataStart = end;
            } else {
                dataStart = headersEnd + 4;
            }
        }
        String name = null, filename = null, type = null;
        String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                name = param(value, "name");
                filename = param(value, "filename");
            } else if (key.equals("content-type")) {
                type = value;
            }
        }
        byte[] data = new byte[end - dataStart];
        System.arraycopy(body, dataStart, data, 0, data.length);
        return new Part(name, filename, type, data);
    }

    /**
     * A parameter of a header value such as form-data; name="x" or multipart/mixed; boundary=y.
     * Quoted values may hold ';'. OkHttp escapes '"', CR and LF in quoted names as %22, %0D, %0A.
     */
    static String param(String header, String wanted) {
        if (header == null) return null;
        int i = header.indexOf(';');
        while (i >= 0 && i < header.length()) {
            i++;
            while (i < header.length() && header.charAt(i) == ' ') i++;
            int eq = header.indexOf('=', i);
            if (eq < 0) return null;
            String key = header.substring(i, eq).trim();
            int j = eq + 1;
            String value;
            if (j < header.length() && header.charAt(j) == '"') {
                StringBuilder sb = new StringBuilder();
                j++;
                while (j < header.length() && header.charAt(j) != '"') {
                    char c = header.charAt(j);
                    if (c == '\\' && j + 1 < header.length()) c = header.charAt(++j);
                    sb.append(c);
                    j++;
                }
                value = sb.toString().replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
                i = header.indexOf(';', j);
            } else {
                int semi = header.indexOf(';', j);
                value = (semi < 0 ? header.substring(j) : header.substring(j, semi)).trim();
                i = semi;
            }
            if (key.equalsIgnoreCase(wanted)) return value;
        }
        return null;
    }

    private static boolean startsWith(byte[] data, int pos, String ascii) {
        if (pos + ascii.length() > data.length) return false;
        for (int k = 0; k < ascii.length(); k++) {
            if (data[pos + k] != ascii.charAt(k)) return false;
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
