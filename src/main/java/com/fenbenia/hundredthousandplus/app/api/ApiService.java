/*
 * Declares the HTTP endpoints the app calls, as a Retrofit service interface: Retrofit generates
 * the implementation at runtime, and each method maps to one relative path resolved against the
 * base URL of the Retrofit instance that creates it. Calling a method only builds a Call; nothing
 * is sent until the caller executes or enqueues it, and a Call runs once, so a retry needs
 * clone(). Most endpoints are GETs whose arguments travel as query-string parameters, while the
 * multipart POSTs upload files and still pass their other arguments in the URL. The configured
 * converter decodes each response into an ApiResult, ApiResult2 or ApiResultImg wrapper, and the
 * generic argument names the payload type.
 */
package com.fenbenia.hundredthousandplus.app.api;

import com.fenbenia.hundredthousandplus.app.bean.AFEntity;
import com.fenbenia.hundredthousandplus.app.bean.ActivityEntity;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult2;
import com.fenbenia.hundredthousandplus.app.bean.ApiResultImg;
import com.fenbenia.hundredthousandplus.app.bean.ArticleDetailMainEntity;
import com.fenbenia.hundredthousandplus.app.bean.AtlasEntity;
import com.fenbenia.hundredthousandplus.app.bean.CommonEntity;
import com.fenbenia.hundredthousandplus.app.bean.CustomChannel;
import com.fenbenia.hundredthousandplus.app.bean.DetailCommendEntity;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.FollowEntity;
import com.fenbenia.hundredthousandplus.app.bean.GetShareEntity;
import com.fenbenia.hundredthousandplus.app.bean.InvitationAwardEntity;
import com.fenbenia.hundredthousandplus.app.bean.MyCommendEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.ProfitEntity;
import com.fenbenia.hundredthousandplus.app.bean.RankingListEntity;
import com.fenbenia.hundredthousandplus.app.bean.RegisterEntity;
import com.fenbenia.hundredthousandplus.app.bean.SelectEntity;
import com.fenbenia.hundredthousandplus.app.bean.StatusEntity;
import com.fenbenia.hundredthousandplus.app.bean.TagEntity;
import com.fenbenia.hundredthousandplus.app.bean.TongZhiEntity;
import com.fenbenia.hundredthousandplus.app.bean.UrlEntity;
import com.fenbenia.hundredthousandplus.app.bean.UserEarningEntity;
import com.fenbenia.hundredthousandplus.app.bean.VersionEntity;
import com.fenbenia.hundredthousandplus.app.bean.XingJuEntity;
import com.fenbenia.hundredthousandplus.app.bean.XingWenEntity;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * The methods hold no state, so one Retrofit-created instance can be shared. All request shaping
 * lives in the annotations, so editing a path or query key here changes the wire request directly,
 * independent of the Java method or parameter names.
 */
public interface ApiService {

    /**
     * Takes no arguments, so the request URL is just the path, and the payload decodes as a list
     * of strings.
     */
    @GET("GetSections")
    Call<ApiResult<List<String>>> getSections();

    @GET("GetUserAgreementUrl")
    Call<ApiResult<UrlEntity>> getUserAgreementUrl();

    @GET("GetRuleUrl")
    Call<ApiResult<UrlEntity>> getRuleUrl();

    /**
     * userid is a primitive long, so it is always present and rendered in decimal; for example, 42
     * becomes userid=42.
     */
    @GET("GetCustomChannelInfo")
    Call<ApiResult<UserEarningEntity>> getCustomChannelInfo(@Query("userid") long userid);

    /**
     * The part name carries a filename into the Content-Disposition header: Retrofit writes
     * form-data; name="file"; filename="head_icon.png", so the server sees a file field named file
     * whatever bytes the RequestBody holds. The part's Content-Type comes from the RequestBody's
     * own media type, and userid still goes in the URL, not the body.
     */
    @Multipart
    @POST("modifyAvatar")
    Call<ApiResultImg> modifyAvatar(@Query("userid") long userid, @Part("file\"; filename=\"head_icon.png") RequestBody file);

    /**
     * logintype is an int and is always sent. Any String argument that is null is dropped from the
     * URL entirely, while an empty String is sent as the key with an empty value.
     */
    @GET("Login3")
    Call<ApiResult<RegisterEntity>> login3(@Query("logintype") int logintype, @Query("uid") String uid, @Query("nickname") String nickname, @Query("sex") String sex, @Query("avatar") String avatar, @Query("phonemodel") String phonemodel, @Query("osversion") String osversion, @Query("devicetoken") String devicetoken);

    /**
     * Registration sends all eight fields as query parameters, in declaration order;
     * frominvitecode can be passed as null to leave that key out.
     */
    @GET("Register")
    Call<ApiResult<RegisterEntity>> register(@Query("mobile") String mobile, @Query("nickname") String nickname, @Query("psw") String psw, @Query("phonemodel") String phonemodel, @Query("osversion") String osversion, @Query("devicetoken") String devicetoken, @Query("checkcode") String checkcode, @Query("frominvitecode") String frominvitecode);

    /**
     * Login, login3 and register all decode the same RegisterEntity payload, so one result handler
     * can serve all three.
     */
    @GET("Login")
    Call<ApiResult<RegisterEntity>> login(@Query("mobile") String mobile, @Query("psw") String psw, @Query("phonemodel") String phonemodel, @Query("osversion") String osversion, @Query("devicetoken") String devicetoken);

    /**
     * The converter is given a raw ApiResult with no type argument, which leaves any payload
     * untyped; the other raw-ApiResult methods below follow the same pattern.
     */
    @GET("ModifyPsw")
    Call<ApiResult> modifyPsw(@Query("mobile") String mobile, @Query("psw") String psw, @Query("checkcode") String checkcode);

    /**
     * userid is a String here, while many other endpoints take a long, so a numeric id must be
     * converted first, e.g. String.valueOf(42L).
     */
    @GET("ModifyPhone")
    Call<ApiResult> modifyPhone(@Query("userid") String userid, @Query("mobile") String mobile, @Query("checkcode") String checkcode);

    @GET("ModifyName")
    Call<ApiResult> modifyName(@Query("userid") String userid, @Query("nickname") String nickname);

    /**
     * The Weibo, Weixin and QQ binding calls share one shape: a long userid plus one string id
     * sent under its own query key.
     */
    @GET("ModifyWeiboID")
    Call<ApiResult> modifyWeiboID(@Query("userid") long userid, @Query("weiboid") String weiboid);

    @GET("ModifyWeixinID")
    Call<ApiResult> modifyWeixinID(@Query("userid") long userid, @Query("weixinid") String weixinid);

    @GET("ModifyQQID")
    Call<ApiResult> modifyQQID(@Query("userid") long userid, @Query("qqid") String qqid);

    @GET("ModifyAccount")
    Call<ApiResult> modifyAccount(@Query("userid") String userid, @Query("account") String account);

    /**
     * flag and newssn are primitives and always sent; item and contents are omitted from the URL
     * when null.
     */
    @GET("ReportNewsVideo")
    Call<ApiResult> reportNewsVideo(@Query("flag") int flag, @Query("newssn") long newssn, @Query("userid") long userid, @Query("item") String item, @Query("contents") String contents);

    @GET("ModifySex")
    Call<ApiResult> modifySex(@Query("userid") long userid, @Query("sex") String sex);

    @GET("ModifyAddr")
    Call<ApiResult> modifyAddr(@Query("userid") long userid, @Query("province") String province, @Query("city") String city);

    @GET("ModifySignature")
    Call<ApiResult> modifySignature(@Query("userid") String userid, @Query("signature") String signature);

    @GET("BindPhone")
    Call<ApiResult> bindPhone(@Query("userid") long userid, @Query("mobile") String mobile, @Query("psw") String psw, @Query("checkcode") String checkcode);

    /**
     * Boolean is a boxed type, so code that unboxes this payload has to allow for null.
     */
    @GET("HasFavorate")
    Call<ApiResult<Boolean>> hasFavorate(@Query("userid") long userid, @Query("newsid") long newsid);

    /**
     * Adding and cancelling a favourite both identify the item by ordersn, while hasFavorate above
     * asks by newsid, so each call needs the id under the key it declares.
     */
    @GET("AddFavorate")
    Call<ApiResult> addFavorate(@Query("ordersn") long ordersn, @Query("userid") long userid);

    @GET("CancelFavorate")
    Call<ApiResult> cancelFavorate(@Query("ordersn") long ordersn, @Query("userid") long userid);

    /**
     * hasAttention sends the user id under the lower-case key userid.
     */
    @GET("HasAttention")
    Call<ApiResult<Boolean>> hasAttention(@Query("userid") long userid, @Query("sourceid") long sourceid);

    /**
     * The query key here is userId with a capital I, and cancelAttention matches it. Keys are sent
     * exactly as written, so renaming one to match hasAttention changes the request.
     */
    @GET("AddAttention")
    Call<ApiResult> addAttention(@Query("userId") long userId, @Query("sourceid") long sourceid);

    @GET("CancelAttention")
    Call<ApiResult> cancelAttention(@Query("userId") long userId, @Query("sourceid") long sourceid);

    /**
     * Like every GetPage and GetLatest call here, this takes a long maxsn that the caller supplies
     * on each request; the interface keeps no paging state between calls.
     */
    @GET("GetPageAttention")
    Call<ApiResult<List<FollowEntity>>> getPageAttention(@Query("userid") long userid, @Query("maxsn") long maxsn);

    @GET("GetSourceInfo")
    Call<ApiResult<FollowEntity>> getSourceInfo(@Query("sourceid") long sourceid);

    /**
     * ctg is an int sent in decimal; if mobile is null, only ctg remains in the URL.
     */
    @GET("SendMsg")
    Call<ApiResult> sendMsg(@Query("mobile") String mobile, @Query("ctg") int ctg);

    @GET("GetPageNews3")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getPageNews3(@Query("section") String section, @Query("maxsn") long maxsn, @Query("devicetoken") String devicetoken, @Query("phonemodel") String phonemodel, @Query("osversion") String osversion);

    /**
     * The Java name getPageVideo maps to the path GetPageVideo3, and section is an int here,
     * whereas getPageNews3 takes it as a String.
     */
    @GET("GetPageVideo3")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getPageVideo(@Query("section") int section, @Query("maxsn") long maxsn, @Query("devicetoken") String devicetoken);

    @GET("GetPageSourceNews")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getPageSourceNews(@Query("sourceid") long sourceid, @Query("maxsn") long maxsn);

    @GET("GetPageFavorate")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getPageFavorate(@Query("userid") long userid, @Query("maxsn") long maxsn);

    @GET("GetPageReadHistory")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getPageReadHistory(@Query("userid") long userid, @Query("maxsn") long maxsn);

    /**
     * Compared with getPageNews3, this sends refreshIndex and leaves out phonemodel and osversion.
     */
    @GET("GetLatestNews")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getLatestNews(@Query("section") String section, @Query("maxsn") long maxsn, @Query("devicetoken") String devicetoken, @Query("refreshIndex") int refreshIndex);

    @GET("GetLatestVideo3")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getLatestVideo(@Query("section") int section, @Query("maxsn") long maxsn, @Query("devicetoken") String devicetoken);

    @GET("GetLatestSourceNews")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getLatestSourceNews(@Query("sourceid") long sourceid, @Query("maxsn") long maxsn);

    @GET("GetPageActivity")
    Call<ApiResult<List<ActivityEntity>>> getPageActivity(@Query("maxsn") long maxsn, @Query("devicetoken") String devicetoken);

    @GET("GetLatestActivity")
    Call<ApiResult<List<ActivityEntity>>> getLatestActivity(@Query("maxsn") long maxsn);

    @GET("GetContactUsUrl")
    Call<ApiResult<UrlEntity>> getContactUsUrl();

    @Multipart
    @POST("SaveSuggestion")
    Call<ApiResult> saveSuggestion(@Part("file\"; filename=\"context.txt") RequestBody file, @Part("file\"; filename=\"feedback.png") RequestBody file2, @Query("creatorid") String creatorid, @Query("contactinfo") String contactinfo);

    /**
     * Uses the same path as saveSuggestion but has only the text part. Listing the query
     * parameters first changes nothing on the wire, because the annotation, not the position,
     * decides whether a value goes in the URL or the body.
     */
    @Multipart
    @POST("SaveSuggestion")
    Call<ApiResult> saveSuggestion2(@Query("creatorid") String creatorid, @Query("contactinfo") String contactinfo, @Part("file\"; filename=\"context.txt") RequestBody file);

    @GET("PreOpenNews")
    Call<ApiResult<AFEntity>> preOpenNews(@Query("devicetoken") String devicetoken, @Query("userid") long userid, @Query("sourceid") long sourceid, @Query("ordersn") long ordersn);

    /**
     * preOpenNews3 adds phonemodel and osversion to the same four parameters as preOpenNews; both
     * decode an AFEntity.
     */
    @GET("PreOpenNews3")
    Call<ApiResult<AFEntity>> preOpenNews3(@Query("devicetoken") String devicetoken, @Query("userid") long userid, @Query("sourceid") long sourceid, @Query("ordersn") long ordersn, @Query("phonemodel") String phonemodel, @Query("osversion") String osversion);

    /**
     * The four content endpoints share one parameter list except for the id key: news calls send
     * newsid, video calls send videoid, and the push variants differ only in path.
     */
    @GET("GetPushNewsContent6")
    Call<ApiResult<ArticleDetailMainEntity>> getPushNewsContent6(@Query("userid") long userid, @Query("newsid") long newsid, @Query("devicetoken") String devicetoken, @Query("phonemodel") String phonemodel);

    @GET("GetPushVideoContent6")
    Call<ApiResult<ArticleDetailMainEntity>> getPushVideoContent6(@Query("userid") long userid, @Query("videoid") long videoid, @Query("devicetoken") String devicetoken, @Query("phonemodel") String phonemodel);

    @GET("GetNewsContent6")
    Call<ApiResult<ArticleDetailMainEntity>> getNewsContent6(@Query("userid") long userid, @Query("newsid") long newsid, @Query("devicetoken") String devicetoken, @Query("phonemodel") String phonemodel);

    @GET("GetVideoContent6")
    Call<ApiResult<ArticleDetailMainEntity>> getVideoContent6(@Query("userid") long userid, @Query("videoid") long videoid, @Query("devicetoken") String devicetoken, @Query("phonemodel") String phonemodel);

    /**
     * The up-vote toggles for news and video send only the item id and devicetoken, with no
     * userid.
     */
    @GET("AddUpForNews")
    Call<ApiResult> addUpForNews(@Query("newsid") long newsid, @Query("devicetoken") String devicetoken);

    @GET("CancelUpForNews")
    Call<ApiResult> cancelUpForNews(@Query("newsid") long newsid, @Query("devicetoken") String devicetoken);

    @GET("AddUpForVideo")
    Call<ApiResult> addUpForVideo(@Query("videoid") long videoid, @Query("devicetoken") String devicetoken);

    @GET("CancelUpForVideo")
    Call<ApiResult> cancelUpForVideo(@Query("videoid") long videoid, @Query("devicetoken") String devicetoken);

    /**
     * Every argument here, ids included, is a String, so a null id is dropped from the URL rather
     * than sent.
     */
    @GET("GetComment")
    Call<ApiResult<List<CommonEntity>>> getComment(@Query("userid") String userid, @Query("flag") String flag, @Query("newsid") String newsid);

    @GET("GetNewsPageComment")
    Call<ApiResult<List<DetailCommendEntity>>> getNewsPageComment(@Query("devicetoken") String devicetoken, @Query("newsid") long newsid, @Query("maxcommentid") long maxcommentid);

    @GET("AddUp")
    Call<ApiResult> addUp(@Query("commentid") long commentid, @Query("devicetoken") String devicetoken);

    /**
     * The Java parameter is named comementid, but the query key sent is commentid, the same key
     * addUp uses.
     */
    @GET("CancelUp")
    Call<ApiResult> cancelUp(@Query("commentid") long comementid, @Query("devicetoken") String devicetoken);

    /**
     * Replies are requested with a torootcommentid plus the same long maxcommentid parameter that
     * getNewsPageComment takes.
     */
    @GET("GetPageReplyComment")
    Call<ApiResult<List<DetailCommendEntity>>> getPageReplyComment(@Query("maxcommentid") long maxcommentid, @Query("torootcommentid") long torootcommentid);

    @GET("PlayVideo")
    Call<ApiResult> playVideo(@Query("devicetoken") String devicetoken, @Query("phonemodel") String phonemodel, @Query("userid") long userid, @Query("ordersn") long ordersn);

    /**
     * Paging here uses an int pageno instead of maxsn, and type is an int sent in decimal.
     */
    @GET("GetPageSearch")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getPageSearch(@Query("keywords") String keywords, @Query("pageno") int pageno, @Query("devicetoken") String devicetoken, @Query("type") int type, @Query("userid") long userid);

    @GET("GetRecommendKeywordAndSource")
    Call<ApiResult<TagEntity>> getRecommendKeywordAndSource();

    /**
     * The method name starts with an upper-case letter to match the path. keywords and sourceids
     * are single strings, so any list must be joined by the caller before the call.
     */
    @GET("SaveRecommendData")
    Call<ApiResult> SaveRecommendData(@Query("devicetoken") String devicetoken, @Query("keywords") String keywords, @Query("sourceids") String sourceids);

    /**
     * The three boolean flags are sent as the text true or false, and dislikekeywords is dropped
     * when null. closeVideo has the same parameters with videoid in place of newsid.
     */
    @GET("CloseNews")
    Call<ApiResult> closeNews(@Query("devicetoken") String devicetoken, @Query("userid") long userid, @Query("newsid") long newsid, @Query("oldnews") boolean oldnews, @Query("dislikecontent") boolean dislikecontent, @Query("dislikesource") boolean dislikesource, @Query("dislikekeywords") String dislikekeywords);

    @GET("CloseVideo")
    Call<ApiResult> closeVideo(@Query("devicetoken") String devicetoken, @Query("userid") long userid, @Query("videoid") long videoid, @Query("oldnews") boolean oldnews, @Query("dislikecontent") boolean dislikecontent, @Query("dislikesource") boolean dislikesource, @Query("dislikekeywords") String dislikekeywords);

    @GET("GetMyNotify")
    Call<ApiResult<TongZhiEntity>> getMyNotify(@Query("userid") long userid);

    /**
     * The ip is a string the caller supplies. tocurcommentid and torootcommentid are primitive
     * longs, so they are always sent and the caller must choose a value even when no target
     * comment exists.
     */
    @GET("SaveComment")
    Call<ApiResult> saveComment(@Query("contents") String contents, @Query("creatorid") long creatorid, @Query("flag") int flag, @Query("ip") String ip, @Query("newsid") long newsid, @Query("tocurcommentid") long tocurcommentid, @Query("torootcommentid") long torootcommentid);

    @GET("GetPageMyComment")
    Call<ApiResult<List<MyCommendEntity>>> getPageMyComment(@Query("userid") long userid, @Query("maxsn") long maxsn);

    @GET("DeleteCustomChannel")
    Call<ApiResult> deleteCustomChannel(@Query("customchannelid") long customchannelid);

    @GET("GetMyCustomChannel")
    Call<ApiResult<List<CustomChannel>>> getMyCustomChannel(@Query("userid") long userid);

    /**
     * getPageFilterEnterpriseNews below takes the same eight parameters in the same order, so one
     * set of arguments can feed both the latest and paged calls.
     */
    @GET("GetLatestCustomChannelNews")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getLatestCustomChannelNews(@Query("maxsn") long maxsn, @Query("userid") long userid, @Query("isjingpin") int isjingpin, @Query("sectionname") String sectionname, @Query("devicetoken") String devicetoken, @Query("searchtimes") String searchtimes, @Query("searchdatasource") String searchdatasource, @Query("searchproperty") String searchproperty);

    /**
     * ApiResult2 carries two type arguments, here a news list and an XingWenEntity; the paged
     * variant below has the same signature apart from its path.
     */
    @GET("GetLatestCustomChannelXingWen")
    Call<ApiResult2<List<NewEntity<EXTEntity>>, XingWenEntity>> getLatestCustomChannelXingWen(@Query("devicetoken") String devicetoken, @Query("section") String section, @Query("maxsn") long maxsn, @Query("userid") long userid);

    @GET("GetPageCustomChannelXingWen")
    Call<ApiResult2<List<NewEntity<EXTEntity>>, XingWenEntity>> getPageCustomChannelXingWen(@Query("devicetoken") String devicetoken, @Query("section") String section, @Query("maxsn") long maxsn, @Query("userid") long userid);

    /**
     * Unlike the XingWen pair, the video pair decodes into a single XingJuEntity rather than a
     * list.
     */
    @GET("GetLatestCustomChannelVideo")
    Call<ApiResult<XingJuEntity>> getLatestCustomChannelVideo(@Query("devicetoken") String devicetoken, @Query("section") String section, @Query("maxsn") long maxsn, @Query("userid") long userid);

    @GET("GetPageCustomChannelVideo")
    Call<ApiResult<XingJuEntity>> getPageCustomChannelVideo(@Query("devicetoken") String devicetoken, @Query("section") String section, @Query("maxsn") long maxsn, @Query("userid") long userid);

    /**
     * The Java name getPageFilterEnterpriseNews maps to the path GetPageCustomChannelNews, so go
     * by the path string to trace which endpoint it calls.
     */
    @GET("GetPageCustomChannelNews")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getPageFilterEnterpriseNews(@Query("maxsn") long maxsn, @Query("userid") long userid, @Query("isjingpin") int isjingpin, @Query("sectionname") String sectionname, @Query("devicetoken") String devicetoken, @Query("searchtimes") String searchtimes, @Query("searchdatasource") String searchdatasource, @Query("searchproperty") String searchproperty);

    @GET("GetPageCustomChannelXingCheng")
    Call<ApiResult<List<NewEntity<EXTEntity>>>> getPageCustomChannelXingCheng(@Query("devicetoken") String devicetoken, @Query("section") String section, @Query("maxsn") long maxsn, @Query("userid") long userid);

    @GET("EnterpriseSectionInfo")
    Call<ApiResult<SelectEntity>> enterpriseSectionInfo();

    /**
     * The forward lookups take newsid or videoid as a long, but userid and ctgid as strings.
     */
    @GET("GetForwardNews")
    Call<ApiResult<GetShareEntity>> getForwardNews(@Query("newsid") long newsid, @Query("userid") String userid, @Query("ctgid") String ctgid);

    @GET("GetForwardVideo")
    Call<ApiResult<GetShareEntity>> getForwardVideo(@Query("videoid") long videoid, @Query("userid") String userid, @Query("ctgid") String ctgid);

    @GET("ForwardNewsSuccess")
    Call<ApiResult> forwardNewsSuccess(@Query("newsid") long newsid, @Query("userid") String userid, @Query("ctgid") String ctgid);

    /**
     * GetHongbao, SubmitHongbao and SubmitHongbaoTemp share a token parameter and a
     * String-plus-EXTEntity ApiResult2; the two submit calls also send hongbaotype.
     */
    @GET("GetHongbao")
    Call<ApiResult2<String, EXTEntity>> getHongbao(@Query("token") String token, @Query("userid") long userid);

    @GET("SubmitHongbao")
    Call<ApiResult2<String, EXTEntity>> submitHongbao(@Query("token") String token, @Query("userid") long userid, @Query("hongbaotype") String hongbaotype);

    @GET("SubmitHongbaoTemp")
    Call<ApiResult2<String, EXTEntity>> submitHongbaoTemp(@Query("token") String token, @Query("userid") long userid, @Query("hongbaotype") String hongbaotype);

    /**
     * userid here, and creatorid in submitWithdrawal, are strings. amount is a String too, so
     * formatting the number, such as 10.5 as "10.5", is up to the caller.
     */
    @GET("GetBalance")
    Call<ApiResult<ProfitEntity>> getBalance(@Query("userid") String userid);

    @GET("SubmitWithdrawal")
    Call<ApiResult> submitWithdrawal(@Query("amount") String amount, @Query("account") String account, @Query("creatorid") String creatorid);

    /**
     * The Java parameter userId is sent under the lower-case key userid.
     */
    @GET("GetEarningsRank")
    Call<ApiResult<List<RankingListEntity>>> getEarningsRank(@Query("userid") long userId);

    /**
     * Identifies the user by usersn instead of userid, together with maxsn.
     */
    @GET("GetPageUserEarning")
    Call<ApiResult<List<UserEarningEntity>>> getPageUserEarning(@Query("usersn") long usersn, @Query("maxsn") long maxsn);

    @GET("GetInviteUser")
    Call<ApiResult<List<InvitationAwardEntity>>> getInviteUser(@Query("userid") long userid);

    @GET("GetForwardInvite")
    Call<ApiResult<GetShareEntity>> getForwardInvite(@Query("userid") long userid);

    /**
     * Integer is boxed, so unboxing this payload has to allow for null.
     */
    @GET("GetCustomChannelStatus")
    Call<ApiResult<Integer>> getCustomChannelStatus(@Query("userid") long userid, @Query("channelname") String channelname);

    /**
     * Modify and submit decode the same Integer-plus-EXTEntity ApiResult2; submitCustomChannel
     * sends the same fields without customchannelid.
     */
    @GET("ModifyCustomChannel")
    Call<ApiResult2<Integer, EXTEntity>> modifyCustomChannel(@Query("customchannelid") long customchannelid, @Query("channelname") String channelname, @Query("keywords") String keywords, @Query("userid") long userid);

    /**
     * The method name is upper-case, and all four values, idcard included, go in the query string
     * as strings.
     */
    @GET("ModifyAuthInfo")
    Call<ApiResult> ModifyAuthInfo(@Query("userid") String userid, @Query("realname") String realname, @Query("idcard") String idcard, @Query("account") String account);

    @GET("SubmitCustomChannel")
    Call<ApiResult2<Integer, EXTEntity>> submitCustomChannel(@Query("channelname") String channelname, @Query("keywords") String keywords, @Query("userid") long userid);

    /**
     * Unlike submitCustomChannel, this sends no keywords and decodes a plain ApiResult with an
     * Integer payload.
     */
    @GET("SubmitCorpChannel")
    Call<ApiResult<Integer>> submitCorpChannel(@Query("channelname") String channelname, @Query("userid") long userid);

    @GET("GetReportItems")
    Call<ApiResult<List<String>>> getReportItems();

    @GET("GetRevelationInfo")
    Call<ApiResult<EXTEntity>> getRevelationInfo(@Query("userid") long userid);

    /**
     * The five query values travel in the URL. The body holds a part named file with filename
     * content.txt, plus one part per entry of params, each named by its map key, so a key can
     * carry its own filename with the same quoted-key trick. Retrofit rejects a null map, key or
     * value with an exception when it builds the request.
     */
    @Multipart
    @POST("SubmitRevelation")
    Call<ApiResult> submitRevelation(@Query("keywords") String keywords,@Query("tel") String tel,@Query("devicetoken") String devicetoken,@Query("userid") long userid,@Query("imagesizes") String imagesizes,@Part("file\"; filename=\"content.txt") RequestBody file,@PartMap Map<String,RequestBody> params);

    /**
     * The revelation lists decode NewEntity with StatusEntity as its type argument, in place of
     * the EXTEntity used by the news feeds.
     */
    @GET("GetLatestRevelation")
    Call<ApiResult<List<NewEntity<StatusEntity>>>> getLatestRevelation(@Query("userid") long userid, @Query("maxsn") long maxsn);

    /**
     * Only the paged revelation call sends devicetoken; the latest variant takes just userid and
     * maxsn.
     */
    @GET("GetPageRevelation")
    Call<ApiResult<List<NewEntity<StatusEntity>>>> getPageRevelation(@Query("userid") long userid, @Query("maxsn") long maxsn, @Query("devicetoken") String devicetoken);

    @GET("DeleteRevelation")
    Call<ApiResult> deleteRevelation(@Query("revelationid") long revelationid, @Query("userid") long userid);

    @GET("GetVersionInfo")
    Call<ApiResult<VersionEntity>> getVersionInfo();

    @GET("UpdateInviteCode")
    Call<ApiResult> updateInviteCode(@Query("userid") long userid, @Query("invitecode") String invitecode);

    @GET("GetInviteFlowUrl")
    Call<ApiResult<UrlEntity>> getInviteFlowUrl();

    @GET("GetInviteRuleUrl")
    Call<ApiResult<UrlEntity>> getInviteRuleUrl();

    @GET("GetInviteDetail")
    Call<ApiResult<InvitationAwardEntity>> getInviteDetail(@Query("userid") long userid);

    /**
     * Returns one AtlasEntity for a long newsid, rather than a list.
     */
    @GET("GetPicNews")
    Call<ApiResult<AtlasEntity>> getPicNews(@Query("newsid") long newsid);

    /**
     * Uploads the RequestBody as a part named file with filename crash.log, while the device
     * details and userid go in the query string; the part's Content-Type again comes from the
     * RequestBody.
     */
    @Multipart
    @POST("WriteLog")
    Call<ApiResult> writeLog(@Query("devicetoken") String devicetoken, @Query("phonemodel") String phonemodel, @Query("osversion") String osversion, @Query("userid") long userid, @Part("file\"; filename=\"crash.log") RequestBody file);
}
