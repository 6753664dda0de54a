/*
 * The replacement of the app's news server, written for this project: one method per endpoint of the
 * app's ApiService, answering from the in-memory state (NewsState) with the app's bean field names.
 */
package newsserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static newsserver.NewsState.PAGE;
import static newsserver.NewsState.date;
import static newsserver.NewsState.map;
import static newsserver.NewsState.money;
import static newsserver.NewsState.now;

class Endpoints {

    private final NewsState st;

    Endpoints(NewsState st) {
        this.st = st;
    }

    // ---------------------------------------------------------------- result wrappers

    /** ApiResult / ApiResult2 on success. */
    static Map<String, Object> ok(Object data) {
        return map("isSuccess", true, "data", data, "errorMessage", "", "tag", 0L, "maxsn", 0L, "minsn", 0L);
    }

    static Map<String, Object> ok(Object data, long tag, long maxsn, long minsn) {
        return map("isSuccess", true, "data", data, "errorMessage", "", "tag", tag, "maxsn", maxsn, "minsn", minsn);
    }

    static Map<String, Object> fail(String message) {
        return map("isSuccess", false, "errorMessage", message, "tag", 0L, "maxsn", 0L, "minsn", 0L);
    }

    /** Routes by the endpoint name (the last path segment), case-insensitively; null = unknown. */
    Map<String, Object> call(String name, NewsServer.Req r) {
        switch (name.toLowerCase()) {
            case "getversioninfo": return getVersionInfo();
            case "getsections": return getSections();
            case "getuseragreementurl": return pageUrl("agreement");
            case "getruleurl": return pageUrl("rule");
            case "getcontactusurl": return pageUrl("contact");
            case "getinviteflowurl": return pageUrl("inviteflow");
            case "getinviteruleurl": return pageUrl("inviterule");
            case "enterprisesectioninfo": return ok(selectEntity());
            case "getreportitems": return ok(st.seed.reportItems);
            case "getrecommendkeywordandsource": return getRecommendKeywordAndSource();
            case "saverecommenddata": return saveRecommendData(r);
            case "sendmsg": return sendMsg(r);
            case "login": return login(r);
            case "login3": return login3(r);
            case "register": return register(r);
            case "modifypsw": return modifyPsw(r);
            case "modifyphone": return setPhone(r, false);
            case "bindphone": return setPhone(r, true);
            case "modifyname": return modifyProfile(r, "nickname");
            case "modifysex": return modifyProfile(r, "sex");
            case "modifysignature": return modifyProfile(r, "signature");
            case "modifyaccount": return modifyProfile(r, "account");
            case "modifyaddr": return modifyProfile(r, "addr");
            case "modifyweixinid": return modifyBinding(r, "weixinid", "微信");
            case "modifyweiboid": return modifyBinding(r, "weiboid", "微博");
            case "modifyqqid": return modifyBinding(r, "qqid", "QQ");
            case "modifyauthinfo": return modifyAuthInfo(r);
            case "modifyavatar": return modifyAvatar(r);
            case "getpagenews3": return getPageNews3(r);
            case "getlatestnews": return getLatestNews(r);
            case "getpagevideo3": return getPageVideo3(r);
            case "getlatestvideo3": return getLatestVideo3(r);
            case "getpagesourcenews": return getPageSourceNews(r);
            case "getlatestsourcenews": return getLatestSourceNews(r);
            case "getsourceinfo": return getSourceInfo(r);
            case "preopennews":
            case "preopennews3": return preOpenNews(r);
            case "getnewscontent6":
            case "getpushnewscontent6": return content(r, r.l("newsid"));
            case "getvideocontent6":
            case "getpushvideocontent6": return content(r, r.l("videoid"));
            case "getpicnews": return getPicNews(r);
            case "playvideo": return playVideo(r);
            case "addupfornews": return upItem(r.l("newsid"), r.s("devicetoken"), true);
            case "cancelupfornews": return upItem(r.l("newsid"), r.s("devicetoken"), false);
            case "addupforvideo": return upItem(r.l("videoid"), r.s("devicetoken"), true);
            case "cancelupforvideo": return upItem(r.l("videoid"), r.s("devicetoken"), false);
            case "hasfavorate": return hasFavorate(r);
            case "addfavorate": return favourite(r, true);
            case "cancelfavorate": return favourite(r, false);
            case "getpagefavorate": return getPageFavorate(r);
            case "hasattention": return ok(st.follows(r.l("userid"), r.l("sourceid")));
            case "addattention": return attention(r, true);
            case "cancelattention": return attention(r, false);
            case "getpageattention": return getPageAttention(r);
            case "getpagereadhistory": return getPageReadHistory(r);
            case "getcomment": return getComment(r);
            case "getnewspagecomment": return ok(st.commentPage(r.l("newsid"), r.l("maxcommentid"), r.s("devicetoken")));
            case "getpagereplycomment": return ok(st.replies(r.l("torootcommentid"), r.l("maxcommentid"), null));
            case "addup": return upComment(r, true);
            case "cancelup": return upComment(r, false);
            case "savecomment": return saveComment(r);
            case "getpagemycomment": return getPageMyComment(r);
            case "getmynotify": return getMyNotify(r);
            case "getpagesearch": return getPageSearch(r);
            case "closenews": return close(r, r.l("newsid"));
            case "closevideo": return close(r, r.l("videoid"));
            case "getmycustomchannel": return getMyCustomChannel(r);
            case "submitcustomchannel": return submitCustomChannel(r);
            case "modifycustomchannel": return modifyCustomChannel(r);
            case "deletecustomchannel": return deleteCustomChannel(r);
            case "submitcorpchannel": return submitCorpChannel(r);
            case "getcustomchannelstatus": return getCustomChannelStatus(r);
            case "getcustomchannelinfo": return getCustomChannelInfo(r);
            case "getpagecustomchannelnews": return enterpriseNews(r, false);
            case "getlatestcustomchannelnews": return enterpriseNews(r, true);
            case "getpagecustomchannelxingwen": return xingWen(r, false);
            case "getlatestcustomchannelxingwen": return xingWen(r, true);
            case "getpagecustomchannelvideo": return xingJu(r, false);
            case "getlatestcustomchannelvideo": return xingJu(r, true);
            case "getpagecustomchannelxingcheng": return xingCheng(r);
            case "getpageactivity": return getPageActivity(r);
            case "getlatestactivity": return getLatestActivity(r);
            case "getforwardnews": return forward(r, r.l("newsid"));
            case "getforwardvideo": return forward(r, r.l("videoid"));
            case "forwardnewssuccess": return forwardNewsSuccess(r);
            case "getforwardinvite": return getForwardInvite(r);
            case "gethongbao": return getHongbao(r);
            case "submithongbao": return submitHongbao(r, true);
            case "submithongbaotemp": return submitHongbao(r, false);
            case "getbalance": return getBalance(r);
            case "submitwithdrawal": return submitWithdrawal(r);
            case "getearningsrank": return getEarningsRank();
            case "getpageuserearning": return getPageUserEarning(r);
            case "getinviteuser": return getInviteUser(r);
            case "getinvitedetail": return getInviteDetail(r);
            case "updateinvitecode": return updateInviteCode(r);
            case "reportnewsvideo": return reportNewsVideo(r);
            case "savesuggestion": return saveSuggestion(r);
            case "writelog": return writeLog(r);
            case "getrevelationinfo": return getRevelationInfo(r);
            case "submitrevelation": return submitRevelation(r);
            case "getpagerevelation": return getPageRevelation(r);
            case "getlatestrevelation": return getLatestRevelation(r);
            case "deleterevelation": return deleteRevelation(r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- version, pages, settings

    private Map<String, Object> getVersionInfo() {
        List<Map<String, Object>> sections = new ArrayList<>();
        for (NewsState.Section s : st.seed.sections) {
            sections.add(map("name", s.name, "flag", s.flag));
        }
        List<Map<String, Object>> videos = new ArrayList<>();
        for (String v : st.seed.videoSections) {
            videos.add(map("name", v));
        }
        String server = st.base.endsWith("/") ? st.base.substring(0, st.base.length() - 1) : st.base;
        Map<String, Object> data = map(
                "androidversion", st.latestVersion,
                "androidaddress", st.url("download/app-" + st.latestVersion + ".apk"),
                "androidrequired", st.versionRequired,
                "androidcheckversion", NewsState.str(st.seed.version.get("androidcheckversion")),
                "androiddescription", NewsState.str(st.seed.version.get("androiddescription")),
                "server", server,
                "showhongbao", hongbaoOn() ? 1 : 0,
                "ad", map("adimageurl", st.img(st.seed.ad.image), "adtext1", st.seed.ad.text1, "adtext2", st.seed.ad.text2),
                "EnterpriseSectionInfo", selectEntity(),
                "newssection", sections,
                "videosection", videos);
        return ok(data);
    }

    private Map<String, Object> selectEntity() {
        List<String> times = new ArrayList<>();
        for (NewsState.TimeFilter t : st.seed.enterpriseFilters.times) {
            times.add(t.name);
        }
        return map("SearchTimes", times, "SearchDatasource", st.seed.enterpriseFilters.sources,
                "SearchProperty", st.seed.enterpriseFilters.properties);
    }

    private Map<String, Object> getSections() {
        List<String> names = new ArrayList<>();
        for (NewsState.Section s : st.seed.sections) {
            names.add(s.name);
        }
        return ok(names);
    }

    private Map<String, Object> pageUrl(String page) {
        return ok(map("url", st.url("page/" + page + ".html"), "id", page, "type", 0));
    }

    private Map<String, Object> getRecommendKeywordAndSource() {
        List<Map<String, Object>> keywords = new ArrayList<>();
        for (NewsState.Keyword k : st.seed.keywords) {
            keywords.add(map("keyword", k.keyword, "backgroundcolor1", "#FFFFFF", "bordercolor1", "#DDDDDD",
                    "forecolor1", "#333333", "backgroundcolor2", k.color, "bordercolor2", k.color, "forecolor2", "#FFFFFF"));
        }
        List<Map<String, Object>> sources = new ArrayList<>();
        for (NewsState.Source s : st.sources.values()) {
            if (s.id != st.seed.revelationSource) {
                sources.add(map("sourceid", String.valueOf(s.id), "sourcename", s.name, "logourl", st.logo(s), "type", 0));
            }
        }
        return ok(map("Keywords", keywords, "NewsSource", sources));
    }

    private Map<String, Object> saveRecommendData(NewsServer.Req r) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("devicetoken", r.s("devicetoken"));
        m.put("keywords", r.s("keywords"));
        m.put("sourceids", r.s("sourceids"));
        st.recommendData.add(m);
        return ok(null);
    }

    // ---------------------------------------------------------------- accounts

    private static boolean validMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    private boolean codeMatches(String mobile, String code) {
        String sent = st.smsCodes.get(mobile);
        return sent != null && sent.equals(code == null ? "" : code.trim());
    }

    private NewsState.User signedIn(NewsServer.Req r, String param) {
        long id = r.l(param);
        return id > 0 ? st.user(id) : null;
    }

    private Map<String, Object> sendMsg(NewsServer.Req r) {
        String mobile = r.s("mobile").trim();
        int ctg = r.i("ctg");
        if (!validMobile(mobile)) {
            return fail("请输入正确的手机号码");
        }
        NewsState.User u = st.userByMobile(mobile);
        if (ctg == 1 && u == null) {
            return fail("该手机号未注册");
        }
        if (ctg != 1 && u != null) {
            return fail("该手机号已注册");
        }
        String code = String.valueOf(100000 + st.random.nextInt(900000));
        st.smsCodes.put(mobile, code);
        return ok(null);
    }

    private Map<String, Object> login(NewsServer.Req r) {
        String mobile = r.s("mobile").trim();
        if (mobile.isEmpty()) {
            return fail("请输入手机号码");
        }
        NewsState.User u = st.userByMobile(mobile);
        if (u == null || !u.psw.equals(r.s("psw"))) {
            return fail("手机号或密码错误");
        }
        st.deviceUser.put(r.s("devicetoken"), u.userid);
        return ok(st.registerEntity(u));
    }

    private Map<String, Object> login3(NewsServer.Req r) {
        int type = r.i("logintype");
        String uid = r.s("uid").trim();
        if (uid.isEmpty() || type < 0 || type > 2) {
            return fail("授权信息无效，请重新登录");
        }
        NewsState.User found = null;
        for (NewsState.User u : st.users.values()) {
            String id = type == 0 ? u.qqid : type == 1 ? u.weiboid : u.weixinid;
            if (uid.equals(id)) {
                found = u;
                break;
            }
        }
        if (found == null) {
            found = newUser();
            found.nickname = r.s("nickname").isEmpty() ? "用户" + found.userid : r.s("nickname");
            found.sex = r.s("sex");
            String avatar = r.s("avatar");
            found.avatar = avatar.startsWith("http") ? avatar : "img/" + st.seed.templates.colors.get((int) (found.userid % st.seed.templates.colors.size())) + "_96x96.png";
            if (type == 0) {
                found.qqid = uid;
            } else if (type == 1) {
                found.weiboid = uid;
            } else {
                found.weixinid = uid;
            }
        }
        st.deviceUser.put(r.s("devicetoken"), found.userid);
        return ok(st.registerEntity(found));
    }

    private NewsState.User newUser() {
        NewsState.User u = new NewsState.User();
        u.userid = st.nextUser++;
        u.time = now();
        String code;
        do {
            code = st.newCode(6);
        } while (userByInviteCode(code) != null);
        u.invitecode = code;
        st.users.put(u.userid, u);
        return u;
    }

    private NewsState.User userByInviteCode(String code) {
        for (NewsState.User u : st.users.values()) {
            if (!u.invitecode.isEmpty() && u.invitecode.equalsIgnoreCase(code.trim())) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> register(NewsServer.Req r) {
        String mobile = r.s("mobile").trim();
        String psw = r.s("psw");
        String invite = r.s("frominvitecode").trim();
        if (!validMobile(mobile)) {
            return fail("请输入正确的手机号码");
        }
        if (st.userByMobile(mobile) != null) {
            return fail("该手机号已注册");
        }
        if (!codeMatches(mobile, r.s("checkcode"))) {
            return fail("验证码错误");
        }
        if (psw.length() < 6 || psw.length() > 12) {
            return fail("密码长度为6-12位");
        }
        NewsState.User inviter = null;
        if (!invite.isEmpty()) {
            inviter = userByInviteCode(invite);
            if (inviter == null) {
                return fail("邀请码不存在");
            }
        }
        st.smsCodes.remove(mobile);
        NewsState.User u = newUser();
        u.mobile = mobile;
        u.psw = psw;
        u.nickname = r.s("nickname").trim().isEmpty() ? "用户" + mobile.substring(7) : r.s("nickname").trim();
        u.avatar = "img/" + st.seed.templates.colors.get((int) (u.userid % st.seed.templates.colors.size())) + "_96x96.png";
        if (inviter != null) {
            joinInvite(u, inviter);
        }
        st.deviceUser.put(r.s("devicetoken"), u.userid);
        return ok(st.registerEntity(u));
    }

    /** The invitee joins the inviter's list; reaching a tier credits the inviter. */
    private void joinInvite(NewsState.User invitee, NewsState.User inviter) {
        invitee.frominvitecode = inviter.invitecode;
        int count = invitees(inviter).size();
        for (NewsState.Tier t : st.seed.invite.tiers) {
            if (count == t.qty) {
                st.credit(inviter, t.amount, 0, "邀请奖励", "成功邀请" + t.qty + "位好友");
            }
        }
        st.notify(inviter.userid, 0, "system", "好友“" + invitee.nickname + "”填写了您的邀请码", "", 0, 0);
    }

    private List<NewsState.User> invitees(NewsState.User inviter) {
        List<NewsState.User> l = new ArrayList<>();
        for (NewsState.User u : st.users.values()) {
            if (u != inviter && !u.frominvitecode.isEmpty() && u.frominvitecode.equalsIgnoreCase(inviter.invitecode)) {
                l.add(u);
            }
        }
        return l;
    }

    private Map<String, Object> modifyPsw(NewsServer.Req r) {
        String mobile = r.s("mobile").trim();
        NewsState.User u = st.userByMobile(mobile);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!codeMatches(mobile, r.s("checkcode"))) {
            return fail("验证码错误");
        }
        String psw = r.s("psw");
        if (psw.length() < 6 || psw.length() > 12) {
            return fail("密码长度为6-12位");
        }
        st.smsCodes.remove(mobile);
        u.psw = psw;
        return ok(null);
    }

    /** ModifyPhone and BindPhone: moves the signed-in user to a new, unused mobile whose code matches; BindPhone sets a password too. */
    private Map<String, Object> setPhone(NewsServer.Req r, boolean withPassword) {
        NewsState.User u = signedIn(r, "userid");
        String mobile = r.s("mobile").trim();
        String psw = r.s("psw");
        if (u == null) {
            return fail("请先登录");
        }
        if (!validMobile(mobile)) {
            return fail("请输入正确的手机号码");
        }
        NewsState.User other = st.userByMobile(mobile);
        if (other != null && other != u) {
            return fail("该手机号已被其他账号绑定");
        }
        if (!codeMatches(mobile, r.s("checkcode"))) {
            return fail("验证码错误");
        }
        if (withPassword && (psw.length() < 6 || psw.length() > 12)) {
            return fail("密码长度为6-12位");
        }
        st.smsCodes.remove(mobile);
        u.mobile = mobile;
        if (withPassword) {
            u.psw = psw;
        }
        return ok(null);
    }

    private Map<String, Object> modifyProfile(NewsServer.Req r, String what) {
        NewsState.User u = signedIn(r, "userid");
        if (u == null) {
            return fail("请先登录");
        }
        if ("nickname".equals(what)) {
            String v = r.s("nickname").trim();
            if (v.isEmpty()) {
                return fail("昵称不能为空");
            }
            u.nickname = v;
        } else if ("sex".equals(what)) {
            u.sex = r.s("sex");
        } else if ("signature".equals(what)) {
            u.signature = r.s("signature");
        } else if ("account".equals(what)) {
            u.account = r.s("account").trim();
        } else {
            u.province = r.s("province");
            u.city = r.s("city");
        }
        return ok(null);
    }

    private Map<String, Object> modifyBinding(NewsServer.Req r, String field, String label) {
        NewsState.User u = signedIn(r, "userid");
        if (u == null) {
            return fail("请先登录");
        }
        String id = r.s(field).trim();
        if (!id.isEmpty()) {
            for (NewsState.User o : st.users.values()) {
                String v = "weixinid".equals(field) ? o.weixinid : "weiboid".equals(field) ? o.weiboid : o.qqid;
                if (o != u && id.equals(v)) {
                    return fail("该" + label + "已绑定其他账号");
                }
            }
        } else if (u.mobile.isEmpty() && bindings(u) <= 1) {
            return fail("请先绑定手机号，再解除绑定");
        }
        if ("weixinid".equals(field)) {
            u.weixinid = id;
        } else if ("weiboid".equals(field)) {
            u.weiboid = id;
        } else {
            u.qqid = id;
        }
        return ok(null);
    }

    private static int bindings(NewsState.User u) {
        return (u.weixinid.isEmpty() ? 0 : 1) + (u.weiboid.isEmpty() ? 0 : 1) + (u.qqid.isEmpty() ? 0 : 1);
    }

    private Map<String, Object> modifyAuthInfo(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        if (u == null) {
            return fail("请先登录");
        }
        String name = r.s("realname").trim();
        String idcard = r.s("idcard").trim();
        String account = r.s("account").trim();
        if (name.isEmpty()) {
            return fail("请填写真实姓名");
        }
        if (!idcard.matches("\\d{15}|\\d{17}[\\dXx]")) {
            return fail("身份证号码格式不正确");
        }
        if (account.isEmpty()) {
            return fail("请填写提现账号");
        }
        u.realname = name;
        u.idcard = idcard;
        u.account = account;
        return ok(null);
    }

    private Map<String, Object> modifyAvatar(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        byte[] bytes = r.part("file", null);
        if (u == null) {
            return map("isSuccess", false, "errorMessage", "请先登录");
        }
        if (bytes == null || bytes.length == 0) {
            return map("isSuccess", false, "errorMessage", "头像上传失败");
        }
        long id = st.nextUpload++;
        st.uploads.put(id, bytes);
        u.avatar = "upload/" + id + ".png";
        return map("isSuccess", true, "errorMessage", "", "tag", st.avatar(u));
    }

    // ---------------------------------------------------------------- feeds

    /** The newest ordersn of a list sorted newest first, never below the cursor the app holds. */
    private static long newest(List<NewsState.Item> l, long held) {
        return l.isEmpty() ? held : Math.max(held, l.get(0).ordersn);
    }

    private Map<String, Object> getPageNews3(NewsServer.Req r) {
        String section = r.s("section");
        String device = r.s("devicetoken");
        long cursor = r.l("maxsn");
        List<NewsState.Item> all = st.sectionItems(section, "news", device);
        Set<Long> shown = NewsState.set(st.delivered, device + "|" + section);
        if (cursor <= 0) {
            shown.clear();
        }
        List<NewsState.Item> page = new ArrayList<>();
        boolean more = false;
        for (NewsState.Item it : all) {
            if ((cursor > 0 && it.ordersn >= cursor) || shown.contains(it.ordersn)) {
                continue;
            }
            if (page.size() == PAGE) {
                more = true;
                break;
            }
            page.add(it);
        }
        for (NewsState.Item it : page) {
            shown.add(it.ordersn);
        }
        // minsn is the oldest item of the page while older ones remain; at the end it repeats the
        // cursor, which tells the feed there is no more
        long minsn = more ? page.get(page.size() - 1).ordersn : Math.max(cursor, 0);
        return ok(st.newEntities(page, device), 0, newest(all, 0), minsn);
    }

    /**
     * Pull-to-refresh of a news section: items newer than maxsn; when there are none, the
     * recommendation step hands out items of the section this device has not been shown yet.
     * tag 0 = prepend; the list is oldest first because the feed inserts each one at the top.
     */
    private Map<String, Object> getLatestNews(NewsServer.Req r) {
        String section = r.s("section");
        String device = r.s("devicetoken");
        long maxsn = r.l("maxsn");
        List<NewsState.Item> all = st.sectionItems(section, "news", device);
        Set<Long> shown = NewsState.set(st.delivered, device + "|" + section);
        List<NewsState.Item> fresh = new ArrayList<>();
        for (NewsState.Item it : all) {
            if (it.ordersn > maxsn && !shown.contains(it.ordersn)) {
                fresh.add(it);
            }
        }
        if (fresh.isEmpty()) {
            for (NewsState.Item it : all) {
                if (!shown.contains(it.ordersn) && fresh.size() < 6) {
                    fresh.add(it);
                }
            }
        }
        for (NewsState.Item it : fresh) {
            shown.add(it.ordersn);
        }
        Collections.reverse(fresh);
        return ok(st.newEntities(fresh, device), 0, newest(all, maxsn), 0);
    }

    private String videoSection(NewsServer.Req r) {
        int index = r.i("section");
        return index >= 0 && index < st.seed.videoSections.size() ? st.seed.videoSections.get(index) : "";
    }

    private Map<String, Object> getPageVideo3(NewsServer.Req r) {
        String device = r.s("devicetoken");
        long cursor = r.l("maxsn");
        List<NewsState.Item> all = st.sectionItems(videoSection(r), "video", device);
        List<NewsState.Item> page = NewsState.below(all, NewsState.ORDER, cursor, PAGE);
        long minsn = page.isEmpty() ? cursor : page.get(page.size() - 1).ordersn;
        return ok(st.newEntities(page, device), 0, newest(all, 0), minsn);
    }

    private Map<String, Object> getLatestVideo3(NewsServer.Req r) {
        String device = r.s("devicetoken");
        long maxsn = r.l("maxsn");
        List<NewsState.Item> all = st.sectionItems(videoSection(r), "video", device);
        List<NewsState.Item> fresh = new ArrayList<>();
        for (NewsState.Item it : all) {
            if (it.ordersn > maxsn) {
                fresh.add(it);
            }
        }
        return ok(st.newEntities(fresh, device), 0, newest(all, maxsn), 0);
    }

    private List<NewsState.Item> sourceItems(long sourceid) {
        List<NewsState.Item> l = new ArrayList<>();
        for (int i = st.items.size() - 1; i >= 0; i--) {
            NewsState.Item it = st.items.get(i);
            if (it.source == sourceid && !"schedule".equals(it.kind)) {
                l.add(it);
            }
        }
        return l;
    }

    private Map<String, Object> getPageSourceNews(NewsServer.Req r) {
        long cursor = r.l("maxsn");
        List<NewsState.Item> all = sourceItems(r.l("sourceid"));
        List<NewsState.Item> page = NewsState.below(all, NewsState.ORDER, cursor, PAGE);
        long tag = page.isEmpty() ? cursor : page.get(page.size() - 1).ordersn;
        return ok(st.newEntities(page, null), tag, newest(all, 0), tag);
    }

    private Map<String, Object> getLatestSourceNews(NewsServer.Req r) {
        long maxsn = r.l("maxsn");
        List<NewsState.Item> fresh = new ArrayList<>();
        for (NewsState.Item it : sourceItems(r.l("sourceid"))) {
            if (it.ordersn > maxsn) {
                fresh.add(it);
            }
        }
        return ok(st.newEntities(fresh, null), 0, newest(fresh, maxsn), 0);
    }

    private Map<String, Object> getSourceInfo(NewsServer.Req r) {
        NewsState.Source s = st.sources.get(r.l("sourceid"));
        if (s == null) {
            return fail("该来源不存在");
        }
        return ok(st.followEntity(s, 0));
    }

    // ---------------------------------------------------------------- content pages

    private Map<String, Object> preOpenNews(NewsServer.Req r) {
        long userid = r.l("userid");
        NewsState.Item it = st.itemByOrder.get(r.l("ordersn"));
        long sourceid = r.l("sourceid");
        if (it != null) {
            st.recordRead(it, userid, r.s("devicetoken"));
            if (sourceid <= 0) {
                sourceid = it.source;
            }
        }
        return ok(map("HasFavorate", it != null && st.hasFavourite(userid, it.ordersn),
                "HasAttention", st.follows(userid, sourceid)));
    }

    private Map<String, Object> content(NewsServer.Req r, long id) {
        NewsState.Item it = st.itemByNewsId(id);
        if (it == null) {
            return fail("内容不存在或已被删除");
        }
        long userid = r.l("userid");
        String device = r.s("devicetoken");
        st.recordRead(it, userid, device);
        List<Map<String, Object>> blocks = new ArrayList<>();
        if (it.content != null) {
            for (NewsState.Block b : it.content) {
                blocks.add(block(b.text, b.image, b.w, b.h));
            }
        } else {
            List<String> p = st.seed.templates.paragraphs;
            blocks.add(block(p.get(0), null, 0, 0));
            if (it.images != null && !it.images.isEmpty()) {
                blocks.add(block(null, it.images.get(0), 0, 0));
            }
            for (int i = 1; i < p.size(); i++) {
                blocks.add(block(p.get(i), null, 0, 0));
            }
        }
        List<NewsState.Item> near = new ArrayList<>();
        for (NewsState.Item o : st.sectionItems(it.section, it.kind, null)) {
            if (o != it && near.size() < 4) {
                near.add(o);
            }
        }
        NewsState.DetailAd ad = st.seed.detailAd;
        return ok(map(
                "news", st.newEntity(it, device),
                "newscontentlist", blocks,
                "commentlist", st.commentPage(it.id, 0, device),
                "recommendnews", st.newEntities(near, device),
                "hasfavorate", st.hasFavourite(userid, it.ordersn),
                "hasattention", st.follows(userid, it.source),
                "hasup", NewsState.set(st.ups, device).contains(it.id) ? 1L : 0L,
                "hideoriginallink", it.showownpage == 2 ? 1L : 0L,
                "showadvert", ad != null ? 1L : 0L,
                "advertimagewidth", ad != null ? ad.w : 600,
                "advertimageheight", ad != null ? ad.h : 200,
                "adverturl", st.url("page/ad.html"),
                "advertimageurl", ad != null ? st.img(ad.image) : "",
                "adverttagtext", ad != null ? ad.tag : "",
                "adsharedtitle", ad != null ? ad.title : "",
                "adshareddesc", ad != null ? ad.desc : "",
                "adsharedimage", ad != null ? st.img(ad.image) : ""));
    }

    private Map<String, Object> block(String text, String image, int w, int h) {
        if (image != null) {
            return map("isimage", 1, "imagewidth", w > 0 ? w : 600, "imageheight", h > 0 ? h : 400,
                    "imageurl", st.img(image.contains("_") ? image : image + "_600x400"),
                    "margintop", 12, "marginbottom", 12, "contents", "", "fontcolor", "#333333", "fontsize", "17", "lineheight", 6.0f);
        }
        return map("isimage", 0, "imagewidth", 0, "imageheight", 0, "imageurl", "", "margintop", 12, "marginbottom", 12,
                "contents", text, "fontcolor", "#333333", "fontsize", "17", "lineheight", 6.0f);
    }

    private Map<String, Object> getPicNews(NewsServer.Req r) {
        NewsState.Item it = st.itemByNewsId(r.l("newsid"));
        if (it == null) {
            return fail("图集不存在或已被删除");
        }
        NewsState.Source s = st.source(it.source);
        List<Map<String, Object>> pics = new ArrayList<>();
        if (it.pictures != null) {
            for (NewsState.Pic p : it.pictures) {
                pics.add(map("imageUrl", st.img(p.color + "_640x480"), "aWord", p.word));
            }
        } else if (it.images != null) {
            for (String c : it.images) {
                pics.add(map("imageUrl", st.img(c), "aWord", it.title));
            }
        }
        return ok(map("sourceid", s.id, "sourcename", s.name, "logourl", st.logo(s),
                "comments", (long) st.commentCount(it), "picNewsList", pics));
    }

    private Map<String, Object> playVideo(NewsServer.Req r) {
        NewsState.Item it = st.itemByOrder.get(r.l("ordersn"));
        if (it == null) {
            return fail("视频不存在");
        }
        it.clicks++;
        return ok(null);
    }

    private Map<String, Object> upItem(long id, String device, boolean add) {
        NewsState.Item it = st.itemByNewsId(id);
        if (it == null) {
            return fail("内容不存在或已被删除");
        }
        Set<Long> liked = NewsState.set(st.ups, device);
        if (add && liked.add(id)) {
            it.ups++;
        } else if (!add && liked.remove(id)) {
            it.ups = Math.max(0, it.ups - 1);
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- favourites, follows, history

    private Map<String, Object> hasFavorate(NewsServer.Req r) {
        NewsState.Item it = st.itemByNewsId(r.l("newsid"));
        return ok(it != null && st.hasFavourite(r.l("userid"), it.ordersn));
    }

    private Map<String, Object> favourite(NewsServer.Req r, boolean add) {
        long ordersn = r.l("ordersn");
        return mark(r, st.favourites, ordersn, add, st.itemByOrder.containsKey(ordersn), "内容不存在或已被删除");
    }

    /** Adds (if it exists) or removes the signed-in user's mark of ref: a favourite's ordersn, a follow's sourceid. */
    private Map<String, Object> mark(NewsServer.Req r, Map<Long, List<NewsState.Mark>> all, long ref, boolean add,
                                     boolean exists, String missing) {
        NewsState.User u = signedIn(r, "userid");
        if (u == null) {
            return fail("请先登录");
        }
        List<NewsState.Mark> marks = NewsState.marks(all, u.userid);
        if (!add) {
            for (Iterator<NewsState.Mark> i = marks.iterator(); i.hasNext(); ) {
                if (i.next().ref == ref) {
                    i.remove();
                }
            }
            return ok(null);
        }
        if (!exists) {
            return fail(missing);
        }
        if (!NewsState.marked(all, u.userid, ref)) {
            marks.add(new NewsState.Mark(st.nextSeq++, ref));
        }
        return ok(null);
    }

    private static List<NewsState.Mark> newestFirst(List<NewsState.Mark> marks, long cursor) {
        List<NewsState.Mark> l = new ArrayList<>();
        for (int i = marks.size() - 1; i >= 0 && l.size() < PAGE; i--) {
            if (cursor <= 0 || marks.get(i).seq < cursor) {
                l.add(marks.get(i));
            }
        }
        return l;
    }

    private Map<String, Object> getPageFavorate(NewsServer.Req r) {
        long cursor = r.l("maxsn");
        List<NewsState.Mark> page = newestFirst(NewsState.marks(st.favourites, r.l("userid")), cursor);
        List<NewsState.Item> l = new ArrayList<>();
        for (NewsState.Mark m : page) {
            NewsState.Item it = st.itemByOrder.get(m.ref);
            if (it != null) {
                l.add(it);
            }
        }
        long tag = page.isEmpty() ? cursor : page.get(page.size() - 1).seq;
        return ok(st.newEntities(l, null), tag, 0, tag);
    }

    private Map<String, Object> attention(NewsServer.Req r, boolean add) {
        long sourceid = r.l("sourceid");
        return mark(r, st.follows, sourceid, add, st.sources.containsKey(sourceid), "该来源不存在");
    }

    private Map<String, Object> getPageAttention(NewsServer.Req r) {
        long cursor = r.l("maxsn");
        List<NewsState.Mark> page = newestFirst(NewsState.marks(st.follows, r.l("userid")), cursor);
        List<Map<String, Object>> l = new ArrayList<>();
        for (NewsState.Mark m : page) {
            l.add(st.followEntity(st.source(m.ref), m.seq));
        }
        long tag = page.isEmpty() ? cursor : page.get(page.size() - 1).seq;
        return ok(l, tag, 0, tag);
    }

    /** The cursor is the ordersn of the last item the app holds; the next page starts after it. */
    private Map<String, Object> getPageReadHistory(NewsServer.Req r) {
        long cursor = r.l("maxsn");
        List<Long> h = st.history.get(r.l("userid"));
        List<NewsState.Item> page = new ArrayList<>();
        if (h != null) {
            int start = cursor <= 0 ? 0 : h.indexOf(cursor) + 1;
            if (cursor <= 0 || start > 0) {
                for (int i = start; i < h.size() && page.size() < PAGE; i++) {
                    page.add(st.itemByOrder.get(h.get(i)));
                }
            }
        }
        long minsn = page.isEmpty() ? cursor : page.get(page.size() - 1).ordersn;
        return ok(st.newEntities(page, null), minsn, 0, minsn);
    }

    // ---------------------------------------------------------------- comments and notifications

    private Map<String, Object> getComment(NewsServer.Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        long item = r.l("newsid");
        for (int i = st.comments.size() - 1; i >= 0; i--) {
            NewsState.Comment c = st.comments.get(i);
            if (c.item == item) {
                l.add(st.commentEntity(c, null, false));
            }
        }
        return ok(l);
    }

    private Map<String, Object> upComment(NewsServer.Req r, boolean add) {
        NewsState.Comment c = st.comment(r.l("commentid"));
        String device = r.s("devicetoken");
        if (c == null) {
            return fail("评论不存在或已被删除");
        }
        if (add && c.likers.add(device)) {
            c.ups++;
            Long from = st.deviceUser.get(device);
            if (c.userid > 0 && (from == null || from != c.userid)) {
                st.notify(c.userid, from == null ? 0 : from, "praise", "", c.text, c.item, c.id);
            }
        } else if (!add && c.likers.remove(device)) {
            c.ups = Math.max(0, c.ups - 1);
        }
        return ok(null);
    }

    private Map<String, Object> saveComment(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "creatorid");
        String text = r.s("contents").trim();
        NewsState.Item it = st.itemByNewsId(r.l("newsid"));
        if (u == null) {
            return fail("请先登录");
        }
        if (text.isEmpty()) {
            return fail("请输入评论内容");
        }
        if (it == null) {
            return fail("内容不存在或已被删除");
        }
        long rootId = r.l("torootcommentid");
        long curId = r.l("tocurcommentid");
        NewsState.Comment root = rootId > 0 ? st.comment(rootId) : null;
        if (rootId > 0 && (root == null || root.item != it.id)) {
            return fail("评论不存在或已被删除");
        }
        if (root != null && root.root > 0) {
            root = st.comment(root.root);
        }
        NewsState.Comment cur = curId > 0 ? st.comment(curId) : null;
        NewsState.Comment c = new NewsState.Comment();
        c.id = st.nextComment++;
        c.item = it.id;
        c.userid = u.userid;
        c.flag = r.i("flag") == 2 ? 2 : 1;
        c.root = root == null ? 0 : root.id;
        c.toCur = cur == null ? 0 : cur.id;
        c.text = text;
        c.time = now();
        st.comments.add(c);
        NewsState.Comment target = cur != null ? cur : root;
        if (target != null && target.userid > 0 && target.userid != u.userid) {
            st.notify(target.userid, u.userid, "reply", text, target.text, it.id, c.id);
        }
        return ok(null);
    }

    private Map<String, Object> getPageMyComment(NewsServer.Req r) {
        long userid = r.l("userid");
        long cursor = r.l("maxsn");
        List<Map<String, Object>> l = new ArrayList<>();
        long first = 0, last = cursor;
        for (int i = st.comments.size() - 1; i >= 0 && l.size() < PAGE; i--) {
            NewsState.Comment c = st.comments.get(i);
            if (c.userid != userid || (cursor > 0 && c.id >= cursor)) {
                continue;
            }
            NewsState.Item it = st.itemByNewsId(c.item);
            if (it == null) {
                continue;
            }
            NewsState.Comment target = c.toCur > 0 ? st.comment(c.toCur) : c.root > 0 ? st.comment(c.root) : null;
            l.add(map("contents", c.text, "replytonickname", target == null ? "" : st.nameOf(target),
                    "news", st.newEntity(it, null)));
            if (first == 0) {
                first = c.id;
            }
            last = c.id;
        }
        return ok(l, last, first, last);
    }

    private Map<String, Object> getMyNotify(NewsServer.Req r) {
        long userid = r.l("userid");
        List<Map<String, Object>> replies = new ArrayList<>();
        List<Map<String, Object>> praises = new ArrayList<>();
        List<Map<String, Object>> system = new ArrayList<>();
        for (int i = st.messages.size() - 1; i >= 0; i--) {
            NewsState.Message m = st.messages.get(i);
            if ("system".equals(m.kind)) {
                if (m.to == 0 || m.to == userid) {
                    system.add(notice(m));
                }
            } else if (m.to == userid && userid > 0) {
                ("reply".equals(m.kind) ? replies : praises).add(notice(m));
            }
        }
        return ok(map("replytomelist", replies, "praisemelist", praises, "systemmsglist", system));
    }

    private Map<String, Object> notice(NewsState.Message m) {
        NewsState.User from = st.user(m.from);
        NewsState.Item it = st.itemByNewsId(m.item);
        String text = "reply".equals(m.kind) ? m.mine : "system".equals(m.kind) ? m.text : m.mine;
        return map("commentid", m.comment, "creatorid", m.from, "newssn", m.item,
                "ordersn", it == null ? 0 : it.ordersn,
                "avatar", from == null ? st.img("95a5a6_96x96") : st.avatar(from),
                "nickname", from == null ? ("system".equals(m.kind) ? "本站" : "网友") : from.nickname,
                "contents", text, "createtime", date(m.time), "replytonickname", "", "replytonickname3", "",
                "mycontents", m.mine == null ? "" : m.mine, "replycontents", m.text == null ? "" : m.text,
                "hasup", 0, "ups", 0, "ispic", it != null && "6".equals(it.category) ? 1 : 0,
                "ctgid", it != null && st.isVideo(it) && !"10".equals(it.category) ? 2 : 1,
                "showownpage", it == null ? 1 : it.showownpage);
    }

    // ---------------------------------------------------------------- search and hiding

    private Map<String, Object> getPageSearch(NewsServer.Req r) {
        String kw = r.s("keywords").trim();
        int type = r.i("type");
        int pageno = Math.max(1, r.i("pageno"));
        String device = r.s("devicetoken");
        if (kw.isEmpty()) {
            return fail("请输入搜索关键词");
        }
        String k = kw.toLowerCase();
        List<NewsState.Item> hits = new ArrayList<>();
        for (int i = st.items.size() - 1; i >= 0; i--) {
            NewsState.Item it = st.items.get(i);
            if ("schedule".equals(it.kind)) {
                continue;
            }
            if (!it.title.toLowerCase().contains(k) && !it.keywords.toLowerCase().contains(k)) {
                continue;
            }
            boolean video = st.isVideo(it);
            boolean atlas = "6".equals(it.category);
            if ((type == 2 && !video) || (type == 3 && !atlas)) {
                continue;
            }
            hits.add(it);
        }
        int from = (pageno - 1) * PAGE;
        List<NewsState.Item> page = from >= hits.size() ? new ArrayList<NewsState.Item>()
                : hits.subList(from, Math.min(hits.size(), from + PAGE));
        List<Map<String, Object>> out = st.newEntities(page, device);
        if (type == 1 && pageno == 1 && !hits.isEmpty()) {
            NewsState.Channel c = st.channelByName(r.l("userid"), kw);
            boolean subscribed = c != null && c.corp;
            Map<String, Object> row = st.newEntity(hits.get(0), device);
            row.put("newssn", 0L);
            row.put("ordersn", 0L);
            row.put("videosn", 0L);
            row.put("title", kw + "_频道");
            row.put("category", "11");
            row.put("ext", map("channelname", kw, "status", subscribed ? 1 : 0,
                    "statusname", subscribed ? "已定制" : "一键定制", "customchannelrightid", subscribed ? c.id : 0L,
                    "contents", "", "forwarding", 0.0, "clicking", 0.0, "surplusmoney", "0.00"));
            out.add(0, row);
        }
        return ok(out);
    }

    private Map<String, Object> close(NewsServer.Req r, long id) {
        NewsState.Item it = st.itemByNewsId(id);
        if (it == null) {
            return fail("内容不存在或已被删除");
        }
        String device = r.s("devicetoken");
        NewsState.set(st.closedItems, device).add(it.id);
        if (r.b("dislikesource")) {
            NewsState.set(st.closedSources, device).add(it.source);
        }
        for (String k : r.s("dislikekeywords").split("[,，]")) {
            if (!k.trim().isEmpty()) {
                NewsState.set(st.closedKeywords, device).add(k.trim());
            }
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- custom channels

    private static String statusName(int status) {
        return status == 5 ? "已通过" : status == 500 ? "审核中" : "未通过";
    }

    private Map<String, Object> getMyCustomChannel(NewsServer.Req r) {
        long userid = r.l("userid");
        List<Map<String, Object>> l = new ArrayList<>();
        for (NewsState.Channel c : st.channels) {
            if (c.userid == userid) {
                l.add(map("customchannelid", c.id, "channelname", c.name, "keywords", c.keywords,
                        "status", statusName(c.status), "allowmodify", c.status == 500 ? 0 : 1));
            }
        }
        return ok(l);
    }

    private boolean nameTaken(long userid, String name, NewsState.Channel except) {
        if (st.section(name) != null) {
            return true;
        }
        NewsState.Channel c = st.channelByName(userid, name);
        return c != null && c != except;
    }

    /** Channel answers: no reviewer stands behind the replacement, so a channel is approved (flag 5) at once. */
    private static Map<String, Object> channelAnswer(NewsState.Channel c) {
        Map<String, Object> m = ok((int) c.id);
        m.put("ext", map("requiredverify", 0, "flag", String.valueOf(c.status)));
        return m;
    }

    private Map<String, Object> submitCustomChannel(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        String name = r.s("channelname").trim();
        String keywords = r.s("keywords").trim();
        if (u == null) {
            return fail("请先登录");
        }
        if (name.isEmpty()) {
            return fail("请输入频道名称");
        }
        if (keywords.isEmpty()) {
            return fail("请输入关键字");
        }
        if (nameTaken(u.userid, name, null)) {
            return fail("该频道已存在");
        }
        NewsState.Channel c = new NewsState.Channel();
        c.id = st.nextChannel++;
        c.userid = u.userid;
        c.name = name;
        c.keywords = keywords;
        c.status = 5;
        st.channels.add(c);
        return channelAnswer(c);
    }

    private Map<String, Object> modifyCustomChannel(NewsServer.Req r) {
        NewsState.Channel c = st.channel(r.l("customchannelid"));
        String name = r.s("channelname").trim();
        String keywords = r.s("keywords").trim();
        if (c == null || c.userid != r.l("userid")) {
            return fail("频道不存在");
        }
        if (name.isEmpty()) {
            return fail("请输入频道名称");
        }
        if (keywords.isEmpty()) {
            return fail("请输入关键字");
        }
        if (nameTaken(c.userid, name, c)) {
            return fail("该频道已存在");
        }
        c.name = name;
        c.keywords = keywords;
        c.status = 5;
        return channelAnswer(c);
    }

    private Map<String, Object> deleteCustomChannel(NewsServer.Req r) {
        NewsState.Channel c = st.channel(r.l("customchannelid"));
        if (c == null) {
            return fail("频道不存在");
        }
        st.channels.remove(c);
        return ok(null);
    }

    private Map<String, Object> submitCorpChannel(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        String name = r.s("channelname").trim();
        if (u == null) {
            return fail("请先登录");
        }
        if (name.isEmpty()) {
            return fail("请输入频道名称");
        }
        NewsState.Channel c = st.channelByName(u.userid, name);
        if (c == null) {
            if (st.section(name) != null) {
                return fail("该频道已存在");
            }
            c = new NewsState.Channel();
            c.id = st.nextChannel++;
            c.userid = u.userid;
            c.name = name;
            c.keywords = name;
            c.corp = true;
            c.status = 5;
            st.channels.add(c);
        }
        return ok((int) c.id);
    }

    private Map<String, Object> getCustomChannelStatus(NewsServer.Req r) {
        NewsState.Channel c = st.channelByName(r.l("userid"), r.s("channelname"));
        return ok(c == null ? 0 : c.status);
    }

    private Map<String, Object> getCustomChannelInfo(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        if (u == null) {
            return fail("请先登录");
        }
        StringBuilder names = new StringBuilder();
        for (NewsState.Channel c : st.channels) {
            if (c.userid == u.userid) {
                names.append(names.length() > 0 ? "、" : "").append(c.name);
            }
        }
        return ok(map("title", "我的定制", "aword", names.toString(), "newsurl", "", "source", u.nickname,
                "sourcelogo", st.avatar(u), "imageurl", st.avatar(u), "clicks", "0", "newssn", 0L, "ordersn", 0L,
                "sourceid", 0L, "showownpage", 0, "ext", map("earning", money(u.earnings))));
    }

    /** The items of an enterprise-type tab: a seeded section, or a user's channel matched by its keywords. */
    private List<NewsState.Item> enterprisePool(String name, long userid) {
        NewsState.Channel c = st.channelByName(userid, name);
        if (c == null) {
            return st.sectionItems(name, "news", null);
        }
        List<String> words = new ArrayList<>();
        for (String w : c.keywords.split("[,，|\\s]+")) {
            if (!w.isEmpty()) {
                words.add(w.toLowerCase());
            }
        }
        List<NewsState.Item> l = new ArrayList<>();
        for (int i = st.items.size() - 1; i >= 0; i--) {
            NewsState.Item it = st.items.get(i);
            if (!"news".equals(it.kind)) {
                continue;
            }
            String text = (it.title + " " + it.keywords + " " + (it.ext == null || it.ext.contents == null ? "" : it.ext.contents)).toLowerCase();
            for (String w : words) {
                if (text.contains(w)) {
                    l.add(it);
                    break;
                }
            }
        }
        return l;
    }

    private Map<String, Object> enterpriseNews(NewsServer.Req r, boolean latest) {
        long cursor = r.l("maxsn");
        String device = r.s("devicetoken");
        boolean competitors = r.i("isjingpin") == 1;
        String time = r.s("searchtimes");
        String media = r.s("searchdatasource");
        String property = r.s("searchproperty");
        int hours = 0;
        for (NewsState.TimeFilter t : st.seed.enterpriseFilters.times) {
            if (t.name.equals(time)) {
                hours = t.hours;
            }
        }
        long since = hours > 0 ? now() - hours * 3600000L : Long.MIN_VALUE;
        boolean anyMedia = media.isEmpty() || media.equals(st.seed.enterpriseFilters.sources.get(0));
        boolean anyProperty = property.isEmpty() || property.equals(st.seed.enterpriseFilters.properties.get(0));
        List<NewsState.Item> all = new ArrayList<>();
        for (NewsState.Item it : enterprisePool(r.s("sectionname"), r.l("userid"))) {
            String jp = it.ext == null ? null : it.ext.jingpinname;
            if (competitors && (jp == null || jp.isEmpty())) {
                continue;
            }
            if (it.time < since) {
                continue;
            }
            if (!anyMedia && (it.ext == null || !media.equals(it.ext.mediatype))) {
                continue;
            }
            if (!anyProperty && (it.ext == null || !property.equals(it.ext.property))) {
                continue;
            }
            all.add(it);
        }
        if (latest) {
            List<NewsState.Item> fresh = new ArrayList<>();
            for (NewsState.Item it : all) {
                if (it.ordersn > cursor) {
                    fresh.add(0, it);
                }
            }
            return ok(st.newEntities(fresh, device), 0, newest(all, cursor), 0);
        }
        List<NewsState.Item> page = NewsState.below(all, NewsState.ORDER, cursor, PAGE);
        long minsn = page.isEmpty() ? cursor : page.get(page.size() - 1).ordersn;
        return ok(st.newEntities(page, device), minsn, newest(all, 0), minsn);
    }

    // ---------------------------------------------------------------- star section

    private Map<String, Object> xingWen(NewsServer.Req r, boolean latest) {
        String section = r.s("section");
        String device = r.s("devicetoken");
        long cursor = r.l("maxsn");
        List<NewsState.Item> all = st.sectionItems(section, "news", device);
        List<NewsState.Item> page;
        long minsn = 0;
        if (latest) {
            page = new ArrayList<>();
            for (NewsState.Item it : all) {
                if (it.ordersn > cursor) {
                    page.add(0, it);
                }
            }
        } else {
            page = NewsState.below(all, NewsState.ORDER, cursor, PAGE);
            minsn = page.isEmpty() ? cursor : page.get(page.size() - 1).ordersn;
        }
        NewsState.Star star = st.seed.star;
        Map<String, Object> m = ok(st.newEntities(page, device), 0, newest(all, latest ? cursor : 0), minsn);
        m.remove("tag");
        m.put("ext", map("headerimage", st.img(star.header), "baikeurl", st.url("page/star/baike.html"),
                "xingchengurl", st.url("page/star/xingcheng.html"), "weibourl", st.url("page/star/weibo.html")));
        return m;
    }

    /** Star videos: a hot list (rows of three) on the first page, and recommended videos in rows of two. */
    private Map<String, Object> xingJu(NewsServer.Req r, boolean latest) {
        String section = r.s("section");
        long cursor = r.l("maxsn");
        List<NewsState.Item> all = st.sectionItems(section, "starvideo", null);
        List<NewsState.Item> recommend = new ArrayList<>();
        List<Map<String, Object>> hot = new ArrayList<>();
        if (latest) {
            for (NewsState.Item it : all) {
                if (it.ordersn > cursor) {
                    recommend.add(it);
                }
            }
        } else {
            recommend = NewsState.below(all, NewsState.ORDER, cursor, 6);
            if (cursor <= 0) {
                List<NewsState.Item> byClicks = new ArrayList<>(all);
                Collections.sort(byClicks, new Comparator<NewsState.Item>() {
                    public int compare(NewsState.Item a, NewsState.Item b) {
                        return Long.compare(b.clicks, a.clicks);
                    }
                });
                for (int i = 0; byClicks.size() >= 3 && i < 3; i++) {
                    hot.add(st.videoEntity(byClicks.get(i)));     // the grid shows hot videos in threes
                }
            }
        }
        if (recommend.size() % 2 == 1) {
            recommend.remove(recommend.size() - 1);     // the grid shows videos in pairs
        }
        List<Map<String, Object>> rec = new ArrayList<>();
        for (NewsState.Item it : recommend) {
            rec.add(st.videoEntity(it));
        }
        long minsn = recommend.isEmpty() ? cursor : recommend.get(recommend.size() - 1).ordersn;
        return ok(map("hotlist", hot, "recommendlist", rec), 0, newest(all, latest ? cursor : 0), latest ? 0 : minsn);
    }

    private Map<String, Object> xingCheng(NewsServer.Req r) {
        long cursor = r.l("maxsn");
        List<NewsState.Item> all = st.sectionItems(r.s("section"), "schedule", null);
        List<NewsState.Item> page = NewsState.below(all, NewsState.ORDER, cursor, PAGE);
        long minsn = page.isEmpty() ? cursor : page.get(page.size() - 1).ordersn;
        return ok(st.newEntities(page, r.s("devicetoken")), minsn, newest(all, 0), minsn);
    }

    // ---------------------------------------------------------------- earnings: activities, sharing, red packets

    private List<NewsState.Activity> activitiesNewestFirst() {
        List<NewsState.Activity> l = new ArrayList<>(st.activities);
        Collections.sort(l, new Comparator<NewsState.Activity>() {
            public int compare(NewsState.Activity a, NewsState.Activity b) {
                return Long.compare(b.sn, a.sn);
            }
        });
        return l;
    }

    private Map<String, Object> getPageActivity(NewsServer.Req r) {
        long cursor = r.l("maxsn");
        List<Map<String, Object>> l = new ArrayList<>();
        long tag = cursor;
        for (NewsState.Activity a : activitiesNewestFirst()) {
            if ((cursor <= 0 || a.sn < cursor) && l.size() < PAGE) {
                l.add(st.activityEntity(a));
                tag = a.sn;
            }
        }
        return ok(l, tag, 0, tag);
    }

    private Map<String, Object> getLatestActivity(NewsServer.Req r) {
        long after = r.l("maxsn");
        List<Map<String, Object>> l = new ArrayList<>();
        for (NewsState.Activity a : activitiesNewestFirst()) {
            if (a.sn > after) {
                l.add(st.activityEntity(a));
            }
        }
        return ok(l);
    }

    private NewsState.Activity activeTask(NewsState.Item it) {
        NewsState.Activity a = st.activityOf(it);
        return a != null && a.status == 1 && a.total - a.spent > 0 ? a : null;
    }

    private Map<String, Object> forward(NewsServer.Req r, long id) {
        NewsState.Item it = st.itemByNewsId(id);
        if (it == null) {
            return fail("内容不存在或已被删除");
        }
        long userid = r.l("userid");
        String summary = it.ext != null && it.ext.contents != null ? it.ext.contents : st.seed.templates.paragraphs.get(0);
        return ok(map("title", it.title, "summary", summary, "imageurl", st.firstImage(it),
                "url", st.url("share/news/" + it.id + ".html?u=" + userid + "&c=" + r.s("ctgid")),
                "istask", activeTask(it) != null));
    }

    private Map<String, Object> forwardNewsSuccess(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        NewsState.Item it = st.itemByNewsId(r.l("newsid"));
        if (u == null) {
            return fail("请先登录");
        }
        if (it == null) {
            return fail("内容不存在或已被删除");
        }
        NewsState.Activity a = activeTask(it);
        if (a != null && st.forwardsPaid.add(u.userid + "|" + a.sn + "|" + r.s("ctgid"))) {
            double pay = Math.min(a.forwarding, a.total - a.spent);
            a.spent += pay;
            st.credit(u, pay, it.id, it.title, "转发奖励");
        }
        return ok(null);
    }

    /** A visit to a shared page pays the sharer the activity's click reward (called by NewsServer). */
    void sharedPageVisited(long itemId, long userid) {
        NewsState.Item it = st.itemByNewsId(itemId);
        NewsState.User u = st.user(userid);
        if (it == null || u == null) {
            return;
        }
        it.clicks++;
        NewsState.Activity a = activeTask(it);
        if (a != null) {
            double pay = Math.min(a.clicking, a.total - a.spent);
            a.spent += pay;
            st.credit(u, pay, it.id, it.title, "点击奖励");
        }
    }

    private Map<String, Object> getForwardInvite(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        if (u == null) {
            return fail("请先登录");
        }
        return ok(map("title", st.seed.invite.title, "summary", st.seed.invite.summary + "邀请码：" + u.invitecode,
                "imageurl", st.avatar(u), "url", st.url("invite/" + u.invitecode + ".html"), "istask", false));
    }

    private boolean hongbaoOn() {
        Object v = st.seed.version.get("showhongbao");
        return st.seed.hongbao != null && v instanceof Number && ((Number) v).intValue() == 1;
    }

    private Map<String, Object> hongbaoExt(boolean show) {
        NewsState.Hongbao h = st.seed.hongbao;
        NewsState.Item it = st.itemByNewsId(h.item);
        return map("showhongbao", show ? "1" : "0", "hongbaotype", h.type, "amount", h.amount,
                "newsid", String.valueOf(h.item), "showownpage", String.valueOf(it == null ? 1 : it.showownpage));
    }

    private Map<String, Object> getHongbao(NewsServer.Req r) {
        if (!hongbaoOn()) {
            Map<String, Object> m = ok("");
            m.put("ext", map("showhongbao", "0"));
            return m;
        }
        long userid = r.l("userid");
        boolean claimed = st.hongbaoDevices.contains(r.s("token")) || st.hongbaoUsers.contains(userid);
        Map<String, Object> m = ok(st.seed.hongbao.amount);
        m.put("ext", hongbaoExt(!claimed));
        return m;
    }

    private Map<String, Object> submitHongbao(NewsServer.Req r, boolean pay) {
        NewsState.User u = signedIn(r, "userid");
        Map<String, Object> m;
        if (!hongbaoOn()) {
            m = fail("红包活动已结束");
        } else if (u == null) {
            m = fail("请先登录");
        } else if (!st.seed.hongbao.type.equals(r.s("hongbaotype"))) {
            m = fail("红包不存在");
        } else if (st.hongbaoUsers.contains(u.userid) || st.hongbaoDevices.contains(r.s("token"))) {
            m = fail("您已经领取过红包了");
        } else {
            if (pay) {
                double amount = Double.parseDouble(st.seed.hongbao.amount);
                st.hongbaoUsers.add(u.userid);
                st.hongbaoDevices.add(r.s("token"));
                st.credit(u, amount, st.seed.hongbao.item, "新人红包", "恭喜获得新人红包");
            }
            m = ok(st.seed.hongbao.amount);
        }
        m.put("ext", hongbaoExt(false));
        return m;
    }

    private Map<String, Object> getBalance(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        return ok(map("earnings", money(u == null ? 0 : u.earnings), "balance", money(u == null ? 0 : u.balance)));
    }

    private Map<String, Object> submitWithdrawal(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "creatorid");
        String account = r.s("account").trim();
        if (u == null) {
            return fail("请先登录");
        }
        double amount;
        try {
            amount = Double.parseDouble(r.s("amount").trim());
        } catch (NumberFormatException e) {
            return fail("请输入正确的金额");
        }
        if (amount <= 0) {
            return fail("请输入正确的金额");
        }
        if (amount < 1) {
            return fail("提现金额不能少于1元");
        }
        if (account.isEmpty()) {
            return fail("请填写提现账号");
        }
        if (amount > u.balance + 1e-9) {
            return fail("余额不足");
        }
        u.balance -= amount;
        Map<String, String> w = new LinkedHashMap<>();
        w.put("userid", String.valueOf(u.userid));
        w.put("amount", money(amount));
        w.put("account", account);
        w.put("realname", u.realname);
        w.put("time", date(now()));
        w.put("status", "审核中");
        st.withdrawals.add(w);
        st.notify(u.userid, 0, "system", "您的提现申请（" + money(amount) + "元）已提交，正在审核。", "", 0, 0);
        return ok(null);
    }

    private Map<String, Object> getEarningsRank() {
        List<NewsState.User> l = new ArrayList<>(st.users.values());
        Collections.sort(l, new Comparator<NewsState.User>() {
            public int compare(NewsState.User a, NewsState.User b) {
                return Double.compare(b.earnings, a.earnings);
            }
        });
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < l.size() && i < 20; i++) {
            NewsState.User u = l.get(i);
            out.add(map("avatar", st.avatar(u), "nickname", u.nickname, "earnings", Math.round(u.earnings * 100) / 100.0));
        }
        return ok(out);
    }

    private Map<String, Object> getPageUserEarning(NewsServer.Req r) {
        long userid = r.l("usersn");
        long cursor = r.l("maxsn");
        List<Map<String, Object>> l = new ArrayList<>();
        long tag = cursor;
        for (int i = st.earnings.size() - 1; i >= 0 && l.size() < PAGE; i--) {
            NewsState.Earning e = st.earnings.get(i);
            if (e.userid != userid || (cursor > 0 && e.seq >= cursor)) {
                continue;
            }
            NewsState.Item it = e.item > 0 ? st.itemByNewsId(e.item) : null;
            NewsState.Source s = st.source(it == null ? 1 : it.source);
            l.add(map("title", e.title, "aword", e.aword + " " + date(e.time),
                    "newsurl", it == null ? st.url("page/rule.html") : st.newsUrl(it),
                    "source", s.name, "sourcelogo", st.logo(s),
                    "imageurl", it == null ? st.img("e8553d_320x200") : st.firstImage(it),
                    "clicks", it == null ? "0" : String.valueOf(it.clicks),
                    "newssn", it == null ? 0L : it.id, "ordersn", it == null ? 0L : it.ordersn,
                    "sourceid", s.id, "showownpage", it == null ? 0 : it.showownpage,
                    "ext", map("earning", money(e.amount))));
            tag = e.seq;
        }
        return ok(l, tag, 0, tag);
    }

    // ---------------------------------------------------------------- invites

    private Map<String, Object> inviteeEntity(NewsState.User u) {
        return map("number", 0, "invitesettinglist", new ArrayList<Object>(), "avatar", st.avatar(u),
                "nickname", u.nickname, "createddate", date(u.time));
    }

    private Map<String, Object> getInviteUser(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        List<Map<String, Object>> l = new ArrayList<>();
        if (u != null) {
            for (NewsState.User o : invitees(u)) {
                l.add(inviteeEntity(o));
            }
        }
        return ok(l);
    }

    private Map<String, Object> getInviteDetail(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        if (u == null) {
            return fail("请先登录");
        }
        int count = invitees(u).size();
        List<Map<String, Object>> tiers = new ArrayList<>();
        for (NewsState.Tier t : st.seed.invite.tiers) {
            tiers.add(map("qty", t.qty, "amount", t.amount, "isture", count >= t.qty));
        }
        return ok(map("number", count, "invitesettinglist", tiers, "avatar", st.avatar(u),
                "nickname", u.nickname, "createddate", date(u.time)));
    }

    private Map<String, Object> updateInviteCode(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        String code = r.s("invitecode").trim();
        if (u == null) {
            return fail("请先登录");
        }
        if (!u.frominvitecode.isEmpty()) {
            return fail("您已经填写过邀请码了");
        }
        if (code.isEmpty()) {
            return fail("请输入邀请码");
        }
        if (code.equalsIgnoreCase(u.invitecode)) {
            return fail("不能填写自己的邀请码");
        }
        NewsState.User inviter = userByInviteCode(code);
        if (inviter == null) {
            return fail("邀请码不存在");
        }
        if (inviter.frominvitecode.equalsIgnoreCase(u.invitecode)) {
            return fail("不能填写您邀请的好友的邀请码");
        }
        joinInvite(u, inviter);
        return ok(null);
    }

    // ---------------------------------------------------------------- things the app sends in

    private Map<String, Object> reportNewsVideo(NewsServer.Req r) {
        if (r.s("item").trim().isEmpty()) {
            return fail("请选择举报原因");
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("flag", r.s("flag"));
        m.put("newssn", r.s("newssn"));
        m.put("userid", r.s("userid"));
        m.put("item", r.s("item"));
        m.put("contents", r.s("contents"));
        st.reports.add(m);
        return ok(null);
    }

    private Map<String, Object> saveSuggestion(NewsServer.Req r) {
        byte[] text = r.part(null, "context.txt");
        byte[] image = r.part(null, "feedback.png");
        String body = text == null ? "" : new String(text, StandardCharsets.UTF_8).trim();
        if (body.isEmpty()) {
            return fail("请填写反馈内容");
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("creatorid", r.s("creatorid"));
        m.put("contactinfo", r.s("contactinfo"));
        m.put("text", body);
        String imageUrl = "";
        if (image != null && image.length > 0) {
            long id = st.nextUpload++;
            st.uploads.put(id, image);
            imageUrl = st.url("upload/" + id + ".png");
        }
        m.put("image", imageUrl);
        m.put("time", date(now()));
        st.suggestions.add(m);
        return ok(null);
    }

    private Map<String, Object> writeLog(NewsServer.Req r) {
        byte[] log = r.part(null, "crash.log");
        if (log == null) {
            log = r.part("file", null);
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("devicetoken", r.s("devicetoken"));
        m.put("phonemodel", r.s("phonemodel"));
        m.put("osversion", r.s("osversion"));
        m.put("userid", r.s("userid"));
        m.put("log", log == null ? "" : new String(log, StandardCharsets.UTF_8));
        m.put("time", date(now()));
        st.crashLogs.add(m);
        return ok(null);
    }

    // ---------------------------------------------------------------- broke news

    private List<NewsState.Revelation> revelationsFor(long userid) {
        List<NewsState.Revelation> l = new ArrayList<>();
        for (NewsState.Revelation rv : st.revelations) {
            if (userid > 0 ? rv.userid == userid : "已发布".equals(rv.status)) {
                l.add(rv);
            }
        }
        Collections.sort(l, new Comparator<NewsState.Revelation>() {
            public int compare(NewsState.Revelation a, NewsState.Revelation b) {
                return Long.compare(b.id, a.id);
            }
        });
        return l;
    }

    private Map<String, Object> getPageRevelation(NewsServer.Req r) {
        long cursor = r.l("maxsn");
        List<NewsState.Revelation> all = revelationsFor(r.l("userid"));
        List<Map<String, Object>> page = new ArrayList<>();
        long minsn = cursor;
        for (NewsState.Revelation rv : all) {
            if ((cursor <= 0 || rv.id < cursor) && page.size() < PAGE) {
                page.add(st.revelationEntity(rv));
                minsn = rv.id;
            }
        }
        return ok(page, 0, all.isEmpty() ? 0 : all.get(0).id, minsn);
    }

    private Map<String, Object> getLatestRevelation(NewsServer.Req r) {
        long maxsn = r.l("maxsn");
        List<NewsState.Revelation> all = revelationsFor(r.l("userid"));
        List<Map<String, Object>> fresh = new ArrayList<>();
        for (NewsState.Revelation rv : all) {
            if (rv.id > maxsn) {
                fresh.add(st.revelationEntity(rv));
            }
        }
        return ok(fresh, 0, all.isEmpty() ? maxsn : Math.max(maxsn, all.get(0).id), 0);
    }

    private Map<String, Object> submitRevelation(NewsServer.Req r) {
        NewsState.User u = signedIn(r, "userid");
        byte[] text = r.part(null, "content.txt");
        String body = text == null ? "" : new String(text, StandardCharsets.UTF_8).trim();
        if (u == null) {
            return fail("请先登录");
        }
        if (body.isEmpty()) {
            return fail("请输入爆料内容");
        }
        NewsState.Revelation rv = new NewsState.Revelation();
        rv.id = st.nextRevelation++;
        rv.userid = u.userid;
        rv.text = body;
        rv.keywords = r.s("keywords");
        rv.tel = r.s("tel");
        rv.time = now();
        rv.images = new ArrayList<>();
        for (NewsServer.Part p : r.parts) {
            if (p.name.startsWith("photos") && p.bytes.length > 0) {
                long id = st.nextUpload++;
                st.uploads.put(id, p.bytes);
                rv.images.add("upload/" + id + ".png");
            }
        }
        st.revelations.add(rv);
        return ok(null);
    }

    private Map<String, Object> deleteRevelation(NewsServer.Req r) {
        long id = r.l("revelationid");
        long userid = r.l("userid");
        for (Iterator<NewsState.Revelation> i = st.revelations.iterator(); i.hasNext(); ) {
            NewsState.Revelation rv = i.next();
            if (rv.id == id && rv.userid == userid) {
                i.remove();
                return ok(null);
            }
        }
        return fail("爆料不存在或已删除");
    }

    private Map<String, Object> getRevelationInfo(NewsServer.Req r) {
        long source = st.seed.revelationSource;
        int followers = 0;
        for (List<NewsState.Mark> marks : st.follows.values()) {
            for (NewsState.Mark m : marks) {
                if (m.ref == source) {
                    followers++;
                }
            }
        }
        return ok(map("attentioncount", String.valueOf(followers),
                "revelationcount", String.valueOf(revelationsFor(-1).size()),
                "hasattention", st.follows(r.l("userid"), source) ? "1" : "0", "sourceid", source));
    }
}
