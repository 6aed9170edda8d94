/*
 * Pairs the common answer envelope with a typed data field for each endpoint, so Gson can decode
 * each JSON answer into the right class. ApiClient decodes into one of these subclasses, treats a
 * non-zero code as an error, and otherwise hands the whole object, msg included, to the callback.
 */
package com.beltadex.magicen.adr.model;

import java.util.List;

/** Server answers: {"code": 0, "msg": ..., "data": ...}; code 0 is success. */
public class Messages {

    /**
     * Base of every envelope. ApiClient.call requires its answer type to extend this, so execute
     * can read code and msg before returning.
     */
    public static class Result {
        public int code;
        public String msg;
    }

    /**
     * Each subclass only fixes the type of data. Gson leaves data null when the answer has none,
     * so callers must check it even on success.
     */
    public static class USER_INFO extends Result { public UserInfo data; }
    public static class APP_CONFIG extends Result { public AppConfigInfo data; }
    public static class RIGHTS_PURCHASE_LIST extends Result { public List<RightsPurchase> data; }
    public static class PROG_INFO_RESULT extends Result { public ProgramInfo data; }
    public static class PROG_LST_RESULT extends Result { public List<ProgramInfo> data; }
    public static class HOME_MODULE_LIST extends Result { public List<HomeModule> data; }
    public static class WORD_INFO extends Result { public WordInfo data; }
    public static class WORD_ITEM_RESULT extends Result { public List<WordItemResult> data; }
    /** Search suggestions: words starting with the keyword. */
    public static class WORD_LIST_INFO extends Result { public List<WordInfo> data; }
    public static class WORD_BOOK_LIST extends Result { public List<WordBookResult> data; }
    public static class BOOK_LABEL_RESULT extends Result { public List<BookCategory> data; }
    public static class LEARN_STATE_RESULT extends Result { public LearnStateResult data; }
    public static class LEARN_WORD_RESULT extends Result { public LearnWordResult data; }
    public static class LEARN_DATA_RESULT extends Result { public LearnDataResult data; }
    public static class LEARN_PLAN_LIST extends Result { public List<LearnPlanResult> data; }
    public static class WORDPROG_INFO_RESULT extends Result { public WordProgInfo data; }
    public static class BOOL_OBJ extends Result { public Boolean data; }
}
