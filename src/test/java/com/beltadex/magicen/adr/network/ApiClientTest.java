/*
 * Drives every ApiClient call against the MockServer that ServerRule starts for each test. It
 * checks the parsed model fields and the server-side state the calls changed. Each call goes
 * through ok or fail. These hand it a callback, run the main looper until the callback fires, and
 * return the result or the ApiError; the callback also asserts that it ran on the main looper.
 * Calls inside a test run in order, so later assertions depend on the state earlier calls left on
 * the server.
 */
package com.beltadex.magicen.adr.network;

import android.os.Looper;

import com.beltadex.magicen.adr.model.LearnStatus;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.WordBookResult;
import com.beltadex.magicen.adr.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Function;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Each ApiClient call against the server stand-in, answers parsed into the models. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * JUnit builds a new test instance, and with it a new ServerRule and MockServer, for every
     * test, so each test starts from the server's initial state.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void userAppAndAccount() {
        // Login returns the user whose phone number was sent.
        Messages.USER_INFO user = ok(cb -> ApiClient.login("13900000000", "1234", cb));
        assertEquals("13900000000", user.data.getPhone());
        // Where the result is used in the same expression instead of being assigned, T is given
        // explicitly.
        assertEquals("英语学习者", this.<Messages.USER_INFO>ok(ApiClient::fetchUserInfo).data.getNickName());
        Messages.RIGHTS_PURCHASE_LIST plans = ok(ApiClient::fetchRightsPurchaseList);
        assertEquals(3, plans.data.size());
        assertEquals(18.0, plans.data.get(0).getValue(), 0.001);
        Messages.APP_CONFIG config = ok(cb -> ApiClient.fetchAppConfig(132, cb));
        assertEquals("1.4.0", config.data.getVersionInfo().getVersionName());
        // The share link is built on the server's base URL, which depends on the port picked for
        // this run.
        assertTrue(config.data.getShareLink().startsWith(server.server().getBaseUrl()));
        assertTrue(config.data.getAdvertConfig().getBanner().isOpen());
        assertEquals("n1", config.data.getNotice().getId());
        this.<Messages.BOOL_OBJ>ok(cb -> ApiClient.submitFeedback("【建议】more videos", "Pixel 15", cb));
        // The server stores feedback as the content and the device joined by " | ".
        assertEquals(Collections.singletonList("【建议】more videos | Pixel 15"), server.state().getFeedback());
        assertEquals(0, this.<Messages.LEARN_DATA_RESULT>ok(ApiClient::fetchLearnData).data.getWordCount());

        // From here on the account is gone, so the calls below expect errors.
        ok(ApiClient::deleteAccount);
        assertTrue(server.state().isAccountDeleted());
        // After deletion, the user info call fails with 401.
        assertEquals(401, fail(ApiClient::fetchUserInfo).getCode());
        // Login with an empty second argument is rejected with 400.
        assertEquals(400, this.<Messages.USER_INFO>fail(cb -> ApiClient.login("13900000000", "", cb)).getCode());
    }

    @Test
    public void programsCollectionsAndSentences() {
        // The int argument filters modules: 0 gives two modules, 1 gives one module with two
        // programs.
        Messages.HOME_MODULE_LIST all = ok(cb -> ApiClient.fetchHomeModules(0, cb));
        assertEquals(2, all.data.size());
        assertEquals(3, all.data.get(0).getPrograms().size());
        Messages.HOME_MODULE_LIST low = ok(cb -> ApiClient.fetchHomeModules(1, cb));
        assertEquals(1, low.data.size());
        assertEquals(2, low.data.get(0).getPrograms().size());

        // m1 is a movie with three media entries, each with its own subtitle file under /files/.
        ProgramInfo movie = this.<Messages.PROG_INFO_RESULT>ok(cb -> ApiClient.getProgramInfo("m1", cb)).data;
        assertTrue(movie.isMovies());
        assertEquals(3, movie.getMediaInfoList().size());
        assertTrue(movie.getMediaInfoList().get(2).getSubtitleUrl().endsWith("/files/m1_3.srt"));
        ProgramInfo p1 = this.<Messages.PROG_INFO_RESULT>ok(cb -> ApiClient.getProgramInfo("p1", cb)).data;
        // p1 carries its subtitles inline; the second entry's getSid, getSt and getCn values are
        // checked.
        assertEquals(4, p1.getSubtitlesList().size());
        assertEquals(2, p1.getSubtitlesList().get(1).getSid());
        assertEquals(4000, p1.getSubtitlesList().get(1).getSt());
        assertEquals("今天见到我的朋友我很开心。", p1.getSubtitlesList().get(1).getCn());
        // Not collected yet; the favourites added below change this.
        assertFalse(p1.isCollected());

        assertEquals("Travel the World", this.<Messages.PROG_LST_RESULT>ok(cb -> ApiClient.searchPrograms("world", 0, 10, cb)).data.get(0).getTitle());
        // The sentence search for a word returns two programs, m1 first, and the second program's
        // English line contains the word.
        Messages.PROG_LST_RESULT apple = ok(cb -> ApiClient.getVideoSentences("apple", 0, 10, cb));
        assertEquals(2, apple.data.size());
        assertEquals("m1", apple.data.get(0).getId());
        assertTrue(apple.data.get(1).getSubtitles().getEn().contains("apple tree was gone"));
        // The two int arguments page the result; asking for one item at 1 yields exactly one.
        assertEquals(1, this.<Messages.PROG_LST_RESULT>ok(cb -> ApiClient.getVideoSentences("apple", 1, 1, cb)).data.size());

        this.<Messages.BOOL_OBJ>ok(cb -> ApiClient.addFavorite("p1", 1, cb));
        this.<Messages.BOOL_OBJ>ok(cb -> ApiClient.addFavorite("m1", 2, cb));
        // m1, added last, is listed first.
        Messages.PROG_LST_RESULT collected = ok(cb -> ApiClient.fetchCollections(0, 10, cb));
        assertEquals("m1", collected.data.get(0).getId());
        assertTrue(collected.data.get(1).isCollected());
        // removeFavorite takes a list of ids; the server state confirms that only p1 remains.
        this.<Messages.BOOL_OBJ>ok(cb -> ApiClient.removeFavorite(Collections.singletonList("m1"), cb));
        assertEquals(Collections.singletonList("p1"), server.state().getCollections());
        // The program detail now reflects the favourite added above.
        assertTrue(this.<Messages.PROG_INFO_RESULT>ok(cb -> ApiClient.getProgramInfo("p1", cb)).data.isCollected());
    }

    @Test
    public void wordsAndNewWordBook() {
        // Asked for as "Apple", the word comes back as w1 with its phonetic, phrase and sentence
        // data.
        Messages.WORD_INFO info = ok(cb -> ApiClient.getWordInfo("Apple", cb));
        assertEquals("w1", info.data.getId());
        assertEquals("ˈæpəl", info.data.getPhonetic_us());
        assertEquals("掌上明珠", info.data.getPhrase().get(0).getChinese());
        // Audio URLs point at the server's /files path.
        assertTrue(info.data.getSentenceResults().get(0).getUs_audio().endsWith("/files/word.mp3"));

        Messages.WORDPROG_INFO_RESULT detail = ok(cb -> ApiClient.getWordProgInfo("w5", cb));
        assertEquals("friend", detail.data.getWord().getWord());
        assertEquals(2, detail.data.getProgList().size());
        assertTrue(detail.data.getProgList().get(0).getSubtitles().getEn().contains("friend"));

        Messages.WORD_LIST_INFO suggest = ok(cb -> ApiClient.searchAssociation("d", cb));
        assertEquals(Arrays.asList("dream", "dinner"), Arrays.asList(suggest.data.get(0).getWord(), suggest.data.get(1).getWord()));

        // a null callback is allowed
        ApiClient.addNewWord("w1", null);
        // With no callback there is nothing to wait on, so the test polls the server state until
        // the word is stored.
        ServerRule.idleUntil(() -> server.state().getNewWords().contains("w1"));
        this.<Messages.BOOL_OBJ>ok(cb -> ApiClient.addNewWord("w2", cb));
        // The word info now reports that the word is in the new-word book.
        assertTrue(this.<Messages.WORD_INFO>ok(cb -> ApiClient.getWordInfo("apple", cb)).data.isAddedNewWord());
        Messages.WORD_ITEM_RESULT list = ok(cb -> ApiClient.fetchWords(0, 10, cb));
        // The first listed entry is the word "book".
        assertEquals("book", list.data.get(0).getWord());
        this.<Messages.BOOL_OBJ>ok(cb -> ApiClient.removeNewWords(Arrays.asList("w1", "w2"), cb));
        // Removing both ids empties the list.
        assertTrue(this.<Messages.WORD_ITEM_RESULT>ok(cb -> ApiClient.fetchWords(0, 10, cb)).data.isEmpty());
    }

    @Test
    public void booksPlansAndLearning() {
        // Books are filtered by the category and label arguments: c1 with an empty label gives two
        // books, and label l2 gives b2 first.
        Messages.BOOK_LABEL_RESULT labels = ok(ApiClient::getBookLabels);
        assertEquals(3, labels.data.get(0).getLabels().size());
        assertEquals(2, this.<Messages.WORD_BOOK_LIST>ok(cb -> ApiClient.getWordBooks("c1", "", cb)).data.size());
        assertEquals("b2", this.<Messages.WORD_BOOK_LIST>ok(cb -> ApiClient.getWordBooks("c1", "l2", cb)).data.get(0).getId());
        assertEquals("", this.<Messages.LEARN_STATE_RESULT>ok(ApiClient::getLearnState).data.getBookId());

        // Plans are added b3 and then b1. The list returned after b1 shows it second, selected and
        // LEARNING, so the newest plan becomes the current one.
        this.<Messages.LEARN_PLAN_LIST>ok(cb -> ApiClient.addLearnPlan("b3", cb));
        Messages.LEARN_PLAN_LIST plans = ok(cb -> ApiClient.addLearnPlan("b1", cb));
        assertEquals(2, plans.data.size());
        assertTrue(plans.data.get(1).isSelected());
        assertEquals(WordBookResult.BookStatus.LEARNING, plans.data.get(1).getBookStatus());
        Messages.LEARN_STATE_RESULT state = ok(ApiClient::getLearnState);
        // The state now describes b1: 12 unlearned words and getNewWords of 5, which matches the
        // group size below.
        assertEquals("四级核心词", state.data.getBookName());
        assertEquals(12, state.data.getUnlearnCount());
        assertEquals(5, state.data.getNewWords());

        // a group of 5: the first answered wrong, the rest right
        Messages.LEARN_WORD_RESULT word = ok(cb -> ApiClient.getLearnWord(-1, -1, false, false, cb));
        assertEquals("apple", word.data.getWord());
        assertEquals(3, word.data.getSelect().size());
        // The three choices never include the correct translation.
        assertFalse(word.data.getSelect().contains(word.data.getTranslate()));
        for (int i = 0; i < 5; i++) {
            final int pos = word.data.getLastLearningPosition();
            final boolean right = i > 0;
            // The mode always equals position mod 3; for example, position 4 gets mode 1.
            assertEquals(pos % 3, word.data.getLastLearningMode());
            // Each call reports the answer for the current word and returns the next one; pos and
            // right are final copies so the lambda can capture them.
            word = ok(cb -> ApiClient.getLearnWord(pos, pos % 3, right, false, cb));
        }
        // After five answers the group is finished, the progress reads 5/5, and there is one state
        // per word.
        assertTrue(word.data.isFinished());
        assertEquals("5/5", word.data.getWordProgress());
        assertEquals(5, word.data.getCurrentWordsState().size());
        state = ok(ApiClient::getLearnState);
        assertTrue(state.data.isFinished());
        assertEquals(5, state.data.getLearnCount());
        // Finishing the group counts as one learned day.
        assertEquals(1, this.<Messages.LEARN_DATA_RESULT>ok(ApiClient::fetchLearnData).data.getLearnedDays());

        // The server stores MASTERY's id as 2 for w1.
        this.<Messages.BOOL_OBJ>ok(cb -> ApiClient.updateWordStatus("b1", LearnStatus.MASTERY.getId(), "w1", cb));
        assertEquals(2, server.state().getWordStatus("w1"));
        Messages.WORD_ITEM_RESULT learning = ok(cb -> ApiClient.getBookWords("b1", LearnStatus.LEARNING.getId(), 0, 10, cb));
        // With w1 mastered, 4 words are still LEARNING; with -1 and a page of 20, all 12 book
        // words come back.
        assertEquals(4, learning.data.size());
        assertEquals(50, learning.data.get(0).getMasteryLevel());
        assertEquals(12, this.<Messages.WORD_ITEM_RESULT>ok(cb -> ApiClient.getBookWords("b1", -1, 0, 20, cb)).data.size());

        // Selecting b3 makes it the current book; removing it then leaves b1 as the only plan.
        this.<Messages.LEARN_PLAN_LIST>ok(cb -> ApiClient.selectLearnPlan("b3", cb));
        assertEquals("b3", server.state().getCurrentBookId());
        plans = ok(cb -> ApiClient.removeLearnPlan("b3", cb));
        assertEquals("b1", plans.data.get(0).getBookId());
        assertEquals(1, this.<Messages.LEARN_PLAN_LIST>ok(ApiClient::getLearnPlans).data.size());
    }

    @Test
    public void errorsReachOnError() {
        // The server's error code and message reach onError unchanged.
        ApiError missing = this.<Messages.PROG_INFO_RESULT>fail(cb -> ApiClient.getProgramInfo("nope", cb));
        assertEquals(404, missing.getCode());
        assertEquals("program not found", missing.getMessage());
        // setFailure(500) makes the next call fail with 500; it is set back to 0 before the server
        // stops.
        server.server().setFailure(500);
        assertEquals(500, fail(ApiClient::getBookLabels).getCode());
        server.server().setFailure(0);
        server.server().stop();
        // With the server stopped there is no HTTP answer, and the client reports code -1.
        assertEquals(-1, fail(ApiClient::getLearnState).getCode());
    }

    /**
     * Fails the test with the error's code and message when the call ends in onError.
     */
    private <T> T ok(Function<ApiCallback<T>, Disposable> call) {
        Object r = run(call);
        if (r instanceof ApiError) throw new AssertionError("onError: " + ((ApiError) r).getCode() + " " + ((ApiError) r).getMessage());
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the result is
        // used.
        @SuppressWarnings("unchecked") T t = (T) r;
        return t;
    }

    private <T> ApiError fail(Function<ApiCallback<T>, Disposable> call) {
        Object r = run(call);
        assertTrue("expected onError, got " + r, r instanceof ApiError);
        return (ApiError) r;
    }

    /**
     * Runs one call and returns whatever its callback delivered: the result or an ApiError.
     */
    private static <T> Object run(Function<ApiCallback<T>, Disposable> call) {
        // A one-slot array, because the anonymous callback cannot assign a local variable.
        final Object[] box = new Object[1];
        call.apply(new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                // Both callbacks must arrive on the main looper; idleUntil below runs that looper,
                // so they fire inside it.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                box[0] = result;
            }

            @Override
            public void onError(ApiError error) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                box[0] = error;
            }
        });
        // Waits until a callback fills the box; a call that never answers fails after ten seconds.
        ServerRule.idleUntil(() -> box[0] != null);
        return box[0];
    }
}
