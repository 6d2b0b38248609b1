/*
 * Drives a conversation list whose first rows are fixed headers, followed by one row per Mail. A
 * theme chat room row is always at position 0, and when mode is 2 a greet row sits at position 1.
 * getItemCount and getItemViewType add the header rows, while onBindViewHolder and removeMail
 * subtract the same offset to turn a position into a mails index, so these four places must agree.
 * Mail rows open the sender's profile from the avatar, report container taps to the click
 * listener, and can be deleted or marked read; either way the row and its conversation are
 * removed.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.bean.Mail;
import com.midalio.android.fate_it.chat.message.GiftMessage;
import com.midalio.android.fate_it.manager.MailReadManager;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.ui.UserInfoActivity;
import com.midalio.android.fate_it.ui.custom.CircleImageView;
import com.midalio.android.fate_it.ui.custom.CustomsTextView;
import com.midalio.android.fate_it.ui.custom.RoundedCornersTransformation;

import java.util.ArrayList;

public class MailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object the caller passed; removeMail deletes from it, so the caller's list shrinks
     * too.
     */
    private ArrayList<Mail> mails;
    private Context context;
    /**
     * A value of 2 gives two header rows, theme and greet; any other value gives only the theme
     * row.
     */
    private int mode;
    /**
     * Starts at 0, so the greet badge stays hidden until setGreetCount is called with a non-zero
     * value.
     */
    private int greetCount;

    public MailAdapter(Context context, ArrayList<Mail> mails, int mode) {
        this.mails = mails;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // View types match getItemViewType(int): 2 is the greet row, 1 is the theme row, and anything else, in
        // practice 3, is a mail row.
        if (viewType == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ey, viewGroup, false);
            holder = new GreetHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.et, viewGroup, false);
            holder = new ThemeHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ex, viewGroup, false);
            holder = new MailHolder(view);
        }
        return holder;
    }

    /**
     * Re-binds only position 1. When mode is not 2, that position is the first mail row, which is
     * re-bound with unchanged data.
     */
    public void setGreetCount(int greetCount) {
        this.greetCount = greetCount;
        // the greet row sits at position 1
        notifyItemChanged(1);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Captured for the header rows' click handlers. Mail rows ask the holder again at click
        // time, because removals shift the rows.
        final int pos = holder.getAdapterPosition();
        if (holder.getItemViewType() == 3) {
            final MailHolder h = (MailHolder) holder;
            final Mail mail;
            // header rows come before the mails: one, or two when the greet row is shown
            if (mode == 2) {
                // With mode 2, position 4 is mails index 2; with mode 1, position 4 is index 3.
                mail = this.mails.get(pos - 2);
            } else {
                mail = this.mails.get(pos - 1);
            }
            h.container.setBackgroundResource(R.drawable.f0);

            // The mail is captured at bind time, so the profile opened is the one this row showed
            // when it was last bound.
            h.avatar.setOnClickListener(v -> {
                if (mail != null) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    // The uid is sent as a String extra, not as a number.
                    intent.putExtra("uid", String.valueOf(mail.getUid()));
                    intent.putExtra("nickname", mail.getNickName());
                    context.startActivity(intent);
                }
            });

            h.container.setOnClickListener(v -> {
                if (listener != null) {
                    // Reading the position at click time means a row moved by earlier removals
                    // reports where it is now.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            });

            // Delete and mark-read both go through removeMail. Mark-read also flags the uid as
            // read in MailReadManager, and it does so after the removal.
            h.deleteButton.setOnClickListener(v -> removeMail(holder, mail));

            h.markReadButton.setOnClickListener(v -> {
                removeMail(holder, mail);
                MailReadManager.getInstance().setRead(String.valueOf(mail.getUid()), true);
            });

            h.time.setText(mail.getFormatTimeStamp());
            int unReadNum = mail.getUnReadNum();
            h.unreadBadge.setText(String.valueOf(unReadNum));
            // INVISIBLE keeps the badge's space in the layout when the count is 0; the VIP icon
            // below uses GONE and frees its space.
            h.unreadBadge.setVisibility(unReadNum > 0 ? View.VISIBLE : View.INVISIBLE);
            h.vipIcon.setVisibility(mail.isVip() ? View.VISIBLE : View.GONE);

            String avatar = mail.getAvatar();
            // With an empty avatar URL the default picture is shown, so a reused row does not keep
            // the image of the mail it showed last.
            if (!TextUtils.isEmpty(avatar)) {
                RequestCreator rc = Picasso.get().load(avatar);
                rc.error(R.drawable.t_);
                rc.config(Bitmap.Config.RGB_565);
                // Decoded at the size of the dimen resource on both sides, then center-cropped;
                // Picasso needs this resize target for centerCrop.
                rc.resizeDimen(R.dimen.fx, R.dimen.fx);
                rc.transform(new RoundedCornersTransformation(10));
                rc.centerCrop();
                rc.into(h.avatar);
            } else {
                // Cancelling stops a load started for the previous mail in this reused view, which
                // could otherwise finish later and replace the default picture.
                Picasso.get().cancelRequest(h.avatar);
                h.avatar.setImageResource(R.drawable.t_);
            }
            h.nickname.setText(mail.getNickName());


            // Maps the last message type to preview text. Plain text is shown as is, other known
            // types get a fixed bracketed label, and an unknown type shows a prompt to upgrade the
            // app.
            switch (mail.getMsgType()) {
                case ChatManager.TYPE_TEXT:
                    h.content.setText(mail.getLastMessage());
                    break;
                case ChatManager.TYPE_IMAGE:
                    h.content.setText("[图片]");
                    break;
                case ChatManager.TYPE_VOICE:
                    h.content.setText("[语音]");
                    break;
                case ChatManager.TYPE_VIDEO:
                    h.content.setText("[视频]");
                    break;
                case 5:
                    h.content.setText("[红包]");
                    break;
                case ChatManager.TYPE_GIFT: {
                    // The gift mail's last message is parsed. If parsing gives null or no gift,
                    // the generic gift label replaces the gift name.
                    GiftMessage message = GiftMessage.parse(mail.getLastMessage());
                    String content;
                    if (message != null && message.getGift() != null) {
                        content = "[" + message.getGift().getName() + "]";
                    } else {
                        content = "[礼物]";
                    }
                    h.content.setText(content);
                    break;
                }
                case 13:
                    h.content.setText("[视频邀请]");
                    break;
                case 12:
                    h.content.setText("[语音邀请]");
                    break;
                case ChatManager.TYPE_SAY_HI:
                    h.content.setText("[打招呼]");
                    break;
                case 100:
                    h.content.setText("[语音通话]");
                    break;
                case ChatManager.TYPE_VIDEO_CALL:
                    h.content.setText("[视频通话]");
                    break;
                default:
                    h.content.setText("请升级最新版本查看该消息");
            }

        } else if (holder.getItemViewType() == 1) {
            final ThemeHolder h = (ThemeHolder) holder;
            // The theme row is static: fixed icon and texts, with its badge always hidden.
            h.avatar.setImageResource(R.drawable.f2);
            h.title.setText("主题聊天室");
            h.subtitle.setText("多人在线、匿名聊天");
            h.badge.setVisibility(View.GONE);
            // Reports the position captured at bind time, which is 0 for this row.
            h.container.setOnClickListener(v -> listener.onItemClick(v, pos));
        } else {
            final GreetHolder h = (GreetHolder) holder;
            h.container.setBackgroundResource(R.drawable.f0);
            h.avatar.setImageResource(R.drawable.f3);
            h.title.setText("我的招呼");
            // With greetCount 3 the subtitle contains 3 and the badge shows; with 0 the subtitle
            // still reads 0 but the badge is hidden.
            h.subtitle.setText("未读" + greetCount + "条新招呼");
            h.subtitle.setTextColor(context.getResources().getColor(R.color.ge));
            h.badge.setVisibility(greetCount == 0 ? View.GONE : View.VISIBLE);
            h.container.setOnClickListener(v -> listener.onItemClick(v, pos));
        }

    }

    /**
     * Removes the mail at holder position minus the header count. Example: mode 1, position 3
     * gives index 2. The list entry must go before notifyItemRemoved(pos) so the item count matches. Next, this
     * mail's unread count is subtracted from the global total and the conversation is deleted. Any
     * exception is printed and swallowed, and the steps after it are skipped.
     */
    private void removeMail(RecyclerView.ViewHolder holder, Mail mail) {
        int pos = holder.getAdapterPosition();
        try {
            int index = pos - (mode == 2 ? 2 : 1);
            mails.remove(index);
            notifyItemRemoved(pos);

            ChatManager.getInstance().setUnreadCount(ChatManager.getInstance().getUnreadCount() - mail.getUnReadNum());

            ChatManager.getInstance().deleteConversation(mail.getUid());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Header rows plus mails. With 5 mails, mode 2 gives 7 items and mode 1 gives 6; an empty
        // list still shows its header rows.
        if (mode == 2) {
            return mails.size() + 2;
        } else {
            return mails.size() + 1;
        }
    }

    /**
     * Must be set before a header row is tapped, since header handlers call it without checking
     * for null; mail rows skip the call while it is null.
     */
    private MailItemClickListener listener;

    public void setOnItemClickListener(MailItemClickListener listener) {
        this.listener = listener;
    }

    // 1: theme chat room row, 2: greet row, 3: mail row
    @Override
    public int getItemViewType(int position) {

        // Mode 2 yields types 1, 2, 3, 3, …; any other mode yields 1, 3, 3, ….
        if (mode == 2) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else {
                return 3;
            }
        } else {
            if (position == 0) {
                return 1;
            } else {
                return 3;
            }
        }
    }

    /**
     * Views of one mail row, found once when the row is inflated so that binding does not search
     * the view tree again.
     */
    class MailHolder extends RecyclerView.ViewHolder {
        TextView nickname;
        ImageView avatar;
        ImageView vipIcon;
        TextView time;
        TextView content;
        TextView unreadBadge;
        View container;
        View markReadButton;
        View deleteButton;

        public MailHolder(View itemView) {
            super(itemView);
            vipIcon = itemView.findViewById(R.id.lz);
            avatar = itemView.findViewById(R.id.lx);
            nickname = itemView.findViewById(R.id.aa7);
            content = itemView.findViewById(R.id.aa4);
            time = itemView.findViewById(R.id.aa5);
            unreadBadge = itemView.findViewById(R.id.aa8);
            container = itemView.findViewById(R.id.nw);
            deleteButton = itemView.findViewById(R.id.fo);
            markReadButton = itemView.findViewById(R.id.av);
        }

    }

    /**
     * ThemeHolder and GreetHolder look up the same view ids, so both header layouts must contain
     * them. The two differ only in the declared types of title and subtitle.
     */
    class ThemeHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        CustomsTextView title;
        CustomsTextView subtitle;
        TextView badge;
        View container;

        public ThemeHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.nv);
            title = itemView.findViewById(R.id.o2);
            subtitle = itemView.findViewById(R.id.nu);
            badge = itemView.findViewById(R.id.o6);
            container = itemView.findViewById(R.id.nw);
        }
    }

    class GreetHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView title;
        TextView subtitle;
        TextView badge;
        View container;

        public GreetHolder(View itemView) {

            super(itemView);
            avatar = itemView.findViewById(R.id.nv);
            title = itemView.findViewById(R.id.o2);
            subtitle = itemView.findViewById(R.id.nu);
            badge = itemView.findViewById(R.id.o6);
            container = itemView.findViewById(R.id.nw);
        }
    }


    /**
     * position includes the header rows. Subtract 1, or 2 in mode 2, to get the mails index.
     */
    public interface MailItemClickListener {
        void onItemClick(View view, int position);
    }
}
