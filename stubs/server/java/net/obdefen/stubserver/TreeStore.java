/*
 * Family-tree part of the replacement server (see StubServer): trees per user and treeNo with their
 * settings, persons, spouses, events, links between persons of different users, the timeline, person
 * search, uploaded images and files, and the PDF/JPEG stand-in for the tree renderer. All in memory.
 * A tree is named by its own id ("userId" in the app): the user's id for treeNo 0, a new id for each
 * tree added with insertFamilyTreeMulti. Persons carry that id as createdUserId.
 */
package net.obdefen.stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static net.obdefen.stubserver.StubServer.FAIL;
import static net.obdefen.stubserver.StubServer.json;
import static net.obdefen.stubserver.StubServer.map;
import static net.obdefen.stubserver.StubServer.num;
import static net.obdefen.stubserver.StubServer.text;

class TreeStore {

    static final String[] PARENTS = {"fatherId", "motherId", "realFatherId", "realMotherId"};
    static final String OK = "{\"result\":\"success\"}";
    private static final String[] EVENT_NAMES = {"", "入学", "卒業", "就職", "退職", "結婚", "離婚"};

    private final StubServer s;
    final Map<Integer, Tree> trees = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> persons = new LinkedHashMap<>();
    final List<int[]> spouses = new ArrayList<>();                     // husbandId, wifeId, createdUserId, tree
    final Map<Integer, List<Map<String, Object>>> events = new HashMap<>();
    final List<Map<String, Object>> links = new ArrayList<>();         // fromPersonId, toPersonId, stateFlg
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    static class Tree {
        int id, master, treeNo;
        Map<String, Object> settings;
        final Map<Object, int[]> linkedAt = new HashMap<>();   // personId of another tree -> {x, y} as this tree shows it
    }

    TreeStore(StubServer s) {
        this.s = s;
    }

    void create(int id, int master, int treeNo, String myoji) {
        Tree t = new Tree();
        t.id = id;
        t.master = master;
        t.treeNo = treeNo;
        t.settings = map("myoji", myoji, "memo", "", "horizontal", "0", "bgcolorId", "0", "paperId", "0", "filename", "");
        trees.put(id, t);
    }

    /** The account owning the tree with this id, 0 if none. */
    int master(int treeId) {
        Tree t = trees.get(treeId);
        return t == null ? 0 : t.master;
    }

    int countMyoji(String myoji) {
        int n = 0;
        for (Map<String, Object> p : persons.values()) {
            if (p.get("delFlg").equals("0") && p.get("myojiKanji").equals(myoji)) n++;
        }
        return n;
    }

    /** Writes go to the session user's tree named by selectedUserId, else to the user's default tree. */
    private Tree target(StubServer.Req r) {
        if (r.user == null) return null;
        int sel = r.i("selectedUserId");
        Tree t = trees.get(sel != 0 ? sel : r.user.id);
        return t != null && t.master == r.user.id ? t : null;
    }

    private Map<String, Object> alive(Object id) {
        Map<String, Object> p = id instanceof Integer ? persons.get(id) : null;
        return p != null && p.get("delFlg").equals("0") ? p : null;
    }

    private Map<String, Object> own(Tree t, int id) {
        Map<String, Object> p = alive(id);
        return t != null && p != null && (int) p.get("createdUserId") == t.id ? p : null;
    }

    private static int i(Map<String, Object> p, String k) {
        return p.get(k) instanceof Integer ? (Integer) p.get(k) : 0;
    }

    /** A person id, or "" for none. */
    private static Object id(String v) {
        int n = num(v, 0);
        return n == 0 ? "" : n;
    }

    private static String name(Map<String, Object> p) {
        return p.get("myojiKanji").equals("不明") ? p.get("namae").toString() : p.get("myojiKanji") + " " + p.get("namae");
    }

    private Map<String, Object> view(Map<String, Object> p) {
        Map<String, Object> v = new LinkedHashMap<>(p);
        v.put("fatherIdForView", alive(p.get("fatherId")) == null ? "" : p.get("fatherId"));
        v.put("motherIdForView", alive(p.get("motherId")) == null ? "" : p.get("motherId"));
        return v;
    }

    private List<Map<String, Object>> personsOf(Tree t) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : persons.values()) {
            if (p.get("delFlg").equals("0") && (int) p.get("createdUserId") == t.id) list.add(view(p));
        }
        return list;
    }

    private String store(Map<String, byte[]> into, String prefix, byte[] b, String fileName) {
        String ext = fileName == null ? "" : fileName.replaceAll(".*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        String n = prefix + "_" + (++s.seq) + (ext.isEmpty() ? ".jpg" : ext);
        into.put(n, b);
        return n;
    }

    private void image(Map<String, Object> m, StubServer.Req r, String key, String part, String delete) {
        if (r.p(delete).equals("1")) m.put(key, "");
        byte[] b = r.file(part);
        if (b != null) m.put(key, store(images, "p" + m.get("personId"), b, r.fileNames.get(part)));
    }

    StubServer.Out route(StubServer.Req r, String page) throws IOException {
        Tree t;
        switch (page) {
            case "familyTreePersons3JSON.htm":
            case "familyTreePersons2JSON.htm":
                t = trees.get(r.i("createdUserId"));
                return t == null ? text(FAIL) : json(map("list", personsOf(t)));
            case "familyTreePersons4JSON.htm":
                t = trees.get(r.i("createdUserId"));
                return t == null ? text(FAIL) : json(map("list", linkedPersons(target(r), t)));
            case "familyTreePersonJSON.htm":
                Map<String, Object> p = alive(r.i("personId"));
                return p == null ? text(FAIL) : json(view(p));
            case "familyTreeLinkJSON.htm": return json(map("list", links(r)));
            case "familyTreeSpouseJSON.htm":
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int[] sp : spouses) {
                    if (sp[3] == r.i("createdUserId")) rows.add(map("husbandId", sp[0], "wifeId", sp[1], "createdUserId", sp[2]));
                }
                return json(map("list", rows));
            case "familyTreeSettingsJSON.htm":
                t = trees.get(r.i("userId"));
                return t == null ? text("fail") : json(t.settings);
            case "familyTreeMultiJSON.htm":
                List<Map<String, Object>> multi = new ArrayList<>();
                for (Tree m : trees.values()) {
                    if (m.master == r.i("masterUserId")) multi.add(map("myoji", m.settings.get("myoji"), "treeNo", m.treeNo, "userId", m.id));
                }
                return multi.isEmpty() ? text(FAIL) : json(map("list", multi));
            case "familyTreePersonEventJSON.htm":
                List<Map<String, Object>> ev = new ArrayList<>(events.getOrDefault(r.i("personId"), new ArrayList<>()));
                ev.sort(Comparator.comparingInt((Map<String, Object> e) -> i(e, "eventYear") * 10000 + i(e, "eventMonth") * 100 + i(e, "eventDay")));
                return json(map("list", ev));
            case "timelineJSON.htm":
                t = target(r);
                return t == null ? text(FAIL) : json(timeline(t));
            case "searchPersonJSON.htm": return search(r);
            case "insertFamilyTreeMulti.htm":
                StubServer.User u = s.login(r);
                if (u == null || !s.premium(u, false) || r.p("myoji").trim().isEmpty()) return text("fail");
                int no = 0;
                for (Tree m : trees.values()) {
                    if (m.master == u.id) no = Math.max(no, m.treeNo);
                }
                create(++s.seq, u.id, no + 1, r.p("myoji").trim());
                return text("success");
            case "insertMultiplePersonPosition.htm": return positions(r);
            case "insertPerson.htm": return insertPerson(r);
            case "updatePerson.htm": return updatePerson(r);
            case "insertPersonEvent.htm":
            case "updatePersonEvent.htm": return event(r, page.startsWith("insert"));
            case "registPersonRelations.htm": return relations(r);
            case "updatePersonLink.htm": return updateLink(r);
            case "insertFamilyTreeSettingsNippon.htm": return settings(r);
            case "familyTreePDF.htm": return pdf(r);
            default: return StubServer.file(null, page);
        }
    }

    // ---------------------------------------------------------------- persons

    private void fields(Map<String, Object> p, StubServer.Req r) {
        p.put("myojiKanji", r.p("myojiKanji").trim().isEmpty() ? "不明" : r.p("myojiKanji"));
        for (String k : new String[]{"oldMyojiKanji", "namae", "relationship", "comments", "job", "birthAddress", "birthCountry"}) {
            p.put(k, r.p(k));
        }
        p.put("sex", r.p("sex").equals("1") ? "1" : "0");
        p.put("privateFlg", r.p("private").equals("1") ? "1" : "0");
        p.put("adoptedFlg", r.p("adopted").equals("1") ? "1" : "0");
        p.put("birthYear", num(r.p("birthYear"), 1));
        p.put("birthMonth", num(r.p("birthMonth"), 0));
        p.put("birthDay", num(r.p("birthDay"), 0));
        for (String k : new String[]{"deathYear", "deathMonth", "deathDay"}) p.put(k, id(r.p(k)));
        p.put("birthPrefecture", num(r.p("birthPrefecture"), 0));
        for (String k : PARENTS) p.put(k, alive(id(r.p(k))) == null ? "" : id(r.p(k)));
    }

    private Map<String, Object> newPerson(Tree t, int id, StubServer.Req r) {
        Map<String, Object> p = map("personId", id, "createdUserId", t.id, "x", 0, "y", 0, "ownFlg", r.p("own").equals("1") ? "1" : "0", "delFlg", "0");
        fields(p, r);
        p.put("image1", "");
        p.put("image3", "");
        image(p, r, "image1", "inputFile1", "");
        image(p, r, "image3", "inputFile3", "");
        return p;
    }

    private boolean taken(Tree t, int x, int y) {
        for (Map<String, Object> p : personsOf(t)) {
            if (i(p, "y") == y && Math.abs(i(p, "x") - x) < 2) return true;
        }
        for (int[] at : t.linkedAt.values()) {
            if (at[1] == y && Math.abs(at[0] - x) < 2) return true;
        }
        return false;
    }

    /** Places a new person beside its anchor on the first free cell (a person is two columns wide). */
    private void place(Tree t, Map<String, Object> p, Map<String, Object> anchor, String relation) {
        int x = anchor == null ? 0 : i(anchor, "x");
        int y = anchor == null ? 0 : i(anchor, "y");
        if (anchor != null) {
            switch (relation) {
                case "father": case "realFather": y--; break;
                case "mother": case "realMother": y--; x += 2; break;
                case "child": y++; break;
                default: x += 2;
            }
        }
        while (taken(t, x, y)) x += 2;
        if (y < 0) {
            for (Map<String, Object> q : persons.values()) { // the tree moves down a row
                if ((int) q.get("createdUserId") == t.id) q.put("y", i(q, "y") + 1);
            }
            for (int[] at : t.linkedAt.values()) at[1]++;
            y = 0;
        }
        p.put("x", x);
        p.put("y", y);
    }

    private void addSpouse(Tree t, Map<String, Object> a, Map<String, Object> b, int creator) {
        int h = (int) (a.get("sex").equals("0") ? a : b).get("personId");
        int w = (int) (a.get("sex").equals("0") ? b : a).get("personId");
        for (int[] sp : spouses) {
            if (sp[0] == h && sp[1] == w) return;
        }
        spouses.add(new int[]{h, w, creator, t.id});
    }

    private StubServer.Out insertPerson(StubServer.Req r) {
        Tree t = target(r);
        if (t == null) return text(FAIL);
        Map<String, Object> p;
        if (r.p("undo").equals("undo")) {
            // undo of a delete: the record is revived under its old id with the sent data at the sent position
            int id = r.i("personId");
            p = persons.get(id);
            if (p == null && id > 0 && id <= s.seq) persons.put(id, p = newPerson(t, id, r));
            if (p == null || (int) p.get("createdUserId") != t.id) return text(FAIL);
            p.put("delFlg", "0");
            p.put("ownFlg", r.p("own").equals("1") ? "1" : "0");
            fields(p, r);
            p.put("x", r.i("x"));
            p.put("y", r.i("y"));
        } else {
            p = newPerson(t, ++s.seq, r);
            String relation = r.p("relation");
            Map<String, Object> anchor = own(t, r.i("selectedPersonId"));
            if (anchor != null && relation.matches("father|mother|realFather|realMother")) anchor.put(relation + "Id", p.get("personId"));
            if (anchor != null && relation.equals("spouse")) addSpouse(t, anchor, p, r.user.id);
            place(t, p, anchor, relation);
            persons.put((int) p.get("personId"), p);
        }
        findLinks(p);
        return json(map("personId", p.get("personId")));
    }

    private StubServer.Out updatePerson(StubServer.Req r) {
        Map<String, Object> p = own(target(r), r.i("personId"));
        boolean delete = r.p("delFlg").equals("1");
        if (p == null) return text(FAIL);
        if (delete) {
            p.put("delFlg", "1");
            for (Map<String, Object> q : persons.values()) {
                for (String k : PARENTS) {
                    if (p.get("personId").equals(q.get(k))) q.put(k, "");
                }
            }
            spouses.removeIf(sp -> sp[0] == (int) p.get("personId") || sp[1] == (int) p.get("personId"));
            return text("{\"result\":\"deleted\"}");
        }
        fields(p, r);
        image(p, r, "image1", "inputFileUpdate1", "image1Delete");
        image(p, r, "image3", "inputFileUpdate3", "image3Delete");
        findLinks(p);
        return text(OK);
    }

    private StubServer.Out positions(StubServer.Req r) {
        Tree t = target(r);
        if (t == null) return text(FAIL);
        Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(r.p("json"));
        while (m.find()) {
            Map<String, String> o = new HashMap<>();
            Matcher kv = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?(-?\\d*)\"?").matcher(m.group(1));
            while (kv.find()) o.put(kv.group(1), kv.group(2));
            // persons of this tree move; persons shown from linked trees are kept where this tree shows them
            int id = num(o.get("personId"), 0);
            Map<String, Object> p = own(t, id);
            if (p != null) {
                p.put("x", num(o.get("x"), 0));
                p.put("y", num(o.get("y"), 0));
            } else if (alive(id) != null) {
                t.linkedAt.put(id, new int[]{num(o.get("x"), 0), num(o.get("y"), 0)});
            }
        }
        return text(OK);
    }

    /** Sets a person's parents and spouses; the undo variant only adds what it names. */
    private StubServer.Out relations(StubServer.Req r) {
        Tree t = target(r);
        Map<String, Object> p = own(t, r.i("selectedPersonId"));
        if (p == null) return text(FAIL);
        boolean undo = r.p("undo").equals("undo");
        String[] parts = {"father", "mother", "realFather", "realMother"};
        for (int k = 0; k < 4; k++) {
            Object v = alive(id(r.p(parts[k]))) == null ? "" : id(r.p(parts[k]));
            if (!undo || !v.equals("")) p.put(PARENTS[k], v);
        }
        int pid = (int) p.get("personId");
        if (!undo) spouses.removeIf(sp -> sp[3] == t.id && (sp[0] == pid || sp[1] == pid));
        for (String other : r.p("spouse").split(",")) {
            Map<String, Object> q = alive(num(other, 0));
            if (q != null && q != p) addSpouse(t, p, q, r.user.id);
        }
        return text(OK);
    }

    private StubServer.Out event(StubServer.Req r, boolean insert) {
        Tree t = target(r);
        Map<String, Object> p = own(t, r.i("personId"));
        if (p == null) return text(FAIL);
        List<Map<String, Object>> list = events.computeIfAbsent((int) p.get("personId"), k -> new ArrayList<>());
        Map<String, Object> e = null;
        int branchNo = 0;
        for (Map<String, Object> x : list) {
            branchNo = Math.max(branchNo, i(x, "branchNo"));
            if (!insert && i(x, "branchNo") == r.i("branchNo")) e = x;
        }
        if (insert) {
            e = map("personId", p.get("personId"), "branchNo", branchNo + 1, "image1", "");
            list.add(e);
        } else if (e == null) {
            return text(FAIL);
        } else if (r.p("delFlg").equals("1")) {
            list.remove(e);
            return text(OK);
        }
        e.put("eventKind", r.p("eventKind"));
        e.put("eventName", r.p("eventName"));
        for (String k : new String[]{"eventYear", "eventMonth", "eventDay"}) e.put(k, num(r.p(k), 0));
        e.put("spouseId", id(r.p("spouse")));
        e.put("comments", r.p("comments"));
        e.put("privateFlg", r.p("private").equals("1") ? "1" : "0");
        image(e, r, "image1", insert ? "inputFileEvent1" : "inputFileUpdateEvent1", "image1Delete");
        return text(OK);
    }

    private StubServer.Out settings(StubServer.Req r) {
        Tree t = target(r);
        if (t == null) return text(FAIL);
        for (String k : new String[]{"myoji", "memo", "horizontal", "bgcolorId", "paperId"}) {
            if (r.has(k)) t.settings.put(k, r.p(k));
        }
        if (r.p("del").equals("1")) {
            files.remove(t.settings.get("filename").toString());
            t.settings.put("filename", "");
        }
        byte[] b = r.file("inputFile1");
        if (b != null && s.premium(r.user, false)) {
            files.remove(t.settings.get("filename").toString());
            t.settings.put("filename", store(files, "file" + t.id, b, r.fileNames.get("inputFile1")));
        }
        return text(OK);
    }

    // ---------------------------------------------------------------- links between users

    /** Offers a link (stateFlg "0") both ways to each person of another user's tree with the same name and birth year. */
    private void findLinks(Map<String, Object> p) {
        if (p.get("myojiKanji").equals("不明") || p.get("namae").toString().isEmpty() || i(p, "birthYear") <= 1
                || p.get("privateFlg").equals("1")) return;
        int master = master((int) p.get("createdUserId"));
        for (Map<String, Object> q : persons.values()) {
            if (q.get("delFlg").equals("0") && q.get("privateFlg").equals("0") && master((int) q.get("createdUserId")) != master
                    && q.get("myojiKanji").equals(p.get("myojiKanji")) && q.get("namae").equals(p.get("namae"))
                    && i(q, "birthYear") == i(p, "birthYear")) {
                addLink(p, q);
                addLink(q, p);
            }
        }
    }

    private void addLink(Map<String, Object> from, Map<String, Object> to) {
        for (Map<String, Object> l : links) {
            if (l.get("fromPersonId").equals(from.get("personId")) && l.get("toPersonId").equals(to.get("personId"))) return;
        }
        links.add(map("fromPersonId", from.get("personId"), "toPersonId", to.get("personId"), "stateFlg", "0"));
    }

    private List<Map<String, Object>> links(StubServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> ids = r.params.getOrDefault("personId", new ArrayList<>());
        for (Map<String, Object> l : links) {
            Map<String, Object> to = alive(l.get("toPersonId"));
            if (to != null && alive(l.get("fromPersonId")) != null && ids.contains(l.get("fromPersonId").toString())) {
                Map<String, Object> row = new LinkedHashMap<>(l);
                row.put("createdUserId", to.get("createdUserId"));
                for (String k : new String[]{"birthPrefecture", "myojiKanji", "oldMyojiKanji", "namae"}) row.put(k, to.get(k));
                list.add(row);
            }
        }
        return list;
    }

    /**
     * A linked tree's persons where the viewing tree shows them: at the cells it last sent for them, else (kept from then on)
     * beside the viewer's cards, shifted past the rightmost cell of its own and already placed linked persons.
     */
    private List<Map<String, Object>> linkedPersons(Tree viewer, Tree t) {
        List<Map<String, Object>> list = personsOf(t);
        if (viewer == null || viewer == t) return list;
        int right = -2, left = Integer.MAX_VALUE;
        for (Map<String, Object> p : personsOf(viewer)) right = Math.max(right, i(p, "x"));
        for (int[] at : viewer.linkedAt.values()) right = Math.max(right, at[0]);
        for (Map<String, Object> p : list) {
            if (!viewer.linkedAt.containsKey(p.get("personId"))) left = Math.min(left, i(p, "x"));
        }
        int shift = right + 2 - left;
        for (Map<String, Object> p : list) {
            int[] at = viewer.linkedAt.computeIfAbsent(p.get("personId"), k -> new int[]{i(p, "x") + shift, i(p, "y")});
            p.put("x", at[0]);
            p.put("y", at[1]);
        }
        return list;
    }

    private StubServer.Out updateLink(StubServer.Req r) {
        for (Map<String, Object> l : links) {
            Map<String, Object> from = alive(l.get("fromPersonId"));
            if (from != null && r.user != null && master((int) from.get("createdUserId")) == r.user.id
                    && l.get("fromPersonId").equals(r.i("fromPersonId")) && l.get("toPersonId").equals(r.i("toPersonId"))
                    && r.p("stateFlg").matches("[019]")) {
                l.put("stateFlg", r.p("stateFlg"));
                return text(OK);
            }
        }
        return text(FAIL);
    }

    // ---------------------------------------------------------------- timeline and search

    private static String date(int y, int m, int d) {
        return String.format("%04d-%02d-%02d", Math.max(y, 1), Math.max(m, 1), Math.max(d, 1));
    }

    private List<Map<String, Object>> timeline(Tree t) {
        List<Map<String, Object>> ps = personsOf(t);
        ps.sort(Comparator.comparingInt((Map<String, Object> p) -> i(p, "birthYear") * 10000 + i(p, "birthMonth") * 100 + i(p, "birthDay")));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : ps) {
            List<Map<String, Object>> ev = new ArrayList<>();
            ev.add(map("startdate", date(i(p, "birthYear"), i(p, "birthMonth"), i(p, "birthDay")), "title", "誕生"));
            List<Map<String, Object>> own = new ArrayList<>(events.getOrDefault((int) p.get("personId"), new ArrayList<>()));
            own.sort(Comparator.comparingInt((Map<String, Object> e) -> i(e, "eventYear") * 10000 + i(e, "eventMonth") * 100 + i(e, "eventDay")));
            for (Map<String, Object> e : own) {
                int kind = num(e.get("eventKind").toString(), 99);
                String title = e.get("eventName").toString().isEmpty() && kind < EVENT_NAMES.length ? EVENT_NAMES[kind] : e.get("eventName").toString();
                if (i(e, "eventYear") > 1) ev.add(map("startdate", date(i(e, "eventYear"), i(e, "eventMonth"), i(e, "eventDay")), "title", title));
            }
            ev.add(i(p, "deathYear") > 1 ? map("startdate", date(i(p, "deathYear"), i(p, "deathMonth"), i(p, "deathDay")), "title", "死去")
                    : map("startdate", "today", "title", ""));
            rows.add(map("id", "familyTimeline-" + p.get("personId"), "title", name(p), "sex", p.get("sex"), "events", ev));
        }
        return rows;
    }

    private StubServer.Out search(StubServer.Req r) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : persons.values()) {
            boolean match = p.get("delFlg").equals("0") && p.get("privateFlg").equals("0");
            for (String k : new String[]{"myojiKanji", "oldMyojiKanji", "namae"}) {
                match &= !r.has(k) || r.p(k).equals(p.get(k));
            }
            for (String k : new String[]{"birthYear", "birthMonth", "birthDay", "deathYear", "deathMonth", "deathDay", "birthPrefecture"}) {
                match &= !r.has(k) || (p.get(k) instanceof Integer && num(r.p(k), -1) == i(p, k));
            }
            if (match) {
                hits.add(map("personId", p.get("personId"), "createdUserId", p.get("createdUserId"), "myojiKanji", p.get("myojiKanji"),
                        "namae", p.get("namae"), "birth", p.get("birthYear") + "/" + p.get("birthMonth") + "/" + p.get("birthDay"),
                        "death", p.get("deathYear").equals("") ? "" : p.get("deathYear") + "/" + i(p, "deathMonth") + "/" + i(p, "deathDay")));
            }
        }
        int from = Math.min(hits.size(), (Math.max(1, r.i("page")) - 1) * 100);
        return json(map("aaData", hits.subList(from, Math.min(hits.size(), from + 100))));
    }

    // ---------------------------------------------------------------- PDF / JPEG stand-in

    /** A plain drawing of the tree's persons: a box per person on its grid cell, parent and spouse lines. */
    private StubServer.Out pdf(StubServer.Req r) throws IOException {
        Tree t = target(r);
        if (t == null) return new StubServer.Out(404, "text/plain", new byte[0]);
        List<Map<String, Object>> ps = personsOf(t);
        Map<Object, int[]> at = new HashMap<>();
        List<int[]> lines = new ArrayList<>();
        List<Object[]> texts = new ArrayList<>();
        int w = 200, h = 140, year = Calendar.getInstance().get(Calendar.YEAR);
        for (Map<String, Object> p : ps) {
            int bx = 20 + i(p, "x") * 50, by = 20 + i(p, "y") * 100;
            at.put(p.get("personId"), new int[]{bx, by, 95, 70});
            w = Math.max(w, bx + 115);
            h = Math.max(h, by + 90);
            texts.add(new Object[]{bx + 5, by + 18, name(p)});
            if (r.p("showBirthday").equals("1") && i(p, "birthYear") > 1) {
                texts.add(new Object[]{bx + 5, by + 38, p.get("birthYear") + "/" + p.get("birthMonth") + "/" + p.get("birthDay")});
            }
            if (r.p("showAge").equals("1") && i(p, "birthYear") > 1) {
                texts.add(new Object[]{bx + 5, by + 58, ((i(p, "deathYear") > 1 ? i(p, "deathYear") : year) - i(p, "birthYear")) + "歳"});
            }
        }
        for (Map<String, Object> p : ps) {
            int[] c = at.get(p.get("personId"));
            for (String k : new String[]{"fatherIdForView", "motherIdForView"}) {
                int[] q = at.get(p.get(k));
                if (q != null) lines.add(new int[]{q[0] + 47, q[1] + 70, c[0] + 47, c[1]});
            }
        }
        for (int[] sp : spouses) {
            int[] a = at.get(sp[0]), b = at.get(sp[1]);
            if (a != null && b != null) lines.add(new int[]{a[0] + 95, a[1] + 35, b[0], b[1] + 35});
        }
        if (r.p("fileFormat").equals("1")) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
            for (int[] b : at.values()) g.drawRect(b[0], b[1], b[2], b[3]);
            for (int[] l : lines) g.drawLine(l[0], l[1], l[2], l[3]);
            for (Object[] x : texts) g.drawString(x[2].toString(), (int) x[0], (int) x[1]);
            g.dispose();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", o);
            return StubServer.file(o.toByteArray(), "familyTree.jpg");
        }
        StringBuilder c = new StringBuilder("0.5 w\n");
        for (int[] b : at.values()) c.append(b[0]).append(' ').append(h - b[1] - b[3]).append(' ').append(b[2]).append(' ').append(b[3]).append(" re S\n");
        for (int[] l : lines) c.append(l[0]).append(' ').append(h - l[1]).append(" m ").append(l[2]).append(' ').append(h - l[3]).append(" l S\n");
        for (Object[] x : texts) {
            c.append("BT /F1 10 Tf ").append(x[0]).append(' ').append(h - (int) x[1]).append(" Td <");
            for (char ch : x[2].toString().toCharArray()) c.append(String.format("%04X", (int) ch));
            c.append("> Tj ET\n");
        }
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream",
            "<< /Type /Font /Subtype /Type0 /BaseFont /HeiseiKakuGo-W5 /Encoding /UniJIS-UCS2-H /DescendantFonts [6 0 R] >>",
            "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /HeiseiKakuGo-W5 /CIDSystemInfo << /Registry (Adobe) /Ordering (Japan1)"
                + " /Supplement 2 >> /FontDescriptor 7 0 R >>",
            "<< /Type /FontDescriptor /FontName /HeiseiKakuGo-W5 /Flags 4 /FontBBox [-92 -250 1010 922] /ItalicAngle 0 /Ascent 752"
                + " /Descent -221 /CapHeight 737 /StemV 58 >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int k = 0; k < objs.length; k++) {
            offsets[k] = b.length();
            b.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return StubServer.file(b.toString().getBytes(ISO_8859_1), "familyTree.pdf");
    }
}
