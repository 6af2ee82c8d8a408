/*
 * Shows "my comments" rows in a list. setItems keeps the caller's list, getView fills a recycled
 * row from each MomentCommentMine, and the adapter itself is the single click handler for the
 * text, moment and reply views of every row. Each of those views carries its row position as its
 * tag, which onClick turns back into the comment before calling the Listener. After release the
 * adapter has no list and getCount returns 0, so setItems is needed before rows show again.
 */
package com.syvitia.android.linkmessenger.moment.comment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.utils.MomentTimeFormatter;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentCommentMine;

import java.util.Date;
import java.util.List;

/**
 * Rows of "my comments": the comments, replies and likes other users left on the user's moments,
 * each with the moment it refers to. The adapter shows the list given to setItems itself, so the
 * caller's changes to that list show after notifyDataSetChanged.
 */
public final class CommentAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The fragment's activity at construction; it is used for strings and time formats and is null
     * after release.
     */
    private Context mContext;
    private List<MomentCommentMine> items;
    /**
     * While it is null, clicks are ignored.
     */
    public Listener listener;

    public interface Listener {
        /** The referred moment of a row was tapped. */
        void onUserClick(String momentId, int commentId);

        void onContentClick(View view);

        void onReplyClick(Moment moment, MomentCommentMine comment);
    }

    public CommentAdapter(Fragment fragment) {
        mContext = fragment.getActivity();
    }

    /**
     * Keeps a reference, not a copy; null shows no rows.
     */
    public final void setItems(List<MomentCommentMine> list) {
        items = list;
        notifyDataSetChanged();
    }

    /** Drops the row at this index of the list. */
    public final void remove(int position) {
        // An index outside the list is ignored.
        if (items != null && position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /** Drops the list and the context; the adapter shows nothing afterwards. */
    public final void release() {
        items = null;
        listener = null;
        mContext = null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, which onClick takes as a row that is gone.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder and its click listeners once; recycled rows reuse both and
        // only get new tags.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_moment_comment_mine, null);
            holder = new ViewHolder();
            holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_username);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.translateView = (TextView) convertView.findViewById(R.id.tv_content_translate);
            holder.momentView = (TextView) convertView.findViewById(R.id.tv_moment_content);
            holder.replyView = convertView.findViewById(R.id.iv_reply);
            holder.contentView.setOnClickListener(this);
            holder.momentView.setOnClickListener(this);
            holder.replyView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MomentCommentMine comment = items.get(position);
        // The tags are set on every bind because a recycled view may still hold the position of
        // the row it showed before.
        holder.contentView.setTag(position);
        holder.momentView.setTag(position);
        holder.replyView.setTag(position);

        // A null sex is passed as 1, and no avatar url is given.
        holder.avatarView.loadAvatar(comment.getUserName(), comment.getSex() == null ? 1 : comment.getSex(), null);
        holder.nameView.setText(TextUtils.isEmpty(comment.getNickName()) ? comment.getUserName() : comment.getNickName());
        if (comment.getTimestamp() != null) {
            // The timestamp is in seconds, so 1700 becomes a Date of 1,700,000 ms before
            // formatting.
            holder.timeView.setText(MomentTimeFormatter.formatRelativeTime(new Date(comment.getTimestamp() * 1000L), mContext));
        }
        // Type 1 is a like, which carries no text.
        if (comment.getType() != null && comment.getType() == 1) {
            holder.contentView.setText(R.string.moment_comment_mine_liked);
        } else if (!TextUtils.isEmpty(comment.getReplyNickName())) {
            holder.contentView.setText(mContext.getString(R.string.moment_comment_mine_reply,
                    comment.getReplyNickName(), comment.getContent()));
        } else {
            holder.contentView.setText(comment.getContent());
        }
        // The translation shows only when it is switched on and not empty; otherwise the view is
        // hidden, so a recycled row does not keep another comment's text.
        if (comment.isTranslationShow && !TextUtils.isEmpty(comment.translation)) {
            holder.translateView.setText(comment.translation);
            holder.translateView.setVisibility(View.VISIBLE);
        } else {
            holder.translateView.setVisibility(View.GONE);
        }
        // The loaded moment's text is preferred; without it, the copy stored on the comment is
        // shown.
        String momentText = comment.referMoment != null ? comment.referMoment.getContent() : comment.getMomentContent();
        holder.momentView.setText(momentText);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position set in getView.
        int position = (Integer) v.getTag();
        MomentCommentMine comment = (MomentCommentMine) getItem(position);
        if (listener == null || comment == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_content) {
            listener.onContentClick(v);
        } else if (id == R.id.tv_moment_content) {
            // A missing comment id is passed as 0.
            listener.onUserClick(comment.getMomentId(), comment.getCommentId() == null ? 0 : comment.getCommentId());
        } else if (id == R.id.iv_reply) {
            // The Moment carries only the id and the author's user name.
            Moment moment = new Moment();
            moment.setMomentId(comment.getMomentId());
            moment.setUserName(comment.getMomentUsername());
            listener.onReplyClick(moment, comment);
        }
    }

    static final class ViewHolder {
        AvatarImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView translateView;
        TextView momentView;
        View replyView;
    }
}
