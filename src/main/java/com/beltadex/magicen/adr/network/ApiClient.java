/*
 * Wraps each server endpoint in a static method that names its path, answer type and key-value
 * parameters, then hands off to get or post. call packs the pairs into an ordered map, runs
 * execute on an RxJava io thread, and delivers either the decoded envelope or an ApiError to the
 * callback on the Android main thread. execute builds the query string or the JSON body, makes one
 * HttpURLConnection request, and turns HTTP failures, empty or unreadable bodies and non-zero
 * codes into ApiError. The only shared state is the base URL, read once per call.
 */
package com.beltadex.magicen.adr.network;

import com.beltadex.magicen.adr.model.Messages;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's server API. Each call runs on Schedulers.io() and answers on the main thread;
 * the callback may be null. Reads are GET with query parameters, changes POST a JSON body.
 */
public class ApiClient {
    /**
     * One Gson instance serves every thread; Gson is thread-safe, so concurrent calls can share
     * it.
     */
    private static final Gson GSON = new Gson();
    /**
     * Volatile, so a change made on one thread is seen by calls started on any other. A call that
     * has already started keeps the URL it read.
     */
    private static volatile String baseUrl = "http://127.0.0.1:8080/";

    public static void setBaseUrl(String url) {
        // Adds a trailing slash when it is missing, so paths that have no leading slash join
        // correctly: for example, base x becomes x/ and then x/user/login. A null url throws
        // NullPointerException.
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    // ---- user, app ----

    public static Disposable login(String phone, String code, ApiCallback<Messages.USER_INFO> cb) {
        // Sends phone and code as a JSON body. The answer carries the user in data.
        return post("user/login", Messages.USER_INFO.class, cb, "phone", phone, "code", code);
    }

    public static Disposable fetchUserInfo(ApiCallback<Messages.USER_INFO> cb) {
        return get("user/info", Messages.USER_INFO.class, cb);
    }

    public static Disposable deleteAccount(ApiCallback<Messages.BOOL_OBJ> cb) {
        return post("user/delete", Messages.BOOL_OBJ.class, cb);
    }

    public static Disposable fetchRightsPurchaseList(ApiCallback<Messages.RIGHTS_PURCHASE_LIST> cb) {
        return get("vip/plans", Messages.RIGHTS_PURCHASE_LIST.class, cb);
    }

    public static Disposable fetchAppConfig(int versionCode, ApiCallback<Messages.APP_CONFIG> cb) {
        // versionCode goes into the query as its decimal text.
        return get("app/config", Messages.APP_CONFIG.class, cb, "versionCode", versionCode);
    }

    public static Disposable submitFeedback(String content, String deviceDesc, ApiCallback<Messages.BOOL_OBJ> cb) {
        return post("feedback", Messages.BOOL_OBJ.class, cb, "content", content, "deviceDesc", deviceDesc);
    }

    public static Disposable fetchLearnData(ApiCallback<Messages.LEARN_DATA_RESULT> cb) {
        return get("learn/data", Messages.LEARN_DATA_RESULT.class, cb);
    }

    // ---- programs ----

    public static Disposable fetchHomeModules(int level, ApiCallback<Messages.HOME_MODULE_LIST> cb) {
        return get("home/modules", Messages.HOME_MODULE_LIST.class, cb, "level", level);
    }

    public static Disposable getProgramInfo(String programId, ApiCallback<Messages.PROG_INFO_RESULT> cb) {
        return get("program/info", Messages.PROG_INFO_RESULT.class, cb, "id", programId);
    }

    public static Disposable searchPrograms(String keyword, int page, int size, ApiCallback<Messages.PROG_LST_RESULT> cb) {
        // page and size are passed through as given; no range check is made here.
        return get("program/search", Messages.PROG_LST_RESULT.class, cb, "keyword", keyword, "page", page, "size", size);
    }

    /** Programs whose subtitles hold the word, each with the line in getSubtitles(). */
    public static Disposable getVideoSentences(String word, int page, int size, ApiCallback<Messages.PROG_LST_RESULT> cb) {
        return get("program/sentences", Messages.PROG_LST_RESULT.class, cb, "word", word, "page", page, "size", size);
    }

    public static Disposable fetchCollections(int page, int size, ApiCallback<Messages.PROG_LST_RESULT> cb) {
        return get("collect/list", Messages.PROG_LST_RESULT.class, cb, "page", page, "size", size);
    }

    public static Disposable addFavorite(String programId, int assetType, ApiCallback<Messages.BOOL_OBJ> cb) {
        return post("collect/add", Messages.BOOL_OBJ.class, cb, "programId", programId, "assetType", assetType);
    }

    public static Disposable removeFavorite(List<String> programIds, ApiCallback<Messages.BOOL_OBJ> cb) {
        // Gson writes the list as a JSON array under programIds. Only POST bodies can carry a list
        // this way, because GET values go through String.valueOf.
        return post("collect/remove", Messages.BOOL_OBJ.class, cb, "programIds", programIds);
    }

    // ---- words ----

    /** Dictionary look-up by the word's text. */
    public static Disposable getWordInfo(String word, ApiCallback<Messages.WORD_INFO> cb) {
        // A null word is left out of the query entirely rather than sent as a value.
        return get("word/info", Messages.WORD_INFO.class, cb, "word", word);
    }

    public static Disposable getWordProgInfo(String wordId, ApiCallback<Messages.WORDPROG_INFO_RESULT> cb) {
        return get("word/detail", Messages.WORDPROG_INFO_RESULT.class, cb, "wordId", wordId);
    }

    public static Disposable searchAssociation(String keyword, ApiCallback<Messages.WORD_LIST_INFO> cb) {
        return get("word/suggest", Messages.WORD_LIST_INFO.class, cb, "keyword", keyword);
    }

    /** The user's new-word book. */
    public static Disposable fetchWords(int page, int size, ApiCallback<Messages.WORD_ITEM_RESULT> cb) {
        return get("newword/list", Messages.WORD_ITEM_RESULT.class, cb, "page", page, "size", size);
    }

    public static Disposable addNewWord(String wordId, ApiCallback<Messages.BOOL_OBJ> cb) {
        return post("newword/add", Messages.BOOL_OBJ.class, cb, "wordId", wordId);
    }

    public static Disposable removeNewWords(List<String> wordIds, ApiCallback<Messages.BOOL_OBJ> cb) {
        return post("newword/remove", Messages.BOOL_OBJ.class, cb, "wordIds", wordIds);
    }

    // ---- word books, learning ----

    public static Disposable getBookLabels(ApiCallback<Messages.BOOK_LABEL_RESULT> cb) {
        return get("book/labels", Messages.BOOK_LABEL_RESULT.class, cb);
    }

    /** Books of a category; an empty labelId means every label. */
    public static Disposable getWordBooks(String categoryId, String labelId, ApiCallback<Messages.WORD_BOOK_LIST> cb) {
        // A null categoryId or labelId is dropped from the query.
        return get("book/list", Messages.WORD_BOOK_LIST.class, cb, "categoryId", categoryId, "labelId", labelId);
    }

    /** A book's words with a LearnStatus id, or all of them with -1. */
    public static Disposable getBookWords(String bookId, int learnStatus, int page, int size, ApiCallback<Messages.WORD_ITEM_RESULT> cb) {
        // learnStatus travels as number text, so the all-words value goes as -1.
        return get("book/words", Messages.WORD_ITEM_RESULT.class, cb, "bookId", bookId, "learnStatus", learnStatus, "page", page, "size", size);
    }

    public static Disposable updateWordStatus(String bookId, int status, String wordId, ApiCallback<Messages.BOOL_OBJ> cb) {
        return post("book/word/status", Messages.BOOL_OBJ.class, cb, "bookId", bookId, "status", status, "wordId", wordId);
    }

    public static Disposable getLearnState(ApiCallback<Messages.LEARN_STATE_RESULT> cb) {
        return get("learn/state", Messages.LEARN_STATE_RESULT.class, cb);
    }

    /** Reports the answer to the last word (-1 position to start) and returns the next one. */
    public static Disposable getLearnWord(int lastPosition, int lastMode, boolean correct, boolean mastered, ApiCallback<Messages.LEARN_WORD_RESULT> cb) {
        // All four values go in one JSON body, so one round trip reports the last answer and
        // fetches the next word. The booleans become JSON true or false.
        return post("learn/word", Messages.LEARN_WORD_RESULT.class, cb, "lastPosition", lastPosition, "lastMode", lastMode, "correct", correct, "mastered", mastered);
    }

    public static Disposable getLearnPlans(ApiCallback<Messages.LEARN_PLAN_LIST> cb) {
        return get("plan/list", Messages.LEARN_PLAN_LIST.class, cb);
    }

    /** Adds the book to the plans and makes it the current one; answers the new plan list. */
    public static Disposable addLearnPlan(String bookId, ApiCallback<Messages.LEARN_PLAN_LIST> cb) {
        // Each plan change answers with the whole plan list, so callers can replace their list
        // from the result instead of fetching it again.
        return post("plan/add", Messages.LEARN_PLAN_LIST.class, cb, "bookId", bookId);
    }

    public static Disposable selectLearnPlan(String bookId, ApiCallback<Messages.LEARN_PLAN_LIST> cb) {
        return post("plan/select", Messages.LEARN_PLAN_LIST.class, cb, "bookId", bookId);
    }

    public static Disposable removeLearnPlan(String bookId, ApiCallback<Messages.LEARN_PLAN_LIST> cb) {
        return post("plan/remove", Messages.LEARN_PLAN_LIST.class, cb, "bookId", bookId);
    }

    // ---- transport ----

    private static <T extends Messages.Result> Disposable get(String path, Class<T> type, ApiCallback<T> cb, Object... params) {
        // Every read goes through call with post set to false, so its pairs end up in the query
        // string.
        return call(false, path, type, cb, params);
    }

    private static <T extends Messages.Result> Disposable post(String path, Class<T> type, ApiCallback<T> cb, Object... params) {
        // Every change goes through call with post set to true, so its pairs become one JSON
        // object in the body.
        return call(true, path, type, cb, params);
    }

    /**
     * Returns the subscription so the caller can dispose it, for example when a screen closes.
     * After disposal neither callback method runs.
     */
    private static <T extends Messages.Result> Disposable call(final boolean post, final String path, final Class<T> type,
                                                               final ApiCallback<T> cb, Object... params) {
        final Map<String, Object> map = new LinkedHashMap<>();
        // params must alternate a String key and its value. An odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException, both on
        // the caller's thread before any request. A repeated key keeps its first position but
        // takes the last value.
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        // baseUrl is read here on the caller's thread, so a later setBaseUrl does not affect this
        // request.
        final String url = baseUrl + path;
        // A request cancelled before its answer drops a late failure instead of raising it.
        return Single.<T>create(emitter -> {
            try {
                // execute blocks on the network, which is why the subscription runs on
                // Schedulers.io().
                emitter.onSuccess(execute(post, url, map, type));
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // With a null callback the request still runs; only the answer is dropped.
                    if (cb != null) cb.onSuccess(result);
                }, e -> {
                    // Failures that are not ApiError, such as a timeout or an unknown host, become
                    // code -1 with the exception's message. A null message becomes the text null.
                    if (cb != null) cb.onError(e instanceof ApiError ? (ApiError) e : new ApiError(-1, String.valueOf(e.getMessage())));
                });
    }

    private static <T extends Messages.Result> T execute(boolean post, String url, Map<String, Object> params, Class<T> type) throws Exception {
        // Only reads that have parameters get a query. POST parameters never appear in the URL.
        if (!post && !params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Null values are skipped: for example, {word=null, page=1} gives ?page=1. The ?
                // goes before the first pair actually written.
                if (e.getValue() == null) continue;
                // Values are URL-encoded as UTF-8, so a space becomes + and Chinese text becomes
                // percent escapes. Keys are appended without encoding.
                query.append(query.length() == 0 ? '?' : '&').append(e.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            url += query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect timeout is 10 s and the read timeout is 15 s. A timeout surfaces as an
            // exception that call maps to code -1.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (post) {
                conn.setRequestMethod("POST");
                // Output must be enabled before getOutputStream. The body is written and its
                // stream closed before getResponseCode waits for the answer.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    // The whole parameter map becomes one JSON object: ints stay numbers, booleans
                    // stay booleans and lists become arrays.
                    out.write(GSON.toJson(params).getBytes("UTF-8"));
                }
            }
            int status = conn.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // Non-2xx bodies come from getErrorStream, which may be null; read then returns an
            // empty string.
            String body = read(ok ? conn.getInputStream() : conn.getErrorStream());
            T result = null;
            try {
                // Gson returns null for an empty body and throws on malformed JSON; both cases
                // leave result null.
                result = GSON.fromJson(body, type);
            } catch (RuntimeException ignored) {
                // not an answer envelope
            }
            if (!ok) {
                // A non-2xx answer fails even when its envelope says code 0. The message prefers
                // the envelope's msg, so a 500 with no body gives ApiError(500, "HTTP 500").
                throw new ApiError(status, result != null && result.msg != null ? result.msg : "HTTP " + status);
            }
            // A 2xx answer whose body is empty or not JSON fails with code -1.
            if (result == null) throw new ApiError(-1, "empty answer");
            // A well-formed 2xx answer still fails when code is non-zero, and the error carries
            // the server's code and msg.
            if (result.code != 0) throw new ApiError(result.code, result.msg);
            return result;
        } finally {
            // disconnect runs on every path, whether execute returns or throws.
            conn.disconnect();
        }
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8 whatever charset the response declares.
     * The stream is closed even if reading fails.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
