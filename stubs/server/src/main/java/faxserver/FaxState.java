// Stand-in for the fax app's REST server, for local runs and tests: the in-memory state, the seed
// model it is loaded from, and the PDF helpers (PDFBox) that make and read the fax files.
package faxserver;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Everything the server knows. Callers lock on the instance (synchronized) around reads and
 * writes; the maps keep seed order so listings are stable.
 */
final class FaxState {
    static final int INBOX = -1;
    static final int OUTBOX = -2;
    static final int SENT = -3;
    static final int TRASH = -4;

    static final int STATE_DELIVERED = 200;

    // ---- seed model (also the live records where the shapes are the same) ----

    public static class Seed {
        public String _comment;
        public Customer customer;
        public String passwordHelp;
        public List<User> users = new ArrayList<>();
        public List<Location> locations = new ArrayList<>();
        public List<Extension> extensions = new ArrayList<>();
        public List<SeedGroup> groups = new ArrayList<>();
        public List<FaxDid> faxDids = new ArrayList<>();
        public Map<String, List<Option>> options = new HashMap<>();
        public List<Feature> featureCodes = new ArrayList<>();
        public Map<String, List<Integer>> favorites = new HashMap<>();
        public List<SeedFax> faxes = new ArrayList<>();
    }

    public static class Customer {
        public int id;
        public String name;
    }

    public static class User {
        public int id;
        public String email;
        public String password;
        public String firstName, lastName, prefix, title, suffix;
        public String address, address2, city, stateId, zip, countryName, addressType;
        public int status;
        public String statusMessage;
        public boolean mustChangePassword;
        public boolean allowNotNow;
    }

    public static class Location {
        public int id;
        public String name;
        public String prefix;
    }

    public static class Extension {
        public int id;
        public String extension;
        public String callerId;
        public String availabilityStatus;
        public String phoneStatus;
        public Integer userId;
        public int locationId;
        public boolean directoryHide;
        @JsonProperty("framework_hide")
        public boolean frameworkHide;
    }

    public static class SeedGroup {
        public int id;
        public String name;
        public List<Integer> members = new ArrayList<>();
    }

    public static class FaxDid {
        public String did;
        public int userId;
        public Integer locationId;
    }

    public static class Option {
        public String categoryName;
        public String key;
        public String value;
    }

    public static class Feature {
        public String feature;
        public String code;
    }

    public static class SeedFax {
        public int id;
        public String fromDid;
        public String toDid;
        public int pages = 1;
        public String time;
        public int workflowStateId = STATE_DELIVERED;
        public String workflowDescription;
        public List<String> text = new ArrayList<>();
        public Map<String, Integer> folders = new HashMap<>();
    }

    /** One fax job. The same job shows in the sender's and the recipient's folders. */
    static final class Fax {
        int id;
        String callerId;
        String termDid;
        Integer fromUserId;
        Integer toUserId;
        int pageCount;
        long timestamp;
        String fileName;
        int workflowStateId;
        String workflowDescription;
        byte[] pdf;
        Map<String, String> coverPage = new LinkedHashMap<>();
    }

    /** A fax as seen by one user: which folder of theirs it sits in. */
    static final class Placement {
        final int userId;
        final int faxId;
        int folderId;

        Placement(int userId, int faxId, int folderId) {
            this.userId = userId;
            this.faxId = faxId;
            this.folderId = folderId;
        }
    }

    /** A registered push device, keyed by application + deviceId. */
    static final class Device {
        int userId;
        String deviceToken;
        String deviceId;
        String application;
        String service;
        String options;
    }

    // ---- live state ----

    Customer customer;
    String passwordHelp;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Location> locations = new LinkedHashMap<>();
    final List<Extension> extensions = new ArrayList<>();
    final Map<Integer, SeedGroup> groups = new LinkedHashMap<>();
    final List<FaxDid> faxDids = new ArrayList<>();
    final Map<Integer, Map<String, Option>> options = new HashMap<>();
    final List<Feature> featureCodes = new ArrayList<>();
    final Map<Integer, LinkedHashSet<Integer>> favorites = new HashMap<>();
    final Map<Integer, Fax> faxes = new LinkedHashMap<>();
    final List<Placement> placements = new ArrayList<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    /** session token -> user id, from sign-in */
    final Map<String, Integer> sessions = new HashMap<>();
    /** fax token -> user id, from /users/{id}/fax/token; each is good for one send */
    final Map<String, Integer> faxTokens = new HashMap<>();
    int nextFaxId = 1;

    private final SecureRandom random = new SecureRandom();

    static FaxState load(InputStream seedJson) throws IOException {
        Seed seed = new ObjectMapper().readValue(seedJson, Seed.class);
        FaxState s = new FaxState();
        if (seed.customer == null) {
            throw new IOException("seed has no customer");
        }
        s.customer = seed.customer;
        s.passwordHelp = seed.passwordHelp != null ? seed.passwordHelp : "";
        for (User u : seed.users) s.users.put(u.id, u);
        for (Location l : seed.locations) s.locations.put(l.id, l);
        s.extensions.addAll(seed.extensions);
        for (SeedGroup g : seed.groups) s.groups.put(g.id, g);
        s.faxDids.addAll(seed.faxDids);
        for (Map.Entry<String, List<Option>> e : seed.options.entrySet()) {
            Map<String, Option> map = s.optionsOf(Integer.parseInt(e.getKey()));
            for (Option o : e.getValue()) map.put(o.key, o);
        }
        s.featureCodes.addAll(seed.featureCodes);
        for (Map.Entry<String, List<Integer>> e : seed.favorites.entrySet()) {
            s.favoritesOf(Integer.parseInt(e.getKey())).addAll(e.getValue());
        }
        for (SeedFax sf : seed.faxes) {
            Fax f = new Fax();
            f.id = sf.id;
            f.callerId = normalizeDid(sf.fromDid);
            f.termDid = normalizeDid(sf.toDid);
            f.fromUserId = s.didOwner(f.callerId);
            f.toUserId = s.didOwner(f.termDid);
            f.timestamp = sf.time != null ? Instant.parse(sf.time).toEpochMilli() : System.currentTimeMillis();
            f.fileName = fileName(f.timestamp, f.id);
            f.workflowStateId = sf.workflowStateId;
            f.workflowDescription = sf.workflowDescription;
            f.pdf = s.makeFaxPdf(f, sf.text, Math.max(1, sf.pages));
            f.pageCount = pageCount(f.pdf);
            s.faxes.put(f.id, f);
            for (Map.Entry<String, Integer> p : sf.folders.entrySet()) {
                s.placements.add(new Placement(Integer.parseInt(p.getKey()), f.id, p.getValue()));
            }
            s.nextFaxId = Math.max(s.nextFaxId, f.id + 1);
        }
        return s;
    }

    // ---- lookups ----

    synchronized User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    synchronized Integer didOwner(String did) {
        String n = normalizeDid(did);
        for (FaxDid d : faxDids) {
            if (normalizeDid(d.did).equals(n)) return d.userId;
        }
        return null;
    }

    synchronized Map<String, Option> optionsOf(int userId) {
        return options.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    synchronized LinkedHashSet<Integer> favoritesOf(int userId) {
        return favorites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    synchronized Placement placement(int userId, int faxId, int folderId) {
        for (Placement p : placements) {
            if (p.userId == userId && p.faxId == faxId && p.folderId == folderId) return p;
        }
        return null;
    }

    /** True when the fax shows in any folder of the user. */
    synchronized boolean canSee(int userId, int faxId) {
        for (Placement p : placements) {
            if (p.userId == userId && p.faxId == faxId) return true;
        }
        return false;
    }

    // ---- tokens ----

    synchronized String newSession(int userId) {
        String token = randomToken();
        sessions.put(token, userId);
        return token;
    }

    synchronized String newFaxToken(int userId) {
        String token = randomToken();
        faxTokens.put(token, userId);
        return token;
    }

    /** Uses up a fax token; true when it was issued to this user and not used before. */
    synchronized boolean takeFaxToken(int userId, String token) {
        Integer owner = token != null ? faxTokens.get(token) : null;
        if (owner == null || owner != userId) return false;
        faxTokens.remove(token);
        return true;
    }

    private String randomToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        return hex(b);
    }

    // ---- faxes ----

    /**
     * Sends one fax job per recipient number: the sender gets it in Sent, and a user who owns the
     * number gets it in the Inbox. Returns the new jobs.
     */
    synchronized List<Fax> send(int senderId, String orgDid, List<String> termDids, byte[] pdf,
                                Map<String, String> coverPage) throws IOException {
        int pages = pageCount(pdf);
        List<Fax> sent = new ArrayList<>();
        for (String term : termDids) {
            Fax f = new Fax();
            f.id = nextFaxId++;
            f.callerId = normalizeDid(orgDid);
            f.termDid = normalizeDid(term);
            f.fromUserId = senderId;
            f.toUserId = didOwner(f.termDid);
            f.pageCount = pages;
            f.timestamp = System.currentTimeMillis();
            f.fileName = fileName(f.timestamp, f.id);
            f.workflowStateId = STATE_DELIVERED;
            f.workflowDescription = "Delivered";
            f.pdf = pdf;
            f.coverPage.putAll(coverPage);
            faxes.put(f.id, f);
            placements.add(new Placement(senderId, f.id, SENT));
            if (f.toUserId != null) {
                placements.add(new Placement(f.toUserId, f.id, INBOX));
            }
            sent.add(f);
        }
        return sent;
    }

    /** Moves a fax between the user's folders; false when it is not in fromFolder. */
    synchronized boolean move(int userId, int faxId, int fromFolder, int toFolder) {
        Placement p = placement(userId, faxId, fromFolder);
        if (p == null) return false;
        if (fromFolder != toFolder && placement(userId, faxId, toFolder) != null) {
            placements.remove(p);
        } else {
            p.folderId = toFolder;
        }
        return true;
    }

    synchronized List<Fax> folder(int userId, int folderId) {
        List<Fax> list = new ArrayList<>();
        for (Placement p : placements) {
            if (p.userId == userId && p.folderId == folderId) list.add(faxes.get(p.faxId));
        }
        list.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        return list;
    }

    // ---- helpers ----

    static boolean isFolder(int id) {
        return id == INBOX || id == OUTBOX || id == SENT || id == TRASH;
    }

    /** Digits only, and a leading US country code 1 dropped from 11-digit numbers. */
    static String normalizeDid(String did) {
        if (did == null) return "";
        String d = did.replaceAll("[^0-9]", "");
        if (d.length() == 11 && d.startsWith("1")) d = d.substring(1);
        return d;
    }

    static String sha1(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String fileName(long timestamp, int id) {
        return DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochMilli(timestamp)) + "_" + id + ".pdf";
    }

    private String displayName(Integer userId) {
        User u = userId != null ? users.get(userId) : null;
        return u != null ? " (" + u.firstName + " " + u.lastName + ")" : "";
    }

    /** A letter-size PDF with a fax header and the seed text on each page. */
    private byte[] makeFaxPdf(Fax f, List<String> text, int pages) throws IOException {
        String date = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm 'UTC'").withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochMilli(f.timestamp));
        try (PDDocument doc = new PDDocument()) {
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA_BOLD, 20);
                    cs.setLeading(18);
                    cs.newLineAtOffset(72, 700);
                    cs.showText("FAX " + f.id);
                    cs.newLine();
                    cs.newLine();
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    List<String> lines = new ArrayList<>();
                    lines.add("From: " + f.callerId + displayName(f.fromUserId));
                    lines.add("To: " + f.termDid + displayName(f.toUserId));
                    lines.add("Date: " + date);
                    lines.add("Page " + i + " of " + pages);
                    lines.add("");
                    lines.addAll(text);
                    for (String line : lines) {
                        cs.showText(line.replaceAll("[^\\x20-\\x7e]", "?"));
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Number of pages; IOException when the bytes are not a readable PDF with pages. */
    static int pageCount(byte[] pdf) throws IOException {
        try (PDDocument doc = PDDocument.load(pdf)) {
            int n = doc.getNumberOfPages();
            if (n < 1) throw new IOException("PDF has no pages");
            return n;
        }
    }

    /** The first page as a PNG image, at 96 dpi. */
    static byte[] firstPagePng(byte[] pdf) throws IOException {
        try (PDDocument doc = PDDocument.load(pdf)) {
            BufferedImage image = new PDFRenderer(doc).renderImageWithDPI(0, 96, ImageType.RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
    }
}
