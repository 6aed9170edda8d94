/** Stand-in of the app's server: its data (from stubs/server/seed) and what users change, in memory. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Computes each answer from the seed and the stored changes. JSON keys are the app models'
 * field names. Learn status ids: 0 unlearned, 1 learning, 2 mastered. A learn group holds up to
 * {@link #GROUP_SIZE} words of the current book that are not mastered, learning ones first.
 */
public class ServerState {
    static final int GROUP_SIZE = 5;
    private static final Pattern SRT_TIME = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    final String base;
    private final Map<String, JsonObject> programs = new LinkedHashMap<>();
    private final Map<String, JsonObject> words = new LinkedHashMap<>();
    private final Map<String, JsonObject> books = new LinkedHashMap<>();
    private final JsonArray categories;
    private final JsonObject app;
    private final Map<String, JsonArray> srtCache = new HashMap<>();

    private JsonObject user;
    private boolean accountDeleted;
    private final LinkedList<String> collections = new LinkedList<>();
    private final LinkedList<String> newWords = new LinkedList<>();
    private final Map<String, Progress> progress = new HashMap<>();
    private final Set<String> learnDays = new LinkedHashSet<>();
    private final List<String> plans = new ArrayList<>();
    private String currentBook;
    private List<String> group;
    private String groupBook;
    private int groupPos;
    private int groupNew;
    private final List<String> feedback = new ArrayList<>();

    private static class Progress {
        int status;
        int level;
        String reviewDate;
    }

    static class ApiException extends RuntimeException {
        final int status;

        ApiException(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    ServerState(String base) {
        this.base = base;
        for (JsonElement e : load("programs.json").getAsJsonArray()) {
            programs.put(id(e), e.getAsJsonObject());
        }
        String audio = base + "files/word.mp3";
        for (JsonElement e : load("words.json").getAsJsonArray()) {
            JsonObject w = e.getAsJsonObject();
            w.addProperty("us_audio", audio);
            w.addProperty("uk_audio", audio);
            for (JsonElement s : w.getAsJsonArray("sentenceResults")) {
                s.getAsJsonObject().addProperty("us_audio", audio);
                s.getAsJsonObject().addProperty("uk_audio", audio);
            }
            words.put(id(w), w);
        }
        JsonObject b = load("books.json").getAsJsonObject();
        categories = b.getAsJsonArray("categories");
        for (JsonElement e : b.getAsJsonArray("books")) {
            books.put(id(e), e.getAsJsonObject());
        }
        app = load("app.json").getAsJsonObject();
        user = app.getAsJsonObject("user").deepCopy();
    }

    // ---- what tests read ----

    public synchronized List<String> getFeedback() { return new ArrayList<>(feedback); }
    public synchronized List<String> getCollections() { return new ArrayList<>(collections); }
    public synchronized List<String> getNewWords() { return new ArrayList<>(newWords); }
    public synchronized List<String> getPlans() { return new ArrayList<>(plans); }
    public synchronized String getCurrentBookId() { return currentBook; }
    public synchronized boolean isAccountDeleted() { return accountDeleted; }
    public synchronized int getWordStatus(String wordId) { return status(wordId); }

    /** The app version the server has as its latest. */
    public synchronized void setLatestVersionCode(int versionCode) {
        app.getAsJsonObject("config").getAsJsonObject("versionInfo").addProperty("versionCode", versionCode);
    }

    // ---- answers ----

    synchronized JsonElement answer(String path, JsonObject p) {
        switch (path) {
            case "user/login":
                if (str(p, "phone").isEmpty() || str(p, "code").isEmpty()) throw new ApiException(400, "phone and code required");
                accountDeleted = false;
                user.addProperty("phone", str(p, "phone"));
                return user;
            case "user/info":
                if (accountDeleted) throw new ApiException(401, "not signed in");
                return user;
            case "user/delete":
                collections.clear();
                newWords.clear();
                progress.clear();
                learnDays.clear();
                plans.clear();
                currentBook = null;
                group = null;
                user = app.getAsJsonObject("user").deepCopy();
                accountDeleted = true;
                return ok();
            case "vip/plans":
                return app.get("plans");
            case "app/config": {
                // versionInfo only for an app older than the latest version
                JsonObject config = app.getAsJsonObject("config").deepCopy();
                if (num(p, "versionCode", 0) >= config.getAsJsonObject("versionInfo").get("versionCode").getAsInt()) {
                    config.remove("versionInfo");
                }
                return config;
            }
            case "feedback":
                feedback.add(str(p, "content") + " | " + str(p, "deviceDesc"));
                return ok();
            case "learn/data": {
                JsonObject r = new JsonObject();
                r.addProperty("learnedDays", learnDays.size());
                int count = 0;
                for (Progress pr : progress.values()) if (pr.status != 0) count++;
                r.addProperty("wordCount", count);
                return r;
            }
            case "home/modules": {
                int level = num(p, "level", 0);
                JsonArray r = new JsonArray();
                for (JsonElement m : app.getAsJsonArray("modules")) {
                    JsonArray list = new JsonArray();
                    for (JsonElement id : m.getAsJsonObject().getAsJsonArray("programIds")) {
                        JsonObject prog = program(id.getAsString());
                        if (level == 0 || prog.get("level").getAsInt() == level) list.add(brief(prog));
                    }
                    if (list.size() == 0) continue;
                    JsonObject module = new JsonObject();
                    module.add("id", m.getAsJsonObject().get("id"));
                    module.add("title", m.getAsJsonObject().get("title"));
                    module.add("programs", list);
                    r.add(module);
                }
                return r;
            }
            case "program/info": {
                JsonObject prog = program(str(p, "id"));
                JsonObject r = brief(prog);
                r.add("subtitlesList", srt(prog.get("srt").getAsString()));
                return r;
            }
            case "program/search": {
                String keyword = str(p, "keyword").toLowerCase(Locale.ROOT);
                List<JsonElement> list = new ArrayList<>();
                for (JsonObject prog : programs.values()) {
                    if (!keyword.isEmpty() && prog.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) list.add(brief(prog));
                }
                return page(list, p);
            }
            case "program/sentences":
                return page(sentences(str(p, "word")), p);
            case "collect/list": {
                List<JsonElement> list = new ArrayList<>();
                for (String id : collections) list.add(brief(program(id)));
                return page(list, p);
            }
            case "collect/add": {
                String id = id(program(str(p, "programId")));
                collections.remove(id);
                collections.addFirst(id);
                return ok();
            }
            case "collect/remove":
                for (JsonElement id : p.getAsJsonArray("programIds")) collections.remove(id.getAsString());
                return ok();
            case "word/info":
                for (JsonObject w : words.values()) {
                    if (w.get("word").getAsString().equalsIgnoreCase(str(p, "word").trim())) return wordInfo(w);
                }
                throw new ApiException(404, "word not found");
            case "word/detail": {
                JsonObject w = word(str(p, "wordId"));
                JsonObject r = new JsonObject();
                r.add("word", wordInfo(w));
                List<JsonElement> progs = sentences(w.get("word").getAsString());
                JsonArray list = new JsonArray();
                for (int i = 0; i < progs.size() && i < 3; i++) list.add(progs.get(i));
                r.add("progList", list);
                return r;
            }
            case "word/suggest": {
                String prefix = str(p, "keyword").trim().toLowerCase(Locale.ROOT);
                JsonArray r = new JsonArray();
                for (JsonObject w : words.values()) {
                    if (!prefix.isEmpty() && r.size() < 10 && w.get("word").getAsString().startsWith(prefix)) r.add(wordInfo(w));
                }
                return r;
            }
            case "newword/list": {
                List<JsonElement> list = new ArrayList<>();
                for (String id : newWords) list.add(wordItem(id));
                return page(list, p);
            }
            case "newword/add": {
                String id = id(word(str(p, "wordId")));
                newWords.remove(id);
                newWords.addFirst(id);
                return ok();
            }
            case "newword/remove":
                for (JsonElement id : p.getAsJsonArray("wordIds")) newWords.remove(id.getAsString());
                return ok();
            case "book/labels":
                return categories;
            case "book/list": {
                String category = str(p, "categoryId");
                String label = str(p, "labelId");
                JsonArray r = new JsonArray();
                for (JsonObject b : books.values()) {
                    if (b.get("categoryId").getAsString().equals(category)
                            && (label.isEmpty() || b.get("labelId").getAsString().equals(label))) {
                        JsonObject book = new JsonObject();
                        book.add("id", b.get("id"));
                        book.add("name", b.get("name"));
                        book.add("image", b.get("image"));
                        book.addProperty("wordCount", bookWords(id(b)).size());
                        book.addProperty("bookStatus", bookStatus(id(b)));
                        r.add(book);
                    }
                }
                return r;
            }
            case "book/words": {
                int status = num(p, "learnStatus", -1);
                List<JsonElement> list = new ArrayList<>();
                for (String id : bookWords(str(p, "bookId"))) {
                    if (status < 0 || status(id) == status) list.add(wordItem(id));
                }
                return page(list, p);
            }
            case "book/word/status":
                setStatus(id(word(str(p, "wordId"))), num(p, "status", 0));
                return ok();
            case "learn/state":
                return learnState();
            case "learn/word":
                return learnWord(num(p, "lastPosition", -1), bool(p, "correct"), bool(p, "mastered"));
            case "plan/list":
                return planList();
            case "plan/add": {
                String id = id(book(str(p, "bookId")));
                if (!plans.contains(id)) plans.add(id);
                currentBook = id;
                return planList();
            }
            case "plan/select": {
                String id = str(p, "bookId");
                if (!plans.contains(id)) throw new ApiException(404, "not in plans");
                currentBook = id;
                return planList();
            }
            case "plan/remove":
                plans.remove(str(p, "bookId"));
                if (!plans.contains(currentBook)) currentBook = plans.isEmpty() ? null : plans.get(0);
                return planList();
            default:
                throw new ApiException(404, "no such path: " + path);
        }
    }

    // ---- learning ----

    private JsonObject learnState() {
        JsonObject r = new JsonObject();
        if (currentBook == null) {
            r.addProperty("bookId", "");
            return r;
        }
        List<String> ids = bookWords(currentBook);
        int[] counts = new int[3];
        for (String id : ids) counts[status(id)]++;
        r.addProperty("bookId", currentBook);
        r.add("bookName", book(currentBook).get("name"));
        r.addProperty("wordCount", ids.size());
        r.addProperty("unlearnCount", counts[0]);
        r.addProperty("learnCount", counts[1]);
        r.addProperty("masteryCount", counts[2]);
        r.addProperty("noWord", counts[0] + counts[1] == 0);
        if (group != null && currentBook.equals(groupBook)) {
            r.addProperty("newWords", groupNew);
            r.addProperty("reviewWords", group.size() - groupNew);
            r.addProperty("unlearnWords", Math.max(0, group.size() - groupPos));
            r.addProperty("finished", groupPos >= group.size());
        } else {
            List<String> next = candidates(ids);
            int fresh = countUnlearned(next);
            r.addProperty("newWords", fresh);
            r.addProperty("reviewWords", next.size() - fresh);
            r.addProperty("unlearnWords", next.size());
        }
        return r;
    }

    /** Stores the answer to the word at lastPosition, then returns the next word or the finished group. */
    private JsonObject learnWord(int lastPosition, boolean correct, boolean mastered) {
        if (currentBook == null) throw new ApiException(400, "no book chosen");
        if (group != null && !currentBook.equals(groupBook)) group = null;
        if (group != null && lastPosition >= 0 && lastPosition == groupPos && groupPos < group.size()) {
            storeAnswer(group.get(groupPos), correct, mastered);
            groupPos++;
        }
        if (group == null || (lastPosition < 0 && groupPos >= group.size())) {
            group = candidates(bookWords(currentBook));
            groupBook = currentBook;
            groupPos = 0;
            groupNew = countUnlearned(group);
        }
        int size = group.size();
        JsonObject r = new JsonObject();
        r.addProperty("wordProgress", groupPos + "/" + size);
        r.addProperty("learnProgress", size == 0 ? 100 : groupPos * 100 / size);
        r.addProperty("lastLearningPosition", groupPos);
        if (groupPos >= size) {
            JsonArray state = new JsonArray();
            for (String id : group) state.add(wordItem(id));
            r.addProperty("finished", true);
            r.add("currentWordsState", state);
            return r;
        }
        String id = group.get(groupPos);
        JsonObject w = words.get(id);
        for (String key : new String[]{"id", "word", "translate", "phonetic_us", "phonetic_uk", "us_audio", "uk_audio"}) {
            r.add(key, w.get(key));
        }
        int mode = groupPos % 3;
        r.addProperty("learnStatus", status(id));
        r.addProperty("lastLearningMode", mode);
        // three wrong options: the words after this one in the book (or in the whole dictionary)
        List<String> pool = bookWords(currentBook);
        if (pool.size() < 4) pool = new ArrayList<>(words.keySet());
        JsonArray select = new JsonArray();
        int at = pool.indexOf(id);
        for (int i = 1; select.size() < 3 && i < pool.size(); i++) {
            String other = pool.get((Math.max(at, 0) + i) % pool.size());
            if (!other.equals(id)) select.add(words.get(other).get(mode == 1 ? "word" : "translate"));
        }
        r.add("select", select);
        return r;
    }

    private void storeAnswer(String id, boolean correct, boolean mastered) {
        Progress pr = progress.get(id);
        if (pr == null) progress.put(id, pr = new Progress());
        if (mastered) {
            pr.level = 100;
        } else if (correct) {
            pr.level = Math.min(100, pr.level + 50);
        } else {
            pr.level = 0;
        }
        pr.status = pr.level >= 100 ? 2 : 1;
        pr.reviewDate = day(1);
        learnDays.add(day(0));
    }

    private void setStatus(String id, int status) {
        if (status == 0) {
            progress.remove(id);
            return;
        }
        Progress pr = progress.get(id);
        if (pr == null) progress.put(id, pr = new Progress());
        pr.status = status;
        pr.level = status == 2 ? 100 : Math.min(pr.level, 50);
        pr.reviewDate = day(1);
    }

    private List<String> candidates(List<String> ids) {
        List<String> r = new ArrayList<>();
        for (int want = 1; want >= 0; want--) {
            for (String id : ids) if (status(id) == want && r.size() < GROUP_SIZE) r.add(id);
        }
        return r;
    }

    private int countUnlearned(List<String> ids) {
        int n = 0;
        for (String id : ids) if (status(id) == 0) n++;
        return n;
    }

    private int status(String wordId) {
        Progress pr = progress.get(wordId);
        return pr == null ? 0 : pr.status;
    }

    private String bookStatus(String bookId) {
        List<String> ids = bookWords(bookId);
        boolean all = !ids.isEmpty();
        for (String id : ids) all &= status(id) == 2;
        return all ? "FINISH" : plans.contains(bookId) ? "LEARNING" : "NOT_START";
    }

    private JsonArray planList() {
        JsonArray r = new JsonArray();
        for (String id : plans) {
            JsonObject b = book(id);
            List<String> ids = bookWords(id);
            int learned = 0;
            for (String w : ids) if (status(w) != 0) learned++;
            JsonObject plan = new JsonObject();
            plan.addProperty("bookId", id);
            plan.add("name", b.get("name"));
            plan.add("image", b.get("image"));
            plan.addProperty("wordCount", ids.size());
            plan.addProperty("learnedCount", learned);
            plan.addProperty("bookStatus", bookStatus(id));
            plan.addProperty("selected", id.equals(currentBook));
            r.add(plan);
        }
        return r;
    }

    // ---- words, programs ----

    private JsonObject wordInfo(JsonObject w) {
        JsonObject r = w.deepCopy();
        r.addProperty("addedNewWord", newWords.contains(id(w)));
        return r;
    }

    private JsonObject wordItem(String id) {
        JsonObject w = words.get(id);
        JsonObject r = new JsonObject();
        for (String key : new String[]{"id", "word", "translate", "phonetic_us", "phonetic_uk", "us_audio", "uk_audio"}) {
            r.add(key, w.get(key));
        }
        Progress pr = progress.get(id);
        r.addProperty("learnStatus", pr == null ? 0 : pr.status);
        r.addProperty("masteryLevel", pr == null ? 0 : pr.level);
        if (pr != null && pr.status == 1) r.addProperty("reviewDate", pr.reviewDate);
        return r;
    }

    /** One program per subtitle line that holds a word starting with the given text. */
    private List<JsonElement> sentences(String word) {
        List<JsonElement> r = new ArrayList<>();
        if (word.trim().isEmpty()) return r;
        Pattern pattern = Pattern.compile("(?i)\\b" + Pattern.quote(word.trim()));
        for (JsonObject prog : programs.values()) {
            List<String> files = new ArrayList<>();
            if (prog.has("mediaInfoList")) {
                for (JsonElement m : prog.getAsJsonArray("mediaInfoList")) {
                    String url = m.getAsJsonObject().get("subtitleUrl").getAsString();
                    files.add(url.substring(url.lastIndexOf('/') + 1));
                }
            } else {
                files.add(prog.get("srt").getAsString());
            }
            for (String file : files) {
                for (JsonElement line : srt(file)) {
                    if (pattern.matcher(line.getAsJsonObject().get("en").getAsString()).find()) {
                        JsonObject item = brief(prog);
                        item.add("subtitles", line);
                        r.add(item);
                    }
                }
            }
        }
        return r;
    }

    /** The program without its seed-only members, with the user's collected flag. */
    private JsonObject brief(JsonObject prog) {
        JsonObject r = prog.deepCopy();
        r.remove("srt");
        r.addProperty("collected", collections.contains(id(prog)));
        return r;
    }

    /** Parses an SRT file of the seed: index, times, English line, Chinese line. */
    private JsonArray srt(String file) {
        JsonArray lines = srtCache.get(file);
        if (lines != null) return lines;
        lines = new JsonArray();
        String text = new String(bytes("files/" + file), java.nio.charset.StandardCharsets.UTF_8);
        for (String block : text.trim().split("\\r?\\n\\s*\\r?\\n")) {
            String[] rows = block.trim().split("\\r?\\n");
            Matcher m = rows.length > 2 ? SRT_TIME.matcher(rows[1]) : null;
            if (m == null || !m.find()) continue;
            JsonObject s = new JsonObject();
            s.addProperty("sid", lines.size() + 1);
            s.addProperty("st", ms(m, 1));
            s.addProperty("et", ms(m, 5));
            s.addProperty("en", rows[2]);
            s.addProperty("cn", rows.length > 3 ? rows[3] : "");
            lines.add(s);
        }
        srtCache.put(file, lines);
        return lines;
    }

    private static int ms(Matcher m, int g) {
        return ((Integer.parseInt(m.group(g)) * 60 + Integer.parseInt(m.group(g + 1))) * 60
                + Integer.parseInt(m.group(g + 2))) * 1000 + Integer.parseInt(m.group(g + 3));
    }

    // ---- look-ups and helpers ----

    private JsonObject program(String id) { return found(programs.get(id), "program"); }
    private JsonObject word(String id) { return found(words.get(id), "word"); }
    private JsonObject book(String id) { return found(books.get(id), "book"); }

    private static JsonObject found(JsonObject o, String what) {
        if (o == null) throw new ApiException(404, what + " not found");
        return o;
    }

    private List<String> bookWords(String bookId) {
        List<String> r = new ArrayList<>();
        for (JsonElement id : book(bookId).getAsJsonArray("wordIds")) r.add(id.getAsString());
        return r;
    }

    private static JsonArray page(List<JsonElement> list, JsonObject p) {
        int size = num(p, "size", 10);
        int from = num(p, "page", 0) * size;
        JsonArray r = new JsonArray();
        for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++) r.add(list.get(i));
        return r;
    }

    private static String id(JsonElement o) {
        return o.getAsJsonObject().get("id").getAsString();
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject p, String key, int def) {
        String s = str(p, key);
        return s.isEmpty() ? def : Integer.parseInt(s);
    }

    private static boolean bool(JsonObject p, String key) {
        return Boolean.parseBoolean(str(p, key));
    }

    private static JsonElement ok() {
        return new com.google.gson.JsonPrimitive(true);
    }

    private static String day(int plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    private JsonElement load(String name) {
        return JsonParser.parseString(new String(bytes(name), java.nio.charset.StandardCharsets.UTF_8).replace("{base}", base));
    }

    private static byte[] bytes(String name) {
        InputStream in = ServerState.class.getResourceAsStream("/seed/" + name);
        if (in == null) throw new IllegalStateException("seed file missing: /seed/" + name);
        try {
            return MockServer.readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
