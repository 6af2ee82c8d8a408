/*
 * Lists invite candidates in an expandable list with exactly one group: a header row with an
 * optional title, then one child per entry in searchResults. Selection is tracked by each bean's
 * secondString in selectedNames, not by position. Because of that, it survives replacing the
 * results, and getSelectedBeans intersects the current results with the set. Tapping a row toggles
 * its check drawable and set membership, capped at maxSelectCount, then tells the listener which
 * PossibleFriend changed. setSearchResults does not refresh the view, so callers must notify
 * afterwards.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;

public final class InviteFriendAdapter extends ContactAdapter {

    /**
     * Keyed by SearchBean.secondString, so beans sharing the same secondString are selected and
     * cleared together.
     */
    protected HashSet<String>            selectedNames  = new HashSet<String>();   //选中项
    protected ArrayList<SearchBean> searchResults = new ArrayList<SearchBean>();
    protected final Context              mContext;
    
    /**
     * Checked only when a row is tapped; setSelectedNames replaces the set without this limit.
     */
    private int maxSelectCount = 20;
    public String title;
    public boolean showTitle = true;

    protected OnSelectListener                listener;
    protected LayoutInflater inflater;

    public InviteFriendAdapter(Context context) {
        super();
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    protected final class ChildViewHolder{
        public AvatarImageView avatarView;
        public OfficeTextView nameText;
        public TextView typeText;
        public TextView checkBox;
        public RelativeLayout contentLayout;
        public boolean isSelected;
        public SearchBean bean;
    }
    protected final class GroupViewHolder{
        public View titleContainer;
        public TextView titleText;
        public RelativeLayout activeLayout;
    }
    
    @Override
    public int getGroupCount() {
        // Always one group, so every groupPosition passed elsewhere is effectively 0.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
         return searchResults.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getBean(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if(null == convertView){
            convertView = inflater.inflate(R.layout.item_recommend_and_invite_friend_title, null);
            holder = new GroupViewHolder();
            holder.titleContainer = convertView.findViewById(R.id.layout_title_container);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_recommend_friend);
            holder.activeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_active);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }
        
        // The active layout is hidden for every header in this adapter.
        holder.activeLayout.setVisibility(View.GONE);
        if (showTitle) {
            if (groupPosition == 0) {
                holder.titleContainer.setVisibility(View.VISIBLE);
                holder.titleText.setText(title);
            } else {
                holder.titleContainer.setVisibility(View.GONE);
            }
        } else {
            holder.titleContainer.setVisibility(View.GONE);
        }
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildViewHolder holder;
        if(null == convertView){
            convertView = inflater.inflate(R.layout.item_invite_choose_lst, null);
            holder = new ChildViewHolder();
            holder.avatarView   = (AvatarImageView) convertView.findViewById(R.id.img_avatar);
            holder.nameText     = (OfficeTextView) convertView.findViewById(R.id.tv_name);
            holder.typeText     = (TextView) convertView.findViewById(R.id.tv_recommendType);
            holder.checkBox     = (TextView) convertView.findViewById(R.id.cb_selected);
            holder.contentLayout= (RelativeLayout) convertView.findViewById(R.id.rl_content);
            // The content layout carries the holder as its tag, so the click handler reads the
            // holder of the tapped row rather than a captured one.
            holder.contentLayout.setTag(holder);
            holder.isSelected = false;
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }
        SearchBean sb = getBean(groupPosition, childPosition);
        // getBean uses List.get, which throws for an out-of-range index, so this branch is reached
        // only when the list holds a null element.
        if (sb == null) {
            AppLogger.logError("error:", "vkadapter bean == null");
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            holder.bean = sb;
            if(sb.secondString == null){
                holder.nameText.setVisibility(View.GONE);
            }else{
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(sb.secondString);
            }
            
            // isSearchMode comes from ContactAdapter and decides whether the type line shows the
            // bean's head string or its search display name.
            if(!isSearchMode()){
                holder.typeText.setText(sb.headString);
            }else{
                holder.typeText.setText(sb.displayNameBySearch);
            }
            // The avatar is loaded from the invite URL alone, with an empty name and sex 0.
            holder.avatarView.loadAvatar("", 0, sb.inviteAvatarUrl);

            // Selection state is re-derived from the set on every bind, because a recycled view
            // still carries the previous row's isSelected and drawable.
            if(selectedNames.contains(sb.secondString)){
                holder.checkBox.setBackgroundResource(R.drawable.message_xuanok);
                holder.isSelected = true;
            }else{
                holder.checkBox.setBackgroundResource(R.drawable.message_xuanno);
                holder.isSelected = false;
            }
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    ChildViewHolder holder = (ChildViewHolder) arg0.getTag();
                    if (!holder.isSelected) {
                        // A new selection is refused once the set holds exactly maxSelectCount
                        // names, e.g. the 21st tap with 20 selected shows the limit toast and
                        // changes nothing; deselecting is never blocked.
                        if (selectedNames.size() == maxSelectCount){
                            ToastUtil.showToastRes(R.string.invite_txt_chooselimittips);
                            return;
                        }
                        holder.checkBox.setBackgroundResource(R.drawable.message_xuanok);
                        holder.isSelected = true;
                        selectedNames.add(holder.bean.secondString);
                    } else {
                        holder.checkBox.setBackgroundResource(R.drawable.message_xuanno);
                        holder.isSelected = false;
                        selectedNames.remove(holder.bean.secondString);
                    }
                    if (listener != null) {
                        // Fired for both selecting and deselecting, with the bean's possfriend and
                        // the new state.
                        listener.onSelectChanged(holder.bean.possfriend, holder.isSelected);
                    }
                }
            });
            convertView.setTag(holder);
        }
        return convertView;
    }
    
    private SearchBean getBean(int groupPosition,int childPosition){
        // groupPosition is ignored because there is a single group.
        return searchResults.get(childPosition);
    }

    @Override
    public void setSearchResults(ArrayList<SearchBean> sfrs) {
        if (sfrs != null) {
            searchResults.clear();
            searchResults.addAll(sfrs);
        }
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectedCount(){
        return selectedNames.size();
    }
    
    /**
     * 获取已选中的帐号
     */
    public ArrayList<String> getSelectedNames(){
        // Returns a copy, so changing the result does not alter the selection; order follows
        // HashSet iteration.
        ArrayList<String> result = new ArrayList<String>();
        result.addAll(selectedNames);
        return result;
    }
    
    /**
     * Only beans present in the current results are returned, in result order; selected names
     * without a matching bean are left out.
     */
    public ArrayList<SearchBean> getSelectedBeans(){
        ArrayList<SearchBean> result = new ArrayList<SearchBean>();
        for (SearchBean bean : searchResults) {
            if (selectedNames.contains(bean.secondString)) {
                result.add(bean);
            }
        }
        return result;
    }
    
    public void setSelectedNames(ArrayList<String> newSelect){
        selectedNames.clear();
        selectedNames.addAll(newSelect);
        notifyDataSetChanged();
    }
    
    public ArrayList<SearchBean> getBeans() {
        // Returns the adapter's own list, so changes made through it alter what the adapter shows.
        return searchResults;
    }
    public interface OnSelectListener {      
        /**
         * 选中项变化
         * @param pf 当前点击的项目对应的好友
         * @param selected 当前点击的项目是否被选中
         */
        void onSelectChanged(PossibleFriend pf, boolean selected);
    }

}
