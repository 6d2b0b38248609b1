/*
 * Shows a RecyclerView list of UserInfo records with two actions per row: tapping the row opens
 * UserInfoActivity for that user, and tapping the say-hi button sends an empty chat message
 * through ChatManager. setUsers replaces the adapter's own list and addUsers appends to it, each
 * followed by a full notifyDataSetChanged. Each UserViewHolder finds its views once, then bindUser
 * rewrites the row for the current user, including the busy/idle badge, tags, distance in mode 1,
 * and the say-hi button or time text chosen by session status. The click handler, sayHi and
 * updateSayHiState all read or write the user's is_sayHi flag.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.ChatMessageResponse;
import com.midalio.android.fate_it.bean.UserInfo;
import com.midalio.android.fate_it.ui.UserInfoActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.custom.shape.ShapeBuilder;
import com.midalio.android.fate_it.ui.login.SessionManager;
import com.midalio.android.fate_it.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表RecyclerView适配器，mode 为 1 时显示距离
 */
public class UserListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 显示模式：1-显示距离
    private int mode = 0;
    /**
     * Callers' lists are copied into this list with addAll and are not stored themselves.
     */
    private List<UserInfo> users = new ArrayList<>();

    public UserListAdapter2(int mode, Context context) {
        this.mode = mode;
    }

    public void clearUsers() {
        users.clear();
        notifyDataSetChanged();
    }

    public int getUserCount() {
        return getItemCount();
    }

    /**
     * Returns the live internal list, so changes made through it reach the screen only after a
     * notify call.
     */
    public List<UserInfo> getUsers() {
        return users;
    }

    /**
     * The old entries are always cleared first, so a null argument leaves the list empty.
     */
    public void setUsers(List<UserInfo> users) {
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current entries, and a null argument adds nothing but still triggers a full
     * refresh.
     */
    public void addUsers(List<UserInfo> users) {
        if (users != null) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fm, viewGroup, false);
        return new UserViewHolder(view);
    }

    /**
     * The flag is set on the UserInfo before sending, so the click check in bindUser returns early
     * on later taps even while the send is pending. The uid string is parsed to a long, which
     * throws NumberFormatException if it is not numeric, and the outcome is reported only as a
     * toast.
     */
    private void sayHi(View view, UserInfo user) {
        user.setIs_sayHi(1);
        ChatManager.getInstance().sendMessage(Long.parseLong(user.getUid()), "", new ChatManager.SendListener() {
            @Override
            public void onSendSuccess(ChatMessageResponse chatMessage) {

                ToastUtil.show("打招呼成功");
            }

            @Override
            public void onSendError(ChatMessage chatMessage, int code, String msg) {
                ToastUtil.show("打招呼失败");
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder is the only place holders are made here, and
        // it always returns a UserViewHolder.
        UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
        UserInfo user = this.users.get(position);
        userViewHolder.bindUser(user, position);
    }

    /**
     * The profile screen receives the user's uid and nickname as extras named uid and nickname,
     * and the tapped view's context starts it.
     */
    private void openUserInfo(View view, UserInfo user) {
        Context context = view.getContext();
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", user.getUid());
        intent.putExtra("nickname", user.getNickname());
        context.startActivity(intent);
    }

    /**
     * 用户信息ViewHolder
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar; // 头像
        private TextView nicknameText; // 昵称
        private TextView vipBadge;
        private ImageView onlineIcon;
        private TextView statusText; // 状态文本
        private TextView ageText; // 年龄
        private TextView heightText; // 身高
        private TextView tagText; // 标签文本
        private TextView distanceText; // 距离
        private TextView timeText;
        private LinearLayout sayHiButton; // 打招呼按钮
        private TextView sayHiText; // 打招呼文本
        private TextView sayHiHint;
        private LinearLayout tagLayout; // 标签布局
        private LinearLayout infoLayout; // 信息布局
        private ImageView distanceIcon; // 距离图标

        /**
         * Set on every bindUser call, and the row click listener registered once in initViews
         * reads this field at click time. A recycled holder therefore opens whichever user it
         * currently shows.
         */
        private UserInfo user;

        public UserViewHolder(View view) {
            super(view);
            initViews(view);
        }

        /**
         * 设置已发送打招呼状态
         */
        private void setSayHiSent() {

            // Uses the same drawable and colors as the sent branch of updateSayHiState, applied
            // immediately on tap so the button changes before the send result arrives.
            sayHiButton.setBackgroundResource(R.drawable.av);
            sayHiText.setTextColor(sayHiText.getResources().getColor(R.color.h7));
            sayHiHint.setTextColor(sayHiHint.getResources().getColor(R.color.cu));

        }

        /**
         * Runs once from the constructor. It looks up every view and hides the online icon and the
         * p6 view, neither of which bindUser makes visible again.
         */
        public View initViews(View itemView) {
            // 初始化视图控件
            avatar = itemView.findViewById(R.id.p7);
            nicknameText = itemView.findViewById(R.id.a7f);
            vipBadge = itemView.findViewById(R.id.a7j);
            onlineIcon = itemView.findViewById(R.id.m5);
            statusText = itemView.findViewById(R.id.a9m);
            onlineIcon.setVisibility(View.GONE);

            ageText = itemView.findViewById(R.id.a7b);
            heightText = itemView.findViewById(R.id.a7e);
            tagText = itemView.findViewById(R.id.a7i);
            distanceText = itemView.findViewById(R.id.a7d);
            timeText = itemView.findViewById(R.id.a7r);

            sayHiButton = itemView.findViewById(R.id.s2);
            sayHiText = itemView.findViewById(R.id.a7g);
            tagLayout = itemView.findViewById(R.id.s1);

            infoLayout = itemView.findViewById(R.id.vf);

            distanceIcon = itemView.findViewById(R.id.p5);
            sayHiHint = itemView.findViewById(R.id.a7h);

            View sheildView = itemView.findViewById(R.id.p6);
            sheildView.setVisibility(View.GONE);


            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openUserInfo(view, user);
                }
            });
            return itemView;
        }

        /**
         * 绑定用户数据到ViewHolder
         *
         * @param userInfo 用户信息对象
         * @param position 在适配器中的位置
         */
        public void bindUser(UserInfo userInfo, int position) {

            // Stored for the row click listener and for the say-hi call in the button handler.
            this.user = userInfo;

            // 加载用户头像
            String avatarUrl = userInfo.getAvatar();
            if (!TextUtils.isEmpty(avatarUrl)) {

                RequestCreator request = Picasso.get().load(avatarUrl);
                request.config(Bitmap.Config.RGB_565);

                request.error(R.drawable.t_);
                request.into(avatar);
            }

            // 设置昵称
            nicknameText.setText(userInfo.getNickname());

            // The VIP badge is hidden for every user.
            vipBadge.setVisibility(View.GONE);

            // 设置标签文本为选中状态
            tagText.setSelected(true);

            // 设置年龄
            ageText.setText(userInfo.getAge() + ageText.getContext().getString(R.string.i8));

            // 设置身高
            heightText.setText(userInfo.getHeight() + "cm");

            // 设置个人标签
            String tags = userInfo.getTagList();

            infoLayout.setPadding(0, 0, 0, 0);
            // 按性别显示状态文本
            if ("2".equals(userInfo.getGender())) {
                statusText.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.GONE);
            }
            // A busy value of 1 gives the busy text with the ay stroke and ax fill, and any other
            // value gives the idle text with co and cn. Both use a 1dp stroke and a corner radius
            // taken from integer resource v, read as dp and converted to pixels.
            if (userInfo.getIsBusy() == 1) {
                statusText.setText("忙碌中");
                ShapeBuilder builder = ShapeBuilder.create();
                builder.setShape(GradientDrawable.RECTANGLE);
                builder.setStroke(DensityUtils.dp2px(avatar.getContext(), 1.0f), avatar.getContext().getResources().getColor(
                        R.color.ay));
                builder.setSolidColor(avatar.getContext().getResources().getColor(R.color.ax));
                builder.setCornerRadius(DensityUtils.dp2px(avatar.getContext(), avatar.getContext().getResources().getInteger(
                        R.integer.v)));
                builder.applyTo(statusText);

            } else {
                statusText.setText("空闲中");
                ShapeBuilder builder = ShapeBuilder.create();
                builder.setShape(GradientDrawable.RECTANGLE);
                builder.setStroke(DensityUtils.dp2px(avatar.getContext(), 1.0f), avatar.getContext().getResources().getColor(
                        R.color.co));
                builder.setSolidColor(avatar.getContext().getResources().getColor(R.color.cn));
                builder.setCornerRadius(DensityUtils.dp2px(avatar.getContext(), avatar.getContext().getResources().getInteger(
                        R.integer.v)));
                builder.applyTo(statusText);

            }

            // Null or empty tags fall back to a fixed message.
            if (TextUtils.isEmpty(tags)) {
                tags = "此人没有标签";
            } else {
                tagLayout.setVisibility(View.VISIBLE);
            }
            tagText.setText(tags);

            // 根据模式显示/隐藏距离信息
            if (mode == 1) {
                // The distance string is read as kilometres. A null string throws
                // NullPointerException, and a non-numeric one throws NumberFormatException.
                float distance = Float.parseFloat(userInfo.getDistance());
                // For example, 0.02 gives the fixed within-50-metres text, 0.5 gives 500m, 2.5
                // keeps its decimal as 2.5km, and 12.7 is truncated to 12km.
                if (distance <= 0.05) {
                    distanceText.setText("50米内");
                } else if (distance < 1 && distance > 0.05) {
                    distanceText.setText((int) (distance * 1000) + "m");
                } else if (distance >= 1 && distance < 10) {
                    distanceText.setText(distance + "km");
                } else {
                    distanceText.setText((int) distance + "km");
                }
                distanceIcon.setVisibility(View.VISIBLE);
            } else {
                distanceText.setVisibility(View.GONE);
                distanceIcon.setVisibility(View.GONE);
            }

            timeText.setText(userInfo.getTimeDes());
            // A session status of 0 shows the say-hi button and hides the time text, and any other
            // status does the reverse.
            if (SessionManager.UserManager.getInstance().getStatus() != 0) {
                sayHiButton.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);

            } else {
                timeText.setVisibility(View.GONE);
                sayHiButton.setVisibility(View.VISIBLE);
            }
            // 设置打招呼按钮点击事件
            sayHiButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (userInfo.is_sayHi() == 1) {
                        return;
                    }
                    setSayHiSent();
                    sayHi(view, user);
                }
            });

            // 根据用户是否已打招呼更新UI状态
            updateSayHiState(userInfo);
        }

        /**
         * 根据用户是否已打招呼更新UI状态
         *
         * @param userInfo 用户信息
         */
        private void updateSayHiState(UserInfo userInfo) {
            if (userInfo.is_sayHi() == 1) {
                sayHiButton.setBackgroundResource(R.drawable.av);
                sayHiText.setTextColor(sayHiText.getResources().getColor(R.color.h7));
                sayHiHint.setTextColor(sayHiHint.getResources().getColor(R.color.cu));
            } else {
                sayHiButton.setBackgroundResource(R.drawable.aw);
                sayHiText.setTextColor(sayHiText.getResources().getColor(R.color.he));
                sayHiHint.setTextColor(sayHiHint.getResources().getColor(R.color.d2));
            }
        }
    }

}
