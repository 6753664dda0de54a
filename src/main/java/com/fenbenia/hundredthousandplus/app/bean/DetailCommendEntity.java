/*
 * Holds one comment: ids, author avatar and nickname, text, time, reply fields and int counters.
 * It is Serializable, and replylist nests comments of the same type, so a whole reply tree
 * serializes along with it.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.io.Serializable;
import java.util.List;

public class DetailCommendEntity implements Serializable {
    public long commentid;
    public long creatorid;
    public long newssn;
    public long ordersn;
    public String avatar;
    public String nickname;
    public String contents;
    public String createtime;
    public String replytonickname;
    public String replytonickname3;
    public String mycontents;
    public String replycontents;
    public List<DetailCommendEntity> replylist;
    public int hasup;
    public int ups;
    public int ispic;
    public int ctgid;
    public int showownpage;
}
