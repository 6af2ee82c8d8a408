/*
 * Background task that fetches up to 20 messages older than lastMsgId for the fragment's friend
 * and replaces the fragment's messages list with them. doInBackground returns the resulting list
 * size. onPostExecute then calls setState(false) on the load-more button and makes the button
 * clickable again.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.dao.model.ChatMsg;

import java.util.ArrayList;

final class ChatFragment$9
  extends CustomAsyncTask<Integer, Integer, Integer>
{
  final ChatFragment fragment;
  final long lastMsgId;

  ChatFragment$9(ChatFragment paramChatFragment, long paramLong)
  {
    this.fragment = paramChatFragment;
    this.lastMsgId = paramLong;
  }
  
  @Override
  protected final Integer doInBackground(Integer... paramVarArgs)
  {
    // The page size is fixed at 20, so the returned count is between 0 and 20.
    ArrayList<ChatMsg> localArrayList = ChatFragment.getChatModule().getMessagesBefore(this.fragment.friendName, this.lastMsgId, 20);
    // The existing list is reused when there is one. After the clear and addAll it holds only this
    // page, and earlier contents are dropped.
    if (this.fragment.messages == null) {
      this.fragment.messages = new ArrayList<>();
    } else {
      this.fragment.messages.clear();
    }
    this.fragment.messages.addAll(localArrayList);
    try
    {
      // This is a fixed 200 ms pause before returning. An interrupt only prints the stack trace,
      // and the count is still returned.
      Thread.sleep(200L);
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    return this.fragment.messages.size();
  }
  
  @Override
  protected final void onPostExecute(Integer paramInteger)
  {
    this.fragment.loadMoreButton.setState(false);
    this.fragment.loadMoreButton.setClickable(true);
    super.onPostExecute(paramInteger);
  }
}
