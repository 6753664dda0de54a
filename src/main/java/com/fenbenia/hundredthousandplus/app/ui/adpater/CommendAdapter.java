/*
 * Binds a list of comments to list rows, each showing the avatar, nickname, time, like count,
 * text, up to three reply previews and a link to the full thread. Like taps call the API's addUp
 * or cancelUp through Retrofit and update the comment in place when the call succeeds, while
 * pendingLikes blocks a second request for the same comment until the first returns. Taps on a
 * comment or a reply go to OnConfirmListener with the ids needed to answer it, and every getCount
 * call reports emptiness to OnEmptyListener. setData must run before likes or the thread link are
 * used, since it supplies the token and news id they send.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.etiennelawlor.trestle.library.Span;
import com.etiennelawlor.trestle.library.Trestle;
import com.flyco.roundview.RoundLinearLayout;
import com.flyco.roundview.RoundTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.DetailCommendEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.CommendDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CommendAdapter extends BaseAdapter {
    private Context context;
    private long newsId;
    private com.fenbenia.hundredthousandplus.app.api.ApiService apiService;
    private Retrofit retrofit;
    private String token;
    private List<DetailCommendEntity> comments;
    private OnEmptyListener emptyListener;
    private OnConfirmListener listener;
    private long currentUserId;
    private int replyPreviewCount;
    /**
     * Comments with a like or unlike request in flight, compared by identity so that two entities
     * equal by equals() are still tracked apart; each callback path removes its entry, so a later
     * tap can send again.
     */
    private final Set<DetailCommendEntity> pendingLikes = Collections.newSetFromMap(new IdentityHashMap<DetailCommendEntity, Boolean>());

    public CommendAdapter(Context context, List<DetailCommendEntity> comments) {
        this.context = context;
        this.comments = comments;
        // The ApiService built from this Retrofit instance is the one the like handlers use for
        // addUp and cancelUp.
        retrofit = AppHelper.getRetrofit(context, "News/", 1, false);
        apiService = retrofit.create(com.fenbenia.hundredthousandplus.app.api.ApiService.class);
    }

    /**
     * Replaces the list reference without copying it, so later addData calls and outside changes
     * both act on the caller's list.
     */
    public void AddCommendDate(List<DetailCommendEntity> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Appends at the end and redraws; a null argument is ignored, but the current list must be
     * non-null and accept additions.
     */
    public void addData(List<DetailCommendEntity> items) {
        if (null != items) {
            this.comments.addAll(this.comments.size(), items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // ListView calls getCount often, so the empty listener receives the same value many times
        // and must tolerate repeats.
        boolean isNull = comments == null || comments.size() == 0;
        if (emptyListener != null) {
            emptyListener.isNull(isNull);
        }
        return isNull ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The text-size mode is read on every bind, so a change in preferences shows on the next
        // redraw; -1 means it was never set.
        SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        final int model = sp.getInt("model", -1);
        final CommendViewHolder holder;
        // Standard holder reuse: a fresh row inflates the layout and caches its views in the tag,
        // and a recycled row reads them back.
        if (view == null) {
            holder = new CommendViewHolder();
            view = View.inflate(context, R.layout.item_commend, null);
            holder.avatar = (RoundedImageView) view.findViewById(R.id.item_commend_rivicon);
            holder.nickname = (TextView) view.findViewById(R.id.item_commend_tvnickname);
            holder.time = (TextView) view.findViewById(R.id.item_commend_tvtime);
            holder.likeCount = (TextView) view.findViewById(R.id.item_commend_tvlikenum);
            holder.content = (TextView) view.findViewById(R.id.item_commend_tvcontent);
            holder.loadMore = (TextView) view.findViewById(R.id.item_commend_tvloadmore);
            holder.replyLayout = (LinearLayout) view.findViewById(R.id.item_commend_rlayoutReply);
            holder.mainLayout = (RelativeLayout) view.findViewById(R.id.item_commend_rlayoutmain);
            holder.replyContainer = (RoundLinearLayout) view.findViewById(R.id.haha);
            holder.likeLayout = (LinearLayout) view.findViewById(R.id.item_commend_layoutlike);
            holder.likeIcon = (ImageView) view.findViewById(R.id.item_commend_ivlike);
            view.setTag(holder);
        } else {
            holder = (CommendViewHolder) view.getTag();
        }
        //1，有回复列表
        if (this.comments.get(position).replylist == null || this.comments.get(position).replylist.size() == 0) {
            // Both the reply list and its rounded container are hidden, otherwise a recycled row
            // would keep showing another comment's replies.
            holder.replyLayout.setVisibility(View.GONE);
            holder.replyContainer.setVisibility(View.GONE);
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyContainer.setVisibility(View.VISIBLE);
            // A recycled row may still hold reply views from the comment it showed before, so they
            // are cleared before new ones are added.
            holder.replyLayout.removeAllViews();
            //回复列表
            int replyPreviewCount = this.comments.get(position).replylist.size() > 3 ? 3 : this.comments.get(position).replylist.size();
            for (int i = 0; i < replyPreviewCount; i++) {
                final RoundTextView replyView = new RoundTextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // An empty or null replytonickname3 gives "name: text". Any other value
                // gives name, the literal "回复", then replytonickname3 and the text.
                if (TextUtils.isEmpty(this.comments.get(position).replylist.get(i).replytonickname3)) {
                    List textList = new ArrayList();
                    textList.add(new Span.Builder(this.comments.get(position).replylist.get(i).replytonickname + ": ")
                            .foregroundColor(ContextCompat.getColor(context, R.color.color_1))
                            .build());
                    textList.add(new Span.Builder(this.comments.get(position).replylist.get(i).contents)
                            .foregroundColor(ContextCompat.getColor(context, R.color.color_2))
                            .build());
                    CharSequence text = Trestle.getFormattedText(textList);
                    replyView.setTextSize(15);
                    replyView.setText(text);
                } else {
                    List textList = new ArrayList();
                    textList.add(new Span.Builder(this.comments.get(position).replylist.get(i).replytonickname)
                            .foregroundColor(ContextCompat.getColor(context, R.color.color_1))
                            .build());
                    textList.add(new Span.Builder("回复")
                            .foregroundColor(ContextCompat.getColor(context, R.color.color_2))
                            .build());
                    textList.add(new Span.Builder(this.comments.get(position).replylist.get(i).replytonickname3 + ": ")
                            .foregroundColor(ContextCompat.getColor(context, R.color.color_1))
                            .build());
                    textList.add(new Span.Builder(this.comments.get(position).replylist.get(i).contents)
                            .foregroundColor(ContextCompat.getColor(context, R.color.color_2))
                            .build());
                    CharSequence text = Trestle.getFormattedText(textList);
                    replyView.setTextSize(15);
                    replyView.setText(text);
                }
                replyView.setFocusable(true);
                final int finalI = i;
                replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user id is read at click time; -1 means no one is logged in and only
                        // a toast is shown.
                        long userId = AppHelper.getUserId(context);
                        if (userId != -1) {
                            // Answering one's own reply is refused. Otherwise the listener gets
                            // the reply's commentid as replyId, the parent commentid, the row
                            // position and the reply author's nickname.
                            if (comments.get(position).replylist.get(finalI).creatorid == userId) {
                                ToastUtils.show("无法对自己回复");
                                return;
                            }
                            if (listener != null)
                                listener.OnConfirm(comments.get(position).replylist.get(finalI).commentid,
                                        comments.get(position).commentid,
                                        position, comments.get(position).replylist.get(finalI).replytonickname);
                        } else {
                            ToastUtils.show("请先登录");
                            return;
                        }
                    }
                });
                layoutParams.setMargins(0, 5, 0, 0);
                replyView.setLayoutParams(layoutParams);
                holder.replyLayout.addView(replyView);
            }
        }
        // The link shows when there are 3 or more replies, so a comment with exactly 3 shows all
        // of them and still shows the link.
        if (this.comments.get(position).replylist == null || this.comments.get(position).replylist.size() < 3) {
            holder.loadMore.setVisibility(View.GONE);
        } else {
            holder.loadMore.setVisibility(View.VISIBLE);
        }
        holder.loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommendDetailsActivity.class);
                // NEW_TASK lets startActivity work when the adapter's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The cast throws ClassCastException if the list's runtime class does not
                // implement Serializable; the whole list goes along with the tapped position and
                // newsId from setData.
                intent.putExtra("list", (Serializable) comments);
                intent.putExtra("position", position);
                intent.putExtra("newsid", newsId);
                context.startActivity(intent);
            }
        });

        // Tapping the comment body does nothing unless a listener is set; it passes -1 as replyId,
        // whereas reply taps pass the reply's own id.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long userId = AppHelper.getUserId(context);
                    if (userId != -1) {
                        if (comments.get(position).creatorid == userId) {
                            ToastUtils.show("无法对自己回复");
                        } else {
                            if (listener != null) {
                                listener.OnConfirm(-1, comments.get(position).commentid, position, comments.get(position).nickname);
                            }
                        }
                    } else {
                        ToastUtils.show("请先登录");
                    }

                }
            }
        });
        // hasup 0 shows the unliked icon, and any other value shows the liked one.
        if (this.comments.get(position).hasup == 0) {
            holder.likeIcon.setImageResource(R.drawable.artivledetails_unlike);
        } else {
            holder.likeIcon.setImageResource(R.drawable.artivledetails_like);
        }
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DetailCommendEntity item = comments.get(position);
                // Set.add returns false when the comment already has a request pending, so
                // repeated taps during a call are dropped.
                if (!pendingLikes.add(item)) {
                    return;
                }
                // The request is chosen by the current state: unliked sends addUp, liked sends
                // cancelUp, each with the token from setData.
                if (item.hasup == 0) {
                    apiService.addUp(item.commentid, token).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            // The lock is released before the result is checked, so the comment
                            // can be tapped again whether the call succeeded or not.
                            pendingLikes.remove(item);
                            // Only an HTTP 200 whose body reports isSuccess changes local state;
                            // for example, ups goes from 4 to 5 and the icon switches on the
                            // redraw.
                            if (response.code() == 200 && response.body().isSuccess) {
                                item.hasup = 1;
                                item.ups += 1;
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            // A network failure only releases the lock and leaves hasup and ups as
                            // they were.
                            pendingLikes.remove(item);
                        }
                    });
                } else {
                    apiService.cancelUp(item.commentid, token).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            pendingLikes.remove(item);
                            // Same rule as for a like: the local count drops by one, for example 5
                            // to 4, only after a confirmed success.
                            if (response.code() == 200 && response.body().isSuccess) {
                                item.hasup = 0;
                                item.ups -= 1;
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            pendingLikes.remove(item);
                        }
                    });
                }
            }
        });
        Glide.with(context).load(this.comments.get(position).avatar).into(holder.avatar);
        holder.nickname.setText(this.comments.get(position).nickname);
        // A comment with no createtime shows "刚刚" in place of a timestamp.
        if (this.comments.get(position).createtime == null) {
            holder.time.setText("刚刚");
        } else {
            holder.time.setText(this.comments.get(position).createtime);
        }
        // Appending "" turns the count into text; a bare numeric argument would select the
        // resource-id overload of setText.
        holder.likeCount.setText(this.comments.get(position).ups + "");
        holder.content.setText(this.comments.get(position).contents);

        // Long press shows a popup that copies the comment text to the clipboard
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // The text is highlighted white while the popup is open, and the dismiss listener
                // restores the textcolor_change drawable.
                v.setBackground(context.getResources().getDrawable(R.color.white));
                View contentView = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow, null);
                final TextView textView = (TextView) contentView.findViewById(R.id.tv_popup);
                final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                window.setBackgroundDrawable(context.getResources().getDrawable(R.color.lightwhite));
                window.setAnimationStyle(R.style.mypopwindow_anim_style);
                window.setOutsideTouchable(true);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // getHeight() returns the WRAP_CONTENT constant passed to the constructor, not a
                // measured size, so the popup lands 100 px right of the text and about 100 px
                // above its top edge.
                window.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + 100, location[1] - window.getHeight() - 100);
                // The text is captured at long-press time, so the copy uses what the view showed
                // when it was pressed.
                final String str = ((TextView) v).getText().toString();
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        window.setAnimationStyle(R.style.mypopwindow_anim_style);
                        v.setBackground(context.getResources().getDrawable(R.drawable.textcolor_change));
                    }
                });
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Empty text copies nothing and leaves the popup open.
                        if (!TextUtils.isEmpty(str)) {
                            cmb.setText(str);
                            window.dismiss();
                            ToastUtils.show(R.string.has_copy);
                        }
                    }
                });
                // Returning false leaves the long press unconsumed, so other handlers for the same
                // gesture still run.
                return false;
            }
        });
        // Mode to size: unset (-1) or 1 gives 14.5sp, 0 gives 15, 2 gives 19, 3 gives 25, and any
        // other value gives 17.5.
        if (model != -1 && model != 1) {
            if (model == 0) {
                //小
                holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else if (model == 2) {
                // 中
                holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            } else if (model == 3) {
                //大
                holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            } else {
                holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
            }
        } else {
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        }
        return view;
    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    class CommendViewHolder {
        RoundedImageView avatar;
        TextView nickname, time, likeCount, content, loadMore;
        LinearLayout replyLayout, likeLayout;
        RoundLinearLayout replyContainer;
        RelativeLayout mainLayout;
        ImageView likeIcon;
    }

    /**
     * Stores the token used by like calls and the news id sent to the thread screen, and replaces
     * the list without calling notifyDataSetChanged, so the caller must trigger a redraw;
     * currentUserId is taken from AppHelper.
     */
    public void setData(List<DetailCommendEntity> comments, long userid, long newsid, String token) {
        this.token = token;
        this.comments = comments;
        this.currentUserId = AppHelper.getUserId(context);
        this.newsId = newsid;
    }


    /**
     * Returns this so that it can be chained with setOnListViewIsNull.
     */
    public CommendAdapter setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public CommendAdapter setOnListViewIsNull(OnEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
        return this;
    }

    /**
     * Receives true when the list is null or empty, and false otherwise, on every getCount call.
     */
    public interface OnEmptyListener {
        void isNull(boolean isNull);
    }

    /**
     * replyId is a reply's id, or -1 when the comment itself was tapped; commentId is always the
     * top-level comment's id.
     */
    public interface OnConfirmListener {
        void OnConfirm(long replyId, long commentId, int position, String nickname);
    }
}
