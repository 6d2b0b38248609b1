/*
 * Shows the conversation list, where each Mail row has an avatar, nickname, last-message preview,
 * time, unread badge, optional checkbox and a delete panel beside the content. Every
 * notifyDataSetChanged call first re-sorts the shared item list in place, so the checkbox toggle,
 * the delete tap and removeMail all leave the list sorted. Deleting lowers ChatManager's global
 * unread count by the mail's unread number, deletes the conversation there and drops the mail from
 * the list. Each holder keeps the Mail it last bound, and its click handlers act on that mail
 * rather than on a fixed position.
 */
package com.midalio.android.fate_it.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.midalio.android.fate_it.bean.Mail;
import com.midalio.android.fate_it.chat.message.GiftMessage;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.text.MessageTextFormatter;

import java.util.Collections;
import java.util.Comparator;

public class MailAdapter2 extends BaseListAdapter<MailAdapter2.MailHolder, Mail>{

    private OnItemClickListener listener;
    /**
     * This is the width in pixels given to the delete panel's layout params. The only constructor
     * always overwrites the 300 default.
     */
    private int itemWidth = 300;

    public MailAdapter2(int itemWidth){
        this.itemWidth = itemWidth;

    }

    /**
     * Sorts getItems() in place, which reorders the very list the rows are drawn from. Mails that
     * both have unread messages form one group whatever their counts, so 1 unread and 9 unread are
     * ordered by time alone.
     */
    private void sortByUnread () {
        Collections.sort(getItems(),
                new Comparator<Mail>() {

                    @Override
                    public int compare (Mail item1, Mail item2) {
                        // 有未读的排在前面，其余按时间排序，最新的排在最前
                        if (item1.getUnReadNum() > 0 && item2.getUnReadNum() == 0) {
                            return -1;
                        } else if (item1.getUnReadNum() == 0 && item2.getUnReadNum() > 0) {
                            return 1;
                        }
                        // With item1 at 200 and item2 at 100 the result is negative, so the newer
                        // item1 sorts first.
                        int result = Long.compare(item2.getTimeStamp(), item1.getTimeStamp());
                        // Equal timestamps fall back to seq, also descending, so seq 5 comes
                        // before seq 3.
                        if (result == 0) {
                            result = Long.compare(item2.getSeq(), item1.getSeq());
                        }
                        return result;
                    }
                });
    }

    /**
     * Sorting here means positions can shift on every refresh, so a row's index holds only until
     * the next call.
     */
    @Override
    public void notifyDataSetChanged(){
        sortByUnread();
        super.notifyDataSetChanged();
    }

    @Override protected MailHolder createViewHolder(int position, View view, ViewGroup viewGroup) {
        return new MailHolder();
    }

    /**
     * For example, a global count of 7 and a mail with 3 unread leaves 4. List.remove drops the
     * first element equal to mail, and the refresh afterwards re-sorts and redraws.
     */
    public void removeMail(Mail mail){
        ChatManager.getInstance().setUnreadCount(ChatManager.getInstance().getUnreadCount()-mail.getUnReadNum());
        ChatManager.getInstance().deleteConversation(mail.getUid());

        getItems().remove(mail);
        notifyDataSetChanged();
    }

    class MailHolder extends BaseViewHolder<Mail> {
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView hiddenView;
        private TextView contentView;
        private TextView timeView;
        private TextView unreadView;
        private RelativeLayout checkContainer;
        private CheckBox checkBox;
        /**
         * This is the Mail from the most recent bind. It is null until the first bind and is read
         * by the click handlers when they fire.
         */
        private Mail mail;
        private View contentLayout;
        private View deleteContainer;
        private TextView deleteText;

        @Override
        public View createView (int position, View view, ViewGroup parent) {
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.fp, parent, false);
            initLayout(v, position);

            avatarView = v.findViewById(R.id.lx);
            checkBox = v.findViewById(R.id.ep);
            checkContainer = v.findViewById(R.id.yr);
            nicknameView = v.findViewById(R.id.aa7);
            hiddenView = v.findViewById(R.id.aa6);
            // bind never touches this view, so it stays hidden for the life of the row.
            hiddenView.setVisibility(View.GONE);
            contentView = v.findViewById(R.id.aa4);
            timeView = v.findViewById(R.id.aa5);
            unreadView = v.findViewById(R.id.aa8);
            // Flips the checked flag of the mail bound to the row and mirrors it on the box. The
            // refresh also re-sorts the list.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box is set from the value before the flip, so the box and the mail end
                    // up agreeing.
                    checkBox.setChecked(!mail.isChecked());
                    mail.setChecked(!mail.isChecked());
                    notifyDataSetChanged();
                }
            });
            return v;

        }

        /**
         * The content area fills the row and the delete panel beside it is itemWidth wide. Tapping
         * delete removes the mail bound at that moment, then reports the position it had to the
         * listener if one is set.
         */
        private void initLayout(final View view, final int position) {
            contentLayout = view.findViewById(R.id.nw);
            deleteContainer = view.findViewById(R.id.o0);
            deleteText = view.findViewById(R.id.o1);

            LinearLayout.LayoutParams contentLayoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);



            int deleteLayoutWidth = itemWidth;
            LinearLayout.LayoutParams deleteLayoutParams =
                    new LinearLayout.LayoutParams(deleteLayoutWidth,
                            ViewGroup.LayoutParams.MATCH_PARENT);

            contentLayout.setLayoutParams(contentLayoutParams);
            deleteContainer.setLayoutParams(deleteLayoutParams);

            deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls the row back to its origin before the list changes, so the recycled
                    // view returns with its content area in place.
                    view.scrollTo(0, 0);

                    // The index is read before removeMail runs, because after removal the mail is
                    // gone and indexOf would give -1.
                    int position = getItems().indexOf(mail);
                    removeMail(mail);
                    if(listener != null) listener.onItemClick(v,position);

                }
            });
        }

        @Override public void bind (Mail item, int position) {
            mail = item;
            String avatar = item.getAvatar();
            // With an empty avatar URL the default picture is shown instead of the row's last one.
            if (!TextUtils.isEmpty(avatar)) {
                Picasso.get().load(avatar)
                        .error(R.drawable.t_)
                        .config(Bitmap.Config.RGB_565)
                        .resizeDimen(R.dimen.fx, R.dimen.fx)
                        .into(avatarView);
            } else {
                Picasso.get().cancelRequest(avatarView);
                avatarView.setImageResource(R.drawable.t_);
            }
            nicknameView.setText(item.getNickName());

            // isShow decides whether the checkbox and its container appear. The checked state is
            // only refreshed while they are shown.
            if(item.isShow()){
                checkContainer.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(item.isChecked());

            }else{
                checkContainer.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
            }

            // The preview depends on the message type. Text goes through MessageTextFormatter,
            // other known types get a bracketed label, and literal codes are matched alongside the
            // ChatManager constants.
            switch (item.getMsgType()) {
                case ChatManager.TYPE_TEXT:
                    contentView.setText(MessageTextFormatter.format(item.getLastMessage()));
                    break;
                case ChatManager.TYPE_IMAGE:
                    contentView.setText("[图片]");
                    break;
                case ChatManager.TYPE_VOICE:
                    contentView.setText("[语音]");
                    break;
                case ChatManager.TYPE_VIDEO:
                    contentView.setText("[视频]");
                    break;
                case 12:
                    contentView.setText("[语音邀请]");
                    break;
                case 100:
                    contentView.setText("[语音通话]");
                    break;
                case 13:
                    contentView.setText("[视频邀请]");
                    break;
                case ChatManager.TYPE_VIDEO_CALL:
                    contentView.setText("[视频通话]");
                    break;
                case ChatManager.TYPE_SAY_HI:
                    contentView.setText("[打招呼]");
                    break;
                case 5:
                    contentView.setText("[红包]");
                    break;
                // The preview shows the gift's own name in brackets when the last message parses
                // to a GiftMessage with a gift, and the generic gift label otherwise.
                case ChatManager.TYPE_GIFT:
                    GiftMessage giftMessage = GiftMessage.parse(item.getLastMessage());
                    String text = (giftMessage != null && giftMessage.getGift() != null) ? ("[" + giftMessage.getGift().getName() + "]") : "[礼物]";
                    contentView.setText(text);
                    break;
                // Any unlisted type shows a message asking the user to update the app.
                default:
                    contentView.setText("请升级最新版本查看该消息");
                    break;
            }

            timeView.setText(item.getFormatTimeStamp());

            int unReadNums = item.getUnReadNum();
            unreadView.setText(String.valueOf(unReadNums));
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // when the count drops to zero.
            unreadView.setVisibility(unReadNums > 0 ? View.VISIBLE : View.INVISIBLE);
            deleteText.setText("删除");
        }
    }

    /**
     * Receives the delete panel view and the index the removed mail had just before removal.
     */
    public interface OnItemClickListener{
        public void onItemClick(View view, int position);
    }
}
